package com.obvivex.betalksdk.chat.controller;

import android.support.v4.app.Fragment;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.FeedData;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.BaseController;
import com.obvivex.betalksdk.common.EventListener;

/**
 * A Helper class to build MyFavoritesFragment.
 */
public class MyFavoritesController implements BaseController {
    /**
     * Every call is forwarded to this wrapped controller. The constructor does not check it for
     * null, so a null one fails on first use.
     */
    private com.belrazo.sdk.chat.controller.MyFavoritesController belrazoFavoritesController;

    public MyFavoritesController(com.belrazo.sdk.chat.controller.MyFavoritesController mxMyFavoritesController) {
        this.belrazoFavoritesController = mxMyFavoritesController;
    }

    /**
     * Get the MyFavoritesFragment
     *
     * @return MyFavoritesFragment
     */
    public Fragment createMyFavoritesFragment() {
        // Returns a support-library Fragment, so it must be added through a support
        // FragmentManager.
        return belrazoFavoritesController.createMyFavoritesFragment();
    }

    /**
     * This action listener will be called when user clicks a feed in the list in MyFavoritesFragment
     */
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        // The caller's listener is adapted to the SDK listener type before it is handed on.
        belrazoFavoritesController.setOpenFeedActionListener(ApiAdapters.toFeedDataActionListener(listener));
    }

    /**
     * This listener will be triggered when user cannot get message histories
     * on the chat page in MyFavoritesFragment. Param is the timestamp beyond which
     * user cannot get message histories.
     */
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        belrazoFavoritesController.setOnMessageHistoryBeyondPermissionEventListener(ApiAdapters.toLongEventListener(listener));
    }

    /**
     * Set the time stamp on the message history of chat
     * which will appear at top of MyFavoritesFragment when it is launched.
     */
    public void setStartTimeStamp(long startTimeStamp) {
        // Passed through unchanged; no range check is made here.
        belrazoFavoritesController.setStartTimeStamp(startTimeStamp);
    }

    @Override
    public void cleanup() {
        belrazoFavoritesController.cleanup();
    }
}
