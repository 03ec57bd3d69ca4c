/*
 * Shows the image entries of a shared media list in a grid and runs bulk actions on the entries
 * the user selects. Each time the view is created, FetchImageData fills Global.IMAGE_LIST from
 * Global.CUSTOM_MEDIA_ARRAY_LIST off the main thread, and only then attaches ImageDataAdapter and
 * the tap and multi-choice listeners. Selection lives in the adapter's itemChecked array, indexed
 * like Global.IMAGE_LIST. The share, delete, copy, move, private and favorite tasks walk that
 * array by index on a background thread. Copy and move need IflagCopy set before
 * openCopyMoveDialog, and IparentName set by that dialog before the task starts.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.draronor.arabmenphotosuit.vq1.Adapters.FolderAdapter;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.EditorActivity;
import com.draronor.arabmenphotosuit.vq1.UI.ImageSlideShowActivity;
import com.draronor.arabmenphotosuit.vq1.UI.ShowImageActivity;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.RandomStringGenerator;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

/**
 * Holds the UI state that the grid, its nested listeners and the AsyncTask subclasses all share.
 * The tasks reach the adapter, the list index and the destination folder through these fields, not
 * through parameters.
 */
public class FragmentImage extends Fragment {
    /**
     * Null until FetchImageData finishes with a non-empty list. onResume checks for null, but
     * sortList and every task assume it is already set.
     */
    private ImageDataAdapter IAdapterImage;
    /**
     * The host activity, captured in onCreateView before bindControl runs. It is the context for
     * dialogs, preference reads, Toasts, DBHelper and FileProvider calls.
     */
    private Context activity;
    private GridView IgvImage;
    private boolean canAddItem;
    /**
     * Formats the taken time in the Detail dialog as the full English month name, day, year and
     * 12-hour clock with an AM/PM marker.
     */
    private SimpleDateFormat IdateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. While it is set, getView
     * draws the selection overlays and onResume skips its column update. Each task ends it in
     * onPostExecute.
     */
    private ActionMode mActionMode;
    /**
     * The popup's menu, kept so that the select_all handler can read the title chosen when the
     * popup was built.
     */
    Menu Ipopup;
    PopupMenu IpopupMenu;
    /**
     * Set from the single selected item by Detail, SetAs and Rename. The rename confirm handler
     * reads it later, so it must still hold the file that was chosen when the dialog opened.
     */
    File file;
    /**
     * True for copy and false for move. The popup handler sets it just before openCopyMoveDialog,
     * and it is read again when a destination is picked.
     */
    private boolean IflagCopy = true;
    /**
     * Destination directory for CopyMultiple and MoveMultiple. The folder dialog assigns it just
     * before either task starts.
     */
    private String IparentName;
    /**
     * Index into Global.IMAGE_LIST of the lowest checked row, updated on every check change. The
     * single-item popup actions act on it.
     */
    int position;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_fragment_image, container, false);
        // Must be assigned before bindControl, which reads the column preference through it.
        activity = getActivity();
        bindControl(view);

        // Loading restarts every time the view is created. The adapter is attached only when the
        // task completes.
        new FetchImageData().execute();

        return view;
    }

    /**
     * Finds the grid and sets its columns and choice mode. It runs once per view creation, before
     * any adapter exists.
     */
    private void bindControl(View view) {
        IgvImage = view.findViewById(R.id.gvImage);

        // Any orientation other than portrait gets the wider
        // count. The preference string must match a case exactly. For example, "3 in portrait(5 in
        // landscape)" gives 3 columns upright and 5 sideways. An unmatched value leaves the
        // layout's own column count. The same mapping appears in onResume and
        // onConfigurationChanged, and all three copies must stay in sync.
        int orientation = getResources().getConfiguration().orientation;
        switch (SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
            case "2 in portrait(4 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(4);
                else IgvImage.setNumColumns(2);
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(5);
                else IgvImage.setNumColumns(3);
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(6);
                else IgvImage.setNumColumns(4);
                break;
            case "1(List)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(1);
                else IgvImage.setNumColumns(1);
                break;
        }
        // Modal multi-choice needs a MultiChoiceModeListener to do anything. The real one is
        // installed in FetchImageData.onPostExecute, so long-press selection is inert until
        // loading finishes.
        IgvImage.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        IgvImage.setMultiChoiceModeListener(null);
        IgvImage.setTextFilterEnabled(true);

    }

    /**
     * Shows the destination picker for both copy and move; IflagCopy only decides the title and
     * which task starts. Picking an existing album, or creating a new one, sets IparentName and
     * starts the matching task. The dialog is not cancelable, so only its own buttons close it.
     */
    public void openCopyMoveDialog() {
        final Dialog Idialog = new Dialog(activity, R.style.CustomDialog);
        Idialog.setContentView(R.layout.layout_copy_move);
        Idialog.setCancelable(false);
        if (IflagCopy) {
            ((TextView) Idialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView) Idialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }
        // Cancel just closes the picker, and no task runs.
        Idialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(Idialog);
            }
        });

        ListView listViewFolder = Idialog.findViewById(R.id.listViewFolder);
        // Loads the album list on demand when the shared list is empty, so the picker has folders
        // to show.
        if (Global.ALBUM_LIST_NEW.size() <= 0) {
            AppUtil.fetchAlbum(getActivity());
        }
        // The adapter is built over the shared album list itself.
        listViewFolder.setAdapter(new FolderAdapter(activity, Global.ALBUM_LIST_NEW));
        listViewFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismiss.dismissWithCheck(Idialog);
                // The destination is the directory that holds the album's media path, not that
                // path itself.
                IparentName = new File(Global.ALBUM_LIST_NEW.get(position).getMediaPath()).getParent();
                // Either task reads IparentName in its background step, which is why it is
                // assigned first.
                if (IflagCopy) {
                    new CopyMultiple().execute();
                } else {
                    new MoveMultiple().execute();
                }
            }
        });

        // Create New closes the picker and replaces it with a naming dialog.
        Idialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(Idialog);
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.create_new_folder_dialog);
                final EditText txtNewAlbum = dialog.findViewById(R.id.txtNewAlbum);
                dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });
                dialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newAlbumName = txtNewAlbum.getText().toString();
                        // An empty name keeps the naming dialog open and puts an error on the
                        // field.
                        if (newAlbumName.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("ImageAlbum name can not be empty!");
                        } else {
                            // New albums are created under the gallery directory from AppUtil. If
                            // a folder of that name already exists, it is reused rather than
                            // treated as an error.
                            File file = new File(AppUtil.createGalleryDirectory(), newAlbumName);
                            if (!file.exists()) file.mkdir();
                            IparentName = file.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(dialog);
                            if (IflagCopy) {
                                new CopyMultiple().execute();
                            } else {
                                new MoveMultiple().execute();
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
        Idialog.show();
    }

    /**
     * Finishes the host activity once the shared image list is empty, for example after the last
     * image has been deleted or made private.
     */
    private void checkDataEmpty() {
        if (Global.IMAGE_LIST.size() <= 0) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after loading has attached the adapter, and only outside selection mode. The
        // column mapping repeats the one in bindControl.
        if (mActionMode == null && IAdapterImage != null) {
            int orientation = getResources().getConfiguration().orientation;
            switch (SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
                case "1(List)":
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(1);
                    else IgvImage.setNumColumns(1);
                    break;
                case "2 in portrait(4 in landscape)":
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(4);
                    else IgvImage.setNumColumns(2);
                    break;
                case "3 in portrait(5 in landscape)":
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(5);
                    else IgvImage.setNumColumns(3);
                    break;
                case "4 in portrait(6 in landscape)":
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(6);
                    else IgvImage.setNumColumns(4);
                    break;
            }


            // Redraws the rows so that any change made to the shared list since the last draw is
            // shown.
            if (Global.IMAGE_LIST.size() > 0) IAdapterImage.notifyDataSetChanged();
        }
    }

    /**
     * Opens the slideshow at the given index into Global.IMAGE_LIST, passed under
     * Global.INT_position.
     */
    public void startSlideShow(int ipos) {
        Intent intent = new Intent(activity, ImageSlideShowActivity.class);
        intent.putExtra(Global.INT_position, ipos);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        switch (SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
            case "1(List)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(1);
                else IgvImage.setNumColumns(1);
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(4);
                else IgvImage.setNumColumns(2);
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(5);
                else IgvImage.setNumColumns(3);
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) IgvImage.setNumColumns(6);
                else IgvImage.setNumColumns(4);
                break;
        }


    }

    /**
     * Sorts the shared list in place through AppUtil, then redraws. It uses the adapter, so it
     * must not run before loading has finished.
     */
    public void sortList() {
        AppUtil.sortImageList(getActivity());
        IAdapterImage.notifyDataSetChanged();
    }

    /**
     * Adapter over Global.IMAGE_LIST that draws each thumbnail and, during selection, its checked
     * overlay. It also owns the selection state that the tasks read.
     */
    public class ImageDataAdapter extends BaseAdapter {
        Context context;

        /**
         * One flag per list index, in the same order as Global.IMAGE_LIST and sized by resetData.
         * It is null until the first action mode starts.
         */
        public boolean[] itemChecked;

        /**
         * Holds only the checked positions, so size() is the checked count and keyAt(0) is the
         * lowest checked index.
         */
        private SparseBooleanArray mSelectedItemsIds;

        public ImageDataAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            // Reads the shared list live, so any change to it shows up after notifyDataSetChanged.
            return Global.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            // The row index itself serves as both item and id; no media object is returned.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps itemChecked and mSelectedItemsIds in step. resetData must have run first, and
         * position must be below the length of the array.
         */
        public void toggleSelection(int position, boolean isChecked) {
            itemChecked[position] = isChecked;
            if (isChecked) mSelectedItemsIds.put(position, isChecked);
            else mSelectedItemsIds.delete(position);
            notifyDataSetChanged();

        }

        /**
         * Empties only the sparse set. Callers clear itemChecked themselves, as
         * onDestroyActionMode does.
         */
        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Sizes the flags to the list's current length, so the list must not grow or shrink during
         * a selection. Called from onCreateActionMode.
         */
        public void resetData() {
            itemChecked = new boolean[Global.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @SneakyThrows
        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View holder pattern: the child lookups happen once per inflated row and are reused
            // through the tag on recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.album_item_image_adapter, null);
                viewHolder = new ViewHolder();
                viewHolder.IAimgView = convertView.findViewById(R.id.imgView);
                viewHolder.IAimgVideo = convertView.findViewById(R.id.imgVideo);
                viewHolder.IAllSelected = convertView.findViewById(R.id.llSelected);
                viewHolder.IAtextView = convertView.findViewById(R.id.txtvideoduration);
                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();

            // With an empty list the row is returned as it was inflated or recycled, with nothing
            // bound.
            if (Global.IMAGE_LIST.size() > 0) {
                // Outside selection mode every overlay is hidden. Inside it, the row's itemChecked
                // flag decides whether the overlay shows.
                if (mActionMode == null) {
                    viewHolder.IAllSelected.setVisibility(View.GONE);
                } else if (itemChecked[position]) {
                    viewHolder.IAllSelected.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.IAllSelected.setVisibility(View.GONE);
                }
                    // Videos show the play badge, and their duration
                    // is read from the file. Every other type is loaded as a still image with the
                    // badge and duration hidden.
                    if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        viewHolder.IAimgVideo.setVisibility(View.VISIBLE);
                        // Both branches use the same Glide call, loading from the media path into
                        // the thumbnail view.
                        Glide.with(context).load(Global.IMAGE_LIST.get(position).getMediaPath()).into(viewHolder.IAimgView);
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(context, Uri.fromFile(new File(Global.IMAGE_LIST.get(position).getMediaPath())));
                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long timeInMillisec = Long.parseLong(time);
                        // A retriever is created for every bind of a video row, so it is released
                        // right after its one read.
                        retriever.release();
                        viewHolder.IAtextView.setText(AppUtil.milliSecondsToTimer(timeInMillisec));
                    } else {
                        viewHolder.IAimgVideo.setVisibility(View.GONE);
                        viewHolder.IAtextView.setVisibility(View.GONE);
                        Glide.with(context).load(Global.IMAGE_LIST.get(position).getMediaPath()).into(viewHolder.IAimgView);
                    }

            }
            return convertView;
        }

        /**
         * Caches the four child views of one row.
         */
        public class ViewHolder {
            ImageView IAimgView;
            ImageView IAimgVideo;
            RelativeLayout IAllSelected;
            TextView IAtextView;

        }

    }

    /**
     * Rebuilds Global.IMAGE_LIST from Global.CUSTOM_MEDIA_ARRAY_LIST, keeping only images,
     * then sorts it. The list is cleared and the adapter dropped before the background fill, so
     * nothing binds against a half-filled list. onResume and sortList check or rely on the adapter
     * being set.
     */
    private class FetchImageData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Global.IMAGE_LIST.clear();
            IAdapterImage = null;
        }

        @Override
        protected Void doInBackground(Void... param) {

            try {
                // Only MEDIA_TYPE_IMAGE entries are copied. The same CustomMedia objects are
                // added, so edits made through either list show in both.
                for (CustomMedia customMedia : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                    if (customMedia.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) Global.IMAGE_LIST.add(customMedia);
                }
                AppUtil.sortImageList(getActivity());
            } catch (Exception e) {
                Log.e("mesage", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty result leaves the adapter null and no listeners set, and shows a "No Image"
            // toast instead.
            if (Global.IMAGE_LIST != null) {
                if (Global.IMAGE_LIST.size() > 0) {
                    IAdapterImage = null;
                    IAdapterImage = new ImageDataAdapter(getActivity());
                    IgvImage.setAdapter(IAdapterImage);
                    IgvImage.setOnItemClickListener(new ImageItemClickListener());
                    IgvImage.setMultiChoiceModeListener(new MultiChoiceListener());
                } else Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Tap handler. A tap normally opens the viewer, but a one-shot "flag" preference of "1"
         * turns it into the start of selection instead.
         */
        class ImageItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (SharedPreferences.getSharedPrefData(activity, "flag").equalsIgnoreCase("1")) {
                    // Enters selection mode from a plain tap by invoking the grid's hidden long-press handling
                    try {
                        Method m;
                        m = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                        m.setAccessible(true);
                        m.invoke(IgvImage, v, position,IAdapterImage.getItem(position));
                        // Both performLongPress and mTouchMode are internal members of
                        // AbsListView, found by name. If a platform lacks either one, the call
                        // lands in the catch blocks below.
                        Field f = AbsListView.class.getDeclaredField("mTouchMode");
                        f.setAccessible(true);
                        f.setInt(IgvImage, position);
                        // Clears the pressed state left on the grid and on the tapped row.
                        IgvImage.setPressed(false);
                        v.setPressed(false);
                    } catch (final NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (final InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (final IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    // The flag is reset even when reflection failed, so only one tap is diverted
                    // for each time it is set.
                    SharedPreferences.setSharedPrefData(activity,"flag","0");
                } else {
                    // Opens the single-image viewer at the tapped index into Global.IMAGE_LIST.
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    intent.putExtra(Global.INT_position, position);
                    startActivity(intent);
                }
            }
        }

        /**
         * Drives the contextual action mode. It tracks checks in the adapter, offers delete, share
         * and an overflow popup, and clears the selection when the mode ends.
         */
        class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                // The title shows checked items over the total, for example 2 / 10.
                mode.setTitle(IgvImage.getCheckedItemCount() + " / " + IgvImage.getCount());
                IAdapterImage.toggleSelection(position, checked);
                // The single-item actions, offered only while one row is checked, act on the first
                // row still checked.
                if (IAdapterImage.mSelectedItemsIds.size() > 0) FragmentImage.this.position = IAdapterImage.mSelectedItemsIds.keyAt(0);
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                // Stored so that getView and the tasks can tell selection is active, and so the
                // tasks can end it.
                mActionMode = mode;
                canAddItem = true;
                // Fresh flags sized to the list, so a selection never carries over from an earlier
                // mode.
                IAdapterImage.resetData();
                mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                // Returning true is what lets the action mode start.
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        // Both tasks read itemChecked on a background thread, and end the mode in
                        // their onPostExecute.
                        new DeleteMultiple().execute();
                        break;
                    case R.id.menu_share:
                        new ShareMultiple().execute();
                        break;
                    case R.id.icon_menu:
                        // The popup is anchored to the overflow item's view, looked up in the host
                        // activity.
                        View menuItemView = getActivity().findViewById(R.id.icon_menu);
                        IpopupMenu = new PopupMenu(getActivity(), menuItemView);
                        IpopupMenu.inflate(R.menu.list_selection_menu);
                        Ipopup = IpopupMenu.getMenu();
                        int totalItemCount = IAdapterImage.getCount();
                        final int checkedCount = IAdapterImage.mSelectedItemsIds.size();
                        Ipopup = IpopupMenu.getMenu();
                        // The title shows the next action. With 10 rows and 10 checked it reads
                        // DeSelect; with 9 checked it reads Select All.
                        if (checkedCount < totalItemCount) {
                            Ipopup.findItem(R.id.select_all).setTitle("Select All");
                        } else if (checkedCount == totalItemCount) {
                            Ipopup.findItem(R.id.select_all).setTitle("DeSelect");
                        }

                        // Edit, Detail, Rename and SetAs act on a single item, so they are hidden
                        // when more than one row is checked.
                        if (IgvImage.getCheckedItemCount() > 1) {
                            Ipopup.findItem(R.id.Edit_item).setVisible(false);
                            Ipopup.findItem(R.id.Detail).setVisible(false);
                            Ipopup.findItem(R.id.Rename).setVisible(false);
                            Ipopup.findItem(R.id.SetAs).setVisible(false);
                        }
                        IpopupMenu.setOnMenuItemClickListener(new PopupItemClickListener());
                        IpopupMenu.show();
                        break;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                // Resets both selection stores and clears mActionMode, so getView hides every
                // overlay once the mode is gone.
                for (int i = 0; i < IAdapterImage.itemChecked.length; i++) {
                    IAdapterImage.itemChecked[i] = false;
                }
                IAdapterImage.removeSelection();
                mActionMode = null;
            }

            class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {
                @SuppressLint("WrongConstant")
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.select_all:
                            // The title set when the popup was built picks the branch. The
                            // DeSelect case unchecks every row; otherwise every row is checked. In
                            // modal mode each setItemChecked call also reaches
                            // onItemCheckedStateChanged, which updates the adapter and the title.
                            if (Ipopup.findItem(R.id.select_all).getTitle() != "Select All"
                                    && Ipopup.findItem(R.id.select_all).getTitle() == "DeSelect") {
                                for (int i = 0; i < IAdapterImage.itemChecked.length; i++) {
                                    IAdapterImage.itemChecked[i] = false;
                                    IgvImage.setItemChecked(i, false);
                                }
                            } else {
                                for (int i = 0; i < IAdapterImage.itemChecked.length; i++) {
                                    IAdapterImage.itemChecked[i] = true;
                                    IgvImage.setItemChecked(i, true);
                                }
                            }
                            break;
                        case R.id.Edit_item: {
                            // Videos are refused with a toast. Images are passed to the editor by
                            // file path.
                            if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(activity, EditorActivity.class);
                                intent.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(position).getMediaPath());
                                startActivity(intent);
                            }
                        }
                        break;
                        case R.id.copy_item:
                            IflagCopy = true;
                            openCopyMoveDialog();
                            break;
                        case R.id.Detail:
                            // Fills a detail dialog for the item at position. Any failure while
                            // filling it is printed, and the dialog still opens with whatever
                            // fields were set.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                            dialog.setContentView(R.layout.image_detail_dialog);
                            try {
                                file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
                                TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                                txtTitle.setText(file.getName());
                                TextView txtTime = dialog.findViewById(R.id.txtTime);
                                txtTime.setText(IdateFormat.format(new Date(Global.IMAGE_LIST.get(position).getMediaTakenMilli())));
                                TextView txtSize = dialog.findViewById(R.id.txtSize);
                                txtSize.setText(AppUtil.getFileSize(file.length()));
                                TextView txtPath = dialog.findViewById(R.id.txtPath);
                                txtPath.setText(file.getAbsolutePath());
                                // Videos hide the width and height rows.
                                if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                    dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                                    dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // A bounds-only decode reads the width and height without
                                    // loading any pixels.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(Global.IMAGE_LIST.get(position).getMediaPath(), options);
                                    TextView txtWidth = dialog.findViewById(R.id.txtWidth);
                                    txtWidth.setText("" + options.outWidth);
                                    TextView txtHeight = dialog.findViewById(R.id.txtHeight);
                                    txtHeight.setText("" + options.outHeight);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogDismiss.dismissWithCheck(dialog);
                                }
                            });
                            dialog.show();

                            break;

                        case R.id.Move_item:
                            IflagCopy = false;
                            openCopyMoveDialog();
                            break;
                        case R.id.SetAs:
                            try {
                                file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // ACTION_ATTACH_DATA offers the image to apps that can use it,
                                // such as a wallpaper picker or contact photo, through the app's
                                // FileProvider with read access granted. Any failure is only
                                // printed.
                                intent.setDataAndType(FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file), "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra("mimeType", "image/*");
                                activity.startActivity(Intent.createChooser(intent, "Set as"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.Rename:
                            // Rename dialog, prefilled with the current file name minus its
                            // extension.
                            final Dialog dialogRename = new Dialog(getActivity(), R.style.CustomDialog);
                            dialogRename.setContentView(R.layout.dialog_for_rename);
                            final TextView cancelButton = dialogRename.findViewById(R.id.txtDialogCancel);
                            final TextView confirmButton = dialogRename.findViewById(R.id.txtDialogConfirm);
                            final EditText txtRename = dialogRename.findViewById(R.id.txtRename);
                            try {
                                file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
                                // A name with no dot makes this substring call throw; the catch
                                // then leaves the field empty.
                                String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                                txtRename.setText(name);
                                txtRename.setSelection(name.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogDismiss.dismissWithCheck(dialogRename);
                                }
                            });
                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        String name = txtRename.getText().toString();
                                        if (name.isEmpty()) {
                                            txtRename.requestFocus();
                                            txtRename.setError("Image name can not be empty!");
                                        } else {
                                            // The original extension, dot included, is appended to
                                            // the new name. For example, "photo.jpg" renamed to
                                            // "beach" becomes "beach.jpg"; a name with no dot
                                            // gets none.
                                            String extension = file.getName().lastIndexOf(".") < 0 ? "" : file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
                                            // renameFile returns the new path, or null when the
                                            // rename fails. On null the dialog stays open so
                                            // another name can be tried.
                                            String renamedPath = AppUtil.renameFile(getActivity(), Global.IMAGE_LIST.get(position), name + extension);
                                            if (renamedPath != null) {
                                                // Only the path of the shared list entry changes;
                                                // the item keeps its index.
                                                Global.IMAGE_LIST.get(position).setMediaPath(renamedPath);
                                                DialogDismiss.dismissWithCheck(dialogRename);
                                            } else {
                                                Toast.makeText(getActivity(), "Try different name", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            dialogRename.show();

                            break;

                        case R.id.Add_to_private:
                            // Makes every checked item private in one background pass.
                            new AddPrivateMultiple().execute();
                            break;
                    }
                    return false;
                }
            }
        }
    }

    /**
     * Collects a Uri for every checked item and hands the list to AppUtil.shareMultipleFile. A
     * non-cancelable progress dialog covers the screen while the list is built.
     */
    private class ShareMultiple extends AsyncTask<Void, Void, Void> {

        Dialog ISdialog;
        /**
         * Raw list of Uri objects, cleared at the start of each run.
         */
        ArrayList shareList = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ISdialog = new Dialog(activity, R.style.CustomDialog);
            ISdialog.setContentView(R.layout.custom_progress_dialog);
            ISdialog.setCancelable(false);
            ISdialog.show();
            shareList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            for (int i = 0; i < IAdapterImage.itemChecked.length; i++) {
                try {
                    if (IAdapterImage.itemChecked[i]) {
                        File file = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        Uri imageUri;
                        try {
                            // FileProvider throws when the file lies outside the provider's
                            // configured roots. In that case a file Uri is added instead.
                            imageUri = FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file);
                            shareList.add(imageUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageUri = Uri.fromFile(file);
                            shareList.add(imageUri);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void suc) {
            super.onPostExecute(suc);
            DialogDismiss.dismissWithCheck(ISdialog);
            // Ending the mode clears itemChecked, which no longer matters here because shareList
            // is already complete.
            if (mActionMode != null) mActionMode.finish();
            AppUtil.shareMultipleFile(activity, shareList);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog IDdialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            IDdialog = new Dialog(activity, R.style.CustomDialog);
            IDdialog.setContentView(R.layout.custom_progress_dialog);
            IDdialog.setCancelable(false);
            IDdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The loop runs in reverse because removing index i shifts the later entries down.
                // Walking from the end keeps each earlier index matched to its flag: with items 2
                // and 5 checked, 5 goes first, and 2 still points at the same entry.
                for (int i = IAdapterImage.itemChecked.length - 1; i >= 0; i--) {
                    if (IAdapterImage.itemChecked[i]) {
                        // Only a file that deleteFile reports as removed loses its favorite row
                        // and its list entry; a failed one stays in place.
                        if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                            Global.IMAGE_LIST.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, and items already handled stay removed.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void succ) {
            super.onPostExecute(succ);
            // Closes the database helper opened in onPreExecute, then ends the mode and refreshes
            // the grid. checkDataEmpty may then finish the activity.
            dbHelper.close();
            DialogDismiss.dismissWithCheck(IDdialog);
            if (mActionMode != null) mActionMode.finish();
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            IAdapterImage.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Copies each checked file into IparentName, keeping its current file name. Global.IMAGE_LIST
     * is not changed.
     */
    private class CopyMultiple extends AsyncTask<Void, Void, Void> {

        Dialog ICdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ICdialog = new Dialog(activity, R.style.CustomDialog);
            ICdialog.setContentView(R.layout.custom_progress_dialog);
            ICdialog.setCancelable(false);
            ICdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                for (int i = IAdapterImage.itemChecked.length - 1; i >= 0; i--) {
                    if (IAdapterImage.itemChecked[i]) {
                        File file = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File newFile = new File(IparentName, file.getName());
                        // The media store is told about the new file only when the copy reports
                        // success and the file exists.
                        if (AppUtil.copyFileToOther(file.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists())
                                AppUtil.refreshMediaStore(activity, newFile);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void succ) {
            super.onPostExecute(succ);
            DialogDismiss.dismissWithCheck(ICdialog);
            if (mActionMode != null) mActionMode.finish();
            Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves each checked file into IparentName by copying it and then deleting the original.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {

        Dialog IMdialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            IMdialog = new Dialog(activity, R.style.CustomDialog);
            IMdialog.setContentView(R.layout.custom_progress_dialog);
            IMdialog.setCancelable(false);
            IMdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                for (int i = IAdapterImage.itemChecked.length - 1; i >= 0; i--) {
                    if (IAdapterImage.itemChecked[i]) {
                        File file = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File newFile = new File(IparentName, file.getName());
                        // The original is deleted only once the copy exists. If deleting fails,
                        // the copy stays and the entry keeps its old path.
                        if (AppUtil.copyFileToOther(file.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                AppUtil.refreshMediaStore(activity, newFile);
                                if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
                                    // On success, the favorite row is removed by media id and the
                                    // entry points at the new path. The entry is not removed from
                                    // the list.
                                    dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                                    Global.IMAGE_LIST.get(i).setMediaPath(newFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void succ) {
            super.onPostExecute(succ);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(IMdialog);
            if (mActionMode != null) mActionMode.finish();
            Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
            // No entry is removed by this task, so checkDataEmpty finishes the activity only if
            // the list was already empty.
            checkDataEmpty();
        }
    }

    /**
     * Hides each checked item by copying it to a 30-character random name in the same directory,
     * then deleting the original. Once the original is gone, the new path is recorded through
     * addToPrivate and the item is removed from favorites and from the shared list; an original
     * that cannot be deleted keeps its item, and the copy is removed. The loop runs in reverse for
     * the same index-shift reason as DeleteMultiple. Nothing past the copy happens unless
     * copyFileToOther returned true and the new file exists.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddPrivateMultiple extends AsyncTask<Void, Void, Void> {

        Dialog IPdialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            IPdialog = new Dialog(activity, R.style.CustomDialog);
            IPdialog.setContentView(R.layout.custom_progress_dialog);
            IPdialog.setCancelable(false);
            IPdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                for (int i = IAdapterImage.itemChecked.length - 1; i >= 0; i--) {
                    if (IAdapterImage.itemChecked[i]) {
                        File file = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        // The new name is 30 random characters with no extension, in the
                        // original's directory.
                        File newFile = new File(file.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        if (AppUtil.copyFileToOther(file.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
                                    dbHelper.addToPrivate(Global.IMAGE_LIST.get(i), newFile.getAbsolutePath());
                                    dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                                    Global.IMAGE_LIST.remove(i);
                                } else newFile.delete();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void succ) {
            super.onPostExecute(succ);
            DialogDismiss.dismissWithCheck(IPdialog);
            // The helper is closed only here, after the background loop that uses it has finished.
            dbHelper.close();
            if (mActionMode != null) mActionMode.finish();
            Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
            // Redraws after entries were removed; checkDataEmpty may then finish the activity.
            IAdapterImage.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Adds each checked item to favorites through DBHelper, leaving the files and the list
     * untouched.
     */
    private class AddFavoriteMultiple extends AsyncTask<Void, Void, Void> {

        Dialog dialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                for (int i = IAdapterImage.itemChecked.length - 1; i >= 0; i--) {
                    if (IAdapterImage.itemChecked[i]) {
                        try {
                            // A constraint failure for one item is printed, and the loop moves on
                            // to the next item.
                            dbHelper.addToFavorite(Global.IMAGE_LIST.get(i));
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void succ) {
            super.onPostExecute(succ);
            // Dismisses the progress dialog and closes the helper, then ends the mode.
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();
            if (mActionMode != null) mActionMode.finish();
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
        }
    }
}
