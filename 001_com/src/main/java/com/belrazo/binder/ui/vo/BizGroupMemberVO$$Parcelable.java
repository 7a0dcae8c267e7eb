package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for BizGroupMemberVO. It writes an identity key, followed on first occurrence
 * only by the item id and then the object id.
 */
public class BizGroupMemberVO$$Parcelable
    implements Parcelable, ParcelWrapper<BizGroupMemberVO>
{

    public static final Parcelable.Creator<BizGroupMemberVO$$Parcelable> CREATOR = new Parcelable.Creator<BizGroupMemberVO$$Parcelable>()
    {
        public BizGroupMemberVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BizGroupMemberVO$$Parcelable(BizGroupMemberVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BizGroupMemberVO$$Parcelable[] newArray(int i)
        {
            return new BizGroupMemberVO$$Parcelable[i];
        }
    };

    private BizGroupMemberVO bizgroupmembervo;

    public BizGroupMemberVO$$Parcelable(BizGroupMemberVO bizgroupmembervo)
    {
        this.bizgroupmembervo = bizgroupmembervo;
    }

    /**
     * Rebuilds a BizGroupMemberVO. The same key within one collection always yields the same
     * instance.
     */
    public static BizGroupMemberVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        BizGroupMemberVO bizgroupmembervo;
        if(identitycollection.containsKey(i))
        {
            // Reserved means the instance is still being filled, and seeing it again signals a
            // cycle.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            bizgroupmembervo = (BizGroupMemberVO)identitycollection.get(i);
        } else
        {
            // The slot is reserved before the fields are read, which is what makes the loop check
            // above possible.
            int j = identitycollection.reserve();
            bizgroupmembervo = new BizGroupMemberVO();
            identitycollection.put(j, bizgroupmembervo);
            // The order of these reads must mirror the writes in write().
            bizgroupmembervo.setItemId(parcel.readString());
            bizgroupmembervo.setObjectId(parcel.readString());
            identitycollection.put(i, bizgroupmembervo);
        }
        return bizgroupmembervo;
    }

    public static void write(BizGroupMemberVO bizgroupmembervo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // -1 means the instance has not been written with this collection. A known instance is
        // written as its key alone.
        int j = identitycollection.getKey(bizgroupmembervo);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(bizgroupmembervo));
            parcel.writeString(bizgroupmembervo.getItemId());
            parcel.writeString(bizgroupmembervo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BizGroupMemberVO getParcel()
    {
        return bizgroupmembervo;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The fresh collection limits identity sharing to this one call.
        write(bizgroupmembervo, parcel, i, new IdentityCollection());
    }

}
