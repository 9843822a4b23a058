/*
 * Row holder kept in a view's tag: the row kind, the position at creation, and the row's child
 * views.
 */
package com.bralefen.detail.Comment;

import android.widget.ImageView;
import android.widget.TextView;

public class DialogItemView {
public int mType;
public int mIndex;
public ImageView mImgHead;
public TextView mTvUserName;
public TextView mTvNum ;
}
