/*
 * Holds one emoji string and supplies the helper the emoji text views use to resize emoji.
 * applyEmojiconSize removes earlier EmojiconSizeSpans, walks the text one code point at a time,
 * joins each emoji with the modifier code points that follow it, and covers each group with an
 * EmojiconSizeSpan of the given pixel size.
 */
package com.bralefen.views.emoji;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/** 一个表情：表情字符（或"delete"等标记字符串） */
public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }

    /** 是否为表情字符：辅助平面字符、杂项符号 / 装饰符号区 **/
    static boolean isEmoji(int codePoint) {
        // Only three kinds of code point count: everything at 0x1F000 or above, 0x2600–0x27BF, and
        // 0x2B00–0x2BFF; letters, digits and CJK characters do not.
        return codePoint >= 0x1F000
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF);
    }

    /** 把文本中的表情字符 设为 size 像素大小，先去掉旧的设置 **/
    static void applyEmojiconSize(Spannable text, int size) {
        // Removing only its own span class leaves other spans alone, and it stops repeated calls
        // from piling up spans.
        for (EmojiconSizeSpan span : text.getSpans(0, text.length(), EmojiconSizeSpan.class)) {
            text.removeSpan(span);
        }
        // A size of zero or less only strips the old spans.
        if (size <= 0) {
            return;
        }
        int i = 0;
        while (i < text.length()) {
            // codePointAt merges a surrogate pair into one code point, and i then moves past both
            // chars.
            int codePoint = Character.codePointAt(text, i);
            int end = i + Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                // 连带其后的 变体选择符 / 零宽连接符 / 肤色修饰
                while (end < text.length()) {
                    int next = Character.codePointAt(text, end);
                    // Example: emoji, 0x200D, emoji is one group. The 0x200D is taken first, and
                    // then the second emoji is taken because the char just before it is 0x200D.
                    if (next == 0xFE0F || next == 0x200D || (next >= 0x1F3FB && next <= 0x1F3FF) || (text.charAt(end - 1) == 0x200D && isEmoji(next))) {
                        end += Character.charCount(next);
                    } else {
                        break;
                    }
                }
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span; the next
                // call rebuilds the spans anyway.
                text.setSpan(new EmojiconSizeSpan(size), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
    }

    /** 表情字符的大小 **/
    static class EmojiconSizeSpan extends AbsoluteSizeSpan {
        EmojiconSizeSpan(int size) {
            super(size);
        }
    }
}
