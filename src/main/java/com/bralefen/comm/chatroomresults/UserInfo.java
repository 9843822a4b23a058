/*
 * Immutable holder for a chat-room member's uid.
 */
package com.bralefen.comm.chatroomresults;

/**
 * 聊天室成员。
 */
public class UserInfo {

    private String uid;

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String get_uid() {
        return uid;
    }
}
