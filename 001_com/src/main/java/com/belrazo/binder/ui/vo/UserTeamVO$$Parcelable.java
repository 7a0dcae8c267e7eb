/*
 * Wraps a UserTeamVO so it can travel in an Android Parcel as an identity key followed by its item
 * id and object id as two strings. write gives each new instance a key through an
 * IdentityCollection, and writes only that key when the same instance appears again. read mirrors
 * this and returns the already built instance for a key it has seen. CREATOR and writeToParcel
 * each start a fresh collection, so read and write must keep the same field order: key, item id,
 * object id.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserTeamVO$$Parcelable
        implements Parcelable, ParcelWrapper<UserTeamVO>
{

    public static final Parcelable.Creator<UserTeamVO$$Parcelable> CREATOR = new Parcelable.Creator<UserTeamVO$$Parcelable>() {

        public UserTeamVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserTeamVO$$Parcelable(UserTeamVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public UserTeamVO$$Parcelable[] newArray(int i)
        {
            return new UserTeamVO$$Parcelable[i];
        }
    };
    private UserTeamVO userTeamVO$$0;

    public UserTeamVO$$Parcelable(UserTeamVO userteamvo)
    {
        userTeamVO$$0 = userteamvo;
    }

    /**
     * Reads the key first. A known key that is still only reserved means an instance is being
     * built from inside its own construction, so reading stops with an exception. A known, filled
     * key returns the cached instance.
     */
    public static UserTeamVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int j = parcel.readInt();
        if (identitycollection.containsKey(j))
        {
            if (identitycollection.isReserved(j))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (UserTeamVO)identitycollection.get(j);
            }
        } else
        {
            // A slot is reserved and filled before the strings are read. The instance is then
            // stored again under the key from the parcel, so later references carrying that key
            // resolve to the same object.
            int i = identitycollection.reserve();
            UserTeamVO userteamvo = new UserTeamVO();
            identitycollection.put(i, userteamvo);
            userteamvo.setItemId(parcel.readString());
            userteamvo.setObjectId(parcel.readString());
            identitycollection.put(j, userteamvo);
            return userteamvo;
        }
    }

    /**
     * getKey returns -1 for an instance not yet in the collection. For example, the second write
     * of the same object within one collection emits only its key and no strings.
     */
    public static void write(UserTeamVO userteamvo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(userteamvo);
        if (j != -1)
        {
            parcel.writeInt(j);
            return;
        } else
        {
            parcel.writeInt(identitycollection.put(userteamvo));
            parcel.writeString(userteamvo.getItemId());
            parcel.writeString(userteamvo.getObjectId());
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public UserTeamVO getParcel()
    {
        return userTeamVO$$0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // A new collection per call means shared identities are tracked only within a single
        // writeToParcel.
        write(userTeamVO$$0, parcel, i, new IdentityCollection());
    }
}
