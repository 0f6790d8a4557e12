/*
 * Routes each incoming intent once, on first creation only. MXSchemeHandler gets the first chance
 * at it. After that, the URI action decides between three outcomes: open a conversation by id, ask
 * the user to pick a conversation for the incoming data, or close. Each branch after
 * MXSchemeHandler ends in finish, either at once or when the async lookup or the picker returns.
 */
package com.belrazo.binder.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.share.MXSchemeHandler;
import com.belrazo.binder.ui.share.OpenInHelper;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Where links and files from other apps come in (its intent filters): a belrazo link to a meet
 * joins it (MXSchemeHandler), a link with a binder id opens that conversation, and a file another
 * app opens with this app goes to the conversation the user picks (OpenInHelper, OpenInFragment),
 * which uploads it.
 */
public class SplashActivity extends com.belrazo.binder.ui.base.MXActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * This request code ties the picker's result back to onActivityResult.
     */
    private static final int REQUEST_OPEN_IN = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the intent was already routed, and routing it again would repeat the
        // action.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // When the handler takes the intent, nothing else here runs.
        if (MXSchemeHandler.process(this, intent)) {
            return;
        }
        switch (MXSchemeHandler.getUriAction(intent)) {
            case VIEW_FROM_DIGEST_EMAIL:
                // Reads the binderid query parameter; the conversation opens only after the async
                // lookup completes.
                openBinder(intent.getData().getQueryParameter("binderid"));
                break;
            case NONE:
                // A data URI whose scheme is not the app's own is sent to the picker. An
                // app-scheme URI with no matching action, or an intent with no data, simply
                // closes.
                if (intent.getData() != null && !OpenInHelper.APP_SCHEME.equals(intent.getData().getScheme())) {
                    OpenInHelper.selectBinder(this, REQUEST_OPEN_IN, intent);
                    break;
                }
                finish();
                break;
            default:
                Log.w(TAG, "onCreate: no handling of {}", intent.getData());
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_IN) {
            // A cancelled pick or a missing result still reaches the finish below.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picked conversation comes back parcelled under extra_open_in_binder; the
                // result's extras go along to the chat.
                UserBinderVO binder = Parcels.unwrap(data.getParcelableExtra("extra_open_in_binder"));
                Navigator.navigateToChat(this, binder, data.getExtras());
            }
            finish();
        }
    }

    private void openBinder(String binderId) {
        // A fresh interactor is created for each lookup; both success and error finish the
        // activity.
        new UserBindersInteractorImpl().queryBinder(binderId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                UserBinderVO vo = new UserBinderVO();
                vo.copyFrom(binder);
                Navigator.navigateToChat(SplashActivity.this, vo);
                finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "openBinder: errorCode={}, message={}", errorCode, message);
                finish();
            }
        });
    }
}
