package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for GoogleContact. It writes an identity key, followed on first occurrence
 * only by the name, the email and the phone number.
 */
public class GoogleContact$$Parcelable
    implements Parcelable, ParcelWrapper<GoogleContact>
{

    public static final Parcelable.Creator<GoogleContact$$Parcelable> CREATOR = new Parcelable.Creator<GoogleContact$$Parcelable>()
    {
        public GoogleContact$$Parcelable createFromParcel(Parcel parcel)
        {
            return new GoogleContact$$Parcelable(GoogleContact$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public GoogleContact$$Parcelable[] newArray(int i)
        {
            return new GoogleContact$$Parcelable[i];
        }
    };

    private GoogleContact googlecontact;

    public GoogleContact$$Parcelable(GoogleContact googlecontact)
    {
        this.googlecontact = googlecontact;
    }

    /**
     * Rebuilds a GoogleContact. The same key within one collection always yields the same
     * instance.
     */
    public static GoogleContact read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        GoogleContact googlecontact;
        if(identitycollection.containsKey(i))
        {
            // Reserved means the instance is still being filled, and seeing it again signals a
            // cycle.
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            googlecontact = (GoogleContact)identitycollection.get(i);
        } else
        {
            // The slot is reserved before the fields are read, which is what makes the loop check
            // above possible.
            int j = identitycollection.reserve();
            googlecontact = new GoogleContact();
            identitycollection.put(j, googlecontact);
            // The order of these reads must mirror the writes in write().
            googlecontact.setName(parcel.readString());
            googlecontact.setEmail(parcel.readString());
            googlecontact.setPhoneNumber(parcel.readString());
            identitycollection.put(i, googlecontact);
        }
        return googlecontact;
    }

    public static void write(GoogleContact googlecontact, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // -1 means the instance has not been written with this collection. A known instance is
        // written as its key alone.
        int j = identitycollection.getKey(googlecontact);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(googlecontact));
            parcel.writeString(googlecontact.getName());
            parcel.writeString(googlecontact.getEmail());
            parcel.writeString(googlecontact.getPhoneNumber());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public GoogleContact getParcel()
    {
        return googlecontact;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The fresh collection limits identity sharing to this one call.
        write(googlecontact, parcel, i, new IdentityCollection());
    }

}
