package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserTeam;

import java.util.Collection;

/**
 * The teams the signed-in user belongs to.
 */
public interface UserTeamsInteractor {

    void subscribe(Interactor.Callback<Collection<UserTeam>> callback);

    void cleanup();
}
