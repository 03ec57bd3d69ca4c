/*
 * A GPUImageFilterGroup that tints toward orange, lifts the brightness and adds a vignette, in
 * list order.
 */
package com.draronor.arabmenphotosuit.vq1.filters;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * "Toaster": burnt orange glow, bright centre and dark corners.
 */
public class IFToasterFilter extends GPUImageFilterGroup {

    /**
     * Red is scaled by 1.2 and blue by 0.8 before 0.05 is added to every channel. A pixel of 0.5
     * red, 0.5 green and 0.4 blue becomes 0.65, 0.55 and 0.37.
     */
    public IFToasterFilter(Context context) {
        super(Arrays.asList(
                new GPUImageRGBFilter(1.2f, 1.0f, 0.8f),
                new GPUImageBrightnessFilter(0.05f),
                new GPUImageVignetteFilter()));
    }
}
