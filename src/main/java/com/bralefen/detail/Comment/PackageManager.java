/*
 * Handles opening a red packet from a chat message. StartPackage sends average and random packets
 * to a grab request, and anchor packets straight to a detail request. The errno in the grab reply
 * chooses a toast, a no-packet dialog, a detail request, or, on success, a wallet refresh plus an
 * open-packet dialog. mbGrabing and mbGetting block overlapping requests. mbCancel records whether
 * the loading dialog was dismissed, so callbacks that arrive late drop their results.
 */
package com.bralefen.detail.Comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.engine.http.adapter.HttpCallBack;
import com.engine.utils.EncryptBean;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.HashMap;

public class PackageManager implements ProgressDialog.Progressdialoglistener {
    ChatBean mCurPackage; // 红包
    String mRelateID; // 关联ID 直播ID
    FragmentActivity mContext;
    Http mHttp;

    private boolean mbGrabing = false;    // 打开红包请求
    private boolean mbGetting = false;    // 红包详情请求

    /**
     * Starts true. showProgressDialog sets it false; onDialogDispear and ResetDialog set it true
     * again.
     */
    private boolean mbCancel = true;  // loading是否已消失
    /**
     * Sent as "length" with "start" 0, so the detail request asks for the first 100 entries.
     */
    private int mIndex = 100;         // 红包领取详情 查找条数
    /**
     * Only StartGrabPackageInfo sets this: true before its loop and false at the top of each pass,
     * so each call posts one request.
     */
    private boolean mbRetry = false;  // 红包打开请求是否重试

    ProgressDialog mPresentDialog;

    /**
     * Holds the dialog shown most recently; each StartShowPackageDialog replaces it, and
     * ResetDialog dismisses it.
     */
    DialogComment mDialog = null;

    /**
     * The fragment's activity is taken here and later used for dialogs and toasts, so the fragment
     * should be attached at this point.
     */
    public PackageManager(Fragment fragment, String curID) {
        mContext = fragment.getActivity();
        mRelateID = curID;
    }

    public PackageManager(FragmentActivity activity, String curID) {
        mContext = activity;
        mRelateID = curID;
    }

    /**
     * bean and its redBean are read directly. A type other than the three listed does nothing.
     */
    public void StartPackage(ChatBean bean) {
        mCurPackage = bean;
        if (mCurPackage.redBean.type == RedBean.TYPE_AVERAGE ||
                mCurPackage.redBean.type == RedBean.TYPE_RANDOM) {
            // 请求是否打开
            StartGrabPackageInfo();
        } else if (bean.redBean.type == RedBean.TYPE_FOR_ANCHOR) {
            // Anchor packets skip the grab step and show their own loading dialog while the detail
            // loads.
            StartGetDetail(true);
        }
    }

    // 第一步 打开红包
    public void StartGrabPackageInfo() {
        if (mbGrabing) {
            return;
        }
        if (mCurPackage != null) {

            // This also sets mbCancel false, so this request's reply is used unless the loading
            // dialog is dismissed first.
            showProgressDialog();

            if (mHttp == null) {
                mHttp = new Http();
            }

            final HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("sender", mCurPackage.sender.uid);
            map.put("ts_id", mCurPackage.redBean.tsId);
            map.put("feedid", mRelateID);
            // The relate ID is copied onto the packet because the packet is later passed to the
            // dialog in its Bundle.
            mCurPackage.liveid = mRelateID;
            mbRetry = true;

            while (mbRetry) {
                mbGrabing = true;
                mbRetry = false;
                mHttp.postEncrypt(HttpConstant.WALLET.GrabRedPacket, map, new HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        mbGrabing = false;
                        // If the loading dialog was dismissed before the reply arrived, the result
                        // is dropped.
                        if (mbCancel) {
                            hideProgressBar();
                            return;
                        }
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {
                            DialolgGrabBean bean = new EncryptBean<>().parseString(responseInfo.data, DialolgGrabBean.class);
                            if (bean.errno == 2901) {
                                // 红包不存在
                                EventAgentWrapper.onEvent(mContext, Events.WATCHES_REDPACKET_FAILURE);
                                Toast.makeText(mContext, "红包不存在~", Toast.LENGTH_SHORT).show();
                                hideProgressBar();
                            } else if (bean.errno == 2904) {
                                // 红包过期
                                EventAgentWrapper.onEvent(mContext, Events.WATCHES_REDPACKET_FAILURE);
                                Toast.makeText(mContext, "红包已过期~", Toast.LENGTH_SHORT).show();
                                hideProgressBar();
                            } else if (bean.errno == 2902) {
                                EventAgentWrapper.onEvent(mContext, Events.WATCHES_REDPACKET_FAILURE);
                                hideProgressBar();
                                StartShowPackageDialog(DialogComment.PAGE_NO_PACKAGE, null);
                            } else if (bean.errno == 2903) {
                                // 查看领取详情
                                EventAgentWrapper.onEvent(mContext, Events.WATCHES_REDPACKET_FAILURE);
                                // The loading dialog stays open here; StartGetDetail(false) shows
                                // none of its own, and its reply hides this one.
                                StartGetDetail(false);
                            } else if (bean.errno == 0) {
                                EventAgentWrapper.onEvent(mContext, Events.WATCHES_REDPACKET_SUCCESS);
                                // The wallet refresh runs in the background while the open-packet
                                // dialog is shown at once.
                                getAccount();
                                hideProgressBar();
                                // 显示红包
                                StartShowPackageDialog(DialogComment.PAGE_OPEN_PACKAGE, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg, int errno) {
                        // The failure event is logged even when the loading dialog was already
                        // dismissed; the toast is only shown if it was not.
                        EventAgentWrapper.onEvent(mContext, Events.WATCHES_REDPACKET_FAILURE);
                        mbGrabing = false;
                        if (mbCancel) {
                            hideProgressBar();
                            return;
                        } else {
                            hideProgressBar();
                            ToastUtils.showToast(mContext, "网络不太好~");
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests already sent keep running, but setting mbCancel true makes their success callbacks
     * drop results. Clearing the busy flags lets a new request start at once.
     */
    public void ResetDialog() {
        mbGrabing = false;
        mbGetting = false;
        mbCancel = true;
        hideProgressBar();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    // 显示红包dialog
    private void StartShowPackageDialog(int state, DialogPackageInfoBean detailbean) {
        if (mCurPackage != null) {
            mDialog = new DialogComment();
            FragmentTransaction fragment = mContext.getSupportFragmentManager().beginTransaction();
            fragment.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            Bundle data = new Bundle();
            data.putParcelable("packageinfo", mCurPackage);
            data.putParcelable("packagedetail", detailbean);
            data.putInt("type", state);
            mDialog.setArguments(data);
            mDialog.show(fragment, "df");
        }
    }

    // 显示loading
    private void showProgressDialog() {
        // The loading dialog is created once and reused; this manager is passed as its listener,
        // and onDialogDispear sets mbCancel.
        if (mPresentDialog == null) {
            mPresentDialog = new ProgressDialog(mContext);
            mPresentDialog.SetModeDispear(false, this);
        }
        mPresentDialog.showProgressBar();
        mbCancel = false;
    }

    // 隐藏loading
    private void hideProgressBar() {
        if (mPresentDialog != null) {
            mPresentDialog.hideProgressBar();
        }
    }

    // 第二步 查看领取详情
    public void StartGetDetail(boolean bLoading) {
        if (mCurPackage != null) {

            if (mbGetting) {
                return;
            }

            if (mHttp == null) {
                mHttp = new Http();
            }

            if (bLoading) {
                showProgressDialog();
            }

            final HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("sender", mCurPackage.sender.uid);
            map.put("ts_id", mCurPackage.redBean.tsId);
            map.put("start", "0");
            map.put("length", String.valueOf(mIndex));
            mbGetting = true;

            mHttp.postEncrypt(HttpConstant.WALLET.GetRedPacket, map, new HttpCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    // If cancelled, only the busy flag is cleared; the loading dialog was already
                    // dismissed or hidden by ResetDialog.
                    if (mbCancel) {
                        mbGetting = false;
                        return;
                    }
                    hideProgressBar();
                    mbGetting = false;
                    if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {
                        // If DialogUtils.parseString returns null, no dialog appears, and the
                        // loading dialog is already hidden.
                        DialogPackageInfoBean bean = DialogUtils.parseString(responseInfo.data);
                        if (bean != null) {
                            // 显示红包
                            StartShowPackageDialog(DialogComment.PAGE_DETAIL_PACKAGE, bean);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg, int errno) {
                    mbGetting = false;
                    hideProgressBar();
                    ToastUtils.showToast(mContext, "网络不太好~");
                }
            });
        }
    }

    @Override
    public void onDialogDispear() {
        mbCancel = true;

    }

    /**
     * Only called after a grab succeeds, when mHttp already exists. It saves balance and income
     * for the account's uid, then posts EventPostIncome. Failures are silently ignored.
     */
    private void getAccount() {
        mHttp.get(HttpConstant.WALLET.GetWallet, null, new HttpCallBack<WalletBean>(WalletBean.class) {
            @Override
            public void onSuccess(ResponseInfo<WalletBean> responseInfo) {
                WalletBean bean = responseInfo.result;
                if (bean != null && bean.account != null) {
                    WalletManager.saveBalance(bean.account.uid, bean.account.balance);
                    WalletManager.saveIncome(bean.account.uid, bean.account.income);
                    EventBusManager.post(new EventPostIncome());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
            }
        });
    }
}
