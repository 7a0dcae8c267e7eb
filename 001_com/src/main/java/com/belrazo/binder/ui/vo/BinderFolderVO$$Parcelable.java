/*
 * Turns a BinderFolderVO into Parcel data and back: write puts an identity key, then item id, then
 * object id, and read takes them in that order. Because each top-level pass makes a new
 * IdentityCollection, the same instance appearing twice in one pass is restored as one shared
 * object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderFolderVO$$Parcelable
    implements Parcelable, ParcelWrapper<BinderFolderVO>
{

    public static final Parcelable.Creator<BinderFolderVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderFolderVO$$Parcelable>()
    {
        public BinderFolderVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BinderFolderVO$$Parcelable(BinderFolderVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BinderFolderVO$$Parcelable[] newArray(int i)
        {
            return new BinderFolderVO$$Parcelable[i];
        }
    };

    /**
     * The wrapped folder value, returned as-is by getParcel and serialized by writeToParcel.
     */
    private BinderFolderVO binderFolderVO;

    public BinderFolderVO$$Parcelable(BinderFolderVO binderfoldervo)
    {
        binderFolderVO = binderfoldervo;
    }

    /**
     * Reads the key first; a known key goes straight to the stored instance without reading any
     * strings.
     */
    public static BinderFolderVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        BinderFolderVO binderfoldervo;
        if(identitycollection.containsKey(i))
        {
            // A still-reserved key means the object is mid-construction in this read, so it throws
            // rather than hand back an unfilled instance.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            binderfoldervo = (BinderFolderVO)identitycollection.get(i);
        } else
        {
            int j = identitycollection.reserve();
            binderfoldervo = new BinderFolderVO();
            identitycollection.put(j, binderfoldervo);
            // Swapping these two reads would silently exchange item id and object id.
            binderfoldervo.setItemId(parcel.readString());
            binderfoldervo.setObjectId(parcel.readString());
            identitycollection.put(i, binderfoldervo);
        }
        return binderfoldervo;
    }

    public static void write(BinderFolderVO binderfoldervo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // A result of -1 means unseen in this pass; anything else is the key to write alone.
        int j = identitycollection.getKey(binderfoldervo);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(binderfoldervo));
            parcel.writeString(binderfoldervo.getItemId());
            parcel.writeString(binderfoldervo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BinderFolderVO getParcel()
    {
        return binderFolderVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(binderFolderVO, parcel, i, new IdentityCollection());
    }

}
