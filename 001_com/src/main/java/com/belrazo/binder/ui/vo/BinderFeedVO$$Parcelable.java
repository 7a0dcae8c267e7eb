/*
 * Carries a BinderFeedVO through an Android Parcel: write emits an identity key, then the item id
 * and object id strings, and read consumes them in that same order. Each top-level write or read
 * starts with a fresh IdentityCollection, so an instance met twice in one pass is stored once and
 * after that only by its key.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderFeedVO$$Parcelable
    implements Parcelable, ParcelWrapper<BinderFeedVO>
{

    public static final Parcelable.Creator<BinderFeedVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderFeedVO$$Parcelable>()
    {
        public BinderFeedVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BinderFeedVO$$Parcelable(BinderFeedVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BinderFeedVO$$Parcelable[] newArray(int i)
        {
            return new BinderFeedVO$$Parcelable[i];
        }
    };

    private BinderFeedVO binderFeedVO;

    public BinderFeedVO$$Parcelable(BinderFeedVO binderfeedvo)
    {
        binderFeedVO = binderfeedvo;
    }

    /**
     * Returns the instance already registered under the incoming key, or builds a new one from the
     * next two strings.
     */
    public static BinderFeedVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        BinderFeedVO binderfeedvo;
        if(identitycollection.containsKey(i))
        {
            // A key that is only reserved belongs to an object still being built in this read, so
            // the loop is reported instead of returning a half-filled instance.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            binderfeedvo = (BinderFeedVO)identitycollection.get(i);
        } else
        {
            int j = identitycollection.reserve();
            binderfeedvo = new BinderFeedVO();
            identitycollection.put(j, binderfeedvo);
            // Read order must mirror write: item id first, then object id.
            binderfeedvo.setItemId(parcel.readString());
            binderfeedvo.setObjectId(parcel.readString());
            identitycollection.put(i, binderfeedvo);
        }
        return binderfeedvo;
    }

    public static void write(BinderFeedVO binderfeedvo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // A result of -1 means the instance has not been written yet in this pass, so its fields
        // follow its new key.
        int j = identitycollection.getKey(binderfeedvo);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(binderfeedvo));
            parcel.writeString(binderfeedvo.getItemId());
            parcel.writeString(binderfeedvo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BinderFeedVO getParcel()
    {
        return binderFeedVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(binderFeedVO, parcel, i, new IdentityCollection());
    }

}
