/*
 * Gathers the constants that the UI layer reads in place of repeated literals: string keys for
 * intent extras, fragment arguments and preferences, and integer codes for activity results,
 * permission requests, menu items and groups, handler messages, invite kinds and actions. It also
 * holds image size limits, compression levels, grid cell sizes, fonts and colors. There is no
 * logic and no changing state. The classes that agree on a key or code get it from here, so the
 * side that puts a value and the side that reads it back see the same text or number. Many codes
 * are a base plus an offset, so changing a base moves every code built on it.
 */
package com.belrazo.binder.ui.common;

import android.graphics.Color;
import android.view.Menu;

/**
 * Holds only fields and one nested interface. Fields in an interface are implicitly public, static
 * and final, so a class that implements it can use the names unqualified, and any other class can
 * reach them through AppDefs.
 */
public interface AppDefs {

    /**
     * Each short code in the groups below holds a string identical to its own name, so a value
     * seen in a log or a bundle reads the same as the constant that produced it.
     */
    String BAA = "BAA";
    String BAM = "BAM";
    String BCA = "BCA";
    String BCM = "BCM";
    String BDA = "BDA";
    String BDM = "BDM";
    String BEA = "BEA";
    String BEM = "BEM";
    String BFA = "BFA";
    String BFM = "BFM";
    String BFDA = "BFDA";
    String BFDM = "BFDM";

    String BIA = "BIA";
    String BIM = "BIM";
    String BJA = "BJA";
    String BJM = "BJM";
    String BLA = "BLA";
    String BLM = "BLM";

    String BMA = "BMA";
    String BMM = "BMM";
    String BNA = "BNA";
    String BNM = "BNM";
    String BPA = "BPA";
    String BPM = "BPM";

    String BVA = "BVA";
    String BVM = "BVM";

    String CDM = "CDM";
    String CDA = "CDA";

    String CIA = "CIA";
    String CJM = "CJM";
    String CJA = "CJA";

    String CLM = "CLM";
    String CLA = "CLA";

    String GMM = "GMM";
    String GMA = "GMA";

    String GIM = "GIM";
    String GIA = "GIA";

    /**
     * Unlike the short codes around it, this key's value is lowercase text that differs from its
     * name.
     */
    String GLOBAL_SEARCH_FROM = "global_search_from";

    String SHA = "SHA";
    String SCA = "SCA";

    String MDM = "MDM";
    String MDA = "MDA";

    String MIM = "MIM";
    String MIA = "MIA";

    String MUM = "MUM";
    String MUA = "MUA";

    String MVM = "MVM";
    String MVA = "MVA";

    String PCM = "PCM";
    String PCA = "PCA";

    String PDM = "PDM";
    String PDA = "PDA";

    String MAM = "MAM";
    String MAA = "MAA";

    String PA = "PA";
    String PAA = "PAA";
    String PAM = "PAM";

    String MCM = "MCM";
    String MCA = "MCA";

    String SAA = "SAA";

    String MHA = "MHA";

    String TAA = "TAA";
    String TAM = "TAM";

    String TIA = "TIA";
    String TIM = "TIM";

    String TCPA = "TCPA";
    String TCMA = "TCMA";
    String TUPA = "TUPA";
    String TRPA = "TRPA";
    String TASA = "TASA";
    String TRMA = "TRMA";
    String TATA = "TATA";

    String SSA = "SSA";
    String SGA = "SGA";
    String SEA = "SEA";
    String SFA = "SFA";
    String SDA = "SDA";

    String TDLA = "TDLA";
    String TDAA = "TDAA";
    String TDDA = "TDDA";
    String TCRA = "TCRA";

    /**
     * The same 1024 as each entry of MAX_IMG_SIZE_PAGE below, but neither is defined from the
     * other, so changing one leaves the other as it is.
     */
    int PAGEIMG_MAX_SIZE = 1024;

    /**
     * Application state codes run 0, 1, 2 in the order active, inactive, background.
     */
    int UIApplicationStateActive = 0;
    int UIApplicationStateInactive = 1;
    int UIApplicationStateBackground = 2;

    /**
     * Group IDs are plain numbers from 8 to 17 and are not in declaration order, for example
     * timeline is 16 and call log is 17. An item from a menu built with one of them can be told
     * apart by MenuItem.getGroupId.
     */
    int SHELF_ITEM_MENU_GROUP_ID = 15;
    int TODO_LIST_MENU_GROUP_ID_TODO_ACTION = 8;
    int TEAM_MENU_GROUP_ID_ACTION = 9;
    int SEARCH_MENU_GROUP_ID_ACTION = 10;
    int MEET_INFO_MENU_GROUP_ID_ACTION = 11;
    int SELECT_CATEGORY_MENU_GROUP_ID_ACTION = 12;
    int CATEGORY_MGR_MENU_GROUP_ID_ACTION = 14;
    int MENU_GROUP_PARTICIPANT_LIST = 13;
    int CALL_LOG_MENU_GROUP_ID = 17;
    int TIMELINE_MENU_GROUP_ID = 16;

    /**
     * Menu.NONE is 0 on Android, so the share item IDs run from 1 (copy) to 10 (open in), and none
     * of them takes 0.
     */
    int SHARE_MENU_ID_COPY = Menu.NONE + 1;
    int SHARE_MENU_ID_SAVE_TO_ALBUM = Menu.NONE + 2;
    int SHARE_MENU_ID_EMAIL = Menu.NONE + 3;
    int SHARE_MENU_ID_MAIL_LINK = Menu.NONE + 4;
    int SHARE_MENU_ID_PUBLIC_LINK = Menu.NONE + 5;
    int SHARE_MENU_ID_PAGES_LINK = Menu.NONE + 6;
    int SHARE_MENU_ID_ORIGINAL_FILE_LINK = Menu.NONE + 7;
    int SHARE_MENU_ID_EMAIL_BELRAZO_CLIP = Menu.NONE + 8;
    int SHARE_MENU_ID_COPY_BELRAZO_CLIP_LINK = Menu.NONE + 9;
    int SHARE_MENU_ID_OPEN_IN = Menu.NONE + 10;


    /**
     * IDs in this block restart at Menu.NONE for each menu, so one number has several names:
     * MENU_ID_RENAME, MEET_MENU_ID_REMOVE and MENU_ID_MUTE are all 0, and MEET_MENU_ID_PROFILE and
     * MENU_ID_PHONE_NUMBER are both 1.
     */
    int MENU_ID_RENAME = Menu.NONE;
    int MENU_ID_UNGROUP = Menu.NONE + 1;

    int MENU_PAGE_GROUP = Menu.NONE + 10;
    int MEET_MENU_ID_REMOVE = Menu.NONE;
    int MEET_MENU_ID_PROFILE = Menu.NONE + 1;
    int MENU_ID_BELRAZO_AUDIO = Menu.NONE;
    int MENU_ID_PHONE_NUMBER = Menu.NONE + 1;
    int MENU_ID_WORK_PHONE_NUMBER = Menu.NONE + 2;
    int MENU_ID_EXT_PHONE_NUMBER = Menu.NONE + 3;
    /**
     * Leave-audio is 3, the same number as the extension phone item just above, and mute-all on
     * the next line is 2, the same as the work phone item. A handler that switches on the item ID
     * alone sees one number for each of these pairs.
     */
    int MENU_ID_LEAVE_AUDIO = Menu.NONE + 3;
    int MENU_ID_MUTE_ALL = Menu.NONE + 2;
    int MENU_ID_JOIN_AUDIO = Menu.NONE + 4;
    int MENU_ID_MUTE = Menu.NONE + 0;
    int MENU_ID_UNMUTE = Menu.NONE + 5;
    int MENU_ID_INVITE_AGAIN = Menu.NONE + 6;
    int MENU_ID_CHANGE_TO_HOST = Menu.NONE + 7;
    /**
     * Set to 1, not 8, even though it follows the host item at 7.
     */
    int MENU_ID_CHANGE_TO_PRESENTER = Menu.NONE + 1;

    /**
     * Also 0, the value of Menu.NONE.
     */
    int CREATE_BINDER_MENU_ID_REMOVE = Menu.NONE;

    /**
     * Conversation group IDs are offsets from a base of Menu.NONE (0): chat is 1, to-do detail 2,
     * feed action 6 and to-do action 7. Changing the base moves all four together.
     */
    int CONVERSATION_MENU_GROUP_ID_BASE = Menu.NONE;
    int CONVERSATION_MENU_GROUP_ID_TODO_DETAIL = CONVERSATION_MENU_GROUP_ID_BASE + 2;
    int CONVERSATION_MENU_GROUP_ID_CHAT = CONVERSATION_MENU_GROUP_ID_BASE + 1;
    int CONVERSATION_MENU_GROUP_ID_FEED_ACTION = CONVERSATION_MENU_GROUP_ID_BASE + 6;
    int CONVERSATION_MENU_GROUP_ID_TODO_ACTION = CONVERSATION_MENU_GROUP_ID_BASE + 7;

    /**
     * Key for passing the chosen search result tab between screens.
     */
    String SEARCH_RESULT_TAB = "search_result_tab";

    /**
     * Each size is a two-element array. final fixes only the reference, so the elements are shared
     * by every class that reads them, and a write to one element is seen everywhere.
     */
    int[] MAX_IMG_SIZE_BINDER_COVER = new int[]{320, 280};
    int[] MAX_IMG_SIZE_USER_AVATAR = new int[]{320, 280};
    int[] MAX_IMG_SIZE_PAGE_THUMBNAIL = new int[]{320, 280};
    int[] MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE = new int[]{280, 280};
    int[] MAX_IMG_SIZE_PAGE = new int[]{1024, 1024};
    /**
     * The small thumbnail keeps the same proportion as the large one: 164.05103 / 138 ≈ 1.1887755,
     * which is PAGE_SIZE_RATIO.
     */
    float[] PAGE_THUMBNAIL_SMALL_SIZE = new float[]{138.0f, 164.05103f};
    float[] PAGE_THUMBNAIL_LARGE_SIZE = new float[]{196.0f, 233.0f};
    float[] BINDER_GRID_VIEW_CELL_SIZE_PHONE = new float[]{139f, 183f};
    float[] BINDER_GRID_VIEW_CELL_SIZE_TABLET = new float[]{185f, 242f};
    float[] MEET_GRID_VIEW_CELL_SIZE_PHONE = new float[]{140, 140f};
    float[] MEET_GRID_VIEW_CELL_SIZE_TABLET = new float[]{180, 180};
    float[] AVATAR_GRID_VIEW_CELL_SIZE = {92f, 92f};
    float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_PHONE = {92f, 96f};
    float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_TABLET = {98f, 110f};
    /**
     * Equals 233 / 196, the second element of PAGE_THUMBNAIL_LARGE_SIZE over its first. For
     * example, 196 × 1.1887755 gives 233.0 and 138 × 1.1887755 gives about 164.051.
     */
    float PAGE_SIZE_RATIO = 1.1887755f;

    /**
     * 380 by 336 is a separate pair from the 320/280 limits in the arrays above, and it is not
     * derived from them.
     */
    int THUMBNAIL_WIDTH = 380;
    int THUMBNAIL_HEIGHT = 336;
    /**
     * Two separate quality levels, 90 for thumbnails and 85 for pages, so pages get the lower of
     * the two.
     */
    int THUMB_IMG_QUALITY = 90;
    int PAGE_IMG_QUALITY = 85;
    /**
     * The same 196 as the first element of PAGE_THUMBNAIL_LARGE_SIZE, written as an int literal
     * instead of read from the array.
     */
    int PAGE_THUMB_LARGE = 196;

    /**
     * Template codes 0 and 1. A reader that falls back to 0 lands on the sketch template.
     */
    int PAGE_TEMPLATE_SKETCH = 0;
    int PAGE_TEMPLATE_QUICK_NOTES = 1;

    /**
     * Avatar sizes double at each step: small 50, mid 100, large 200.
     */
    int USER_AVATAR_MID_SIZE = 100;
    int USER_AVATAR_LAG_SIZE = 200;
    int USER_AVATAR_SML_SIZE = 50;
    /**
     * Message codes are MSG_BASE plus 1 to 3, which gives 1011, 1012 and 1013. MSG_BASE itself is
     * not one of them.
     */
    int MSG_BASE = 1010;
    int MSG_PROCESS_BITMAP = MSG_BASE + 1;
    int MSG_PROCESS_BITMAP_COMPLETED = MSG_BASE + 2;
    int MSG_RECORD_COMPLETED = MSG_BASE + 3;

    String EXTRA_ANNOTATION_SDK = "caller_annotation_sdk";
    String EXTRA_NOTE_SDK = "caller_note_sdk";

    /**
     * Invite kinds are numbered 0 to 20 with no gaps, and 0 stands for none. A new kind needs a
     * number not already in this list.
     */
    int INVITE_TYPE_NONE = 0;
    int INVITE_TYPE_CREATE_BINDER = 1;
    int INVITE_TYPE_CREATE_CHAT = 2;
    int INVITE_TYPE_START_ADHOC_MEET = 3;
    int INVITE_TYPE_BINDER = 4;
    int INVITE_TYPE_JOIN_MEET = 5;
    int INVITE_TYPE_NEW_CONTACT = 6;
    int INVITE_TYPE_SCHEDULE_MEET = 7;
    int INVITE_TYPE_CREATE_ADHOC_MEET = 8;
    int INVITE_TYPE_SHARE_PUBLIC_LINK = 9;
    int INVITE_TYPE_GROUP_CHAT = 10;
    int INVITE_TYPE_FIRST_USER = 11;
    int INVITE_TYPE_TEAM_MEMBERS = 12;
    int INVITE_TYPE_TEAM_GROUP_CREATE = 13;
    int INVITE_TYPE_TEAM_GROUP_INVITE = 14;
    int INVITE_TYPE_CREATE_ORG = 15;
    int INVITE_TYPE_UC_MEET = 16;
    int INVITE_TYPE_MC = 17;
    int INVITE_TYPE_AUDIO_CALL = 18;
    int INVITE_TYPE_ASSIGN_FIELD = 19;
    int INVITE_TYPE_START_MEET = 20;

    /**
     * Panels 0 to 2 are real panels, and -1 stands apart from them as the invalid marker.
     */
    int PANEL_ID_MEET_CONTROL = 0;
    int PANEL_ID_LIVE_SHARING = 1;
    int PANEL_ID_VIDEO_PANEL = 2;
    int PANEL_ID_MEET_INVALID = -1;

    /**
     * Request codes follow two schemes. Some are REQUEST_CODE_BASE (100) plus an offset, and
     * others are small literals such as 2, 3 or 9. REQUEST_CODE_PICK_FILE is the literal 132, not
     * an offset.
     */
    int REQUEST_CODE_BASE = 100;
    /**
     * 100 + 0, so this code is 100.
     */
    int ACTIVITY_REQ_CODE_CHOOSE_BINDER_COVER = REQUEST_CODE_BASE + 0;
    int REQUEST_CODE_PICK_PHOTO = 2;
    int REQUEST_CODE_TAKE_PHOTO = 3;
    int REQUEST_CODE_PICK_PHOTOS = 7;
    int REQUEST_CODE_OPEN_IN = 9;
    int REQUEST_CODE_PICK_FILE = 132;
    int REQUEST_CODE_PICK_VIDEOS = 5;
    int REQUEST_CODE_TAKE_VIDEO = 6;
    int REQUEST_CODE_CROP_FROM_CAMERA = 4;
    int REQUEST_CODE_LOCATION = 10;
    int REQUEST_CODE_SELECT_REGION = 11;
    int REQUEST_CODE_OVERLAY_PERMISSION = 109;

    /**
     * Annotation request codes start from their own base of 200, so they run 201 to 204.
     */
    int ANNOTATION_REQUEST_CODE_BASE = 200;
    int ANNOTATION_PICK_IMAGE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE + 1;
    int ANNOTATION_EDIT_SIGNATURE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE + 2;
    int ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE + 3;
    int ANNOTATION_EDIT_INITIAL_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE + 4;

    /**
     * Action IDs 0, 1, 3 and 4 are literals. The camera, sharing, audio and signing actions are
     * ACTION_ID_BASE (100) plus 1 to 13, so ADD_FILE is 105 and STOP_FILE_SHARING is 104, even
     * though they appear in the other order.
     */
    int ACTION_ID_BASE = 100;
    int ACTION_ID_COPY_TO = 0;
    int ACTION_ID_MOVE_TO = 1;
    int ACTION_ID_DOCUMENT_SHARE = 3;
    int ACTION_ID_SCREEN_SHARE = 4;
    int ACTION_ID_FRAONT_CAMERA = ACTION_ID_BASE + 1;
    int ACTION_ID_BACK_CAMERA = ACTION_ID_BASE + 2;
    int ACTION_ID_CLOSE_CAMERA = ACTION_ID_BASE + 3;
    int ACTION_ID_ADD_FILE = ACTION_ID_BASE + 5;
    int ACTION_ID_STOP_FILE_SHARING = ACTION_ID_BASE + 4;
    int ACTION_ID_STOP_SCREEN_SHARING = ACTION_ID_BASE + 6;
    int ACTION_ID_UNMUTE = ACTION_ID_BASE + 7;
    int ACTION_ID_MUTE = ACTION_ID_BASE + 8;
    int ACTION_ID_MUTE_ALL = ACTION_ID_BASE + 9;
    int ACTION_ID_JOIN_AUDIO = ACTION_ID_BASE + 11;
    int ACTION_ID_LEAVE_AUDIO = ACTION_ID_BASE + 10;
    int ACTION_ID_SIGN_ADD_SIGNER = ACTION_ID_BASE + 12;
    int ACTION_ID_SIGN_SIGN_DOC = ACTION_ID_BASE + 13;

    /**
     * A literal 10, not an offset from REQUEST_CODE_BASE.
     */
    int ACTIVITY_REQ_CODE_ACTION_ID_DESKTOPS = 10;

    String ARG_EDITABLE = "editable";
    String ARG_ACTION_ID = "action_id";
    String ARG_ACTION_MODULE = "action_module";

    /**
     * Most keys here are short lowercase words, but EXTRA_WIDTH and EXTRA_HEIGHT use video_ keys
     * and EXTRA_AUTO_RECORDING uses startRecording.
     */
    String EXTRA_PATH = "path";
    String EXTRA_EDIT_TAG = "editmode";
    String EXTRA_DOWNLOAD_LINK = "downloadLink";
    String EXTRA_PAGE_TEMPLATE_TYPE = "pageTemplateType";
    String EXTRA_START_TIME = "startTime";
    String EXTRA_SOURCE_BOARD_ID = "sourceBoardId";
    String EXTRA_RECORD_NAME = "recordName";
    String EXTRA_DURATION = "duration";
    String EXTRA_AUTO_RECORDING = "startRecording";
    String EXTRA_DATA = "data";
    String EXTRA_WIDTH = "video_width";
    String EXTRA_HEIGHT = "video_height";
    String EXTRA_DATA_URL = "extra_data_url";

    String EXTRA_FLOATING_ORIENTATION = "floating_orientation";
    String EXTRA_INVITED_MEMBERS = "extra_invited_members";

    String ARG_FLATTENED = "flattened";


    String EXTRA_SHOW_INVITE_CONTACTS_FOR_FIRST_USER = "show_invite_contacts_for_first_user";
    String EXTRA_AUTO_LAUNCH = "auto_launch";
    String EXTRA_OPEN_IN_BIDNER = "extra_open_in_binder";
    String EXTRA_IS_PUSH_NOTIFICATION = "is_notification";

    String EXTRA_IS_APP_ACTIVE = "isAppActive";
    String EXTRA_XEAGENT_CALLER = "src";
    String EXTRA_EMAIL_VERIFY_FROM = "extra_email_verify_from";
    String EXTRA_SELECTED_CONTACT_NUMBER = "selected_contact_number";
    /**
     * Unlike the short keys around them, these keys carry the package name as a prefix.
     */
    String EXTRA_OPEN_IN_FILE_PATH = "com.belrazo.binder.open_in_file_path";

    String ARG_IS_SINGLE_SELECT = "single_select";
    String EXTRA_SHARE_RECEIVED_URIS = "com.belrazo.binder.share_received_uris";
    String TODO_ASSIGNEE_TEAM = "com.belrazo.binder.todo_assignee_team";


    String ARG_INPUT_BINDER_TOPIC = "input_binder_topic";
    String ARG_INITIAL_TOPIC = "initial_topic";
    String ARG_TODO_ID = "todo_id";
    String ARG_TODO_OBJECT_ID = "todo_object_id";
    String ARG_BINDER_OPTIONS_SRC = "binder_option_src";

    String ARG_BIZFRAGMENT_IS_IN_TAB = "arg_bizfragment_is_in_tab";
    String ARG_JUMP_TO_TAB = "arg_jump_to_tab";
    String ARG_EMAIL_PUBLIC_LINK_URL = "email_public_link_url";
    String ARG_EMAIL_PUBLIC_LINK_TYPE = "email_public_link_type";
    String ARG_PUBLIC_LINK = "public_link";
    String ARG_ORG_NAME = "org_name";
    String ARG_VIEW_SIGN_FILE = "view_sign_file";
    String ARG_IS_ORG_MEMBER = "is_org_member";
    String ARG_ORG_MEMBER_ONLY = "org_member_only";
    /**
     * Share link kinds are numbered from 1, so 0 matches none of the three.
     */
    int ARG_TYPE_SHARE_PAGE_PUBLIC_URL = 1;
    int ARG_TYPE_SHARE_RESOURCE_PUBLIC_URL = 2;
    int ARG_TYPE_SHARE_FILE_FOLDER_PUBLIC_URL = 3;
    String ARG_STANDALONE = "standalone";


    String ACM = "ACM";
    String ACA = "ACA";
    String PREF_JOIN_AUDIO_AUTO = "join_audio_auto";
    String EXTRA_CALL_PEER_NUMBER = "call_peer_number";
    String EXTRA_CALL_PEER_NAME = "call_peer_name";
    String EXTRA_CALL_IS_MUTED = "call_is_muted";
    String EXTRA_CALL_SPEAKER_ON = "call_speaker_on";
    String EXTRA_CALL_ITEM = "call_item";
    String EXTRA_CALL_PEER_USER = "call_peer_user";

    String ARG_MY_TURN_TO_SIGN = "my_turn_to_sign";
    String USER_AGENT_APP = "Acme Android";
    String USER_AGENT_SDK = "Acme SDK";
    String UPLOAD_FROM_MEET = "MEET";
    String UPLOAD_FROM_CHAT = "CHAT";
    String UPLOAD_FROM_TODO = "TODO";
    String UPLOAD_FROM_FILES = "FILES";
    String UPLOAD_FROM_PAGE_VIEW = "PAGE_VIEW";
    String UPLOAD_FROM_LIVE_SHARE = "LIVE_SHARE";

    String KEY_DECLINE_REASON = "KEY_DECLINE_REASON";
    String KEY_VIBRATE = "KEY_VIBRATE";
    String ARG_SELECT_CALLEE = "select_callee";
    String EXTRA_SIP_CALLEE = "sip_callee";
    String ARG_CONTACT_NUMBER = "contact_number";
    /**
     * Built from ACTION_ID_BASE, not REQUEST_CODE_BASE. Both bases are 100, so the value is 123.
     */
    int REQUEST_CODE_SIP_RECORD_AUDIO_PERMISSION = ACTION_ID_BASE + 23;
    /**
     * 100 + 25 and 100 + 24 give 125 and 124, and the accounts permission code on the next line
     * gives 128.
     */
    int REQUEST_CODE_DECLINE_SIGN_REASON = REQUEST_CODE_BASE + 25;
    int REQUEST_CODE_INVITE_TO_BINDER = REQUEST_CODE_BASE + 24;
    int REQUEST_PERMISSION_GET_ACCOUNTS = REQUEST_CODE_BASE + 28;
    /**
     * Format strings with one %s. String.format(MEET_LOG_FORMAT, "joined") gives "[Meet] joined",
     * and the native form gives "[Meet][Native] joined".
     */
    String MEET_LOG_FORMAT = "[Meet] %s";
    String NATIVE_MEET_LOG_FORMAT = "[Meet][Native] %s";
    String MEET_LOG_PLATFORM = "Android";
    String EXTRA_SCREEN_BMP_PATH = "screen_bmp_path";
    String EXTRA_SCREEN_BMP_THUMB_PATH = "screen_bmp_thumb_path";
    String KEY_SIGN_FILE = "KEY_SIGN_FILE";
    String KEY_SIGN_FILE_PATH = "KEY_SIGN_FILE_PATH";
    String KEY_SIGNATURE_PATH = "KEY_SIGNATURE_PATH";
    String KEY_INITIAL_PATH = "KEY_INITIAL_PATH";
    String KEY_IS_INITIAL_EDIT = "KEY_IS_INITIAL_EDIT";
    String ARG_DOWNLOAD_FOLDER = "downloads";
    String DOWNLOAD_ID = "download_id";
    String ARG_IS_PAGE_GROUP = "is_page_group";

    /**
     * 1000 × 60 × 30 = 1,800,000. The product is computed in int, fits well below
     * Integer.MAX_VALUE, and is then widened to long.
     */
    long JBH_AHEAD_TIME = 1000 * 60 * 30;

    /**
     * These keys are wrapped in @ signs, so they cannot match any of the plain keys above.
     */
    String EXTRA_SOURCE_MODULE = "@pageview_activity@";
    String EXTRA_PAGEVIEW_ADD_PAGE_CHECKED = "@pageview_addpage_checked@";
    String EXTRA_PAGEVIEW_INIT_PAGEINDEX = "@pageview_init_page_index@";
    String EXTRA_PAGEVIEW_POSITION_DELETE = "@pageview_page_delete_index@";
    String EXTRA_PAGEVIEW_THUMB_STATE = "@pageview_thumb_view_state@";
    String EXTRA_PAGEVIEW_COLOR_INDEX = "@pageview_annot_color_index@";
    String EXTRA_PAGEVIEW_TOOL_INDEX = "@pageview_annot_tool_index@";
    String EXTRA_PAGEVIEW_IS_EDITING = "@pageview_annot_is_editing@";


    String EXTRA_MAINACTIVITY_CONVERSATION_ID = "@mainactivity_conversation_id@";

    /**
     * A literal 1, separate from the REQUEST_CODE_BASE scheme.
     */
    int REQUEST_CODE_GET_CLICKED_ITEM = 1;
    String ARG_NEW_BINDER_TYPE = "new_binder_type";

    /**
     * New binder kinds are numbered 0 to 2, with 0 for project.
     */
    int NEW_BINDER_TYPE_PROJECT = 0;
    int NEW_BINDER_TYPE_TEAM = 1;
    int NEW_BINDER_TYPE_CHAT = 2;

    /**
     * Menu.NONE + 2 gives 2.
     */
    int MENU_ID_SHARE = Menu.NONE + 2;

    /**
     * Chooser and selection codes are REQUEST_CODE_BASE plus an offset: 101, 102, 103, 120, 121,
     * 122 and 126.
     */
    int REQUEST_CODE_CHOOSE_PHOTO = REQUEST_CODE_BASE + 1;
    int REQUEST_CODE_CHOOSE_FROM_OTHER_BINDER = REQUEST_CODE_BASE + 2;
    int REQUEST_CODE_CHOOSE_FROM_TEMPLATES = REQUEST_CODE_BASE + 3;
    int REQUEST_CODE_PICK_PHOTOS_PERMISSION = REQUEST_CODE_BASE + 20;
    int REQUEST_CODE_SELECT_CONTACT = REQUEST_CODE_BASE + 21;
    int REQUEST_CODE_SELECT_COUNTRY = REQUEST_CODE_BASE + 22;
    int REQUEST_CODE_SIGNER_CHOOSE = REQUEST_CODE_BASE + 26;

    String EXTRA_AUTO_EDIT_WEBDOC = "autoEditWebDoc";
    String EXTRA_AUTO_ENABLE_ANNOTATION = "autoEnableAnno";
    String EXTRA_AUTO_ENABLE_COMMENT = "autoEnableComment";
    String EXTRA_SCHEDULE_MEET_START_TIME = "extra_schedule_meet_start_time";
    String EXTRA_SELECTED_CATEGORY_SEQUENCE = "selectedCategorySequence";

    String LSA = "LSA";

    String EXTRA_BINDER_THUMBNAIL_PATH = "current_binder_thumbnail_path";

    String EXTRA_CATEGORY_SEQUENCE = "categorySequence";
    /**
     * REQUEST_CODE_BASE + 100 + 100 gives 300. The web clip and edit codes below follow at 301 and
     * 302.
     */
    int REQUEST_CODE_CHOOSE_WEB_NOTE = REQUEST_CODE_BASE + 100 + 100;
    String TITLE = "title";
    String ADDRESS = "address";
    String LNG = "lng";
    String LAT = "lat";
    String LOCATION = "location";
    String GEO_LOCATION = "geo_location";
    String ARG_TEXT_INPUT = "textInput";
    int REQUEST_CODE_WEB_CLIP = REQUEST_CODE_BASE + 101 + 100;
    int REQUEST_CODE_EDIT_WEB_NOTE = REQUEST_CODE_BASE + 102 + 100;

    /**
     * Permission request codes are REQUEST_CODE_BASE plus 4 to 8 here and plus 10 to 19 and 27
     * further down, giving 104–108, 110–119 and 127.
     */
    int REQUEST_CODE_RECORD_AUDIO_PERMISSION = REQUEST_CODE_BASE + 4;
    int REQUEST_CODE_TAKE_PHOTO_PERMISSION = REQUEST_CODE_BASE + 5;
    int REQUEST_CODE_TAKE_VIDEO_PERMISSION = REQUEST_CODE_BASE + 6;
    int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = REQUEST_CODE_BASE + 7;
    int REQUEST_CODE_READ_CONTACTS_PERMISSION = REQUEST_CODE_BASE + 8;

    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_CHAT = REQUEST_CODE_BASE + 17;
    int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION_IN_CHAT = REQUEST_CODE_BASE + 27;
    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_FILES = REQUEST_CODE_BASE + 18;
    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_PAGE_VIEW = REQUEST_CODE_BASE + 19;
    int REQUEST_CODE_PICK_VIDEO_PERMISSION = REQUEST_CODE_BASE + 15;
    int REQUEST_CODE_READ_PHONE_STATE_PERMISSION = REQUEST_CODE_BASE + 16;

    /**
     * A literal 8, not an offset from REQUEST_CODE_BASE.
     */
    int REQUEST_CODE_INSERT_PICTURE = 8;
    int REQUEST_CODE_CAMERA_PERMISSION = REQUEST_CODE_BASE + 10;
    int REQUEST_CODE_WRITE_CALENDAR_PERMISSION = REQUEST_CODE_BASE + 12;
    int REQUEST_CODE_READ_CALENDAR_PERMISSION = REQUEST_CODE_BASE + 13;
    int REQUEST_CODE_READ_CALL_PHONE_PERMISSION = REQUEST_CODE_BASE + 14;
    int REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION = REQUEST_CODE_BASE + 11;
    String SIP_CALL_ID = "sip_call_id";

    /**
     * Share group IDs counted from Menu.NONE: pages is 5 and chat is 4.
     */
    int PAGES_MENU_GROUP_ID_SHARE = Menu.NONE + 5;
    int CHAT_MENU_GROUP_ID_SHARE = Menu.NONE + 4;
    String EXTRA_PANEL_ID = "panel_id";

    String ARG_TEAM_AME = "team_name";

    /**
     * Argument keys for the invite flow. The invite kind stored under ARG_INVITE_TYPE is one of
     * the INVITE_TYPE codes above.
     */
    String ARG_INVITEES = "invitees";
    String ARG_INVITE_TYPE = "invite_type";
    String ARG_INVITEE_VO = "invitee_vo";
    String ARG_INVITE_ADD_EXISTING_MEMBERS_BY_BINDER_OBJECT_VO = "invite_add_existing_members_by_binder_object_vo";

    String ARG_CONTINUE_PREP_SIGN = "continue_prep_sign";
    String ARG_SIGN_IS_FIELD_ASSIGN = "sign_field_assign";
    String ARG_START_DIRECT_MESSAGE = "start_direct_message";
    String ARG_FEED_SEQUENCE = "feed_sequence";
    String ARG_BINDER_ID = "binder_id";
    String ARG_BOARD_ID = "board_id";
    String ARG_PAGE_UUID = "page_uuid";
    String ARG_PAGE_CHOICE_MODE = "page_choice_mode";
    String ARG_MAP_PLACE = "place";
    String ARG_UPLOAD_REQUEST_FROM = "REQUEST_FROM";

    String K_PREF_GOOGLE_CONTACTS_SHOWN = "pref_google_contact_shown";
    String TAG_MEMBER_PROFILE_FRAGMENT = "memberProfile";

    String EXTRA_RING_TYPE = "ring_type";

    String BUSINESS_PRO = "Business Pro";
    String BUSINESS_FREE = "Business";
    String INDIVIDUAL_FREE = "Individual";
    String FEEDBACK_CATEGORY_PRODUCT = "Product Feedback";
    String FEEDBACK_CATEGORY_BUG = "Bug";
    String FEEDBACK_CATEGORY_QUESTION = "Question";
    String FEEDBACK_CATEGORY_SALES_QUESTION = "Sales question";
    String FEEDBACK_CATEGORY_BILLING_REQUEST = "Billing request";

    /**
     * Two codes, 101 and 102, for where an email verification started.
     */
    int TYPE_EMAIL_VERIFY_FROM_JOIN_ORG = 101;
    int TYPE_EMAIL_VERIFY_FROM_SIGN_UP = 102;
    String ARG_BACK_FROM_FLOATING = "back_from_floating";

    String KEYWORD_BELRAZO = "acme";

    String KEY_MEET_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";
    String KEY_MEET_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    String BELRAZO_ADMINISTRATOR_EMAIL = "upgrade@vendor.example";

    /**
     * Five ARGB colors, each starting with alpha FF. As hex literals they are above
     * Integer.MAX_VALUE, so Java stores them as negative ints, the usual form of Android color
     * ints.
     */
    int GROUP_PAGE_COLORS[] = new int[]{0xFF004499, 0xFF425900, 0xFF660000, 0xFF630063, 0xFF7A5100};
    /**
     * Color.rgb sets alpha to 255, so these are 0xFFFFFFFF and 0xFFFFA500. They come from a method
     * call, so they are set when the interface is first initialized and are not inlined as
     * compile-time constants.
     */
    int COLOR_WHITE = Color.rgb(0xFF, 0xFF, 0xFF);
    int COLOR_ORANGE = Color.rgb(0xFF, 0xa5, 0x00);

    /**
     * Relative font paths with no leading slash.
     */
    String RegItFont = "fonts/ProximaNova-RegIt.otf";
    String BoldFont = "fonts/ProximaNova-Bold.otf";
    String RegFont="fonts/ProximaNova-Reg.otf";


    /**
     * A nested interface, implicitly public and static. Its codes 0 and 1 separate the plain page
     * view from the page view inside a live meet.
     */
    interface ModuleName {

        int PAGE_VIEW = 0;
        int LIVE_MEET_PAGE_VIEW = 1;
    }
}
