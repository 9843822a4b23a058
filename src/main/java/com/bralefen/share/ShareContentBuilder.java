/*
 * Builds the text and links used when sharing live streams, replays, videos, photos, profiles and
 * pre-live notices. createShareContent and createPrepareContent choose a template at random from a
 * list that ControlManager parses out of the src config string under a per-case key, and fall back
 * to a built-in default. createShareContentNew instead uses src itself as the template whenever it
 * is non-empty. The chosen template then has its {nickname} and {title} placeholders filled from
 * ShareInfo or from the given title. handleInviteShareInfo fills an invite ShareInfo's title,
 * desc, image and url from a JSON config, and the remaining methods join share URLs from author,
 * user id, app version, a seconds timestamp and a channel; apart from constants, the class keeps
 * no state between calls.
 */
package com.bralefen.share;

import android.text.TextUtils;

import com.alimon.lib.asocial.share.ShareManager;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.env.AppEnv;
import com.bralefen.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享内容生成类
 *
 */
public class ShareContentBuilder {
    /**
     * Each SHARE_ key names the candidate list that getContentTemplate looks up in src; the
     * DEFAULT_ constant paired with it in createShareContent is used when that lookup gives no
     * usable entry.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_WEIBO_VIDEO = "share_weibo_video";     // 分享回放视频 - 微博
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_WEIBO_MY_VIDEO = "share_weibo_my_video";   // 分享自己回放视频 - 微博

    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_OTHER_VIDEO = "share_other_video";     // 分享回放视频 - 其它
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_OTHER_MY_VIDEO = "share_other_my_video";   // 分享自己回放视频 - 其它

    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_WEIBO_IMAGE = "share_weibo_image";     // 分享照片 - 微博
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_WEIBO_MY_IMAGE = "share_weibo_my_image";   // 分享自己照片 - 微博

    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_OTHER_IMAGE = "share_other_image";    // 分享照片  - 其它
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_OTHER_MY_IMAGE = "share_other_my_image";   // 分享自己照片 - 其它

    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_WEIBO_PROFILE = "share_weibo_profile";    // 分享入驻 - 微博
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_WEIBO_MY_PROFILE = "share_weibo_my_profile";     // 分享自己入驻 - 微博

    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_OTHER_PROFILE = "share_other_profile";   // 分享入驻 - 其它
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_OTHER_MY_PROFILE = "share_other_my_profile";     // 分享自己入驻 - 其它

    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_WEIBO_REPLAY = "share_weibo_replay";     // 分享回放 - 微博
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_WEIBO_MY_REPLAY = "share_weibo_my_replay";   // 分享自己回放分享 - 微博

    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_OTHER_REPLAY = "share_other_replay";     // 分享回放 - 其它
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_OTHER_MY_REPLAY = "share_other_my_replay";    // 分享自己回放 - 其它

    private static final String SHARE_WEIBO_LIVE = "share_weibo_live";        // 分享直播 - 微博
    private static final String SHARE_WEIBO_MY_LIVE = "share_weibo_my_live";      // 分享自己直播 - 微博

    private static final String SHARE_OTHER_LIVE = "share_other_live";        // 分享直播 - 其它
    private static final String SHARE_OTHER_MY_LIVE = "share_other_my_live";     // 分享自己直播 - 其它

    @SuppressWarnings("SpellCheckingInspection")
    private static final String SHARE_WEIBO_MY_LIVE_BEFORE = "share_weibo_my_live_before";    //分享自己开播前预热-微博

    private static final String SHARE_OTHER_MY_LIVE_BEFORE = "share_other_my_live_before";  //分享自己开播前预热-其他

    // 默认内容： 分享的用户名  分享的内容
    private static final String DEFAULT_SHARE_WEIBO_MY_VIDEO = "#花椒直播#我拍了{title}，一起来看看！";
    /**
     * Templates may hold {nickname} and {title}; the create methods replace every occurrence, and
     * a template without a placeholder passes through unchanged.
     */
    private static final String DEFAULT_SHARE_WEIBO_VIDEO = "#花椒直播#分享了{nickname}的视频{title}，一起来看看！";

    private static final String DEFAULT_SHARE_OTHER_MY_VIDEO = "我在花椒直播拍了{title}，一起来看看！";
    private static final String DEFAULT_SHARE_OTHER_VIDEO = "分享了{nickname}在花椒直播的视频{title}，一起来看看！";

    private static final String DEFAULT_SHARE_WEIBO_MY_IMAGE = "#花椒直播#我的这张照片{title}你一定喜欢，快来看看！";
    private static final String DEFAULT_SHARE_WEIBO_IMAGE = "#花椒直播#{nickname}分享照片{title}，你一定喜欢！";

    private static final String DEFAULT_SHARE_OTHER_MY_IMAGE = "我在花椒直播的这张照片{title}你一定喜欢，快来看看！";
    private static final String DEFAULT_SHARE_OTHER_IMAGE = "{nickname}在花椒直播分享了照片{title}，你一定喜欢！";

    private static final String DEFAULT_SHARE_WEIBO_MY_PROFILE = "#花椒直播#我入驻花椒直播了，快来关注我吧，期待与你相遇！";
    private static final String DEFAULT_SHARE_WEIBO_PROFILE = "#花椒直播#{nickname}入驻花椒直播了，快来关注吧！";

    private static final String DEFAULT_SHARE_OTHER_MY_PROFILE = "我入驻花椒直播了，快来关注我吧，期待与你相遇！";
    private static final String DEFAULT_SHARE_OTHER_PROFILE = "{nickname}入驻花椒直播了，快来关注吧！";

    private static final String DEFAULT_SHARE_WEIBO_MY_REPLAY = "#花椒直播# 我直播了{title}，快来围观吧。";
    private static final String DEFAULT_SHARE_WEIBO_REPLAY = "#花椒直播#{nickname}直播了{title}，速来围观";

    private static final String DEFAULT_SHARE_OTHER_MY_REPLAY = "我在花椒直播了{title}，快来围观吧。";
    private static final String DEFAULT_SHARE_OTHER_REPLAY = "{nickname}在花椒直播了{title}，速来围观";

    private static final String DEFAULT_SHARE_WEIBO_MY_LIVE = "#花椒直播#我正在直播{title}，快来围观吧。";
    private static final String DEFAULT_SHARE_WEIBO_LIVE = "#花椒直播#{nickname}正在直播{title}，邀请你来围观";

    private static final String DEFAULT_SHARE_OTHER_MY_LIVE = "我正在花椒直播{title}，快来围观吧。";
    private static final String DEFAULT_SHARE_OTHER_LIVE = "{nickname}正在花椒直播{title}，邀请你来围观";

    @SuppressWarnings("SpellCheckingInspection")
    private static final String DEFAULT_SHARE_WEIBO_MY_LIVE_BEFORE = "#花椒直播#我在花椒的直播{title}即将开始，期待与你相遇";

    @SuppressWarnings("SpellCheckingInspection")
    private static final String DEFAULT_SHARE_OTHER_MY_LIVE_BEFORE = "我在花椒的直播{title}即将开始，期待与你相遇";

    /**
     * 根据分享类型创建分享内容
     */
    public static String createShareContent(String src, ShareInfo shareInfo) {
        // Only the WEIBO channel selects the weibo templates; any other channel, including a null
        // one, uses the "other" set. shareInfo itself must be non-null.
        boolean isWeiBo = ShareManager.ShareChannel.WEIBO == shareInfo.channel;
        String nickName = "";
        String content = "";
        // Null or empty nickName and content are turned into "" here, so the replacements at the
        // end never receive null.
        if (!TextUtils.isEmpty(shareInfo.nickName)) {
            nickName = shareInfo.nickName;
        }
        if (!TextUtils.isEmpty(shareInfo.content)) {
            content = shareInfo.content;
        }

        String format = "";
        // from selects the case, isMe selects the first-person variant and isWeiBo selects the
        // channel; for example, from 1 with isMe true on a non-WEIBO channel uses key
        // share_other_my_replay. A from value outside 0 to 4 matches no branch, leaves format as
        // "", and the method returns "".
        if (shareInfo.from == 0) { // 直播
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_MY_LIVE, DEFAULT_SHARE_WEIBO_MY_LIVE);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_MY_LIVE, DEFAULT_SHARE_OTHER_MY_LIVE);
                }
            } else {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_LIVE, DEFAULT_SHARE_WEIBO_LIVE);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_LIVE, DEFAULT_SHARE_OTHER_LIVE);
                }
            }
        } else if (1 == shareInfo.from) { // 分享回放
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_MY_REPLAY, DEFAULT_SHARE_WEIBO_MY_REPLAY);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_MY_REPLAY, DEFAULT_SHARE_OTHER_MY_REPLAY);
                }
            } else {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_REPLAY, DEFAULT_SHARE_WEIBO_REPLAY);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_REPLAY, DEFAULT_SHARE_OTHER_REPLAY);
                }
            }
        } else if (2 == shareInfo.from) { // 分享回放视频
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_MY_VIDEO, DEFAULT_SHARE_WEIBO_MY_VIDEO);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_MY_VIDEO, DEFAULT_SHARE_OTHER_MY_VIDEO);
                }
            } else {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_VIDEO, DEFAULT_SHARE_WEIBO_VIDEO);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_VIDEO, DEFAULT_SHARE_OTHER_VIDEO);
                }
            }
        } else if (4 == shareInfo.from) { // 分享照片
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_MY_IMAGE, DEFAULT_SHARE_WEIBO_MY_IMAGE);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_MY_IMAGE, DEFAULT_SHARE_OTHER_MY_IMAGE);
                }
            } else {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_IMAGE, DEFAULT_SHARE_WEIBO_IMAGE);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_IMAGE, DEFAULT_SHARE_OTHER_IMAGE);
                }
            }
        } else if (3 == shareInfo.from) { // 分享入驻
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_MY_PROFILE, DEFAULT_SHARE_WEIBO_MY_PROFILE);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_MY_PROFILE, DEFAULT_SHARE_OTHER_MY_PROFILE);
                }
            } else {
                if (isWeiBo) {
                    format = getContentTemplate(src, SHARE_WEIBO_PROFILE, DEFAULT_SHARE_WEIBO_PROFILE);
                } else {
                    format = getContentTemplate(src, SHARE_OTHER_PROFILE, DEFAULT_SHARE_OTHER_PROFILE);
                }
            }
        }

        // quoteReplacement makes replaceAll copy "$" and "\" literally; without it a nickname such
        // as "a$1" would be read as a group reference and throw. Example: template "{nickname}
        // live: {title}" with nickName "Ann" and content "Night" gives "Ann live: Night".
        format = format.replaceAll("\\{nickname\\}", Matcher.quoteReplacement(nickName));
        format = format.replaceAll("\\{title\\}", Matcher.quoteReplacement(content));

        return format;
    }

    /**
     * 创建开播预热分享内容
     */

    public static String createPrepareContent(String src, boolean bIsWB, String title) {

        // Only first-person pre-live templates are used here, and only {title} is filled, so a
        // {nickname} inside a remote template is left as it is.
        String format;
        if(bIsWB){
            format = getContentTemplate(src, SHARE_WEIBO_MY_LIVE_BEFORE, DEFAULT_SHARE_WEIBO_MY_LIVE_BEFORE);
        }else {
            format = getContentTemplate(src, SHARE_OTHER_MY_LIVE_BEFORE, DEFAULT_SHARE_OTHER_MY_LIVE_BEFORE);
        }
        format = format.replaceAll("\\{title\\}", Matcher.quoteReplacement(title));
        return format;
    }

    /**
     * @param isWeiBo      是否是微博分享
     * @param title        分享标题
     */
    public static String createDefaultPrepareContent(boolean isWeiBo, String title) {
        // Same result shape as createPrepareContent, but with no remote lookup: the built-in
        // default for the channel is always used.
        String preparingContent;
        if (isWeiBo) {
            preparingContent = DEFAULT_SHARE_WEIBO_MY_LIVE_BEFORE;
        } else {
            preparingContent = DEFAULT_SHARE_OTHER_MY_LIVE_BEFORE;
        }
        preparingContent = preparingContent.replaceAll("\\{title\\}", Matcher.quoteReplacement(title));
        return preparingContent;
    }

    /**
     * Gets the candidate list for key from src through ControlManager, picks one entry at random,
     * and returns defaultTemplate when the list is null or empty or the picked entry is empty.
     */
    @SuppressWarnings("SameParameterValue")
    private static String getContentTemplate(String src, String key, String defaultTemplate) {
        List<String> list = ControlManager.doStringToList(src, key);
        String template = defaultTemplate;
        if (list != null && list.size() > 0) {
            int size = list.size();
            // Math.random() lies in [0, 1), so the product truncates to an index from 0 to size -
            // 1; for example, size 3 with a random value of 0.7 gives 2.1, which becomes index 2.
            // The check below resets any other value to 0.
            int radom = (int) (Math.random() * size);
            if (radom >= size || radom < 0) { // 保护
                radom = 0;
            }
            String temp = list.get(radom);
            // An empty picked entry falls back to the default at once; no other entry in the list
            // is tried.
            if (!TextUtils.isEmpty(temp)) {
                template = temp;
            }
        }

        return template;
    }

    /**
     * 组装分享邀请
     */
    public static void handleInviteShareInfo(String inviteJson, ShareInfo shareInfo) {
        // A null argument is replaced by a new ShareInfo held only in this local variable, so the
        // steps below do not throw and nothing reaches the caller.
        if (shareInfo == null) {
            shareInfo = new ShareInfo();
        }
        String result = null;
        // Non-WEIBO channels get a fixed invite image first; a non-empty image from the JSON below
        // overwrites it.
        if (shareInfo.channel != ShareManager.ShareChannel.WEIBO) {
            shareInfo.imageUrl = "http://static.app.example/activity/invite/20160128/inviteforwechat.png";
        }
        if (!TextUtils.isEmpty(inviteJson)) {
            if (shareInfo.channel == ShareManager.ShareChannel.WEIBO) {
                result = handleInviteJson(inviteJson, SHARE_WEIBO_INVITE, shareInfo);
            } else {
                result = handleInviteJson(inviteJson, SHARE_OTHER_INVITE, shareInfo);
            }
        }
        // The url is changed only when the JSON gave a non-empty url; otherwise the existing
        // shareInfo.url is kept. The suffix comes from StringUtils.getInviteUrlsuffix and follows
        // a "?".
        if (!TextUtils.isEmpty(result)) {
            shareInfo.url = result + "?" + StringUtils.getInviteUrlsuffix(shareInfo.urlsuffix);
        }
    }

    /**
     * Keys of the JSON arrays that handleInviteJson reads, one for WEIBO and one for all other
     * channels.
     */
    private static final String SHARE_WEIBO_INVITE = "share_weibo_invite";
    private static final String SHARE_OTHER_INVITE = "share_other_invite";

    /**
     * Walks every entry of the array under type, in order. A non-empty title, content or image
     * overwrites the field set by earlier entries, so the last non-empty value wins, while result
     * is always the last entry's url. Example: [{"title":"A","url":"u1"},{"url":"u2"}] sets title
     * A and returns u2. Any JSON error is swallowed, and the result set before the error is
     * returned, or null.
     */
    private static String handleInviteJson(String json, String type, ShareInfo shareInfo) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(type)) {
                JSONArray jArray = jsonObject.optJSONArray(type);
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        // An entry that is not an object makes getJSONObject throw; this ends the
                        // loop in the catch below, and fields written by earlier entries stay set.
                        JSONObject temp = jArray.getJSONObject(i);
                        if (temp == null) {
                            continue;
                        }
                        String title = temp.optString("title");
                        if (!TextUtils.isEmpty(title)) {
                            shareInfo.title = title;
                        }
                        String content = temp.optString("content");
                        if (!TextUtils.isEmpty(content)) {
                            shareInfo.desc = content;
                        }
                        // optString returns "" for a missing key, so an entry without a url resets
                        // result to "", and the caller then leaves shareInfo.url alone.
                        result = temp.optString("url");
                        String image = temp.optString("image");
                        if (!TextUtils.isEmpty(image)) {
                            shareInfo.imageUrl = image;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * 根据分享类型创建分享内容
     */
    public static String createShareContentNew(String src, ShareInfo shareInfo) {

        // Same case selection as createShareContent, plus from 7 for a pre-live notice. Because
        // getTemplateNew returns src whenever src is non-empty, the branch chosen only matters
        // when src is null or empty.
        boolean isWeiBo = ShareManager.ShareChannel.WEIBO == shareInfo.channel;
        String nickName = "";
        String content = "";
        if (!TextUtils.isEmpty(shareInfo.nickName)) {
            nickName = shareInfo.nickName;
        }
        if (!TextUtils.isEmpty(shareInfo.content)) {
            content = shareInfo.content;
        }

        String format = "";
        if (shareInfo.from == 0) { // 直播
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_MY_LIVE);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_MY_LIVE);
                }
            } else {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_LIVE);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_LIVE);
                }
            }
        } else if (1 == shareInfo.from) { // 分享回放
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_MY_REPLAY);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_MY_REPLAY);
                }
            } else {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_REPLAY);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_REPLAY);
                }
            }
        } else if (2 == shareInfo.from) { // 分享回放视频
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_MY_VIDEO);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_MY_VIDEO);
                }
            } else {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_VIDEO);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_VIDEO);
                }
            }
        } else if (4 == shareInfo.from) { // 分享照片
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_MY_IMAGE);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_MY_IMAGE);
                }
            } else {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_IMAGE);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_IMAGE);
                }
            }
        } else if (3 == shareInfo.from) { // 分享入驻
            if (shareInfo.isMe) {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_MY_PROFILE);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_MY_PROFILE);
                }
            } else {
                if (isWeiBo) {
                    format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_PROFILE);
                } else {
                    format = getTemplateNew(src, DEFAULT_SHARE_OTHER_PROFILE);
                }
            }
        } else if (7 == shareInfo.from) { // 分享开播预告
            if (isWeiBo) {
                format = getTemplateNew(src, DEFAULT_SHARE_WEIBO_MY_LIVE_BEFORE);
            } else {
                format = getTemplateNew(src, DEFAULT_SHARE_OTHER_MY_LIVE_BEFORE);
            }
        }

        format = format.replaceAll("\\{nickname\\}", Matcher.quoteReplacement(nickName));
        format = format.replaceAll("\\{title\\}", Matcher.quoteReplacement(content));

        return format;
    }

    /**
     * Returns src itself as the template when it is non-empty, otherwise defaultTemplate; unlike
     * getContentTemplate, src is not parsed into a list.
     */
    private static String getTemplateNew(String src, String defaultTemplate){
        String template = defaultTemplate;
        if(!TextUtils.isEmpty(src)){
            template = src;
        }

        return template;
    }

    /************************ 根据分享文案处理分享标题 *******************/
    public static String createShareTitle(String src, ShareInfo shareInfo) {
        if (!TextUtils.isEmpty(src)) {
            String nickName = "";
            String content = "";
            if (!TextUtils.isEmpty(shareInfo.nickName)) {
                nickName = shareInfo.nickName;
            }
            if (!TextUtils.isEmpty(shareInfo.content)) {
                content = shareInfo.content;
            }

            src = src.replaceAll("\\{nickname\\}", Matcher.quoteReplacement(nickName));
            src = src.replaceAll("\\{title\\}", Matcher.quoteReplacement(content));
        }
        return src;
    }

    /**
     * 默认分享链接
     */
    public static String createDefaultShareUrl(String relateId, String author, String userId) {
        // Values are joined as given. For example, relateId "42", author "7" and userId "9" give a
        // path ending in /l/42 followed by ?author=7&userid=9&version= and the version name from
        // AppEnv.
        return "http://www.app.example/l/" + relateId + "?" + "author="
                + author + "&userid=" + userId + "&version=" + AppEnv.getVersionName();
    }

    public static String defaultShareUrlAppendInfo(String shareUrl, String channel) {
        // Starts with "&", so shareUrl should already carry a query, as the output of
        // createDefaultShareUrl does. The time is whole seconds by integer division: 12345678 ms
        // becomes 12345.
        return shareUrl + "&time=" + System.currentTimeMillis()/1000 + "&reference=" + channel;
    }

    /**
     * 开播预热分享链接
     */
    public static String createBeforeShareUrl(String shareUrl, String author, String userId,
                                              String channel) {
        // Adds "?" itself, so shareUrl should have no query yet. It writes, in one string, the
        // same parameters that createDefaultShareUrl followed by defaultShareUrlAppendInfo would
        // produce.
        return shareUrl + "?" + "author=" + author + "&userid=" + userId + "&version="
                + AppEnv.getVersionName()+ "&time=" + System.currentTimeMillis()/1000
                + "&reference=" + channel;
    }
}
