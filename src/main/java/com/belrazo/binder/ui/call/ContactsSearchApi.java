package com.belrazo.binder.ui.call;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the user's contacts known to the core whose mobile, work or extension number matches a
 * number; the answer is a list of BizGroupMember.
 */
public class ContactsSearchApi {
    private static final ContactsSearchApi INSTANCE = new ContactsSearchApi();

    public static ContactsSearchApi getInstance() {
        return INSTANCE;
    }

    public void searchOnline(String number, Interactor.Callback callback) {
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
        callback.onCompleted(found);
    }
}
