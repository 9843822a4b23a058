// Stand-in for the chat (IM / chat-room) server, which can't be had here. It speaks the client's protocol
// (each frame a 4-byte length and a CommunicationData.Message; chat-room data a ChatRoomProto.ChatRoomPacket),
// keeps rooms, joins and quits members, answers a join with the room's state, and relays each message to the
// room's members with the member count. As the server's own action (push) it sends a push's JSON text to a
// signed-in client as a new-message notify of info type "push". It listens on the loopback address; the client
// finds it through the setting DefaultClientConfig.SERVER_PROPERTY ("host:port", see getAddress()).
package com.bralefen.stub.chat;

import com.bralefen.comm.protobuf.ChatRoomProto;
import com.bralefen.comm.protobuf.messages.CommunicationData;
import com.google.protobuf.micro.ByteStringMicro;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer {

    public static final int PAYLOAD_NEW_MSG = 100;
    public static final int PAYLOAD_QUIT = 102;
    public static final int PAYLOAD_JOIN = 103;
    public static final int PAYLOAD_MEMBER_JOIN = 201;
    public static final int PAYLOAD_MEMBER_QUIT = 202;

    // a guest's uid is at least this long (the app treats such uids as guests)
    private static final int GUEST_UID_LENGTH = 20;

    private final Map<String, Client> clients = new HashMap<String, Client>();
    private final Map<String, Room> rooms = new HashMap<String, Room>();
    private ServerSocket serverSocket;
    private long sn;

    /** Starts listening on the loopback address; port 0 picks a free port. */
    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("ChatServer-accept") {
            @Override
            public void run() {
                while (true) {
                    try {
                        new Client(serverSocket.accept()).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** "host:port", the value of the client's server setting. */
    public String getAddress() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        List<Client> all;
        synchronized (this) {
            all = new ArrayList<Client>(clients.values());
        }
        for (Client client : all) {
            client.close();
        }
    }

    public synchronized int getMemberCount(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? 0 : room.members.size();
    }

    /**
     * Relays a message (the app server's JSON text) to every member of the room, with the member count.
     * Also reached by a client's ChatReq whose receiver is the room id.
     */
    public synchronized void sendMessage(String roomId, String senderId, String content) {
        Room room = rooms.get(roomId);
        if (room == null) {
            return;
        }
        ChatRoomProto.ChatRoomNewMsg msg = new ChatRoomProto.ChatRoomNewMsg();
        msg.setRoomid(ByteStringMicro.copyFromUtf8(roomId));
        msg.setSender(new ChatRoomProto.CRUser().setUserid(ByteStringMicro.copyFromUtf8(senderId)));
        msg.setMsgcontent(ByteStringMicro.copyFromUtf8(content));
        msg.setMemcount(room.members.size());
        msg.setRegmemcount(room.registeredCount());
        msg.setMsgid(++room.maxMsgId);
        msg.setMaxid(room.maxMsgId);
        msg.setTimestamp(System.currentTimeMillis() / 1000);
        ChatRoomProto.ChatRoomDownToUser down = newDown(room, PAYLOAD_NEW_MSG, 0);
        down.setNewmsgnotify(msg);
        for (Client member : room.members.keySet()) {
            member.notify(packet(roomId, down));
        }
    }

    /** Sends a push (the JSON text content) to uid's connection as a "push" notify; false if uid has none. */
    public synchronized boolean push(String uid, String content) {
        Client client = clients.get(uid);
        if (client != null) {
            client.notify("push", ByteStringMicro.copyFromUtf8(content));
        }
        return client != null;
    }

    // ---- requests ----

    private synchronized void login(Client client, CommunicationData.Message message) {
        String uid = message.getSender();
        CommunicationData.Response resp = new CommunicationData.Response();
        CommunicationData.LoginReq req = message.getReq().getLogin();
        if (uid.length() == 0 || (uid.length() < GUEST_UID_LENGTH && req.getVerfCode().length() == 0)) {
            CommunicationData.Error error = new CommunicationData.Error();
            error.setId(401);
            error.setDescription(ByteStringMicro.copyFromUtf8("auth failed"));
            resp.setError(error);
            client.send(reply(message).setResp(resp));
            return;
        }
        Client old = clients.get(uid);
        if (old != null && old != client) {
            CommunicationData.Notify notify = new CommunicationData.Notify();
            notify.setReloginNtf(new CommunicationData.ReLoginNotify().setNewIp(client.socket.getInetAddress().getHostAddress()));
            old.send(newMessage().setNotify(notify));
            old.close();
            leaveAll(old);
        }
        client.uid = uid;
        clients.put(uid, client);
        CommunicationData.LoginResp login = new CommunicationData.LoginResp();
        login.setTimestamp((int) (System.currentTimeMillis() / 1000));
        login.setSessionId(UUID.randomUUID().toString());
        login.setClientLoginIp(client.socket.getInetAddress().getHostAddress());
        resp.setLogin(login);
        client.send(reply(message).setResp(resp));
    }

    private synchronized void service(Client client, CommunicationData.Message message) throws IOException {
        CommunicationData.Service_Req serviceReq = message.getReq().getServiceReq();
        ChatRoomProto.ChatRoomPacket in = ChatRoomProto.ChatRoomPacket.parseFrom(serviceReq.getRequest().toByteArray());
        String roomId = in.getRoomid().toStringUtf8();
        ChatRoomProto.ChatRoomUpToServer up = in.getToServerData();
        int payloadtype = up != null ? up.getPayloadtype() : 0;
        ChatRoomProto.ChatRoomDownToUser down;
        if (roomId.length() == 0) {
            down = new ChatRoomProto.ChatRoomDownToUser().setResult(1).setPayloadtype(payloadtype)
                    .setReason(ByteStringMicro.copyFromUtf8("no room id"));
        } else if (payloadtype == PAYLOAD_JOIN) {
            down = join(client, roomId, up.getApplyjoinchatroomreq());
        } else if (payloadtype == PAYLOAD_QUIT) {
            down = quit(client, roomId);
        } else {
            down = new ChatRoomProto.ChatRoomDownToUser().setResult(2).setPayloadtype(payloadtype)
                    .setReason(ByteStringMicro.copyFromUtf8("unsupported payload type"));
        }
        ChatRoomProto.ChatRoomPacket out = packet(roomId, down);
        out.setClientSn(in.getClientSn());
        out.setAppid(in.getAppid());
        CommunicationData.Service_Resp serviceResp = new CommunicationData.Service_Resp();
        serviceResp.setServiceId(serviceReq.getServiceId());
        serviceResp.setResponse(ByteStringMicro.copyFrom(out.toByteArray()));
        CommunicationData.Response resp = new CommunicationData.Response();
        resp.setServiceResp(serviceResp);
        client.send(reply(message).setResp(resp));
    }

    private ChatRoomProto.ChatRoomDownToUser join(Client client, String roomId, ChatRoomProto.ApplyJoinChatRoomRequest req) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            rooms.put(roomId, room);
        }
        ChatRoomProto.CRUser user = new ChatRoomProto.CRUser();
        user.setUserid(ByteStringMicro.copyFromUtf8(client.uid));
        if (req != null && req.hasUserdata()) {
            user.setUserdata(req.getUserdata());
        }
        boolean already = room.members.containsKey(client);
        room.members.put(client, user);
        room.everJoined.add(client.uid);
        client.rooms.add(roomId);

        if (!already) {
            ChatRoomProto.ChatRoom joined = new ChatRoomProto.ChatRoom().setRoomid(ByteStringMicro.copyFromUtf8(roomId));
            joined.addMembers(user);
            ChatRoomProto.ChatRoomDownToUser note = newDown(room, PAYLOAD_MEMBER_JOIN, 0);
            note.setMemberjoinnotify(new ChatRoomProto.MemberJoinChatRoomNotify().setRoom(joined));
            for (Client member : room.members.keySet()) {
                if (member != client) {
                    member.notify(packet(roomId, note));
                }
            }
        }

        ChatRoomProto.ChatRoom state = new ChatRoomProto.ChatRoom().setRoomid(ByteStringMicro.copyFromUtf8(roomId));
        state.setMaxmsgid(room.maxMsgId);
        for (ChatRoomProto.CRUser member : room.members.values()) {
            state.addMembers(member);
        }
        state.setPartnerdata(ByteStringMicro.copyFromUtf8(room.state()));
        ChatRoomProto.ChatRoomDownToUser down = newDown(room, PAYLOAD_JOIN, 0);
        down.setApplyjoinchatroomresp(new ChatRoomProto.ApplyJoinChatRoomResponse().setRoom(state));
        return down;
    }

    private ChatRoomProto.ChatRoomDownToUser quit(Client client, String roomId) {
        leave(client, roomId);
        Room room = rooms.get(roomId);
        ChatRoomProto.ChatRoomDownToUser down = room != null ? newDown(room, PAYLOAD_QUIT, 0)
                : new ChatRoomProto.ChatRoomDownToUser().setResult(0).setPayloadtype(PAYLOAD_QUIT);
        down.setQuitchatroomresp(new ChatRoomProto.QuitChatRoomResponse()
                .setRoom(new ChatRoomProto.ChatRoom().setRoomid(ByteStringMicro.copyFromUtf8(roomId))));
        return down;
    }

    private void leave(Client client, String roomId) {
        client.rooms.remove(roomId);
        Room room = rooms.get(roomId);
        if (room == null) {
            return;
        }
        ChatRoomProto.CRUser user = room.members.remove(client);
        if (user == null) {
            return;
        }
        ChatRoomProto.ChatRoom left = new ChatRoomProto.ChatRoom().setRoomid(ByteStringMicro.copyFromUtf8(roomId));
        left.addMembers(user);
        ChatRoomProto.ChatRoomDownToUser note = newDown(room, PAYLOAD_MEMBER_QUIT, 0);
        note.setMemberquitnotify(new ChatRoomProto.MemberQuitChatRoomNotify().setRoom(left));
        for (Client member : room.members.keySet()) {
            member.notify(packet(roomId, note));
        }
    }

    private synchronized void leaveAll(Client client) {
        for (String roomId : new ArrayList<String>(client.rooms)) {
            leave(client, roomId);
        }
        if (client.uid != null && clients.get(client.uid) == client) {
            clients.remove(client.uid);
        }
    }

    // ---- building packets ----

    // a down packet carrying the room's member counts
    private ChatRoomProto.ChatRoomDownToUser newDown(Room room, int payloadtype, int result) {
        ChatRoomProto.ChatRoomDownToUser down = new ChatRoomProto.ChatRoomDownToUser();
        down.setResult(result);
        down.setPayloadtype(payloadtype);
        ChatRoomProto.ChatRoomMNotify stat = new ChatRoomProto.ChatRoomMNotify();
        stat.setType(payloadtype);
        stat.setMemcount(room.members.size());
        stat.setRegmemcount(room.registeredCount());
        down.addMultinotify(stat);
        return down;
    }

    private static ChatRoomProto.ChatRoomPacket packet(String roomId, ChatRoomProto.ChatRoomDownToUser down) {
        ChatRoomProto.ChatRoomPacket packet = new ChatRoomProto.ChatRoomPacket();
        packet.setRoomid(ByteStringMicro.copyFromUtf8(roomId));
        packet.setToUserData(down);
        return packet;
    }

    private synchronized CommunicationData.Message newMessage() {
        return new CommunicationData.Message().setMsgid(0).setSn(++sn);
    }

    private static CommunicationData.Message reply(CommunicationData.Message request) {
        return new CommunicationData.Message().setMsgid(request.getMsgid()).setSn(request.getSn());
    }

    private static class Room {

        final String id;
        final Map<Client, ChatRoomProto.CRUser> members = new LinkedHashMap<Client, ChatRoomProto.CRUser>();
        final Set<String> everJoined = new HashSet<String>();
        int maxMsgId;

        Room(String id) {
            this.id = id;
        }

        int registeredCount() {
            int count = 0;
            for (Client member : members.keySet()) {
                if (member.uid.length() < GUEST_UID_LENGTH) {
                    count++;
                }
            }
            return count;
        }

        // the room's state, answered to a join: the audience (the members' user data) and counts
        String state() {
            try {
                JSONObject state = new JSONObject();
                state.put("type", 14);
                state.put("roomid", id);
                JSONObject ext = new JSONObject();
                ext.put("liveid", id);
                ext.put("watches", everJoined.size());
                state.put("extends", ext);
                JSONArray audiences = new JSONArray();
                for (ChatRoomProto.CRUser member : members.values()) {
                    JSONObject user = member.hasUserdata()
                            ? new JSONObject(member.getUserdata().toStringUtf8()) : new JSONObject();
                    user.put("uid", member.getUserid().toStringUtf8());
                    audiences.put(user);
                }
                state.put("audiences", audiences);
                return state.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private class Client extends Thread {

        final Socket socket;
        final Set<String> rooms = new HashSet<String>();
        String uid;
        private DataOutputStream out;

        Client(Socket socket) {
            super("ChatServer-client");
            setDaemon(true);
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    CommunicationData.Message message = CommunicationData.Message.parseFrom(data);
                    if (!message.hasReq()) {
                        continue;
                    }
                    CommunicationData.Request req = message.getReq();
                    if (req.hasLogin()) {
                        login(this, message);
                    } else if (uid == null) {
                        // not logged in
                        break;
                    } else if (req.hasServiceReq()) {
                        service(this, message);
                    } else if (req.hasChat()) {
                        sendMessage(message.getReceiver(), uid, req.getChat().getBody().toStringUtf8());
                        CommunicationData.Response resp = new CommunicationData.Response();
                        resp.setChat(new CommunicationData.ChatResp().setResult(0));
                        send(reply(message).setResp(resp));
                    }
                }
            } catch (IOException e) {
                // connection closed
            }
            close();
            leaveAll(this);
        }

        void notify(ChatRoomProto.ChatRoomPacket packet) {
            notify("chatroom", ByteStringMicro.copyFrom(packet.toByteArray()));
        }

        void notify(String infoType, ByteStringMicro content) {
            CommunicationData.NewMessageNotify ntf = new CommunicationData.NewMessageNotify();
            ntf.setInfoType(infoType);
            ntf.setInfoContent(content);
            CommunicationData.Notify notify = new CommunicationData.Notify();
            notify.setNewinfoNtf(ntf);
            send(newMessage().setNotify(notify));
        }

        synchronized void send(CommunicationData.Message message) {
            byte[] data = message.toByteArray();
            try {
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** Runs the server on its own: java com.bralefen.stub.chat.ChatServer [port] */
    public static void main(String[] args) throws Exception {
        ChatServer server = new ChatServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getAddress());
        Thread.currentThread().join();
    }
}
