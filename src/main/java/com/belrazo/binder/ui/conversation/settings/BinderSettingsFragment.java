/*
 * Settings screen for a binder or conversation, built on `AbsBinderSettingsFragment`. It creates a
 * `BinderSettingsAdapter` around the presenter and dispatches table taps by item id. It refreshes
 * the header, action buttons, category and notification choice from a `UserBinder` in
 * `updateChildItems`. Delete or leave runs through a confirmation dialog whose tag is matched in
 * `onClickPositive`. Fields marked `@State` are saved and restored with Icepick.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.util.Log;

import icepick.Icepick;
import icepick.State;

import org.parceler.Parcels;

public class BinderSettingsFragment extends AbsBinderSettingsFragment implements OnCellClickListener {
    public static final String TAG = "binder_settings";

    protected BinderSettingsAdapter mAdapter;
    @State String mCoverPath;

    public BinderSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores `@State` fields saved by `onSaveInstanceState`; the bundle is null on first
        // creation.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView();
    }

    protected void onInitView() {
    }

    /**
     * Subclass hook; returning false makes `updateChildItems` clear the category title.
     */
    protected boolean isCategoryVisible() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected BinderInfoBaseAdapter getAdapter() {
        // The presenter must implement `BinderSettingsProvider`, otherwise the cast throws. The
        // adapter is kept in `mAdapter` because `onCellClick` and `updateChildItems` use it.
        mAdapter = new BinderSettingsAdapter((BinderSettingsProvider) mPresenter);
        return mAdapter;
    }

    @Override
    protected int getInviteType() {
        return 4;
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        // The keyboard is closed before any row action runs.
        AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), view);
        int id = mAdapter.getItemId(indexPath);
        switch (id) {
            case 2:
                openBinderInfoEdit();
                break;
            // Ids 3 and 4 are the notification rows created by the adapter; each tap selects its
            // choice and redraws.
            case 3:
                applyNotificationSetting(true);
                break;
            case 4:
                applyNotificationSetting(false);
                break;
            case 7:
                // Duplication only proceeds when `checkWriteAndAlert` returns true.
                if (this.checkWriteAndAlert(getActivity())) {
                    clickOnDuplicateBinder();
                }
                break;
            case 8:
                clickOnDelBinder();
                break;
            case 11:
                getBinderVoArgument();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateChildItems(UserBinder binder) {
        // Nothing is updated before the adapter exists or without a binder.
        if (binder == null || mAdapter == null) {
            Log.e(TAG, "updateChildItems(), userBinder or mAdapter is null");
            return;
        }
        // Conversations hide the title block; other binders get name, description and cover filled
        // in.
        if (binder.isConversation()) {
            if (mBinderTitleLayout != null) {
                mBinderTitleLayout.setVisibility(View.GONE);
            }
        } else {
            updateBinderInfo(binder);
        }

        if (mMembersCountTv != null)
            mMembersCountTv.setText(getString(R.string.Members_x, binder.getMemberCount()));

        // Buttons follow the binder's role only when the edit flag is on or for conversations.
        // Otherwise duplicate and delete are both hidden.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_binder) || binder.isConversation()) {
            updateActionButtons(binder);
        } else {
            if (mDuplicateTv != null)
                mDuplicateTv.setVisibility(View.GONE);
            if (mDeleteTv != null)
                mDeleteTv.setVisibility(View.GONE);
        }

        if (isCategoryVisible()) {
            mAdapter.setCategoryTitle(BinderUtil.getCategoryDisplayTitle(binder.getCategory()));
            if (mTableView != null)
                mTableView.notifyDataSetChanged();
        } else {
            mAdapter.setCategoryTitle(null);
        }

        // The binder stores "off", so it is inverted. Through the adapter this also reaches the
        // provider unless the choice is already set.
        mAdapter.setNotificationsOn(!binder.isNotificationOff());
        mAdapter.updateInfo(binder.canWrite());
        mTableView.notifyDataSetChanged();
    }

    @Override
    public void updateBinderInfo(UserBinder binder) {
        if (mBinderNameTv != null) {
            mBinderNameTv.setText(BinderUtil.getDisplayTitle(binder));
        }
        // The description comes from the presenter. When it is empty, a fallback sentence is built
        // from the owner's name (empty if blank) and the creation time formatted as a date with
        // year.
        String des = ((BinderSettingsProvider) this.mPresenter).getDescription();
        if (TextUtils.isEmpty(des)) {
            String ownerName = binder.getOwner().getName();
            String strStartTime = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), binder.getCreatedTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            des = ApplicationDelegate.getString(R.string.This_conversation_was_initiated_by, TextUtils.isEmpty(ownerName) ? "" : ownerName, strStartTime);
        }
        if (mBinderDesTv != null) {
            mBinderDesTv.setText(des);
        }

        if (mBinderCover != null) {
            mBinderCover.showBorder(false);
            mBinderCover.showCover(binder);
        }
    }

    private void updateActionButtons(UserBinder binder) {
        // Both views are needed; if either is missing, nothing changes.
        if (mDuplicateTv == null || mDeleteTv == null)
            return;

        mDeleteTv.setVisibility(View.VISIBLE);
        // A regular binder shows Duplicate only when the duplication option is enabled and the
        // user can write and is the owner. Its owner gets Delete; other users get Leave only if
        // the presenter allows it, otherwise the button is hidden. In a conversation, the owner
        // gets Delete and everyone else gets Leave.
        if (!binder.isConversation()) {
            if (MXUIFeatureConfig.hasBinderDuplicationOption() && binder.canWrite() && binder.isOwner()) {
                mDuplicateTv.setVisibility(View.VISIBLE);
            } else {
                mDuplicateTv.setVisibility(View.GONE);
            }
            if (binder.isOwner()) {
                mDeleteTv.setText(R.string.Delete);
            } else {
                if (((BinderSettingsProvider) mPresenter).hasLeave()) {
                    mDeleteTv.setText(R.string.Leave);
                } else {
                    mDeleteTv.setVisibility(View.GONE);
                }
            }
        } else {
            if (binder.isOwner()) {
                mDeleteTv.setText(R.string.Delete);
            } else {
                mDeleteTv.setText(R.string.Leave);
            }
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment alertDialogFragment) {
        super.onClickPositive(alertDialogFragment);
        String tag = alertDialogFragment.getTag();
        // Matches the tag given in `showDeleteBinderConfirmation`, so only that dialog deletes.
        if ("delete_binder_confirm".equals(tag)) {
            if (mPresenter != null)
                mPresenter.deleteBinder();
        }
    }

    @Override
    public void showDeleteBinderConfirmation(UserBinder userBinder) {
        AlertDialogFragment.Builder adBuilder = new AlertDialogFragment.Builder(getActivity());
        String message = null;
        int resId = 0;
        // Owners see a message about ending the chat and a Delete button; other members are asked
        // about leaving and get a Leave button.
        if (userBinder.isOwner()) {
            message = ApplicationDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            resId = R.string.Delete;
        } else {
            message = ApplicationDelegate.getString(R.string.Do_you_want_to_leave_chat);
            resId = R.string.Leave;
        }
        adBuilder.setMessage(message);
        adBuilder.setPositiveButton(resId, this);
        adBuilder.setNegativeButton(R.string.Cancel);
        adBuilder.show(this.getFragmentManager(), "delete_binder_confirm");
    }

    private void openBinderInfoEdit() {
        // Opens category selection. A copy of the current category is passed in, wrapped with
        // Parceler, and the argument is left out when no category is selected.
        SelectCategoryFragment f = new SelectCategoryFragment();
        Bundle args = new Bundle();
        if (mSelectCategory != null) {
            UserCategoryVO vo = new UserCategoryVO();
            vo.copyFrom(mSelectCategory);
            args.putParcelable("UserCategoryVO", Parcels.wrap(vo));
        }
        UIDevice.pushFragment(getActivity(), f, args, true, "select_category_fragment");
    }


    private void getBinderVoArgument() {
        // Forwards to the presenter when it exists.
        if (mPresenter != null)
            mPresenter.onBinderEmail();
    }

    private void applyNotificationSetting(boolean on) {
        // `setNotificationsOn` updates both rows and the provider; the table is then redrawn to
        // show the moved check mark.
        if (mAdapter != null) {
            mAdapter.setNotificationsOn(on);
            mTableView.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDone() {
        super.onDone();
        close();
    }

    @Override
    public void setBinderName(String name) {
        if (mBinderNameTv != null) {
            mBinderNameTv.setText(name);
        }
    }

    @Override
    public void setBinderCover(String filePath) {
        if (mBinderCover != null) {
            mBinderCover.showBorder(false);
            // The local path is wrapped with the file scheme before parsing, so the cover loads it
            // as a file URI.
            mBinderCover.showThumbnail(Uri.parse(Scheme.FILE.wrap(filePath)));
        }
    }
}
