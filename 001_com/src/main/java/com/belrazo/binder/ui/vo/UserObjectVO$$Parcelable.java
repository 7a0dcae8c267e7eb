/*
 * Lets a UserObjectVO cross an Android Parcel by recording an int key and, for first occurrences,
 * its itemId and objectId. The static write and read hold the format and keep their field order in
 * step. The instance methods and CREATOR only wrap them with a new IdentityCollection.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserObjectVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserObjectVO> {

	/**
	 * The wrapped value, written by writeToParcel and returned by getParcel.
	 */
	private com.belrazo.binder.ui.vo.UserObjectVO vo;

	public static final Parcelable.Creator<UserObjectVO$$Parcelable> CREATOR = new Parcelable.Creator<UserObjectVO$$Parcelable>() {
		public com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable createFromParcel(Parcel parcel) {
			return new com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable(UserObjectVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

		public com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable[] newArray(int size) {
			return new com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable[size];
		}
	};

	public UserObjectVO$$Parcelable(com.belrazo.binder.ui.vo.UserObjectVO vo) {
		this.vo = vo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, int flags) {
		write(vo, parcel, flags, new IdentityCollection());
	}

	public static void write(final com.belrazo.binder.ui.vo.UserObjectVO vo, final Parcel parcel, int flags, IdentityCollection identity) {
		int _id = identity.getKey(vo);

		// Key already assigned: emitting it alone keeps the parcel short and lets read return the
		// shared instance.
		if (_id != -1) {
			parcel.writeInt(_id);
		} else {
			parcel.writeInt(identity.put(vo));
			parcel.writeString(vo.getItemId());
			parcel.writeString(vo.getObjectId());
		}
	}

	@Override
	public com.belrazo.binder.ui.vo.UserObjectVO getParcel() {
		return vo;
	}

	public static com.belrazo.binder.ui.vo.UserObjectVO read(final Parcel parcel, IdentityCollection identity) {

		int _id = parcel.readInt();

		if (identity.containsKey(_id)) {
			// A key that is still reserved means its instance is still being built, so returning
			// it would form a loop and deserialisation stops with this exception.
			if (identity.isReserved(_id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue." +
						"  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.UserObjectVO) identity.get(_id);
			}
		} else {
			int realId = identity.reserve();

			com.belrazo.binder.ui.vo.UserObjectVO vo = new com.belrazo.binder.ui.vo.UserObjectVO();

			identity.put(realId, vo);

			// Read in the same order write stored them: itemId, then objectId.
			vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());

			identity.put(_id, vo);

			return vo;
		}

	}

}
