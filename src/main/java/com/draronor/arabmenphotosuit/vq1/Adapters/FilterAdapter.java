/*
 * Shows Filter entries as RecyclerView rows, with one highlighted position held in selected.
 * Binding paints the selected row with colorAccent and every other row transparent. A row tap goes
 * through setSelection, which rebinds all rows, and then calls onFilterSelected on the activity.
 * The activity is cast to FilterCallback only at tap time, so a wrong activity type fails on the
 * first tap, not at construction.
 */
package com.draronor.arabmenphotosuit.vq1.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draronor.arabmenphotosuit.vq1.Models.Filter;
import com.draronor.arabmenphotosuit.vq1.R;

import java.util.ArrayList;

/**
 * The editor's filter strip: a thumbnail and a label per filter, the chosen one highlighted. A tap
 * highlights the filter and passes its position to the activity, which must implement
 * FilterCallback.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    public interface FilterCallback {
        void onFilterSelected(int position);
    }

    private Activity activity;
    private ArrayList<Filter> filters;
    /**
     * Starts at 0, so the first filter is highlighted before any tap. It is not checked against
     * filters.size().
     */
    private int selected = 0;

    public FilterAdapter(Activity activity, ArrayList<Filter> filters) {
        this.activity = activity;
        this.filters = filters;
    }

    /**
     * Moves the highlight to the given position.
     */
    public void setSelection(int position) {
        selected = position;
        // Rebinds every row, because both the previously highlighted row and the newly highlighted
        // one must be redrawn.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.imgFilter.setImageResource(filters.get(position).getImage());
        holder.txtFilter.setText(filters.get(position).getName());
        // Both branches set a colour, which clears any highlight a recycled view still carries
        // from an earlier position.
        holder.itemView.setBackgroundColor(position == selected
                ? ContextCompat.getColor(activity, R.color.colorAccent) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Not static, because the click listener calls the adapter's setSelection and reads its
     * activity field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgFilter;
        TextView txtFilter;

        ViewHolder(View view) {
            super(view);
            imgFilter = view.findViewById(R.id.imgFilter);
            txtFilter = view.findViewById(R.id.txtFilter);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the row is being removed or the
                    // data is changing, and such a tap is ignored.
                    if (position == RecyclerView.NO_POSITION) return;
                    setSelection(position);
                    ((FilterCallback) activity).onFilterSelected(position);
                }
            });
        }
    }
}
