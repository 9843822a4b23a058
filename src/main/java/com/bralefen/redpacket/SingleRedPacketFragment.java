/*
 * Lets the user send one red packet, of an amount they type, to the anchor passed in through
 * newInstance, from inside a parent dialog fragment. The shown balance is kept in mAccount. It is
 * seeded from the WalletManager cache on resume and after each ChargeResult event, then refreshed
 * from the wallet endpoint. A send is validated, checked against the cached balance and confirmed
 * in a dialog. sendSingleGift then lowers the balance at once, posts an encrypted request and
 * decrypts the reply. On errno 0 it saves the balance, posts events, notifies the parent's
 * callback and dismisses the parent; on any other result it adds the amount back.
 */
package com.bralefen.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.engine.http.adapter.HttpCallBack;
import com.engine.http.adapter.HttpPair;
import com.engine.utils.HttpEncryptUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.detail.Comment.GiftListView;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.logfile.LogSave;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.Http;
import com.bralefen.network.HttpConstant;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 发送主播红包
 */
public class SingleRedPacketFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate. onActivityCreated, sendSingleGift and
     * sendGiftSuccessMessage use it without a null check, so the fragment has to be built through
     * newInstance.
     */
    private AuchorBean auchorBean;//主播
    private String liveId;//直播ID

    private RoundedImageView headerImg;//主播头像
    private TextView nicknameTv;//昵称
    private TextView accountTv;//当前花椒豆数目
    private TextView rechargeTv;//充值
    private EditText contentEdit;//发送红包内容
    private EditText numberEdit;//发送红包数目
    private Button sendBtn;//送红包按钮

    /**
     * Created lazily by getAccount or sendSingleGift, whichever runs first, and reused for later
     * requests.
     */
    private Http mHttp;

    /**
     * Balance shown to the user. A send lowers it before the request and a failure raises it
     * again, so with a balance of 1000, sending 300 shows 700 at once and a failure shows 1000
     * again.
     */
    private AtomicLong mAccount = new AtomicLong(0);

    /**
     * Built on the first send and reused; both request callbacks hide it before handling the
     * result.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Stores the anchor and live id under the keys "auchor" and "liveId", which onCreate reads
     * back.
     */
    public static SingleRedPacketFragment newInstance(AuchorBean bean, String liveId){
        SingleRedPacketFragment fragment = new SingleRedPacketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("auchor",bean);
        bundle.putString("liveId", liveId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Adds no message handling of its own; requestFocus uses it only to post a delayed task.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
        }
    };

    /**
     * Filled only while the send-log switch is on. sendSingleGift builds it before the request,
     * onSuccess appends the response data before uploading it, and onFailure uploads it with the
     * error code.
     */
    private String requestLogStr = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            auchorBean = bundle.getParcelable("auchor");
            liveId = bundle.getString("liveId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        return inflater.inflate(R.layout.fragment_send_single_red_packet,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        headerImg = (RoundedImageView)view.findViewById(R.id.img_header);
        nicknameTv = (TextView)view.findViewById(R.id.tv_name);
        accountTv = (TextView)view.findViewById(R.id.tv_account);
        rechargeTv = (TextView)view.findViewById(R.id.tv_recharge);
        contentEdit = (EditText)view.findViewById(R.id.edit_content);
        contentEdit.setHint("恭喜发财，大吉大利");
        numberEdit = (EditText)view.findViewById(R.id.edit_num);
        sendBtn = (Button)view.findViewById(R.id.btn_send);

        sendBtn.setOnClickListener(this);
        rechargeTv.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Fills the header from the anchor. Anchors that are not verified pass 0 instead of their
        // verified type.
        ImageLoader.getInstance().displayImage(auchorBean.avatar, headerImg);
        nicknameTv.setText(auchorBean.getVerifiedName());
        if (auchorBean.verified) {
            headerImg.setVerified(auchorBean.getVerifiedType());
        } else {
            headerImg.setVerified(0);
        }
        // The check keeps the fragment from being registered twice. Paired with the unregister in
        // onDestroyView, it limits ChargeResult delivery to the time the view exists.
        if (!EventBusManager.isRegistered(this)){
            EventBusManager.register(this);
        }
        requestFocus();
    }

    @Override
    public void onResume(){
        super.onResume();
        LivingLog.d("ywl","single-red-onResume");
        // Runs on every resume, so the balance is refreshed after coming back from
        // PaymentActivity.
        updateAccount();
    }

    /**
     * 延迟让数目输入框获取焦点
     */
    private void requestFocus(){
        Runnable editTask = new Runnable() {

            @Override
            public void run() {
                // The task runs 200 ms later, when the activity may be finishing or the view may
                // be gone, so it checks again before touching the field.
                if (isContextFinished() || numberEdit == null) {
                    return;
                }
                numberEdit.requestFocus();
            }
        };
        mHandler.postDelayed(editTask, 200);
    }

    @Override
    public void onDestroyView(){
        if (EventBusManager.isRegistered(this)){
            EventBusManager.unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Any ChargeResult, including the one this fragment posts after its own successful send,
     * triggers a refresh; the event's contents are not read.
     */
    public void onEventMainThread(ChargeResult twoChargeResult) {
        updateAccount();
    }

    /**
     * Shows the cached balance at once, then asks the server for the current one. A negative
     * cached value is not displayed, but the network refresh still runs.
     */
    private void updateAccount(){
        if (isContextFinished()){
            return;
        }
        mAccount.set(WalletManager.getBalance(UserUtils.getUserId()));
        if (mAccount.get() >= 0){
            setCurrentAccountText(mAccount.get());
        }
        getAccount();
    }

    public void setCurrentAccountText(long account){
        if (accountTv != null){
            accountTv.setText("当前花椒豆" + account);
        }
    }

    /**
     * On success it overwrites mAccount and caches balance and income under the uid the server
     * returns. A failure is ignored, so the cached value stays on screen.
     */
    private void getAccount(){
        if (mHttp == null) {
            mHttp = new Http();
        }
        mHttp.get(HttpConstant.WALLET.GetWallet, null, new HttpCallBack<WalletBean>(WalletBean.class) {
            @Override
            public void onSuccess(ResponseInfo<WalletBean> responseInfo) {
                if (isContextFinished()){
                    return;
                }
                WalletBean walletBean = responseInfo.result;
                if (walletBean != null && walletBean.account != null){
                    mAccount.set(walletBean.account.balance);
                    setCurrentAccountText(mAccount.get());
                    WalletManager.saveBalance(walletBean.account.uid,mAccount.get());
                    WalletManager.saveIncome(walletBean.account.uid,walletBean.account.income);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg, int code) {

            }
        });
    }

    private void doRecharge(){
        if (isContextFinished()){
            return;
        }
        EventAgentWrapper.onEvent(mContext,
                "payment_btn_click");
        Intent intent = new Intent(mContext, PaymentActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The send checks run in order, and the first one that fails stops the send. For example,
        // "0" shows the zero toast, "6000" shows the 5000 cap, "abc" returns silently, and "300"
        // with a cached balance of 200 opens the insufficient-balance dialog.
        switch (v.getId()){
            case R.id.btn_send:
                EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_anchor");
                if (TextUtils.isEmpty(numberEdit.getText().toString())){
                    ToastUtils.showToast(BaseApplication.getContext(), "请输入花椒豆数");
                    return;
                }
                // Text that is not all digits returns with no message. This also rejects a minus
                // sign, so the parsed amount is never negative.
                if (!TextUtils.isDigitsOnly(numberEdit.getText().toString())){
                    return;
                }
                long amount = Long.parseLong(numberEdit.getText().toString());
                if (amount == 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), "花椒豆为0");
                    return;
                }
                if (amount > 5000) {
                    ToastUtils.showToast(BaseApplication.getContext(), "最多可发5000花椒豆");
                    return;
                }

                String content = contentEdit.getText().toString();
                // Messages longer than 20 characters are rejected; an empty message is allowed and
                // later replaced by the default comment.
                if (!TextUtils.isEmpty(content) && content.length() > 20){
                    ToastUtils.showToast(BaseApplication.getContext(), "最多只能输入20个字");
                    return;
                }
                // Compares against the WalletManager cache rather than mAccount, so a refresh
                // still in flight does not affect this check.
                if (amount > WalletManager.getBalance(UserUtils.getUserId())){
                    EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_anchor_no_enough");
                    showNoEnoughBalanceDialog();
                    return;
                }
                showConfirmSendDialog(amount);
                break;
            case R.id.tv_recharge:
                doRecharge();
                break;
            default :
                break;

        }
    }

    /**
     * True when the fragment is detached, its activity is finishing, or the base class reports it
     * destroyed. Every callback checks this before touching views or dialogs.
     */
    private boolean isContextFinished(){
        return getActivity() == null || getActivity().isFinishing() || isDestoryed();
    }

    private void sendSingleGift(final long amount){
        if (isContextFinished()){
            return;
        }
        // Lowers the shown balance before the server answers; onFailure adds the same amount back.
        mAccount.set(mAccount.get() - amount);
        setCurrentAccountText(mAccount.get());
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.showProgressBar();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("hostuid", auchorBean.uid);
        params.put("feedid", liveId);
        params.put("amount", amount);
        // An empty message is sent as the default comment string resource. sendGiftSuccessMessage
        // applies the same rule, so the chat message matches the request.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            params.put("comment", BaseApplication.getContext().getString(R.string.red_packet_default_comment));
        } else {
            params.put("comment", contentEdit.getText().toString());
        }
        // Combines the user id and anchor uid with the current time in milliseconds, so each send
        // gets a different value.
        String dcsn = UserUtils.getUserId() + auchorBean.uid + System.currentTimeMillis();
        params.put("dcsn", dcsn);
        if (mHttp == null) {
            mHttp = new Http();
        }

        //写发送红包请求的日志
        if (PreferenceManager.getSendRedPackageSwitch()) {
            // Mirrors each request parameter as a string pair for the request log, in the same
            // order it was put into params.
            List<HttpPair> httpPairList = new ArrayList<HttpPair>();
            httpPairList.add(new HttpPair("hostuid", String.valueOf(params.get("hostuid"))));
            httpPairList.add(new HttpPair("feedid", String.valueOf(params.get("feedid"))));
            httpPairList.add(new HttpPair("amount", String.valueOf(params.get("amount"))));
            httpPairList.add(new HttpPair("comment", String.valueOf(params.get("comment"))));
            httpPairList.add(new HttpPair("dcsn", String.valueOf(params.get("dcsn"))));
            requestLogStr = LogSave.createRequestLog("给主播送红包接口", HttpConstant.WALLET.SendAuchorRedPacket, httpPairList);
        }

        // The reply's data field is encrypted; onSuccess decrypts it with Base64 and AES before
        // reading errno.
        mHttp.postEncrypt(HttpConstant.WALLET.SendAuchorRedPacket, params, new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                if (isContextFinished()) {
                    return;
                }
                progressDialog.hideProgressBar();
                // Starts at -1, so an empty reply, a decrypt failure or unparsable JSON reaches
                // onFailure with code -1 and shows the generic failure toast.
                int errno = -1;

                if (PreferenceManager.getSendRedPackageSwitch() && responseInfo != null) {
                    requestLogStr = requestLogStr + "\ndata:" + responseInfo.data + "\n";
                    LogSave.singlePointUploadLog(requestLogStr, 0, null);
                }

                if (responseInfo!= null && !TextUtils.isEmpty(responseInfo.data)){
                    String result = HttpEncryptUtils.decryptWithBase64AndAES(responseInfo.data);
                    LivingLog.d("ywl", "result=" + result);
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        errno = jsonObj.getInt("errno");
                        // On success it saves the lowered balance, shows a toast and posts
                        // ChargeResult, then reads data.ts_id. If ts_id is missing, the exception
                        // is caught after those steps, and onFailure runs with code 0, which adds
                        // the amount back on screen.
                        if (errno == 0) {
                            WalletManager.saveBalance(UserUtils.getUserId(), mAccount.get());
                            ToastUtils.showToast(BaseApplication.getContext(),"红包发送成功");

                            ChargeResult chargeResult = new ChargeResult();
                            EventBusManager.post(chargeResult);
                            JSONObject resultObj = jsonObj.getJSONObject("data");
                            String tsId = resultObj.getString("ts_id");
                            sendGiftSuccessMessage(amount,tsId);
                            closeDialog();
                            //发送红包成功
                            SendRedPacketResultBean sendRedPacketResultBean = new SendRedPacketResultBean();
                            sendRedPacketResultBean.isSuccess = true;
                            EventBusManager.post(sendRedPacketResultBean);

                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Reached on a nonzero errno or any parse problem. Passing errno as the code lets
                // server errnos 2210 and 2211 choose their own toasts.
                onFailure(null, null, errno);

            }

            @Override
            public void onFailure(HttpException error, String msg, int code) {
                if (isContextFinished()) {
                    return;
                }
                progressDialog.hideProgressBar();
                if (msg != null) {
                    LivingLog.d("ywl", "error-msg=" + msg);
                }
                if (PreferenceManager.getSendRedPackageSwitch()) {
                    LogSave.singlePointUploadLog(requestLogStr, code, "发红包失败：" + msg);
                }
                // Undoes the deduction made in sendSingleGift, so a failed send of 300 from a
                // shown balance of 700 shows 1000 again.
                mAccount.set(mAccount.get() + amount);
                setCurrentAccountText(mAccount.get());
                if (code == 2210) {
                    ToastUtils.showToast(BaseApplication.getContext(), "账号由于安全问题被冻结或锁定，请联系客服");
                } else if (code == 2211) {
                    ToastUtils.showToast(BaseApplication.getContext(), "对方账号异常，礼物发送失败");
                }else {
                    ToastUtils.showToast(BaseApplication.getContext(), "红包发送失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Dismisses the parent only when it is a SendRedPacketDialogFragment; under any other parent
     * nothing happens.
     */
    private void closeDialog(){
        Fragment fragment = getParentFragment();
        if (fragment == null || !(fragment instanceof SendRedPacketDialogFragment)){
            return;
        }
        SendRedPacketDialogFragment sendRedPacketDialogFragment = (SendRedPacketDialogFragment)fragment;
        sendRedPacketDialogFragment.dismiss();
    }

    /**
     * 通知父窗口红包发送成功
     */
    private void sendGiftSuccessMessage(long amount, String tsId){
        // Does nothing without that parent type or without a registered success callback, so no
        // chat message is produced in those cases.
        Fragment fragment = getParentFragment();
        if (fragment == null || !(fragment instanceof SendRedPacketDialogFragment)){
            return;
        }
        SendRedPacketDialogFragment sendRedPacketDialogFragment = (SendRedPacketDialogFragment)fragment;
        GiftListView.SendGiftSuccessCallBack callBack = sendRedPacketDialogFragment.getSendGiftSuccessCallBack();
        if (callBack == null){
            return;
        }
        ChatBean bean = new ChatBean();
        bean.type = 35;
        AuchorBean sender = AuchorBean.createFromUser();
        bean.sender = sender;
        bean.anchorBean = sender;
        bean.receiver = auchorBean;
        // The balance carried in the message is mAccount after the deduction, for example 700
        // after sending 300 from 1000.
        bean.balance = mAccount.get();
        RedBean bagBean = new RedBean();
        // The cast to int cannot overflow because onClick caps the amount at 5000.
        bagBean.amount = (int)amount;
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            bagBean.comment = BaseApplication.getContext().getString(R.string.red_packet_default_comment);
        }else {
            bagBean.comment = contentEdit.getText().toString();
        }
        // The server's ts_id from the success reply is carried along with the packet in the chat
        // message.
        bagBean.tsId = tsId;
        bagBean.type = 3; 
        bagBean.shares = 1;
        bean.redBean = bagBean;
        callBack.sendGiftSuccess(bean);
    }

    /**
     * Cancel does nothing; OK opens PaymentActivity through doRecharge, as long as the fragment is
     * still alive.
     */
    private void showNoEnoughBalanceDialog(){
        CustomDialog customDialog = new CustomDialog(mContext,
                R.style.CustomDialog, R.layout.dialog_no_enough_balance);
        customDialog.SetDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                if (isContextFinished()){
                    return;
                }
                doRecharge();
            }

            @Override
            public void Trigger(Object obj) {

            }
        });
        customDialog.show();
    }

    /**
     * The title includes the amount, so 300 gives a title asking to confirm a 300-bean packet. OK
     * starts sendSingleGift with that amount, and cancel sends nothing.
     */
    private void showConfirmSendDialog(final long amount){
        CustomDialog customDialog = new CustomDialog(mContext,
                R.style.CustomDialog, R.layout.dialog_send_red_packet_comfirm);
        customDialog.setTitle(String.format("是否确认发送%d花椒豆红包",amount));
        customDialog.SetDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                if (isContextFinished()){
                    return;
                }
                sendSingleGift(amount);
            }

            @Override
            public void Trigger(Object obj) {

            }
        });
        customDialog.show();
    }
}
