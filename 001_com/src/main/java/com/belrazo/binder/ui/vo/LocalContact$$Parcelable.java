package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for LocalContact. It writes an identity key, followed on first occurrence
 * only by the name, the email and the phone number.
 */
public class LocalContact$$Parcelable
    implements Parcelable, ParcelWrapper<LocalContact>
{

    public static final Parcelable.Creator<LocalContact$$Parcelable> CREATOR = new Parcelable.Creator<LocalContact$$Parcelable>()
    {
        public LocalContact$$Parcelable createFromParcel(Parcel parcel)
        {
            return new LocalContact$$Parcelable(LocalContact$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public LocalContact$$Parcelable[] newArray(int i)
        {
            return new LocalContact$$Parcelable[i];
        }
    };

    private LocalContact localcontact;

    public LocalContact$$Parcelable(LocalContact localcontact)
    {
        this.localcontact = localcontact;
    }

    /**
     * Rebuilds a LocalContact. The same key within one collection always yields the same
     * instance.
     */
    public static LocalContact read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        LocalContact localcontact;
        if(identitycollection.containsKey(i))
        {
            // Reserved means the instance is still being filled, and seeing it again signals a
            // cycle.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            localcontact = (LocalContact)identitycollection.get(i);
        } else
        {
            // The slot is reserved before the fields are read, which is what makes the loop check
            // above possible.
            int j = identitycollection.reserve();
            localcontact = new LocalContact();
            identitycollection.put(j, localcontact);
            // The order of these reads must mirror the writes in write().
            localcontact.setName(parcel.readString());
            localcontact.setEmail(parcel.readString());
            localcontact.setPhoneNumber(parcel.readString());
            identitycollection.put(i, localcontact);
        }
        return localcontact;
    }

    public static void write(LocalContact localcontact, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // -1 means the instance has not been written with this collection. A known instance is
        // written as its key alone.
        int j = identitycollection.getKey(localcontact);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(localcontact));
            parcel.writeString(localcontact.getName());
            parcel.writeString(localcontact.getEmail());
            parcel.writeString(localcontact.getPhoneNumber());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public LocalContact getParcel()
    {
        return localcontact;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The fresh collection limits identity sharing to this one call.
        write(localcontact, parcel, i, new IdentityCollection());
    }

}
