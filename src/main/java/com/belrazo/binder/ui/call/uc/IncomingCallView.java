package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk.call.model.CallState;

/**
 * IncomingCallPresenterImpl calls this on the main thread for each call update.
 */
public interface IncomingCallView extends MvpView {
    /**
     * callback for call status changed
     * @param state
     */
    void onCallStateChanged(CallState state);

    /**
     * dismiss current view
     */
    void dismiss();
}
