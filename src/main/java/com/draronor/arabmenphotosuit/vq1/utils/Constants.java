package com.draronor.arabmenphotosuit.vq1.utils;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Keys and shared values of the editor and the viewers.
 */
public class Constants {

    /**
     * Intent-extra key of the image path.
     */
    public static String INT_imgPath = "INT_imgPath";
    public static String PRFS_NAME = "PhotoGalleryPrefs";
    /**
     * The crop screen leaves its result here before it returns RESULT_OK to the editor.
     */
    public static Bitmap cropBitmap = null;
    public static int visibleLayout = View.VISIBLE;
    public static int goneLayout = View.GONE;
}
