/*
 * Binds a list of Control entries to RecyclerView rows inflated from item_control. Each ViewHolder
 * looks up its image and text views once, and every bind copies the entry's image resource and
 * name into them. The adapter keeps the caller's list itself, so getItemCount reports that list's
 * size at the moment it is asked.
 */
package com.draronor.arabmenphotosuit.vq1.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draronor.arabmenphotosuit.vq1.Models.Control;
import com.draronor.arabmenphotosuit.vq1.R;

import java.util.ArrayList;

/**
 * The editor's tool strip: an icon and a label per tool. Taps are caught by the RecyclerView's
 * RecyclerItemClickListener, not here.
 */
public class ControlAdapter extends RecyclerView.Adapter<ControlAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Control> controls;

    public ControlAdapter(Context context, ArrayList<Control> controls) {
        this.context = context;
        this.controls = controls;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is passed only so that item_control's layout params apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_control, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes controls directly, so it must be below controls.size(). getImage
        // returns a drawable resource id.
        holder.imgControl.setImageResource(controls.get(position).getImage());
        holder.txtControl.setText(controls.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return controls.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter. Its two views are found once per row
     * and reused on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgControl;
        TextView txtControl;

        ViewHolder(View view) {
            super(view);
            imgControl = view.findViewById(R.id.imgControl);
            txtControl = view.findViewById(R.id.txtControl);
        }
    }
}
