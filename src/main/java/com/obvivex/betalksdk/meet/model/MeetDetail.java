/*
 * Wraps an underlying meet detail object. Topic and agenda updates pass the new text through
 * unchanged, and the caller's ApiCallback<Meet> is adapted by ApiAdapters so the updated meet
 * arrives as a wrapped Meet.
 */
package com.obvivex.betalksdk.meet.model;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.ApiCallback;

public class MeetDetail {

    private com.belrazo.sdk.meet.model.MeetDetail mxMeetDetail;

    public MeetDetail(com.belrazo.sdk.meet.model.MeetDetail mxMeetDetail) {
        this.mxMeetDetail = mxMeetDetail;
    }

    /**
     * Forwards to the wrapped object and releases nothing held by this wrapper itself.
     */
    public void cleanup() {
        mxMeetDetail.cleanup();
    }

    public void updateMeetAgenda(String newAgenda, ApiCallback<Meet> apiCallback) {
        mxMeetDetail.updateMeetAgenda(newAgenda, ApiAdapters.toMoxMeetCallback(apiCallback));
    }

    public void updateMeetTopic(String newTopic, ApiCallback<Meet> apiCallback) {
        mxMeetDetail.updateMeetTopic(newTopic, ApiAdapters.toMoxMeetCallback(apiCallback));
    }

}
