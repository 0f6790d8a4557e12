/*
 * Callback receiving a swipe, with its direction as an int code.
 */
package com.belrazo.binder.sdk;

public interface OnSwipeActionListener {

    void onSwipe(int dir);
}
