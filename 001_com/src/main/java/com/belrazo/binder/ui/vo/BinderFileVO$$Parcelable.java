/*
 * Carries a BinderFileVO through an Android Parcel as an identity key, an int for the sign-file
 * flag, then the item id and object id strings, and read and write must keep this order. A fresh
 * IdentityCollection per top-level call lets a repeated instance be written once and later by its
 * key alone.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderFileVO$$Parcelable
    implements Parcelable, ParcelWrapper<BinderFileVO>
{

    public static final Parcelable.Creator<BinderFileVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderFileVO$$Parcelable>()
    {
        public BinderFileVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BinderFileVO$$Parcelable(BinderFileVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BinderFileVO$$Parcelable[] newArray(int i)
        {
            return new BinderFileVO$$Parcelable[i];
        }
    };

    private BinderFileVO binderFileVO;

    public BinderFileVO$$Parcelable(BinderFileVO binderfilevo)
    {
        binderFileVO = binderfilevo;
    }

    /**
     * Reuses the instance registered under the incoming key, or constructs one and fills it from
     * the parcel.
     */
    public static BinderFileVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        BinderFileVO binderfilevo;
        if(identitycollection.containsKey(i))
        {
            // A reserved entry means that object is still being built in this read, so reading
            // stops rather than return it half filled.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            binderfilevo = (BinderFileVO)identitycollection.get(i);
        } else
        {
            binderfilevo = new BinderFileVO();
            // The new object takes a reserved key before its fields are read, so nested reads that
            // reach this key can spot it.
            identitycollection.put(identitycollection.reserve(), binderfilevo);
            boolean flag;
            // The flag travels as an int: 1 gives true, and any other value, such as 0 or 2, gives
            // false.
            if(parcel.readInt() == 1)
                flag = true;
            else
                flag = false;
            binderfilevo.setSignFile(flag);
            binderfilevo.setItemId(parcel.readString());
            binderfilevo.setObjectId(parcel.readString());
            identitycollection.put(i, binderfilevo);
        }
        return binderfilevo;
    }

    public static void write(BinderFileVO binderfilevo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(binderfilevo);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // put assigns the key that precedes the fields; a repeated instance instead gets only
            // its existing key, written above.
            parcel.writeInt(identitycollection.put(binderfilevo));
            byte byte0;
            if(binderfilevo.isSignFile())
                byte0 = 1;
            else
                byte0 = 0;
            parcel.writeInt(byte0);
            parcel.writeString(binderfilevo.getItemId());
            parcel.writeString(binderfilevo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BinderFileVO getParcel()
    {
        return binderFileVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(binderFileVO, parcel, i, new IdentityCollection());
    }

}
