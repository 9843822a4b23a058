/*
 * A new chat-room message carrying the sender, the raw content bytes and the room's member counts.
 */
package com.bralefen.comm.chatroomresults;

/**
 * 聊天室新消息通知。
 */
public class InComingMessage extends Result {

    private byte[] content;
    private String senderid;
    private int total_member_cnt;
    private int registered_user_cnt;

    public InComingMessage(int result, byte[] reason, String roomid, String senderid, byte[] content,
            int total_member_cnt, int registered_user_cnt) {
        // The payload type is fixed by this subtype; callers supply only result, reason and room.
        super(100, result, reason, roomid);
        this.senderid = senderid;
        // The arrays are stored and returned exactly as given, without copying.
        this.content = content;
        this.total_member_cnt = total_member_cnt;
        this.registered_user_cnt = registered_user_cnt;
    }

    public byte[] get_content() {
        return content;
    }

    public String get_senderid() {
        return senderid;
    }

    public int get_total_member_cnt() {
        return total_member_cnt;
    }

    public int get_registered_user_cnt() {
        return registered_user_cnt;
    }
}
