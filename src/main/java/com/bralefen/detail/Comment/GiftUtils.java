/*
 * Computes pixel sizes for a gift popup: its height is three dimension resources plus a two-row
 * grid whose cells are one fifth of the screen width wide and 5/4 of that tall. Each call reads
 * the application context's resources again, so nothing is cached.
 */
package com.bralefen.detail.Comment;

import com.bralefen.base.BaseApplication;
import com.bralefen.plugin.R;

public class GiftUtils {

    public static int getGiftPopupHeight() {
        return getBottomBarHeight() + getGridViewHeight() + getIndicatorHeight() + getTopPaddingHeight();
    }

    public static int getBottomBarHeight() {
        return BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.gift_bottom_bar_height);
    }

    public static int getTopPaddingHeight() {
        return BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.gift_top_padding_height);
    }

    public static int getGridViewHeight() {
        return getGridItemHeight() * 2;
    }

    public static int getGridItemHeight() {
        // Uses integer math, so on a 1080 px wide screen the width is 216, this is 216*5/4 = 270,
        // and the grid is 540.
        return getGridItemWidth() * 5 / 4;
    }

    public static int getGridItemWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels / 5;
    }

    public static int getIndicatorHeight() {
        return BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.gift_indicator_height);
    }

}
