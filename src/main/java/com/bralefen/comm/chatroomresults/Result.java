/*
 * Common base for chat-room results: a payload type set by each subclass, an outcome code, raw
 * reason bytes and the room id. All are fixed at construction, since there are no setters.
 */
package com.bralefen.comm.chatroomresults;

/**
 * 聊天室下行包解析出的结果。payload_type: 100 新消息, 101 房间详情, 102 退出, 103 加入,
 * 201 有人加入, 202 有人退出。result 为 0 表示成功，否则 reason 是原因。
 */
public class Result {

    private int payload_type;
    private int result;
    /**
     * Kept as raw bytes; any decoding to text is left to the reader.
     */
    private byte[] reason;
    private String roomid;

    public Result(int payload_type, int result, byte[] reason, String roomid) {
        this.payload_type = payload_type;
        this.result = result;
        this.reason = reason;
        this.roomid = roomid;
    }

    public int get_payload_type() {
        return payload_type;
    }

    public int get_result() {
        return result;
    }

    public byte[] get_reason() {
        return reason;
    }

    public String get_roomid() {
        return roomid;
    }
}
