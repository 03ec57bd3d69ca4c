/*
 * A BaseAdapter over ImageAlbum entries for list-style views. getView reuses convertView when one
 * is given and otherwise inflates adapter_folder_item. It then loads the cover through Glide from
 * the album's mediaPath and sets the text from the album's bucket name.
 */
package com.draronor.arabmenphotosuit.vq1.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draronor.arabmenphotosuit.vq1.Models.ImageAlbum;
import com.draronor.arabmenphotosuit.vq1.R;

import java.util.ArrayList;

/**
 * The album list of the copy/move dialog: row i shows album i's cover and name.
 */
public class FolderAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ImageAlbum> albums;

    public FolderAdapter(Context context, ArrayList<ImageAlbum> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever entries before that position are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. A recycled view keeps its layout, and both of its
        // fields are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_folder_item, parent, false);
        }
        ImageAlbum album = albums.get(position);
        ImageView imgFolderCover = convertView.findViewById(R.id.imgFolderCover);
        TextView txtFolderName = convertView.findViewById(R.id.txtFolderName);
        // Glide loads the file at mediaPath and sets it into the view when it is ready. Calling
        // into() again on a reused view replaces that view's earlier load.
        Glide.with(context).load(album.getMediaPath()).into(imgFolderCover);
        txtFolderName.setText(album.getMediaBucketName());
        return convertView;
    }
}
