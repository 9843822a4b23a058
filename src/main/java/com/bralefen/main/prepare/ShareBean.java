/*
 * Holds the fields of one share action on the prepare screen.
 */
package com.bralefen.main.prepare;

/**
 * 开播准备页的分享内容，type 取 LivingShareType 中的值
 */
public class ShareBean {
	public String type;
	public String sn;
	public String content;
	public String title;
	public String url;

	public ShareBean(String type) {
		this.type = type;
	}
}
