package com.bralefen.redpacket;

/**
 * Outcome of sending a red packet. It holds only the success flag.
 */
public class SendRedPacketResultBean {
	/**
	 * true = 成功，false = 失败
	 */
	public boolean isSuccess;
}
