/*
 * Thin repository facade. It forwards cleanup and the team and user list requests to the
 * com.belrazo.sdk repo, and adapts each callback so results arrive as this package's Team and User
 * lists.
 */
package com.obvivex.betalksdk.common.repo;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.model.Team;
import com.obvivex.betalksdk.common.model.User;

import java.util.List;

public class UserRepo {
    private com.belrazo.sdk.common.repo.UserRepo moxUserRepo;

    public UserRepo(com.belrazo.sdk.common.repo.UserRepo moxUserRepo) {
        this.moxUserRepo = moxUserRepo;
    }

    public void cleanup() {
        this.moxUserRepo.cleanup();
    }

    /**
     * Teams are delivered only asynchronously through cb; nothing is returned or cached here.
     */
    public void getTeamList(final ApiCallback<List<Team>> cb) {
        this.moxUserRepo.getTeamList(ApiAdapters.toTeamListCallback(cb));
    }

    /**
     * Users arrive through cb already wrapped as this package's User objects, converted by
     * ApiAdapters.
     */
    public void getUserList(final ApiCallback<List<User>> cb) {
        this.moxUserRepo.getUserList(ApiAdapters.toUserListCallback(cb));
    }
}
