/*
 * Moves a BinderTodoVO through an Android Parcel as an identity key, then item id and object id
 * strings, written and read in one shared order. Each top-level read or write gets a fresh
 * IdentityCollection, so identity is tracked only within that pass and a repeated instance is
 * written once.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderTodoVO$$Parcelable
    implements Parcelable, ParcelWrapper<BinderTodoVO>
{

    public static final Parcelable.Creator<BinderTodoVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderTodoVO$$Parcelable>()
    {
        public BinderTodoVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BinderTodoVO$$Parcelable(BinderTodoVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BinderTodoVO$$Parcelable[] newArray(int i)
        {
            return new BinderTodoVO$$Parcelable[i];
        }
    };

    private BinderTodoVO binderTodoVO;

    public BinderTodoVO$$Parcelable(BinderTodoVO bindertodovo)
    {
        binderTodoVO = bindertodovo;
    }

    /**
     * A known key returns the stored instance without consuming strings; an unknown key builds a
     * new one.
     */
    public static BinderTodoVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        BinderTodoVO bindertodovo;
        if(identitycollection.containsKey(i))
        {
            // A key that is still only reserved points at an object being built earlier in this
            // read, so it throws rather than return it half filled.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            bindertodovo = (BinderTodoVO)identitycollection.get(i);
        } else
        {
            int j = identitycollection.reserve();
            bindertodovo = new BinderTodoVO();
            identitycollection.put(j, bindertodovo);
            bindertodovo.setItemId(parcel.readString());
            bindertodovo.setObjectId(parcel.readString());
            // Records the parcel key against the new instance for later references.
            identitycollection.put(i, bindertodovo);
        }
        return bindertodovo;
    }

    public static void write(BinderTodoVO bindertodovo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // A result of -1 means this instance is new to the pass.
        int j = identitycollection.getKey(bindertodovo);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(bindertodovo));
            parcel.writeString(bindertodovo.getItemId());
            parcel.writeString(bindertodovo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BinderTodoVO getParcel()
    {
        return binderTodoVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(binderTodoVO, parcel, i, new IdentityCollection());
    }

}
