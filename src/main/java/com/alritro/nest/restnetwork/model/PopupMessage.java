/*
 * Holds one popup message read by Gson and lets it pass between Android components as a
 * Parcelable. writeToParcel writes the seven string fields in a fixed order, and the Parcel
 * constructor reads them back in that same order; CREATOR calls that constructor. Type and
 * frequency are plain Strings with matching constants defined alongside them.
 */
package com.alritro.nest.restnetwork.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PopupMessage implements Parcelable {
    public final static String TYPE_NONE = "none";
    public final static String TYPE_APP = "app";
    public final static String TYPE_LINK = "link";
    /**
     * Possible frequency values; the frequency field is not validated against them.
     */
    public final static String FREQUENCY_EVERYDAY = "everyday";
    public final static String FREQUENCY_ALWAYS = "always";
    public final static String FREQUENCY_ONCE = "once";

    @SerializedName("id.s")
    private String id;

    @SerializedName("imageToken.s")
    private String imageToken;

    /**
     * The timestamps stay raw strings; nothing here parses them.
     */
    @SerializedName("createdAt.t")
    private String createTime;

    @SerializedName("updatedAt.t")
    private String updateTime;

    @SerializedName("type.s")
    private String type;

    @SerializedName("action.s")
    private String action;

    @SerializedName("frequency.s")
    private String frequency;

    public String getId() {
        return id;
    }

    public String getImageToken() {
        return imageToken;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.imageToken);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.type);
        dest.writeString(this.action);
        dest.writeString(this.frequency);
    }

    /**
     * Explicit no-argument constructor, still needed because the Parcel constructor exists.
     */
    public PopupMessage() {
    }

    protected PopupMessage(Parcel in) {
        this.id = in.readString();
        this.imageToken = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.type = in.readString();
        this.action = in.readString();
        this.frequency = in.readString();
    }

    /**
     * Android reads this static CREATOR field to rebuild instances; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<PopupMessage> CREATOR = new Parcelable.Creator<PopupMessage>() {
        @Override
        public PopupMessage createFromParcel(Parcel source) {
            return new PopupMessage(source);
        }

        @Override
        public PopupMessage[] newArray(int size) {
            return new PopupMessage[size];
        }
    };
}
