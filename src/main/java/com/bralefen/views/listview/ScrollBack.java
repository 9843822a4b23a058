package com.bralefen.views.listview;

/** scroller类型**/
public enum ScrollBack {

    HEADER_READY_TO_REFRESH, // 准备刷新,head位置变化   , 此时 mRefreshHeader.getVisiableHeight() > mHeadHeight

    HEADER_NORMAL_TO_HIDDEN, // 未到刷新位置松手,head隐藏  , 此时 mRefreshHeader.getVisiableHeight() > 0

    HEADER_REFRESH_TO_REFRESH, // 刷新状态,head回到刷新时的位置  , 此时 mRefreshHeader.getVisiableHeight() > mHeadHeight

    /**
     * After a finished refresh, the header scrolls to 0 and then returns to normal.
     */
    HEADER_REFRESH_TO_HIDDEN,

    /**
     * Click refresh: the header grows to full height, then refresh starts.
     */
    HEADER_NORMAL_TO_REFRESH,

    FOOTER_CALL_BACK,

    RESET;
}
