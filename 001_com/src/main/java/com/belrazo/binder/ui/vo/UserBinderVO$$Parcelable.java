/*
 * Sends a UserBinderVO through an Android Parcel as an int key plus its itemId and objectId
 * strings. For an instance not yet in the IdentityCollection, write emits the key and then the two
 * strings. read reverses this and returns the earlier instance when a key repeats.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Implements Parcelable for the platform and ParcelWrapper, so the wrapped VO can be taken back
 * out with getParcel.
 */
public class UserBinderVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserBinderVO> {

	private com.belrazo.binder.ui.vo.UserBinderVO vo;

	public static final Parcelable.Creator<UserBinderVO$$Parcelable> CREATOR = new Parcelable.Creator<UserBinderVO$$Parcelable>() {
		public com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable createFromParcel(Parcel parcel) {
			return new com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable(UserBinderVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

		public com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable[] newArray(int size) {
			return new com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable[size];
		}
	};

	public UserBinderVO$$Parcelable(com.belrazo.binder.ui.vo.UserBinderVO vo) {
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

	public static void write(final com.belrazo.binder.ui.vo.UserBinderVO vo, final Parcel parcel, int flags, IdentityCollection identity) {
		// For example, an unseen VO writes a new key, itemId and objectId. Writing the same VO
		// again with that collection writes just the key.
		int _id = identity.getKey(vo);

		if (_id != -1) {
			parcel.writeInt(_id);
		} else {
			parcel.writeInt(identity.put(vo));
			parcel.writeString(vo.getItemId());
			parcel.writeString(vo.getObjectId());
		}
	}

	@Override
	public com.belrazo.binder.ui.vo.UserBinderVO getParcel() {
		return vo;
	}

	public static com.belrazo.binder.ui.vo.UserBinderVO read(final Parcel parcel, IdentityCollection identity) {

		int _id = parcel.readInt();

		if (identity.containsKey(_id)) {
			if (identity.isReserved(_id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue." +
						"  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.UserBinderVO) identity.get(_id);
			}
		} else {
			int realId = identity.reserve();

			com.belrazo.binder.ui.vo.UserBinderVO vo = new com.belrazo.binder.ui.vo.UserBinderVO();

			identity.put(realId, vo);

			vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());

			// The written key is bound only after both strings are read, so it maps to a fully
			// filled instance.
			identity.put(_id, vo);

			return vo;
		}

	}

}
