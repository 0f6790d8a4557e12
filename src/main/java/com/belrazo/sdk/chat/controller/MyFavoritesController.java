package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * Builds the favorites fragment. The open-feed listener can fire again for a feed that is already
 * open, so the caller keeps a flag to avoid opening duplicate chat pages. Start time is in epoch
 * milliseconds, and a start beyond the history permission is reported as a Long.
 */
public interface MyFavoritesController extends BaseController {

    /**
     * Get a the configured MyFavoritesFragment to use it in your Android Activity.
     *
     * @return Fragment type MyFavoritesFragment is created and returned.
     */
    Fragment createMyFavoritesFragment();


    /**
     *  Set a ActionListener to get event notification for the operation "Open Feed",
     *  Developers should save a flag to identify the feed is opened, in order not to open duplicated chat pages
     *
     * @param actionListener The event listener
     */
    void setOpenFeedActionListener(ActionListener<FeedData> actionListener);

    /**
     * Set the start time stamp to load old chat data.
     *
     * @param startTime time in milliseconds see {@link System#currentTimeMillis()}.
     */
    void setStartTimeStamp(long startTime);

    /**
     * Set the event listener to handle the case when starttime exceeds user or org message history permission.
     *
     * @param eventListener The event listener.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener);
}
