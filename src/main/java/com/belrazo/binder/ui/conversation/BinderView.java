package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

/**
 * View side of the binder screen; the presenter calls these to refresh UI state and report
 * results.
 */
public interface BinderView extends MvpView {
    /**
     * update the view
     */
    void updateViews();

    /**
     * initialize the view
     */
    void initView();

    /**
     * In DefaultBinderFragment, false hides the button with GONE, so it takes no layout space.
     */
    void updateCallButton(boolean show);

    /**
     * Update the members count of binder
     */
    void updateMembersCount(int count);

    /**
     * set Binder cover
     *
     * @param coverPath the path of the Binder cover
     */
    void setBinderCover(String coverPath);


    /**
     * set view title
     *
     * @param title the view title
     */
    void setTitle(String title);

    /**
     * show binder setting
     */
    void showBinderSetting(boolean show);

    /**
     *  navigate to AudioCall view
     *
     */
    void navigateToAudioCall(BinderMember phoneNumber);

    /**
     * navigate to Schedule Meet view
     */
    void navigatorToScheduleMeet(List<BinderMember> members);

    /**
     * navigate to Meet view
     */
    void navigateToMeet(ArrayList<EntityVO> members);

    /**
     * Calls on Invite is sent successfully
     */
    void onInviteSentSuccess();

    /**
     * Calls on Binder is deleted
     */
    void onBinderDeleted();

    /**
     * Calls on Binder is closed
     */
    void onBinderClosed();

    /**
     * Calls on Invite is sent failed
     */
    void onInviteSentFailed(int happenOn, String errMsg);

    /**
     * Calls on Binder is loaded
     */
    void onBinderLoaded();

    /**
     * Calls on binder file is created successfully
     */
    void onBinderFileCreatedSuccess(BinderFile binderFile);

    /**
     * Calls on binder file is created failed
     */
    void onBinderFileCreatedFailed(int happenOn, String errMsg);

    /**
     * switch to the chat tab
     */
    void switchToChatTab();

    /**
     * Moves the screen to the given to-do.
     */
    void switchToTodo(BinderTodo todo);

    /**
     * Query Entity
     */
    void queryEntityDone(EntityBase entity);

    /**
     * Paired with dismissLargerFileAlertDialog, which closes the alert this opens.
     */
    void showLargerFileUploadAlert();

    void dismissLargerFileAlertDialog();

    /**
     * Set If ViewPager can scroll to slide the page
     */
    void setViewPagerScrollEnable(boolean enable);


    /**
     * Shows a tip about invites that are still pending.
     */
    void showPendingInviteTip();
}
