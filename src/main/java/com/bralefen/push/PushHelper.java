/*
 * Runs one socket connection per login on its own thread and exchanges length-prefixed protobuf
 * frames over it. connect closes and replaces any previous Connection, and state reports from a
 * Connection that is no longer mConnection are dropped, so an old thread cannot overwrite the
 * current state. Outgoing frames pass through one single-thread executor in the order they were
 * submitted. mConnected gates chatroom sends until login succeeds. Incoming responses and
 * notifications are wrapped as Packets and handed to BusinessReceiver, while ChatroomHelper builds
 * join and quit requests and parses the chatroom replies.
 */
package com.bralefen.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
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
import com.bralefen.comm.protobuf.ChatRoomProto;
import com.bralefen.comm.protobuf.messages.CommunicationData;
import com.bralefen.logfile.LogSave;
import com.bralefen.push.service.BusinessReceiver;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.google.protobuf.micro.ByteStringMicro;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长连接（IM）：以当前用户或游客身份登录聊天服务器，把收到的数据包交给 BusinessReceiver
 * （启动该 Service，数据包放在 Intent 的 "key8" 中）。
 * 与服务器之间每一帧为 4 字节长度加一个 CommunicationData.Message；聊天室数据是其中的 ChatRoomProto.ChatRoomPacket。
 */
public class PushHelper {

    private static final String TAG = "PushHelper";

    /**
     * Info type put on MsgPackets built from service responses, which are the replies to chatroom
     * requests.
     */
    private static final String INFO_TYPE_CHATROOM = "chatroom";

    // CommunicationData.Message 的 msgid
    private static final int MSG_LOGIN = 1;
    private static final int MSG_SERVICE = 2;

    // 连接断开后重连的等待时间
    private static final long RECONNECT_DELAY = 5 * 1000;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PushHelper sInstance;
    /**
     * Has no fields of its own, so it can be created statically; its send methods still go through
     * getInstance().
     */
    private static final ChatroomHelper sChatroomHelper = new ChatroomHelper();

    /**
     * One counter feeds both the Message sn and the chatroom client sn, so a chatroom send uses
     * two numbers: starting from 5, the ChatRoomPacket gets 6 and the enclosing Message gets 7.
     */
    private final AtomicLong mSn = new AtomicLong();
    /**
     * All frame writes run on one daemon thread, so callers don't block on the socket and frames
     * leave in the order they were queued.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PushHelper-sender");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Replaced only inside synchronized connect; other threads compare themselves against it to
     * tell whether they are still the current connection.
     */
    private volatile Connection mConnection;
    /**
     * True while the current connection is logged in. changeState sets it from the state, and
     * setConnected can override it.
     */
    private volatile boolean mConnected;
    /**
     * Last state reported. It is accessed under the PushHelper lock and lets changeState skip
     * repeated values.
     */
    private ConnectionState mState = ConnectionState.Disconnected;

    private PushHelper() {
    }

    public static PushHelper getInstance() {
        if (sInstance == null) {
            synchronized (PushHelper.class) {
                if (sInstance == null) {
                    sInstance = new PushHelper();
                }
            }
        }
        return sInstance;
    }

    public static ChatroomHelper getChatroomHelper() {
        return sChatroomHelper;
    }

    // 以当前用户登录；未登录时以游客身份登录
    public void init() {
        if (UserUtils.isLogin()) {
            connect(UserUtils.getUserId(), UserUtils.getUserToken());
        } else {
            youkeInit();
        }
    }

    // 游客登录
    public void youkeInit() {
        connect(UserUtils.getYoukeUid(), "");
    }

    /**
     * Direct override of the send gate; the next changeState overwrites it.
     */
    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    /**
     * Always writes to the debug log, and also to the saved log file when save is true.
     */
    public static void writeLog(String msg, String tag, boolean save) {
        LivingLog.d(tag, msg);
        if (save) {
            LogSave.captureLog(tag + ": " + msg);
        }
    }

    /**
     * Synchronized with changeState so a state report cannot interleave with the swap. The old
     * connection is closed first, and its thread then finds mClosed set and exits without
     * reporting.
     */
    private synchronized void connect(String uid, String token) {
        if (mConnection != null) {
            mConnection.close();
        }
        mConnection = null;
        mConnected = false;
        // Set to Connecting without a report, so the new connection's first Connected or
        // Disconnected is delivered even if it matches the state before the reconnect.
        mState = ConnectionState.Connecting;
        String server = DefaultClientConfig.TantanConfig.getServer();
        // With no address, mConnection stays null, so chatroom sends are dropped and the state
        // stays Connecting until the next connect.
        if (TextUtils.isEmpty(server)) {
            LivingLog.e(TAG, "chat server address not set: " + DefaultClientConfig.SERVER_PROPERTY);
            return;
        }
        mConnection = new Connection(server, uid, token);
        mConnection.start();
    }

    /**
     * Nests the request three deep: a ChatRoomPacket, then a service request for the chatroom
     * service id, then a Message. Without a logged-in connection, the request is only logged and
     * not queued.
     */
    private void sendChatroomPacket(String roomId, ChatRoomProto.ChatRoomUpToServer up) {
        // Read once into a local so the check and every later use see the same connection even if
        // connect swaps it meanwhile.
        Connection connection = mConnection;
        if (connection == null || !mConnected) {
            LivingLog.d(TAG, "not connected, chatroom packet dropped, payloadtype = " + up.getPayloadtype());
            return;
        }
        ChatRoomProto.ChatRoomPacket packet = new ChatRoomProto.ChatRoomPacket();
        packet.setRoomid(ByteStringMicro.copyFromUtf8(roomId));
        packet.setToServerData(up);
        // The uid the connection logged in with, which is the guest uid on the guest path.
        packet.setUuid(connection.mUid);
        packet.setClientSn(mSn.incrementAndGet());
        packet.setAppid(DefaultClientConfig.TantanConfig.getAppId());

        CommunicationData.Service_Req serviceReq = new CommunicationData.Service_Req();
        serviceReq.setServiceId(DefaultClientConfig.TantanConfig.getChatroomServiceId());
        serviceReq.setRequest(ByteStringMicro.copyFrom(packet.toByteArray()));
        CommunicationData.Request req = new CommunicationData.Request();
        req.setServiceReq(serviceReq);
        connection.send(newMessage(MSG_SERVICE, connection.mUid).setReq(req));
    }

    private CommunicationData.Message newMessage(int msgid, String sender) {
        CommunicationData.Message message = new CommunicationData.Message();
        message.setMsgid(msgid);
        message.setSn(mSn.incrementAndGet());
        message.setSender(sender);
        return message;
    }

    // 交给 BusinessReceiver
    private void deliver(Packet packet) {
        // The packet is handed over by starting the BusinessReceiver service; if startService
        // throws a RuntimeException, the packet is logged and dropped.
        Context context = BaseApplication.getContext();
        Intent intent = new Intent(context, BusinessReceiver.class);
        intent.putExtra("key8", packet);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            LivingLog.e(TAG, "start BusinessReceiver failed: " + e);
        }
    }

    // 状态变化时通知 BusinessReceiver；旧连接的状态不再上报
    private synchronized void changeState(Connection connection, ConnectionState state) {
        if (connection != mConnection || state == mState) {
            return;
        }
        mState = state;
        mConnected = state == ConnectionState.Connected;
        deliver(new StateChangedPacket(DefaultClientConfig.TantanConfig.getAppId(), state));
    }

    /**
     * One connection attempt and its read loop; every connect, including a reconnect, builds a new
     * Connection.
     */
    private class Connection extends Thread {

        private final String mServer;
        private final String mUid;
        private final String mToken;
        /**
         * mSocket and mOut are set and used under this object's lock, which orders close against
         * the handoff in run.
         */
        private Socket mSocket;
        private DataOutputStream mOut;
        /**
         * volatile so the read loop's catch block sees a close made on another thread.
         */
        private volatile boolean mClosed;

        Connection(String server, String uid, String token) {
            super("PushHelper-connection");
            setDaemon(true);
            mServer = server;
            mUid = uid;
            mToken = token;
        }

        @Override
        public void run() {
            int appid = DefaultClientConfig.TantanConfig.getAppId();
            boolean loggedIn = false;
            try {
                // The address is split at the last colon, so "host:8080" gives host "host" and
                // port 8080.
                int colon = mServer.lastIndexOf(':');
                Socket socket = new Socket(mServer.substring(0, colon), Integer.parseInt(mServer.substring(colon + 1)));
                // Checked under the lock because close may have run while the socket was
                // connecting; otherwise a closed Connection would keep a live socket and read
                // loop.
                synchronized (this) {
                    if (mClosed) {
                        socket.close();
                        return;
                    }
                    mSocket = socket;
                    mOut = new DataOutputStream(socket.getOutputStream());
                }
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

                // Login is the first frame sent; the guest path passes an empty token.
                CommunicationData.LoginReq login = new CommunicationData.LoginReq();
                login.setAppId(appid);
                login.setDeviceid(Utils.getDeviceId());
                login.setPlatform("android");
                login.setMobileType(android.os.Build.MODEL);
                login.setVerfCode(mToken);
                CommunicationData.Request req = new CommunicationData.Request();
                req.setLogin(login);
                send(newMessage(MSG_LOGIN, mUid).setReq(req));

                // Each frame is a 4-byte big-endian length followed by that many bytes. readFully
                // blocks until the whole body arrives, and end of stream surfaces as an
                // EOFException, which is an IOException.
                while (true) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    CommunicationData.Message message = CommunicationData.Message.parseFrom(data);
                    if (message.hasResp()) {
                        CommunicationData.Response resp = message.getResp();
                        // A login response sets loggedIn, and only a logged-in connection
                        // reconnects after a drop.
                        if (resp.hasLogin()) {
                            loggedIn = true;
                            LivingLog.d(TAG, "logged in as " + mUid);
                            changeState(this, ConnectionState.Connected);
                        } else if (resp.hasError() && !loggedIn) {
                            LivingLog.d(TAG, "login failed: " + resp.getError().getDescription().toStringUtf8());
                            close();
                            // Set directly rather than through changeState and delivered as a
                            // CurrentStatePacket, with the identity check done by hand under the
                            // same lock.
                            synchronized (PushHelper.this) {
                                if (this == mConnection) {
                                    mState = ConnectionState.AuthFailed;
                                    deliver(new CurrentStatePacket(appid, ConnectionState.AuthFailed));
                                }
                            }
                            return;
                        } else if (resp.hasServiceResp()) {
                            // Service responses carry the chatroom server's reply bytes, which
                            // ChatroomHelper.parsePacket decodes.
                            deliver(new MsgPacket(appid, INFO_TYPE_CHATROOM, resp.getServiceResp().getResponse().toByteArray()));
                        }
                    } else if (message.hasNotify()) {
                        CommunicationData.Notify notify = message.getNotify();
                        if (notify.hasNewinfoNtf()) {
                            CommunicationData.NewMessageNotify ntf = notify.getNewinfoNtf();
                            deliver(new MsgPacket(appid, ntf.getInfoType(), ntf.getInfoContent().toByteArray()));
                        } else if (notify.hasReloginNtf()) {
                            close();
                            changeState(this, ConnectionState.LoggedInElsewhere);
                            return;
                        }
                    }
                }
            } catch (IOException e) {
                // An exception caused by close, from this connection or from connect, ends quietly
                // with no report and no reconnect.
                if (mClosed) {
                    return;
                }
                LivingLog.d(TAG, "connection lost: " + e);
                close();
                changeState(this, ConnectionState.Disconnected);
                // Only a connection that had logged in retries, after RECONNECT_DELAY and only if
                // it is still current. init chooses user or guest login again, so a login made in
                // the meantime is used.
                if (loggedIn) {
                    try {
                        Thread.sleep(RECONNECT_DELAY);
                    } catch (InterruptedException ie) {
                        return;
                    }
                    if (this == mConnection) {
                        init();
                    }
                }
            }
        }

        /**
         * Queues the frame on the sender thread and returns at once. A frame sent before the
         * socket is open or after close is dropped, and a write error closes this connection.
         */
        void send(final CommunicationData.Message message) {
            mSender.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] data = message.toByteArray();
                    try {
                        // Same lock as the socket handoff in run and as close, so a frame is never
                        // written to a half-set or closed stream.
                        synchronized (Connection.this) {
                            if (mOut == null || mClosed) {
                                return;
                            }
                            mOut.writeInt(data.length);
                            mOut.write(data);
                            mOut.flush();
                        }
                    } catch (IOException e) {
                        LivingLog.d(TAG, "send failed: " + e);
                        close();
                    }
                }
            });
        }

        /**
         * Sets mClosed before closing the socket so the read loop, woken by the resulting
         * IOException, sees it set. Calling it again just closes the socket again.
         */
        synchronized void close() {
            mClosed = true;
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 聊天室：加入、退出，以及把下行的 ChatRoomPacket 解析成 Result。
     */
    public static class ChatroomHelper {

        /**
         * Payload type codes: quit and join requests go up with 102 and 103, and parsePacket
         * branches on 100, 103, 201 and 202, wrapping any other code in a plain Result.
         */
        private static final int PAYLOAD_NEW_MSG = 100;
        private static final int PAYLOAD_QUIT = 102;
        private static final int PAYLOAD_JOIN = 103;
        private static final int PAYLOAD_MEMBER_JOIN = 201;
        private static final int PAYLOAD_MEMBER_QUIT = 202;

        /**
         * The join carries the user-data JSON; like every chatroom request, it is dropped rather
         * than queued when no logged-in connection exists.
         */
        public void joinChatroom(String roomId) {
            ChatRoomProto.ApplyJoinChatRoomRequest join = new ChatRoomProto.ApplyJoinChatRoomRequest();
            join.setRoomid(ByteStringMicro.copyFromUtf8(roomId));
            join.setUserdata(ByteStringMicro.copyFromUtf8(userData()));
            ChatRoomProto.ChatRoomUpToServer up = new ChatRoomProto.ChatRoomUpToServer();
            up.setPayloadtype(PAYLOAD_JOIN);
            up.setApplyjoinchatroomreq(join);
            getInstance().sendChatroomPacket(roomId, up);
        }

        public void quitChatroom(String roomId) {
            ChatRoomProto.QuitChatRoomRequest quit = new ChatRoomProto.QuitChatRoomRequest();
            quit.setRoomid(ByteStringMicro.copyFromUtf8(roomId));
            ChatRoomProto.ChatRoomUpToServer up = new ChatRoomProto.ChatRoomUpToServer();
            up.setPayloadtype(PAYLOAD_QUIT);
            up.setQuitchatroomreq(quit);
            getInstance().sendChatroomPacket(roomId, up);
        }

        /**
         * Returns at most one Result. The list is empty for a non-MsgPacket, unparsable bytes, or
         * a packet with no down-to-user data.
         */
        public List<Result> parsePacket(Packet packet) {
            List<Result> results = new ArrayList<Result>();
            if (!(packet instanceof MsgPacket)) {
                return results;
            }
            ChatRoomProto.ChatRoomPacket crp;
            try {
                crp = ChatRoomProto.ChatRoomPacket.parseFrom(((MsgPacket) packet).get_content());
            } catch (IOException e) {
                LivingLog.e(TAG, "bad chatroom packet: " + e);
                return results;
            }
            if (!crp.hasToUserData()) {
                return results;
            }
            ChatRoomProto.ChatRoomDownToUser down = crp.getToUserData();
            String roomid = crp.getRoomid().toStringUtf8();
            int ret = down.getResult();
            byte[] reason = down.getReason().toByteArray();
            // 房间人数统计
            int memcount = 0;
            // Keeps the count from the last multi-notify entry and stays 0 when there are none:
            // counts 10 then 12 give 12.
            for (ChatRoomProto.ChatRoomMNotify stat : down.getMultinotifyList()) {
                memcount = stat.getMemcount();
            }
            switch (down.getPayloadtype()) {
                case PAYLOAD_NEW_MSG: {
                    ChatRoomProto.ChatRoomNewMsg msg = down.getNewmsgnotify();
                    if (msg != null) {
                        String sender = msg.getSender() != null ? msg.getSender().getUserid().toStringUtf8() : "";
                        results.add(new InComingMessage(ret, reason, roomid, sender, msg.getMsgcontent().toByteArray(),
                                msg.getMemcount(), msg.getRegmemcount()));
                    }
                    break;
                }
                case PAYLOAD_JOIN: {
                    ChatRoomProto.ChatRoom room = down.getApplyjoinchatroomresp() != null
                            ? down.getApplyjoinchatroomresp().getRoom() : null;
                    // Partner data is null unless the join response carries a room that has that
                    // field.
                    byte[] partnerdata = room != null && room.hasPartnerdata() ? room.getPartnerdata().toByteArray() : null;
                    results.add(new JoinResult(ret, reason, roomid, memcount, partnerdata));
                    break;
                }
                case PAYLOAD_MEMBER_JOIN: {
                    ChatRoomProto.MemberJoinChatRoomNotify notify = down.getMemberjoinnotify();
                    results.add(new MemberJoinedinNotification(ret, reason, roomid, memcount,
                            members(notify != null ? notify.getRoom() : null)));
                    break;
                }
                case PAYLOAD_MEMBER_QUIT: {
                    ChatRoomProto.MemberQuitChatRoomNotify notify = down.getMemberquitnotify();
                    results.add(new MemberQuitNotification(ret, reason, roomid, memcount,
                            members(notify != null ? notify.getRoom() : null)));
                    break;
                }
                // An unknown payload type still yields a generic Result carrying the type code,
                // result and reason.
                default:
                    results.add(new Result(down.getPayloadtype(), ret, reason, roomid));
                    break;
            }
            return results;
        }

        /**
         * Never returns null; a null room gives an empty list.
         */
        private static List<UserInfo> members(ChatRoomProto.ChatRoom room) {
            List<UserInfo> members = new ArrayList<UserInfo>();
            if (room != null) {
                for (ChatRoomProto.CRUser user : room.getMembersList()) {
                    members.add(new UserInfo(user.getUserid().toStringUtf8()));
                }
            }
            return members;
        }

        // 加入房间时带上的用户资料，房间里的观众列表由它组成
        private static String userData() {
            // A JSONException is swallowed, so the JSON then holds only the keys put before it.
            JSONObject data = new JSONObject();
            try {
                if (UserUtils.isLogin()) {
                    data.put("uid", UserUtils.getUserId());
                    data.put("nickname", UserUtils.getUserNickname());
                    data.put("avatar", UserUtils.getUserAvatar());
                    data.put("level", UserUtils.getUserLevel());
                    data.put("exp", UserUtils.getUserExp());
                } else {
                    data.put("uid", UserUtils.getYoukeUid());
                }
            } catch (JSONException e) {
            }
            return data.toString();
        }
    }
}
