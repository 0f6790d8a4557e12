/*
 * Operations the binder settings screen asks of its presenter, typed with `BinderSettingsView` and
 * `UserBinderVO`. They cover inviting and reinviting members, changing member roles, removing
 * members, editing the description, emailing, duplicating, deleting or leaving the binder, and
 * reacting to back-stack changes and completion.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

public interface BinderSettingsPresenter extends MvpPresenter<BinderSettingsView, UserBinderVO> {

    void invite(InviteesVO invitees);

    boolean handleInviteMembers();

    boolean hasSDKUserProfileCallback();

    boolean handleClickOnProfile(BinderMember member);

    void updateDescription(String description);

    void onBackStackChanged();

    void onBinderEmail();

    void onDeleteBinder();

    void deleteBinder();

    void duplicateBinder(String newBinderName);

    void makeAsDelegate(BinderMember member, boolean removeEditPermission);

    void makeAsEditor(BinderMember member);

    void makeAsViewer(BinderMember member);

    void done();

    void removeMember(BinderMember member);

    void reinvite(BinderMember member);
}
