/*
 * Serializes a BinderFlowVO into an Android Parcel and back as an identity key, then item id and
 * object id strings, in a fixed order both sides must share. Identity is tracked per top-level
 * call through a new IdentityCollection, so one instance written twice in a pass costs only a key
 * the second time.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderFlowVO$$Parcelable
    implements Parcelable, ParcelWrapper<BinderFlowVO>
{

    /**
     * Android calls this to rebuild the wrapper, decoding each parcel with its own empty identity
     * collection.
     */
    public static final Parcelable.Creator<BinderFlowVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderFlowVO$$Parcelable>()
    {
        public BinderFlowVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BinderFlowVO$$Parcelable(BinderFlowVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BinderFlowVO$$Parcelable[] newArray(int i)
        {
            return new BinderFlowVO$$Parcelable[i];
        }
    };

    private BinderFlowVO binderFlowVO;

    public BinderFlowVO$$Parcelable(BinderFlowVO binderflowvo)
    {
        binderFlowVO = binderflowvo;
    }

    public static BinderFlowVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        BinderFlowVO binderflowvo;
        if(identitycollection.containsKey(i))
        {
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            binderflowvo = (BinderFlowVO)identitycollection.get(i);
        } else
        {
            // Reserving a key before reading the fields marks this object as under construction
            // for any nested read.
            int j = identitycollection.reserve();
            binderflowvo = new BinderFlowVO();
            identitycollection.put(j, binderflowvo);
            binderflowvo.setItemId(parcel.readString());
            binderflowvo.setObjectId(parcel.readString());
            // Binds the parcel's key to this instance so later references to that key return it.
            identitycollection.put(i, binderflowvo);
        }
        return binderflowvo;
    }

    public static void write(BinderFlowVO binderflowvo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(binderflowvo);
        if(j != -1)
        {
            // Repeat reference: only the key is written.
            parcel.writeInt(j);
        } else
        {
            // A first sighting gets a new key from put, followed by both id strings.
            parcel.writeInt(identitycollection.put(binderflowvo));
            parcel.writeString(binderflowvo.getItemId());
            parcel.writeString(binderflowvo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BinderFlowVO getParcel()
    {
        return binderFlowVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(binderFlowVO, parcel, i, new IdentityCollection());
    }

}
