/*
 * Besides the common result fields, carries the member count and the partnerdata bytes returned on
 * a join.
 */
package com.bralefen.comm.chatroomresults;

/**
 * 加入聊天室的结果：房间人数和房间的业务数据（partnerdata，JSON 文本）。
 */
public class JoinResult extends Result {

    private int total_member_cnt;
    private byte[] partnerdata;

    public JoinResult(int result, byte[] reason, String roomid, int total_member_cnt, byte[] partnerdata) {
        // Only the outcome fields come from the caller; the payload type is fixed at 103.
        super(103, result, reason, roomid);
        this.total_member_cnt = total_member_cnt;
        this.partnerdata = partnerdata;
    }

    public int get_total_member_cnt() {
        return total_member_cnt;
    }

    public byte[] get_partnerdata() {
        return partnerdata;
    }
}
