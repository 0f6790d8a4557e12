package com.belrazo.sdk2.user.lookup;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.core.user.UserProvider;

/**
 * Finds a user by id for a caller that waits for an answer: the core's user (UserProvider), or
 * an error when the id is empty.
 */
public class UserLookup {
    private static final UserLookup INSTANCE = new UserLookup();

    public static UserLookup getInstance() {
        return INSTANCE;
    }

    public void findUser(String userId, ApiCallback<User> callback) {
        User user = UserProvider.getInstance().getUserById(userId);
        if (user == null) {
            callback.onError(404, "No user id");
        } else {
            callback.onCompleted(user);
        }
    }
}
