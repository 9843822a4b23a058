/*
 * Six constant string keys, one per share channel, grouped so they can be compared as share-target
 * identifiers.
 */
package com.bralefen.main.prepare;

public class LivingShareType {
	public static final String SHARE_WECHAT = "weixin";
	public static final String SHARE_WECHAT_CIRCLE = "circle";
	public static final String SHARE_QQ = "qq";
	public static final String SHARE_QZONE =  "qzone";
	public static final String SHARE_WEIBO =  "weibo";
	public static final String SHARE_SMS =  "sms";
	
	
}
