package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.sdk2.meet.model.Call;

/**
 * Presenter of the incoming call screen: follows the ringing call's state, and declines it.
 */
public interface IncomingCallPresenter extends MvpPresenter<IncomingCallView, Call> {

    void declineCall();
}
