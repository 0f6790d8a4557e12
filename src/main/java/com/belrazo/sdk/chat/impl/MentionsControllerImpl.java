/*
 * Builds the mentions screen for the signed-in user and holds the listeners and start timestamp
 * that SDK callers set for it. The constructor registers the instance with ActionListenerManager
 * under the MentionsController simple name. cleanup clears both listeners and removes that same
 * registration. The public getters expose the stored values to code that holds the concrete type.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.search.MentionsFragment;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * <p>
 * This class will define all MentionsController sdk methods.
 */
public class MentionsControllerImpl implements MentionsController {
    private static final String TAG = MentionsControllerImpl.class.getSimpleName();

    private ActionListener<FeedData> openFeedActionListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    /**
     * Zero until setStartTimeStamp is called. It is only stored and returned by the getter, and
     * createMentionsFragment does not read it.
     */
    private long startTimeStamp;

    public MentionsControllerImpl() {
        // The first argument is null and the key is the interface's simple name; cleanup passes
        // the same pair to removeObject.
        ActionListenerManager.getInstance().putObject(null, MentionsController.class.getSimpleName(), this);
    }

    @Override
    public Fragment createMentionsFragment() {
        Log.i(TAG, "Create Mentions Fragment...");
        // A new fragment is built on every call.
        MentionsFragment fragment = new MentionsFragment();

        // Set login user to specify whom the mentions are sent to.
        UserObject user = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();

        // The arguments carry, under the "entity" key, a Parceler-wrapped UserObjectVO holding
        // only the user's id and object id.
        Bundle args = new Bundle();
        UserObjectVO value = new UserObjectVO();
        value.setItemId(user.getId());
        value.setObjectId(user.getObjectId());
        args.putParcelable("entity", Parcels.wrap(value));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> openFeedActionListener) {
        this.openFeedActionListener = openFeedActionListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> messageHistoryBeyondPermissionEventListener) {
        this.messageHistoryBeyondPermissionEventListener = messageHistoryBeyondPermissionEventListener;
    }

    @Override
    public void cleanup() {
        // Clearing goes through the setters, so both listener getters return null afterwards. The
        // start timestamp is left as it was.
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        ActionListenerManager.getInstance().removeObject(null, MentionsController.class.getSimpleName());
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }
}
