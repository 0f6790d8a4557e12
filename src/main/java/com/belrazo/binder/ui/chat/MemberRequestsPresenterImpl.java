/*
 * Drives a screen that lists pending membership requests for one binder. initialize creates a
 * BinderFeedsInteractor bound to a BinderObject that carries only the binder id, then registers on
 * the event bus. onViewCreate attaches the view and subscribes to pending invites, and each result
 * replaces the view's list; the interactor's feed callbacks pass created and updated feeds on to
 * the view. Approve and deny send the feed to setFeedStatus with a fixed status code and only log
 * the outcome. initialize must run before onViewCreate, because the subscription is skipped while
 * interactor is null. cleanup releases the interactor and unregisters from the bus.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberRequestsPresenterImpl implements BinderFeedsInteractor.OnBinderFeedCallback,
        MemberRequestsPresenter
{
    private final static String TAG = MemberRequestsPresenterImpl.class.getSimpleName();
    /**
     * Created in initialize and set to null in cleanup; every call that uses it checks for null
     * first, so requests made after cleanup are silently dropped.
     */
    private BinderFeedsInteractor interactor;
    /**
     * Set in onViewCreate and cleared in onViewDestroy; callbacks that arrive while it is null are
     * ignored.
     */
    private MemberRequestsView view;
    /**
     * Holds only the object id copied from the UserBinder; getBinder returns this same instance.
     */
    private BinderObject binder;

    public MemberRequestsPresenterImpl()
    {
    }

    @Override
    public void initialize(UserBinderVO data)
    {
        interactor = new BinderFeedsInteractorImpl();

        // The VO is converted only to read its binder id, which seeds a fresh BinderObject; a null
        // data argument throws a NullPointerException here.
        UserBinder userBinder = data.toUserBinder();
        binder = new BinderObject();
        binder.setObjectId(userBinder.getBinderId());
        // Passing this registers the presenter for the onBinderFeeds callbacks further down.
        interactor.init(binder, this);


        // Registration lets subscribeEvents receive ActionEvents; it is paired with the unregister
        // call in cleanup.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup()
    {
        Log.i(TAG, "cleanup()");
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Closes the view when an event reports that the current user's role changed to one that is
     * neither delegate nor owner, so only those two roles keep the request list open. The event
     * tag is cast to BinderMember, so a tag of another type throws ClassCastException.
     */
    @Subscribe
    public void subscribeEvents(final ActionEvent event) {
        if (event.getId() == ActionEvent.ACTION_MY_ROLE_UPDATED_IN_BINDER) {
            BinderMember member = (BinderMember)event.getTag();
            BinderMember myself = member;
            if (myself!=null && !myself.isDelegate() && !myself.isOwner()) {
                if (view != null) {
                    view.close();
                }
            }
        }
    }


    @Override
    public void onViewCreate(MemberRequestsView view)
    {
        this.view = view;
        if ( interactor != null )
        {
            interactor.subscribePendingInvites(new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    // The untyped response is cast to a collection of BinderFeed and copied into a
                    // new ArrayList before it reaches the view.
                    showPendingInvites((Collection<BinderFeed>)response);
                }

                public void showPendingInvites(Collection<BinderFeed> response) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    // The outer presenter's view is checked when the response is delivered, so a
                    // response that arrives after onViewDestroy is dropped.
                    if (MemberRequestsPresenterImpl.this.view != null && response != null) {
                        MemberRequestsPresenterImpl.this.view.setListItems(new ArrayList<>(response));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void onViewDestroy()
    {
        view = null;
    }

    @Override
    public BinderObject getBinder() {
        return binder;
    }

    @Override
    public void denyInviteRequest(BinderFeed feed)
    {

        if (interactor!=null) {
            // A denial passes status 30 to setFeedStatus; the outcome is only logged and nothing
            // is pushed to the view from here.
            interactor.setFeedStatus(feed, 30, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    onDenyCompleted((Void)response);
                }

                public void onDenyCompleted(Void response) {
                    Log.i(TAG, "denyInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "denyInviteRequest(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void approveInviteRequest(BinderFeed feed) {
        if (interactor!=null) {
            // An approval passes status 20; as with a denial, completion and error are only
            // logged.
            interactor.setFeedStatus(feed, 20, new Interactor.Callback() {
                @Override
                public void onCompleted(Object response) {
                    onApproveCompleted((Void)response);
                }

                public void onApproveCompleted(Void response) {
                    Log.i(TAG, "approveInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "approveInviteRequest(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void denyAllRequests(List<BinderFeed> pendingRequests)
    {
        Log.i(TAG, "denyAllRequests()");
        // Each feed becomes its own setFeedStatus request, so a list of n feeds yields n
        // independent calls with no combined completion; a null list does nothing.
        if (pendingRequests != null) {
            for ( BinderFeed feed : pendingRequests )
            {
                denyInviteRequest(feed);
            }
        }
    }

    @Override
    public void approveAllRequests(List<BinderFeed> pendingRequests)
    {
        Log.i(TAG, "approveAllRequests()");
        if (pendingRequests != null) {
            for ( BinderFeed feed : pendingRequests )
            {
                approveInviteRequest(feed);
            }
        }
    }

    /**
     * Newly created feeds are handed to the view as the same list, without the copy made for
     * pending invites.
     */
    @Override
    public void onBinderFeedsCreated(final List<BinderFeed> feeds)
    {
        if ( view != null )
        {
            view.notifyItemsCreated(feeds);
        }
    }

    @Override
    public void onBinderFeedsUpdated(final List<BinderFeed> feeds)
    {
        if ( view != null )
        {
            view.notifyItemsUpdated(feeds);
        }
    }

    @Override
    public void onBinderFeedsDeleted(final List<BinderFeed> feedIds)
    {
        // do nothing now.
    }
}
