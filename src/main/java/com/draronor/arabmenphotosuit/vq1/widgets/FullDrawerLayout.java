package com.draronor.arabmenphotosuit.vq1.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer layout, inflated from activity_main1. It behaves as a DrawerLayout.
 */
public class FullDrawerLayout extends DrawerLayout {
    public FullDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
