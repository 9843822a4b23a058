/*
 * Notice that members left a room, with the list of those who left and the updated member count.
 */
package com.bralefen.comm.chatroomresults;

import java.util.List;

/**
 * 有用户退出聊天室的通知：退出的成员和房间人数。
 */
public class MemberQuitNotification extends Result {

    private int total_member_cnt;
    private List<UserInfo> members;

    public MemberQuitNotification(int result, byte[] reason, String roomid, int total_member_cnt, List<UserInfo> members) {
        // Payload type fixed at 202; the members list is stored as passed.
        super(202, result, reason, roomid);
        this.total_member_cnt = total_member_cnt;
        this.members = members;
    }

    public int get_total_member_cnt() {
        return total_member_cnt;
    }

    public List<UserInfo> get_members() {
        return members;
    }
}
