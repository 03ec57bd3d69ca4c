package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the full-screen viewers. DEPTH: the page leaving to the left slides away as
 * usual, the page coming from the right stays in place, shrinking and fading behind it.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        DEPTH
    }

    private static final float MIN_SCALE = 0.75f;
    private final TransformType transformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        this.transformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        if (transformType != TransformType.DEPTH) {
            return;
        }
        if (position <= 0f || position >= 1f) {
            // The current page, the one on its left and the ones off screen move normally.
            page.setAlpha(position < -1f || position >= 1f ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1f - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
