/*
 * Drives the incoming-call screen: initialize stores the call and registers the presenter on the
 * default EventBus, and cleanup unregisters it, so the two calls must be paired. UPDATE call
 * events arrive on the main thread, and the new state of the matching call goes to whichever view
 * is attached between onViewCreate and onViewDestroy. declineCall asks the call provider to reject
 * the stored call.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.call.impl.CallProviderImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncomingCallPresenterImpl implements IncomingCallPresenter {
    private static final String TAG = IncomingCallPresenterImpl.class.getSimpleName();
    private IncomingCallView view;
    private Call call;

    @Override
    public void initialize(Call data) {
        this.call = data;
        EventBus.getDefault().register(this);
    }

    @Override
    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(UCCallManager.CallEvent event) {
        // INCOMING events posted by UCCallManager are ignored here; only state updates matter to
        // this screen.
        if (event.getEventType() == UCCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallUpdated");
            // Only updates for this.call are forwarded. They are dropped
            // while no view is attached.
            if (view != null && event.getCall().equals(call))
                view.onCallStateChanged(event.getCall().getState());
        }
    }

    @Override
    public void onViewCreate(IncomingCallView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void declineCall() {
        // The view is dismissed only when rejecting fails; on success nothing but a log line
        // follows here.
        CallProviderImpl.getInstance().rejectCall(call, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "rejectCall: completed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "rejectCall: errorCode={}, errorMsg", errorCode, errorMsg);
                if (view != null)
                    view.dismiss();
            }
        });
    }
}
