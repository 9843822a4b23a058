package com.bralefen.push.bean;

/**
 * Plain holder for one chat-room event: sender, action, audience count, room, payload and error.
 */
public class ChatEventMessage {

    public String sendUserId;
    public int action = 0;
    public int totalNum;//观众数量

    public String roomId;//房间id

    public Object content;//评论，消息等具体内容对象
    public int errno = 0;
    public String errmsg;
}
