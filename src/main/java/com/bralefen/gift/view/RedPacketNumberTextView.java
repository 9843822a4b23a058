/*
 * Text view that, whichever of its three constructors builds it, from code or from a layout, swaps
 * its typeface for the shared red packet number font from GlobalFunctions.
 */
package com.bralefen.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralefen.GlobalFunctions;

public class RedPacketNumberTextView extends TextView {
	public RedPacketNumberTextView(Context context) {
		super(context);
		InitTextViewFont();
	}
	public RedPacketNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitTextViewFont();
	}
	public RedPacketNumberTextView(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);
		InitTextViewFont();
	}

	private void InitTextViewFont() {
		// In the layout editor preview the global font lookup is skipped.
		if (isInEditMode()) {
			return;
		}
		setTypeface(GlobalFunctions.GetGlobalRedPackageNumber());
	}
}
