/*
 * Holds server error codes returned when sending a gift fails and the user-facing Chinese messages
 * shown for them.
 */
package com.bralefen.detail.Comment;

public class GiftConstant {
	
	//礼物编码定义
	public static final int GIFT_ERROR_CODE_NO_ENOUGH_MONEY = 2202;
	public static final int GIFT_ERROR_CODE_LOCK = 2211;
	public static final int GIFT_ERROR_CODE_SAFETY_BLOCK = 2210;
	public static final int GIFT_ERROR_LEVEL_LOW = 2703;
	
	//礼物信息定义
	public static final String GIFT_ERROR_MSG_LOCK = "对方账号异常，礼物发送失败";
	public static final String GIFT_ERROR_MSG_SAFETY_BLOCK = "账号由于安全问题被冻结或锁定，请联系客服";
	public static final String GIFT_ERROR_MSG_COMMON = "礼物发送失败，请稍后重试";
	/**
	 * Format string whose %d takes the required level; for example, String.format with 5 yields
	 * the message naming level 5.
	 */
	public static final String GIFT_ERROR_MSG_LEVEL = "该礼物为特权礼物，需要%d级以上才能送哦";
	public static final String RED_PACKET_ERROR_MSG_COMMON = "红包发送失败，请稍后重试";
	public static final String GIFT_LIST_GET_FAILED = "礼物列表获取失败，请稍后重试";
 	
	
}
