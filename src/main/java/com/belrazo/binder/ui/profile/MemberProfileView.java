/*
 * Callbacks the member profile presenter uses to drive its screen: showing the member and shared
 * binders, navigating to chat or meeting, and reporting contact removal and email-status lookup
 * results.
 */
package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface MemberProfileView extends MvpView {
    void showMemberProfile(UserObject user);

    void navigateToChat(InviteesVO invitees, UserObject user);

    void navigateToMeet(UserObject user);

    void showSharedBinders(List<UserBinder> binders);

    void onRemoveSuccess();

    void onLookupEmailSuccess(boolean verified);

    void onLookupEmailFailed(int errorCode);
}
