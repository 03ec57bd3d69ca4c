/*
 * A GPUImageFilterGroup that drops all colour and then raises the contrast of the grey result.
 */
package com.draronor.arabmenphotosuit.vq1.filters;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * "Inkwell": black and white with a little more contrast.
 */
public class IFInkwellFilter extends GPUImageFilterGroup {

    /**
     * Contrast 1.2 spreads the greys around 0.5, so 0.3 becomes 0.26 and 0.7 becomes 0.74; the
     * output stays grey because all three channels are equal.
     */
    public IFInkwellFilter(Context context) {
        super(Arrays.asList(
                new GPUImageGrayscaleFilter(),
                new GPUImageContrastFilter(1.2f)));
    }
}
