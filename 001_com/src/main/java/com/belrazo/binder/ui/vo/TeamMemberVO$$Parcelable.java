/*
 * Wraps a TeamMemberVO so it can pass through an Android Parcel, storing an int key and then its
 * itemId and objectId. Types are named in full instead of imported, but the flow is the same:
 * writeToParcel and CREATOR delegate to the static write and read, each with a new
 * IdentityCollection.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class TeamMemberVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.TeamMemberVO> {

	private com.belrazo.binder.ui.vo.TeamMemberVO vo;

	public static final android.os.Parcelable.Creator<com.belrazo.binder.ui.vo.TeamMemberVO$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.belrazo.binder.ui.vo.TeamMemberVO$$Parcelable>() {
		public com.belrazo.binder.ui.vo.TeamMemberVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new com.belrazo.binder.ui.vo.TeamMemberVO$$Parcelable(com.belrazo.binder.ui.vo.TeamMemberVO$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
		}

		public com.belrazo.binder.ui.vo.TeamMemberVO$$Parcelable[] newArray(int size) {
			return new com.belrazo.binder.ui.vo.TeamMemberVO$$Parcelable[size];
		}
	};

	/**
	 * Stores the VO as given. writeToParcel serialises it and getParcel returns it.
	 */
	public TeamMemberVO$$Parcelable(com.belrazo.binder.ui.vo.TeamMemberVO vo) {
		this.vo = vo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final android.os.Parcel parcel, int flags) {
		write(vo, parcel, flags, new org.parceler.IdentityCollection());
	}

	public static void write(final com.belrazo.binder.ui.vo.TeamMemberVO vo, final android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identity) {
		// A value other than -1 means this exact instance was already written with the same
		// collection, so only that key is emitted.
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
	public com.belrazo.binder.ui.vo.TeamMemberVO getParcel() {
		return vo;
	}

	public static com.belrazo.binder.ui.vo.TeamMemberVO read(final android.os.Parcel parcel, org.parceler.IdentityCollection identity) {

		int _id = parcel.readInt();

		if (identity.containsKey(_id)) {
			if (identity.isReserved(_id)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue." +
						"  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.TeamMemberVO) identity.get(_id);
			}
		} else {
			// The reserved slot holds the instance while its fields are read. Meeting that key
			// again while it is still reserved throws above.
			int realId = identity.reserve();

			com.belrazo.binder.ui.vo.TeamMemberVO vo = new com.belrazo.binder.ui.vo.TeamMemberVO();

			identity.put(realId, vo);

			vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());

			// Registering under the written key lets later occurrences of that key return this
			// same object.
			identity.put(_id, vo);

			return vo;
		}

	}

}
