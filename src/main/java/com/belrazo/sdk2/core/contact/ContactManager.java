package com.belrazo.sdk2.core.contact;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.core.user.UserProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a contact of the user: by user id (the core's user), or by a phone number among the
 * user's contacts (a mobile, work or extension number that matches); null when none is found.
 */
public class ContactManager {
    private static final ContactManager INSTANCE = new ContactManager();

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    public User findContactByUserId(String userId) {
        return UserProvider.getInstance().getUserById(userId);
    }

    public User findContactByNumber(String number) {
        List<BizGroupMember> found = findMembersByNumber(number);
        return found.isEmpty() ? null : new UserImpl(found.get(0));
    }

    /** The user's contacts whose mobile, work or extension number matches the number. */
    public List<BizGroupMember> findMembersByNumber(String number) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        List<BizGroupMember> found = new ArrayList<>();
        for (String id : sdk.getPropertyStringArrayValue(sdk.getUserId(), "", "contacts")) {
            BizGroupMember m = new BizGroupMember();
            m.setObjectId(sdk.getUserId());
            m.setId(id);
            if (PhoneNumberUtils.compare(m.getPhoneNum(), number) || PhoneNumberUtils.compare(m.getWorkPhoneNum(), number)
                    || PhoneNumberUtils.compare(m.getExtPhoneNum(), number)) {
                found.add(m);
            }
        }
        return found;
    }
}
