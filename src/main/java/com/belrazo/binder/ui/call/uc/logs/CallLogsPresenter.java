package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.sdk2.meet.model.Call;

/**
 * Presenter of the call log list: loads the user's finished calls (retry), removes them, and
 * calls a listed peer back.
 */
public interface CallLogsPresenter extends MvpPresenter<CallLogsView, Void> {

    void removeCallLog(Call call);

    void removeAllCallLogs();

    void makeCall(Call call);

    void retry();
}
