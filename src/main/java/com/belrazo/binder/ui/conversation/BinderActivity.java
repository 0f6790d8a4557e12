/*
 * Hosts one binder fragment in R.id.binder_container and decides whether to keep the fragment the
 * fragment manager restored, add a new one, or replace it when the intent carries a different
 * binder. onCreate makes that decision from the current intent. onNewIntent stores the new intent
 * and recreates the activity, so onCreate runs the same decision again with the new extras. Back
 * presses go to the fragment first.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

/**
 * Activity for Binder
 */
public class BinderActivity extends MXActivity {

    /**
     * Kept so onBackPressed can ask the fragment first; it is null until it is found in the
     * container or created.
     */
    private BinderFragment binderFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_conversation);

        // After recreate or a configuration change, the fragment manager has already restored the
        // earlier fragment, so this finds it; on a first launch it returns null.
        binderFragment = (BinderFragment)
                FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.binder_container);

        boolean replaceCurrentFragment = false;

        Intent data = getIntent();
        if (data != null) {
            UserBinderVO curUserBinderVO = null;
            if (binderFragment != null) {
                curUserBinderVO = binderFragment.getUserBinderVO();
            }
            UserBinderVO newUserBinderVO = (UserBinderVO) Parcels.unwrap(data.getParcelableExtra("UserBinderVO"));
            // Replacement needs an existing fragment that reports a binder different from the one
            // in the intent; with no fragment at all, the add path below is used instead.
            if (curUserBinderVO != null && !curUserBinderVO.equals(newUserBinderVO)) {
                // the binder fragment is changed
                replaceCurrentFragment = true;
            }
        }

        if (binderFragment == null || replaceCurrentFragment) {
            // Load the fragment, pre-load some data in argument of fragment
            binderFragment = (BinderFragment) Fragment.instantiate(this,
                    DefaultBinderFragment.class.getName());

            Bundle data2 = new Bundle();

            if (data != null && data.getExtras() != null) {
                // Every intent extra, including "UserBinderVO", becomes a fragment argument.
                data2.putAll(data.getExtras());
            }

            if (replaceCurrentFragment) {
                FragmentUtil.replaceFragmentById(getSupportFragmentManager(), binderFragment, data2,
                        "binder_fragment", R.id.binder_container);
            } else {
                FragmentUtil.addFragmentById(getSupportFragmentManager(), binderFragment, data2,
                        "binder_fragment", R.id.binder_container);
            }
        }
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.BINDER_ACTIVITY));
        if (context instanceof Application) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set before recreate so that getIntent in the rerun onCreate returns this intent and not
        // the one that first launched the activity.
        super.setIntent(intent);
        super.recreate();
    }

    @Override
    public void onBackPressed() {
        // A true result from onBack means the fragment consumed the press; otherwise the activity
        // handles it by default.
        if (binderFragment == null || !binderFragment.onBack()) {
            super.onBackPressed();
        }
    }
}
