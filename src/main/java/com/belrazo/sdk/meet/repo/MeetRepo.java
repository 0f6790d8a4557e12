package com.belrazo.sdk.meet.repo;

import android.support.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.List;

/**
 * This class provides the interface to talk with the meeting services.
 */
public interface MeetRepo extends BaseRepo<Meet> {
    /**
     * User case to get all the meets of the current user.
     * @param callback  callback {@link ApiCallback} the callback of operation.
     */
    void fetchMeets(@NonNull ApiCallback<List<Meet>> callback);

    /**
     * User case to accept Meet when the user is the invited person.
     * @param meetId  The meet id which was notified.
     * @param callback  callback {@link ApiCallback} the callback of operation.
     */
    void acceptMeet(String meetId, ApiCallback<Meet> callback);

    /**
     * User case to decline the meet invitation.
     * @param meetId  The meet id which was notified.
     * @param callback  callback {@link ApiCallback} the callback of operation.
     */
    void declineMeet(String meetId, ApiCallback<Void> callback);

    /**
     * User case to join Meet when the user want to join a meet which is not in the invitation.
     * @param meetId    The meet id
     * @param callback  callback {@link ApiCallback} the callback of operation.
     */
    void joinMeet(String meetId, ApiCallback<MeetSession> callback);

    /**
     * Use case to delete meet
     * @param meet  The Meet which was want to delete.
     * @param callback  callback {@link ApiCallback} the callback of operation.
     */
    void deleteMeet(Meet meet, ApiCallback<Void> callback);

    /**
     * User case to start the meet with the specified topic(title).
     * @param topic  The topic to create meet.
     * @param callback The callback of operation.
     */
    void startMeetWithTopic(String topic,
                            ApiCallback<MeetSession> callback);

    /**
     * User case to start the meet with the specified Meet Id.
     * @param meetId  The meet id.
     * @param callback The callback of operation.
     */
    void startMeetWithMeetID(String meetId,
                                ApiCallback<MeetSession> callback);

}
