/*
 * Builds the favorites screen for the signed-in user and keeps the listeners and start timestamp
 * that SDK callers set for it. On construction the instance registers itself with
 * ActionListenerManager under the MyFavoritesController simple name. cleanup clears both listeners
 * and removes that registration. The public getters expose the stored values to code holding the
 * concrete type.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.search.FavoritesFragment;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * <p>
 * This class will define all myFavoritesController sdk methods.
 */
public class MyFavoritesControllerImpl implements MyFavoritesController {
    private static final String TAG = MyFavoritesControllerImpl.class.getSimpleName();

    private ActionListener<FeedData> openFeedActionListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    /**
     * Defaults to zero until setStartTimeStamp is called. It is only stored and returned, and the
     * fragment builder never reads it.
     */
    private long startTimeStamp;

    public MyFavoritesControllerImpl() {
        // The key is the interface's simple name with a null first argument, and cleanup removes
        // exactly this pair.
        ActionListenerManager.getInstance().putObject(null, MyFavoritesController.class.getSimpleName(), this);
    }

    @Override
    public Fragment createMyFavoritesFragment() {
        Log.i(TAG, "Create Mentions Fragment...");
        // A new fragment is built on each call.
        FavoritesFragment fragment = new FavoritesFragment();

        // Set login user to specify whose favorites are shown.
        UserObject user = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();

        // The "entity" argument is a Parceler-wrapped UserObjectVO that carries only the user's id
        // and object id.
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
        // Both listeners are reset through their setters, so their getters return null afterwards.
        // The start timestamp is kept.
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        ActionListenerManager.getInstance().removeObject(null, MyFavoritesController.class.getSimpleName());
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
