/*
 * Reports push arrival and display events to EventAgentWrapper, keyed by an id taken from the
 * message and the push type as a string.
 */
package com.bralefen.push;

import android.content.Context;

import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.statistics.EventAgentWrapper;

/**
 * Push推送的统计
 */
public class PushStatistic {
	public static final void onPushArrived(PushBean push,Context context) {
		if(push!=null){
			String useFullId = getUseFullId(push.mBasePushMessage);
			// Passes 1 as the event kind for arrival, where onPushDisplayed passes 3.
			EventAgentWrapper.onPushEvent(context,useFullId, 1,String.valueOf(push.mType));
		}
	}
	
	public static final void onPushDisplayed(BasePushMessage push,Context context) {
		String useFullId = getUseFullId(push);
		EventAgentWrapper.onPushEvent(context,useFullId, 3, String.valueOf(push.mType));
	}
	/**
	 * Live begin and broadcast beans report their live id; every other message reports its
	 * traceid, and a null message gives null.
	 */
	public static final String getUseFullId(BasePushMessage push){
		if(push == null)
			return null;
		if(push instanceof PushLiveBean && (push.mType == PushState.TYPE_LIVE_BEGIN || push.mType == PushState.TYPE_LIVE_BROADCAST)){
            return ((PushLiveBean)push).mLiveid;
        }else{
		    return push.mTraceid;
		}
	}
}
