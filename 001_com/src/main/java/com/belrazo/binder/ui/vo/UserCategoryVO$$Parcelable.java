/*
 * Converts a UserCategoryVO to and from Android Parcel data made of an int key, the item id and
 * the object id. Object identity is kept through an IdentityCollection that write and read share
 * with any caller that passes one in. writeToParcel and CREATOR each create their own.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserCategoryVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserCategoryVO> {

	private com.belrazo.binder.ui.vo.UserCategoryVO vo;

	public static final Parcelable.Creator<UserCategoryVO$$Parcelable> CREATOR = new Parcelable.Creator<UserCategoryVO$$Parcelable>() {
		public com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable createFromParcel(Parcel parcel) {
			return new com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable(UserCategoryVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

		public com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable[] newArray(int size) {
			return new com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable[size];
		}
	};

	public UserCategoryVO$$Parcelable(com.belrazo.binder.ui.vo.UserCategoryVO vo) {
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

	public static void write(final com.belrazo.binder.ui.vo.UserCategoryVO vo, final Parcel parcel, int flags, IdentityCollection identity) {
		int _id = identity.getKey(vo);

		// -1 marks an instance that is new to this collection. Any other key was assigned by an
		// earlier put and is written alone.
		if (_id != -1) {
			parcel.writeInt(_id);
		} else {
			parcel.writeInt(identity.put(vo));
			parcel.writeString(vo.getItemId());
			parcel.writeString(vo.getObjectId());
		}
	}

	@Override
	public com.belrazo.binder.ui.vo.UserCategoryVO getParcel() {
		return vo;
	}

	public static com.belrazo.binder.ui.vo.UserCategoryVO read(final Parcel parcel, IdentityCollection identity) {

		int _id = parcel.readInt();

		// A repeated key resolves to the existing instance, so two references to one VO read back
		// as one object.
		if (identity.containsKey(_id)) {
			if (identity.isReserved(_id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue." +
						"  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.UserCategoryVO) identity.get(_id);
			}
		} else {
			int realId = identity.reserve();

			com.belrazo.binder.ui.vo.UserCategoryVO vo = new com.belrazo.binder.ui.vo.UserCategoryVO();

			// The instance is reachable under the reserved key before its fields are read. A key
			// met while it is still reserved throws above.
			identity.put(realId, vo);

			vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());

			identity.put(_id, vo);

			return vo;
		}

	}

}
