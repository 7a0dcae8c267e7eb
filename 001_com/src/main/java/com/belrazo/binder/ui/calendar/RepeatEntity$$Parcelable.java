/*
 * Lets a RepeatEntity travel in an Android Parcel through Parceler's IdentityCollection, so an
 * instance already written in the same pass is stored as just its identity number. A first write
 * stores the identity, then endDate as a Serializable, endType, the selectDays count followed by
 * each string (-1 for null), freqType and interval. read consumes the fields in exactly that
 * order, so the two methods must change together.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class RepeatEntity$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.calendar.RepeatEntity> {

	private com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity$$0;

	public RepeatEntity$$Parcelable(com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity$$2) {
		repeatEntity$$0 = repeatEntity$$2;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
		write(repeatEntity$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
		// getKey returns -1 for an instance not yet written. Any other value makes the entity a
		// back-reference with no field data.
		int identity$$0 = identityMap$$0.getKey(repeatEntity$$1);
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			parcel$$1.writeInt(identityMap$$0.put(repeatEntity$$1));
			parcel$$1.writeSerializable(repeatEntity$$1.getEndDate());
			parcel$$1.writeInt(repeatEntity$$1.getEndType());
			if (repeatEntity$$1.getSelectDays() == null) {
				parcel$$1.writeInt(-1);
			} else {
				parcel$$1.writeInt(repeatEntity$$1.getSelectDays().size());
				for (java.lang.String string$$0 : repeatEntity$$1.getSelectDays()) {
					parcel$$1.writeString(string$$0);
				}
			}
			parcel$$1.writeInt(repeatEntity$$1.getFreqType());
			// This goes through getInterval, so a stored interval of 0 is written as 1 and reads
			// back as 1.
			parcel$$1.writeInt(repeatEntity$$1.getInterval());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.calendar.RepeatEntity getParcel() {
		return repeatEntity$$0;
	}

	/**
	 * Each createFromParcel starts an empty IdentityCollection, so back-references resolve only
	 * within a single parcel.
	 */
	public static final Parcelable.Creator<RepeatEntity$$Parcelable> CREATOR = new Parcelable.Creator<RepeatEntity$$Parcelable>() {
		@Override
		public RepeatEntity$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
			return new RepeatEntity$$Parcelable(read(parcel$$2, new IdentityCollection()));
		}

		@Override
		public RepeatEntity$$Parcelable[] newArray(int size) {
			return new RepeatEntity$$Parcelable[size];
		}
	};

	public static com.belrazo.binder.ui.calendar.RepeatEntity read(android.os.Parcel parcel$$3, org.parceler.IdentityCollection identityMap$$1) {
		int identity$$1 = parcel$$3.readInt();
		if (identityMap$$1.containsKey(identity$$1)) {
			if (identityMap$$1.isReserved(identity$$1)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.belrazo.binder.ui.calendar.RepeatEntity) identityMap$$1.get(identity$$1);
		} else {
			// The id is reserved before the entity is filled in, so an identity met again during
			// construction counts as reserved and raises the loop error instead of returning a
			// half-built object.
			int id$$0 = identityMap$$1.reserve();
			com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity$$3 = new com.belrazo.binder.ui.calendar.RepeatEntity();
			identityMap$$1.put(id$$0, repeatEntity$$3);
			repeatEntity$$3.setEndDate((java.util.Date) parcel$$3.readSerializable());
			repeatEntity$$3.setEndType(parcel$$3.readInt());
			java.util.List<java.lang.String> list$$0;
			int count$$0 = parcel$$3.readInt();
			// A count of -1 gives a null list, but RepeatEntity.getSelectDays turns that into an
			// empty list on first access.
			if (count$$0 < 0) {
				list$$0 = null;
			} else {
				list$$0 = new java.util.ArrayList<java.lang.String>(count$$0);
				for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
					list$$0.add(parcel$$3.readString());
				}
			}
			repeatEntity$$3.setSelectDays(list$$0);
			repeatEntity$$3.setFreqType(parcel$$3.readInt());
			repeatEntity$$3.setInterval(parcel$$3.readInt());
			// The entity is also stored under the identity read from the parcel, so later
			// back-references in the same parcel find this instance.
			identityMap$$1.put(identity$$1, repeatEntity$$3);
			return repeatEntity$$3;
		}
	}

}
