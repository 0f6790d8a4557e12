/*
 * Builds its layout in code: a vertical LinearLayout with the action bar on top and a container
 * with id android.R.id.primary below it. On first creation it instantiates the fragment class
 * named in the intent extras and commits it synchronously. After recreation the fragment manager
 * has already restored that fragment, so it is not added again. The action bar is set up from
 * whichever fragment is in the container, once at start and again on every back-stack change.
 */
package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Navigator's STACK_ACTIVITY: hosts the fragment that UIDevice.showAdaptiveUI names by class, with
 * the arguments given there, under an action bar that the fragment sets up (SimpleBarConfiguration)
 * and whose buttons it handles (View.OnClickListener).
 */
public class MXStackActivity extends MXActivity {

    private ActionBarView actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        actionBar = new ActionBarView(this);
        FrameLayout content = new FrameLayout(this);
        // The fixed id lets findFragmentById find the restored fragment after recreation and gives
        // pushed fragments the same container to replace into.
        content.setId(android.R.id.primary);
        root.addView(actionBar);
        // Height 0 with weight 1 gives the content all the height left below the action bar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        String fragmentClass = getIntent().getStringExtra(UIDevice.KEY_FRAGMENT_CLASS);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.primary);
        // Checking for an existing fragment first avoids a duplicate after a configuration change.
        // With no class extra nothing is added, and configureActionBar then hides the bar because
        // null implements no bar interface.
        if (fragment == null && fragmentClass != null) {
            fragment = Fragment.instantiate(this, fragmentClass, getIntent().getBundleExtra(UIDevice.KEY_FRAGMENT_ARGS));
            // commitNow adds the fragment synchronously, so it is in the container before
            // configureActionBar runs and before any later findFragmentById.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.primary, fragment, getIntent().getStringExtra(UIDevice.KEY_FRAGMENT_TAG))
                    .commitNow();
        }
        configureActionBar(fragment);
        // a fragment pushed on top (UIDevice.pushFragment), or the one shown again after back, takes the bar
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                configureActionBar(getSupportFragmentManager().findFragmentById(android.R.id.primary));
            }
        });
    }

    private void configureActionBar(Fragment fragment) {
        if (fragment instanceof View.OnClickListener) {
            // Bar button clicks reach the fragment only when it implements View.OnClickListener.
            actionBar.setOnClickListener((View.OnClickListener) fragment);
        }
        if (fragment instanceof SimpleBarConfigurationFactory) {
            actionBar.setVisibility(View.VISIBLE);
            actionBar.setActionBarConfiguration(((SimpleBarConfigurationFactory) fragment)
                    .getBarConfiguration(getSupportFragmentManager().getBackStackEntryCount() == 0));
        } else {
            // A fragment that does not describe a bar gets no bar at all.
            actionBar.setVisibility(View.GONE);
        }
    }
}
