/*
 * Wraps the account endpoints in one class: login and registration, verification codes and
 * captchas, profile, follows, reports, passwords, third-party binds, verified info and notice
 * options. Every request is form pairs posted through the single Http instance. When the caller
 * passes its own callback, it is used as given. When it passes null, most methods build a default
 * callback that updates stored user data through UserUtils and posts a UserBean tagged with a
 * UserState on EventBusManager, so screens learn results by subscribing rather than from the
 * returned HttpTask. Every default failure handler first calls checkTokenInvalid, which forces a
 * logout on one code, and many then pick the user-facing text with handleErrorMsg.
 */
package com.bralefen.user;

import android.text.TextUtils;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.engine.http.adapter.HttpTask;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.TaskManager;
import com.bralefen.me.bean.VerifiedInfoData;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.BindBean;
import com.bralefen.user.bean.BindsData;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, so only code in com.bralefen.user can build it. Each instance owns its own Http
 * client, and every public method returns the HttpTask from that client's post (settings can also
 * return null). The default callbacks report the outcome only as a posted UserBean.
 */
class UserHttpManager {
    /**
     * Log tag for the debug lines written by the default failure handlers.
     */
    private final String TAG = UserHttpManager.class.getSimpleName();

    /**
     * The one client for all requests of this instance. It is created in the constructor, and
     * loginOut resets it; nothing here replaces it afterwards.
     */
    private Http mHttp = null;

    public UserHttpManager() {
        mHttp = new Http();
    }

    /**
     * Posts FirstLogin with no form fields. The default callback does its work in asyncSuccess and
     * leaves onSuccess empty. On a non-null result it stores the user, broadcasts FASTLOGIN,
     * registers the uid with the stat agent, refreshes the profile through getUser and runs task
     * 10. On failure it posts FASTLOGIN carrying only the errno, with no message.
     */
    public HttpTask fastLogin(final HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<AuchorBean>(AuchorBean.class) {
                @Override
                public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
                }

                @Override
                public void asyncSuccess(ResponseInfo<AuchorBean> responseInfo) {
                    final AuchorBean bean = responseInfo.result;
                    // A null parsed result posts no event, so nothing is broadcast for that
                    // response.
                    if (bean != null) {
                        // The UserState is fixed by the constructor here, unlike getUser, which
                        // sets the type field after a no-argument construction.
                        UserBean userBean = new UserBean(UserState.FASTLOGIN);
                        // needAuth is raised only when no login source is stored yet. active,
                        // register and login all store a source, so an account that came in only
                        // through fastLogin keeps this flag set.
                        if (TextUtils.isEmpty(UserUtils.getUserSource())) {
                            UserBean.needAuth = true;
                        }
                        UserUtils.saveUser(bean);
                        userBean.errno = bean.errno;
                        userBean.anchorBean = bean;
                        EventBusManager.post(userBean);
                        QHStatAgent.setUserId(BaseApplication.getContext(), bean.uid);
                        // A null callback makes getUser build its own default, so a second event
                        // of type GETUSER follows this FASTLOGIN event once the profile arrives.
                        getUser(UserUtils.getUserId(), null);
                        // The same task number 10 with the returned bean is run after active and
                        // login too, so all three successful sign-ins trigger it.
                        TaskManager.getInstance().execTask(10, responseInfo.result);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    LivingLog.d(TAG, "fastLogin msg = " + msg);
                    msg = handleErrorMsg(errno, msg);
                    UserBean userBean = new UserBean(UserState.FASTLOGIN);
                    userBean.errno = errno;
                    EventBusManager.post(userBean);
                }
            };
        }
        // A null pair list means the FirstLogin request carries no form fields of its own.
        return mHttp.post(HttpConstant.Login.FirstLogin, null, cb);
    }

    /**
     * Requests a code sent to the given mobile. The default callback posts LOGINGETCODE with the
     * server errno on success, or with errno and the message from handleErrorMsg on failure.
     */
    public HttpTask getMobileCode(final String mobile, String type, HttpCallBack<BaseBean> callBack) {
        HttpCallBack<BaseBean> cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                }

                @Override
                public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserBean userBean = new UserBean(UserState.LOGINGETCODE);
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    LivingLog.d(TAG, "login msg = " + msg);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.LOGINGETCODE);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("mobile", mobile));
        // A null or empty type falls back to "login". For example, getMobileCode(m, null, null)
        // posts mobile=m and type=login.
        if (TextUtils.isEmpty(type)) {
            type = "login";
        }
        list.add(new HttpPair("type", type));
        return mHttp.post(HttpConstant.Login.GetCode, list, cb);
    }

    /**
     * Hits the same GetCode endpoint as getMobileCode but always sends a captcha field. Unlike
     * getMobileCode, type is passed through as given with no default. Its events use GETCODENEW
     * rather than LOGINGETCODE, so subscribers can tell the two flows apart.
     */
    public HttpTask getMobileCodeNew(final String mobile, String type, final String captcha, HttpCallBack<BaseBean> callBack) {
        HttpCallBack<BaseBean> cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                }

                @Override
                public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserBean userBean = new UserBean(UserState.GETCODENEW);
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    LivingLog.d(TAG, "login msg = " + msg);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.GETCODENEW);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    // The failure event echoes the captcha the caller sent, which the success
                    // event does not carry.
                    bean.captcha = captcha;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("mobile", mobile));
        // A null or empty captcha is replaced by a fixed literal, so the request always includes a
        // captcha pair.
        if (TextUtils.isEmpty(captcha)) {
            list.add(new HttpPair("captcha", "1234"));
        } else {
            list.add(new HttpPair("captcha", captcha));
        }
        list.add(new HttpPair("type", type));
        return mHttp.post(HttpConstant.Login.GetCode, list, cb);
    }

    /**
     * Activates an account for a source such as "mobile". The uid argument goes out as the "rid"
     * field, next to source and code. The default callback does its work in asyncSuccess, and on
     * failure posts ACTIVE with the errno and the message from handleErrorMsg.
     */
    public HttpTask active(final String uid, final String source, final String code, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<AuchorBean>(AuchorBean.class) {
                @Override
                public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
                }

                @Override
                public void asyncSuccess(ResponseInfo<AuchorBean> responseInfo) {
                    AuchorBean bean = responseInfo.result;
                    if (bean != null) {
                        QHStatAgent.setUserId(BaseApplication.getContext(), bean.uid);
                        EventAgentWrapper.onActiveSucessEvent(BaseApplication.getContext(), source);
                        UserUtils.saveUser(bean);
                        UserUtils.setUserSource(source);
                        // Only for the "mobile" source is the uid argument stored as the user's
                        // phone number. Any other source leaves the stored number untouched.
                        if ("mobile".equals(source)) {
                            UserUtils.setUserPhoneNumber(uid);
                        }
                        UserBean userBean = new UserBean(UserState.ACTIVE);
                        userBean.anchorBean = bean;
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                        getUser(UserUtils.getUserId(), null);
                        TaskManager.getInstance().execTask(10, responseInfo.result);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    LivingLog.d(TAG, "login msg = " + msg);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.ACTIVE);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("rid", uid));
        list.add(new HttpPair("source", source));
        list.add(new HttpPair("code", code));
        return mHttp.post(HttpConstant.Login.Active, list, cb);
    }

    /**
     * Clears the signed-in state and broadcasts LOGOUT. It unsets the stat agent's user id, clears
     * stored user data with the given flag and resets the Http client. It then posts LOGOUT with
     * the flag as errno, cancels all notifications and clears BlackManager's data.
     */
    public void loginOut(int flag) {
        QHStatAgent.setUserId(BaseApplication.getContext(), null);
        UserUtils.clearUser(flag);
        // mHttp is set in the constructor, so this check matters only if the field has been nulled
        // elsewhere.
        if (mHttp != null) {
            mHttp.reset();
        }
        UserBean bean = new UserBean(UserState.LOGOUT);
        // The flag is reused as the event's errno, so subscribers can read the reason code passed
        // in. checkTokenInvalid, for instance, passes 1104 to UserUtils' loginOut.
        bean.errno = flag;
        EventBusManager.post(bean);
        Utils.cancelAllNotification();
        BlackManager.getInstance().clear();
    }


    /**
     * Fetches the profile for uid. The default callback saves the returned bean in asyncSuccess
     * and posts GETUSER with it. On failure it posts GETUSER with the raw server message, since
     * handleErrorMsg is not called here. fastLogin, active and login call this with a null
     * callback right after storing a new user.
     */
    public HttpTask getUser(String uid, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<AuchorBean>(AuchorBean.class) {
                @Override
                public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
                }

                @Override
                public void asyncSuccess(ResponseInfo<AuchorBean> responseInfo) {
                    AuchorBean bean = responseInfo.result;
                    if (bean != null) {
                        UserUtils.saveUser(bean);
                        UserBean userBean = new UserBean();
                        userBean.type = UserState.GETUSER;
                        userBean.anchorBean = bean;
                        // responseInfo.result is the same object as bean, so this errno is the one
                        // the just-saved bean holds.
                        userBean.errno = responseInfo.result.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    UserBean bean = new UserBean();
                    bean.type = UserState.GETUSER;
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                    LivingLog.d(TAG, "getUser msg = " + msg);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("uid", uid));
        return mHttp.post(HttpConstant.Login.GetUser, list, cb);
    }

    /**
     * Sends jsonUser as the "profiles" field. On success the default callback copies the fields
     * the caller submitted into local storage and posts MODIFYEUSER with the server errno. It
     * reads the caller's JSON, not the response. On failure it posts MODIFYEUSER with the errno
     * and the raw message.
     */
    public HttpTask modifyUser(final String jsonUser, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {

                }

                @Override
                public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {
                    try {
                        // store the submitted profile fields locally
                        JSONObject jsonObject = new JSONObject(jsonUser);
                        if (jsonObject != null) {
                            // Each key is stored only when present, so a partial update such as
                            // {"nickname":"a"} changes the nickname alone and leaves signature,
                            // avatar and the rest as they were.
                            if (jsonObject.has("nickname")) {
                                String nickname = jsonObject.optString("nickname");
                                UserUtils.setUserNickname(nickname);
                            }
                            if (jsonObject.has("signature")) {
                                String signature = jsonObject.optString("signature");
                                UserUtils.setUserSignture(signature);
                            }
                            if (jsonObject.has("astro")) {
                                String astro = jsonObject.optString("astro");
                                UserUtils.setUserAstro(astro);
                            }
                            if (jsonObject.has("location")) {
                                String location = jsonObject.optString("location");
                                UserUtils.setUserLocation(location);
                            }
                            if (jsonObject.has("gender")) {
                                String gender = jsonObject.optString("gender");
                                UserUtils.setUserGender(gender);
                            }
                            if (jsonObject.has("avatar")) {
                                String avatar = jsonObject.optString("avatar");
                                UserUtils.setUserAvatar(avatar);
                            }
                            // avatar_l is a separate key from avatar, and each is copied only if
                            // it was itself submitted.
                            if (jsonObject.has("avatar_l")) {
                                String avatar_l = jsonObject.optString("avatar_l");
                                UserUtils.setUserAvatarL(avatar_l);
                            }
                        }
                        UserBean bean = new UserBean(UserState.MODIFYEUSER);
                        bean.errno = responseInfo.result.errno;
                        EventBusManager.post(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    LivingLog.d(TAG, "modifyUser msg = " + msg);
                    UserBean bean = new UserBean(UserState.MODIFYEUSER);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("profiles", jsonUser));
        return mHttp.post(HttpConstant.Login.ModifyUser, list, cb);
    }

    /**
     * Follows uid, optionally within live session liveid. The focus event is logged before the
     * request is sent, so it is recorded even when the request fails or a custom callback is used.
     * The default callback posts FOLLOW with the uid on both paths, adding errno and the raw
     * message on failure.
     */
    public HttpTask followUser(final String uid, String liveid, HttpCallBack callBack) {
        EventAgentWrapper.onFocuseEvent(BaseApplication.getContext(), uid, liveid);
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    // This callback handles the result in onSuccess rather than asyncSuccess. The
                    // request methods from followUser onward mostly follow that pattern;
                    // fastLogin, active, getUser, modifyUser, register and login use asyncSuccess
                    // instead.
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserBean userBean = new UserBean(UserState.FOLLOW);
                        userBean.errno = bean.errno;
                        LivingLog.e("分享", " bean.errno=====" + userBean.errno);
                        userBean.mUserId = uid;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    UserBean bean = new UserBean(UserState.FOLLOW);
                    bean.mUserId = uid;
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        // String.valueOf on a String reference sends the text unchanged, and turns a null uid into
        // the text "null".
        list.add(new HttpPair("uid", String.valueOf(uid)));
        // liveid is omitted when it is null, empty or exactly "0". So "0" sends only uid, while
        // "57" sends both uid and liveid.
        if (!TextUtils.isEmpty(liveid) && !TextUtils.equals(liveid, "0")) {
            list.add(new HttpPair("liveid", liveid));
        }
        return mHttp.post(HttpConstant.Login.FollowUser, list, cb);
    }


    /**
     * Follows several users given as one pre-joined string in the "uids" field, after logging a
     * multi-follow event. No default callback is built here, so the caller's callback, even null,
     * is handed straight to mHttp.post.
     */
    public HttpTask followMulti(String uids, HttpCallBack callBack) {
        EventAgentWrapper.onFocuseMultiEvent(BaseApplication.getContext(), uids);
        HttpCallBack cb = callBack;
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("uids", uids));
        return mHttp.post(HttpConstant.Login.FollowMulti, list, cb);
    }

    /**
     * Unfollows uid after logging a cancel event. The default callback posts FOLLOWCANCEL with the
     * id. On success errno keeps whatever UserBean's constructor leaves; on failure it carries the
     * errno and the raw message.
     */
    public HttpTask followCancel(String uid, HttpCallBack callBack) {
        EventAgentWrapper.onFocuseCancelEvent(BaseApplication.getContext(), uid);
        HttpCallBack cb = callBack;
        // A final copy of uid, so the anonymous callback can capture it.
        final String id = uid;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    UserBean bean = new UserBean(UserState.FOLLOWCANCEL);
                    bean.mUserId = id;
                    EventBusManager.post(bean);
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    UserBean bean = new UserBean(UserState.FOLLOWCANCEL);
                    bean.mUserId = id;
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("uid", String.valueOf(uid)));
        return mHttp.post(HttpConstant.Login.FollowCancel, list, cb);
    }
    /**
     * Posts each map entry as one JSON object in the "profiles" field to the Settings endpoint.
     * The default callback posts SETTINGS from onSuccess with no errno set, or with errno on
     * failure; it never sets a message.
     */
    public HttpTask settings(final Map<String,String> maps, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    UserBean bean = new UserBean(UserState.SETTINGS);
                    EventBusManager.post(bean);
                }

                @Override
                public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {

                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    UserBean bean = new UserBean(UserState.SETTINGS);
                    bean.errno = errno;
                    EventBusManager.post(bean);
                }
            };
        }
        // This check runs after the default callback is built, yet a null or empty map returns
        // null without sending anything or posting any event. Callers must be ready for a null
        // HttpTask.
        if(null==maps||0==maps.entrySet().size()) return null;
        JSONObject object=new JSONObject();
        // Entries are copied in the map's iteration order. For example, {"a":"1"} becomes
        // profiles={"a":"1"}.
        for(Map.Entry<String,String> entry:maps.entrySet()){
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
                // A failing put abandons the whole request and returns null, so a partial set of
                // entries is never sent.
                return null;
            }
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("profiles", object.toString()));

        return mHttp.post(HttpConstant.Login.Settings, list, cb);
    }

    /**
     * Reports the user uid. The default callback posts REPORTUSER with the uid from onSuccess, or
     * with uid and errno on failure; no message is set on either path. asyncSuccess is an empty
     * override.
     */
    public HttpTask reportUser(final String uid, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    UserBean bean = new UserBean(UserState.REPORTUSER);
                    bean.mUserId = uid;
                    EventBusManager.post(bean);
                }

                @Override
                public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {

                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    UserBean bean = new UserBean(UserState.REPORTUSER);
                    bean.mUserId = uid;
                    bean.errno = errno;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("uid", uid));
        return mHttp.post(HttpConstant.Login.ReportUser, list, cb);
    }

    /**
     * Reports a feed item by relateid. It has the same shape as reportUser, but the id travels in
     * mRelateId and the state is REPORTFEED.
     */
    public HttpTask reportFeed(final String relateid, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    UserBean bean = new UserBean(UserState.REPORTFEED);
                    bean.mRelateId = relateid;
                    EventBusManager.post(bean);
                }

                @Override
                public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {

                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    UserBean bean = new UserBean(UserState.REPORTFEED);
                    bean.mRelateId = relateid;
                    bean.errno = errno;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("relateid", relateid));
        return mHttp.post(HttpConstant.Login.ReportFeed, list, cb);
    }

    /**
     * Forwards the item relateid. The events are FORWARD, with mRelateId set on success and on
     * failure, and errno added only on failure.
     */
    public HttpTask forward(final String relateid, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    UserBean bean = new UserBean(UserState.FORWARD);
                    bean.mRelateId = relateid;
                    EventBusManager.post(bean);
                }

                @Override
                public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {

                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    UserBean bean = new UserBean(UserState.FORWARD);
                    bean.mRelateId = relateid;
                    bean.errno = errno;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("relateid", relateid));
        return mHttp.post(HttpConstant.Login.Forward, list, cb);
    }

    /**
     * Adds relateid to favorites. The events are ADDFAVORITE with mRelateId, and errno only on
     * failure.
     */
    public HttpTask addFavorite(final String relateid, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    UserBean bean = new UserBean(UserState.ADDFAVORITE);
                    bean.mRelateId = relateid;
                    EventBusManager.post(bean);
                }

                @Override
                public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {

                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    UserBean bean = new UserBean(UserState.ADDFAVORITE);
                    bean.mRelateId = relateid;
                    bean.errno = errno;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<>();
        list.add(new HttpPair("relateid", relateid));
        return mHttp.post(HttpConstant.Login.AddFavorite, list, cb);
    }

    /**
     * Registers a mobile account with password and code. nickname and avatar are sent only when
     * non-empty. On success the default callback saves the user, records source "mobile" and the
     * phone number, and posts REGISTER. Unlike login, it does not call getUser or run task 10.
     */
    public HttpTask register(final String mobile, String password, String code, String nickname, String avatar, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<AuchorBean>(AuchorBean.class) {
                @Override
                public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
                }

                @Override
                public void asyncSuccess(ResponseInfo<AuchorBean> responseInfo) {
                    final AuchorBean bean = responseInfo.result;
                    if (bean != null) {
                        UserUtils.saveUser(bean);
                        UserUtils.setUserSource("mobile");
                        UserUtils.setUserPhoneNumber(mobile);
                        UserBean userBean = new UserBean(UserState.REGISTER);
                        userBean.anchorBean = bean;
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    LivingLog.d(TAG, "login msg = " + msg);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.REGISTER);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        // Required pairs go first. For example, register(m, p, c, "", null, cb) sends only mobile,
        // password and code.
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("mobile", mobile));
        list.add(new HttpPair("password", password));
        list.add(new HttpPair("code", code));
        if (!TextUtils.isEmpty(nickname)) {
            list.add(new HttpPair("nickname", nickname));
        }
        if (!TextUtils.isEmpty(avatar)) {
            list.add(new HttpPair("avatar", avatar));
        }
        return mHttp.post(HttpConstant.Login.Register, list, cb);
    }

    /**
     * Signs in with mobile and password, adding the captcha pair only when it is non-empty. On
     * success the default callback saves the user, marks that a password exists, stores source
     * "mobile" and the phone number, posts LOGIN, refreshes the profile and runs task 10. On
     * failure it posts LOGIN with the errno and the message from handleErrorMsg.
     */
    public HttpTask login(final String mobile, final String password, final String captcha, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<AuchorBean>(AuchorBean.class) {
                @Override
                public void onSuccess(ResponseInfo<AuchorBean> responseInfo) {
                }

                @Override
                public void asyncSuccess(ResponseInfo<AuchorBean> responseInfo) {
                    final AuchorBean bean = responseInfo.result;
                    if (bean != null) {
                        UserUtils.saveUser(bean);
                        // A successful password login proves that a password is set, so the flag
                        // is raised here, as the password reset, set and change calls also do.
                        UserUtils.setHasPassword(true);
                        UserUtils.setUserSource("mobile");
                        UserUtils.setUserPhoneNumber(mobile);
                        UserBean userBean = new UserBean(UserState.LOGIN);
                        userBean.anchorBean = bean;
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                        getUser(UserUtils.getUserId(), null);
                        TaskManager.getInstance().execTask(10, responseInfo.result);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    LivingLog.d(TAG, "login msg = " + msg);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.LOGIN);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("mobile", mobile));
        list.add(new HttpPair("password", password));
        if (!TextUtils.isEmpty(captcha)) {
            list.add(new HttpPair("captcha", captcha));
        }
        return mHttp.post(HttpConstant.Login.Login, list, cb);
    }

    /**
     * Requests a captcha for mobile. The response's data string is parsed as a JSON object, and
     * its "captcha" field goes into a CAPTCHA event. If data is not valid JSON, the exception is
     * printed and no event is posted.
     */
    public HttpTask getCaptcha(final String mobile, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        try {
                            UserBean userBean = new UserBean(UserState.CAPTCHA);
                            userBean.errno = bean.errno;
                            JSONObject dataObj = new JSONObject(bean.data);
                            if (dataObj != null) {
                                // optString gives an empty string when the response has no
                                // "captcha" key, so the event then carries "".
                                userBean.captcha = dataObj.optString("captcha");
                            }
                            EventBusManager.post(userBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.CAPTCHA);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("mobile", mobile));
        return mHttp.post(HttpConstant.Login.Captcha, list, cb);
    }

    /**
     * Identical to getCaptcha except that it adds type=code to the same Captcha endpoint. Both
     * post CAPTCHA events, so subscribers cannot tell from the state which call produced one.
     */
    public HttpTask getCaptchaNew(final String mobile, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        try {
                            UserBean userBean = new UserBean(UserState.CAPTCHA);
                            userBean.errno = bean.errno;
                            JSONObject dataObj = new JSONObject(bean.data);
                            if (dataObj != null) {
                                userBean.captcha = dataObj.optString("captcha");
                            }
                            EventBusManager.post(userBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.CAPTCHA);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("mobile", mobile));
        list.add(new HttpPair("type", "code"));
        return mHttp.post(HttpConstant.Login.Captcha, list, cb);
    }

    /**
     * Resets the password for mobile using a code. The default callback sets hasPassword on a
     * non-null result and posts RESETPASSWORD; on failure it posts the errno and the message from
     * handleErrorMsg.
     */
    public HttpTask resetPassword(String mobile, String password, String code, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserUtils.setHasPassword(true);
                        UserBean userBean = new UserBean(UserState.RESETPASSWORD);
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.RESETPASSWORD);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("mobile", mobile));
        list.add(new HttpPair("password", password));
        list.add(new HttpPair("code", code));
        return mHttp.post(HttpConstant.Login.ResetPassword, list, cb);
    }

    /**
     * Sets a password for the signed-in account; only the password is sent. On success it raises
     * hasPassword and posts SETPASSWORD.
     */
    public HttpTask setPassword(String password, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserUtils.setHasPassword(true);
                        UserBean userBean = new UserBean(UserState.SETPASSWORD);
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.SETPASSWORD);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("password", password));
        return mHttp.post(HttpConstant.Login.SetPassword, list, cb);
    }

    /**
     * Changes the password. The pairs go out as new_pass, then old_pass. On success hasPassword is
     * raised and MODPASSWORD is posted.
     */
    public HttpTask modPassword(String old_pass, String new_pass, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserUtils.setHasPassword(true);
                        UserBean userBean = new UserBean(UserState.MODPASSWORD);
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.MODPASSWORD);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("new_pass", new_pass));
        list.add(new HttpPair("old_pass", old_pass));
        return mHttp.post(HttpConstant.Login.ModPassword, list, cb);
    }

    /**
     * Binds an external account rid of the given source, sending code and password as given. Both
     * success and failure events carry source, so a subscriber can tell which binding finished.
     */
    public HttpTask bind(final String rid, final String source, final String code, final String password, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        // Only a "mobile" bind marks the account as having a password; other
                        // sources leave the flag alone.
                        if ("mobile".equals(source)) {
                            UserUtils.setHasPassword(true);
                        }
                        UserBean userBean = new UserBean(UserState.BIND);
                        // The success event carries a one-element binds list holding just the rid
                        // and source requested, not a list read from the server.
                        userBean.binds = new ArrayList<BindBean>();
                        BindBean bindBean = new BindBean();
                        bindBean.rid = rid;
                        bindBean.source = source;
                        userBean.binds.add(bindBean);
                        userBean.errno = bean.errno;
                        userBean.source = source;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    LivingLog.d("devtag", "errMsg=" + msg);
                    UserBean bean = new UserBean(UserState.BIND);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    bean.source = source;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("rid", rid));
        list.add(new HttpPair("source", source));
        list.add(new HttpPair("code", code));
        list.add(new HttpPair("password", password));
        return mHttp.post(HttpConstant.Login.Bind, list, cb);
    }

    /**
     * Fetches all binds with no form fields. On success the event carries the server's bind list
     * as parsed into BindsData; on failure it carries the errno and the message from
     * handleErrorMsg.
     */
    public HttpTask getBinds(HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BindsData>(BindsData.class) {
                @Override
                public void onSuccess(ResponseInfo<BindsData> responseInfo) {
                    BindsData bean = responseInfo.result;
                    if (bean != null) {
                        UserBean userBean = new UserBean(UserState.GETBINDS);
                        userBean.errno = bean.errno;
                        userBean.binds = bean.binds;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.GETBINDS);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        return mHttp.post(HttpConstant.Login.GetBinds, null, cb);
    }

    /**
     * Removes the bind for rid and source. Both UNBIND events echo source.
     */
    public HttpTask unbind(final String rid, final String source, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserBean userBean = new UserBean(UserState.UNBIND);
                        userBean.errno = bean.errno;
                        userBean.source = source;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.UNBIND);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    bean.source = source;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("rid", rid));
        list.add(new HttpPair("source", source));
        return mHttp.post(HttpConstant.Login.Unbind, list, cb);
    }

    /**
     * Switches the account's mobile using password and code. The default callback posts
     * CHANGEMOBILE with the errno only and does not touch stored user fields.
     */
    public HttpTask changeMobile(String mobile, String password, String code, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserBean userBean = new UserBean(UserState.CHANGEMOBILE);
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.CHANGEMOBILE);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("mobile", mobile));
        list.add(new HttpPair("password", password));
        list.add(new HttpPair("code", code));
        return mHttp.post(HttpConstant.Login.ChangeMobile, list, cb);
    }

    /**
     * Fetches verified-identity info with no form fields. On success it stores the two hide flags
     * locally and posts GETVERIFIEDINFO with the info attached. If verifiedinfo is null, the flags
     * are left unchanged, but the event is still posted.
     */
    public HttpTask getVerifiedInfo(HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<VerifiedInfoData>(VerifiedInfoData.class) {
                @Override
                public void onSuccess(ResponseInfo<VerifiedInfoData> responseInfo) {
                    VerifiedInfoData bean = responseInfo.result;
                    if (bean != null) {
                        UserBean userBean = new UserBean(UserState.GETVERIFIEDINFO);
                        userBean.errno = bean.errno;
                        userBean.verifiedInfo = bean.verifiedinfo;
                        if (userBean.verifiedInfo != null) {
                            // The comparison ignores case, so "Y" or "y" stores true, and any
                            // other text, such as "N" or "", stores false.
                            if ("Y".equals(userBean.verifiedInfo.hide_realname.toUpperCase())) {
                                UserUtils.setVerifiedHideRealName(true);
                            } else {
                                UserUtils.setVerifiedHideRealName(false);
                            }

                            if ("Y".equals(userBean.verifiedInfo.hide_credentials.toUpperCase())) {
                                UserUtils.setVerifiedHideCerdentials(true);
                            } else {
                                UserUtils.setVerifiedHideCerdentials(false);
                            }
                        }
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.GETVERIFIEDINFO);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        return mHttp.post(HttpConstant.Login.GetVerifiedInfo, null, cb);
    }

    /**
     * Submits verified-identity changes. All eight fields are sent even when null or empty, with
     * no filtering. On a non-null success it stores verified result status 5 locally before
     * posting MODIFYVERIFIEDINFO.
     */
    public HttpTask modifyVerifiedInfo(String nickname, String signature, String realname, String hide_realname, String credentials, String hide_credentials, String mobile, String code, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserUtils.setUserVerifiedResultStatus(5);
                        UserBean userBean = new UserBean(UserState.MODIFYVERIFIEDINFO);
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.MODIFYVERIFIEDINFO);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("nickname", nickname));
        list.add(new HttpPair("signature", signature));
        list.add(new HttpPair("realname", realname));
        list.add(new HttpPair("hide_realname", hide_realname));
        list.add(new HttpPair("credentials", credentials));
        list.add(new HttpPair("hide_credentials", hide_credentials));
        list.add(new HttpPair("mobile", mobile));
        list.add(new HttpPair("code", code));
        return mHttp.post(HttpConstant.Login.ModifyVerifiedInfo, list, cb);
    }

    /**
     * Asks the server about a nickname. The outcome comes through the CHECKNICKNAME event's errno,
     * with the message from handleErrorMsg on failure.
     */
    public HttpTask checkNickname(String nickname, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    BaseBean bean = responseInfo.result;
                    if (bean != null) {
                        UserBean userBean = new UserBean(UserState.CHECKNICKNAME);
                        userBean.errno = bean.errno;
                        EventBusManager.post(userBean);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    msg = handleErrorMsg(errno, msg);
                    UserBean bean = new UserBean(UserState.CHECKNICKNAME);
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("nickname", nickname));
        return mHttp.post(HttpConstant.Login.CheckNickname, list, cb);
    }
    /**
     * Sets a per-user notice option: fid is the target and notice its value, both sent through
     * String.valueOf. The success event echoes both. The failure event echoes fid with the errno
     * and the raw message, but not the notice.
     */
    public HttpTask setOptionNotice(final String fid,final String notice, HttpCallBack callBack) {
        HttpCallBack cb = callBack;
        if (cb == null) {
            cb = new HttpCallBack<BaseBean>(BaseBean.class) {
                @Override
                public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                    UserBean bean = new UserBean(UserState.SETOPTIONNOTICE);
                    bean.mUserId = fid;
                    bean.notice=notice;
                    EventBusManager.post(bean);
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    checkTokenInvalid(errno);
                    UserBean bean = new UserBean(UserState.SETOPTIONNOTICE);
                    bean.mUserId = fid;
                    bean.errno = errno;
                    bean.errmsg = msg;
                    EventBusManager.post(bean);
                }
            };
        }
        List<HttpPair> list = new ArrayList<HttpPair>();
        list.add(new HttpPair("fid", String.valueOf(fid)));
        list.add(new HttpPair("notice", String.valueOf(notice)));
        return mHttp.post(HttpConstant.Login.OptionNotice, list, cb);
    }
    /**
     * Treats code 1104 as a failed token. It raises both static UserBean flags and then logs out
     * through the UserUtils singleton, passing 1104 as the flag. It returns true only for that
     * code; every other errno changes nothing and returns false. Every default failure handler
     * calls it before building its own event.
     */
    private boolean checkTokenInvalid(int errno) {
        if (errno == 1104) {
            UserBean.needAuth = true;
            UserBean.tokenFail = true;
            UserUtils.getInstance().loginOut(errno);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Chooses the message a failure event carries. Listed codes keep the server text, a few
     * specific codes get fixed local text, and every other code yields an empty string, never
     * null. For example, 1050 keeps the server message, 1105 is replaced, and 1121 becomes "".
     */
    private String handleErrorMsg(int errno, String msg) {
        LivingLog.d("devtag", "errno=" + errno + ",msg=" + msg);
        // All the ranges are inclusive, so 1003, 1104, 1115 and 1120 all keep the server message.
        // Because this branch is tested first, it wins over any later branch for the same code.
        if ((errno >= 1003 && errno <= 1104) || errno == 1106 || errno == 1110 || errno == 1111 || (errno >= 1115 && errno <= 1120) || errno == 1124) {
            // these codes keep the server's message
        } else if (errno == 1105) {
            msg = "您的账号已被封禁，请联系客服";
        } else if (errno == 1107) {
            msg = "手机号格式不正确";
        } else if (errno == 1108) {
            msg = "一个手机号一天只能发送6次验证码哦";
        } else if (errno == 1109) {
            msg = "验证码输入不正确";
        } else if (errno == 1112) {
            msg = "您已经注册过花椒了\n直接去登录吧";
        } else if (errno == 1113) {
            msg = "您的手机号还没注册过花椒";
        } else if (errno == 1114 || errno==1122) {
            msg = "您输入的密码错误";
        }  else if (errno == Http.ERRNO_NETWORK) {
            msg = "网络请求失败，请稍后重试";
        } else {
            // This catch-all also blanks the message for unlisted server codes. Subscribers then
            // see an empty errmsg together with the errno.
            msg = "";
        }
        return msg;
    }
}
