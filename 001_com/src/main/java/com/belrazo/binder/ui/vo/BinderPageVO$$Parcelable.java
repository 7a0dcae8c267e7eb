/*
 * Writes a BinderPageVO into an Android Parcel as an identity key plus item id and object id
 * strings, and reads it back in the same order. A new IdentityCollection per top-level call limits
 * identity sharing to that pass, so one instance referenced twice comes back as one object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderPageVO$$Parcelable
    implements Parcelable, ParcelWrapper<BinderPageVO>
{

    /**
     * Each incoming parcel is decoded with its own empty identity collection and wrapped again.
     */
    public static final Parcelable.Creator<BinderPageVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderPageVO$$Parcelable>()
    {
        public BinderPageVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BinderPageVO$$Parcelable(BinderPageVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BinderPageVO$$Parcelable[] newArray(int i)
        {
            return new BinderPageVO$$Parcelable[i];
        }
    };

    private BinderPageVO binderPageVO;

    public BinderPageVO$$Parcelable(BinderPageVO binderpagevo)
    {
        binderPageVO = binderpagevo;
    }

    public static BinderPageVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        // The key written by write comes first and decides whether any strings follow.
        int i = parcel.readInt();
        BinderPageVO binderpagevo;
        if(identitycollection.containsKey(i))
        {
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            binderpagevo = (BinderPageVO)identitycollection.get(i);
        } else
        {
            // Reserving first and registering the new page under that slot lets a nested read
            // detect an object still being built.
            int j = identitycollection.reserve();
            binderpagevo = new BinderPageVO();
            identitycollection.put(j, binderpagevo);
            // Order must match write: item id, then object id.
            binderpagevo.setItemId(parcel.readString());
            binderpagevo.setObjectId(parcel.readString());
            identitycollection.put(i, binderpagevo);
        }
        return binderpagevo;
    }

    public static void write(BinderPageVO binderpagevo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(binderpagevo);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // A new key from put, then both ids; a page already written in this pass gets only its
            // key, written above.
            parcel.writeInt(identitycollection.put(binderpagevo));
            parcel.writeString(binderpagevo.getItemId());
            parcel.writeString(binderpagevo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BinderPageVO getParcel()
    {
        return binderPageVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(binderPageVO, parcel, i, new IdentityCollection());
    }

}
