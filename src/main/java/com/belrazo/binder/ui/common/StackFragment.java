package com.belrazo.binder.ui.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * A tab that keeps its own stack of child fragments in its layout's stack_container (the first one
 * pushed is the root; later ones go on the back stack), under its action bar, and can put a child
 * into another container of its layout.
 */
public class StackFragment extends MXFragment {

    protected ActionBarView mActionBar;

    public void push(Fragment fragment, String tag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction t = fm.beginTransaction().replace(R.id.stack_container, fragment, tag);
        if (fm.findFragmentById(R.id.stack_container) != null) {
            t.addToBackStack(tag);
        }
        t.commit();
    }

    public void replace(Fragment fragment, String tag, int containerId) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
    }
}
