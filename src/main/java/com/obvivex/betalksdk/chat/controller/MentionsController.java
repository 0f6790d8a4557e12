package com.obvivex.betalksdk.chat.controller;

import android.support.v4.app.Fragment;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.FeedData;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.BaseController;
import com.obvivex.betalksdk.common.EventListener;

public class MentionsController implements BaseController {

    private com.belrazo.sdk.chat.controller.MentionsController delegate;

    public MentionsController(com.belrazo.sdk.chat.controller.MentionsController mxMentionsController) {
        this.delegate = mxMentionsController;
    }

    /**
     * The method to create the mentions fragment
     *
     * @return the mentions fragment
     */
    public Fragment createMentionsFragment() {
        return delegate.createMentionsFragment();
    }

    /**
     * The method to set {@link ActionListener}
     *
     * @param actionListener
     */
    public void setOpenFeedActionListener(ActionListener<FeedData> actionListener) {
        delegate.setOpenFeedActionListener(ApiAdapters.toMxOpenFeedListener(actionListener));
    }

    /**
     * The method to set {@link EventListener}
     *
     * @param messageHistoryBeyondPermissionEventListener
     */
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener) {
        delegate.setOnMessageHistoryBeyondPermissionEventListener(ApiAdapters.toMxMessageHistoryBeyondPermissionListener(messageHistoryBeyondPermissionEventListener));
    }

    /**
     * Set initial time stamp for the activity, need call before start
     *
     * @param timeStamp the start time stamp to set.
     */
    public void setStartTimeStamp(long timeStamp) {
        delegate.setStartTimeStamp(timeStamp);
    }

    /**
     * The method to cleanup
     */
    @Override
    public void cleanup() {
        delegate.cleanup();
    }
}
