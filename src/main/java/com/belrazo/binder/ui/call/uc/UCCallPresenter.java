/*
 * Declares the UC call presenter over UCCallView, initialized with a CallViewParam that holds the
 * call, the peer user and the peer number.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.call.CallPresenter;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;

public interface UCCallPresenter extends CallPresenter<UCCallView, UCCallPresenter.CallViewParam> {

    public static class CallViewParam {
        public Call mCall;
        public User mPeerUser;
        public String mPeerNumber;
    }
}
