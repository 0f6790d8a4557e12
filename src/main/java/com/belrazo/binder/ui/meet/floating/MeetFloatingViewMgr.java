package com.belrazo.binder.ui.meet.floating;

public class MeetFloatingViewMgr {

    private static final MeetFloatingViewMgr INSTANCE = new MeetFloatingViewMgr();

    public static MeetFloatingViewMgr getInstance() {
        return INSTANCE;
    }

    public void switchToFullScreen() {
        
    }

    public void hideFloatView() {
        
    }

    public void showFloatView() {
        
    }

    public boolean isFloatMode() {
        return false;
    }
}
