package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that builds its content in onCreateViewLazy, into a frame it returns as its view:
 * subclasses call setContentView with a layout and look up views with findViewById.
 */
public class LazyFragment extends MXFragment {

    protected LayoutInflater mInflater;
    private FrameLayout contentFrame;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        contentFrame = new FrameLayout(inflater.getContext());
        mRootView = contentFrame;
        onCreateViewLazy(savedInstanceState);
        return contentFrame;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResID) {
        contentFrame.removeAllViews();
        mInflater.inflate(layoutResID, contentFrame, true);
    }

    public View findViewById(int id) {
        return contentFrame == null ? null : contentFrame.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentFrame = null;
    }
}
