/*
 * Callbacks through which the presenter updates the settings screen; the presenter only calls them
 * while it holds a non-null view.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface BinderSettingsView extends MvpView {
    void onBinderLoadSuccess();
    void updateChildItems(UserBinder binder);
    void close();
    void onInviteSentSuccess();
    void onDuplicateBinderSuccess();
    void onInviteSentFailed(int errCode, String errMsg);
    /**
     * canWrite is the interactor's write permission at the time the list is delivered.
     */
    void showMemberList(List<BinderMember> members, boolean canWrite);
    void showBotsList(List<Bot> bots);
    void showPendingInviteTip();
    void showDeleteBinderConfirmation(UserBinder binder);
    void showBinderEmail(String emailAddress);
    /**
     * Called when a member refresh no longer finds the current user among the binder's members.
     */
    void navigateToTimeLine();
    void updateCategory(UserCategory category);
    void updateBinderInfo(UserBinder userBinderVO);
    void setBinderName(String name);
    void setBinderCover(String path);
}
