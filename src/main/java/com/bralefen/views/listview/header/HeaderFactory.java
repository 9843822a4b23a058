/*
 * Static factory methods, each building a new header of one concrete style for the given context
 * and returning it as AbsRefreshHeader.
 */
package com.bralefen.views.listview.header;

import android.content.Context;

public class HeaderFactory {

	public static AbsRefreshHeader getMum(Context context){
		return new RefreshHeaderMum(context);
	}
	
	// 橙红椒
	public static AbsRefreshHeader getChili(Context context){
		return new RefreshHeaderChili(context);
	}
	
	// 卡通
	public static AbsRefreshHeader getCartoon(Context context){
		return new RefreshHeaderCartoon(context);
	}
	
}
