/*
 * Plain record of a repeated gift send and its last send time.
 */
package com.bralefen.detail.Comment;

import com.bralefen.bean.comment.GiftBean;

public class GiftBurstsBean {

	public int repeatCount;
	public String repeatId;
	public String giftid;
	public GiftBean giftBean;
	public long lastSendTime;
}
