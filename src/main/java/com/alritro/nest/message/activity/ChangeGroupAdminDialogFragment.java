/*
 * Bottom-anchored dialog for choosing a new group admin from a chat. newInstance stores the chat
 * and the current admin id in the arguments. onActivityCreated reads them back and places a child
 * fragment built from them, and onResume registers this dialog as that fragment's item listener.
 * Taps of type 0 keep at most one user chosen. Confirm, enabled only while a user is chosen,
 * passes that user's unique id to the OnChangeAdminListener and then dismisses.
 */
package com.alritro.nest.message.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvivex.betalksdk.chat.model.Chat;
import com.alritro.nest.message.activity.fragment.BeTalkUserFragment;
import com.alritro.nest.message.model.ChatUser;
import com.alritro.nest.view.OnCheckedItemListener;
import com.alritro.rmad.R;

import java.util.List;

/**
 * Description: 修改群组管理员的DialogFragment
 */

public class ChangeGroupAdminDialogFragment extends DialogFragment
    implements OnCheckedItemListener<ChatUser> {
    public static final String TAG = ChangeGroupAdminDialogFragment.class.getSimpleName();
    private static final String ARG_CHAT_ADMIN_ID = "chatAdminId";
    private static final String ARG_BETALK_CHAT = "betalkChat";
    private static final int MAX_SHOW_ROWS = 2;
    private Chat mChat;

    @BindView(R.id.change_confirm)
    TextView mChangeConfirm;

    private String mAdminUniqueId;
    private OnChangeAdminListener mChangeAdminListener;
    private BeTalkUserFragment mFragment;
    /**
     * The single chosen user, or null. Its state decides whether confirm is enabled.
     */
    private ChatUser mSelectedUser;

    /**
     * Receives the chosen user's unique id on confirm. If no listener is set, confirm only
     * dismisses the dialog.
     */
    public interface OnChangeAdminListener {
        void changeAdmin(String mNid);
    }

    public void setChangeAdminListener(OnChangeAdminListener mChangeAdminListener) {
        this.mChangeAdminListener = mChangeAdminListener;
    }

    public static ChangeGroupAdminDialogFragment newInstance(Chat chat, String adminUniqueId) {
        ChangeGroupAdminDialogFragment fragment = new ChangeGroupAdminDialogFragment();
        Bundle args = new Bundle();
        // The chat is stored as a Parcelable so it survives re-creation of the fragment along with
        // the arguments.
        args.putParcelable(ARG_BETALK_CHAT, chat);
        args.putString(ARG_CHAT_ADMIN_ID, adminUniqueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        Bundle savedInstanceState) {
        // Removes the dialog's title bar; this must happen before the content view is attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_change_group_admin, null);
        ButterKnife.bind(this, view);
        setCancelable(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        mChat = args.getParcelable(ARG_BETALK_CHAT);
        mAdminUniqueId = args.getString(ARG_CHAT_ADMIN_ID);
        // The child fragment receives the chat, the current admin id and MAX_SHOW_ROWS.
        mFragment = BeTalkUserFragment.newInstance(mChat, mAdminUniqueId, false, false,
            MAX_SHOW_ROWS, true);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(R.id.fragment_holder, mFragment)
            .commit();
        // Starts disabled because no user has been chosen yet.
        mChangeConfirm.setEnabled(mSelectedUser != null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart. It is made full width and content height, pinned to
        // the bottom, given the bottom enter/exit animation style and a transparent background.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_enterandout);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered after the child fragment's transaction was committed in onActivityCreated.
        mFragment.setCheckedItemListener(this);
    }

    @OnClick(R.id.change_cancel)
    public void changeCancel() {
        dismiss();
    }

    @OnClick(R.id.change_confirm)
    public void changeConfirm() {
        if (mChangeAdminListener != null) {
            // The button is enabled only while mSelectedUser is set.
            mChangeAdminListener.changeAdmin(mSelectedUser.getUniqueId());
        }
        dismiss();
    }

    @Override
    public void onCheckedItemClick(int checkType, ChatUser item) {
        // Only type 0 taps count. Tapping the chosen user clears it, and tapping another user
        // unchecks the previous one first. For example, tap A then B: A is unchecked, B is checked
        // and mSelectedUser becomes B.
        if (checkType == 0) {
            if (item.equals(mSelectedUser)) {
                mFragment.onItemChecked(false, item);
                mSelectedUser = null;
            } else {
                if (mSelectedUser != null) {
                    mFragment.onItemChecked(false, mSelectedUser);
                }
                mSelectedUser = item;
                mFragment.onItemChecked(true, item);
            }
            mChangeConfirm.setEnabled(mSelectedUser != null);
        }
    }

    @Override
    public List<ChatUser> onGetCheckedItems() {
        return null;
    }
}
