/*
 * Shows a full-width bottom dialog of user actions, forwards each button tap to one ActionClick
 * callback, then dismisses itself. The caller passes an editor flag, which picks the permission
 * button's label. setActionClick must be called before the user can tap, since onClick calls the
 * callback without a null check.
 */
package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alritro.rmad.R;

/**
 * 泛爱用户操作弹窗
 * 个人资料-修改权限-删除
 */

public class BetalkUserOperationDialog extends Dialog {
    
    
    /**
     * Bound by ButterKnife.bind in the constructor and used only to set the label.
     */
    @BindView(R.id.change_user_permission)
    Button mChangePermission;
    
    private ActionClick mActionClick;
    
    /**
     * set click action callback
     */
    public void setActionClick(ActionClick actionClick) {
        mActionClick = actionClick;
    }
    
    
    public BetalkUserOperationDialog(Context context,boolean isEditor) {
        this(context, R.style.dialog_style,isEditor);
    }
    
    public BetalkUserOperationDialog(Context context, int themeResId,boolean isEditor) {
        super(context, themeResId);
        setCancelable(true);
        setContentView(R.layout.dialog_betalk_user_operation);
        ButterKnife.bind(this);
        // An editor is offered a change to viewer and anyone else a change to editor. The tap
        // itself always reports onChangePermission and leaves its meaning to the callback.
        mChangePermission.setText(isEditor ? R.string.user_change_to_viewer : R.string.user_change_to_editor);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.dialog_bottom_enterandout);
    }
    
    /**
     * Each listed id gets its callback and then the dialog dismisses, so the callback runs while
     * the dialog is still showing.
     */
    @OnClick({R.id.close, R.id.user_personal_info, R.id.change_user_permission, R.id.user_delete})
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.close:
               mActionClick.onClose();
               break;
            case R.id.user_personal_info:
                mActionClick.onPersonalInfo();
                break;
            case R.id.change_user_permission:
                mActionClick.onChangePermission();
                break;
            case R.id.user_delete:
                mActionClick.onDelete();
                break;
        }
        dismiss();
    }
    
    
    
    public interface ActionClick {
        void onClose();
        void onPersonalInfo();
        void onChangePermission();
        void onDelete();
    }
}
