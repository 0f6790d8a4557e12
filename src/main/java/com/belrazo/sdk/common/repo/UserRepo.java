/*
 * Declares asynchronous lookups of the user list and the team list, each result delivered through
 * an ApiCallback, plus a cleanup call.
 */
package com.belrazo.sdk.common.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import java.util.List;

public interface UserRepo extends com.belrazo.sdk.common.BaseController {

    void getUserList(ApiCallback<List<User>> apiCallback);

    void getTeamList(ApiCallback<List<Team>> apiCallback);

    void cleanup();
}
