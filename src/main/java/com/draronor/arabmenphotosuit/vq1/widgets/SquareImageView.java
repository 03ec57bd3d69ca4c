/*
 * Makes grid cells square by reusing the measured width as the height.
 */
package com.draronor.arabmenphotosuit.vq1.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height always equals its width, for grid cells.
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super must run first so the measured width is set. A 120 px wide column cell becomes
        // 120×120 whatever height spec it was given.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
