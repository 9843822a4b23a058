/*
 * Keeps the signed-in user's blacklist in two places: BlackBean rows in the local database, each
 * tagged with the owner's user id, and a lazily loaded HashSet of blocked uids for quick lookups.
 * Blocking, unblocking and a full refresh each go to the server first. Their asyncSuccess
 * callbacks change the database and the set, while onSuccess and onFailure post UserBean events
 * and show toasts. The set is filled from the database on first read and reflects whichever user
 * id was current then, so after the user changes, clear() has to run before a read picks up the
 * new user's rows.
 */
package com.bralefen.blacklist;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.user.UserState;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlackManager {
    /**
     * A String literal used as the single monitor for creating the singleton and for replacing or
     * emptying uidSet.
     */
    private final static Object lock = "lock";
    private static BlackManager instance = null;
    private Http http = null;
    private DbManager dbManager = null;

    /**
     * Null means the set is not yet loaded, while an empty set means it is loaded with no blocked
     * users.
     */
    private HashSet<String> uidSet = null;

    /**
     * Checks instance again inside the lock, so two threads racing on the first call create only
     * one manager.
     */
    public static BlackManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BlackManager();
                }
            }
        }
        return instance;
    }

    private BlackManager() {
        http = new Http();
        dbManager = DbManager.getInstance();
        // Creates the BlackBean table up front, so every later find, count, save and delete has a
        // table to work on.
        dbManager.createTable(BlackBean.class);
    }

    /**
     * 清除缓存
     */
    public void clear() {
        if (uidSet != null) {
            synchronized (lock) {
                if (uidSet != null) {
                    uidSet.clear();
                    // Setting the field to null, rather than only emptying it, makes the next
                    // getLocalBlackSetUid or isUserBlackedByMeFromSet call reload from the
                    // database.
                    uidSet = null;
                }
            }
        }
    }

    /**
     * 获得set黑名单
     *
     * @return 返回当前用户的黑名单
     */
    public HashSet<String> getLocalBlackSetUid() {
        // Returns the shared set itself. A caller holding it sees later adds and removes, but not
        // a reload after clear(), which swaps in a new set.
        if (uidSet == null) {
            synchronized (lock) {
                if (uidSet == null) {
                    uidSet = new HashSet<String>();
                    List<BlackBean> listBeans = getLocalBlackListBean();
                    if (listBeans != null && listBeans.size() > 0) {
                        for (BlackBean bean : listBeans) {
                            uidSet.add(bean.uid);
                        }
                    }
                }
            }
        }
        return uidSet;
    }

    private List<BlackBean> getLocalBlackListBean() {
        return dbManager.find(BlackBean.class, WhereBuilder.b("hostUserId", "=", UserUtils.getUserId()));
    }

    /**
     * 根据uid判断此用户是否被当前用户拉黑,
     * 这个是直接取缓存的HashSet的方法，快一些
     */
    public boolean isUserBlackedByMeFromSet(String uid) {
        if (uidSet == null) {
            getLocalBlackSetUid();
        }
        return uidSet.contains(uid);
    }

    /**
     * 根据uid判断此用户是否被当前用户拉黑... 查询本地数据库，慢
     */
    public boolean isUserBlackedByMeFromLocal(String uid) {
        // A match needs both the uid and the current owner id, so entries saved under another
        // signed-in user are ignored.
        return dbManager.count(BlackBean.class, WhereBuilder.b("uid", "=", uid).and("hostUserId", "=", UserUtils.getUserId())) > 0;
    }

    /**
     * 从本地数据库中删除指定用户
     */
    private void deleteUserFromLocalList(String uid) {
        dbManager.delete(BlackBean.class, WhereBuilder.b("uid", "=", uid).and("hostUserId", "=", UserUtils.getUserId()));
    }

    /**
     * 更新本地数据库的黑名单
     */
    public void updateDatabaseBlackList() {
        // All work happens in asyncSuccess. onSuccess and onFailure are empty, so a failed refresh
        // leaves the local list and set as they were and posts no event.
        http.get(HttpConstant.Login.BlackList, null, new HttpCallBack<BlackListBean>(BlackListBean.class) {
            @Override
            public void onSuccess(ResponseInfo<BlackListBean> responseInfo) {

            }

            @Override
            public void asyncSuccess(ResponseInfo<BlackListBean> responseInfo) {
                super.asyncSuccess(responseInfo);
                //更新本地数据库的黑名单
                updateBlackList(responseInfo.result.users);
                UserBean userBean = new UserBean(UserState.BLACKLISTUPDATESUCCES);
                EventBusManager.post(userBean);
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {

            }
        });
    }

    public void blackUser(final String uid) {
        // A uid already in the set gets only a toast: no request is sent and no event is posted.
        if (isUserBlackedByMeFromSet(uid)) {
            ToastUtils.showToast(BaseApplication.getContext(), "已拉黑");
            return;
        }
        HttpCallBack<BaseBean> httpCallBack = new HttpCallBack<BaseBean>(BaseBean.class) {
            @Override
            public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                BaseBean result = responseInfo.result;
                if (result != null) {
                    UserBean userBean = new UserBean(UserState.BLACKUSER);
                    userBean.errno = result.errno;
                    userBean.mUserId = uid;
                    EventBusManager.post(userBean);
                }
                ToastUtils.showToast(BaseApplication.getContext(), "拉黑成功");

            }

            @Override
            public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {
                super.asyncSuccess(responseInfo);
                //保存到黑名单中
                BlackBean blackBean = new BlackBean(uid);
                blackBean.hostUserId = UserUtils.getUserId();
                // The count check stops a second row for the same uid and owner from being saved
                // if an earlier call already stored it.
                if (dbManager.count(BlackBean.class, WhereBuilder.b("uid", "=", uid).and("hostUserId", "=", UserUtils.getUserId())) <= 0) {
                    dbManager.save(blackBean);
                }
                // If the set was never loaded it stays null, and the new row is picked up when the
                // set is first built.
                if (uidSet != null) {
                    uidSet.add(uid);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                UserBean userBean = new UserBean(UserState.BLACKUSER);
                userBean.mUserId = uid;
                userBean.errno = errno;
                EventBusManager.post(userBean);
                // The BLACKUSER event goes out with the server's errno on both branches; 1121 only
                // picks the over-limit toast.
                if (errno == 1121) {
                    ToastUtils.showToast(BaseApplication.getContext(), "亲，你拉黑的用户已超过限制");
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), "拉黑失败，请稍后重试");
                }

            }
        };
        List<HttpPair> pairs = new ArrayList<HttpPair>();
        pairs.add(new HttpPair("uid", String.valueOf(uid)));
        http.post(HttpConstant.Login.BlackUser, pairs, httpCallBack);
    }

    /**
     * 解除黑名单用户
     */
    public void blackCancelUser(final String uid) {
        // Unlike blackUser, no set check is made first, so the request is sent even for a uid that
        // is not on the list.
        HttpCallBack<BaseBean> httpCallBack = new HttpCallBack<BaseBean>(BaseBean.class) {

            @Override
            public void onSuccess(ResponseInfo<BaseBean> responseInfo) {
                UserBean userBean = new UserBean(UserState.BLACKCANCELUSER);
                userBean.mUserId = uid;
                EventBusManager.post(userBean);
                ToastUtils.showToast(BaseApplication.getContext(), "移出黑名单成功");
            }

            @Override
            public void asyncSuccess(ResponseInfo<BaseBean> responseInfo) {
                super.asyncSuccess(responseInfo);
                //从黑名单中删除
                deleteUserFromLocalList(uid);
                // The set is touched only if it is loaded, the same rule blackUser follows.
                if (uidSet != null) {
                    uidSet.remove(uid);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                UserBean userBean = new UserBean(UserState.BLACKCANCELUSER);
                userBean.mUserId = uid;
                userBean.errno = errno;
                EventBusManager.post(userBean);
                ToastUtils.showToast(BaseApplication.getContext(), "移出黑名单失败");
            }
        };
        List<HttpPair> pairs = new ArrayList<HttpPair>();
        pairs.add(new HttpPair("uid", String.valueOf(uid)));
        http.post(HttpConstant.Login.BlackCancelUser, pairs, httpCallBack);

    }

    /**
     * 更新黑名单...
     */
    private void updateBlackList(List<BlackBean> list) {
        // An empty or null server list means nothing is blocked. The loaded set is emptied and
        // every row for the current owner is deleted.
        if (list == null || list.size() == 0) {
            synchronized (lock) {
                if (uidSet != null) {
                    uidSet.clear();
                }
            }
            dbManager.delete(BlackBean.class, WhereBuilder.b("hostUserId", "=", UserUtils.getUserId()));
            return;
        }

        // Stamps the current owner id onto each server bean so it can equal the stored rows, whose
        // equality includes hostUserId.
        Set<String> uidSetTemp = new HashSet<String>(list.size());
        for (BlackBean bean : list) {
            uidSetTemp.add(bean.uid);
            bean.hostUserId = UserUtils.getUserId();
        }


        // Replaces the set contents under the lock in one step, creating the set here if it had
        // not been loaded.
        synchronized (lock) {
            if (uidSet == null) {
                uidSet = new HashSet<String>(list.size());
            } else {
                uidSet.clear();
            }
            uidSet.addAll(uidSetTemp);
        }
        // Syncs the database by difference. For local {A, B} and server {B, C}, A is deleted, B is
        // removed from the server list as already stored, and only C is saved.
        List<BlackBean> localList = getLocalBlackListBean();
        if (localList == null || localList.size() == 0) {
            dbManager.saveAll(list);
        } else {
            List<BlackBean> delList = new ArrayList<BlackBean>();
            for (BlackBean bean : localList) {
                if (!list.contains(bean)) {
                    delList.add(bean);
                }
            }
            if (delList.size() > 0) {
                dbManager.deleteAll(delList);
            }
            // removeAll changes the list passed in, which is the users list from the response.
            list.removeAll(localList);
            if (list.size() > 0) {
                dbManager.saveAll(list);
            }
        }

    }


}
