/*
 * Repository wrapper that implements BaseRepo<Meet> by forwarding every operation to an underlying
 * meet repository. Callbacks and the change listener are adapted by ApiAdapters, so results arrive
 * as Meet, List<Meet>, MeetSession or Void. Lists are only available asynchronously through
 * fetchMeets; the synchronous getList from BaseRepo throws instead.
 */
package com.obvivex.betalksdk.meet.repo;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.BaseRepo;
import com.obvivex.betalksdk.meet.model.Meet;
import com.obvivex.betalksdk.meet.model.MeetSession;

import java.util.List;

public class MeetRepo implements BaseRepo<Meet> {

    private com.belrazo.sdk.meet.repo.MeetRepo mxMeetRepo;

    public MeetRepo(com.belrazo.sdk.meet.repo.MeetRepo mxMeetRepo) {
        this.mxMeetRepo = mxMeetRepo;
    }

    public void acceptMeet(String meetId, ApiCallback<Meet> apiCallback) {
        // Accepting yields the updated Meet, while declining below reports only success or failure
        // through a Void callback.
        mxMeetRepo.acceptMeet(meetId, ApiAdapters.toMoxMeetCallback(apiCallback));
    }

    public void declineMeet(String meetId, final ApiCallback<Void> apiCallback) {
        mxMeetRepo.declineMeet(meetId, ApiAdapters.toMoxVoidCallback(apiCallback));
    }

    public void deleteMeet(Meet meet, final ApiCallback<Void> apiCallback) {
        // The Meet is unwrapped through Meet.getMeet, so a null meet reaches the underlying repo
        // as null instead of failing here.
        mxMeetRepo.deleteMeet(Meet.getMeet(meet), ApiAdapters.toMoxVoidCallback(apiCallback));
    }

    public void fetchMeets(final ApiCallback<List<Meet>> apiCallback) {
        // The result list is converted into Meet wrappers by the adapter before it reaches the
        // caller.
        mxMeetRepo.fetchMeets(ApiAdapters.toMoxMeetsCallback(apiCallback));
    }

    public void joinMeet(String meetID, ApiCallback<MeetSession> apiCallback) {
        // Joining an existing meet by id and the two start methods below all deliver a MeetSession
        // through the same adapter, which is how callers get a session to work with.
        mxMeetRepo.joinMeet(meetID, ApiAdapters.toMoxMeetSessionCallback(apiCallback));
    }

    public void startMeetWithMeetID(String meetID, ApiCallback<MeetSession> apiCallback) {
        mxMeetRepo.startMeetWithMeetID(meetID, ApiAdapters.toMoxMeetSessionCallback(apiCallback));
    }

    public void startMeetWithTopic(String topic, ApiCallback<MeetSession> apiCallback) {
        mxMeetRepo.startMeetWithTopic(topic, ApiAdapters.toMoxMeetSessionCallback(apiCallback));
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Meet> listener) {
        // The listener is adapted so that change notifications carry Meet wrappers rather than
        // underlying meet objects.
        mxMeetRepo.setOnChangedListener(ApiAdapters.toMoxRepoChangedListener(listener));
    }

    @Override
    public List<Meet> getList() {
        // Code that uses the BaseRepo interface generically must not call getList on this repo,
        // since the call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Use API fetchMeets() instead.");
    }

    @Override
    public void cleanup() {
        mxMeetRepo.cleanup();
    }

}
