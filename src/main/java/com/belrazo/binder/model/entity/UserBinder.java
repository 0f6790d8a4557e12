/*
 * Represents the current user's entry for one binder. Most answers come from properties of that
 * entry, and board-level data is delegated to an InnerBinder tied to the inner board id. The board
 * id and inner board id are cached in atomic references once read. The inner binder, meeting
 * recording resource and category are cached objects rebuilt when their ids change. Tags are
 * fetched from the inner board by a RETRIEVE_LIST request and scanned by isUCMeet and hasCallFlag,
 * while markAsRead and downloadThumbnailPath send requests and report through callbacks.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class UserBinder extends EntityBase {

    /**
     * Each cache keeps the first non-null value read and never refreshes it. While the property is
     * null the cache stays null and every call reads the property again.
     */
    private AtomicReference<String> binderIdCache = new AtomicReference<>();
    private AtomicReference<String> innerBinderIdCache = new AtomicReference<>();

    private InnerBinder innerBinder;
    private BinderResource meetRecordResource;
    private UserCategory cachedCategory;
    /**
     * Non-null while a cover_path download is in flight; used to drop repeat requests.
     */
    private String coverPathRequestId;

    public String getBinderId() {
        String binderId = binderIdCache.get();
        // Example: a first call that reads board_id 'b1' stores it, and later calls return 'b1'
        // even if the property changes.
        if (binderId == null) {
            String boardId = super.getProperty("board_id");
            binderIdCache.set(boardId);
        }
        return binderIdCache.get();
    }

    public String getName() {
        return super.getProperty("name");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getTotalTodoCount() {
        // Counts are stored as longs and narrowed to int; values beyond the int range would wrap.
        return (int) super.getPropertyLongValue("total_todos");
    }

    public int getOpenedTodoCount() {
        return (int) super.getPropertyLongValue("total_open_todos");
    }

    public int getAssignedToMeTodoCount() {
        // getInnerBinder never returns null, so when the inner board id is empty the count comes
        // from an inner binder that has no object id.
        InnerBinder innerBinder = getInnerBinder();
        return innerBinder != null ? innerBinder.getAssignedToMeTodoCount():0;
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getLastFeedTimestamp() {
        return super.getPropertyLongValue("last_feed_timestamp");
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public int getUnreadFeedCount() {
        long unreadCount = super.getPropertyLongValue("feed_unread_count");
        return (int) unreadCount;
    }

    public boolean isNotificationOff() {
        return super.getPropertyBoolValue("is_notification_off");
    }

    public boolean isSendNotificationOff() {
        return super.getPropertyBoolValue("is_send_notification_off");
    }

    public boolean isMeet() {
        return super.getPropertyBoolValue("is_meet");
    }

    public boolean isRecurringMeet() {
        return super.getPropertyBoolValue("is_recurring_meet");
    }

    public String getRRule() {
        return super.getProperty("rrule");
    }

    public boolean isMeetStarted() {
        return super.getPropertyBoolValue("is_meet_started");
    }

    public boolean isMeetEnded() {
        return super.getPropertyBoolValue("is_meet_ended");
    }

    public long getMeetStartTime() {
        return super.getPropertyLongValue("meet_start_time");
    }

    public long getMeetEndTime() {
        return super.getPropertyLongValue("meet_end_time");
    }

    public long getScheduledStartTime() {
        return super.getPropertyLongValue("scheduled_start_time");
    }

    public long getScheduledEndTime() {
        return super.getPropertyLongValue("scheduled_end_time");
    }

    public String getSessionKey() {
        return super.getProperty("meet_session_key");
    }

    public String getAgenda() {
        return super.getProperty("meet_agenda");
    }

    public String getMeetUrl() {
        return super.getProperty("meet_url");
    }

    public BinderResource getMeetRecordResource() {
        String binderId = getInnerBoardId();
        // The empty item id makes the SDK read meet_record_resource from the inner board object
        // itself. The cached resource is kept while its id matches and cleared when the property
        // is empty.
        String resId = mBinderSdk.getPropertyStringValue(binderId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(resId)) {
            if (meetRecordResource == null || !StringUtils.equals(meetRecordResource.getId(), resId)) {
                meetRecordResource = new BinderResource();
                meetRecordResource.setId(resId);
                meetRecordResource.setObjectId(binderId);
            }
        } else {
            meetRecordResource = null;
        }
        return meetRecordResource;
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public BinderMember getOwner() {
        // Relies on getInnerBinder returning a non-null InnerBinder, even when no inner board id
        // is set.
        return getInnerBinder().getOwner();
    }

    public boolean isBusinessLibrary() {
        return super.getPropertyBoolValue("is_business_library");
    }

    public boolean isConversation() {
        return super.getPropertyBoolValue("isconversation");
    }

    public String getThumbnailPath() {
        return super.getProperty("cover_path");
    }

    public void downloadThumbnailPath(OnDownloadListener listener) {
        // While a download is pending the request id is set, so further calls return at once and
        // their listener is never invoked. The id is cleared when the response reports the request
        // done, which lets the next call start a new download.
        if (StringUtils.isEmpty(coverPathRequestId)) {
            coverPathRequestId = UUID.randomUUID().toString();
            super.getPropertyValueAsync("cover_path", coverPathRequestId, new DownloadAdapter("cover_path", listener) {
                @Override
                public void onResponse(JsonResponse response, String id) {
                    // The DownloadAdapter handling runs first, then the guard is released on the
                    // final response.
                    super.onResponse(response, id);
                    if (response.isRequestDone()) {
                        coverPathRequestId = null;
                    }
                }
            });
        }
    }

    public long getLastAccessedTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public boolean hasCover() {
        return super.getPropertyBoolValue("has_cover");
    }

    public int getMemberCount() {
        long memberCount = super.getPropertyLongValue("total_members");
        return (int) memberCount;
    }

    public int getPageCount() {
        long pageCount = super.getPropertyLongValue("total_pages");
        return (int) pageCount;
    }

    public boolean isJBHEnabled() {
        return super.getPropertyBoolValue("is_jbh_meet");
    }

    public InnerBinder getInnerBinder() {
        String binderId = getInnerBoardId();
        if (StringUtils.isNotEmpty(binderId)) {
            // A new InnerBinder is created only when the inner board id changes. With an empty id,
            // a fresh InnerBinder without an object id is returned on every call and replaces the
            // cache.
            if (innerBinder == null || !StringUtils.equals(innerBinder.getObjectId(), binderId)) {
                innerBinder = new InnerBinder();
                innerBinder.setObjectId(binderId);
            }
        } else {
            innerBinder = new InnerBinder();
        }
        return innerBinder;
    }

    public boolean canWrite() {
        // access types from 200 up allow writing
        return this.getAccessType() >= 200;
    }

    public UserCategory getCategory() {
        String categoryId = super.getProperty("category");
        if (!StringUtils.isEmpty(categoryId)) {
            // Same caching as the recording resource: reuse on a matching id, rebuild on a change,
            // null when the id is empty.
            if (cachedCategory == null || !StringUtils.equals(cachedCategory.getId(), categoryId)) {
                cachedCategory = new UserCategory();
                cachedCategory.setId(categoryId);
                cachedCategory.setObjectId(mObjectId);
            }
        } else {
            cachedCategory = null;
        }
        return cachedCategory;
    }

    public void markAsRead(final Interactor.Callback<Void> callback) {
        // The request targets the user object through mObjectId and names this entry through
        // userboard_id. The callback is optional; it gets null on success, or the error code and
        // description on failure.
        JsonRequest req = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.addDataItem("userboard_id", mId);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public boolean isUCMeet() {
        List<BinderTag> tags = getTags();
        if(tags != null) {
            for (BinderTag tag : tags) {
                if(tag != null) {
                    // Both name and value must match exactly. Boolean.TRUE.toString() is 'true',
                    // so a value of 'TRUE' or '1' does not count; hasCallFlag below ignores the
                    // value.
                    if("API_MXCallFlag".equals(tag.getName()) && Boolean.TRUE.toString().equals(tag.getValue())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean hasCallFlag() {
        List<BinderTag> tags = getTags();
        if(tags != null) {
            for (BinderTag tag : tags) {
                if(tag != null) {
                    // The tag's presence alone counts, whatever its value.
                    if("API_MXCallFlag".equals(tag.getName()) ) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public List<BinderTag> getTags() {
        // Filled only by the listener, so the result holds whatever it has added. A failed request
        // or missing data leaves it empty, which makes isUCMeet and hasCallFlag return false.
        final List<BinderTag> tags = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        String innerBoardId = getInnerBoardId();
        req.setObjectId(innerBoardId);
        req.addDataItem("property", "tags");
        // Copied into a final local so the listener stamps every tag with the inner board id used
        // for the request.
        final String objectId = innerBoardId;
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.isRequestSuccess()) {
                    JsonResponseData root = response.getDatas();
                    if (root != null) {
                        List<JsonResponseData> datas = root.datasWithKey("tags");
                        if (datas != null) {
                            for (JsonResponseData temp : datas) {
                                String tagId = temp.stringValueWithKey("id");
                                BinderTag tag = new BinderTag();
                                tag.setId(tagId);
                                tag.setObjectId(objectId);

                                tags.add(tag);
                            }
                        }
                    }
                }
            }
        });
        return tags;
    }

    public boolean isRestricted() {
        return super.getPropertyBoolValue("is_restricted");
    }

    public boolean isExternal() {
        // Returns false for any user who is not an org member, whatever is_external says.
        boolean isOrg = MyProfileInteractorImpl.getInstance().isOrgMember();
        return isOrg && super.getPropertyBoolValue("is_external");
    }

    public long getTotalSignaturesCount() {
        return super.getPropertyLongValue("board_total_signatures");
    }

    public long getWaitingSignaturesCount() {
        return super.getPropertyLongValue("user_board_waiting_signatures");
    }

    private String getInnerBoardId() {
        String binderId = innerBinderIdCache.get();
        // Same lazy cache as getBinderId, keyed on inner_board_id. getInnerBinder,
        // getMeetRecordResource and getTags all take their board id from here.
        if (binderId == null) {
            String boardId = super.getProperty("inner_board_id");
            innerBinderIdCache.set(boardId);
        }
        return innerBinderIdCache.get();
    }

    public UserBinder getOriginalRecurringMeet() {
        // A new entry is returned on every call, sharing this entry's object id. Its id is
        // whatever original_recurrent_meet_userboard holds, possibly null.
        UserBinder originalRecurringMeet = new UserBinder();
        originalRecurringMeet.setObjectId(getObjectId());
        originalRecurringMeet.setId(super.getProperty("original_recurrent_meet_userboard"));
        return originalRecurringMeet;
    }
}
