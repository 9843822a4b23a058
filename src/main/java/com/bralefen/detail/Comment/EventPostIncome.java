/*
 * Plain holder for an income amount and a type code.
 */
package com.bralefen.detail.Comment;

public class EventPostIncome {
	public int mIncome;
	public int mtype;
}
