/*
 * A GPUImageFilterGroup that warms the white balance, lowers the saturation and darkens the edges,
 * in list order.
 */
package com.draronor.arabmenphotosuit.vq1.filters;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * "Earlybird": warm, slightly washed out, darker at the corners.
 */
public class IFEarlybirdFilter extends GPUImageFilterGroup {

    /**
     * A temperature of 6500, above the library's neutral 5000, shifts colours warm, with no tint.
     * Saturation 0.8 moves colours 20% toward grey. The vignette keeps the library's default
     * centre and range.
     */
    public IFEarlybirdFilter(Context context) {
        super(Arrays.asList(
                new GPUImageWhiteBalanceFilter(6500f, 0f),
                new GPUImageSaturationFilter(0.8f),
                new GPUImageVignetteFilter()));
    }
}
