/*
 * Wraps one call-log record and presents it to app code: the call's direction and state come from
 * the log's codes, and its peer is resolved lazily, either through UserProvider or by parsing the
 * peer's SIP address. Several getters read from the log once and cache the result in a field, and
 * later calls reuse that value. Display names and peer matching go through the same chain of
 * lookups: first the resolved contact, then the log's own names, then the parsed SIP data.
 * Parceling keeps only the log's id and object id. equals and hashCode depend on the wrapped log
 * alone, while isSameCall compares peers.
 */
package com.belrazo.sdk2.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.core.user.UserProvider;

import org.apache.commons.lang3.StringUtils;

public class Call implements Parcelable {
    private static final String TAG = Call.class.getSimpleName();

    private UserCallLog callLog;
    /**
     * Zero means "not read yet" for startTime and createdTime, so a log that reports 0 is asked
     * again on every call.
     */
    private long startTime;
    private long createdTime;
    private String peerUserId;
    private String peerSipAddress;
    private SipUri.ParsedSipContactInfos sipContactInfos;
    private User peerUser;

    /**
     * peerUserObject is cached together with peerUser. peerSet is true once setPeerUser has run,
     * and from then on getPeerUser never looks the peer up again, even if the peer it was given is
     * null.
     */
    private UserObject peerUserObject;
    private boolean peerSet;

    public Call(UserCallLog callFromCloud) {
        this.callLog = callFromCloud;
    }

    public long getSequence() {
        return this.callLog.getSequence();
    }

    public boolean isIncoming() {
        // isIncoming needs code 10 and isOutgoing needs code 20, so any other code makes both
        // return false.
        return this.callLog.getCallType() == 10;
    }

    public boolean isOutgoing() {
        return this.callLog.getCallType() == 20;
    }

    public boolean isOutgoingMissed() {
        // CallState is parsed from the log's status again on each getState call, up to three times
        // here.
        return this.isOutgoing() && (this.getState() == CallState.NO_ANSWER || this.getState() == CallState.CANCELED || this.getState() == CallState.DECLINED);
    }

    public String getMeetId() {
        return this.callLog.getMeetId();
    }

    public String getPeerUserId() {
        // A null id from the log is not cached, so the log is asked again on the next call.
        if (this.peerUserId == null) {
            this.peerUserId = this.callLog.getPeerUserId();
        }

        return this.peerUserId;
    }

    public ClientType getPeerClientType() {
        return ClientType.fromValue(this.callLog.getPeerClientType());
    }

    public String getPeerSipAddress() {
        if (this.peerSipAddress == null) {
            this.peerSipAddress = this.callLog.getPeerSipAddress();
        }

        return this.peerSipAddress;
    }

    public long getStartTime() {
        if(startTime == 0) {
            startTime = this.callLog.getCallStartTime();
        }

        return startTime;
    }

    /**
     * Fails with code -3000 when no peer can be resolved. With a null callback that case does
     * nothing.
     */
    public void fetchPeerAvatar(ApiCallback<String> callback) {
        User peerUser = this.getPeerUser();
        if (peerUser != null) {
            peerUser.fetchAvatar(callback);
        } else if (callback != null) {
            callback.onError(-3000, "No peer user");
        }

    }

    /**
     * Looks the peer up by user id when there is one, and otherwise by the SIP user name. While
     * the result stays null and peerSet is false, the lookup runs again on every call. The cast
     * requires the returned User to be a UserImpl.
     */
    public User getPeerUser() {
        if (this.peerUser == null && !this.peerSet) {
            String peerUserId = this.getPeerUserId();
            if (!TextUtils.isEmpty(peerUserId)) {
                this.peerUser = UserProvider.getInstance().getUserById(peerUserId);
            } else {
                this.peerUser = UserProvider.getInstance().getUserBySipUserName(this.getPeerSipUserName());
            }
        }

        if (this.peerUserObject == null && !this.peerSet) {
            this.peerUserObject = this.peerUser != null ? ((UserImpl) this.peerUser).getUserObject() : null;
        }

        return this.peerUser;
    }

    /**
     * Replaces the lookup result with the given peer, which may be null, and stops any later
     * lookup.
     */
    void setPeerUser(User peer) {
        this.peerUser = peer;
        this.peerUserObject = this.peerUser != null ? ((UserImpl) this.peerUser).getUserObject() : null;
        this.peerSet = true;
    }

    boolean isPeerSet() {
        return this.peerSet;
    }

    /**
     * Calls getPeerUser only for its side effect of filling peerUserObject.
     */
    private UserObject getPeerUserObject() {
        this.getPeerUser();
        return this.peerUserObject;
    }

    /**
     * Tries the resolved contact's full name first, when the call has a peer user id or a SIP user
     * name. If that gives nothing, it uses the first and last names stored in the log, then the
     * SIP display name, then the phone number from the SIP data, and finally an empty string.
     */
    public String getDisplayName() {
        String peerUserId = this.getPeerUserId();
        if (!StringUtils.isEmpty(peerUserId)) {
            UserObject contact = this.getPeerUserObject();
            if (contact != null) {
                return CoreStringUtil.getFullName(contact.getFirstName(), contact.getLastName(), contact.getEmail(), "");
            }
        } else {
            String pnumber = this.getPeerSipUserName();
            if (!StringUtils.isEmpty(pnumber)) {
                UserObject contact = this.getPeerUserObject();
                if (contact != null) {
                    return CoreStringUtil.getFullName(contact.getFirstName(), contact.getLastName(), contact.getEmail(), "");
                }
            }
        }

        // The contact path can skip this step. A contact that exists but yields an empty name
        // falls through to the names stored in the log.
        String peer = CoreStringUtil.getFullName(this.callLog.getPeerFirstName(), this.callLog.getPeerLastName(), null, "");
        if (StringUtils.isEmpty(peer)) {
            if (this.sipContactInfos == null) {
                this.sipContactInfos = SipUri.parseSipContact(this.getPeerSipAddress());
            }
            peer = this.sipContactInfos.displayName;
            if (StringUtils.isEmpty(peer)) {
                peer = SipUri.getPhoneNumber(this.sipContactInfos);
                if (StringUtils.isEmpty(peer)) {
                    peer = "";
                }
            }
        }

        return peer;
    }

    /**
     * The parsed SIP data is computed once from the peer SIP address and shared by getDisplayName,
     * getPeerSipUserName and getPeerContactAddress.
     */
    public String getPeerSipUserName() {
        if (this.sipContactInfos == null) {
            this.sipContactInfos = SipUri.parseSipContact(this.getPeerSipAddress());
        }

        return this.sipContactInfos.userName;
    }

    private String getPeerContactAddress() {
        if (this.sipContactInfos == null) {
            this.sipContactInfos = SipUri.parseSipContact(this.getPeerSipAddress());
        }

        return this.sipContactInfos.getContactAddress();
    }

    public CallState getState() {
        return CallState.valueOf(this.callLog.getCallStatus());
    }

    /**
     * Two calls match when their peer user ids are equal, or when one side has no id but its
     * phone-number SIP user resolves to a contact with the other side's id. For example, left has
     * id "u1", and right has no id but a phone-number SIP name whose contact id is "u1": the
     * result is true. If neither case holds, the calls match when their non-empty SIP contact
     * addresses are equal.
     */
    public boolean isSameCall(Call call) {
        if (this == call) {
            return true;
        } else if (call != null && this.getClass() == call.getClass()) {
            String lPeerUserId = this.getPeerUserId();
            String rPeerUserId = call.getPeerUserId();
            boolean ret;
            String lPeerSipNum;
            String rPeerSipNum;
            UserObject lPeer;
            // When both ids are empty, both SIP user names must be phone numbers and both must
            // resolve to contacts with the same user id.
            if (StringUtils.isEmpty(lPeerUserId)) {
                if (StringUtils.isEmpty(rPeerUserId)) {
                    lPeerSipNum = this.getPeerSipUserName();
                    rPeerSipNum = call.getPeerSipUserName();
                    if (SipUri.isPhoneNumber(lPeerSipNum) && SipUri.isPhoneNumber(rPeerSipNum)) {
                        lPeer = this.getPeerUserObject();
                        UserObject rPeer = call.getPeerUserObject();
                        if (lPeer != null && rPeer != null && StringUtils.equals(lPeer.getUserId(), rPeer.getUserId())) {
                            return true;
                        }
                    }
                } else {
                    lPeerSipNum = this.getPeerSipUserName();
                    if (SipUri.isPhoneNumber(lPeerSipNum)) {
                        lPeer = this.getPeerUserObject();
                        if (lPeer != null && StringUtils.equals(lPeer.getUserId(), rPeerUserId)) {
                            return true;
                        }
                    }

                }
            } else if (StringUtils.isEmpty(rPeerUserId)) {
                rPeerSipNum = call.getPeerSipUserName();
                if (SipUri.isPhoneNumber(rPeerSipNum)) {
                    UserObject rPeer = call.getPeerUserObject();
                    if (rPeer != null && StringUtils.equals(lPeerUserId, rPeer.getUserId())) {
                        return true;
                    }
                }
            } else if (StringUtils.equals(lPeerUserId, rPeerUserId)) {
                return true;
            }

            // Fall back to comparing the SIP contact addresses
            lPeerSipNum = this.getPeerContactAddress();
            rPeerSipNum = call.getPeerContactAddress();
            ret = !StringUtils.isEmpty(lPeerSipNum) && StringUtils.equals(lPeerSipNum, rPeerSipNum);
            return ret;
        } else {
            return false;
        }
    }

    UserCallLog getCallLog() {
        return this.callLog;
    }

    /**
     * Builds the string by parsing the SIP address, if it has not been parsed yet.
     */
    public String toString() {
        return "Call{mCallLog=" + this.callLog + ", contactAddress=" + this.getPeerContactAddress() + '}';
    }

    public long getCreatedTime() {
        if(createdTime == 0) {
            createdTime = this.callLog.getCallCreatedTime();
        }

        return createdTime;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing when the log is null. Otherwise it writes exactly the two strings that the
     * creator reads back, in the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (this.callLog != null) {
            dest.writeString(this.callLog.getId());
            dest.writeString(this.callLog.getObjectId());
        }

    }

    public static final Parcelable.Creator<Call> CREATOR = new Parcelable.Creator() {
        // Sets the id and object id only when both are non-empty. Otherwise the new UserCallLog is
        // left exactly as its constructor made it.
        public Call createCallFromParcel(Parcel source) {
            UserCallLog userCallLog = new UserCallLog();
            String id = source.readString();
            String objectId = source.readString();
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(objectId)) {
                userCallLog.setId(id);
                userCallLog.setObjectId(objectId);
            }

            return new Call(userCallLog);
        }

        public Call[] newCallArray(int size) {
            return new Call[size];
        }

        // The raw-typed Creator methods forward to the typed helpers above.
        public Object createFromParcel(Parcel source) {
            return this.createCallFromParcel(source);
        }

        public Object[] newArray(int size) {
            return this.newCallArray(size);
        }
    };

    /**
     * Equality is the log's equality, so two unequal Calls can still be the same call according to
     * isSameCall.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Call call = (Call) o;
            return this.callLog.equals(call.callLog);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.callLog.hashCode();
    }
}
