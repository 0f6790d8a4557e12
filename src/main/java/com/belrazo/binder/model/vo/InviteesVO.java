/*
 * Carries invitee lists between screens by writing them to a Parcel in a fixed order that the
 * Parcel constructor reads back: four string lists, then the organization map. The map is written
 * as a count followed by key and list pairs. A count of -1 marks a null map, so null survives the
 * round trip as null rather than as an empty map.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whom to invite: e-mail addresses, user ids, unique ids, teams, and unique ids by organization.
 * Travels between screens as a Parcelable under KEY.
 */
public class InviteesVO implements Parcelable {
    public static final String KEY = "invitees";

    private List<String> emails;
    private List<String> userIds;
    private List<String> uniqueIds;
    private List<String> teamIds;
    private Map<String, List<String>> orgIds;

    public InviteesVO() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping two would put ids in the wrong
     * list without any error.
     */
    protected InviteesVO(Parcel in) {
        emails = in.createStringArrayList();
        userIds = in.createStringArrayList();
        uniqueIds = in.createStringArrayList();
        teamIds = in.createStringArrayList();
        int orgs = in.readInt();
        // A negative count means the map was null, so orgIds stays null; zero yields an empty map.
        if (orgs >= 0) {
            orgIds = new HashMap<>();
            for (int i = 0; i < orgs; i++) {
                String org = in.readString();
                orgIds.put(org, in.createStringArrayList());
            }
        }
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public Map<String, List<String>> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Map<String, List<String>> orgIds) {
        this.orgIds = orgIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written with length -1 and read back as null by createStringArrayList.
        dest.writeStringList(emails);
        dest.writeStringList(userIds);
        dest.writeStringList(uniqueIds);
        dest.writeStringList(teamIds);
        if (orgIds == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(orgIds.size());
            for (Map.Entry<String, List<String>> e : orgIds.entrySet()) {
                dest.writeString(e.getKey());
                // A null value is written as an empty list so each key is followed by a list; it
                // comes back empty, not null.
                dest.writeStringList(e.getValue() != null ? e.getValue() : new ArrayList<String>());
            }
        }
    }

    /**
     * Android rebuilds the object through CREATOR, which delegates to the protected constructor.
     */
    public static final Creator<InviteesVO> CREATOR = new Creator<InviteesVO>() {
        @Override
        public InviteesVO createFromParcel(Parcel in) {
            return new InviteesVO(in);
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };
}
