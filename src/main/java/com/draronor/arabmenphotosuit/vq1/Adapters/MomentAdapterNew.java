/*
 * Shows the images of Global.IMAGE_LIST in a sectioned RecyclerView, grouped under headers. Each
 * entry of Global.SECTION_LIST gives one header text and the number of items under it, so those
 * counts have to follow the order of IMAGE_LIST. An item's IMAGE_LIST index is worked out from its
 * absolute adapter position, and tapping it opens ShowImageActivity with that index.
 */
package com.draronor.arabmenphotosuit.vq1.Adapters;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.bumptech.glide.Glide;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.ShowImageActivity;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.widgets.SquareImageView;

public class MomentAdapterNew extends SectionedRecyclerViewAdapter<MomentAdapterNew.MainVH> {

    private Context context;

    public MomentAdapterNew(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getSectionCount() {
        return Global.SECTION_LIST.size();
    }

    @Override
    public int getItemCount(int section) {
        // The section parameter is reused to hold the result; a bad section index yields 0 items
        // instead of an exception.
        try {
            section = Global.SECTION_LIST.get(section).getItemCount();
        } catch (Exception e) {
            e.printStackTrace();
            section = 0;
        }
        return section;
    }

    @Override
    public void onBindHeaderViewHolder(MainVH holder, int section, boolean expanded) {
        // Header text is the section's timestamp value as stored.
        holder.MtxtHeader.setText(Global.SECTION_LIST.get(section).getTimestamp());
    }

    @Override
    public void onBindFooterViewHolder(MainVH holder, int section) { }

    @Override
    public void onBindViewHolder(MainVH holder, final int section, int relativePosition, final int absolutePosition) {
        // absolutePosition also counts the header of this section and of each one before it.
        final int mediaIndex = absolutePosition - section - 1;
        // Example with sections of 3 and 4 items: section 2's header sits at 9, its first item at
        // absolutePosition 10, so mediaIndex = 10 - 2 - 1 = 7, just after the 7 earlier images.
        try {
            if (Global.IMAGE_LIST.get(mediaIndex).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                holder.MimgVideo.setVisibility(View.VISIBLE);
                Glide.with(context).load(Global.IMAGE_LIST.get(mediaIndex).getMediaPath()).into(holder.MimgView);
            }else {
                holder.MimgVideo.setVisibility(View.GONE);
                Glide.with(context).load(Global.IMAGE_LIST.get(mediaIndex).getMediaPath()).into(holder.MimgView);
            }

            holder.MimgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    // Passes the IMAGE_LIST index, not the adapter position, under the
                    // Global.INT_position key.
                    intent.putExtra(Global.INT_position,mediaIndex);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows get the header layout; every other view type uses the item layout.
        int layout = viewType == VIEW_TYPE_HEADER ? R.layout.adapter_moment_header : R.layout.adapter_moment;
        return new MainVH(LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false));
    }

    /**
     * One holder class for both layouts; a view missing from the inflated layout leaves its field
     * null, since findViewById returns null when nothing matches.
     */
    public static class MainVH extends SectionedViewHolder {
        TextView MtxtHeader;
        SquareImageView MimgView;
        ImageView MimgVideo;

        public MainVH(final View view) {
            super(view);
            MtxtHeader = view.findViewById(R.id.txtHeader);
            MimgView = view.findViewById(R.id.imageView);
            MimgVideo = view.findViewById(R.id.imgVideo);
        }
    }

}
