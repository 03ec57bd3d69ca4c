package com.draronor.arabmenphotosuit.vq1.Utilities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the page transformers. Before onTransform it lays every page on top of the current one
 * (translationX = -width * position, cancelling the pager's own scroll) and resets rotation,
 * scale and alpha, so a subclass only sets what its effect changes.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        page.setRotation(0f);
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setAlpha(1f);
        page.setTranslationY(0f);
        page.setTranslationX(-page.getWidth() * position);
        onTransform(page, position);
    }
}
