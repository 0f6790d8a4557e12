/*
 * Wraps an underlying meet record and exposes its data through getters that each delegate to it.
 * The host, the members and the detail are converted into this package's User and MeetDetail
 * wrappers on every call. Parceling writes only the wrapped object, and CREATOR reads it back
 * through MeetImpl's creator before wrapping it again. The static getMeet unwraps a Meet for code
 * that hands it back to the underlying API, as MeetRepo.deleteMeet does.
 */
package com.obvivex.betalksdk.meet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.meet.impl.MeetImpl;
import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.model.User;

import java.util.List;

public class Meet implements Parcelable {

    /**
     * Every getter dereferences this field, so a Meet built around null throws
     * NullPointerException on its first getter call.
     */
    private com.belrazo.sdk.meet.model.Meet mxMeet;

    public Meet(com.belrazo.sdk.meet.model.Meet mxMeet) {
        this.mxMeet = mxMeet;
    }

    /**
     * Null maps to null rather than throwing, so a caller can forward a missing Meet straight
     * through to the underlying API.
     */
    public static com.belrazo.sdk.meet.model.Meet getMeet(Meet meet) {
        return meet == null ? null : meet.mxMeet;
    }

    public String getAgenda() {
        return mxMeet.getAgenda();
    }

    public long getEndTime() {
        return mxMeet.getEndTime();
    }

    public User getHost() {
        // A new User wrapper is built on each call, so two calls return distinct objects and
        // comparing them by identity gives false.
        return new User(mxMeet.getHost());
    }

    public String getID() {
        return mxMeet.getID();
    }

    public MeetDetail getMeetDetail() {
        return new MeetDetail(mxMeet.getMeetDetail());
    }

    public String getMeetRecordingName() {
        return mxMeet.getMeetRecordingName();
    }

    public String getMeetRecordingUrl() {
        return mxMeet.getMeetRecordingUrl();
    }

    public String getMeetUrl() {
        return mxMeet.getMeetUrl();
    }

    public List<User> getMembers() {
        // The list is rebuilt through ApiAdapters on each call, so changes to the returned list do
        // not flow back into the wrapped meet.
        return ApiAdapters.toUsers(mxMeet.getMembers());
    }

    public long getScheduleEndTime() {
        return mxMeet.getScheduleEndTime();
    }

    public long getScheduleStartTime() {
        return mxMeet.getScheduleStartTime();
    }

    public long getStartTime() {
        return mxMeet.getStartTime();
    }

    public String getTopic() {
        return mxMeet.getTopic();
    }

    public boolean isAccepted() {
        return mxMeet.isAccepted();
    }

    public boolean isInProgress() {
        return mxMeet.isInProgress();
    }

    public boolean isRecurrentMeet() {
        return mxMeet.isRecurrentMeet();
    }

    public boolean isUCMeet() {
        return mxMeet.isUCMeet();
    }

    @Override
    public int describeContents() {
        return mxMeet.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wrapper adds no fields of its own to the parcel, which is why createFromParcel only
        // needs the implementation creator to restore it.
        mxMeet.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<Meet> CREATOR = new Parcelable.Creator<Meet>() {
        @Override
        public Meet createFromParcel(Parcel source) {
            // Unlike MeetSession's creator, there is no null check here: whatever MeetImpl's
            // creator returns is wrapped.
            return new Meet(MeetImpl.CREATOR.createFromParcel(source));
        }

        @Override
        public Meet[] newArray(int size) {
            return new Meet[size];
        }
    };

}
