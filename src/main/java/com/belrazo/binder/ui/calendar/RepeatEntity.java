/*
 * Holds a meet's repeat rule: a frequency type, an end type, the weekly days as strings, an
 * interval and an end date. Parceler's BEAN mode moves it through parcels via its getters and
 * setters, so the getters' defaults also apply when it is written. The frequency constants run
 * from 0 to 3 and the end-type constants are 4 and 5, so the two sets never share a value.
 */
package com.belrazo.binder.ui.calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class RepeatEntity {
    public final static String KEY = "RepeatEntity";

    public static int FREQUENCY_TYPE_NEVER = 0;
    public static int FREQUENCY_TYPE_DAILY = 1;
    public static int FREQUENCY_TYPE_WEEKLY = 2;
    public static int FREQUENCY_TYPE_MONTHLY = 3;

    public static int END_TYPE_NEVER = 4;
    public static int END_TYPE_ON_DATE = 5;

    private int freqType; //frequency
    private int endType; //end

    private List<String> selectDays; //select days when repeat day type is weekly
    private int interval; //'1' for the frequency of once per day/week/month.

    private Date endDate;

    /**
     * Leaves endType at 0, which matches neither end constant.
     */
    public RepeatEntity() {
        selectDays = new ArrayList<>();
    }

    public RepeatEntity(int freqType, int endType) {
        this.freqType = freqType;
        this.endType = endType;
        selectDays = new ArrayList<>();
    }

    public int getFreqType() {
        return freqType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    /**
     * Never returns null: a null list, which can come from a parcel or the setter, is replaced by
     * an empty one on first read.
     */
    public List<String> getSelectDays() {
        if (selectDays == null) {
            selectDays = new ArrayList<>();
        }
        return selectDays;
    }

    public void setSelectDays(List<String> selectDays) {
        this.selectDays = selectDays;
    }

    public int getInterval() {
        // Values of zero or below read as 1; for example, 0 or -3 both give an interval of 1.
        return interval <= 0 ? 1 : interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    /**
     * Resets only the interval to 1 and empties the days, keeping freqType, endType and endDate.
     */
    public void clear() {
        interval = 1;
        if (selectDays != null) {
            selectDays.clear();
        }
    }
}
