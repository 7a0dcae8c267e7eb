/*
 * Carries a BinderObjectVO through an Android Parcel as an identity key followed by three strings:
 * inner object id, item id and object id. Read must take them in the order write emits them, and
 * each top-level call starts a new IdentityCollection, so a repeated instance in one pass is
 * stored once and later by its key.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderObjectVO$$Parcelable
    implements Parcelable, ParcelWrapper<BinderObjectVO>
{

    public static final Parcelable.Creator<BinderObjectVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderObjectVO$$Parcelable>()
    {
        public BinderObjectVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BinderObjectVO$$Parcelable(BinderObjectVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BinderObjectVO$$Parcelable[] newArray(int i)
        {
            return new BinderObjectVO$$Parcelable[i];
        }
    };

    private BinderObjectVO binderObjectVO;

    public BinderObjectVO$$Parcelable(BinderObjectVO binderobjectvo)
    {
        binderObjectVO = binderobjectvo;
    }

    /**
     * Resolves the incoming key to an existing instance, or builds one and fills its three string
     * fields.
     */
    public static BinderObjectVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        BinderObjectVO binderobjectvo;
        if(identitycollection.containsKey(i))
        {
            // A reserved key means the object is still being filled in this read, so returning it
            // is refused with an exception.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            binderobjectvo = (BinderObjectVO)identitycollection.get(i);
        } else
        {
            int j = identitycollection.reserve();
            binderobjectvo = new BinderObjectVO();
            identitycollection.put(j, binderobjectvo);
            // Inner object id comes first here, ahead of the two ids the other value objects
            // carry; skipping it on either side shifts every later string.
            binderobjectvo.setInnerObjectId(parcel.readString());
            binderobjectvo.setItemId(parcel.readString());
            binderobjectvo.setObjectId(parcel.readString());
            identitycollection.put(i, binderobjectvo);
        }
        return binderobjectvo;
    }

    public static void write(BinderObjectVO binderobjectvo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // A result of -1 means not yet written; otherwise only that key goes out.
        int j = identitycollection.getKey(binderobjectvo);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(binderobjectvo));
            // Same three-string order that read expects.
            parcel.writeString(binderobjectvo.getInnerObjectId());
            parcel.writeString(binderobjectvo.getItemId());
            parcel.writeString(binderobjectvo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BinderObjectVO getParcel()
    {
        return binderObjectVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(binderObjectVO, parcel, i, new IdentityCollection());
    }

}
