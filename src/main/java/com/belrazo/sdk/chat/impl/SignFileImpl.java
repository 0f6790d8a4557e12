/*
 * Wraps a SignatureFile as an SDK SignFile, adding signee, owner, state and decline details on top
 * of FileImpl. The constructor derives every field once from the wrapped file, so the getters
 * return values captured at construction. The per-signee queries search the ordered signee list on
 * each call, matching users by unique id and org id. Parceling keeps only the file's id and object
 * id, and reading rebuilds a SignFileImpl around a new SignatureFile holding just those two
 * values.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SignFileImpl extends FileImpl implements SignFile {
    private final SignatureFile signatureFile;
    private final List<User> allSignees;
    private final User currentSignee;
    private final User owner;
    private final SignFileState state;

    private final String declineReason;
    private final long declineTime;


    public SignFileImpl(SignatureFile signatureFile) {
        // signatureFile must be assigned before the helper calls below, because buildAllSignees
        // and the decline helpers read the field rather than the parameter.
        super(signatureFile);
        this.signatureFile = signatureFile;
        this.allSignees = buildAllSignees();
        // Null when the file reports no current signee.
        this.currentSignee = toUser(signatureFile.getCurrentSignee());
        this.owner = new UserImpl(signatureFile.getCreator());
        this.state = SignFileState.valueOf(signatureFile.getSignStatus());
        this.declineReason = computeDeclineReason();
        this.declineTime = computeDeclineTime();
    }

    @Override
    public List<User> getAllSignees() {
        return allSignees;
    }

    @Override
    public User getCurrentSignee() {
        return currentSignee;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public SignFileState getState() {
        return state;
    }

    @Override
    public FileSigneeState getStateForSignee(User user) {
        // Throws IllegalArgumentException when the user is not among the signees, and the message
        // names the user's unique id and org id.
        final BinderSignee signee = findSignee(user);
        if (null == signee) {
            throw new IllegalArgumentException("User[UniqueId=" + user.getUniqueId() + ", OrgId=" + user.getOrgId() + "] is not signee!");
        }

        int state = signee.getStatus();
        return FileSigneeState.valueOf(state);
    }

    @Override
    public long getUpdatedTimeForSignee(User user) {
        final BinderSignee signee = findSignee(user);
        if (null == signee) {
            throw new IllegalArgumentException("User[UniqueId=" + user.getUniqueId() + ", OrgId=" + user.getOrgId() + "] is not signee!");
        }

        // Reuses the same lookup as getStateForSignee, so both methods agree on which users count
        // as signees.
        return signee.getUpdatedTime();
    }

    @Override
    public String getDeclineReason() {
        return declineReason;
    }

    @Override
    public long getDeclineTime() {
        return declineTime;
    }

    @Override
    public int describeContents() {
        // Nothing written to the parcel is a file descriptor, so the contents flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two strings are written, and readFromParcel must read them back in this same
        // order.
        dest.writeString(signatureFile.getId());
        dest.writeString(signatureFile.getObjectId());
    }

    public static final Parcelable.Creator<SignFileImpl> CREATOR = new Parcelable.Creator<SignFileImpl>() {
        @Override
        public SignFileImpl createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public SignFileImpl[] newArray(int size) {
            return newSignFileArray(size);
        }

        private SignFileImpl readFromParcel(Parcel source) {
            String signatureFileId = source.readString();
            String signatureFileObjectId = source.readString();

            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setId(signatureFileId);
            signatureFile.setObjectId(signatureFileObjectId);

            // The rebuilt instance runs the full constructor again on a SignatureFile that holds
            // only its id and object id.
            return new SignFileImpl(signatureFile);
        }

        private SignFileImpl[] newSignFileArray(final int size) {
            return new SignFileImpl[size];
        }
    };

    public SignatureFile getSignatureFile() {
        return signatureFile;
    }

    private User toUser(BinderSignee binderSignee) {
        return binderSignee == null ? null : new UserImpl(binderSignee.getActor());
    }

    private String computeDeclineReason() {
        BinderSignee signee = findDeclinedSignee();
        // The first declined signee in list order supplies both values. With none, the reason is
        // the empty string and the time is -1.
        return signee != null ? signee.getDeclineReason() : "";
    }

    private long computeDeclineTime() {
        BinderSignee signee = findDeclinedSignee();
        return signee != null ? signee.getUpdatedTime() : -1;
    }

    private BinderSignee findDeclinedSignee() {
        List<BinderSignee> signees = signatureFile.getOrderedSignees();
        for (BinderSignee signee : signees) {
            // Status 3 marks a signee who declined.
            if (signee.getStatus() == 3) {
                return signee;
            }
        }

        return null;
    }

    private List<User> buildAllSignees() {
        final List<User> users = new ArrayList<>();
        final List<BinderSignee> signees = signatureFile.getOrderedSignees();
        for (final BinderSignee signee : signees) {
            // Entries follow getOrderedSignees order, one User per signee.
            users.add(toUser(signee));
        }

        return users;
    }

    private BinderSignee findSignee(User user) {
        final List<BinderSignee> signees = signatureFile.getOrderedSignees();
        final String userOrgId = user.getOrgId();

        for (final BinderSignee signee : signees) {
            final UserObject userObject = signee.getActor();
            final String signeeOrgId = userObject.getOrgId();
            // Unique ids must be equal, and org ids match when both are null or empty, or when
            // both are set and equal. For example, a user without an org id matches a signee with
            // an empty org id, but a user with org id A does not match a signee that has none.
            if (userObject.getUniqueId().equals(user.getUniqueId())
                    && ((StringUtils.isEmpty(userOrgId) && StringUtils.isEmpty(signeeOrgId)) ||
                    (!StringUtils.isEmpty(userOrgId) && userOrgId.equals(signeeOrgId)))) {
                return signee;
            }
        }

        return null;
    }
}
