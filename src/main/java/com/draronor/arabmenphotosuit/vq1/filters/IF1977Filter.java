/*
 * A GPUImageFilterGroup that runs its filters in list order, each one working on the output of the
 * one before.
 */
package com.draronor.arabmenphotosuit.vq1.filters;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * "1977": faded, with a pink-red cast.
 */
public class IF1977Filter extends GPUImageFilterGroup {

    /**
     * Contrast 0.85 pulls values toward 0.5, brightness adds 0.05, then red is scaled by 1.1 and
     * green by 0.95; mid-grey 0.5 ends as red 0.605, green 0.5225, blue 0.55.
     */
    public IF1977Filter(Context context) {
        super(Arrays.asList(
                new GPUImageContrastFilter(0.85f),
                new GPUImageBrightnessFilter(0.05f),
                new GPUImageRGBFilter(1.1f, 0.95f, 1.0f)));
    }
}
