package com.draronor.arabmenphotosuit.vq1.Ads.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    private int oldCount;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas c) {
        // Grow the view's height to fit all children whenever their count changes; with no child
        // left there is no height to take, so the last one stays.
        if (getChildCount() != oldCount && getChildCount() > 0) {
            // Assumes every child is as tall as the first one and adds one pixel per child. For
            // example, 5 children of 40 px give a height of 205.
            int itemHeight = getChildAt(0).getHeight() + 1;
            // The count is stored before resizing, so the height is set again only when the number
            // of children changes.
            oldCount = getChildCount();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = getChildCount() * itemHeight;
            setLayoutParams(layoutParams);
        }
        super.onDraw(c);
    }
}
