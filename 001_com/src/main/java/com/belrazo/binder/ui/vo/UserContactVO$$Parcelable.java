/*
 * Moves one UserContactVO into an Android Parcel and back, using Parceler's IdentityCollection to
 * map each instance to an int key. The CREATOR and writeToParcel each start a new collection, so
 * keys only match within one parcel. read must take the values in the same order write puts them.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for UserContactVO. It writes an identity key, followed on first occurrence
 * only by the item id and then the object id.
 */
public class UserContactVO$$Parcelable
    implements Parcelable, ParcelWrapper<UserContactVO>
{

    public static final Parcelable.Creator<UserContactVO$$Parcelable> CREATOR = new Parcelable.Creator<UserContactVO$$Parcelable>()
    {
        public UserContactVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserContactVO$$Parcelable(UserContactVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public UserContactVO$$Parcelable[] newArray(int i)
        {
            return new UserContactVO$$Parcelable[i];
        }
    };

    private UserContactVO usercontactvo;

    public UserContactVO$$Parcelable(UserContactVO usercontactvo)
    {
        this.usercontactvo = usercontactvo;
    }

    /**
     * Rebuilds a UserContactVO. The same key within one collection always yields the same
     * instance.
     */
    public static UserContactVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        // The key comes first; only a key seen for the first time is followed by the two strings.
        int i = parcel.readInt();
        UserContactVO usercontactvo;
        if(identitycollection.containsKey(i))
        {
            // A key that is reserved but not yet filled was reached again while its own object was
            // still being built.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            usercontactvo = (UserContactVO)identitycollection.get(i);
        } else
        {
            // The new instance is registered under a reserved slot before its strings are read, so
            // a repeat of its key during that read is caught as a loop.
            int j = identitycollection.reserve();
            usercontactvo = new UserContactVO();
            identitycollection.put(j, usercontactvo);
            // Item id before object id, matching the order in write.
            usercontactvo.setItemId(parcel.readString());
            usercontactvo.setObjectId(parcel.readString());
            // Stored under the parcel's own key, so later occurrences of that key return this same
            // instance.
            identitycollection.put(i, usercontactvo);
        }
        return usercontactvo;
    }

    public static void write(UserContactVO usercontactvo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(usercontactvo);
        // A key of -1 means this instance has not been written to this collection yet.
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // put gives the new key, which a repeat of this instance later writes on its own.
            parcel.writeInt(identitycollection.put(usercontactvo));
            parcel.writeString(usercontactvo.getItemId());
            parcel.writeString(usercontactvo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public UserContactVO getParcel()
    {
        return usercontactvo;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(usercontactvo, parcel, i, new IdentityCollection());
    }

}
