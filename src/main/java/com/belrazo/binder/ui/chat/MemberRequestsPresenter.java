/*
 * Declares what a presenter of pending requests offers its MemberRequestsView: approving or
 * denying one request feed or a whole list of them, and returning a BinderObject.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import java.util.List;

public interface MemberRequestsPresenter extends MvpPresenter<MemberRequestsView, com.belrazo.binder.ui.vo.UserBinderVO> {

    void approveAllRequests(List<BinderFeed> pendingRequests);

    void approveInviteRequest(BinderFeed feed);

    void denyAllRequests(List<BinderFeed> pendingRequests);

    void denyInviteRequest(BinderFeed feed);

    BinderObject getBinder();
}
