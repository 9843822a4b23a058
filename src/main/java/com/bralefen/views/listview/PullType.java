package com.bralefen.views.listview;

/** 当前手势 是下拉头部 还是上拉尾部 **/
public enum PullType {

    RESET,

    PULL_HEADER,

    PULL_FOOTER;
}
