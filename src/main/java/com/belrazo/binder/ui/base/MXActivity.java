/*
 * Registers a back stack listener in onCreate and removes it in onDestroy; on each change it calls
 * every added fragment that implements IBackStackChangedListener. onBackPressed first offers the
 * press to the visible fragments, children before parents, and only falls back to the default
 * handling when none of them returns true.
 */
package com.belrazo.binder.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * The base of the binder screens' activities: a back press goes first to the shown fragments that
 * want it, and changes of the back stack are told to the fragments that listen for them.
 */
public class MXActivity extends AppCompatActivity {

    public interface IBackPressedListener {
        /**
         * @return true when the fragment consumed the back press
         */
        boolean onBack();
    }

    public interface IBackStackChangedListener {
        void onBackStackChanged();
    }

    private final FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    // A null list means no fragment is notified.
                    if (fragments != null) {
                        for (Fragment f : fragments) {
                            if (f instanceof IBackStackChangedListener && f.isAdded()) {
                                ((IBackStackChangedListener) f).onBackStackChanged();
                            }
                        }
                    }
                }
            };

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the fragment manager stops calling into this activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (dispatchBack(getSupportFragmentManager())) {
            return;
        }
        // The default handling pops the back stack or finishes the activity.
        super.onBackPressed();
    }

    private static boolean dispatchBack(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null) {
            return false;
        }
        // Walks from the last fragment to the first, so the most recently added one is asked
        // first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f == null || !f.isVisible()) {
                continue;
            }
            // Children are asked before their parent: with visible fragment A holding visible
            // child B, B.onBack runs first and A is asked only if B declines.
            if (dispatchBack(f.getChildFragmentManager())) {
                return true;
            }
            if (f instanceof IBackPressedListener && ((IBackPressedListener) f).onBack()) {
                return true;
            }
        }
        return false;
    }
}
