package com.bralefen.push;

/**
 * Values of the "type" field in a push payload. Deprecated forecast types are still accepted but
 * build no message body, so they are dropped.
 */
public interface PushState {

	/**启动直播间关注通知*/
	int TYPE_LIVE_FOCUS = 1;
	/**开启直播后通知*/
	int TYPE_LIVE_BEGIN = 2;
	/**直播预告通知*/
	@Deprecated
	int TYPE_LIVE_FORCAST_DESCRIBE = 4;
	/**预告末梢通知*/
	@Deprecated
	int TYPE_LIVE_FORCAST_BEGIN = 5;
	/**开启私播后广播*/
	int TYPE_LIVE_BROADCAST = 6;
	/**预告关注广播*/
	@Deprecated
	int TYPE_LIVE_FORCAST_BROADCAST = 7;
	/**推送失败**/
	int TYPE_INVALIDATE = -1;
	/**推送话题**/
	int TYPE_LIVE_TOPIC = 21; 
	//赞
	int TYPE_PRAISE = 22;
	//转发
	int TYPE_FORWARD = 23;
	//评论
	int TYPE_COMMENT = 24;
	//官方加V通知
	int TYPE_OFFICIAL_VERIFIED = 25;
	//官方通知
	int TYPE_OFFICIAL_INFORM = 26;
	//后台主播关注后台观众之后，后台观众得到的推送消息
	int TYPE_FOLLOWING_FOCUS = 27;
	//官方刺激的一个推送
	int TYPE_OFFICIAL_STIMULATE = 28;
	//模拟主播推送
	int TYPE_SIMU = 32;
	/** 私信 */
	int TYPE_IM_SIXIN = 39;
	/*客服*/
	int TYPE_IM_KEFU = 44;
	/**
	 * Level-up pushes are discarded as soon as they arrive.
	 */
	int TYPE_LEVEL_UP = 45;

	
}
