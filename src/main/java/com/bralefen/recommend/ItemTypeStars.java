/*
 * Integer codes for five list-row kinds, numbered 0 to 4, with TYPE_COUNT holding that count of
 * five.
 */
package com.bralefen.recommend;

public class ItemTypeStars {
    public static final int TYPE_LOADING=0;
    public static final int TYPE_EMPTY=1;
    public static final int TYPE_ERROR=2;
    public static final int TYPE_ITEM=3;
    public static final int TYPE_HEADER=4;
    public static final int TYPE_COUNT=5;

}
