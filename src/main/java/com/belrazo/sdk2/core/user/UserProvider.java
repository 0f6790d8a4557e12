/*
 * Resolves users for the SDK. By id, it wraps the given id in a new user object without asking the
 * SDK. By SIP user name, it scans the current user's contacts property for the first contact whose
 * sip_user_name property equals the name.
 */
package com.belrazo.sdk2.core.user;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds a user of the core by id, or among the user's contacts by SIP user name.
 */
public class UserProvider {
    private static final UserProvider INSTANCE = new UserProvider();

    public static UserProvider getInstance() {
        return INSTANCE;
    }

    public User getUserById(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        return new UserImpl(new UserObject(userId, ""));
    }

    public User getUserBySipUserName(String sipUserName) {
        if (StringUtils.isEmpty(sipUserName)) {
            return null;
        }
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        // Contacts are checked in the array's order and the first match wins, so duplicate SIP
        // names resolve to the earlier contact.
        for (String id : sdk.getPropertyStringArrayValue(sdk.getUserId(), "", "contacts")) {
            if (StringUtils.equals(sdk.getPropertyStringValue(sdk.getUserId(), id, "sip_user_name"), sipUserName)) {
                return new UserImpl(new UserObject(sdk.getUserId(), id));
            }
        }
        return null;
    }
}
