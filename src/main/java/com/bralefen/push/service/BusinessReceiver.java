/*
 * Receives IM packets through an Android Service and turns them into ChatBean events on the app's
 * event bus. onStartCommand takes a serialized Packet from the intent and posts it to the bus. The
 * service is itself subscribed, so onEventAsync receives that packet and dispatches on its action:
 * login state, pushed messages, connection state changes and chat room payloads. parsePacket turns
 * each chat room Result into a ChatEventMessage, and onReceive maps that onto a ChatBean and posts
 * it to the bus again. A static flag limits bus registration to one instance at a time.
 */
package com.bralefen.push.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.bralefen.comm.chatroomresults.InComingMessage;
import com.bralefen.comm.chatroomresults.JoinResult;
import com.bralefen.comm.chatroomresults.MemberJoinedinNotification;
import com.bralefen.comm.chatroomresults.MemberQuitNotification;
import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.chatroomresults.UserInfo;
import com.bralefen.comm.im.ConnectionState;
import com.bralefen.comm.im.packet.CurrentStatePacket;
import com.bralefen.comm.im.packet.MsgPacket;
import com.bralefen.comm.im.packet.Packet;
import com.bralefen.comm.im.packet.StateChangedPacket;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.DefaultClientConfig;
import com.bralefen.push.PushHelper;
import com.bralefen.push.PushMessage;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.push.bean.ChatEventMessage;
import com.bralefen.utils.LivingLog;

import java.util.List;

public class BusinessReceiver extends Service {

	/**
	 * This flag is shared by all instances. It is set once the first instance registers with the
	 * bus and cleared in onUnbind and onDestroy, so a later instance can register again.
	 */
	private static volatile boolean sHasPerformedOnce = false;
	private PushMessage mPushMessage;

	public BusinessReceiver() {
		super();
		mPushMessage = PushMessage.getInstance(this);
		if (!sHasPerformedOnce) {
			if(!EventBusManager.isRegistered(this)){
			    EventBusManager.register(BusinessReceiver.this);
			}
			sHasPerformedOnce = true;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A START_STICKY restart can deliver a null intent, so both the intent and the "key8"
		// extra are checked before the cast.
		if (intent != null && intent.hasExtra("key8")) {
			Packet packet = (Packet) (intent.getSerializableExtra("key8"));
			if (packet != null) {
				EventBusManager.post(packet);
			}
		}
		// Asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sHasPerformedOnce = false;
        if(EventBusManager.isRegistered(this)){
            EventBusManager.unregister(this);
        }
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		sHasPerformedOnce = false;
		return super.onUnbind(intent);
	}

    /**
     * Dispatch order matters: actions 8, 1 and 4 are tested first, so only packets with some other
     * action ever reach the appid check at the end.
     */
    public void onEventAsync(Packet packet) {
    	if(packet != null){
        	int appid = packet.get_appid();

			LivingLog.d("fzh_chat", "BusinessReceiver onEventAsync appid:" + appid + ", action:" + packet.getAction());
			if (packet.getAction() == 8) {// 判断是否登录上了
				CurrentStatePacket cp = (CurrentStatePacket) packet;
				// An AuthFailed current state falls back to youkeInit, whereas the state-changed
				// branch calls init.
				if (cp.get_current_state().toString().equalsIgnoreCase("AuthFailed")) {
					PushHelper.getInstance().youkeInit();
				}
			} else if (packet.getAction() == 1) {
				if (packet instanceof MsgPacket) {
					MsgPacket msg = (MsgPacket) packet;
					LivingLog.d("fzh_chat", "BusinessReceiver onEventAsync got_msg info_type:" + msg.get_info_type());
					// Content that is neither chatroom nor im is decoded with the platform default
					// charset and handed to PushMessage; im messages are ignored here.
					if (msg.get_info_type().equalsIgnoreCase("chatroom")) {// 聊天室协议解析
						parsePacket(packet);
					} else if (!"im".equalsIgnoreCase(msg.get_info_type())) {// 消息推送
						String content = new String(msg.get_content());
						LivingLog.d("fzh_chat", "BusinessReceiver onEventAsync got_msg content:" + content);
						if (mPushMessage != null) {
							mPushMessage.MessageArrived(content);
						}
					}
				}
			} else if (packet.getAction() == 4) {
				StateChangedPacket scp = (StateChangedPacket) packet;
				if (scp != null) {
					ConnectionState newState = scp.get_newState();
					if (newState != null) {
						// After AuthFailed, init is re-run and the state is still forwarded. Any
						// state other than the three named below leaves the message at its default
						// action.
						if (newState.equals(ConnectionState.AuthFailed)){
							PushHelper.getInstance().init();
						}
						String stateStr = newState.toString();
						ChatEventMessage message = new ChatEventMessage();
						if (TextUtils.equals(stateStr, "Disconnected")) {// 已经断开
							PushHelper.getInstance().setConnected(false);
							message.action = 3;
						} else if (TextUtils.equals(stateStr, "Connected")) {// 已经连接
							message.action = 1;
							PushHelper.getInstance().setConnected(true);
						} else if (TextUtils.equals(stateStr, "LoggedInElsewhere")) {// 异地登录
							message.action = 2;
						}
						onReceive(message);
					}
				}
			} else if (appid == DefaultClientConfig.TantanConfig.getAppId()) {
				if (packet != null) {
					parsePacket(packet);
				}
			}
    	}

    }
    
    
    /**
     * Every Result still produces a call to onReceive with whatever fields were set, including
     * null results and payload types 101 and 102.
     */
    private void parsePacket(Packet packet) {
		if (packet != null) {
			List<Result> resultList = PushHelper.getChatroomHelper().parsePacket(packet);
			if (resultList == null || resultList.size() == 0)
				return;
			
			for (int i = 0; i < resultList.size(); i++) {
				ChatEventMessage message = new ChatEventMessage();
				Result result = resultList.get(i);
				if (result != null) {
					if (result.get_payload_type() == 103) {
						JoinResult join_result = (JoinResult) result;
						if (join_result != null) {
							int ret = join_result.get_result();
							int totalnum = join_result.get_total_member_cnt();
							byte[] partdata = join_result.get_partnerdata();
							message.roomId = join_result.get_roomid();
							// A result of 0 with partner data becomes action 103, carrying that
							// data as text. A result of 0 with no partner data leaves the action
							// unset. Any other code becomes action 10001, with the reason as
							// errmsg.
							if (ret == 0) {
								if (partdata != null) {
									message.action = 103;
									message.totalNum = totalnum;
									message.content = new String(partdata);
								}
							} else {
								String reason = new String(result.get_reason());
								message.errno = ret;
								message.errmsg = reason;
								LivingLog.d("chat", "join error =  - " + ret + " - " + reason);
								message.action = 10001;
								message.content = "join room error";
							}
						}
					} else if (result.get_payload_type() == 100) {// 接收新消息通知
						InComingMessage msg = (InComingMessage) result;
						if (msg != null && msg.get_content() != null) {
							String json_text = new String(msg.get_content());
							message.action = 100;
							message.sendUserId = msg.get_senderid();
							message.roomId = msg.get_roomid();						
							message.content = json_text;
							message.totalNum = msg.get_total_member_cnt();
							
							LivingLog.d("chat", "msg.get_registered_user_cnt(); = " + msg.get_registered_user_cnt());
							LivingLog.d("chat", "msg.get_total_member_cnt(); = " + msg.get_total_member_cnt());
						}
					} else if (result.get_payload_type() == 101 || 
							result.get_payload_type() == 102) {
					} else if (result.get_payload_type() == 201) {// 有用户加入
						// For joins and quits, content holds the member list object rather than a
						// string; onReceive casts it back for 202.
						MemberJoinedinNotification join_note = (MemberJoinedinNotification) result;
						message.roomId = join_note.get_roomid();
						message.totalNum = join_note.get_total_member_cnt();
						message.action = 201;
						message.content = join_note.get_members();
					} else if (result.get_payload_type() == 202) {// 用户退出
						MemberQuitNotification quit_note = (MemberQuitNotification) result;
						message.roomId = quit_note.get_roomid();
						message.totalNum = quit_note.get_total_member_cnt();
						message.action = 202;
						message.content = quit_note.get_members();
					}

				}
				onReceive(message);
			}
		}
    	
    }
    

	/**
	 * Copies the common fields, then acts on the action. Actions 100 and 103 are parsed from
	 * content and dropped if parse returns false. Action 1 marks a connection, 10001 keeps its
	 * error fields, and 202 is split into one post per user. Every other action, 201 included, is
	 * posted with only the copied fields.
	 */
	public void onReceive(ChatEventMessage message) {
		ChatBean ce = new ChatBean();
		if (ce.action == 0) {
			ce.action = message.action;
		}
		ce.errno = message.errno;
		ce.errmsg = message.errmsg;
		ce.roomId = message.roomId;
		ce.memberCount = message.totalNum;
		switch (message.action) {
		case 100:// 聊天
		case 103:
			ce.type = message.action;
			LivingLog.d("chat", "message.content.toString() = " + message.content.toString());
			if (ce.parse(message.content.toString()) == false) {
				return;
			}
			break;
		case 1:// 连接成功
			ce.action = 1;
			ce.type = message.action;
			break;
		case 202:
			// Each quitting user with a non-empty uid is posted as type 16. The same ChatBean
			// instance is reused for every post, with its uid overwritten per user, and the method
			// returns without making the final post.
			List<UserInfo> userQuitList = (List<UserInfo>) message.content;
			LivingLog.d("chat", "message.PAYLOAD_MEMBER_QUIT = " + message.content.toString());
			if (userQuitList != null) {
				for (UserInfo info : userQuitList) {
					ce.anchorBean.uid = info.get_uid();
					LivingLog.d("chat", "message.PAYLOAD_MEMBER_QUIT = " + ce.anchorBean.uid);
					if (!TextUtils.isEmpty(ce.anchorBean.uid)) {
						ce.action = ce.type = 16;
						EventBusManager.post(ce);
					}
				}
			}
			return;
		case 10001:
			ce.type = message.action;
			ce.roomId = message.roomId;
			break;
		default:
			break;
		}

		EventBusManager.post(ce);
	}
    
}
