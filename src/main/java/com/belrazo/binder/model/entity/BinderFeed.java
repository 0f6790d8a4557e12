/*
 * Wraps one feed of a binder, reading its properties through the base-class getters by property
 * name and turning any referenced ids into entity handles. Each handle (member, comment, to-do,
 * file, page, resource) is built fresh on every call, with the feed's binder id as its object id
 * and the referenced id as its id. Nothing is cached here apart from two local-only values: a
 * convert status that overrides the core's, and an upload progress the core never supplies. A few
 * lookups go straight to the SDK instead, for the binder name, a folder name, the meet's user
 * binder and the signed-in user's token.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A feed of a binder (a message, or an activity on a file, page, to-do or meet): its type, its
 * actor and what it is about.
 */
public class BinderFeed extends EntityBase {
    /**
     * Holds -1 until setConvertStatus is called, and -1 means no local status is set. Any value of
     * zero or more then hides the core's convert_status. Setting a negative value brings the
     * core's value back.
     */
    private int localConvertStatus = -1;
    /**
     * Starts at 0 and only changes through setFileUploadProgress. No property of the core feeds
     * it.
     */
    private float uploadProgress;

    public int getType() {
        return super.getPropertyIntValue("feed_type");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public long getTimestamp() {
        return super.getPropertyLongValue("created_time");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public String getBinderId() {
        // A feed's object id is its binder's id, which is why every handle built below is given
        // mObjectId.
        return mObjectId;
    }

    public String getBinderName() {
        // Queries the binder itself, with an empty item id, for its "name" property.
        return mBinderSdk.getPropertyStringValue(mObjectId, "", "name");
    }

    public BinderObject getBinderObject() {
        // A new handle on each call, with only its object id set.
        BinderObject binder = new BinderObject();
        binder.setObjectId(mObjectId);
        return binder;
    }

    public boolean isServerFeed() {
        return super.getPropertyBoolValue("is_server_feed");
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public long getFavoriteTimestamp() {
        return super.getPropertyLongValue("favorite_time");
    }

    public String getActorId() {
        return super.getProperty("actor");
    }

    public BinderMember getActor() {
        return member("actor");
    }

    public boolean isSentFromMyself() {
        // getActor gives null when the feed has no actor, so the null check makes such feeds count
        // as not sent by the user.
        BinderMember actor = getActor();
        return actor != null && actor.isMyself();
    }

    public BinderMember getDelegate() {
        return member("delegate");
    }

    public BinderMember getEffectedUser() {
        return member("effected_user");
    }

    public BinderMember getBotUser() {
        return member("bot_user");
    }

    /**
     * Shared by the member getters. A null or empty id gives null, and otherwise a new member in
     * the feed's binder. For example, actor "u1" gives a member whose object id is the binder id
     * and whose id is "u1".
     */
    private BinderMember member(String key) {
        String id = super.getProperty(key);
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        BinderMember member = new BinderMember();
        member.setObjectId(mObjectId);
        member.setId(id);
        return member;
    }

    /**
     * The caller passes a fresh entity to fill. When the property is null or empty, that entity is
     * dropped and null is returned, so callers must null-check.
     */
    private <T extends EntityBase> T item(String key, T entity) {
        String id = super.getProperty(key);
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        entity.setObjectId(mObjectId);
        entity.setId(id);
        return entity;
    }

    public BinderComment getBinderComment() {
        return item("comment", new BinderComment());
    }

    public BinderComment getPageComment() {
        return item("page_comment", new BinderComment());
    }

    public boolean isPageComment() {
        return StringUtils.isNotEmpty(super.getProperty("page_comment"));
    }

    public BinderComment getTodoComment() {
        return item("todo_comment", new BinderComment());
    }

    public BinderTodo getTodo() {
        return item("todo", new BinderTodo());
    }

    public BinderTodo getActivityTodo() {
        return getTodo();
    }

    public boolean isTodoFeed() {
        return StringUtils.isNotEmpty(super.getProperty("todo"));
    }

    public boolean isTodoAttachmentDeleted() {
        return super.getPropertyBoolValue("is_todo_attachment_deleted");
    }

    public BinderFile getFile() {
        return item("file", new BinderFile());
    }

    public String getFileName() {
        BinderFile file = getFile();
        return file != null ? file.getName() : null;
    }

    public String getFolderName() {
        // The folder's name is read from the feed's own binder by folder id. The result is null
        // when the feed has no folder.
        String folderId = super.getProperty("folder");
        return StringUtils.isEmpty(folderId) ? null
                : mBinderSdk.getPropertyStringValue(mObjectId, folderId, "name");
    }

    public BinderResource getResource() {
        return item("resource", new BinderResource());
    }

    public String getResourceName() {
        BinderResource res = getResource();
        return res != null ? res.getName() : null;
    }

    public BinderResource getOriginalResource() {
        BinderFile file = getFile();
        // Taken from the feed's file (its "original_resource"), not from a property of the feed,
        // so it is null whenever the feed has no file.
        return file != null ? file.getOriginalResource() : null;
    }

    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        // Builds every page handle only to take the first one.
        return pages.isEmpty() ? null : pages.get(0);
    }

    public List<BinderPage> getPages() {
        List<BinderPage> pages = new ArrayList<>();
        // A null id list is treated as empty, and the handles keep the ids' order.
        List<String> ids = super.getPropertyStringArrayValue("pages");
        if (ids != null) {
            for (String id : ids) {
                BinderPage page = new BinderPage();
                page.setObjectId(mObjectId);
                page.setId(id);
                pages.add(page);
            }
        }
        return pages;
    }

    public int getPageCount() {
        // Builds all page handles just to count them.
        return getPages().size();
    }

    public List<BinderFile> getFiles() {
        List<BinderFile> files = new ArrayList<>();
        List<String> ids = super.getPropertyStringArrayValue("files");
        if (ids != null) {
            for (String id : ids) {
                BinderFile file = new BinderFile();
                file.setObjectId(mObjectId);
                file.setId(id);
                files.add(file);
            }
        }
        return files;
    }

    public List<BinderResource> getEmailAttachments() {
        List<BinderResource> resources = new ArrayList<>();
        List<String> ids = super.getPropertyStringArrayValue("email_attachments");
        if (ids != null) {
            for (String id : ids) {
                BinderResource res = new BinderResource();
                res.setObjectId(mObjectId);
                res.setId(id);
                resources.add(res);
            }
        }
        return resources;
    }

    public boolean isMeetFeed() {
        return StringUtils.isNotEmpty(super.getProperty("meet_board"));
    }

    public UserBinder getMeet() {
        // "meet_board" holds the id of another binder, the meet's, not this feed's binder.
        String meetBinderId = super.getProperty("meet_board");
        if (StringUtils.isEmpty(meetBinderId)) {
            return null;
        }
        UserBinder meet = new UserBinder();
        // The user binder lives in the signed-in user's list, so its object id is the user id. Its
        // id is that meet binder's "user_board" property.
        meet.setObjectId(mBinderSdk.getUserId());
        meet.setId(mBinderSdk.getPropertyStringValue(meetBinderId, "", "user_board"));
        return meet;
    }

    public int getPinnedFeedContentType() {
        return super.getPropertyIntValue("pin_content_type");
    }

    public int getConvertStatus() {
        // For example, after setConvertStatus(10) this returns 10 whatever the core reports.
        // Before any call it returns the core's "convert_status".
        return localConvertStatus >= 0 ? localConvertStatus : super.getPropertyIntValue("convert_status");
    }

    public void setConvertStatus(int status) {
        localConvertStatus = status;
    }

    public float getTotalProgress() {
        return uploadProgress;
    }

    public void setFileUploadProgress(float progress) {
        uploadProgress = progress;
    }

    public String getBoardViewTokens() {
        return super.getProperty("board_view_tokens");
    }

    public String getViewTokenSequence() {
        return super.getProperty("view_token_sequence");
    }

    public String getCurrentUserId() {
        return mBinderSdk.getUserId();
    }

    public String getCurrentUserToken() {
        // Reads "access_token" from the signed-in user's object, with an empty item id.
        return mBinderSdk.getPropertyStringValue(mBinderSdk.getUserId(), "", "access_token");
    }

    public long getCreatedTime() {
        // Same value as getTimestamp, taken from "created_time".
        return getTimestamp();
    }

    public boolean isPinned() {
        return super.getPropertyBoolValue("is_pinned");
    }

    /**
     * The meet this feed is about has been deleted.
     */
    public boolean isMeetDeleted() {
        String meetBinderId = super.getProperty("meet_board");
        // True only when a meet binder id is set and that binder's "board_id" reads empty. A feed
        // without a meet gives false.
        return StringUtils.isNotEmpty(meetBinderId)
                && StringUtils.isEmpty(mBinderSdk.getPropertyStringValue(meetBinderId, "", "board_id"));
    }

    public SignatureFile getOriginalSignatureFile() {
        // A null or empty "signature" id gives null, and otherwise a new handle in the feed's
        // binder.
        String id = super.getProperty("signature");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        SignatureFile file = new SignatureFile();
        file.setObjectId(mObjectId);
        file.setId(id);
        return file;
    }
}
