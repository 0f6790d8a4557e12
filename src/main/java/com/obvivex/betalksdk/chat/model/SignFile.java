package com.obvivex.betalksdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.chat.impl.SignFileImpl;
import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.model.User;

import java.util.List;

/**
 * Class represents the Sign File, which can be a document need to be signed.
 */
public class SignFile extends File implements Parcelable {
    /**
     * Same object as File's field, kept typed as a sign file for the signing getters below.
     */
    private com.belrazo.sdk.chat.model.SignFile belrazoSignFile;

    public SignFile(com.belrazo.sdk.chat.model.SignFile mxSignFile) {
        super(mxSignFile);
        this.belrazoSignFile = mxSignFile;
    }

    /**
     * Null-safe unwrap, used by ChatDetail.declineSignFile.
     */
    public static com.belrazo.sdk.chat.model.SignFile getSignFile(SignFile signFile) {
        return signFile == null ? null : signFile.belrazoSignFile;
    }

    /**
     * Get all signees of a sign file
     *
     * @return The list of signees.
     */
    public List<User> getAllSignees() {
        return ApiAdapters.toUserList(belrazoSignFile.getAllSignees());
    }

    /**
     * Get current signee of a sign file
     *
     * @return The signee who is currently signing.
     */
    public User getCurrentSignee() {
        // Never null. A User wrapper is built even when the SDK returns no current signee.
        return new User(belrazoSignFile.getCurrentSignee());
    }

    /**
     * Get decline reason
     *
     * @return string Decline reason.
     */
    public String getDeclineReason() {
        return belrazoSignFile.getDeclineReason();
    }

    /**
     * Get decline time.
     *
     * @return long The timestamp.
     */
    public long getDeclineTime() {
        return belrazoSignFile.getDeclineTime();
    }

    /**
     * Get the user who created this sign doc.
     *
     * @return User instance
     */
    public User getOwner() {
        return new User(belrazoSignFile.getOwner());
    }

    /**
     * Get current state of a sign file
     *
     * @return SignFileState of current sign file
     */
    public SignFile.SignFileState getState() {
        return ApiAdapters.toSignFileState(belrazoSignFile.getState());
    }

    /**
     * Get sign file state for signees
     *
     * @return FileSigneeState of current sign file
     */
    public SignFile.FileSigneeState getStateForSignee(User user) {
        // The user is unwrapped before the call, and the SDK state is mapped back through
        // ApiAdapters.toFileSigneeState.
        return ApiAdapters.toFileSigneeState(belrazoSignFile.getStateForSignee(User.getUser(user)));
    }

    /**
     * Get last updated time for signee of the sign file.
     *
     * @return long Updated time.
     */
    public long getUpdatedTimeForSignee(User user) {
        return belrazoSignFile.getUpdatedTimeForSignee(User.getUser(user));
    }

    /**
     * These overrides reach the same object as File's methods; they only read it through the
     * sign-file field.
     */
    @Override
    public void fetchThumbnail(ApiCallback<String> apiCallback) {
        belrazoSignFile.fetchThumbnail(ApiAdapters.toStringCallback(apiCallback));
    }

    @Override
    public Chat getChat() {
        return new Chat(belrazoSignFile.getChat());
    }

    @Override
    public long getCreatedTime() {
        return belrazoSignFile.getCreatedTime();
    }

    @Override
    public String getName() {
        return belrazoSignFile.getName();
    }

    @Override
    public Folder getParentFolder() {
        com.belrazo.sdk.chat.model.Folder folder = belrazoSignFile.getParentFolder();
        return folder == null ? null : new Folder(folder);
    }

    @Override
    public long getUpdatedTime() {
        return belrazoSignFile.getUpdatedTime();
    }

    @Override
    public int describeContents() {
        return belrazoSignFile.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        belrazoSignFile.writeToParcel(dest, flags);
    }

    /**
     * The state of a signee of a sign file in a Chat.
     */
    public static enum FileSigneeState {
        INVALID,

        PENDING,

        SIGNING,

        DECLINED,

        SIGNED,

        CANCELED;

        /**
         * Maps by ordinal: 0 INVALID, 1 PENDING, 2 SIGNING, 3 DECLINED, 4 SIGNED, 5 CANCELED.
         * Anything else, such as -1 or 6, gives INVALID. Reordering the constants changes the
         * mapping.
         */
        public static FileSigneeState valueOf(int state) {
            for (FileSigneeState s : values()) {
                if (s.ordinal() == state)
                    return s;
            }
            return INVALID;
        }
    }

    /**
     * The state of a sign file in a Chat.
     */
    public static enum SignFileState {
        /**
         * Codes are explicit and spaced by 10. valueOf(int) matches on these codes, not on
         * ordinal.
         */
        INVALID(0),

        PREPARING(10),

        IN_PROGRESS(20),

        FINISHED(30),

        FAILED(40);

        private final int code;

        private SignFileState(int state) {
            this.code = state;
        }

        public int value() {
            return this.code;
        }

        /**
         * Exact match only: valueOf(20) gives IN_PROGRESS, while 15 or any other unknown code
         * gives INVALID. This overloads the built-in valueOf(String).
         */
        public static SignFileState valueOf(int state) {
            for (SignFileState s : SignFileState.values()) {
                if (s.value() == state) {
                    return s;
                }
            }
            return INVALID;
        }
    }

    public static final Creator<SignFile> CREATOR = new Creator<SignFile>() {
        @Override
        public SignFile createFromParcel(Parcel source) {
            // Declared on SignFile so that a parceled SignFile comes back as a SignFile, read with
            // SignFileImpl.CREATOR.
            return new SignFile(SignFileImpl.CREATOR.createFromParcel(source));
        }

        @Override
        public SignFile[] newArray(int size) {
            return new SignFile[size];
        }
    };

}
