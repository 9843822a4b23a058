/*
 * TextView that adds a default shadow layer when no shadow has been configured.
 */
package com.bralefen.views.gradual;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 直播间评论行的文字：加一层阴影，叠在视频上也看得清 */
public class CommentTextView extends TextView {

	public CommentTextView(Context context) {
		super(context);
		init();
	}

	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Runs after the super constructor, so a shadow already set from attributes (non-zero
		// radius) is kept.
		if (getShadowRadius() == 0) {
			setShadowLayer(2, 0, 1, 0x80000000);
		}
	}
}
