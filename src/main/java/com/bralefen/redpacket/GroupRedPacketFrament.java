/*
 * A fragment where a live-room viewer sends a group red packet: a number of packets, a total of
 * beans and an optional message. Two text watchers mark bad input as the user types. The balance
 * is shown from the WalletManager cache and then refreshed from the server on resume and on every
 * ChargeResult event. A send click validates the input and checks the cached balance, then asks
 * for confirmation. sendGroupGift takes the amount off mAccount at once, posts an encrypted
 * request, and puts the amount back if the request fails. On success it saves the balance, posts
 * events, hands a chat message to the parent SendRedPacketDialogFragment's callback and dismisses
 * that parent.
 */
package com.bralefen.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class GroupRedPacketFrament extends BaseFragment implements View.OnClickListener {
    private EditText packetNumEdit;
    private EditText totalSendNumEdit;
    private EditText contentEdit;
    private Button sendBtn;
    private TextView accountTv;
    private TextView peopleNumberTv;

    private String liveId;
    private AuchorBean auchorBean;
    /**
     * Chooses the recharge path: 2 shows a tip dialog first, and any other value opens
     * PaymentActivity directly.
     */
    private int type;
    private Http mHttp;
    /**
     * The balance as shown on screen: reduced before a send request, restored on failure, and
     * written to WalletManager only after a send succeeds or a wallet fetch returns.
     */
    private AtomicLong mAccount = new AtomicLong(0);
    private ProgressDialog progressDialog = null;
    private LinearLayout packetNumberLayout;
    private LinearLayout accountLayout;
    private TextView packetLimitTipsTv;
    private TextView rechargeTv;
    private int watchersNum;

    /**
     * Built only while the send-red-package preference switch is on; the response data is appended
     * on success and the text is then uploaded.
     */
    private String requestLogStr = null;

    /**
     * Watches the total-beans field and marks accountLayout as selected when the total is smaller
     * than the packet count, since then not every packet can get a bean.
     */
    private TextWatcher mTextSendNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String packetNumStr = s.toString();
            // Strips leading zeros but keeps a lone zero, e.g. "007" becomes "7" and "0" stays
            // "0", because the loop needs length above 1.
            while (packetNumStr.startsWith("0") && packetNumStr.length() > 1) {
                packetNumStr = packetNumStr.substring(1, packetNumStr.length());
            }
            if (!TextUtils.isEmpty(packetNumStr)) {
                // Compares only when both fields hold text; e.g. total 3 with 5 packets selects
                // the layout, total 5 with 5 packets clears it.
                if (!TextUtils.isEmpty(packetNumEdit.getText().toString())) {
                    Long totalNum = Long.parseLong(packetNumStr);
                    Long packetNum = Long.parseLong(packetNumEdit.getText().toString());
                    if (totalNum < packetNum) {
                        accountLayout.setSelected(true);
                    } else {
                        accountLayout.setSelected(false);
                    }
                }
            } else {
                // Clearing the total also clears the marking.
                accountLayout.setSelected(false);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Watches the packet-count field: above 100 it selects packetNumberLayout and shows the limit
     * tip, e.g. 101 shows it and 100 hides it; empty input hides it.
     */
    private TextWatcher mPacketNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s.toString())) {
                packetLimitTipsTv.setVisibility(View.INVISIBLE);
                packetNumberLayout.setSelected(false);
            } else {
                Integer packageNum = Integer.parseInt(s.toString());
                if (packageNum > 100) {
                    packetNumberLayout.setSelected(true);
                    packetLimitTipsTv.setVisibility(View.VISIBLE);
                } else {
                    packetNumberLayout.setSelected(false);
                    packetLimitTipsTv.setVisibility(View.INVISIBLE);
                }
            }

            // Re-checks total against count here too, because changing the count alone can make an
            // existing total too small to split.
            if (!TextUtils.isEmpty(totalSendNumEdit.getText().toString()) && !TextUtils.isEmpty(packetNumEdit.getText().toString())) {
                Long totalNum = Long.parseLong(totalSendNumEdit.getText().toString());
                Long packetNum = Long.parseLong(packetNumEdit.getText().toString());
                if (totalNum < packetNum) {
                    accountLayout.setSelected(true);
                } else {
                    accountLayout.setSelected(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    /**
     * Packs the arguments under the keys "auchor", "liveId", "watchers" and "type", which onCreate
     * reads back.
     */
    public static GroupRedPacketFrament newInstance(AuchorBean bean,String liveId,int watchersNum,int type) {
        GroupRedPacketFrament fragment = new GroupRedPacketFrament();
        Bundle b = new Bundle();
        b.putParcelable("auchor", bean);
        b.putString("liveId",liveId);
        b.putInt("watchers",watchersNum);
        b.putInt("type",type);
        fragment.setArguments(b);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data=getArguments();
        // Without arguments the fields keep their defaults: null auchorBean and liveId, with
        // watchersNum and type at 0.
        if(data!=null){
            auchorBean= data.getParcelable("auchor");
            liveId= data.getString("liveId");
            watchersNum= data.getInt("watchers");
            type= data.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_group_red_packet, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        packetNumEdit = (EditText) view.findViewById(R.id.edit_packet_num);
        totalSendNumEdit = (EditText) view.findViewById(R.id.edit_num);
        contentEdit = (EditText) view.findViewById(R.id.edit_content);
        contentEdit.setHint("恭喜发财，大吉大利");
        sendBtn= (Button) view.findViewById(R.id.btn_send);
        rechargeTv= (TextView) view.findViewById(R.id.tv_recharge);
        accountTv= (TextView) view.findViewById(R.id.tv_account);
        packetLimitTipsTv= (TextView) view.findViewById(R.id.tv_tip_packet_limits);
        packetNumberLayout = (LinearLayout) view.findViewById(R.id.layout_red_packet_number);
        peopleNumberTv = (TextView) view.findViewById(R.id.tv_live_hour_people_num);
        accountLayout = (LinearLayout) view.findViewById(R.id.layout_account);

        // Both the send button and the recharge text go through onClick, which tells them apart by
        // view id.
        rechargeTv.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        totalSendNumEdit.addTextChangedListener(mTextSendNumWatcher);
        packetNumEdit.addTextChangedListener(mPacketNumWatcher);
        packetNumberLayout.setSelected(false);
        // Shows the room's viewer count passed in newInstance.
        peopleNumberTv.setText(String.format("直播间共有%d人",watchersNum));
    }

    @Override
    public void onResume() {
        super.onResume();
        LivingLog.d("ywl","group-red-onResume");
        // Refreshes on every resume, so a balance changed elsewhere, e.g. after returning from
        // PaymentActivity, is picked up.
        updateAccount();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers only once; onDestroyView unregisters, so ChargeResult events reach this
        // fragment only while its view exists.
        if (!EventBusManager.isRegistered(this)) {
            EventBusManager.register(this);
        }

        packetNumEdit.requestFocus();
    }

    @Override
    public void onDestroyView() {
        if (EventBusManager.isRegistered(this)) {
            EventBusManager.unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Each ChargeResult refreshes the balance, including the one sendGroupGift posts after a
     * successful send.
     */
    public void onEventMainThread(ChargeResult result) {
        updateAccount();
    }


    /**
     * 更新余额,并且获取用户余额
     */
    private void updateAccount() {
        // Does nothing once the host activity is gone or the fragment is destroyed.
        if (isContextFinished()) {
            return;
        }

        mAccount.set(WalletManager.getBalance(UserUtils.getUserId()));

        // Shows the cached value only when it is zero or more; a negative cached value is not
        // displayed, and the server fetch below may still fill it in.
        if(mAccount.get() >= 0) {
            setCurrentAccountText(mAccount.get());
        }

        getAccount();
    }

    public void setCurrentAccountText(long accounts) {
        // accountTv is null until onViewCreated has run, so an early call is ignored.
        if (accountTv != null) {
            accountTv.setText("当前花椒豆" + accounts);
        }
    }

    private void getAccount() {
        // The Http instance is created lazily and shared with sendGroupGift.
        if (mHttp == null) {
            mHttp = new Http();
        }

        mHttp.get(HttpConstant.WALLET.GetWallet, null, new HttpCallBack<WalletBean>(WalletBean.class) {
            @Override
            public void onFailure(HttpException error, String msg, int errno) {
            }

            @Override
            public void onSuccess(ResponseInfo<WalletBean> responseInfo) {
                // The reply can arrive after the fragment is destroyed; nothing is touched then.
                if (isDestoryed()) {
                    return;
                }
                WalletBean wallet = responseInfo.result;
                if (wallet != null && wallet.account != null) {
                    mAccount.set(wallet.account.balance);
                    setCurrentAccountText(mAccount.get());

                    // Stores balance and income under the uid the server returned, for later
                    // cached reads such as the check in onClick.
                    WalletManager.saveBalance(wallet.account.uid, mAccount.get());
                    WalletManager.saveIncome(wallet.account.uid, wallet.account.income);
                }
            }
        });
    }


    private void doRecharge(){
        // The click is logged before either branch, so it is counted even when only the tip dialog
        // appears.
        EventAgentWrapper.onEvent(mContext, "payment_btn_click");
        if (type == 2){
            showAuchorRechargeTipDialog();
        }else {
            mContext.startActivity(new Intent(mContext, PaymentActivity.class));
        }
    }

    /**
     * For the send button, checks run in this order and stop at the first failure: empty count,
     * empty total, count above 100, count 0, total above 5000, total below count, message over 20
     * characters. The balance check comes last.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_group");
                if (TextUtils.isEmpty(packetNumEdit.getText())) {
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "请输入红包数量");
                    return;
                }
                if (TextUtils.isEmpty(totalSendNumEdit.getText())) {
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "请输入花椒豆数量");
                    return;
                }
                int perNum = Integer.parseInt(packetNumEdit.getText().toString());
                long totalNum = Long.parseLong(totalSendNumEdit.getText().toString());
                if (perNum > 100) {
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "红包数量不能超过100个");
                    return;
                }
                if (perNum == 0) {
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "红包数量不能为0个");
                    return;
                }
                if (totalNum > 5000) {
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "最多可发5000花椒豆");
                    return;
                }
                // E.g. 10 packets with 5 beans fails here, because each packet needs at least one
                // bean.
                if (totalNum < perNum) {
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "您发的花椒豆太少，不够分呐~");
                    return;
                }
                String content = contentEdit.getText().toString();
                if (!TextUtils.isEmpty(content) && content.length() > 20) {
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "最多只能输入20个字");
                    return;
                }
                long amount = totalNum;
                // Compares against the WalletManager cached balance rather than mAccount; e.g. 50
                // beans against a cached 30 opens the not-enough-balance dialog instead of the
                // confirmation.
                if (amount > WalletManager.getBalance(UserUtils.getUserId())) {
                    EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_group_no_enough");
                    showNoEnoughBalanceDialog();
                } else {
                    showConfirmSendDialog(amount, perNum);
                }
                break;
            case R.id.tv_recharge:
                doRecharge();
                break;
        }
    }

    /**
     * Sends the packet request; amount is the total beans and perMax is the packet count, sent as
     * "shares".
     */
    private void sendGroupGift(long amount,int perMax) {

        if (isContextFinished()) {
            return;
        }
        // Deducts before the request so the screen shows the spend at once, e.g. 1000 becomes 800
        // for a 200-bean packet; onFailure adds the 200 back.
        mAccount.set(mAccount.get()-amount);
        setCurrentAccountText(mAccount.get());
        if(progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.showProgressBar();

        final HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("hostuid", auchorBean.uid);
        requestMap.put("feedid", liveId);
        requestMap.put("amount", amount);
        requestMap.put("shares", perMax);
        // Type 2 is also set on the RedBean in sendGiftSuccessMessage, so the request and the chat
        // message agree.
        requestMap.put("type", 2);
        // An empty message is replaced by the default comment string; sendGiftSuccessMessage
        // applies the same rule.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            requestMap.put("comment", BaseApplication.getContext().getString(R.string.red_packet_default_comment));
        } else {
            requestMap.put("comment", contentEdit.getText().toString());
        }
        requestMap.put("istohost", 1);
        // The current time in milliseconds makes this value differ between calls.
        requestMap.put("dcsn", UserUtils.getUserId() + auchorBean.uid + System.currentTimeMillis());

        if (mHttp == null) {
            mHttp = new Http();
        }

        // The log copy holds the same eight fields as strings, in request order.
        if (PreferenceManager.getSendRedPackageSwitch()) {
            List<HttpPair> params = new ArrayList<HttpPair>();
            params.add(new HttpPair("hostuid", String.valueOf(requestMap.get("hostuid"))));
            params.add(new HttpPair("feedid", String.valueOf(requestMap.get("feedid"))));
            params.add(new HttpPair("amount", String.valueOf(requestMap.get("amount"))));
            params.add(new HttpPair("shares", String.valueOf(requestMap.get("shares"))));
            params.add(new HttpPair("type", String.valueOf(requestMap.get("type"))));
            params.add(new HttpPair("comment", String.valueOf(requestMap.get("comment"))));
            params.add(new HttpPair("istohost", String.valueOf(requestMap.get("istohost"))));
            params.add(new HttpPair("dcsn", String.valueOf(requestMap.get("dcsn"))));
            requestLogStr = LogSave.createRequestLog("发送群红包接口", HttpConstant.WALLET.SendRedPacket, params);
        }

        // The response body is passed to HttpEncryptUtils.decryptWithBase64AndAES before parsing.
        // Only errno 0 counts as success. A null response, empty data, a non-zero errno or a parse
        // exception all fall through to onFailure with the parsed errno, or -1 if none was read.
        mHttp.postEncrypt(HttpConstant.WALLET.SendRedPacket, requestMap, new HttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // Skips all handling, including the progress hide, when the screen has already
                // gone away.
                if (isContextFinished()) {
                    return;
                }
                progressDialog.hideProgressBar();
                int errno = -1;
                if (PreferenceManager.getSendRedPackageSwitch() && responseInfo != null) {
                    requestLogStr = requestLogStr + "\ndata:" + responseInfo.data +"\n";
                    LogSave.singlePointUploadLog(requestLogStr, 0, null);
                }
                if(responseInfo != null && !TextUtils.isEmpty(responseInfo.data)){
                    String decodeStr = HttpEncryptUtils.decryptWithBase64AndAES(responseInfo.data);
                    LivingLog.d("ywl", decodeStr);
                    try {
                        JSONObject jSONObject = new JSONObject(decodeStr);
                        errno = jSONObject.getInt("errno");
                        if(errno == 0){
                            // mAccount already holds the deducted value, so it becomes the new
                            // cached balance.
                            WalletManager.saveBalance(UserUtils.getUserId(), mAccount.get());
                            ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "红包发送成功");
                            ChargeResult chargeResult=new ChargeResult();
                            EventBusManager.post(chargeResult);
                            // The returned ts_id is placed in the chat message's RedBean.
                            JSONObject dataObj = jSONObject.getJSONObject("data");
                            String tsId = dataObj.getString("ts_id");
                            sendGiftSuccessMessage(amount, tsId,perMax);
                            closeDialog();
                            SendRedPacketResultBean sendRedPacketResultBean = new SendRedPacketResultBean();
                            sendRedPacketResultBean.isSuccess = true;
                            EventBusManager.post(sendRedPacketResultBean);
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Routes every unsuccessful reply through the same path that restores the balance
                // and shows an error.
                onFailure(null,null,errno);
            }

            @Override
            public void onFailure(HttpException error, String msg, int errno) {
                if (isContextFinished()) {
                    return;
                }
                progressDialog.hideProgressBar();
                if (msg != null) {
                    LivingLog.d("ywl", "error-msg=" + msg);
                }
                if (PreferenceManager.getSendRedPackageSwitch()) {
                    LogSave.singlePointUploadLog(requestLogStr, errno, "发红包失败："+msg);
                }
                mAccount.set(mAccount.get()+amount);
                setCurrentAccountText(mAccount.get());
                if(errno == 2210){
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "账号由于安全问题被冻结或锁定，请联系客服");
                }else if(errno == 2211){
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(),"对方账号异常，礼物发送失败");
                }else {
                    ToastUtils.showToast(com.bralefen.base.BaseApplication.getContext(), "红包发送失败，请稍后重试");
                }
            }
        });
    }



    /**
     * True when the fragment is detached from its activity, the activity is finishing, or the
     * fragment reports itself destroyed.
     */
    private boolean isContextFinished() {
        return getActivity() == null || getActivity().isFinishing() || this.isDestoryed();
    }

    private void closeDialog(){
        // Dismisses only when hosted inside SendRedPacketDialogFragment; under any other parent
        // nothing happens.
        Fragment poFragment=getParentFragment();
        if(poFragment!=null&&poFragment instanceof SendRedPacketDialogFragment){
            SendRedPacketDialogFragment dlg=(SendRedPacketDialogFragment)poFragment;
            dlg.dismiss();
        }
    }

    /**
     * Builds a type-35 chat message from the current user to the anchor, carrying the packet
     * details and the reduced balance, and passes it to the parent dialog's callback. With no such
     * parent or callback, nothing is sent.
     */
    private void sendGiftSuccessMessage(long amount,String tsId,int shares){
        Fragment poFragment=getParentFragment();
        if(poFragment==null||!(poFragment instanceof SendRedPacketDialogFragment)) return;
        SendRedPacketDialogFragment dlg=(SendRedPacketDialogFragment)poFragment;
        GiftListView.SendGiftSuccessCallBack poCallBack=dlg.getSendGiftSuccessCallBack();
        if(poCallBack!=null){
            ChatBean poChatBean=new ChatBean();
            poChatBean.type=35;
            poChatBean.sender= AuchorBean.createFromUser();
            // The sender is also set as anchorBean on the message.
            poChatBean.anchorBean = poChatBean.sender;
            poChatBean.receiver=auchorBean;
            poChatBean.balance = mAccount.get();

            RedBean redBean = new RedBean();
            // The int cast cannot overflow, because onClick caps the total at 5000.
            redBean.amount = (int) amount;
            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                redBean.comment = BaseApplication.getContext().getString(R.string.red_packet_default_comment);
            } else {
                redBean.comment = contentEdit.getText().toString();
            }
            redBean.tsId = tsId;
            redBean.type = 2;
            redBean.shares=shares;
            poChatBean.redBean = redBean;

            poCallBack.sendGiftSuccess(poChatBean);
        }
    }

    /**
     * OK goes through doRecharge, so with type 2 the anchor tip dialog follows this one.
     */
    private void showNoEnoughBalanceDialog() {
        CustomDialog poCustomDialog=new CustomDialog(mContext,R.style.CustomDialog,R.layout.dialog_no_enough_balance);
        poCustomDialog.SetDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                doRecharge();
            }

            @Override
            public void Trigger(Object result) {
            }
        });
        poCustomDialog.show();
    }



    /**
     * OK opens PaymentActivity only if the screen is still alive; cancel does nothing.
     */
    private void showAuchorRechargeTipDialog() {
        CustomDialog poCustomDialog=new CustomDialog(mContext,R.style.CustomDialog,R.layout.dialog_auchor_recharge_tip);
        poCustomDialog.SetDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onClickCancel() {

            }
            @Override
            public void onCLickOk() {
                if (!isContextFinished()) {
                    mContext.startActivity(new Intent(mContext, PaymentActivity.class));
                }
            }

            @Override
            public void Trigger(Object result) {

            }
        });
        poCustomDialog.show();
    }

    /**
     * The title shows the bean total; OK starts sendGroupGift only while the screen is alive, and
     * cancel sends nothing.
     */
    private void showConfirmSendDialog(final long amount, final int perMax) {
        CustomDialog poCustomDialog=new CustomDialog(mContext,R.style.CustomDialog,R.layout.dialog_send_red_packet_comfirm);
        poCustomDialog.setTitle(String.format("是否确认发送%d花椒豆红包",amount));
        poCustomDialog.SetDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onClickCancel() {

            }
            @Override
            public void onCLickOk() {
                if (!isContextFinished()) {
                    sendGroupGift(amount,perMax);
                }
            }
            @Override
            public void Trigger(Object result) {

            }
        });
        poCustomDialog.show();
    }
}
