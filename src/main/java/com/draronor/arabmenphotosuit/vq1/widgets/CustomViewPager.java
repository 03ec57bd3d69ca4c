package com.draronor.arabmenphotosuit.vq1.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The slideshow pager, inflated from the slideshow layouts. It takes the touches of its pages for
 * itself, so that they reach the touch listener the slideshow sets on it.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
