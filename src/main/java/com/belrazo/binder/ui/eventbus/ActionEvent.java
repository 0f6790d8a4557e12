/*
 * Plain event object that carries an integer action id, an optional source, an optional tag and an
 * optional Bundle of arguments. The id and source are fixed by a constructor. The tag and
 * arguments start null and can be set afterwards. The constants list every known action id as an
 * offset from EVENT_BASE. Nothing here dispatches the event; a receiver tells actions apart only
 * by comparing getId() with these constants.
 */
package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

/**
 * Base action event
 */
public class ActionEvent {
    private Object source;
    private int id;
    private Object tag;
    private Bundle arguments;

    /**
     * Each action id below is EVENT_BASE plus an offset, so ids start at 0x64 (100). For example,
     * ACTION_ADD_INVITEE is 100 + 2 = 102 and ACTION_EXCEED_USER_CLOUD_MAX is 100 + 0x49 = 173.
     */
    public static final int EVENT_BASE = 0x64;

    /**
     * Offsets are not declared in numeric order, and some offsets such as 0x10 have no constant.
     * Check the whole list before choosing an offset for a new action, because two actions that
     * share a value cannot be told apart through getId().
     */
    public static final int ACTION_SLIDING_MENU_BUTTON_CLICKED = EVENT_BASE + 0x01;

    public static final int ACTION_ADD_INVITEE = EVENT_BASE + 0x02;
    public static final int ACTION_REMOVE_INVITEE = EVENT_BASE + 0x03;
    public static final int ACTION_INVITEE_STATE_CHANGED = EVENT_BASE + 0x04;

    public static final int ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET = EVENT_BASE + 0x05;

    public static final int ACTION_GLOBAL_SEARCH = EVENT_BASE + 0x06;
    public static final int ACTION_COPY_RECORD_TO = EVENT_BASE + 0x07;
    public static final int ACTION_OPEN_TODO_DETAIL = EVENT_BASE + 0x08;
    public static final int ACTION_CLOSE_TODO_DETAIL = EVENT_BASE + 0x09;
    public static final int ACTION_TODO_COPY_MOVE = EVENT_BASE + 0x0A;
    public static final int ACTION_BINDER_SELECTED = EVENT_BASE + 0x0B;
    public static final int ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK = EVENT_BASE + 0x0C;
    public static final int ACTION_TODO_ADD_ATTACHMENT = EVENT_BASE + 0x0D;
    public static final int ACTION_COPY_CHAT_TO = EVENT_BASE + 0x0E;
    public static final int ACTION_COPY_TODO_TO = EVENT_BASE + 0x0F;
    public static final int ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET = EVENT_BASE + 0x11;
    public static final int ACTION_COPY_PAGE_TO = EVENT_BASE + 0x12;
    public static final int ACTION_COPY_FEED_RESOURCE_TO = EVENT_BASE + 0x13;
    public static final int ACTION_ADD_BUTTON_CLICKED = EVENT_BASE + 0x14;
    public static final int ACTION_IMPORT_BINDER_PAGES = EVENT_BASE + 0x15;
    public static final int ACTION_ON_WEBCLIP_CREATED = EVENT_BASE + 0x16;
    public static final int ACTION_ON_UPLOAD_RESOURCE = EVENT_BASE + 0x17;
    public static final int ACTION_COPY_FILE_TO = EVENT_BASE + 0x18;
    public static final int ACTION_COPY_FILE_FROM_FILES_TO = EVENT_BASE + 0x19;
    public static final int ACTION_MOVE_FILE_FROM_FILES_TO = EVENT_BASE + 0x1A;

    public static final int ACTION_BINDER_SEARCH = EVENT_BASE + 0x1B;
    public static final int ACTION_CATEGORY_SELECTED = EVENT_BASE + 0x1E;

    public static final int ACTION_SCROLL_TO_FEED = EVENT_BASE + 0x1C;
    public static final int ACTION_SWITCH_TO_TODO = EVENT_BASE + 0x1D;
    public static final int ACTION_CREATE_NEW_TEAM_SUCCESS = EVENT_BASE + 0x2B;

    public static final int ACTION_CURRENT_CATEGORY_CHANGED = EVENT_BASE + 0x1F;
    public static final int ACTION_MOVE_PAGE_FROM_FILES_TO = EVENT_BASE + 0x21;
    public static final int ACTION_COPY_PAGE_FROM_FILES_TO = EVENT_BASE + 0x22;
    
    public static final int ACTION_DELETE_BINDER_SUCCESS = EVENT_BASE + 0x20;
    public static final int ACTION_ON_RENAME_BINDER_SUCCESS = EVENT_BASE + 0x24;
    public static final int ACTION_INVITEE_MEMBER_TO_LIVE_MEET = EVENT_BASE + 0x25;
    public static final int ACTION_INVITEE_MEMBERS_TO_ORG = EVENT_BASE + 0x26;

    public static final int ACTION_LIVE_MEET_COPY_PAGE_TO = EVENT_BASE + 0x27;
    public static final int ACTION_LIVE_MEET_IMPORT_BINDER_PAGES = EVENT_BASE + 0x28;
    public static final int ACTION_INVITEE_MEMBERS_TO_TEAM = EVENT_BASE + 0x2C;
    public static final int ACTION_IMPORT_AGENT_FILE = EVENT_BASE + 0x2D;
    public static final int ACTION_MEET_STARTED = EVENT_BASE + 0x2E;
    
    public static final int ACTION_MEET_ENDED = EVENT_BASE + 0x2F;
    
    public static final int ACTION_SNAP_SCREEN_TO = EVENT_BASE + 0x2A;
    public static final int ACTION_SAVE_AND_SHARE_BELRAZO_CLIP = EVENT_BASE + 0x29;

    public static final int ACTION_UPDATE_UNREAD_MSG_BADGE = EVENT_BASE + 0x30;

    public static final int ACTION_UC_CALL_STATUS_UPDATE = EVENT_BASE + 0x31;
    public static final int ACTION_UC_NEW_CALL_LOG = EVENT_BASE + 0x32;
    public static final int ACTION_INVITEE_MEMBER_TO_UC_MEET = EVENT_BASE + 0x33;
    
    public static final int ACTION_MY_ROLE_UPDATED_IN_BINDER = EVENT_BASE + 0x35;
    public static final int ACTION_UPDATE_BINDERS_RESULT_COUNT = EVENT_BASE + 0x36;
    public static final int ACTION_UPDATE_CONTACTS_RESULT_COUNT = EVENT_BASE + 0x37;
    public static final int ACTION_GLS_CLICK_FEED = EVENT_BASE + 0x38;

    public static final int ACTION_UC_PBX_STATE = EVENT_BASE + 0x34;
    
    public static final int ACTION_CHAT_VOICE_BUTTON_HOLD = EVENT_BASE + 0x3E;
    public static final int ACTION_INVITEE_MEMBER_TO_CALL = EVENT_BASE + 0x3D;

    public static final int ACTION_LIVE_MEET_SHARE_AGENT_FILE = EVENT_BASE + 0x3C;

    public static final int ACTION_HIDE_PAGE_COMMENT_VIEW = EVENT_BASE + 0x44;

    public static final int ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD = EVENT_BASE + 0x3F;
    public static final int ACTION_ASSIGN_FIELD_LABEL_CHANGED = EVENT_BASE + 0x40;
    public static final int ACTION_ON_BINDER_COVER_CHANGE_SUCCESS = EVENT_BASE + 0x41;
    public static final int ACTION_INVITEE_MEMBER_TO_START_MEET = EVENT_BASE + 0x42;

    public static final int ACTION_PROXY_CHANGE = EVENT_BASE + 0x43;

    public static final int ACTION_JUMP_TO_PAGE = EVENT_BASE + 0x45;
    public static final int ACTION_ON_BINDER_DELETED = EVENT_BASE + 0x23;
    
    public static final int ACTION_LOGOUT = EVENT_BASE + 0x46;
    public static final int ACTION_TODO_DELETED = EVENT_BASE + 0x47;

    public static final int ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX = EVENT_BASE + 0x48;

    public static final int ACTION_EXCEED_USER_CLOUD_MAX = EVENT_BASE + 0x49;


    /**
     * Uses id -1, which is below EVENT_BASE and so matches none of the action constants. The
     * source is null.
     */
    public ActionEvent() {
        this(null, -1);
    }

    /**
     * Creates the event with no source, so receivers that read getSource() must allow null.
     */
    public ActionEvent(int id) {
        this(null, id);
    }

    /**
     * Source and id have no setters and stay as given here. Tag and arguments start null and are
     * filled in through their setters.
     */
    public ActionEvent(Object src, int id) {
        this.source = src;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Object getSource() {
        return source;
    }

    /**
     * Extra payload beyond the id; it is null until setTag is called.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Null unless setArguments was called.
     */
    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Stores the Bundle reference as given. Later changes the caller makes to that Bundle are seen
     * by anyone reading the event.
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
