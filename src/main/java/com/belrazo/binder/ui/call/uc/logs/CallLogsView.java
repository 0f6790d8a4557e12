/*
 * Screen operations the call-logs presenter drives: the full list, incremental add, update and
 * remove notifications, empty, retry, blank and configuration states, and navigation to PBX or
 * in-app audio calls.
 */
package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

public interface CallLogsView extends MvpView {

    public void showCallLogs(List<Call> logs);
    public void showNoCallLogs();
    public void notifyItemsUpdated(List<Call> logs);
    public void notifyItemsAdded(List<Call> logs);
    public void notifyItemsRemoved(List<Call> logs);
    public void navigateToPBXCall(String peerSipAddress);
    public void navigateToAudioCall(User contact);
    public void showNoSoftPhone();
    public void showNoUCConfiguration();
    public void showWarningMessage();
    public void showRetry();
    public void showBlank();
}
