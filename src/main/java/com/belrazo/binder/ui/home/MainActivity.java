/*
 * Routes a start request to a conversation and finishes, with no screen of its own. The static
 * getStartIntent* builders put in the extras that onCreate reads. An InviteesVO extra leads to
 * openPrivateChat, which reuses an existing conversation or starts a new one. A UserBinderVO extra
 * goes straight to Navigator.navigateToChat together with all the other extras. An intent with
 * neither, or any recreation from saved state, only finishes.
 */
package com.belrazo.binder.ui.home;

import android.content.Context;
import android.content.Intent;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.List;

public class MainActivity extends com.belrazo.binder.ui.base.MXActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    public boolean mNetCall;

    /**
     * The category sequence is always stored as a long under this key.
     */
    private static final String EXTRA_CATEGORY_SEQUENCE = "category_sequence";

    /**
     * Opens the one-to-one conversation with the invitees: the one there is, or a new one.
     */
    public static Intent getStartIntentForPrivateChat(Context context, InviteesVO invitees, Object categorySequence) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(InviteesVO.KEY, invitees);
        // categorySequence must be a Number, otherwise the cast throws, and null throws too; any
        // numeric type becomes a long, so an Integer 7 is stored as 7L.
        intent.putExtra(EXTRA_CATEGORY_SEQUENCE, ((Number) categorySequence).longValue());
        return intent;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final InviteesVO invitees = getIntent().getParcelableExtra(InviteesVO.KEY);
        final UserBinderVO binder = Parcels.unwrap(getIntent().getParcelableExtra(UserBinderVO.class.getSimpleName()));
        // The savedInstanceState check stops a recreated activity from opening the chat again; it
        // falls to the else branch and finishes.
        if (savedInstanceState == null && invitees != null) {
            openPrivateChat(invitees);
        } else {
            // the binder (at the search hit's tab, feed or to-do); the SDK holds no screen of its own for the rest
            if (savedInstanceState == null && binder != null) {
                Navigator.navigateToChat(this, binder, getIntent().getExtras());
            }
            // Reached whether or not navigation happened, so this path never stays open.
            finish();
        }
    }

    private void openPrivateChat(final InviteesVO invitees) {
        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        // One callback serves both outcomes, an existing conversation found or a new one started,
        // so navigation and finishing happen in one place.
        final Interactor.Callback<UserBinder> open = new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                UserBinderVO vo = new UserBinderVO();
                vo.copyFrom(binder);
                Navigator.navigateToChat(MainActivity.this, vo);
                finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "openPrivateChat: errorCode={}, message={}", errorCode, message);
                finish();
            }
        };
        interactor.retrieveConversations(invitees, new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> found) {
                // Only the first match is used when several conversations exist; a null or empty
                // result starts a new conversation with the same callback.
                if (found != null && !found.isEmpty()) {
                    open.onCompleted(found.get(0));
                } else {
                    interactor.startConversation(invitees, open);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A retrieval error goes to the same logging and finish as a start error, so the
                // activity never stays open on failure.
                open.onError(errorCode, message);
            }
        });
    }

    /**
     * Opens the search hit's binder (the one given, else the one of the binder id) at the tab, and there at the
     * feed or the to-do.
     */
    public static Intent getStartIntentForSearch(Context context, UserBinder binder, String binderId, int jumpToTab, BinderFeed feed, BinderTodo todo) {
        // With no binder given, it is looked up by binderId; if that also yields none, no binder
        // extra is set and onCreate only finishes.
        Intent intent = getStartIntentForOpenBinder(context, binder != null ? binder : UserBinderUtils.getUserBinder(binderId));
        intent.putExtra(AppDefs.ARG_JUMP_TO_TAB, jumpToTab);
        if (feed != null) {
            // These keys are not read here: they travel with the other extras that onCreate passes
            // to Navigator.navigateToChat.
            intent.putExtra("BinderFeedVO", Parcels.wrap(new BinderFeedVO().copyFrom(feed)));
        }
        if (todo != null) {
            intent.putExtra("BinderTodoVO", Parcels.wrap(new BinderTodoVO().copyFrom(todo)));
        }
        return intent;
    }

    /**
     * Opens the binder's conversation.
     */
    public static Intent getStartIntentForOpenBinder(Context context, UserBinder binder) {
        Intent intent = new Intent(context, MainActivity.class);
        if (binder != null) {
            // The key is the same class simple name that onCreate unwraps; with a null binder
            // there is no extra, and onCreate then only finishes.
            intent.putExtra(UserBinderVO.class.getSimpleName(), Parcels.wrap(new UserBinderVO().copyFrom(binder)));
        }
        return intent;
    }

    /**
     * Carries no extras, so onCreate finds neither invitees nor a binder and finishes; the same
     * holds for the first-user-experience intent.
     */
    public static Intent getStartIntentForCreateBinder(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Intent getStartIntentForFirstUserExperience(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Intent getStartIntentForTimeline(Context context, Intent extras) {
        Intent intent = new Intent(context, MainActivity.class);
        // Copies all extras of the given intent; if they hold invitees or a binder, onCreate
        // handles them like any other start intent.
        if (extras != null) intent.putExtras(extras);
        return intent;
    }



}
