/*
 * Builds the gallery page shown after a live ends, reusing the picker's full-image page for one
 * local screenshot.
 */
package com.bralefen.live;

import android.os.Bundle;

import com.bralefen.imagepicker.PagerFragment;

/**
 * 直播结束后截图相册的一页：与图片选择器的大图页相同，显示一张本地截图
 */
public class FinishGalleryFragment extends PagerFragment {

    public static FinishGalleryFragment newInstance(String imagePath) {
        final FinishGalleryFragment f = new FinishGalleryFragment();
        final Bundle args = new Bundle();
        // The path is stored under the "url" key even though it is a local file path.
        args.putString("url", imagePath);
        f.setArguments(args);
        return f;
    }
}
