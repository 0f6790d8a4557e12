package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * The signed-in user's binders (conversations): list and subscribe to them, find one, create,
 * accept, decline or delete one, mute it or mark it as a favourite.
 */
public interface UserBindersInteractor {

    void setOnUserBinderCallback(OnUserBinderCallback callback);

    void subscribe(boolean includeMeets, Interactor.Callback<Collection<UserBinder>> callback);

    void unsubscribe();

    void cleanup();

    void retrieveBinders(boolean includeMeets, Interactor.Callback<Collection<UserBinder>> callback);

    void queryBinder(String binderId, Interactor.Callback<UserBinder> callback);

    void queryMeet(String meetId, Interactor.Callback<UserBinder> callback);

    void createBinder(String name, Interactor.Callback<UserBinder> callback);

    void retrieveConversations(InviteesVO invitees, Interactor.Callback<List<UserBinder>> callback);

    void startConversation(InviteesVO invitees, Interactor.Callback<UserBinder> callback);

    void acceptBinder(UserBinder binder, Interactor.Callback<Void> callback);

    void declineBinder(UserBinder binder, Interactor.Callback<Void> callback);

    void deleteBinder(UserBinder binder, Interactor.Callback<Void> callback);

    void mute(UserBinder binder, boolean mute, Interactor.Callback<Void> callback);

    void markBinderAsFavorite(UserBinder binder, boolean favorite, Interactor.Callback<Void> callback);

    interface OnUserBinderCallback {
        void onUserBindersCreated(List<UserBinder> binders);

        void onUserBindersUpdated(List<UserBinder> binders);

        void onUserBindersDeleted(List<UserBinder> binders);
    }

    /**
     * Schedules a meet: a meet binder with the topic, the scheduled start and end, the repeat rule
     * (an RRULE, "" for none) and the invitees; the answer names the user's entry of it.
     */
    void scheduleMeet(String topic, long startTime, long endTime, String rrule, String originalBinderId,
                      InviteesVO invitees, Interactor.Callback<UserBinder> callback);

    /** Changes a scheduled meet; invites the added invitees and removes the given members. */
    void updateMeet(UserBinder meet, String topic, long startTime, long endTime, String rrule,
                    InviteesVO added, List<String> removedMemberIds, Interactor.Callback<Void> callback);
}
