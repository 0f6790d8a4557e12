package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.sdk.common.EventListener;

import java.io.File;

/**
 * The plan limits of the signed-in user (scope 0) and of the owner of the meet in progress (scope
 * 1), as the chat server last reported them. A limit of 0 or less means no limit.
 */
public class UserCapUtil {

    private static long value(int scope, String key, long def) {
        return UserCapInteractorImpl.getInstance().getValue(scope, key, def);
    }

    public static long getClientFileSizeMax() {
        return value(0, "client_max_body_size", 0);
    }

    /**
     * @return true when the file is larger than the plan allows (the upload is then refused)
     */
    public static boolean checkFileSize(String path) {
        long max = getClientFileSizeMax();
        return path != null && max > 0 && new File(path).length() > max;
    }

    /**
     * @return true when any of the files is larger than the plan allows
     */
    public static boolean checkFileSize(java.util.List<String> paths) {
        if (paths != null) {
            for (String path : paths) {
                if (checkFileSize(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * How far back, in seconds, the user may read a chat's history; 0 for all of it.
     */
    public static long getOriginalBoardHistoryMaxValue() {
        return value(0, "board_history_max", 0);
    }

    public static long getBoardHistoryMax() {
        long max = getOriginalBoardHistoryMaxValue();
        return max > 0 ? System.currentTimeMillis() - max * 1000 : 0;
    }

    /**
     * @return true when the feed is older than the history the plan shows; the listener is then
     * told the plan's history in days
     */
    public static boolean checkCObjectFeedLimitation(BinderFeed feed, EventListener<Long> listener) {
        long max = getOriginalBoardHistoryMaxValue();
        if (feed == null || max <= 0 || feed.getTimestamp() >= getBoardHistoryMax()) {
            return false;
        }
        if (listener != null) {
            listener.onEvent(max / 86400L);
        }
        return true;
    }

    public static long getMeetDurationMax() {
        return value(0, "meet_duration_max", 0);
    }

    public static long getMeetOwnerDurationValue() {
        return value(1, "meet_duration_max", 0);
    }

    public static long getBoardUsersMax() {
        return value(0, "board_users_max", 0);
    }

    public static long getSessionUserMaxValue() {
        return value(0, "session_users_max", 0);
    }

    public static boolean getAllowMeetTelephony() {
        return value(0, "allow_meet_telephony", 1) != 0;
    }

    public static boolean getMeetOwnerAllowMeetTelephony() {
        return value(1, "allow_meet_telephony", 1) != 0;
    }

    public static boolean getAllowMeetVOIP() {
        return value(0, "allow_meet_voip", 1) != 0;
    }

    public static boolean getMeetOwnerAllowMeetVOIP() {
        return value(1, "allow_meet_voip", 1) != 0;
    }

    public static boolean getAllowMeetRecording() {
        return value(0, "allow_meet_recording", 1) != 0;
    }

    public static boolean getMeetOwnerAllowMeetRecording() {
        return value(1, "allow_meet_recording", 1) != 0;
    }

    /**
     * Fetches the caps again after the server refused to start a meet for a plan limit, so that the
     * screens show the limits that now hold.
     */
    public static void checkMeetLimitationErrorCode(int errorCode) {
        UserCapInteractorImpl.getInstance().fetchUserCap(null);
    }

    /**
     * Fetches the caps of the meet's owner again after joining it was refused; the refusal itself
     * is reported by the caller, so this returns false.
     */
    public static boolean checkJoinMeetLimitationErrorCode(String meetId, int errorCode) {
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(meetId, null);
        return false;
    }

    /**
     * True when the meet would hold more users than the plan allows (the invitation is then not
     * sent); false when it may go out.
     */
    public static boolean checkSessionUsersLimitation(boolean isHost, int users) {
        long max = isHost ? getSessionUserMaxValue() : value(1, "session_users_max", 0);
        return max > 0 && users > max;
    }

    public static void checkBinderLimitationErrorCode(int errorCode) {
        UserCapInteractorImpl.getInstance().fetchUserCap(null);
    }
}
