/*
 * Packet carrying a pushed message: a type string that decides how the content is interpreted, and
 * the raw content bytes.
 */
package com.bralefen.comm.im.packet;

/**
 * 长连接下发的消息：info_type 为 "chatroom" 时 content 是 ChatRoomProto.ChatRoomPacket 的字节，
 * 其他类型为推送消息的文本。
 */
public class MsgPacket extends Packet {

    private static final long serialVersionUID = 1L;

    private String info_type;
    private byte[] content;

    public MsgPacket(int appid, String info_type, byte[] content) {
        super(appid);
        this.info_type = info_type;
        this.content = content;
    }

    @Override
    public int getAction() {
        // Action code 1 identifies message packets to the receiver.
        return 1;
    }

    public String get_info_type() {
        return info_type;
    }

    public byte[] get_content() {
        return content;
    }
}
