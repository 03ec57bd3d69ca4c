/*
 * Scales each page by one plus the absolute value of its position and fades it as it moves off
 * centre, hiding pages beyond one page away.
 */
package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.view.View;

public class ZoomOutViewPagerTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // For position 0.5, scale is 1.5 and alpha is 0.5. For position 0, scale is 1 and alpha is
        // 1. Beyond ±1, alpha is 0.
        float scaleConstant = Math.abs(position) + 1;
        float alphaConstant = scaleConstant = (scaleConstant - 1);

        view.setScaleX(scaleConstant + 1f);
        view.setScaleY(scaleConstant + 1f);
        view.setPivotX(view.getWidth() * .5f);
        view.setPivotY(view.getHeight() * .5f);
        view.setAlpha((position < -1f || position > 1f) ?  0f : 1f - alphaConstant);

        // Only an exact -1 shifts the view left by its full width.
        if (position == -1f) {
            view.setTranslationX(view.getWidth() * -1);
        }
    }
}
