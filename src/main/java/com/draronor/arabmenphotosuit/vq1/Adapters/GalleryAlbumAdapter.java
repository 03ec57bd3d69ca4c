/*
 * Shows one grid row per album in the shared Global.ALBUM_LIST_NEW. Each row has a thumbnail, the
 * folder name, the item count, an icon picked by folder name and a video marker. A "more" button
 * opens a QuickActionPopup whose choices add the album to private, delete it after confirmation,
 * show its details, or rename its folder. The add-to-private and delete tasks walk
 * Global.CUSTOM_MEDIA_ARRAY_LIST for items with the album's bucket id, then drop the album row on
 * the UI thread and refresh the grid. Counts and rows are read live from the Global lists on every
 * call, so whoever changes those lists must call notifyDataSetChanged.
 */
package com.draronor.arabmenphotosuit.vq1.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.draronor.arabmenphotosuit.vq1.Models.ImageAlbum;
import com.draronor.arabmenphotosuit.vq1.PopupQuickAction.QuickActionItem;
import com.draronor.arabmenphotosuit.vq1.PopupQuickAction.QuickActionPopup;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.RandomStringGenerator;
import com.draronor.arabmenphotosuit.vq1.fileUtil.FBRenameThread;
import com.draronor.arabmenphotosuit.vq1.fileUtil.FileUtil;
import com.draronor.arabmenphotosuit.vq1.fileUtil.MediaStoreHelper;

import java.io.File;

public class GalleryAlbumAdapter extends BaseAdapter {

    /**
     * Ids given to each QuickActionItem and matched again in the ActionItemClickListener switch,
     * so the two must stay in step.
     */
    private static final int ID_PRIVATE = 1;
    private static final int ID_DELETE = 2;
    private static final int ID_DETAIL = 3;
    private static final int ID_RENAME = 4;
    /**
     * Kept as an Activity rather than a plain Context because the background tasks call
     * runOnUiThread on it and dialogs are built with it.
     */
    private Activity context;

    public GalleryAlbumAdapter(Activity activity) {

        this.context = activity;

    }

    @Override
    public int getCount() {
        // Size of the shared global list, read at every call, so the grid only reflects changes to
        // it after notifyDataSetChanged.
        return Global.ALBUM_LIST_NEW.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the album; callers must look the album up in
        // Global.ALBUM_LIST_NEW.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view argument is not reused, so
        // listeners and Glide loads are set up anew each time.
        View rowView = LayoutInflater.from(context).inflate(R.layout.gallery_album_adapter, parent, false);
        final ImageView imageView = rowView.findViewById(R.id.imgAlbum);
        TextView txtAlbum = rowView.findViewById(R.id.txtAlbum);
        ImageView imgVideo = rowView.findViewById(R.id.imgVideo);
        TextView txtCount = rowView.findViewById(R.id.txtCount);

        ImageView socialLogo = rowView.findViewById(R.id.imgSocial);

        // Any failure while filling the row, such as a position past the end of a list that just
        // shrank, is logged and the row is still returned as far as it was filled.
        try {
            // The bucket name is wrapped in a File only to take its last path segment with
            // getName, e.g. "DCIM/Camera" gives "Camera"; a name without separators comes back
            // unchanged.
            File folder = new File(Global.ALBUM_LIST_NEW.get(position).getMediaBucketName());

            // The Favorite album hides the more button, so none of the popup actions can be
            // started on it.
            if (folder.getName().equalsIgnoreCase("Favorite")){
                rowView.findViewById(R.id.imgMore).setVisibility(View.GONE);
            }

            // Folder names are matched case-insensitively; a name matching none of these keeps
            // whatever image the row layout gives imgSocial.
            if (folder.getName().equalsIgnoreCase("Camera")){
                socialLogo.setImageResource(R.drawable.f_ic_camera);
            }
            else if (folder.getName().equalsIgnoreCase("WhatsApp Images")){
                socialLogo.setImageResource(R.drawable.f_ic_whatsapp);
            }
            else if (folder.getName().equalsIgnoreCase("WhatsApp Profile Photos")){
                socialLogo.setImageResource(R.drawable.f_ic_whatsapp);
            }
            else if (folder.getName().equalsIgnoreCase("WhatsApp Video")){
                socialLogo.setImageResource(R.drawable.f_ic_whatsapp);
            }
            else if (folder.getName().equalsIgnoreCase("WhatsApp Animated Gifs")){
                socialLogo.setImageResource(R.drawable.f_ic_whatsapp);
            }
            else if (folder.getName().equalsIgnoreCase("ScreenShots")){
                socialLogo.setImageResource(R.drawable.f_ic_screenshot);
            }
            else if (folder.getName().equalsIgnoreCase("Facebook")){
                socialLogo.setImageResource(R.drawable.f_ic_facebook);
            }
            else if (folder.getName().equalsIgnoreCase("Instagram")){
                socialLogo.setImageResource(R.drawable.f_ic_instagram);
            }
            else if (folder.getName().equalsIgnoreCase("Pintrest")){
                socialLogo.setImageResource(R.drawable.f_ic_pinterest);
            }
            else if (folder.getName().equalsIgnoreCase("twitter")){
                socialLogo.setImageResource(R.drawable.f_ic_twitter);
            }
            else if (folder.getName().equalsIgnoreCase("hike images")){
                socialLogo.setImageResource(R.drawable.f_ic_hike);
            }
            else if (folder.getName().equalsIgnoreCase("Messenger")){
                socialLogo.setImageResource(R.drawable.f_ic_messenger);
            }
            else if (folder.getName().equalsIgnoreCase("Download")){
                socialLogo.setImageResource(R.drawable.f_ic_download);
            }


            // Both branches load the same thumbnail from the media path; only the video marker's
            // visibility differs by media type.
            if (Global.ALBUM_LIST_NEW.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                imgVideo.setVisibility(View.VISIBLE);
                Glide.with(context).load(Global.ALBUM_LIST_NEW.get(position).getMediaPath()).into(imageView);
            }else {
                imgVideo.setVisibility(View.GONE);
                Glide.with(context).load(Global.ALBUM_LIST_NEW.get(position).getMediaPath()).into(imageView);
            }
            txtAlbum.setText(folder.getName());
            // Shown in parentheses, e.g. a count of 12 shows as "(12)".
            txtCount.setText("("+Global.ALBUM_LIST_NEW.get(position).getCount()+")");
            // The captured position is used to read Global.ALBUM_LIST_NEW again when an action
            // runs, not when the row was bound.
            rowView.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickActionItem addPrivate = new QuickActionItem(ID_PRIVATE, "Add to private", null);
                    QuickActionItem delete = new QuickActionItem(ID_DELETE, "Delete", null);
                    QuickActionItem detail = new QuickActionItem(ID_DETAIL, "Detail", null);
                    QuickActionItem rename = new QuickActionItem(ID_RENAME, "Rename", null);

                    // A new popup is built on every tap; its click and dismiss listeners are
                    // attached after show.
                    QuickActionPopup quickActionPopup = new QuickActionPopup(context, LinearLayout.VERTICAL);
                    quickActionPopup.addActionItem(addPrivate);
                    quickActionPopup.addActionItem(delete);
                    quickActionPopup.addActionItem(detail);

                    quickActionPopup.show(v);
                    quickActionPopup.setOnActionItemClickListener(new ActionItemClickListener());
                    quickActionPopup.setOnDismissListener(new DismissListener());
                }
                class DismissListener implements QuickActionPopup.OnDismissListener {

                    @Override
                    public void onDismiss() {

                    }
                }

                class ActionItemClickListener implements QuickActionPopup.OnActionItemClickListener {

                    @Override
                    public void onItemClick(QuickActionPopup source, int pos, int actionId) {
                        // actionId is the id given to the QuickActionItem, compared against the
                        // ID_ constants.
                        switch (actionId){
                            case ID_PRIVATE:
                                // The album object itself is handed to the task, which later
                                // removes it from ALBUM_LIST_NEW by object rather than by
                                // position.
                                new AddToPrivateAlbum().execute(Global.ALBUM_LIST_NEW.get(position));
                                break;
                            case ID_DELETE:
                                final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                                dialog.setContentView(R.layout.delete_dialog);
                                TextView dialogCancel = dialog.findViewById(R.id.txtDialogCancel);
                                TextView dialogConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                                TextView txtWarning = dialog.findViewById(R.id.txtWarning);
                                txtWarning.setText("Are you sure to delete "+Global.ALBUM_LIST_NEW.get(position).getCount()+" files?");
                                dialogCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogDismiss.dismissWithCheck(dialog);
                                    }
                                });
                                dialogConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The confirmation dialog closes before the task starts,
                                        // so only the task's progress dialog is on screen.
                                        DialogDismiss.dismissWithCheck(dialog);
                                        new DeleteAlbum().execute(Global.ALBUM_LIST_NEW.get(position));
                                    }
                                });
                                dialog.show();
                                break;
                            case ID_DETAIL:
                                // Details are shown by AppUtil for the album at this position.
                                AppUtil.getAlbumDetail(context,Global.ALBUM_LIST_NEW.get(position));
                                break;
                            case ID_RENAME:
                               final Dialog renameDialog = new Dialog(context, R.style.CustomDialog);
                                renameDialog.setContentView(R.layout.dialog_for_rename);
                                TextView txtCancel = renameDialog.findViewById(R.id.txtDialogCancel);
                                TextView txtConfirm = renameDialog.findViewById(R.id.txtDialogConfirm);
                                final EditText txtRename = renameDialog.findViewById(R.id.txtRename);
                                String albumName = Global.ALBUM_LIST_NEW.get(position).getMediaBucketName();
                                txtRename.setText(albumName);
                                // Puts the cursor after the prefilled name so the user can edit
                                // from its end.
                                txtRename.setSelection(albumName.length());
                                txtCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogDismiss.dismissWithCheck(renameDialog);
                                    }
                                });
                                txtConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {

                                            String newName = txtRename.getText().toString();
                                            // An empty name keeps the dialog open with an error on
                                            // the field; a name of only spaces is not empty and
                                            // goes on to the rename.
                                            if (newName.isEmpty()) {
                                                txtRename.requestFocus();
                                                txtRename.setError("ImageAlbum name can not be empty!");
                                            }else {
                                                // The folder to rename is found from the album's
                                                // thumbnail path, not its bucket name, and the new
                                                // folder is a sibling: /storage/DCIM/Camera/a.jpg
                                                // gives old /storage/DCIM/Camera and new
                                                // /storage/DCIM/<newName>.
                                                File mediaFile = new File(Global.ALBUM_LIST_NEW.get(position).getMediaPath());
                                                File oldFolder = mediaFile.getParentFile();
                                                File destination = new File(oldFolder.getParentFile(),newName);
                                                if (FileUtil.renameFolder(oldFolder,destination,context)){
                                                    // Takes the old and new absolute paths and a
                                                    // MediaStoreHelper whose Handler is bound to the
                                                    // main looper, so whatever that helper posts runs on
                                                    // the UI thread.
                                                    FBRenameThread renameThread = new FBRenameThread(oldFolder.getAbsolutePath(),destination.getAbsolutePath(),new MediaStoreHelper(context,new Handler(context.getMainLooper())));
                                                    DialogDismiss.dismissWithCheck(renameDialog);
                                                }else {
                                                    // When renameFolder returns false, e.g. for a name
                                                    // already taken, the dialog stays open for another
                                                    // try.
                                                    Toast.makeText(context,"Try different name",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                renameDialog.show();
                                break;
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;

    }

    /**
     * Moves each file of one album into private storage: copies it under a random name in the same
     * folder, deletes the original, records the copy in DBHelper, and finally drops the album row.
     */
    private class AddToPrivateAlbum extends AsyncTask<ImageAlbum,Void,String>{
        DBHelper dbHelper;
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The DBHelper is created here on the UI thread, used from doInBackground, and closed
            // in onPostExecute.
            dbHelper = new DBHelper(context);
            dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            // Not cancelable, so the user cannot close the progress dialog while files are being
            // moved.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(ImageAlbum... album) {
            try {
                // Runs from the end so that remove(i) only shifts items already visited; with 5
                // items, removing index 3 leaves indexes 0 to 2 in place for the next steps.
                for (int i = Global.CUSTOM_MEDIA_ARRAY_LIST.size()-1; i >=0 ; i--) {
                    if (Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaBucketId().equals(album[0].getMediaBucketId())){
                        File from = new File(Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaPath());
                        // The copy gets a 30-character random name with no extension, in the same
                        // parent folder as the original.
                        File to = new File(from.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        boolean copied = AppUtil.copyFileToOther(from.getAbsolutePath(),to.getAbsolutePath());
                        // The original is deleted and recorded only when the copy reports success
                        // and the new file exists; otherwise the item stays on disk and in the
                        // list.
                        if (copied && to.exists()){
                            AppUtil.deleteFile(context,Global.CUSTOM_MEDIA_ARRAY_LIST.get(i));
                            // The private record gets the item together with its new path, and the
                            // item leaves favorites by media id before it is removed from the
                            // list.
                            dbHelper.addToPrivate(Global.CUSTOM_MEDIA_ARRAY_LIST.get(i),to.getAbsolutePath());
                            dbHelper.removeFromFavorite(Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaId());
                            Global.CUSTOM_MEDIA_ARRAY_LIST.remove(i);
                        }
                    }
                }
                // The album row is removed even when some of its files were not copied. The list
                // backs the grid, so it changes on the UI thread, told to the grid at once.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Global.ALBUM_LIST_NEW.remove(album[0]);
                        notifyDataSetChanged();
                    }
                });
                // "success" is returned whenever no exception occurred, even if no item matched or
                // some copies failed.
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception: the progress dialog still closes, but no toast is
            // shown and the album row stays unless the remove had already been posted.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the try, so it closes even when closing the database
            // throws.
            DialogDismiss.dismissWithCheck(dialog);
            try {
                dbHelper.close();
                if (result!=null && result.equals("success")){
                    // Refreshes the grid again after the removal posted from doInBackground.
                    GalleryAlbumAdapter.this.notifyDataSetChanged();
                    Toast.makeText(context,"Added to private", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every file of one album through AppUtil.deleteFile, clears each deleted item from
     * favorites and from the shared media list, then drops the album row.
     */
    private class DeleteAlbum extends AsyncTask<ImageAlbum,Void,String>{
        DBHelper dbHelper;
        Dialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same lifetime as in AddToPrivateAlbum: opened here on the UI thread, used in the
            // background, closed in onPostExecute.
            dbHelper = new DBHelper(context);
            dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(ImageAlbum... album) {
            try {
                // Walks backwards for the same reason as in AddToPrivateAlbum: remove(i) must not
                // shift items not yet visited.
                for (int i = Global.CUSTOM_MEDIA_ARRAY_LIST.size()-1; i >=0 ; i--) {
                    if (Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaBucketId().equals(album[0].getMediaBucketId())){

                        boolean deleted = AppUtil.deleteFile(context,Global.CUSTOM_MEDIA_ARRAY_LIST.get(i));

                        // Only a file that deleteFile reports as deleted leaves favorites and the
                        // shared list.
                        if (deleted) {
                            dbHelper.removeFromFavorite(Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaId());
                            Global.CUSTOM_MEDIA_ARRAY_LIST.remove(i);
                        }
                    }
                }
                // The album row is removed even when some deletions failed, while those files stay
                // in CUSTOM_MEDIA_ARRAY_LIST. The row goes on the UI thread, as for AddToPrivateAlbum.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Global.ALBUM_LIST_NEW.remove(album[0]);
                        notifyDataSetChanged();
                    }
                });
                // Returned whenever no exception occurred, whatever number of files were actually
                // deleted.
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closing the dialog first means it goes away even if dbHelper.close throws.
            DialogDismiss.dismissWithCheck(dialog);
            try {
                dbHelper.close();
                if (result!=null && result.equals("success")){
                    GalleryAlbumAdapter.this.notifyDataSetChanged();
                    Toast.makeText(context,"Delete successful", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
