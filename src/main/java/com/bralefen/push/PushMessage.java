/*
 * Turns raw push JSON into a PushBean with a typed message, filters it, records it and stores each
 * new traceid once in a database table, then posts the message on the event bus. A single shared
 * instance is built through getInstance; its constructor creates the PushBean table and starts a
 * one-minute timer. That timer and conflationNotification share four time/count pairs, so praise,
 * forward, comment and follow events inside one window are merged into one notification text per
 * kind. Notification ids and tags set during merging are tracked so the cancel methods can later
 * remove the shown notifications by tag and id.
 */
package com.bralefen.push;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.push.bean.PushMessageBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PushMessage {

    /**
     * Lazily created by getInstance and kept for the life of the process, together with the first
     * Context passed in.
     */
    private static PushMessage mPushMessage;

    public static final int PUSH_TIME_FOLLOW_ID = 1111;
    private static final String PUSH_TIME_PRAISE = "push_time_praise";
    /**
     * String.hashCode is fixed by the Java spec, so these ids stay the same across runs and match
     * the ids the cancel methods pass to Utils.cancelNotification.
     */
    public static final int PUSH_TIME_PRAISE_ID = PUSH_TIME_PRAISE.hashCode();
    private static final String PUSH_TIME_FORWARD = "push_time_forward";
    public static final int PUSH_TIME_FORWARD_ID = PUSH_TIME_FORWARD.hashCode();
    private static final String PUSH_TIME_COMMENT = "push_time_comment";
    public static final int PUSH_TIME_COMMENT_ID = PUSH_TIME_COMMENT.hashCode();

    private final String TAG = PushMessage.class.getSimpleName();

    private String mUserID;

    private String NOTIFICATION_TITLE_TEXT = "花椒";
    private String NOTIFICATION_TITLE_OFFICIAL_TEXT = "花椒官方";

    private String NOTIFICATION_TITLE_TOPIC_TEXT = "您收到了一条悬赏任务";

    private static final String PUSH_TIME_FOLLOW = "push_time_follow";

    /**
     * Ids of reply notifications that are not merged, kept so cancelCommentNotification can remove
     * each one. Copy-on-write lets the cancel loop iterate while other threads add ids.
     */
    private CopyOnWriteArrayList<Integer> commentNotificationList = new CopyOnWriteArrayList<Integer>();

    private CopyOnWriteArrayList<Integer> officialNotificationList = new CopyOnWriteArrayList<Integer>();

    /**
     * Each time/count pair is one merge window. Time counts down once per timer tick from 10. A
     * count of -1 means nothing arrived in the window; conflationNotification raises it by one per
     * event.
     */
    private int praiseTime = 10;
    private int praiseCount = -1;

    private int forwardTime = 10;
    private int forwardCount = -1;

    private int commentTime = 10;
    private int commentCount = -1;

    private int followTime = 10;
    private int followCount = -1;

    private Context mContext;

    private PushNotificationBean mPraiseBean;

    private PushNotificationBean mForwardBean;

    private PushCommentBean mCommentBean;

    private PushFollowerBean mFollowerBean;

    private Timer mTimer;

    private final String PUSH_TIME_OFFICIAL = "push_time_official";

    /**
     * Timer period in milliseconds, 60 000, used both as the first delay and as the repeat
     * interval.
     */
    private int DELAY = 60 * 1000;

    private DbManager dbManager;

    /**
     * Runs on the Timer thread every DELAY. Each kind is treated alike: ten ticks take time from
     * 10 to 0, and the eleventh resets it to 10. So a window spans about 11 minutes. At reset the
     * count becomes 0 if at least one event was merged in the window, otherwise -1.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (praiseTime == 0) {
                // Setting 0 rather than -1 means the first event of the next window pushes the
                // count to 1, and it is handled as a follow-up to recent activity.
                if (praiseCount >= 1) {
                    praiseCount = 0;
                    praiseTime = 10;
                } else {
                    praiseCount = -1;
                    praiseTime = 10;
                }
            } else {
                praiseTime--;
            }

            if (forwardTime == 0) {
                if (forwardCount >= 1) {
                    forwardCount = 0;
                    forwardTime = 10;
                } else {
                    forwardCount = -1;
                    forwardTime = 10;
                }
            } else {
                forwardTime--;
            }

            if (commentTime == 0) {
                if (commentCount >= 1) {
                    commentCount = 0;
                    commentTime = 10;
                } else {
                    commentCount = -1;
                    commentTime = 10;
                }
            } else {
                commentTime--;
            }

            if (followTime == 0) {
                if (followCount >= 1) {
                    followCount = 0;
                    followTime = 10;
                } else {
                    followCount = -1;
                    followTime = 10;
                }
            } else {
                followTime--;
            }
        }
    };

    /**
     * Private so the only way in is getInstance. Table creation comes before the timer starts, so
     * the database is ready before any message is saved.
     */
    private PushMessage(Context context) {
        mContext = context;
        dbManager = DbManager.getInstance();
        dbManager.createTable(PushBean.class);
        startConflation();
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances, each with its own
     * timer.
     */
    public static synchronized PushMessage getInstance(Context context) {
        if (mPushMessage == null) {
            mPushMessage = new PushMessage(context);
        }
        return mPushMessage;
    }

    /**
     * Parses one push payload. Empty input, a parse exception, level-up pushes, IM pushes and
     * types with no message bean all return before the database step. A traceid already in the
     * table is not saved again.
     */
    public void MessageArrived(String pushMessage) {
        if (!TextUtils.isEmpty(pushMessage)) {
            // A user id string shorter than two characters is treated as no login, and the id from
            // UserUtils.getYoukeUid is used instead.
            mUserID = String.valueOf(UserUtils.getUserId());
            if (TextUtils.isEmpty(mUserID) || mUserID.length() < 2) {
                mUserID = UserUtils.getYoukeUid();
            }
            LivingLog.d(TAG, "push message = " + pushMessage);
            PushBean pushBean = new PushBean();
            try {
                JSONObject json = new JSONObject(pushMessage);
                if (json != null) {
                    int type = json.optInt("type");
                    pushBean.mType = type;
                    pushBean.mTraceid = json.optString("traceid");
                    pushBean.mText = json.optString("text");
                    pushBean.mTime = json.optLong("time");
                    pushBean.mUserid = json.optString("userid");
                    // Picks the message bean and title by type. The deprecated forecast types and
                    // any type not listed leave mBasePushMessage null, so the check after parsing
                    // drops them.
                    switch (type) {
                        case PushState.TYPE_LIVE_FORCAST_DESCRIBE: {
                            break;
                        }
                        case PushState.TYPE_LIVE_FORCAST_BEGIN: {
                            break;
                        }
                        case PushState.TYPE_LIVE_BEGIN:
                        case PushState.TYPE_LIVE_BROADCAST: {
                            pushBean.mBasePushMessage = new PushLiveBean();
                            pushBean.mBasePushMessage.mTitle = NOTIFICATION_TITLE_TEXT;
                            break;
                        }

                        case PushState.TYPE_LIVE_FORCAST_BROADCAST: {
                            break;
                        }
                        case PushState.TYPE_LIVE_FOCUS: {
                            pushBean.mBasePushMessage = new PushFollowerBean();
                            pushBean.mBasePushMessage.mTitle = NOTIFICATION_TITLE_TEXT;
                            break;
                        }
                        case PushState.TYPE_PRAISE:
                        case PushState.TYPE_FORWARD: {
                            pushBean.mBasePushMessage = new PushNotificationBean();
                            pushBean.mBasePushMessage.mTitle = NOTIFICATION_TITLE_TEXT;
                            break;
                        }
                        case PushState.TYPE_COMMENT: {
                            pushBean.mBasePushMessage = new PushCommentBean();
                            pushBean.mBasePushMessage.mTitle = NOTIFICATION_TITLE_TEXT;
                            break;
                        }
                        case PushState.TYPE_OFFICIAL_VERIFIED: {
                            pushBean.mBasePushMessage = new PushOfficialBean();
                            pushBean.mBasePushMessage.mTitle = NOTIFICATION_TITLE_OFFICIAL_TEXT;
                            break;
                        }
                        case PushState.TYPE_OFFICIAL_INFORM: {
                            pushBean.mBasePushMessage = new PushOfficialBean();
                            pushBean.mBasePushMessage.mTitle = NOTIFICATION_TITLE_OFFICIAL_TEXT;
                            break;
                        }
                        case PushState.TYPE_FOLLOWING_FOCUS:
                            pushBean.mBasePushMessage = new PushFollowingBean();
                            pushBean.mBasePushMessage.mTitle = NOTIFICATION_TITLE_TEXT;
                            break;
                        case PushState.TYPE_OFFICIAL_STIMULATE:
                            pushBean.mBasePushMessage = new PushOfficialBean();
                            pushBean.mBasePushMessage.mTitle = NOTIFICATION_TITLE_OFFICIAL_TEXT;
                            break;
                        case PushState.TYPE_LIVE_TOPIC:
                            pushBean.mBasePushMessage = new PushLiveBean();
                            pushBean.mBasePushMessage.mTitle = NOTIFICATION_TITLE_TOPIC_TEXT;
                            break;
                        // No title is set here, unlike the other bean cases.
                        case PushState.TYPE_SIMU: {
                            pushBean.mBasePushMessage = new PushSimuBean();
                            break;
                        }
                        case PushState.TYPE_LEVEL_UP: {
                            //级别升级推送消息，不进行处理
                            return;
                        }
                        // IM pushes skip storage and the event bus. They return here whether or
                        // not parseSxText yields text, and only non-null text reaches
                        // processMessage.
                        case PushState.TYPE_IM_SIXIN:
                        case PushState.TYPE_IM_KEFU: {
                            LivingLog.d("fzh_chat", "MessageArrived im sx");
                            String text = parseSxText(pushBean.mText);
                            if (text != null) {
                                pushBean.mText = text;
                                pushBean.mBasePushMessage = new PushMessageBean();
                                pushBean.parse(json);
                                processMessage(pushBean.mBasePushMessage);
                            }
                            return;
                        }
                    }
                    // Type-specific fields come from the nested "extends" object, not from the
                    // top-level JSON.
                    JSONObject jsonObject = json.optJSONObject("extends");
                    pushBean.parse(jsonObject);
                    // Official inform pushes are dropped when their contents are empty or end with
                    // the fixed suffix shown.
                    if (pushBean != null && pushBean.mType == PushState.TYPE_OFFICIAL_INFORM && pushBean.mBasePushMessage != null && pushBean.mBasePushMessage instanceof PushOfficialBean) {
                        PushOfficialBean bean = (PushOfficialBean) pushBean.mBasePushMessage;
                        if (TextUtils.isEmpty(bean.contents) || bean.contents.endsWith("（快快升级至最新版体验完整私信功能~）")) {
                            return;
                        }
                    }
                    // Only messages whose bean says they belong in the message center go on to be
                    // recorded and stored.
                    if (pushBean.mBasePushMessage == null || !pushBean.mBasePushMessage.isEnterMessageCenter()) {
                        return;
                    }
                }
            } catch (Exception e) {
                LivingLog.d(TAG, "push message parse error = " + e.toString());
                return;
            }
            if (pushBean != null) {
                // Reported for every message that passed the filters, duplicates included, before
                // the duplicate check.
                EventAgentWrapper.onReceiveNotification(mContext, pushBean.mType, pushBean.mTraceid);
                long number = dbManager.count(PushBean.class, WhereBuilder.b("mTraceid", "=", pushBean.mTraceid));
                LivingLog.d(TAG, "count = " + number);
                // A traceid already stored marks a repeat delivery. It is not saved again; this
                // path instead trims the table when it is large.
                if (number > 0) {
                    List<PushBean> pushBeanList = dbManager.find(Selector.from(PushBean.class).orderBy("mTime"));
                    int size = 500;
                    // Rows come back sorted by mTime ascending, so the first 100 are the oldest.
                    // Example: with 530 rows, the 100 earliest are deleted, leaving 430. Below 500
                    // rows nothing is deleted.
                    if (pushBeanList != null && pushBeanList.size() >= size) {
                        int delete = 100;
                        for (int i = 0; i < delete; ++i) {
                            if (pushBeanList.size() > i) {
                                PushBean bean = pushBeanList.get(i);
                                LivingLog.d(TAG, "bean = " + bean.toString());
                                dbManager.delete(PushBean.class, WhereBuilder.b("_id", "=", bean._id));
                            }
                        }
                    }
                } else {
                    // New traceid: the arrival is reported, then the PushBean row is saved before
                    // its message bean.
                    PushStatistic.onPushArrived(pushBean, mContext);
                    dbManager.save(pushBean);
                    // Live begin, live broadcast and topic pushes keep only the PushBean row and
                    // are not posted on the event bus.
                    if (pushBean.mType == PushState.TYPE_LIVE_BEGIN || pushBean.mType == PushState.TYPE_LIVE_BROADCAST || pushBean.mType == PushState.TYPE_LIVE_TOPIC) {
                    } else {
                        // Simulated pushes skip the separate message row but are still posted.
                        if (pushBean.mType != PushState.TYPE_SIMU) {
                            dbManager.save(pushBean.mBasePushMessage);
                        }
                        EventBusManager.post(pushBean.mBasePushMessage);
                    }
                    processMessage(pushBean.mBasePushMessage);
                    LivingLog.d(TAG, "PushBean = " + pushBean.toString());
                }
            }
        }
    }

    private String parseSxText(String text) {
        return null;
    }

    private void processMessage(BasePushMessage baseMessage) {
    }

    /**
     * The first tick comes one DELAY after construction and then repeats every DELAY on the
     * Timer's own thread.
     */
    private void startConflation() {
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, DELAY, DELAY);
    }

    /**
     * Merges a notification into its kind's window and sets its text, id and tag. It returns false
     * when the user's setting for that kind is off or the event is a follow-up inside the window.
     * Example for follows, count -1: the first event makes it 0, uses the single-name text and
     * returns true; the second makes it 1, keeps the name text and returns false; the third makes
     * it 2, uses the "2 more people" text and returns false.
     */
    private boolean conflationNotification(BasePushMessage baseMessage) {
        switch (baseMessage.mType) {
            // Live and forecast types fall through to true with no changes.
            case PushState.TYPE_LIVE_BEGIN:
            case PushState.TYPE_LIVE_BROADCAST:
            case PushState.TYPE_LIVE_FORCAST_DESCRIBE:
            case PushState.TYPE_LIVE_FORCAST_BEGIN:
            case PushState.TYPE_LIVE_FORCAST_BROADCAST: {

                break;
            }
            case PushState.TYPE_LIVE_FOCUS: {
                if (!UserUtils.getNotifyFollow()) {
                    return false;
                }
                mFollowerBean = (PushFollowerBean) baseMessage;
                // Every follow notification shares one fixed id and tag, so later ones replace the
                // earlier one instead of stacking.
                mFollowerBean.mnID = PUSH_TIME_FOLLOW_ID;
                mFollowerBean.tag = PUSH_TIME_FOLLOW;
                followCount++;
                if (followCount == 1) {
                    mFollowerBean.mText = mFollowerBean.user.getVerifiedName() + "关注了你";
                    return false;
                } else if (followCount > 1) {
                    mFollowerBean.mText = "又有" + followCount + "人关注了你";
                    return false;
                } else if (followCount == 0) {
                    mFollowerBean.mText = mFollowerBean.user.getVerifiedName() + "关注了你";
                }

                break;
            }
            case PushState.TYPE_PRAISE: {
                if (!UserUtils.getNotifyNotice()) {
                    return false;
                }
                mPraiseBean = (PushNotificationBean) baseMessage;
                mPraiseBean.mnID = PUSH_TIME_PRAISE_ID;
                mPraiseBean.tag = PUSH_TIME_PRAISE;
                praiseCount++;
                if (praiseCount == 1) {
                    mPraiseBean.mText = mPraiseBean.author.getVerifiedName() + "赞了你的作品";
                    return false;
                } else if (praiseCount > 1) {
                    mPraiseBean.mText = "又有" + praiseCount + "人赞了你的作品";
                    return false;
                } else if (praiseCount == 0) {
                    mPraiseBean.mText = mPraiseBean.author.getVerifiedName() + "赞了你的作品";
                }
                break;
            }
            case PushState.TYPE_FORWARD: {
                if (!UserUtils.getNotifyNotice()) {
                    return false;
                }
                mForwardBean = (PushNotificationBean) baseMessage;
                mForwardBean.mnID = PUSH_TIME_FORWARD_ID;
                mForwardBean.tag = PUSH_TIME_FORWARD;
                forwardCount++;
                if (forwardCount == 1) {
                    mForwardBean.mText = mForwardBean.author.getVerifiedName() + "转发了你的作品";
                    return false;
                } else if (forwardCount > 1) {
                    mForwardBean.mText = "又有" + forwardCount + "人转发了你的作品";
                    return false;
                } else if (forwardCount == 0) {
                    mForwardBean.mText = mForwardBean.author.getVerifiedName() + "转发了你的作品";
                }
                break;
            }
            case PushState.TYPE_COMMENT: {
                if (!UserUtils.getNotifyReply()) {
                    return false;
                }
                mCommentBean = (PushCommentBean) baseMessage;
                // Merging happens only when the current user is the work's author. Otherwise, when
                // an operator exists, the reply keeps its own mnID, and that id is kept for
                // cancelling. With no operator the event is rejected.
                if (mCommentBean.author != null && mCommentBean.operator != null
                        && UserUtils.getUserId().equals(mCommentBean.author.uid)) {
                    mCommentBean.mnID = PUSH_TIME_COMMENT_ID;
                    mCommentBean.tag = PUSH_TIME_COMMENT;
                    commentCount++;
                    if (commentCount == 1) {
                        mCommentBean.mText = mCommentBean.operator.getVerifiedName() + "评论了你的作品";
                        return false;
                    } else if (commentCount > 1) {
                        mCommentBean.mText = "又有" + commentCount + "人评论了你的作品";
                        return false;
                    } else if (commentCount == 0) {
                        mCommentBean.mText = mCommentBean.operator.getVerifiedName() + "评论了你的作品";
                    }
                } else if (mCommentBean.operator != null) {
                    mCommentBean.mText = mCommentBean.operator.getVerifiedName() + "回复了你";
                    mCommentBean.tag = PUSH_TIME_COMMENT;
                    commentNotificationList.add(mCommentBean.mnID);
                } else {
                    return false;
                }
                break;
            }
            // Official notifications are never merged. Each one's id is recorded so
            // cancelOfficialNotification can remove all of them.
            case PushState.TYPE_OFFICIAL_VERIFIED: {
                if (!UserUtils.getNotifyOfficial()) {
                    return false;
                }
                PushOfficialBean bean = (PushOfficialBean) baseMessage;
                bean.mTitle = NOTIFICATION_TITLE_OFFICIAL_TEXT;
                bean.mText = "恭喜！您的加V申请通过啦";
                bean.tag = PUSH_TIME_OFFICIAL;
                officialNotificationList.add(bean.mnID);
                break;
            }
            case PushState.TYPE_OFFICIAL_INFORM:
            case PushState.TYPE_OFFICIAL_STIMULATE: {
                if (!UserUtils.getNotifyOfficial()) {
                    return false;
                }
                PushOfficialBean bean = (PushOfficialBean) baseMessage;
                bean.mTitle = NOTIFICATION_TITLE_OFFICIAL_TEXT;
                // The notification text is the bean's own title field, while the notification
                // title is set to the fixed official text.
                bean.mText = bean.title;
                bean.tag = PUSH_TIME_OFFICIAL;
                officialNotificationList.add(bean.mnID);
                break;
            }
        }
        return true;
    }

    /**
     * Clears comment, praise/forward, follow and official notifications in turn.
     */
    public void cancelAllMessageNotification() {
        cancelCommentNotification();
        cancelNoticeNotification();
        cancelNewFansNotification();
        cancelOfficialNotification();
    }

    public void cancelCommentNotification() {
        // Cancels the shared merged-comment id first, then each separate reply id, and then
        // forgets those ids.
        Utils.cancelNotification(PUSH_TIME_COMMENT, PUSH_TIME_COMMENT_ID);
        for (int i : commentNotificationList) {
            Utils.cancelNotification(PUSH_TIME_COMMENT, i);
        }
        commentNotificationList.clear();
    }

    public void cancelNoticeNotification() {
        Utils.cancelNotification(PUSH_TIME_FORWARD, PUSH_TIME_PRAISE_ID);
        Utils.cancelNotification(PUSH_TIME_FORWARD, PUSH_TIME_FORWARD_ID);
    }

    public void cancelNewFansNotification() {
        Utils.cancelNotification(PUSH_TIME_FOLLOW, PUSH_TIME_FOLLOW_ID);
    }

    public void cancelOfficialNotification() {
        // Locking the list object makes two concurrent cancel calls run one after the other. Adds
        // in conflationNotification take no such lock, so an id added mid-loop can be cleared
        // without being cancelled.
        synchronized (officialNotificationList) {
            for (int i : officialNotificationList) {
                Utils.cancelNotification(PUSH_TIME_OFFICIAL, i);
            }
            officialNotificationList.clear();
        }
    }


}
