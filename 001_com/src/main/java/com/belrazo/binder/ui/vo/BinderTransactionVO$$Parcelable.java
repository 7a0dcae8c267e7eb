/*
 * Carries a BinderTransactionVO through an Android Parcel as an int key plus its item id and
 * object id. CREATOR rebuilds the wrapper through read, and writeToParcel goes through write. Each
 * starts a fresh IdentityCollection, so shared instances are only recognised within one parcel
 * operation.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BinderTransactionVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderTransactionVO> {

	private com.belrazo.binder.ui.vo.BinderTransactionVO vo;

	public static final Parcelable.Creator<BinderTransactionVO$$Parcelable> CREATOR = new Parcelable.Creator<BinderTransactionVO$$Parcelable>() {
		public com.belrazo.binder.ui.vo.BinderTransactionVO$$Parcelable createFromParcel(Parcel parcel) {
			return new com.belrazo.binder.ui.vo.BinderTransactionVO$$Parcelable(BinderTransactionVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

		public com.belrazo.binder.ui.vo.BinderTransactionVO$$Parcelable[] newArray(int size) {
			return new com.belrazo.binder.ui.vo.BinderTransactionVO$$Parcelable[size];
		}
	};

	public BinderTransactionVO$$Parcelable(com.belrazo.binder.ui.vo.BinderTransactionVO vo) {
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

	public static void write(final com.belrazo.binder.ui.vo.BinderTransactionVO vo, final Parcel parcel, int flags, IdentityCollection identity) {
		// A result of -1 means this instance is not yet in the collection. Any other key means it
		// was written before, so it goes out as its key alone. For example, two writes of one VO
		// with one collection give key, itemId, objectId, then the key again.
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
	public com.belrazo.binder.ui.vo.BinderTransactionVO getParcel() {
		return vo;
	}

	public static com.belrazo.binder.ui.vo.BinderTransactionVO read(final Parcel parcel, IdentityCollection identity) {

		int _id = parcel.readInt();

		// A known key returns the instance already built for it, so references that were shared
		// when written stay shared after reading.
		if (identity.containsKey(_id)) {
			if (identity.isReserved(_id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue." +
						"  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.BinderTransactionVO) identity.get(_id);
			}
		} else {
			// The slot is reserved and filled before the fields are read, so meeting a key that is
			// still marked reserved signals a loop and throws above.
			int realId = identity.reserve();

			com.belrazo.binder.ui.vo.BinderTransactionVO vo = new com.belrazo.binder.ui.vo.BinderTransactionVO();

			identity.put(realId, vo);

			// Must match the order in write: itemId first, then objectId.
			vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());

			identity.put(_id, vo);

			return vo;
		}

	}

}
