package com.belrazo.binder.model.interactor;

/**
 * Signs the user in to the binder core, with an SSO access token or as an organization's user.
 */
public interface LoginInteractor {

    void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback);

    void loginWithOrgId(String clientId, String clientSecret, String orgId, String uniqueId,
                        Interactor.Callback<Void> callback);
}
