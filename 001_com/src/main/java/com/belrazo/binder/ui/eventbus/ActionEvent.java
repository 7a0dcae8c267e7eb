/*
 * Defines a generic event object that carries an int action id, plus an optional source, tag and
 * Bundle of arguments, together with the table of action-id constants that name what happened.
 * Every id is built as EVENT_BASE plus an offset, so a receiver tells events apart by comparing
 * getId() with these constants. The id and source are fixed when the event is constructed and have
 * no setters. The tag and the arguments are attached afterwards through setters and stay null
 * until then.
 */
package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

public class ActionEvent {

    /**
     * Base added to every action id below, so all ids lie above 100. Because the offsets run up to
     * 99, the constants span 101 to 199, and changing the base shifts every id at once.
     */
    public static final int EVENT_BASE = 100;
    /**
     * Each id is EVENT_BASE plus its own offset; for example, ACTION_LOGOUT is 100 + 70 = 170. A
     * new constant needs an offset that no other constant here uses, because two events with the
     * same value could not be told apart through getId().
     */
    public static final int ACTION_SLIDING_MENU_BUTTON_CLICKED = EVENT_BASE + 1;
    public static final int ACTION_ADD_INVITEE = EVENT_BASE + 2;
    public static final int ACTION_REMOVE_INVITEE = EVENT_BASE + 3;
    public static final int ACTION_INVITEE_STATE_CHANGED = EVENT_BASE + 4;
    public static final int ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET = EVENT_BASE + 5;
    public static final int ACTION_GLOBAL_SEARCH = EVENT_BASE + 6;
    public static final int ACTION_COPY_RECORD_TO = EVENT_BASE + 7;
    public static final int ACTION_OPEN_TODO_DETAIL = EVENT_BASE + 8;
    public static final int ACTION_CLOSE_TODO_DETAIL = EVENT_BASE + 9;
    public static final int ACTION_TODO_COPY_MOVE = EVENT_BASE + 10;
    public static final int ACTION_BINDER_SELECTED = EVENT_BASE + 11;
    public static final int ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK = EVENT_BASE + 12;
    public static final int ACTION_TODO_ADD_ATTACHMENT = EVENT_BASE + 13;
    public static final int ACTION_COPY_CHAT_TO = EVENT_BASE + 14;
    public static final int ACTION_COPY_TODO_TO = EVENT_BASE + 15;

    public static final int ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET = EVENT_BASE + 17;
    public static final int ACTION_COPY_PAGE_TO = EVENT_BASE + 18;
    public static final int ACTION_COPY_FEED_RESOURCE_TO = EVENT_BASE + 19;
    public static final int ACTION_ADD_BUTTON_CLICKED = EVENT_BASE + 20;
    public static final int ACTION_IMPORT_BINDER_PAGES = EVENT_BASE + 21;
    public static final int ACTION_ON_WEBCLIP_CREATED = EVENT_BASE + 22;
    public static final int ACTION_ON_UPLOAD_RESOURCE = EVENT_BASE + 23;
    public static final int ACTION_COPY_FILE_TO = EVENT_BASE + 24;
    public static final int ACTION_COPY_FILE_FROM_FILES_TO = EVENT_BASE + 25;
    public static final int ACTION_MOVE_FILE_FROM_FILES_TO = EVENT_BASE + 26;
    public static final int ACTION_BINDER_SEARCH = EVENT_BASE + 27;
    public static final int ACTION_SCROLL_TO_FEED = EVENT_BASE + 28;
    public static final int ACTION_SWITCH_TO_TODO = EVENT_BASE + 29;
    public static final int ACTION_CATEGORY_SELECTED = EVENT_BASE + 30;
    public static final int ACTION_CURRENT_CATEGORY_CHANGED = EVENT_BASE + 31;
    public static final int ACTION_DELETE_BINDER_SUCCESS = EVENT_BASE + 32;
    public static final int ACTION_MOVE_PAGE_FROM_FILES_TO = EVENT_BASE + 33;
    public static final int ACTION_COPY_PAGE_FROM_FILES_TO = EVENT_BASE + 34;
    public static final int ACTION_ON_BINDER_DELETED = EVENT_BASE + 35;
    public static final int ACTION_ON_RENAME_BINDER_SUCCESS = EVENT_BASE + 36;
    public static final int ACTION_INVITEE_MEMBER_TO_LIVE_MEET = EVENT_BASE + 37;
    public static final int ACTION_INVITEE_MEMBERS_TO_ORG = EVENT_BASE + 38;
    public static final int ACTION_LIVE_MEET_COPY_PAGE_TO = EVENT_BASE + 39;
    public static final int ACTION_LIVE_MEET_IMPORT_BINDER_PAGES = EVENT_BASE + 40;
    public static final int ACTION_SAVE_AND_SHARE_BELRAZO_CLIP = EVENT_BASE + 41;
    public static final int ACTION_SNAP_SCREEN_TO = EVENT_BASE + 42;
    public static final int ACTION_CREATE_NEW_TEAM_SUCCESS = EVENT_BASE + 43;
    public static final int ACTION_INVITEE_MEMBERS_TO_TEAM = EVENT_BASE + 44;
    public static final int ACTION_IMPORT_AGENT_FILE = EVENT_BASE + 45;
    public static final int ACTION_MEET_STARTED = EVENT_BASE + 46;
    public static final int ACTION_MEET_ENDED = EVENT_BASE + 47;
    public static final int ACTION_UPDATE_UNREAD_MSG_BADGE = EVENT_BASE + 48;
    public static final int ACTION_UC_CALL_STATUS_UPDATE = EVENT_BASE + 49;
    public static final int ACTION_UC_NEW_CALL_LOG = EVENT_BASE + 50;
    public static final int ACTION_INVITEE_MEMBER_TO_UC_MEET = EVENT_BASE + 51;
    public static final int ACTION_UC_PBX_STATE = EVENT_BASE + 52;
    public static final int ACTION_MY_ROLE_UPDATED_IN_BINDER = EVENT_BASE + 53;
    public static final int ACTION_UPDATE_BINDERS_RESULT_COUNT = EVENT_BASE + 54;
    public static final int ACTION_UPDATE_CONTACTS_RESULT_COUNT = EVENT_BASE + 55;
    public static final int ACTION_GLS_CLICK_FEED = EVENT_BASE + 56;

    public static final int ACTION_LIVE_MEET_SHARE_AGENT_FILE = EVENT_BASE + 60;
    public static final int ACTION_INVITEE_MEMBER_TO_CALL = EVENT_BASE + 61;
    public static final int ACTION_CHAT_VOICE_BUTTON_HOLD = EVENT_BASE + 62;
    public static final int ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD = EVENT_BASE + 63;
    public static final int ACTION_ASSIGN_FIELD_LABEL_CHANGED = EVENT_BASE + 64;
    public static final int ACTION_ON_BINDER_COVER_CHANGE_SUCCESS = EVENT_BASE + 65;
    public static final int ACTION_INVITEE_MEMBER_TO_START_MEET = EVENT_BASE + 66;
    public static final int ACTION_PROXY_CHANGE = EVENT_BASE + 67;
    public static final int ACTION_HIDE_PAGE_COMMENT_VIEW = EVENT_BASE + 68;
    public static final int ACTION_JUMP_TO_PAGE = EVENT_BASE + 69;
    public static final int ACTION_LOGOUT = EVENT_BASE + 70;
    public static final int ACTION_TODO_DELETED = EVENT_BASE + 71;
    public static final int ACTION_BINDER_ADDFILL = EVENT_BASE + 72;
    public static final int ACTION_BINDER_CREATE = EVENT_BASE + 73;
    public static final int ACTION_JOIN_BINDER = EVENT_BASE + 74;
    public static final int ACTION_JOIN_ORG = EVENT_BASE + 75;
    public static final int ACTION_OPEN_BINDER = EVENT_BASE + 76;
    public static final int ACTION_ACCEPT_BINDER_COPYFILL = EVENT_BASE + 77;
    public static final int ACTION_ACCEPT_BINDER_OPEN = EVENT_BASE + 78;
    public static final int ACTION_FLOW_COPY_CHAT_TO = EVENT_BASE + 79;
    public static final int ACTION_BINDER_TODO_COPY_MOVE = EVENT_BASE + 80;
    public static final int ACTION_TODO_FLOW_DETAIL_ADD_ATTACHMENT = EVENT_BASE + 81;
    public static final int ACTION_INVITEE_EMAIL_TO_ASSIGN_FIELD = EVENT_BASE + 82;
    public static final int ACTION_FLOW_SHARE_AGENT_FILE = EVENT_BASE + 83;
    public static final int ACTION_FLOW_IMPORT_BINDER_PAGES = EVENT_BASE + 84;
    public static final int ACTION_FLOW_COPY_FEED_RESOURCE_TO = EVENT_BASE + 85;
    public static final int ACTION_FLOW_COPY_PAGE_TO = EVENT_BASE + 86;
    public static final int ACTION_REMOVE_LAST_BINDER_ON_TABLET = EVENT_BASE + 87;
    public static final int ACTION_TODO_CLOSED = EVENT_BASE + 88;
    public static final int ACTION_TODO_REOPENED = EVENT_BASE + 89;
    public static final int ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX = EVENT_BASE + 90;
    public static final int ACTION_EXCEED_USER_CLOUD_MAX = EVENT_BASE + 91;
    public static final int ACTION_BINDER_PURE_TODO_COPY_MOVE = EVENT_BASE + 92;
    public static final int ACTION_FLOW_DELETED = EVENT_BASE + 93;
    public static final int ACTION_FLOW_DETAIL_CLOSED = EVENT_BASE + 94;
    public static final int ACTION_SHOW_HIGHLIGHTS_BADGE = EVENT_BASE + 95;
    public static final int ACTION_CHECKLIST_TEMPLATE_SELECT = EVENT_BASE + 96;
    public static final int ACTION_FLOW_ATTACHMENT_DELETE = EVENT_BASE + 97;
    public static final int ACTION_BINDER_INITIATE_AUDIO_CALL = EVENT_BASE + 98;

    /**
     * Highest id in the table: 100 + 99 = 199.
     */
    public static final int ACTION_CHAT_FEED_LOADED = EVENT_BASE + 99;

    /**
     * ID used to identify the EVENT.
     */
    private int eventId;

    /**
     * Generic tag for extension
     */
    private Object tag;

    /**
     * The event source
     */
    private Object source;

    /**
     * The arguments associated to the event
     */
    private Bundle arguments;


    /**
     * Creates an event with no source and id -1. No ACTION constant equals -1, since all of them
     * are at least 101, so a receiver that switches on getId() matches no case for this event.
     */
    public ActionEvent() {
        this(null, -1);
    }

    /**
     * Creates an event with the given id and a null source. The id is not checked against the
     * constants, so any int is accepted.
     */
    public ActionEvent(int id) {
        this(null, id);
    }

    /**
     * Only place where the source and id are stored. Both other constructors delegate here, and
     * neither field has a setter, so both stay fixed for the life of the event.
     */
    public ActionEvent(Object source, int id) {
        this.source = source;
        this.eventId = id;
    }

    /**
     * Returns the id given at construction, or -1 when the no-argument constructor was used.
     */
    public int getId() {
        return eventId;
    }

    /**
     * Null unless the two-argument constructor was given a source.
     */
    public Object getSource() {
        return source;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * The tag is independent of the id and arguments and can be replaced at any time; it is null
     * until set.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Returns the same Bundle reference that was passed to setArguments, or null if that was never
     * called. Changes either side makes to that Bundle are seen by the other.
     */
    public Bundle getArguments() {
        return this.arguments;
    }

    /**
     * Stores the reference as given; passing null clears the arguments.
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

}
