/*
 * Carries a RepeatEntity through a Parcel and rebuilds it afterwards. writeToParcel and the parcel
 * constructor write and read the same fields in the same order, so both must change together. The
 * stream is a presence int (-1 for null, 1 otherwise), then endDate as a Serializable, endType,
 * the selectDays count or -1 followed by each string, freqType and interval. Since writing goes
 * through the getters, a round trip turns a null day list into an empty one and an interval of
 * zero or less into 1.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class RepeatEntity$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.calendar.RepeatEntity> {

    private com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity$$0;

    @SuppressWarnings("unused")
    public static final RepeatEntityCreator CREATOR = new RepeatEntityCreator();

    public RepeatEntity$$Parcelable(Parcel parcel$$0) {
        com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity$$1;
        // Reads the presence marker first; -1 means a null entity was written.
        if (parcel$$0.readInt() == -1) {
            repeatEntity$$1 = null;
        } else {
            repeatEntity$$1 = readcom_belrazo_binder_ui_calendar_RepeatEntity(parcel$$0);
        }
        repeatEntity$$0 = repeatEntity$$1;
    }

    /**
     * Wraps an existing entity for writing; no fields are read until writeToParcel.
     */
    public RepeatEntity$$Parcelable(com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity$$2) {
        repeatEntity$$0 = repeatEntity$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$1, int flags) {
        if (repeatEntity$$0 == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(1);
            writecom_belrazo_binder_ui_calendar_RepeatEntity(repeatEntity$$0, parcel$$1, flags);
        }
    }

    private com.belrazo.binder.ui.calendar.RepeatEntity readcom_belrazo_binder_ui_calendar_RepeatEntity(Parcel parcel$$0) {
        com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity = new com.belrazo.binder.ui.calendar.RepeatEntity();
        repeatEntity.setEndDate((java.util.Date) parcel$$0.readSerializable());
        repeatEntity.setEndType(parcel$$0.readInt());
        // A count of -1 restores a null list, while 0 gives an empty list.
        int int$$0 = parcel$$0.readInt();
        java.util.ArrayList<java.lang.String> list$$0;
        if (int$$0 < 0) {
            list$$0 = null;
        } else {
            list$$0 = new java.util.ArrayList<java.lang.String>();
            for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
                String string$$0 = parcel$$0.readString();
                list$$0.add(string$$0);
            }
        }
        repeatEntity.setSelectDays(list$$0);
        repeatEntity.setFreqType(parcel$$0.readInt());
        repeatEntity.setInterval(parcel$$0.readInt());
        return repeatEntity;
    }

    private void writecom_belrazo_binder_ui_calendar_RepeatEntity(com.belrazo.binder.ui.calendar.RepeatEntity repeatEntity, Parcel parcel$$1, int flags) {
        // Fields go out in exactly the order the read method takes them in.
        parcel$$1.writeSerializable(repeatEntity.getEndDate());
        parcel$$1.writeInt(repeatEntity.getEndType());
        if (repeatEntity.getSelectDays() == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(repeatEntity.getSelectDays().size());
            for (java.lang.String string$$1 : repeatEntity.getSelectDays()) {
                parcel$$1.writeString(string$$1);
            }
        }
        parcel$$1.writeInt(repeatEntity.getFreqType());
        parcel$$1.writeInt(repeatEntity.getInterval());
    }

    @Override
    public int describeContents() {
        // Nothing in the stream is a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.calendar.RepeatEntity getParcel() {
        // Returns the wrapped entity, which is what Parcels.unwrap hands back to callers.
        return repeatEntity$$0;
    }

    public static final class RepeatEntityCreator implements Parcelable.Creator<RepeatEntity$$Parcelable> {
        @Override
        public RepeatEntity$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new RepeatEntity$$Parcelable(parcel$$0);
        }

        @Override
        public RepeatEntity$$Parcelable[] newArray(int size) {
            return new RepeatEntity$$Parcelable[size];
        }
    }
}
