/*
 * Holds the string names of analytics events as static fields, grouped by value prefix for login,
 * notifications, gifts, payments, sharing, live viewing, home tabs and video preparation. It also
 * holds three int message codes and three enums for payment channel, payment status and video
 * source. No method runs here, so every member is a value to read. Three strings are String.format
 * templates with one %s slot. Several strings are declared without final, so those fields can be
 * reassigned.
 */
package com.bralefen.statistics;

/**
 * Final, so it cannot be subclassed. No constructor is declared, so Java still supplies a public
 * no-argument one. Every member is static, so an instance would carry no state of its own.
 */
public final class Events {

    /**
     * Each value is the exact event string, and the constant name is only a handle. Several names
     * differ from their values: for example RESET_PWD_SUCESS holds reset_pwd_success. Anything
     * that compares event strings must use the values, not the spelling of the names.
     */
    public static final String VIDEO_PUBLISH_CLICK = "video_publish_click";
    public static final String ENTER_FORGET_PWD_ACTIVITY = "enter_forget_pwd_activity";
    public static final String RESET_PWD_SUCESS = "reset_pwd_success";
    public static final String SMS_LOGIN_SUCESS = "sms_login_success";

    public static final String VIDEO_PUBLISH_CANCEL = "video_publish_cancel";
    public static final String ENTER_PIC_CREATE = "enter_pic_create";
    public static final String SEND_PIC_CLICK = "send_pic_click";
    public static final String SEND_PIC_CANCEL = "send_pic_cancel";
    /**
     * These four topic names are package-private, unlike their neighbours, so only classes in
     * com.bralefen.statistics can refer to them.
     */
    static final String TOPIC_CLICK = "topic_click";
    static final String REWARD_TOPIC_CLICK = "reward_topic_click";
    static final String NORMAL_TOPIC_CLICK = "normal_topic_click";
    static final String TOPIC_LIVINGPICKCOVER_CLICK = "topic_livingpickcover_click";
    /**
     * One-slot template: String.format(ACTIVE_SUCESS, "x") gives active_success_x. If the constant
     * is used unformatted, its text still contains the literal %s.
     */
    public static final String ACTIVE_SUCESS = "active_success_%s";
    /**
     * Also a one-slot template, filled the same way as ACTIVE_SUCESS.
     */
    public static final String LOGIN_SUCESS = "login_success_%s";
    public static final String LOGIN_PHONE_SUCC = "login_phone_succ";
    /**
     * This value and the next one end in _succ rather than the _success suggested by the name.
     */
    public static final String LOGIN_WECHAT_SUCESS = "login_wechat_succ";
    public static final String LOGIN_WEIBO_SUCESS = "login_weibo_succ";

    public static final String LOGIN_REGISTER_CLICK = "login_register_click";
    public static final String LOGIN_PHONE_LOGIN_CLICK = "login_phone_login_click";
    public static final String LOGIN_CLICK_SMS = "login_click_sms";
    public static final String LOGIN_CLICK_PHONE = "login_click_phone";
    public static final String LOGIN_CLICK_WEIXIN = "login_click_weixin";
    public static final String LOGIN_CLICK_WEIBO = "login_click_weibo";
    public static final String LOGIN_CLICK_QQ = "login_click_qq";
    /**
     * Both jump values also end in _succ.
     */
    public static final String LOGIN_JUMP_WEIBO_SUCESS = "login_jump_weibo_succ";
    public static final String LOGIN_JUMP_WEIXIN_SUCESS = "login_jump_weixin_succ";
    public static final String LOGIN_CLICK_WEIXIN_INSTALL = "login_click_weixin_install";
    public static final String LOGIN_CLICK_WEIXIN_CANCEL = "login_click_weixin_cancel";
    public static final String LOGIN_CLICK_WEIXIN_DENY = "login_click_weixin_deny";
    public static final String LOGIN_CLICK_OTHER = "login_click_other";
    public static final String LOGIN_CLICK_QIHOO = "login_click_qihoo";


    public static final String ENTER_FROM_NOTIFICATION = "enter_from_notification";
    public static final String RECEIVE_NOTIFICATION = "receive_notification";
    public static final String DISPLAY_NOTIFICATION = "display_notification";


    public static final String AUDIENCE_GIFT_BTN_CLICK = "audience_gift_btn_click";
    public static final String AUDIENCE_GIFT_SEND_CLICK = "audience_gift_send_click";
    public static final String AUDIENCE_GIFT_SEND_BURST_CLICK = "audience_gift_send_burst_click";
    public static final String AUDIENCE_GIFT_SEND_SUCCESS = "audience_gift_send_success";
    public static final String AUDIENCE_GIFT_SHOW_NO_ENOUGH_DIALOG = "audience_gift_show_no_enough_dialog";
    public static final String AUDIENCE_GIFT_READPACKET_CLICK = "audience_gift_readpacket_click";
    public static final String AUDIENCE_GIFT_READPACKET_SEND_SUCCESS = "audience_gift_readpacket_send_success";

    public static final String PAYMENT_BTN_CLICK = "payment_btn_click";
    public static final String PAYMENT_NO_ENOUGH_DIALOG_RECHARGE_CLICK = "payment_no_enough_dialog_recharge_click";
    public static final String PAYMENT_NO_ENOUGH_DIALOG_CANCEL_CLICK = "payment_no_enough_dialog_cancel_click";

    public static final String REDPACKET_SEND_FOR_ANCHOR_NO_ENOUGH = "redpacket_send_for_anchor_no_enough";
    public static final String REDPACKET_SEND_FOR_GROUP_NO_ENOUGH = "redpacket_send_for_group_no_enough";
    public static final String REDPACKET_SEND_FOR_ANCHOR = "redpacket_send_for_anchor";
    public static final String REDPACKET_SEND_FOR_GROUP = "redpacket_send_for_group";

    /**
     * This field is declared without final, as are the share, payment-event, explore, withdraw,
     * ranking, live-close and invite strings below and the three redpacket strings further down.
     * Such fields are not compile-time constants, so they cannot be used as switch case labels.
     * Being public, they can be reassigned from anywhere in the app, and every later read sees the
     * new value.
     */
    public static String WATCH_SHARE_CLICK = "watch_share_click";

    public static String SHARE_COPY_LINK = "share_copy_link";
    public static String SHARE_FORWARD = "sharep_forward";
    public static String VIDEO_OVER_SHARE = "video_over_share";
    public static String SHARE_OTHER_PERSON = "share_other_person";
    public static String ME_SHARE = "me_share";
    public static String SHARE_CONTENT_SUCESS = "share_content_success";
    public static String SHARE_CONTENT_FAILED = "share_content_failed";
    public static String SHARE_CONTENT_CANCEL = "share_content_cancel";

    public static String PAYMENT_EVENT = "payment_event";
    public static String EXPLORE_SEE_ALL = "explore_see_all";
    public static String EXPLORE_ADD_FRIENDS = "explore_add_friends";

    public static String ME_WITHDRAW = "me_withdraw";
    public static String SETTING_WITHDRAW = "setting_withdraw";

    public static String HOME_RANKING_CLICK = "home_ranking_click";
    public static String EXPLORE_RANKING_CLICK = "explore_ranking_click";

    public static String LIVE_CLOSE_CLICK = "live_close_click";
    public static String LIVE_CLOSE_CONFIRM = "live_close_confirm";
    public static String LIVE_CLOSE_CANCEL = "live_close_cancel";
    public static String LIVE_CLOSE_SHARE_WEIBO = "live_close_share_weibo";
    public static String LIVE_CLOSE_SHARE_WEIXIN = "live_close_share_weixin";
    public static String LIVE_CLOSE_SHARE_WEIXIN_CIRCLE = "live_close_share_weixin_circle";
    public static String LIVE_CLOSE_SHARE_QQZONE = "live_close_share_qqzone";
    public static String LIVE_CLOSE_SHARE_QQ = "live_close_share_qq";

    public static String INVITE_SHARE_WEIBO = "invite_share_weibo";
    public static String INVITE_SHARE_WEIXIN = "invite_share_weixin";
    public static String INVITE_SHARE_CIRCLE = "invite_share_circle";
    public static String INVITE_SHARE_QQ = "invite_share_qq";
    public static String INVITE_SHARE_QZONE = "invite_share_qzone";
    public static String INVITE_CODE_CONFIRM = "invite_code_confirm";
    public static String INVITE_CODE_CONFIRM_SUC = "invite_code_confirm_suc";
    public static String INVITE_CODE_CANCEL = "invite_code_cancel";

    public static final String SHARE_EVENT = "share_event";
    public static final String ONE_SHARE_DIALOG_CLICK = "one_share_dialog_click";
    public static final String ONE_SHARE_DIALOG_DISPLAY = "one_share_dialog_display";

    public static final String ENTER_LOGIN_ACTIVITY = "enter_login_activity";


    public static final String ENTER_LOGIN_REGISTER_ACTIVITY = "enter_login_register_activity";

    public static final String ENTER_REGISTER_ACTIVITY = "enter_register_activity";
    public static final String ENTER_SMS_LOGIN_ACTIVITY = "enter_sms_login_activity";
    public static final String ENTER_VALIDATE_CODE_ACTIVITY = "enter_validate_code_activity";

    /**
     * Template for feed actions: String.format(FEED_LIST_ACTION, FEED_ACTION_PRAISE) gives
     * feed_list_action_praise. The three FEED_ACTION values that follow are the bare suffixes for
     * that slot, not complete names.
     */
    public static final String FEED_LIST_ACTION = "feed_list_action_%s";
    public static final String FEED_ACTION_COMMENT = "comment";
    public static final String FEED_ACTION_FORWARD = "forward";
    public static final String FEED_ACTION_PRAISE = "praise";
    /**
     * The value cover_pic_clicked does not follow the constant's name, so matching must use the
     * value.
     */
    public static final String COVER_CLICK = "cover_pic_clicked";

    public static final String ENTER_VIDEO_PUBLISH = "enter_video_publish";
    public static final String SHARE_CONTENT_EVENT = "share_content_event";
    public static final String FOCUSE_EVENT = "focuse_event";
    public static final String CANCEL_FOCUSE_EVENT = "cancel_focuse_event";
    public static final String CLICK_NO_LIVE_HINT = "click_no_live_hint";
    public static final String CLICK_NO_NEW_HINT = "click_no_new_hint";
    public static final String CLICK_TODAY_USER_HINT = "click_today_user_hint";
    public static final String REPLAY_SUCESS_EVENT = "replay_success_event";
    public static final String LIVE_PLAY_SUCESS_EVENT = "live_play_success_event";
    public static final String LIVE_MESSAGE_DISPLAYED = "live_message_displayed";
    public static final String LIVE_MESSAGE_RECEIVED = "live_message_received";

    public static final String LIVE_MESSAGE_LIVE_ID = "live_message_live_id";

    public static final String LIVE_PLAY_START_TIMECOST = "live_play_start_timecost";
    public static final String REPLAY_WATCH_TIME_EVENT = "replay_watch_time_event";
    public static final String LIVING_WATCH_TIME_EVENT = "living_watch_time_event";
    public static final String LIVINGPREPARE_SHARE_CONTENT_EVENT = "livingprepare_share_content_event";
    /**
     * Three distinct int codes, 1, 2 and 3. They are a separate int set placed beside the strings
     * and cannot be passed where an event-name String is expected.
     */
    public static final int MESSAGER_RECEIVED = 1;
    public static final int MESSAGER_CLICKED = 2;
    public static final int MESSAGER_SHOWED = 3;

    public static final String HOME_MSG_CLICK = "home_msg_click";
    public static final String HOME_ME_CLICK = "home_me_click";
    public static final String HOME_HOME_CLICK = "home_home_click";
    public static final String HOME_EXPLORE_CLICK = "home_explore_click";
    public static final String HOME_SEND_CLICK = "home_send_click";
    public static final String HOME_SEND_LIVE_CLICK = "home_send_live_click";
    public static final String HOME_SEND_VIDEO_CLICK = "home_send_video_click";
    public static final String HOME_SEND_PIC_CLICK = "home_send_pic_click";


    public static final String ADS_CLICK = "ads_click";

    public static final String ENTER_MSG_NOTIFICATION = "enter_msg_notification";
    public static final String ENTER_MSG_COMMENT = "enter_msg_comment";
    public static final String ENTER_MSG_NEW_FANS = "enter_msg_new_fans";


    public static final String HOME_TAB_CLICK = "home_tab_click";

    public static final String RECORD_VIEWER_CLICK_FEIPING = "record_viewer_click_feiping";
    public static final String RECORD_HOST_CLICK_FEIPING = "record_host_click_feiping";
    public static final String RECORD_COMMENTS_BLOCK = "record_comments_block";
    public static final String RECORD_FEIPING_SEND = "record_feiping_send";
    public static final String RECORD_ADD_BLACKLIST = "record_add_blacklist";
    public static final String ENTER_VIDEO_EVENT = "enter_video_event";
    public static final String ENTER_IMAGE_EVENT = "enter_image_event";


    public static final String LIVING_CLICK_PRAISE = "living_click_praise";

    public static final String VIDEO_PREPARE_EDIT_COVER = "video_prepare_edit_cover";
    public static final String VIDEO_PREPARE_CAMERA_CLICK = "video_prepare_camera_click";
    public static final String VIDEO_PREPARE_GALLERY_CLICK = "video_prepare_gallery_click";
    public static final String VIDEO_PREPARE_START_LIVE_COVER = "video_prepare_start_live_cover";
    public static final String VIDEO_PREPARE_COVER_CLICK = "video_prepare_cover_click";
    public static final String VIDEO_PREPARE_HEADER_CLICK = "video_prepare_header_click";


    /**
     * Like the share group above, these three are declared without final.
     */
    public static String LIVE_READPACKET_CLICK = "live_readpacket_click";
    public static String WATCHES_REDPACKET_SUCCESS = "watches_redpacket_success";
    public static String WATCHES_REDPACKET_FAILURE = "watches_redpacket_failure";

    /**
     * name() returns the identifier exactly as written, for example ALIPAY. ordinal() follows
     * declaration order, so inserting or reordering entries changes the ordinals of the entries
     * after that point.
     */
    public enum PaymentChannel {
        IPAY_WEIXIN,
        HEEPAY_WEIXIN,
        ALIPAY,
    }

    /**
     * Ordinals follow the order shown: SUCCESS 0, PROCESSING 1, FAIL 2, CANCEL 3.
     */
    public enum PaymentStatus {
        SUCCESS,
        PROCESSING,
        FAIL,
        CANCEL,
    }

    /**
     * Ten sources, with ordinals 0 (FOCUSES) through 9 (SQUARE). Appending a value keeps the
     * existing ordinals, while inserting one in the middle shifts every later one.
     */
    public enum VideoFrom {
        FOCUSES,
        CHOICE,
        EXPLORE_LIVE,
        EXPLORE_HOT,
        STAR,
        PERSON,
        TOPIC,
        NOTIFICATION,
        LATEST,
        SQUARE
    }
}
