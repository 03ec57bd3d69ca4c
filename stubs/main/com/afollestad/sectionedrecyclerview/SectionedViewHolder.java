/*
 * Stand-in for com.afollestad:sectioned-recyclerview's SectionedViewHolder. The published library is
 * built on the old support RecyclerView and does not work with androidx; this is a small replacement.
 */
package com.afollestad.sectionedrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a SectionedRecyclerViewAdapter, for headers and items alike.
 */
public abstract class SectionedViewHolder extends RecyclerView.ViewHolder {

    public SectionedViewHolder(View itemView) {
        super(itemView);
    }
}
