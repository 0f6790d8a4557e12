/*
 * Maps numeric session error codes to fixed English messages and builds SessionError values from
 * them. A static table, grouped by feature, is filled once when the class loads. getError(int)
 * looks a code up in that table, while getError(int, String) takes a message given by the caller,
 * such as a server description. Either way, a missing message leaves errorMessage as the empty
 * string rather than null.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;

import java.util.HashMap;

public class SessionErrorImp implements SessionError {
    final static String TAG = SessionErrorImp.class.getSimpleName();
    /**
     * Read only by getError(int); codes not put here have no message.
     */
    static HashMap<Integer, String> errorMessages = new HashMap<>();
    static {
        errorMessages.put(1, "Unknown error!");
        errorMessages.put(2, "Invalid parameters!");
        errorMessages.put(3, "Network Proxy connection failed. Please make sure it is valid.");
        errorMessages.put(4, "Connect server failed!");
        errorMessages.put(5, "The API must be called in Main Thread!");
        errorMessages.put(258, "Already in one session, end or leave the session firstly!");
        errorMessages.put(274, "Has not joined session!");
        errorMessages.put(259, "Session invalid, you have quited session or session has been ended!");
        errorMessages.put(260, "Component invalid, component has already been ended or session has been ended!");
        errorMessages.put(261, "Component initialization failed!");

        /* For ScreenShare */
        errorMessages.put(513, "Screen share conference is not ready!");
        errorMessages.put(514, "ScreenShare already in progress!");
        errorMessages.put(515, "No screen share in progress!");
        errorMessages.put(516, "Screen share privilege not acquired");
        errorMessages.put(517, "Start screen share failed!");
        errorMessages.put(531, "ScreenShare isn't in start/resume state!");

        /* For FileShare */
        errorMessages.put(769, "File presenting already in progress!");
        errorMessages.put(770, "File presenting privilege not acquired");
        errorMessages.put(771, "Input file doesn't exist!");
        errorMessages.put(772, "Fail to upload file to server!");
        errorMessages.put(784, "No sharing page found!");
        errorMessages.put(775, "Fail to convert file!");

        /* For VOIP */
        errorMessages.put(1025, "Audio conference not ready!");
        errorMessages.put(1026, "VOIP already in progress!");
        errorMessages.put(1027, "Audio recording device not found!");
        errorMessages.put(1028, "Audio playback device not found!");

        /* For Video */
        errorMessages.put(1281, "Video conference not ready!");
        errorMessages.put(1282, "Video already in progress!");
        errorMessages.put(1283, "Camera capture device not found or occupied by other application!");
        errorMessages.put(1284, "Video camera has not been turned on!");
        errorMessages.put(1296, "Has not joined video yet!");
        /* For Chat */
        errorMessages.put(1537, "Chat already in progress!");


        /* For recording */
        errorMessages.put(1793, "Already started recording");

    }

    /**
     * Used for server failures, where the code and description come from the response rather than
     * from the table.
     */
    static public SessionError getError(int errorCode, String errorMessage) {
        return new SessionErrorImp(errorCode, errorMessage);
    }

    static public SessionError getError(int errorCode) {
        // A code with no entry gives null from the map, which the constructor turns into an empty
        // message. For example, 260 gives "Component invalid, ...", while 999 gives "".
        return new SessionErrorImp(errorCode, errorMessages.get(errorCode));
    }

    private int errorCode;
    /**
     * Defaults to empty, so getErrorMessage never returns null.
     */
    private String errorMessage = "";

    /**
     * Private, so instances come only from the two getError factories.
     */
    private SessionErrorImp(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        if (errorMsg != null)
            this.errorMessage = errorMsg;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // For example, getError(260) prints as "error code=[260] message=Component invalid,
        // component has already been ended or session has been ended!".
        return "error code=[" + this.errorCode + "] message=" + this.errorMessage;
    }
}
