/*
 * A GPUImageFilterGroup that softens the contrast, mutes the colours and shifts the balance warm,
 * in list order.
 */
package com.draronor.arabmenphotosuit.vq1.filters;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * "Sierra": soft and faded, a little warm.
 */
public class IFSierraFilter extends GPUImageFilterGroup {

    /**
     * Contrast 0.8 pulls values toward 0.5, so 0.9 becomes 0.82. Saturation 0.85 mutes the
     * colours. Red is then scaled by 1.05 and blue by 0.95.
     */
    public IFSierraFilter(Context context) {
        super(Arrays.asList(
                new GPUImageContrastFilter(0.8f),
                new GPUImageSaturationFilter(0.85f),
                new GPUImageRGBFilter(1.05f, 1.0f, 0.95f)));
    }
}
