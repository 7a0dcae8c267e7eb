/*
 * Serialises a ChecklistTemplateVO to and from an Android Parcel as an int key followed by its
 * item id and object id. The static write and read do the work. writeToParcel and CREATOR just
 * call them with a fresh IdentityCollection each time, and getParcel hands back the wrapped value.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChecklistTemplateVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.ChecklistTemplateVO> {

	private com.belrazo.binder.ui.vo.ChecklistTemplateVO vo;

	public static final Parcelable.Creator<ChecklistTemplateVO$$Parcelable> CREATOR = new Parcelable.Creator<ChecklistTemplateVO$$Parcelable>() {
		public com.belrazo.binder.ui.vo.ChecklistTemplateVO$$Parcelable createFromParcel(Parcel parcel) {
			// Each createFromParcel starts with an empty collection, so no instances are shared
			// between separate parcels.
			return new com.belrazo.binder.ui.vo.ChecklistTemplateVO$$Parcelable(ChecklistTemplateVO$$Parcelable.read(parcel, new IdentityCollection()));
		}

		public com.belrazo.binder.ui.vo.ChecklistTemplateVO$$Parcelable[] newArray(int size) {
			return new com.belrazo.binder.ui.vo.ChecklistTemplateVO$$Parcelable[size];
		}
	};

	public ChecklistTemplateVO$$Parcelable(com.belrazo.binder.ui.vo.ChecklistTemplateVO vo) {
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

	public static void write(final com.belrazo.binder.ui.vo.ChecklistTemplateVO vo, final Parcel parcel, int flags, IdentityCollection identity) {
		int _id = identity.getKey(vo);

		if (_id != -1) {
			parcel.writeInt(_id);
		} else {
			// put records the instance and returns the key written here. The two strings follow in
			// the order read expects them.
			parcel.writeInt(identity.put(vo));
			parcel.writeString(vo.getItemId());
			parcel.writeString(vo.getObjectId());
		}
	}

	@Override
	public com.belrazo.binder.ui.vo.ChecklistTemplateVO getParcel() {
		return vo;
	}

	public static com.belrazo.binder.ui.vo.ChecklistTemplateVO read(final Parcel parcel, IdentityCollection identity) {

		int _id = parcel.readInt();

		// A key seen before returns the object already built for it. If the key is still only
		// reserved, it throws, because deserialisation would loop.
		if (identity.containsKey(_id)) {
			if (identity.isReserved(_id)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue." +
						"  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.belrazo.binder.ui.vo.ChecklistTemplateVO) identity.get(_id);
			}
		} else {
			int realId = identity.reserve();

			com.belrazo.binder.ui.vo.ChecklistTemplateVO vo = new com.belrazo.binder.ui.vo.ChecklistTemplateVO();

			identity.put(realId, vo);

			// Field order mirrors write: itemId first, then objectId. Swapping the order on only
			// one side would exchange the two values.
			vo.setItemId(parcel.readString());
            vo.setObjectId(parcel.readString());

			identity.put(_id, vo);

			return vo;
		}

	}

}
