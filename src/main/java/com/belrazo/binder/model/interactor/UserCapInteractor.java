package com.belrazo.binder.model.interactor;

/**
 * The signed-in user's plan limits and those of a meet's owner.
 */
public interface UserCapInteractor {
    void fetchUserCap(Interactor.Callback<Void> callback);
    void fetchSessionOwnerCap(String sessionKey, Interactor.Callback<Void> callback);
    long getValue(int scope,String key, long defValue);
}
