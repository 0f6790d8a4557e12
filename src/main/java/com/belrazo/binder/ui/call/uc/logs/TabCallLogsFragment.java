/*
 * Hosts the call-logs list as a child fragment inside a tab and, in two-pane mode, shows a contact
 * profile in the right pane with its own action bar. onViewCreated reuses the child found under
 * the "call_logs" tag or creates a lazily loading one. setUserVisibleHint forwards tab visibility
 * to that child. updateActionBar sets up the right action bar from whatever fragment fills the
 * right pane, both on resume and when a profile opens.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.profile.EmbedContactProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;

public class TabCallLogsFragment extends StackFragment
        implements CallLogsFragment.OnCallLogsListener {

    private ActionBarView rightActionBar;
    private CallLogsFragment callLogsFragment;

    private Handler handler = new Handler();

    public static TabCallLogsFragment newInstance() {
        return new TabCallLogsFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain the action_bar, right_action_bar and right_layout ids
        // that onViewCreated and onResume look up.
        mRootView = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null result, meaning an empty right pane, clears the right action bar's title and
        // buttons.
        Fragment f = FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.right_layout);
        updateActionBar(f);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        // The stack's own action bar is hidden; only the right action bar is used by this tab.
        mActionBar.setVisibility(View.GONE);
        rightActionBar = (ActionBarView) view.findViewById(R.id.right_action_bar);

        // Looking the child up by tag first avoids pushing a second list when the existing child
        // fragment is found again.
        callLogsFragment = (CallLogsFragment) FragmentUtil.findFragmentByTag(
                getChildFragmentManager(), "call_logs");
        if (callLogsFragment == null) {
            Bundle bundle = new Bundle();
            // Starts lazy, with this tab's current visibility. Later changes come from this tab's
            // setUserVisibleHint.
            bundle.putBoolean("intent_boolean_lazyLoad", true);
            callLogsFragment = new CallLogsFragment();
            callLogsFragment.setArguments(bundle);
            callLogsFragment.setUserVisibleHint(getUserVisibleHint());
            super.push(callLogsFragment, "call_logs");
        }
        // Only two-pane mode listens for profile requests; single-pane mode removes any fragment
        // still sitting in the right pane.
        if (AndroidUtils.isTwoPaneMode(getContext())) {
            callLogsFragment.setOnCallLogsListener(this);
        } else {
            FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.right_layout);
        }
    }

    @Override
    public void showContactProfile(Bundle bundle) {
        EmbedContactProfileFragment f = (EmbedContactProfileFragment) EmbedContactProfileFragment
                .instantiate(getContext(), EmbedContactProfileFragment.class.getName(), bundle);
        // The action bar is updated before the replace so that it already matches the new profile.
        updateActionBar(f);
        super.replace(f, "profile", R.id.right_layout);
    }

    private void updateActionBar(Fragment f) {
        if (f == null) {
            if (rightActionBar != null) {
                rightActionBar.setTitle("");
                rightActionBar.hideLeftButton();
                rightActionBar.hideRightButton();
            }
        } else if (rightActionBar != null && f instanceof View.OnClickListener) {
            rightActionBar.setOnClickListener((View.OnClickListener) f);
        }
        // This check runs whichever branch above was taken; a null fragment fails instanceof and
        // skips the bar configuration.
        if (f instanceof SimpleBarConfigurationFactory) {
            SimpleBarConfiguration configuration =
                    ((SimpleBarConfigurationFactory) f).getBarConfiguration(true);
            if (configuration != null && rightActionBar != null) {
                rightActionBar.setActionBarConfiguration(configuration);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The child is null before onViewCreated; in that case it takes this tab's current hint
        // when it is created.
        if (callLogsFragment != null) {
            callLogsFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
