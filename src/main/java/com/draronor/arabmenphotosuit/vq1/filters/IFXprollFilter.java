/*
 * A GPUImageFilterGroup of four stages: contrast, saturation, a channel shift and a vignette,
 * applied in list order.
 */
package com.draronor.arabmenphotosuit.vq1.filters;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * "X-Pro II": cross-processed, vivid, high contrast, yellowish, with a vignette.
 */
public class IFXprollFilter extends GPUImageFilterGroup {

    /**
     * Contrast 1.4 stretches values around 0.5, so 0.8 becomes 0.92. Saturation 1.3 pushes colours
     * away from grey. Green is scaled by 1.05 and blue by 0.85, then the default vignette darkens
     * the edges.
     */
    public IFXprollFilter(Context context) {
        super(Arrays.asList(
                new GPUImageContrastFilter(1.4f),
                new GPUImageSaturationFilter(1.3f),
                new GPUImageRGBFilter(1.0f, 1.05f, 0.85f),
                new GPUImageVignetteFilter()));
    }
}
