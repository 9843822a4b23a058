/*
 * Holds one image folder for the picker: its path, the path of its cover image, a display name and
 * an image count. The name has no setter of its own and is derived from the path each time setDir
 * is called.
 */
package com.bralefen.imagepicker;

/**
 * 图片选择器中的一个图片文件夹
 */
public class ImageFloder {
    // 文件夹路径
    private String dir;
    // 第一张图片的路径，用作封面
    private String firstImagePath;
    // 文件夹名称
    private String name;
    // 图片数量
    private int count;

    public String getDir() {
        return dir;
    }

    /**
     * The name is whatever follows the last slash, so "/sdcard/DCIM/Camera" gives "Camera". A path
     * with no slash keeps the whole string as the name. A null dir throws NullPointerException.
     */
    public void setDir(String dir) {
        this.dir = dir;
        int lastIndexOf = dir.lastIndexOf("/");
        this.name = dir.substring(lastIndexOf + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
