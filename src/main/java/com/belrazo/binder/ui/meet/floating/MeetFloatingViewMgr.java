package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.sdk.common.ActionListener;

/**
 * The running meet's floating mode: entered when the meet screen leaves for it (switchToFloating,
 * with the host's listener that brings the screen back), shown over the top activity, left by
 * switchToFullScreen.
 */
public class MeetFloatingViewMgr {

    private static final MeetFloatingViewMgr INSTANCE = new MeetFloatingViewMgr();

    private ActionListener<Void> switchToNormalListener;
    private String floatMeetId;
    private MeetFloatViewImpl floatView;

    public static MeetFloatingViewMgr getInstance() {
        return INSTANCE;
    }

    public void switchToFloating(ActionListener<Void> switchToNormalListener) {
        this.switchToNormalListener = switchToNormalListener;
        this.floatMeetId = LiveMeetManager.getInst().getMeetId();
    }

    public void switchToFullScreen() {
        hideFloatView();
        ActionListener<Void> listener = isFloatMode() ? switchToNormalListener : null;
        switchToNormalListener = null;
        if (listener != null) {
            listener.onAction(null, null);
        }
    }

    public void hideFloatView() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    public void showFloatView() {
        hideFloatView();
        Activity top = MxActivityMonitor.getInstance().getTopActivity();
        if (isFloatMode() && top != null) {
            floatView = new MeetFloatViewImpl(top);
            ((ViewGroup) top.findViewById(android.R.id.content)).addView(floatView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    public boolean isFloatMode() {
        // Only for the meet that left its screen: it ends with that meet.
        return switchToNormalListener != null && LiveMeetManager.isMeetInProgress()
                && LiveMeetManager.getInst().getMeetId().equals(floatMeetId);
    }
}
