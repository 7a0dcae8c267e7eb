package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for EntityVO. It writes an identity key, followed on first occurrence
 * only by the item id and then the object id.
 */
public class EntityVO$$Parcelable
    implements Parcelable, ParcelWrapper<EntityVO>
{

    public static final Parcelable.Creator<EntityVO$$Parcelable> CREATOR = new Parcelable.Creator<EntityVO$$Parcelable>()
    {
        public EntityVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new EntityVO$$Parcelable(EntityVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public EntityVO$$Parcelable[] newArray(int i)
        {
            return new EntityVO$$Parcelable[i];
        }
    };

    private EntityVO entityvo;

    public EntityVO$$Parcelable(EntityVO entityvo)
    {
        this.entityvo = entityvo;
    }

    /**
     * Rebuilds a EntityVO. The same key within one collection always yields the same
     * instance.
     */
    public static EntityVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        EntityVO entityvo;
        if(identitycollection.containsKey(i))
        {
            // Reserved means the instance is still being filled, and seeing it again signals a
            // cycle.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            entityvo = (EntityVO)identitycollection.get(i);
        } else
        {
            // The slot is reserved before the fields are read, which is what makes the loop check
            // above possible.
            int j = identitycollection.reserve();
            entityvo = new EntityVO();
            identitycollection.put(j, entityvo);
            // The order of these reads must mirror the writes in write().
            entityvo.setItemId(parcel.readString());
            entityvo.setObjectId(parcel.readString());
            identitycollection.put(i, entityvo);
        }
        return entityvo;
    }

    public static void write(EntityVO entityvo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // -1 means the instance has not been written with this collection. A known instance is
        // written as its key alone.
        int j = identitycollection.getKey(entityvo);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(entityvo));
            parcel.writeString(entityvo.getItemId());
            parcel.writeString(entityvo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public EntityVO getParcel()
    {
        return entityvo;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The fresh collection limits identity sharing to this one call.
        write(entityvo, parcel, i, new IdentityCollection());
    }

}
