/*
 * Stand-in for com.afollestad:sectioned-recyclerview's SectionedRecyclerViewAdapter (0.5.x API). The
 * published library is built on the old support RecyclerView and does not work with androidx; this
 * is a small replacement on androidx RecyclerView. Footers are not shown and sections do not collapse.
 */
package com.afollestad.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Lays out each section as its header row followed by its item rows. As in the library,
 * absolutePosition is the row's index among all rows, headers included.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends SectionedViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section, boolean expanded);

    public abstract void onBindFooterViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    @Override
    public final int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++)
            count += 1 + getItemCount(section);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        int[] at = locate(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // A header spans every column of a staggered grid.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams)
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(at[1] < 0);
        if (at[1] < 0) {
            onBindHeaderViewHolder(holder, at[0], true);
        } else {
            onBindViewHolder(holder, at[0], at[1], position);
        }
    }

    /**
     * The section of a row and its position in the section, -1 for the section's header.
     */
    private int[] locate(int position) {
        int first = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = 1 + getItemCount(section);
            if (position < first + rows) return new int[]{section, position - first - 1};
            first += rows;
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }
}
