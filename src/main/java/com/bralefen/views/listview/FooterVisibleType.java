package com.bralefen.views.listview;

/** 尾部 显示类型 **/
public enum FooterVisibleType {

    DEFAULT_NORMAL, // 正常表现：到底部显示，回到顶部隐藏

    FORCE_SHOW, // 常显

    FORCE_HIDDEN; // 始终隐藏
}
