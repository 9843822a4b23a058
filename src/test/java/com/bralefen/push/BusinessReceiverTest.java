/*
 * Checks the ChatBeans that BusinessReceiver posts on the EventBus, collected by a Screen
 * subscriber registered around each test. The connection tests start a ChatServer, put its address
 * in DefaultClientConfig's server property and let PushHelper connect, with Viewer acting as a
 * second raw client; the others start BusinessReceiver directly with hand-built MsgPackets.
 * await() pumps the main looper and the started services until a bean of the wanted type or action
 * arrives, keeping any others in skipped. Every connection test clears the property and stops its
 * server in a finally block.
 */
package com.bralefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.bralefen.TestHelper;
import com.bralefen.comm.im.packet.MsgPacket;
import com.bralefen.comm.im.packet.Packet;
import com.bralefen.comm.protobuf.ChatRoomProto;
import com.bralefen.comm.protobuf.messages.CommunicationData;
import com.bralefen.detail.CycleLivePlayerActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.plugin.R;
import com.bralefen.push.bean.ChatBean;
import com.bralefen.push.service.BusinessReceiver;
import com.bralefen.stub.chat.ChatServer;
import com.bralefen.stub.server.AppServer;
import com.bralefen.user.UserUtils;
import com.bralefen.views.gradual.GradualLayout;
import com.google.protobuf.micro.ByteStringMicro;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BusinessReceiverTest {

    /**
     * The app id put on every hand-built MsgPacket and on Viewer's login request.
     */
    private static final int APPID = DefaultClientConfig.TantanConfig.getAppId();

    // stands for LivePlayerView: takes the ChatBeans BusinessReceiver posts
    public static class Screen {
        /**
         * A blocking queue because onEvent runs on whichever thread posts the bean, and await()
         * polls it from the test thread.
         */
        final LinkedBlockingQueue<ChatBean> beans = new LinkedBlockingQueue<ChatBean>();

        public void onEvent(ChatBean bean) {
            beans.add(bean);
        }
    }

    private static AppServer sAppServer;

    /**
     * JUnit makes a new instance for each test, so both the queue and skipped start empty every
     * time.
     */
    private final Screen screen = new Screen();
    // beans passed over while waiting for another
    private final List<ChatBean> skipped = new ArrayList<ChatBean>();

    @BeforeClass
    public static void startAppServer() throws Exception {
        sAppServer = TestHelper.startAppServer(null);
    }

    @AfterClass
    public static void stopAppServer() {
        sAppServer.stop();
    }

    @Before
    public void setUp() {
        EventBusManager.register(screen);
    }

    @After
    public void tearDown() {
        EventBusManager.unregister(screen);
        // Services started during the test are stopped, so none carry over into the next test.
        TestHelper.stopServices();
    }

    // the chat job: PushHelper logs in to the chat server, the live screen joins a room, another viewer
    // joins, the app server's chat message is relayed, the viewer quits, the screen quits, the server goes away
    @Test
    public void roomJoinMessageAndQuitReachTheScreen() throws Exception {
        ChatServer server = new ChatServer();
        // The server's address is read back with getAddress() and placed in the property that
        // PushHelper reads when it connects.
        server.start(0);
        System.setProperty(DefaultClientConfig.SERVER_PROPERTY, server.getAddress());
        Viewer viewer = null;
        try {
            PushHelper.getInstance().init();
            // The first bean after PushHelper's login is type 1 with action 1.
            assertEquals(1, awaitType(1).action);

            String room = "live-88";
            ChatRoomPushReceiver receiver = new ChatRoomPushReceiver(room);
            receiver.joinRoom();
            // Joining yields a type 14 bean listing one audience member, the guest uid of this
            // app.
            ChatBean joined = awaitType(14);
            assertEquals(room, joined.roomId);
            assertEquals(1, joined.memberCount);
            assertEquals(1, joined.audiences.size());
            assertEquals(UserUtils.getYoukeUid(), joined.audiences.get(0).uid);

            viewer = new Viewer(server.getAddress(), "2002");
            viewer.chatroom(room, 103);
            // Viewer's join (payload 103) reaches the screen as action 201, with the member count
            // at 2.
            ChatBean memberJoined = awaitAction(201);
            assertEquals(room, memberJoined.roomId);
            assertEquals(2, memberJoined.memberCount);

            // The server relays a type 9 JSON message; the fields of its extends object become the
            // bean's anchorBean.
            server.sendMessage(room, "2002", "{\"type\":9,\"text\":\"主播好\",\"roomid\":\"" + room
                    + "\",\"extends\":{\"userid\":\"2002\",\"nickname\":\"小红\",\"level\":3}}");
            ChatBean chat = awaitType(9);
            assertEquals(room, chat.roomId);
            assertEquals("主播好", chat.text);
            assertEquals("2002", chat.anchorBean.uid);
            assertEquals("小红", chat.anchorBean.nickname);
            assertEquals(2, chat.memberCount);

            viewer.chatroom(room, 102);
            // Viewer's quit (payload 102) arrives as type 16 naming the viewer, with the count
            // back at 1.
            ChatBean quit = awaitType(16);
            assertEquals(room, quit.roomId);
            assertEquals("2002", quit.anchorBean.uid);
            assertEquals(1, quit.memberCount);

            receiver.quitRoom();
            long end = System.currentTimeMillis() + 5000;
            // Waits up to five real seconds for the server to drop the screen from the room after
            // quitRoom().
            while (server.getMemberCount(room) != 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(0, server.getMemberCount(room));

            server.stop();
            // Losing the server reaches the screen as action 3.
            awaitAction(3);
        } finally {
            // PushHelper retries a lost connection later: leave it no server to reach
            System.clearProperty(DefaultClientConfig.SERVER_PROPERTY);
            if (viewer != null) {
                viewer.socket.close();
            }
            server.stop();
        }
    }

    // the same user logging in on another device ends this connection and tells the screen
    @Test
    public void loginElsewhereReachesTheScreen() throws Exception {
        ChatServer server = new ChatServer();
        server.start(0);
        System.setProperty(DefaultClientConfig.SERVER_PROPERTY, server.getAddress());
        Viewer other = null;
        try {
            PushHelper.getInstance().init();
            awaitType(1);
            // A second login with this app's own guest uid ends the first connection, which the
            // screen sees as action 2.
            other = new Viewer(server.getAddress(), UserUtils.getYoukeUid());
            assertEquals(2, awaitAction(2).action);
        } finally {
            System.clearProperty(DefaultClientConfig.SERVER_PROPERTY);
            if (other != null) {
                other.socket.close();
            }
            server.stop();
        }
    }

    // the player's side: the live screen joins its live's room, and a comment the room relays reaches its
    // comment list through BusinessReceiver
    @Test
    public void roomCommentReachesThePlayersCommentList() throws Exception {
        String live = startLive();
        ChatServer chat = new ChatServer();
        chat.start(0);
        System.setProperty(DefaultClientConfig.SERVER_PROPERTY, chat.getAddress());
        ActivityController<CycleLivePlayerActivity> player = null;
        try {
            PushHelper.getInstance().init();
            player = TestHelper.openPlayer(live);
            // The player joins its live's room on its own; the test waits until the chat server
            // counts it as a member.
            assertTrue(TestHelper.runUntil(() -> chat.getMemberCount(live) == 1));

            chat.sendMessage(live, "2002", "{\"type\":9,\"text\":\"主播好\",\"roomid\":\"" + live
                    + "\",\"extends\":{\"userid\":\"2002\",\"nickname\":\"小红\",\"level\":3}}");
            // The comment list's adapter; the newest comment is its last item.
            ListAdapter comments = ((GradualLayout) player.get().findViewById(R.id.chat_list_view))
                    .getGradualListView().getAdapter();
            assertTrue(TestHelper.runUntil(() -> comments.getCount() > 0
                    && "主播好".equals(((ChatBean) comments.getItem(comments.getCount() - 1)).text)));
            assertEquals("小红", ((ChatBean) comments.getItem(comments.getCount() - 1)).anchorBean.nickname);
        } finally {
            System.clearProperty(DefaultClientConfig.SERVER_PROPERTY);
            if (player != null) {
                // the player leaves the room, and the bus, on a worker thread
                player.pause().stop().destroy();
                // Waits for the player to leave the room before the chat server is stopped.
                TestHelper.runUntil(() -> chat.getMemberCount(live) == 0);
            }
            chat.stop();
        }
    }

    // a refused join reaches the screen as 10001 with the room, the error number and the server's reason
    @Test
    public void refusedJoinIsReportedWithReason() throws Exception {
        ChatRoomProto.ChatRoomDownToUser down = new ChatRoomProto.ChatRoomDownToUser()
                .setResult(1615).setPayloadtype(103).setReason(ByteStringMicro.copyFromUtf8("被踢出"));
        start(chatroom("r1", down));

        ChatBean bean = awaitType(10001);
        assertEquals(10001, bean.action);
        assertEquals("r1", bean.roomId);
        assertEquals(1615, bean.errno);
        assertEquals("被踢出", bean.errmsg);
    }

    // packets the screen must not see: a cut-off chat-room packet and the user's own praise echoed back;
    // another user's praise right after them still arrives
    @Test
    public void brokenPacketsAndOwnPraiseAreDropped() throws Exception {
        // Sets the user's own id to 1001, so the praise sent from 1001 further down counts as the
        // user's own.
        UserUtils.setUserId("1001");
        byte[] whole = chatroomBytes("r1", newMsg("{\"type\":9,\"text\":\"x\",\"extends\":{\"userid\":\"3003\"}}"));
        // Dropping the last three bytes leaves a chat-room packet that cannot be read whole.
        byte[] cut = new byte[whole.length - 3];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        start(new MsgPacket(APPID, "chatroom", cut));
        start(chatroom("r1", newMsg("{\"type\":8,\"roomid\":\"r1\",\"extends\":{\"userid\":\"1001\",\"num\":3}}")));
        start(chatroom("r1", newMsg("{\"type\":8,\"roomid\":\"r1\",\"extends\":{\"userid\":\"3003\",\"num\":2}}")));

        ChatBean praise = awaitType(8);
        assertEquals("3003", praise.anchorBean.uid);
        assertEquals(2, praise.num);
        Thread.sleep(300);
        // skipped holds any bean passed over while waiting for 3003's praise, so both being empty
        // after the pause shows that the cut packet and the own praise posted nothing.
        assertTrue("unexpected beans " + skipped + screen.beans, skipped.isEmpty() && screen.beans.isEmpty());
    }

    // ---- helpers ----

    // the IM connection starts BusinessReceiver with the packet in "key8"
    private void start(Packet packet) {
        // Robolectric records the started service, and await() runs it through
        // TestHelper.runStartedServices.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessReceiver.class);
        intent.putExtra("key8", packet);
        RuntimeEnvironment.getApplication().startService(intent);
    }

    private ChatBean awaitType(int type) throws Exception {
        return await(type, -1);
    }

    private ChatBean awaitAction(int action) throws Exception {
        return await(-1, action);
    }

    // pumps the services PushHelper starts into BusinessReceiver until a matching ChatBean arrives
    private ChatBean await(int type, int action) throws Exception {
        // Each round idles the main looper, runs any services started so far and waits 20 ms for a
        // bean, for up to five real seconds; -1 in type or action matches any value.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TestHelper.runStartedServices();
            ChatBean bean = screen.beans.poll(20, TimeUnit.MILLISECONDS);
            if (bean != null) {
                if ((type < 0 || bean.type == type) && (action < 0 || bean.action == action)) {
                    return bean;
                }
                // Kept so that tests can check, through skipped, which other beans arrived.
                skipped.add(bean);
            }
        }
        // The failure message lists the beans still queued, to show what arrived instead.
        throw new AssertionError("no ChatBean type " + type + " action " + action + ", left: " + screen.beans);
    }

    // a broadcaster signs in with the app server and goes on the air; returns the live's id
    private static String startLive() throws Exception {
        String token = TestHelper.user(sAppServer, "anchor").getString("token");
        // The live id returned here is also the chat room that the player joins.
        return TestHelper.call(sAppServer, "/live/start", "sn", "sn_anchor", "token", token).getJSONObject("live")
                .getString("liveid");
    }

    private static ChatRoomProto.ChatRoomDownToUser newMsg(String json) {
        // Result 0 with payload 100 is the new-message form; the JSON goes in as the message
        // content, under a fixed sender and a member count of 4.
        return new ChatRoomProto.ChatRoomDownToUser().setResult(0).setPayloadtype(100)
                .setNewmsgnotify(new ChatRoomProto.ChatRoomNewMsg()
                        .setSender(new ChatRoomProto.CRUser().setUserid(ByteStringMicro.copyFromUtf8("x")))
                        .setMsgcontent(ByteStringMicro.copyFromUtf8(json)).setMemcount(4));
    }

    private static byte[] chatroomBytes(String room, ChatRoomProto.ChatRoomDownToUser down) {
        // The room id is set on the outer packet and the reply is attached as the data going to
        // the user.
        return new ChatRoomProto.ChatRoomPacket().setRoomid(ByteStringMicro.copyFromUtf8(room))
                .setToUserData(down).toByteArray();
    }

    private static MsgPacket chatroom(String room, ChatRoomProto.ChatRoomDownToUser down) {
        return new MsgPacket(APPID, "chatroom", chatroomBytes(room, down));
    }

    // another viewer's IM client: logs in with a token and joins (103) or quits (102) a room
    private static class Viewer {
        final Socket socket;
        final DataOutputStream out;
        final String uid;
        long sn;

        Viewer(String address, String uid) throws IOException {
            // Splits at the last colon; the part before it is the host and the part after it the
            // port.
            int colon = address.lastIndexOf(':');
            socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            out = new DataOutputStream(socket.getOutputStream());
            this.uid = uid;
            CommunicationData.LoginReq login = new CommunicationData.LoginReq();
            login.setAppId(APPID);
            login.setVerfCode("token");
            CommunicationData.Request req = new CommunicationData.Request();
            req.setLogin(login);
            // msgid 1 carries the login; later room requests go as msgid 2.
            send(1, req);
        }

        void chatroom(String room, int payloadtype) throws IOException {
            ChatRoomProto.ChatRoomUpToServer up = new ChatRoomProto.ChatRoomUpToServer().setPayloadtype(payloadtype);
            // Any payload type other than 103 is sent as a quit request for the room.
            if (payloadtype == 103) {
                up.setApplyjoinchatroomreq(new ChatRoomProto.ApplyJoinChatRoomRequest()
                        .setRoomid(ByteStringMicro.copyFromUtf8(room)));
            } else {
                up.setQuitchatroomreq(new ChatRoomProto.QuitChatRoomRequest().setRoomid(ByteStringMicro.copyFromUtf8(room)));
            }
            ChatRoomProto.ChatRoomPacket packet = new ChatRoomProto.ChatRoomPacket()
                    .setRoomid(ByteStringMicro.copyFromUtf8(room)).setToServerData(up);
            CommunicationData.Service_Req serviceReq = new CommunicationData.Service_Req();
            serviceReq.setServiceId(DefaultClientConfig.TantanConfig.getChatroomServiceId());
            // The chat-room packet travels as the bytes of a service request addressed to the
            // chatroom service id.
            serviceReq.setRequest(ByteStringMicro.copyFrom(packet.toByteArray()));
            CommunicationData.Request req = new CommunicationData.Request();
            req.setServiceReq(serviceReq);
            send(2, req);
        }

        private void send(int msgid, CommunicationData.Request req) throws IOException {
            // sn is pre-incremented, so the login is 1 and each later message one higher.
            byte[] data = new CommunicationData.Message().setMsgid(msgid).setSn(++sn).setSender(uid)
                    .setReq(req).toByteArray();
            // Each frame is a four-byte big-endian length followed by the message bytes; flush
            // sends it at once.
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }
}
