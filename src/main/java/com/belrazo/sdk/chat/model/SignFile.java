package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * A file of a chat that is sent for signing.
 */
public interface SignFile extends File {

    List<User> getAllSignees();

    User getCurrentSignee();

    User getOwner();

    SignFileState getState();

    FileSigneeState getStateForSignee(User user);

    long getUpdatedTimeForSignee(User user);

    String getDeclineReason();

    long getDeclineTime();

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
}
