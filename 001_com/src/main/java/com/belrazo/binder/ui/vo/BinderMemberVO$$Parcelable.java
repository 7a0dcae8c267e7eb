/*
 * Wraps a BinderMemberVO so it can pass through an Android Parcel, encoded as an identity key plus
 * item id and object id strings. Write and read share that order, and each top-level call uses a
 * fresh IdentityCollection, so repeated references within one pass are written as a key only and
 * restored as the same object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderMemberVO$$Parcelable
    implements Parcelable, ParcelWrapper<BinderMemberVO>
{

    public static final Parcelable.Creator<BinderMemberVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderMemberVO$$Parcelable>()
    {
        public BinderMemberVO$$Parcelable createFromParcel(Parcel parcel)
        {
            return new BinderMemberVO$$Parcelable(BinderMemberVO$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BinderMemberVO$$Parcelable[] newArray(int i)
        {
            return new BinderMemberVO$$Parcelable[i];
        }
    };

    private BinderMemberVO binderMemberVO;

    public BinderMemberVO$$Parcelable(BinderMemberVO bindermembervo)
    {
        binderMemberVO = bindermembervo;
    }

    /**
     * Either returns the member already registered under the incoming key or creates one and reads
     * its two ids.
     */
    public static BinderMemberVO read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        BinderMemberVO bindermembervo;
        if(identitycollection.containsKey(i))
        {
            if(identitycollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            bindermembervo = (BinderMemberVO)identitycollection.get(i);
        } else
        {
            // The slot is reserved and filled before any field is read, so a nested read reaching
            // this key can detect it.
            int j = identitycollection.reserve();
            bindermembervo = new BinderMemberVO();
            identitycollection.put(j, bindermembervo);
            bindermembervo.setItemId(parcel.readString());
            bindermembervo.setObjectId(parcel.readString());
            identitycollection.put(i, bindermembervo);
        }
        return bindermembervo;
    }

    public static void write(BinderMemberVO bindermembervo, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        // A result of -1 marks a member not yet written in this pass.
        int j = identitycollection.getKey(bindermembervo);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // put both registers the member and yields the key that precedes its strings.
            parcel.writeInt(identitycollection.put(bindermembervo));
            parcel.writeString(bindermembervo.getItemId());
            parcel.writeString(bindermembervo.getObjectId());
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public BinderMemberVO getParcel()
    {
        // Returns the member this wrapper was built with, or the one restored by createFromParcel.
        return binderMemberVO;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(binderMemberVO, parcel, i, new IdentityCollection());
    }

}
