/*
 * A GPUImageFilterGroup that chains a sepia tint, a contrast boost and a saturation cut, in list
 * order.
 */
package com.draronor.arabmenphotosuit.vq1.filters;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * "Brannan": strong contrast, low saturation and a metallic sepia tint.
 */
public class IFBrannanFilter extends GPUImageFilterGroup {

    /**
     * Sepia at 0.4 blends partly toward full sepia. Contrast 1.3 stretches values away from 0.5,
     * so 0.7 becomes 0.76. Saturation 0.7 then moves colours, tint included, 30% toward grey.
     */
    public IFBrannanFilter(Context context) {
        super(Arrays.asList(
                new GPUImageSepiaToneFilter(0.4f),
                new GPUImageContrastFilter(1.3f),
                new GPUImageSaturationFilter(0.7f)));
    }
}
