/*
 * Wraps FragmentManager transactions that add, replace, show, hide and remove fragments, in
 * R.id.layout_content_container or a given container id. Several methods log and return when the
 * manager is null. Many run executePendingTransactions after committing, so the change has taken
 * effect when they return. The addFragment and three-to-five-argument addFragmentById overloads
 * all end in addFragmentByIdWithAnimation with no animation. Calls using commitAllowingStateLoss
 * still run after the host saved its state, but that change may be lost on restore; calls using
 * commit throw in that situation.
 */
package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

/**
 * Fragment 管理/切换
 *
 */
public class FragmentUtil {
    private static final String TAG = FragmentUtil.class.getSimpleName();

    public static final String ARGS_KEY_BACK_STACK_ENABLED = "backStackEnabled";
    public static final String NO_BACK_STACK = "noBackStack";

    private FragmentUtil() {
    }

    /**
     * Replaces whatever is in the content container and records the step on the back stack under
     * name, so Back restores the previous fragment. The args are applied even when null, unlike
     * the helpers that skip a null bundle.
     */
    public static void navigateTo(FragmentManager fm, Fragment fragment,
                                  String name, String tag, Bundle args) {
        if (fm == null) {
            Log.e(TAG, "navigateTo(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            fragment.setArguments(args);
            ft.replace(R.id.layout_content_container, fragment, tag);
            ft.addToBackStack(name);
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * No back stack entry is added, so Back does not undo this replacement. The bundle is applied
     * only when both fragment and bundle are non-null.
     */
    public static void replaceFragmentById(FragmentManager fm, Fragment fragment,
                                           Bundle bundle, String tag, int containerId) {
        if (fm == null) {
            Log.e(TAG, "replaceFragmentById(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            if (fragment != null && bundle != null) {
                fragment.setArguments(bundle);
            }
            ft.replace(containerId, fragment, tag);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * A null manager or an empty tag returns null without any lookup.
     */
    public static Fragment findFragmentByTag(FragmentManager fm, String tag) {
        Fragment frag = null;
        if (fm != null && !TextUtils.isEmpty(tag)) {
            frag = fm.findFragmentByTag(tag);
        }
        return frag;
    }

    public static Fragment findFragmentById(FragmentManager fm, int id) {
        return fm.findFragmentById(id);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle bundle) {
        addFragment(fm, fragment, bundle, null);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle bundle, String tag) {
        addFragmentById(fm, fragment, bundle, tag, R.id.layout_content_container);
    }

    /**
     * Adds the fragment without a container, so it gets no place in the layout, and the commit is
     * left pending rather than executed at once.
     */
    public static void addFragmentByTag(FragmentManager fm, Fragment fragment, String tag) {
        if (fm == null) {
            Log.e(TAG, "addFragmentByTag(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, tag);
            ft.commit();
        }
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle bundle, String tag,
                                       int containerId) {
        addFragmentByIdWithAnimation(fm, fragment, bundle, tag, containerId, 0);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle bundle, int containerId) {
        addFragmentById(fm, fragment, bundle, null, containerId);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, int containerId) {
        addFragmentById(fm, fragment, null, containerId);
    }

    /**
     * Does nothing when the container holds no fragment. The removal is committed allowing state
     * loss and is not executed at once.
     */
    public static void removeFragmentById(FragmentManager fm, int id) {
        Fragment frag = findFragmentById(fm, id);
        if (frag != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(frag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * A null or empty tag, or one with no match, does nothing. This uses plain commit, so it
     * throws if called after state was saved.
     */
    public static void removeFragmentByTag(FragmentManager fm, String tag) {
        Fragment frag = findFragmentByTag(fm, tag);
        if (frag != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(frag);
            ft.commit();
        }
    }

    /**
     * inAnimation counts as an animation resource only when positive, and 0 is passed as the exit
     * animation, so only the entering fragment animates. With a null tag the untagged add is used,
     * so findFragmentByTag cannot find the fragment later.
     */
    public static void addFragmentByIdWithAnimation(FragmentManager fm, Fragment fragment, Bundle bundle, String tag,
                                                    int containerId, int inAnimation) {
        if (fm == null) {
            Log.e(TAG, "addFragmentById(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            if (inAnimation > 0) {
                ft.setCustomAnimations(inAnimation, 0);
            }

            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            if (tag == null) {
                ft.add(containerId, fragment);
            } else {
                ft.add(containerId, fragment, tag);
            }
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    public static void showFragmentWithAnimation(FragmentManager fm, Fragment fragment, int inAnimation) {
        if (fm == null) {
            Log.e(TAG, "showFragmentWithAnimation(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            if (inAnimation > 0) {
                ft.setCustomAnimations(inAnimation, 0);
            }
            ft.show(fragment);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * Sets only the exit animation; the fragment stays added and is only hidden.
     */
    public static void hideFragmentWithAnimation(FragmentManager fm, Fragment fragment, int outAnimation) {
        if (fm == null) {
            Log.e(TAG, "hideFragmentWithAnimation(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            if (outAnimation > 0) {
                ft.setCustomAnimations(0, outAnimation);
            }
            ft.hide(fragment);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * Adding and hiding in one transaction attaches the fragment without ever showing it, and a
     * later showFragmentWithAnimation can reveal it.
     */
    public static void addAndHideFragment(FragmentManager fm, Fragment fragment, Bundle bundle, String tag,
                                          int containerId) {
        if (fm == null) {
            Log.e(TAG, "hideFragmentWithAnimation(), fm = null");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            if (tag == null) {
                ft.add(containerId, fragment);
            } else {
                ft.add(containerId, fragment, tag);
            }
            ft.hide(fragment);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }
}
