/*
 * Conversation variant of the binder settings fragment. It hides the category row, builds a
 * ConversationSettingsAdapter over the presenter, ignores cover changes and handles the
 * delete-binder row itself, leaving every other row to the base fragment. Invites are blocked
 * unless the presenter reports a verified email. For a two-member conversation, the invite
 * activity opens with this binder's id in a BinderObjectVO; otherwise the base invite flow runs.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

import org.parceler.Parcels;

public class ConversationSettingsFragment extends BinderSettingsFragment {

    public static final String TAG = "conversation_settings";

    protected boolean isCategoryVisible() {
        return false;
    }

    protected BinderInfoBaseAdapter getAdapter() {
        // Creates a new adapter on every call and stores it in mAdapter, which onCellClick reads;
        // mPresenter must implement BinderSettingsProvider or the cast throws.
        mAdapter = new ConversationSettingsAdapter((BinderSettingsProvider)mPresenter);
        return mAdapter;
    }

    @Override
    protected void onBinderCoverChanged(String coverPath) {
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        // The soft keyboard is hidden before any row action runs.
        AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), view);
        // Clicks are ignored until getAdapter has created mAdapter.
        if (mAdapter != null) {
            int cellItemId = (int) mAdapter.getItemId(indexPath);
            switch (cellItemId) {
                // delete-binder row
                case 9:
                    clickOnDelBinder();
                    break;
                default:
                    super.onCellClick(view, indexPath);
                    break;
            }
        }
    }

    protected int getInviteType() {
        return 10;
    }


    @Override
    protected void clickOnInvite(View view) {
        // With an unverified email nothing happens. For an individual conversation the invite
        // activity gets invite type 1, no topic input and the binder id; otherwise the base
        // fragment handles the invite.
        if (((BinderSettingsProvider)mPresenter).isEmailVerified()) {
            if (((BinderSettingsProvider)mPresenter).isIndividualConversation()) {
                Bundle args = new Bundle();
                args.putInt("invite_type", 1);
                args.putBoolean("input_binder_topic", false);
                BinderObjectVO binderObjectVO = new BinderObjectVO();
                binderObjectVO.setObjectId(mUserBinder.getBinderId());
                args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(binderObjectVO));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
            } else {
                super.clickOnInvite(view);
            }
        }
    }
}
