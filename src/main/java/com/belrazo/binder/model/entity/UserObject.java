/*
 * Represents a user record backed by the inherited property store, exposing profile fields by key
 * and combining some of them into display values. getName passes first name, last name, email and
 * the stored name to CoreStringUtil, while getOrgName and getSubtitle build text from org, title
 * and email. Each of the three picture sizes can be fetched asynchronously, and each has its own
 * request id so that only one download per size is pending at a time. Equality first accepts
 * whatever the base class accepts, then a shared non-empty email, then a shared unique id when
 * both org ids are empty or are equal.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserObject extends EntityBase {

    /**
     * Non-null while a picture download is pending, and cleared when a response reports the
     * request done, which lets downloadPicture start another one.
     */
    private String pictureRequestId;
    private String picture2xRequestId;
    private String picture4xRequestId;

    public UserObject() {
    }

    public UserObject(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /**
     * Read from member_type, while getLoginType reads the separate type key.
     */
    public int getType() {
        return super.getPropertyIntValue("member_type");
    }

    public int getLoginType() {
        return super.getPropertyIntValue("type");
    }

    public String getFirstName() {
        return super.getProperty("first_name");
    }

    public String getLastName() {
        return super.getProperty("last_name");
    }

    public String getName() {
        return CoreStringUtil.getFullName(getFirstName(), getLastName(),
                getEmail(), super.getProperty("name"));
    }

    public String getPhoneNum() {
        return super.getProperty("phone_number");
    }

    public String getWorkPhoneNum() {
        return super.getProperty("work_phone_number");
    }

    public String getExtPhoneNum() {
        return super.getProperty("extension_phone_number");
    }

    public String getJobTitle() {
        return super.getProperty("title");
    }

    public String getEmail() {
        return super.getProperty("email");
    }

    public String getFacebookId() {
        return super.getProperty("facebook_id");
    }

    public String getTimezone() {
        return super.getProperty("timezone");
    }

    public String getDivision() {
        return super.getProperty("division");
    }

    public String getDepartment() {
        return super.getProperty("department");
    }

    public String getUserId() {
        return super.getProperty("user_id");
    }

    public String getUniqueId() {
        return super.getProperty("unique_id");
    }

    /**
     * get the organization id
     *
     * @return  id
     */
    public String getOrgId() {
        return super.getProperty("group_id");
    }

    /**
     * get the organization name
     *
     * @return  name
     */
    public String getOrgName() {
        // When this user's org id equals the signed-in profile's org id, the name comes from the
        // profile interactor rather than from this record's group_name. Expects getOrgId to be
        // non-null, since equals is called on it.
        return getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId()) ?
                MyProfileInteractorImpl.getInstance().getOrgName() :
                super.getProperty("group_name");
    }

    public boolean isDisabled() {
        return super.getPropertyBoolValue("is_disabled");
    }

    public boolean isEmailVerified() {
        return super.getPropertyBoolValue("is_email_verified");
    }

    public boolean isOnline() {
        return super.getPropertyBoolValue("is_online");
    }

    public boolean isMyself() {
        return super.getPropertyBoolValue("is_myself");
    }

    public boolean isBelrazoUser() {
        return super.getPropertyBoolValue("is_belrazo_user");
    }

    public String getPicture() {
        return super.getProperty("picture");
    }

    public void downloadPicture(OnDownloadListener listener) {
        // A call made while a download for this size is pending does nothing, so its listener is
        // not registered and gets no callback.
        if (StringUtils.isEmpty(pictureRequestId)) {
            pictureRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("picture", pictureRequestId, new DownloadAdapter("picture", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // DownloadAdapter handles the response for the listener first, and only a
                    // finished request frees the slot, so intermediate responses keep the id set.
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        pictureRequestId = null;
                    }
                }
            });
        }
    }

    public String getPicture2x() {
        return super.getProperty("picture2x");
    }

    public void downloadPicture2x(OnDownloadListener listener) {
        if (StringUtils.isEmpty(picture2xRequestId)) {
            picture2xRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("picture2x", picture2xRequestId, new DownloadAdapter("picture2x", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        picture2xRequestId = null;
                    }
                }
            });
        }
    }

    public String getPicture4x() {
        return super.getProperty("picture4x");
    }

    public void downloadPicture4x(OnDownloadListener listener) {
        if (StringUtils.isEmpty(picture4xRequestId)) {
            picture4xRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("picture4x", picture4xRequestId, new DownloadAdapter("picture4x", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        picture4xRequestId = null;
                    }
                }
            });
        }
    }

    public String getSubtitle() {
        // Joins org name and job title with " | " and falls back to email when both are empty. For
        // example, org "North" with title "Lead" gives "North | Lead", and title "Lead" with no
        // org gives just "Lead".
        StringBuilder subtitle = new StringBuilder();
        if (!TextUtils.isEmpty(getOrgName())) {
            subtitle.append(getOrgName());
        }

        if (!TextUtils.isEmpty(getJobTitle())) {
            if (!TextUtils.isEmpty(subtitle)) {
                subtitle.append(" | ");
            }
            subtitle.append(getJobTitle());
        }

        if (TextUtils.isEmpty(subtitle)) {
            // Reached only when both org name and job title are empty.
            subtitle.append(getEmail());
        }
        return subtitle.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Labels the output EntityBase and prints the base id fields mId and mObjectId plus the
        // derived name.
        sb.append("EntityBase{")
                .append("mId='").append(mId).append('\'')
                .append(", mObjectId='").append(mObjectId).append('\'')
                .append(", name='").append(getName()).append('\'')
                .append('}');
        return sb.toString();
    }

    /**
     * User is the same as:
     * Email is the same
     * or(
     * uniqueId is the same
     * and(
     * organization are the same
     * <p/>
     * or
     * <p/>
     * Both are unknown
     * )
     * )
     *
     * @param other User to be compared with
     * @return true if two users are the same
     */
    @Override
    public boolean equals(Object other) {
        // Anything the base equality accepts counts as equal, whatever the profile fields hold.
        if (super.equals(other)) {
            return true;
        }

        if (other == null || !(other instanceof UserObject)) {
            return false;
        }

        // Emails and ids are compared with String.equals, so they must match exactly, including
        // case, and an empty value on either side skips that test.
        UserObject userObject = (UserObject) other;

        // Same email address
        if (!TextUtils.isEmpty(getEmail()) && !TextUtils.isEmpty(userObject.getEmail()) && getEmail().equals(userObject.getEmail())) {
            return true;
        }


        // Same uid
        if (!TextUtils.isEmpty(getUniqueId()) && !TextUtils.isEmpty(userObject.getUniqueId()) && getUniqueId().equals(userObject.getUniqueId())) {
            //Both org Id are not available
            if (TextUtils.isEmpty(getOrgId()) && TextUtils.isEmpty(userObject.getOrgId())) {
                return true;
            }

            //Both org Id are same
            if (!TextUtils.isEmpty(getOrgId()) && !TextUtils.isEmpty(userObject.getOrgId()) && getOrgId().equals(userObject.getOrgId())) {
                return true;
            }
        }

        // Also reached when the unique ids match but only one side has an org id, or when the org
        // ids differ.
        return false;
    }
}
