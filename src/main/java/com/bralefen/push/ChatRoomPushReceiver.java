/*
 * Keeps one receiver per room id in a process-wide map and turns join and quit calls into chatroom
 * requests sent through PushHelper's ChatroomHelper. quitRoom always targets the room id last
 * given to the constructor or to joinRoom(String).
 */
package com.bralefen.push;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个直播间的聊天室：加入、退出。房间里的消息经长连接由 BusinessReceiver 以 ChatBean 发到 EventBus。
 */
public class ChatRoomPushReceiver {

    /**
     * Read and written only under its own lock in getInstance, so two threads asking for the same
     * new room id get the same instance.
     */
    private static final Map<String, ChatRoomPushReceiver> sReceivers = new HashMap<String, ChatRoomPushReceiver>();

    private String mRoomId;

    public ChatRoomPushReceiver(String roomId) {
        mRoomId = roomId;
    }

    public static ChatRoomPushReceiver getInstance(String roomId) {
        synchronized (sReceivers) {
            ChatRoomPushReceiver receiver = sReceivers.get(roomId);
            if (receiver == null) {
                receiver = new ChatRoomPushReceiver(roomId);
                sReceivers.put(roomId, receiver);
            }
            return receiver;
        }
    }

    public void joinRoom() {
        joinRoom(mRoomId);
    }

    public void joinRoom(String roomId) {
        mRoomId = roomId;
        PushHelper.getChatroomHelper().joinChatroom(roomId);
    }

    public void quitRoom() {
        PushHelper.getChatroomHelper().quitChatroom(mRoomId);
    }
}
