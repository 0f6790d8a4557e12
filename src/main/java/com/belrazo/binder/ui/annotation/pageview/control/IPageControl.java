/*
 * Page-control callbacks for laser pointer moves and clears and for the action panel; each method
 * body is empty.
 */
package com.belrazo.binder.ui.annotation.pageview.control;

public class IPageControl {

    public void onLaserPointerMoved(String arg0, int arg1, int arg2) {
        
    }

    public void onLaserPointerCleared(String arg0) {
        
    }

    public void showActionPanel() {
        
    }
}
