package com.alritro.nest.colleaguecircle.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alritro.nest.BaseFragment;
import com.alritro.nest.colleaguecircle.mwebview.MBridgeWebView;
import com.alritro.nest.view.TitleView;

/**
 * A tab of the main screen that hosts a light app: a title bar over the app's bridge web view. Subclasses set up
 * the title and load the app's page.
 */
public abstract class BridgeFragment extends BaseFragment {
    protected MBridgeWebView appView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(inflater.getContext());
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        appView = new MBridgeWebView(inflater.getContext());
        root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        onCreateTitleView(titleView);
        return root;
    }

    /** Sets up the title bar, once the web view exists. */
    public abstract void onCreateTitleView(TitleView titleView);

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appView != null) {
            appView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (appView != null) {
            appView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (appView != null) {
            appView.destroy();
            appView = null;
        }
        super.onDestroy();
    }
}
