/*
 * Gives fragments in a checkable list flow an OnCheckedItemListener and a TitleViewCallback, taken
 * from the host when it implements them and dropped on detach. Subclasses handle back presses,
 * react to item checks and set up the initial check state.
 */
package com.alritro.nest;

import android.app.Activity;
import android.content.Context;

import com.alritro.nest.view.OnCheckedItemListener;
import com.alritro.nest.view.TitleViewCallback;

public abstract class CheckedBaseFragment<T> extends BaseFragment {

    public static final int  ITEM_TYPE_USER = 0;
    public static final int ITEM_TYPE_DEPARTMENT = 1;
    public static final int ITEM_TYPE_OWN_MULTIPLE_DEPARTMENT = 2;
    public static final int ITEM_TYPE_DEPARTMENT_ENTRANCE = 3;
    public static final int ITEM_TYPE_COMPANY_ENTRANCE = 4;
    public static final int ITEM_TYPE_GROUP_ENTRANCE = 5;
    public static final int ITEM_TYPE_INVITE_USER = 6;


    protected OnCheckedItemListener<T> mCheckedItemListener;
    protected TitleViewCallback mTitleViewCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads check the host in the same way, so if both run for the same
        // host, the second assignment changes nothing.
        if (context instanceof OnCheckedItemListener){
            // The cast is unchecked, so the host's type argument is not verified against T.
            mCheckedItemListener = (OnCheckedItemListener) context;
        }
        if (context instanceof TitleViewCallback){
            mTitleViewCallback = (TitleViewCallback) context;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnCheckedItemListener) {
            mCheckedItemListener = (OnCheckedItemListener) activity;
        }
        if (activity instanceof TitleViewCallback){
            mTitleViewCallback = (TitleViewCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both stops the fragment from calling a host it is no longer attached to.
        mCheckedItemListener = null;
        mTitleViewCallback = null;
    }

    /**
     * A listener set here is replaced in onAttach if the host implements OnCheckedItemListener,
     * and it is cleared on detach.
     */
    public void setCheckedItemListener(OnCheckedItemListener<T> listener) {this.mCheckedItemListener  = listener;}

    /**
     * 返回按钮事件的处理
     *
     * @return true 事件被处理，false 事件没有被处理
     */
    public abstract boolean backPressed();

    /**
     * 额外处理列表信息
     */
    public abstract void onItemChecked(boolean isChecked, T item);

    /**
     * 初始化勾选状态
     */
    public abstract void initializeCheckStatus();

}
