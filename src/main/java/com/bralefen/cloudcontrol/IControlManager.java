/*
 * Names the cloud-config keys that the manager requests and parses. STR_LIST fixes which keys
 * resolveJson reads from a reply and in which order; a key not in the array is never parsed, even
 * if the server returns it. STR_COVER is kept out of that array because the cover has its own path
 * that downloads an image.
 */
package com.bralefen.cloudcontrol;

/**
 * ControlManager implements this interface, so its code uses these names without a prefix. To add
 * a plain key, declare it and append it to STR_LIST; resolveKeyValue then stores it with
 * TYPE_STRING unless it is the owner-notice key. Callers pass the same strings to getConfig, and
 * subscribers match a posted ControlDBInfo by its key field.
 */
public interface IControlManager {
    /**
     * 底部主播消息
     */
    public static final String STR_ECON_OWNER_NOTICE = "econ_owner_notice";
    /**
     * 分享抬头配置
     */
    public static final String STR_SHARE = "share";
    /**
     * 硬编开关
     */
    public static final String STR_HARDWARE_ENCODE = "hardware_encode_switch";
    /**
     * 码率动态调整配置
     */
    public static final String STR_ADJUST_DATARATE = "adjust_datarate_switch";
    /**
     * 新版分享邀请
     */
    public static final String STR_SHARE_INVITE = "activity_invite_share";
    /**
     * 新版分享邀请开始开关
     */
    public static final String STR_INVITE_RECEIVE_SWITCH = "invite_receive_switch";
    /**
     * 分享邀请奖金
     */
    public static final String STR_ACTIVITY_INVITE_MONEY = "activity_invite_money";
    /**
     * 游客模式
     */
    public static final String STR_VISITOR_MODE = "visitor_mode";
    /**
     * 背景音乐
     */
    public static final String STR_BACKGROUND_MUSIC = "background_music";
    /**
     * 聊天日志开关
     */
    public static final String CHAT_LOG_SWITCH = "chat_log_switch";
    /**
     * 等级弹框
     */
    public static final String RANK_LEVEL_RIGHT_TOAST = "user_rank_level_right_toast_1";
    /**
     * 和谐等级弹框
     */
    public static final String RANK_LEVEL_UPGRADE_HELP_TOAST = "user_rank_level_upgrade_help_toast";
    /**
     * ab测试
     */
    public static final String STR_HOME_ABTEST_SWITCH = "abtest1";
    /**
     * 聊天室用户进入开关
     */
    public static final String CHAT_MEMBER_JOIN_SWITCH = "chat_member_join_switch";
    /**
     * 直播间礼物截图开关
     */
    public static final String LIVE_GIFT_CAPTURE_SWITCH = "live_gift_capture_switch";
    /**
     * 截取历史消息的时间
     */
    public static final String CHAT_PULL_MESSAGE_SWITCH = "chat_pull_message_switch";
    /**
     * 直播分类配置
     */
    public static final String LIVE_CATEGORY_CONFIG = "live_category_config";
    /**
     * 新的华豆资产名称
     */
    public static final String NEW_MONEY_NAME_CONFIG = "new_money_name_config";
    /**
     * 礼物动画显示时间
     */
    public static final String LIVE_GIFT_ANIMATION_DURTION_CONFIG = "live_gift_animation_durtion_config";
    /**
     * mid cover border radius
     */
    public static final String MID_COVER_STYLE = "mid_cover_style";
    /**
     * 分享-开播前提示文案
     */
    public static final String STR_SHARE_CONTENT_FOR_BEFORE_LIVE = "share_content_for_before_live";
    /**
     * 分享-直播中提示文案
     */
    public static final String STR_SHARE_CONTENT_FOR_LIVING = "share_content_for_living";
    /**
     * 分享-主播关播提示文案
     */
    public static final String STR_SHARE_CONTENT_FOR_FINISH_HOST = "share_content_for_finish_host";
    /**
     * 分享-观众关播提示文案
     */
    public static final String STR_SHARE_CONTENT_FOR_FINISH_VIEWER = "share_content_for_finish_viewer";
    /**
     * 分享-首次开播定位提示文案
     */
    public static final String STR_NEWCOMER_LOCATED_DECLARATION = "newcomer_located_declaration";
    /**
     * 土豪榜侧边滚动（left slide）
     */
    public static final String TUHAO_RANK_CONFIG = "tuhao_rank_config";
    /**
     * 粉丝榜侧边滚动（left slide）
     */
    public static final String FANS_RANK_CONFIG = "fans_rank_config";
    /**
     * 守护榜侧边滚动（left slide）
     */
    public static final String SHOULI_RANK_CONFIG = "shouli_rank_config";
    /**
     * 送礼榜侧边滚动（left slide）
     */
    public static final String SONGLI_RANK_CONFIG = "songli_rank_config";
    /**
     * 直播标题话题
     */
    public static final String LIVING_TOPIC_JSON = "living_topic_json";
    /**
     * 网络配置默认签名
     */
    public static final String STR_USER_DEFAULT_SIGNATURE_CONFIG = "user_default_signature_config";
    /**
     * 聊天室主播排行榜文案
     */
    public static final String STR_HOST_RANK_TITLE_CONFIG = "host_rank_title_config";
    /**
     * 个人中心华豆的头
     */
    public static final String STR_ME_HUAJIAODOU_TITLE_CONFIG = "me_huajiaodou_title_config";
    /**
     * 个人中心华币的头
     */
    public static final String STR_ME_HUAJIAOBI_TITLE_CONFIG = "me_huajiaobi_title_config";
    /**
     * 开播界面美颜开关
     */
    public static final String STR_BEAUTY_FACE_SWITCH_CONFIG = "beauty_face_switch_config";
    /**
     * 开播界面美颜数值
     */
    public static final String STR_BEAUTY_FACE_VALUE_CONFIG = "beauty_face_value_config";
    /**
     * 开播设置平均码率
     */
    public static final String STR_MEDIA_SETTING_AVG_BITRATE_CONFIG = "media_setting_avg_bitrate_config";
    /**
     * 开播设置最大码率
     */
    public static final String STR_MEDIA_SETTING_MAX_BITRATE_CONFIG = "media_setting_max_bitrate_config";
    /**
     * 是否开启全站红包开关
     */
    public static final String STR_SEND_REDPACKAGE_SWITCH_CONFIG = "send_redpackage_switch_config";
    /**
     * 热门直播抽卡抽到卡片修改txt文案
     */
    public static final String STR_HOT_LIVE_LOG_SWITCH_CONFIG = "hot_live_log_switch_config";
    /**
     * 土豪特权开启开关
     */
    public static final String STR_PRIVILEGE_SWITCH_CONFIG = "privilege_switch_config";
    /**
     * lv.30-lv.39 土豪进入聊天室显示的飘屏
     */
    public static final String STR_PRIVILEGE_30_39_COMING_TEXT_CONFIG = "privilege_30_39_coming_text_config";
    /**
     * lv.40-lv.79 土豪进入聊天室显示的飘屏
     */
    public static final String STR_PRIVILEGE_40_79_COMING_TEXT_CONFIG = "privilege_40_79_coming_text_config";
    /**
     * lv.80-max 土豪进入聊天室显示的飘屏
     */
    public static final String STR_PRIVILEGE_80_MAX_COMING_TEXT_CONFIG = "privilege_80_max_coming_text_config";
    /**
     * 直播间私信客服tips开关(0/1)
     */
    public static final String STR_SIXIN_KEFU_DISPLAY_SWTICH_CONFIG = "sixin_kefu_display";
    /**
     * 连续进直播间
     */
    public static final String STR_CHAT_WHO_COMING_MERGE_VALUE_CONFIG = "chat_who_coming_merge_value_config";
    /**
     * 升级开关
     */
    public static final String STR_NEW_LEVEL_ICON_SWITCH_CONFIG = "new_level_icon_switch_config";
    /**
     * 云控封面背景图
     */
    public static final String STR_COVER = "cover";
    /**
     * 云控配置
     */
    public static final String[] STR_LIST = {STR_ECON_OWNER_NOTICE, STR_SHARE, STR_HARDWARE_ENCODE, STR_ADJUST_DATARATE,
            STR_SHARE_INVITE, STR_INVITE_RECEIVE_SWITCH, STR_ACTIVITY_INVITE_MONEY, STR_VISITOR_MODE, STR_BACKGROUND_MUSIC, CHAT_LOG_SWITCH,
            RANK_LEVEL_RIGHT_TOAST, RANK_LEVEL_UPGRADE_HELP_TOAST, STR_HOME_ABTEST_SWITCH, CHAT_MEMBER_JOIN_SWITCH, LIVE_GIFT_CAPTURE_SWITCH,
            CHAT_PULL_MESSAGE_SWITCH,LIVE_CATEGORY_CONFIG,NEW_MONEY_NAME_CONFIG,LIVE_GIFT_ANIMATION_DURTION_CONFIG,MID_COVER_STYLE,
            STR_SHARE_CONTENT_FOR_BEFORE_LIVE,STR_SHARE_CONTENT_FOR_LIVING,STR_SHARE_CONTENT_FOR_FINISH_HOST,STR_SHARE_CONTENT_FOR_FINISH_VIEWER,
            STR_NEWCOMER_LOCATED_DECLARATION,TUHAO_RANK_CONFIG,FANS_RANK_CONFIG,SHOULI_RANK_CONFIG,SONGLI_RANK_CONFIG,LIVING_TOPIC_JSON,STR_USER_DEFAULT_SIGNATURE_CONFIG,STR_HOST_RANK_TITLE_CONFIG,
            STR_ME_HUAJIAODOU_TITLE_CONFIG,STR_ME_HUAJIAOBI_TITLE_CONFIG,STR_BEAUTY_FACE_SWITCH_CONFIG,
            STR_BEAUTY_FACE_VALUE_CONFIG, STR_MEDIA_SETTING_AVG_BITRATE_CONFIG,STR_MEDIA_SETTING_MAX_BITRATE_CONFIG,
            STR_SEND_REDPACKAGE_SWITCH_CONFIG,STR_HOT_LIVE_LOG_SWITCH_CONFIG, STR_PRIVILEGE_SWITCH_CONFIG, STR_PRIVILEGE_30_39_COMING_TEXT_CONFIG, STR_PRIVILEGE_40_79_COMING_TEXT_CONFIG, STR_PRIVILEGE_80_MAX_COMING_TEXT_CONFIG,
            STR_SIXIN_KEFU_DISPLAY_SWTICH_CONFIG,STR_CHAT_WHO_COMING_MERGE_VALUE_CONFIG,STR_NEW_LEVEL_ICON_SWITCH_CONFIG};
}
