/*
 * Moves a BizGroupUnitVO through an Android Parcel by writing an int key and, the first time an
 * instance is seen, its itemId and objectId. Both CREATOR and writeToParcel start a new
 * IdentityCollection, so repeated references are only collapsed inside one top-level read or
 * write.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BizGroupUnitVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BizGroupUnitVO> {

	private com.belrazo.binder.ui.vo.BizGroupUnitVO vo;

	public static final Parcelable.Creator<BizGroupUnitVO$$Parcelable> CREATOR = new Parcelable.Creator<BizGroupUnitVO$$Parcelable>() {
		public com.belrazo.binder.ui.vo.BizGroupUnitVO$$Parcelable createFromParcel(Parcel parcel) {
			return new com.belrazo.binder.ui.vo.BizGroupUnitVO$$Parcelable(BizGroupUnitVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

		public com.belrazo.binder.ui.vo.BizGroupUnitVO$$Parcelable[] newArray(int size) {
			return new com.belrazo.binder.ui.vo.BizGroupUnitVO$$Parcelable[size];
		}
	};

	public BizGroupUnitVO$$Parcelable(com.belrazo.binder.ui.vo.BizGroupUnitVO vo) {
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

	public static void write(final com.belrazo.binder.ui.vo.BizGroupUnitVO vo, final Parcel parcel, int flags, IdentityCollection identity) {
		// getKey gives -1 for an instance not yet recorded. put then records it and returns the
		// key that is written before the fields.
		int _id = identity.getKey(vo);

		if (_id != -1) {
			// Already recorded: only the key goes out, and read resolves it to the same object.
			parcel.writeInt(_id);
		} else {
			parcel.writeInt(identity.put(vo));
			parcel.writeString(vo.getItemId());
			parcel.writeString(vo.getObjectId());
		}
	}

	@Override
	public com.belrazo.binder.ui.vo.BizGroupUnitVO getParcel() {
		return vo;
	}

	public static com.belrazo.binder.ui.vo.BizGroupUnitVO read(final Parcel parcel, IdentityCollection identity) {

		int _id = parcel.readInt();

		if (identity.containsKey(_id)) {
			if (identity.isReserved(_id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue." +
						"  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.BizGroupUnitVO) identity.get(_id);
			}
		} else {
			int realId = identity.reserve();

			com.belrazo.binder.ui.vo.BizGroupUnitVO vo = new com.belrazo.binder.ui.vo.BizGroupUnitVO();

			// The new instance is stored under a reserved key before its fields are read. It is
			// stored again under the written key once they are filled.
			identity.put(realId, vo);

			vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());

			identity.put(_id, vo);

			return vo;
		}

	}

}
