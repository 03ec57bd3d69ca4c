/*
 * Shows the media items stored as favourites in a grid and runs batch actions on the ones the user
 * selects. A background task reads the favourites from the database into the shared
 * Global.IMAGE_LIST, and the adapter draws straight from that list. A long press starts a
 * contextual action mode that offers delete, share, copy, move, add to private, rename, edit,
 * details and set as. Each batch task finds the selected rows through the adapter's FitemChecked
 * array and removes rows from IMAGE_LIST by index, so the array and the list must match from the
 * moment the action mode starts. A static flag set in startActivity tells onResume to keep the
 * current list instead of loading it again.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.LinearLayout;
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
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.EditorActivity;
import com.draronor.arabmenphotosuit.vq1.UI.ShowImageActivity;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.RandomStringGenerator;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;
import com.draronor.arabmenphotosuit.vq1.widgets.SquareImageView;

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
 * Holds the grid, its adapter and the selection state. The inner tasks and listeners take no
 * arguments and work on these fields instead.
 */
@SuppressLint("WrongConstant")
public class FragmentFavourite extends Fragment {

    /**
     * Static, so every instance shares it. The startActivity override sets it to true, and each
     * onResume clears it at the end.
     */
    private static boolean RESUME_FROM_ACTIVITY = false;

    /**
     * Formats the taken time in the Detail dialog as a full month name, a two-digit day, a
     * four-digit year and 12-hour time with an AM/PM marker. The English locale fixes the month
     * names whatever the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private boolean canAddItem;
    /**
     * Absolute path of the destination folder for copy or move. The dialog sets it before
     * CopyMultiple or MoveMultiple starts, and those tasks read it on their background thread.
     */
    private String FparentName;
    private Activity context;
    /**
     * Non-null only while the selection action mode is open. getView uses it to decide whether
     * selection overlays can appear, and each batch task ends the mode through it.
     */
    private ActionMode mActionMode;
    LinearLayout rlGNoMedia;
    private FavouriteAdapter FfavouriteAdapter;
    private GridView gvFavourite;
    /**
     * Index into Global.IMAGE_LIST of the lowest checked position, because the keys of a
     * SparseBooleanArray are kept in ascending order. The single-item popup actions read it.
     */
    int Fposition;
    /**
     * The popup and its Menu are kept as fields so the select_all handler can read back the title
     * set when the popup was opened.
     */
    PopupMenu FpopupMenu;
    Menu popup;
    /**
     * true means copy and false means move. It is set by the popup item before openCopyMoveDialog,
     * and both destination callbacks read it to pick the task.
     */
    private boolean GflagCopy = true;
    /**
     * File of the item last used by Detail, Set as or Rename. The rename confirm listener reads it
     * later to put the original extension back.
     */
    File file;
    boolean flag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_favourite, container, false);
        // context must be set before bindControl and the tasks run, because they all use it to
        // build dialogs, adapters and DBHelper instances.
        context = getActivity();
        new DBHelper(context);
        bindControl(view);
        // Loads the favourites off the main thread. The grid gets its adapter and click listeners
        // only when this task finishes.
        new FetchAlbumItem().execute();
        return view;
    }

    /**
     * Finds the grid and the empty-state view, sets the column count and sets up modal
     * multi-choice. The adapter made here is not attached to the grid.
     */
    private void bindControl(View view) {
        gvFavourite = view.findViewById(R.id.gvFavourite);
        rlGNoMedia = view.findViewById(R.id.rlNoMedia);

        int orientation = getResources().getConfiguration().orientation;
        // Maps the "gridColumn" preference string to a column count. For example, "3 in portrait(5
        // in landscape)" gives 3 columns in portrait and 5 in landscape. Any other value keeps the
        // count from the layout.
        switch (SharedPreferences.getSharedPrefData(getActivity(), "gridColumn")) {
            case "1(List)":                                                 //list mode
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvFavourite.setNumColumns(1);
                } else {
                    gvFavourite.setNumColumns(1);
                }
                break;
            case "3 in portrait(5 in landscape)":                           //Normal mode
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvFavourite.setNumColumns(3);
                } else {
                    gvFavourite.setNumColumns(5);
                }
                break;
            case "2 in portrait(4 in landscape)":                           //large mode
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvFavourite.setNumColumns(2);
                } else {
                    gvFavourite.setNumColumns(4);
                }
                break;
            case "4 in portrait(6 in landscape)":                           //xlarge mode
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvFavourite.setNumColumns(4);
                } else {
                    gvFavourite.setNumColumns(6);
                }
                break;
            default:
                break;
        }

        // In CHOICE_MODE_MULTIPLE_MODAL a long press opens an action mode. The real
        // MultiChoiceListener is attached only after loading, in FetchAlbumItem.onPostExecute.
        gvFavourite.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gvFavourite.setMultiChoiceModeListener(null);
        gvFavourite.setTextFilterEnabled(true);
        FfavouriteAdapter = new FavouriteAdapter(context);
    }

    private void checkDataEmpty() {
    }

    /**
     * Shows a dialog that cannot be cancelled and lists the albums in Global.ALBUM_LIST_NEW, plus
     * an option to create a new folder. Either path sets FparentName and then starts CopyMultiple
     * or MoveMultiple according to GflagCopy. The checked items are read later by the task, not
     * here.
     */
    public void openCopyMoveDialog() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);

        // Only the title differs between copy and move. The list and the create option work the
        // same in both modes.
        if (GflagCopy) {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        ListView listViewBottomSheet = dialog.findViewById(R.id.listViewFolder);
        listViewBottomSheet.setAdapter(new FolderAdapter(context, Global.ALBUM_LIST_NEW));
        listViewBottomSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chooser is dismissed first, so the task's progress dialog is the only one
                // left on screen.
                DialogDismiss.dismissWithCheck(dialog);
                // The destination is the parent folder of the album entry's media path. For
                // example, /storage/Pictures/Trip/a.jpg gives /storage/Pictures/Trip.
                FparentName = new File(Global.ALBUM_LIST_NEW.get(position).getMediaPath()).getParent();
                if (GflagCopy) {
                    new CopyMultiple().execute();
                } else {
                    new MoveMultiple().execute();
                }
            }
        });

        // Replaces the chooser with a second dialog that asks for a new folder name. The folder is
        // then created under the app's gallery directory.
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
                final Dialog newFolderDialog = new Dialog(context, R.style.CustomDialog);
                newFolderDialog.setContentView(R.layout.create_new_folder_dialog);

                final EditText txtNewAlbum = newFolderDialog.findViewById(R.id.txtNewAlbum);
                newFolderDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(newFolderDialog);
                    }
                });

                newFolderDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String folderName = txtNewAlbum.getText().toString();
                        // Only a zero-length name is refused. The dialog stays open and shows an
                        // inline error on the field.
                        if (folderName.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("ImageAlbum name can not be empty!");
                        } else {
                            File parentDirectory = AppUtil.createGalleryDirectory();
                            File albumDirectory = new File(parentDirectory, folderName);
                            // An existing folder with the same name is reused, so copies go into
                            // it next to its current files.
                            if (!albumDirectory.exists()) {
                                albumDirectory.mkdir();
                            }
                            FparentName = albumDirectory.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(newFolderDialog);
                            if (GflagCopy) {
                                new CopyMultiple().execute();
                            } else {
                                new MoveMultiple().execute();
                            }
                        }
                    }
                });
                newFolderDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Works out the column count again after rotation, with the same preference mapping as
     * bindControl. It reads the orientation from the current resources, not from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;
        switch (SharedPreferences.getSharedPrefData(getActivity(), "gridColumn")) {
            case "1(List)":                                                 //list mode

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvFavourite.setNumColumns(1);
                } else {
                    gvFavourite.setNumColumns(1);
                }
                break;
            case "3 in portrait(5 in landscape)":                           //Normal mode

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvFavourite.setNumColumns(3);
                } else {
                    gvFavourite.setNumColumns(5);
                }
                break;
            case "2 in portrait(4 in landscape)":                           //large mode

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvFavourite.setNumColumns(2);
                } else {
                    gvFavourite.setNumColumns(4);
                }
                break;
            case "4 in portrait(6 in landscape)":                           //xlarge mode

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvFavourite.setNumColumns(4);
                } else {
                    gvFavourite.setNumColumns(6);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sorts the shared list again through AppUtil.sortImageList, then attaches a new adapter so
     * the grid draws the new order.
     */
    public void sortList() {
        AppUtil.sortImageList(getActivity());

        FfavouriteAdapter = new FavouriteAdapter(getActivity());
        if (FfavouriteAdapter != null) {
            gvFavourite.setAdapter(FfavouriteAdapter);
            FfavouriteAdapter.notifyDataSetChanged();
            gvFavourite.invalidateViews();
        }
    }

    /**
     * Loads the favourites from the database on a background thread and replaces Global.IMAGE_LIST
     * with them. The DBHelper is opened in onPreExecute and closed in onPostExecute, both on the
     * main thread.
     */
    private class FetchAlbumItem extends AsyncTask<Void, Void, Void> {
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Overwrites the shared static list. Positions used anywhere else in this fragment
            // refer to this new list from now on.
            Global.IMAGE_LIST = dbHelper.getFavoriteFile();
            // A null result skips sorting. onPostExecute then shows the empty state.
            if (Global.IMAGE_LIST != null) {
                AppUtil.sortImageList(context);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dbHelper.close();
            if (Global.IMAGE_LIST != null) {
                FfavouriteAdapter = null;
                // A fresh adapter with no selection arrays. resetData creates them when an action
                // mode opens.
                FfavouriteAdapter = new FavouriteAdapter(context);

                FfavouriteAdapter.notifyDataSetChanged();
                gvFavourite.setAdapter(FfavouriteAdapter);
                // Both listeners are attached only here, so taps and long-press selection work
                // only after a load that did not return null.
                gvFavourite.setOnItemClickListener(new GridItemClickListener());
                gvFavourite.setMultiChoiceModeListener(new MultiChoiceListener());

            } else {
                // The empty state is shown and an empty list is put in place, so later size()
                // calls in getCount and onResume do not meet null.
                rlGNoMedia.setVisibility(View.VISIBLE);
                Global.IMAGE_LIST = new ArrayList<>();
                Global.IMAGE_LIST.clear();
            }
        }

        /**
         * Keeps the adapter's selection state in step with the grid's checked items and handles
         * the action-mode menu.
         */
        class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title shows the grid's own checked count. For example, three checked cells
                // read "3 Selected".
                mode.setTitle(gvFavourite.getCheckedItemCount() + " Selected");
                // Records the change in both FitemChecked, which the tasks read, and
                // FSelectedItemsIds, which gives the count and the first position.
                FfavouriteAdapter.toggleSelection(position, checked);
                // Keeps the first position still checked. Detail, Set as, Rename and Edit act on
                // this one item, and are offered only while a single item is checked.
                if (FfavouriteAdapter.FSelectedItemsIds.size() > 0) Fposition = FfavouriteAdapter.FSelectedItemsIds.keyAt(0);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // resetData runs before the first onItemCheckedStateChanged of this mode. It sizes
                // FitemChecked to the current list, so 12 favourites give 12 false entries.
                mActionMode = mode;
                canAddItem = true;
                FfavouriteAdapter.resetData();
                mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        new DeleteMultiple().execute();

                        break;
                    case R.id.menu_share:
                        new ShareMultiple().execute();

                        break;
                    case R.id.icon_menu:
                        // The popup is anchored to the activity's icon_menu view, which is found
                        // by id in the hosting activity.
                        FpopupMenu = new PopupMenu(getActivity(), context.findViewById(R.id.icon_menu));
                        FpopupMenu.inflate(R.menu.list_selection_menu);
                        popup = FpopupMenu.getMenu();
                        int itemCount = FfavouriteAdapter.getCount();
                        int selectedCount = FfavouriteAdapter.FSelectedItemsIds.size();
                        popup = FpopupMenu.getMenu();
                        // With 5 of 12 selected the entry reads "Select All". With all 12 selected
                        // it reads "DeSelect". The select_all handler branches on this title.
                        if (selectedCount < itemCount) {
                            popup.findItem(R.id.select_all).setTitle("Select All");
                        } else if (selectedCount == itemCount) {
                            popup.findItem(R.id.select_all).setTitle("DeSelect");
                        }
                        // With more than one item checked, the single-item actions are hidden
                        // because they act only on Fposition.
                        if (gvFavourite.getCheckedItemCount() > 1) {
                            popup.findItem(R.id.Edit_item).setVisible(false);
                            popup.findItem(R.id.Detail).setVisible(false);
                            popup.findItem(R.id.Rename).setVisible(false);
                            popup.findItem(R.id.SetAs).setVisible(false);
                        }
                        FpopupMenu.setOnMenuItemClickListener(new PopupItemClickListener());
                        FpopupMenu.show();
                        break;
                }
                return false;
            }

            /**
             * Clears both selection stores and drops mActionMode. removeSelection's
             * notifyDataSetChanged then redraws every cell without its overlay. Each batch task
             * ends the mode only after its loop, so the checked array is still intact while the
             * task runs.
             */
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                for (int i = 0; i < FfavouriteAdapter.FitemChecked.length; i++)
                    FfavouriteAdapter.FitemChecked[i] = false;
                FfavouriteAdapter.removeSelection();
                mActionMode = null;
            }

            /**
             * Handles the overflow popup. The single-item cases use Fposition, and the batch cases
             * start a task that reads FitemChecked.
             */
            class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.Add_to_private:
                            new AddPrivateMultiple().execute();
                            break;
                        case R.id.Detail:
                            // Fills the details dialog with the name, the taken time, the size and
                            // the path of the item at Fposition.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                            dialog.setContentView(R.layout.image_detail_dialog);
                            try {
                                file = new File(Global.IMAGE_LIST.get(Fposition).getMediaPath());
                                ((TextView) dialog.findViewById(R.id.txtTitle)).setText(file.getName());
                                ((TextView) dialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(Global.IMAGE_LIST.get(Fposition).getMediaTakenMilli())));
                                ((TextView) dialog.findViewById(R.id.txtSize)).setText(AppUtil.getFileSize(file.length()));
                                ((TextView) dialog.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());

                                // A video has no bitmap bounds to read, so the width and height
                                // rows are hidden.
                                if (Global.IMAGE_LIST.get(Fposition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                    dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                                    dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                                } else {
                                    // inJustDecodeBounds reads only the image header into outWidth
                                    // and outHeight and does not decode the pixels.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(Global.IMAGE_LIST.get(Fposition).getMediaPath(), options);
                                    ((TextView) dialog.findViewById(R.id.txtWidth)).setText(options.outWidth + "");
                                    ((TextView) dialog.findViewById(R.id.txtHeight)).setText(options.outHeight + "");
                                }

                            } catch (Exception e) {
                                // Any failure, such as a stale position, leaves the remaining
                                // fields as the layout has them. The dialog is still shown.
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
                        case R.id.SetAs:
                            try {
                                // Sends an ATTACH_DATA intent with a content Uri from the app's
                                // FileProvider. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app
                                // open it. The activity's startActivity is used, so
                                // RESUME_FROM_ACTIVITY is not set and the next onResume loads the
                                // list again.
                                file = new File(Global.IMAGE_LIST.get(Fposition).getMediaPath());
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setDataAndType(FileProvider.getUriForFile(context, "com.draronor.arabmenphotosuit.vq1.provider", file), "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra("mimeType", "image/*");
                                context.startActivity(Intent.createChooser(intent, "Set as"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.Move_item:
                            // The flag must be set before the dialog opens, because its callbacks
                            // read it when a destination is picked.
                            GflagCopy = false;
                            openCopyMoveDialog();
                            break;
                        case R.id.copy_item:
                            GflagCopy = true;
                            openCopyMoveDialog();
                            break;
                        case R.id.Rename:
                            // Fills the field with the base name without its extension and puts
                            // the cursor at its end.
                            final Dialog renameDialog = new Dialog(getActivity(), R.style.CustomDialog);
                            renameDialog.setContentView(R.layout.dialog_for_rename);
                            TextView btnCancel = renameDialog.findViewById(R.id.txtDialogCancel);
                            TextView btnOk = renameDialog.findViewById(R.id.txtDialogConfirm);
                            final EditText txtRename = renameDialog.findViewById(R.id.txtRename);
                            try {
                                file = new File(Global.IMAGE_LIST.get(Fposition).getMediaPath());
                                // "IMG_01.jpg" gives "IMG_01". A name with no dot makes substring
                                // throw, the exception is caught, and the field stays empty.
                                String baseName = file.getName().substring(0, file.getName().lastIndexOf("."));
                                txtRename.setText(baseName);
                                txtRename.setSelection(baseName.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogDismiss.dismissWithCheck(renameDialog);
                                }
                            });
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        String name = txtRename.getText().toString();
                                        if (name.isEmpty()) {
                                            txtRename.requestFocus();
                                            txtRename.setError("Image name can not be empty!");
                                        } else {
                                            // The old extension is added back from the current
                                            // file name, so typing "beach" for "IMG_01.jpg" gives
                                            // "beach.jpg". A name with no dot keeps the text as
                                            // typed.
                                            String newName = name + (file.getName().lastIndexOf(".") < 0 ? ""
                                                    : file.getName().substring(file
                                                    .getName().lastIndexOf("."), file.getName().length()));
                                            // AppUtil.renameFile returns the new path, or null
                                            // when renaming fails. On null the dialog stays open
                                            // and the user is asked for another name.
                                            String newPath = AppUtil.renameFile(getActivity(), Global.IMAGE_LIST.get(Fposition), newName);
                                            if (newPath != null) {
                                                // Updates the path of the in-memory item so later
                                                // actions and the grid use the renamed file.
                                                Global.IMAGE_LIST.get(Fposition).setMediaPath(newPath);
                                                DialogDismiss.dismissWithCheck(renameDialog);
                                            } else {
                                                Toast.makeText(getActivity(), "Try different name", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            renameDialog.show();
                            break;

                        case R.id.Edit_item:
                            // Only non-video items open in EditorActivity, which gets the path as
                            // an extra. This goes through the fragment's startActivity override,
                            // so the list is kept on return.
                            if (Global.IMAGE_LIST.get(Fposition).getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                Intent intent = new Intent(getActivity(), EditorActivity.class);
                                intent.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(Fposition).getMediaPath());
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), "video can not edit", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.select_all:
                            // When the title is "Select All", every position is checked in both
                            // FitemChecked and the grid. Each setItemChecked call fires
                            // onItemCheckedStateChanged, which keeps FSelectedItemsIds and the
                            // title in step. With "DeSelect" everything is unchecked, and the
                            // framework ends the modal action mode once no item is checked.
                            if (popup.findItem(R.id.select_all).getTitle() != "Select All") {
                                if (popup.findItem(R.id.select_all).getTitle() == "DeSelect") {
                                    for (int i = 0; i < FfavouriteAdapter.FitemChecked.length; i++) {
                                        FfavouriteAdapter.FitemChecked[i] = false;
                                        gvFavourite.setItemChecked(i, false);
                                    }
                                }
                            } else {
                                for (int i = 0; i < FfavouriteAdapter.FitemChecked.length; i++) {
                                    FfavouriteAdapter.FitemChecked[i] = true;
                                    gvFavourite.setItemChecked(i, true);
                                }
                            }
                            break;
                    }
                    return false;
                }

            }
        }

        /**
         * Handles a plain tap. It either starts selection, when the "flag" preference is set, or
         * opens the tapped item.
         */
        class GridItemClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent;
                if (SharedPreferences.getSharedPrefData(context, "flag").equals("1")) {
                    // Start selection through the list's hidden long-press handler
                    try {
                        // The hidden AbsListView.performLongPress is called through reflection, so
                        // the tap acts like a long press and opens the selection mode on this
                        // cell. Reflection failures are only printed and the tap does nothing
                        // else.
                        Method method = AbsListView.class.getDeclaredMethod("performLongPress", new Class[]{View.class, int.class, long.class});
                        method.setAccessible(true);
                        method.invoke(gvFavourite, view, position, FfavouriteAdapter.getItem(position));
                        // Writes the hidden mTouchMode field and then clears the pressed state of
                        // both the grid and the cell, so the tapped cell does not stay
                        // highlighted.
                        Field field = AbsListView.class.getDeclaredField("mTouchMode");
                        field.setAccessible(true);
                        field.setInt(gvFavourite, position);
                        gvFavourite.setPressed(false);
                        view.setPressed(false);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    // The preference goes back to "0" even if reflection failed, so only one tap
                    // is turned into a selection start.
                    SharedPreferences.setSharedPrefData(context, "flag", "0");
                } else {
                    // An image opens the image viewer marked as coming from favourites. A video
                    // either plays at once when the "PlayVideoImd" preference is "1" or opens the
                    // viewer without that mark. Other types do nothing on tap.
                    if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        intent = new Intent(context, ShowImageActivity.class);
                        // The position passed is an index into Global.IMAGE_LIST, the same shared
                        // list this grid is drawing.
                        intent.putExtra(Global.INT_position, position);
                        intent.putExtra(Global.FROM_FAVOURITE, 1);
                        startActivity(intent);
                    } else if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {

                        if (SharedPreferences.getSharedPrefData(context, "PlayVideoImd").equals("1")) {
                            // AppUtil.videoIntent is given the file path and starts playback
                            // without going through the viewer.
                            AppUtil.videoIntent(context, Global.IMAGE_LIST.get(position).getMediaPath());
                        } else {
                            intent = new Intent(context, ShowImageActivity.class);
                            intent.putExtra(Global.INT_position, position);
                            startActivity(intent);
                        }
                    }
                }
            }

        }

    }

    /**
     * Draws the cells straight from Global.IMAGE_LIST and holds the selection state. getItem and
     * getItemId both return the position, and the tasks index the shared list with it.
     */
    private class FavouriteAdapter extends BaseAdapter {
        Activity context;
        /**
         * Both selection stores are created only in resetData. Until an action mode opens they are
         * null.
         */
        private SparseBooleanArray FSelectedItemsIds;

        /**
         * One flag per list position, indexed like Global.IMAGE_LIST at the time resetData ran.
         * The batch tasks read it to choose rows.
         */
        public boolean[] FitemChecked;

        public FavouriteAdapter(Activity activity) {
            this.context = activity;
        }

        @Override
        public int getCount() {
            // Tracks the shared list directly. Rows removed by a task disappear at the next
            // notifyDataSetChanged.
            return Global.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * position must be below the length FitemChecked had when resetData ran. Unchecking
         * removes the key, so the size of FSelectedItemsIds counts only the checked items.
         */
        public void toggleSelection(int position, boolean value) {
            FitemChecked[position] = value;
            if (value)
                FSelectedItemsIds.put(position, value);
            else
                FSelectedItemsIds.delete(position);
            // Redraws so the overlay of the changed cell shows or hides.
            notifyDataSetChanged();
        }

        public void removeSelection() {
            FSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        public void resetData() {
            // A new array, all false, sized to the current list, together with an empty sparse
            // map. Called from onCreateActionMode.
            FitemChecked = new boolean[Global.IMAGE_LIST.size()];
            FSelectedItemsIds = new SparseBooleanArray();

        }

        /**
         * Lombok's SneakyThrows lets checked exceptions pass through getView without a throws
         * clause.
         */
        @SneakyThrows
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            MediaMetadataRetriever metaRetriever;
            // A recycled cell reuses its ViewHolder from the tag, which avoids repeated
            // findViewById calls.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.album_item_image_adapter, null);
                holder = new ViewHolder();
                holder.imgView = view.findViewById(R.id.imgView);
                holder.imgVideo = view.findViewById(R.id.imgVideo);
                holder.llSelected = view.findViewById(R.id.llSelected);
                holder.textView = view.findViewById(R.id.txtvideoduration);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (Global.IMAGE_LIST.size() > 0) {
                // An overlay appears only while an action mode is open and this position is
                // checked. Outside selection, FitemChecked is never read here.
                if (mActionMode == null) {
                    holder.llSelected.setVisibility(View.GONE);
                } else if (FitemChecked[position]) {
                    holder.llSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.llSelected.setVisibility(View.GONE);
                }

                // A video gets the play icon and duration label, thumbnail still loaded through
                // Glide.
                if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.imgVideo.setVisibility(View.VISIBLE);
                    holder.textView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(Global.IMAGE_LIST.get(position).getMediaPath()).into(holder.imgView);

                    // A new retriever is made for each video cell every time it is drawn, on the
                    // main thread.
                    metaRetriever = new MediaMetadataRetriever();
                    // The duration is a millisecond count returned as a String; the retriever is
                    // released once it is read. A video that cannot be opened or has no duration
                    // shows no length.
                    try {
                        metaRetriever.setDataSource(context, Uri.fromFile(new File(Global.IMAGE_LIST.get(position).getMediaPath())));
                        long duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        holder.textView.setText(AppUtil.milliSecondsToTimer(duration));
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.textView.setText("");
                    }
                    metaRetriever.release();
                } else {
                    // The video icon and the duration are hidden for images, because a recycled
                    // cell may last have shown a video.
                    holder.imgVideo.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.GONE);
                    Glide.with(context).load(Global.IMAGE_LIST.get(position).getMediaPath()).into(holder.imgView);
                }
            }
            return view;
        }

        public class ViewHolder {
            SquareImageView imgView;
            ImageView imgVideo;
            RelativeLayout llSelected;
            TextView textView;
        }

    }

    /**
     * Makes each checked item private. The file is copied to a new random name in the same folder,
     * the original is deleted, and the database and the shared list are updated. A progress dialog
     * that cannot be cancelled stays up for the whole run.
     */
    private class AddPrivateMultiple extends AsyncTask<Void, Void, Void> {
        Dialog Fdialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(context);
            Fdialog = new Dialog(context, R.style.CustomDialog);
            Fdialog.setContentView(R.layout.custom_progress_dialog);
            Fdialog.setCancelable(false);
            Fdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Walks from the highest index down, so removing entry i does not shift the lower
                // checked entries still to be visited. With 2 and 5 checked, removing 5 first
                // leaves item 2 at index 2.
                for (int i = FfavouriteAdapter.FitemChecked.length - 1; i >= 0; i--) {
                    if (FfavouriteAdapter.FitemChecked[i]) {
                        File srcFile = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        // The copy gets a 30-character random name in the original folder and no
                        // extension.
                        File newDestFile = new File(srcFile.getParent() + File.separator + (new RandomStringGenerator(30)).nextString());
                        // The original is deleted only after the copy reports success and the new
                        // file exists, so a failed copy leaves the item untouched. Once the original
                        // is gone, the database records the new path and drops the favourite before
                        // the list entry is removed; if it cannot be deleted, the copy is removed.
                        if (AppUtil.copyFileToOther(srcFile.getAbsolutePath(), newDestFile.getAbsolutePath())) {
                            if (newDestFile.exists()) {
                                if (AppUtil.deleteFile(context, Global.IMAGE_LIST.get(i))) {
                                    dbHelper.addToPrivate(Global.IMAGE_LIST.get(i), newDestFile.getAbsolutePath());
                                    dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                                    Global.IMAGE_LIST.remove(i);
                                } else newDestFile.delete();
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(Fdialog);
            dbHelper.close();
            if (mActionMode != null) {
                // Ending the mode runs onDestroyActionMode, which clears the checked flags and
                // redraws. This happens after the loop has used them.
                mActionMode.finish();
            }
            Toast.makeText(context, "Added to private", Toast.LENGTH_SHORT).show();
            FfavouriteAdapter.notifyDataSetChanged();
            checkDataEmpty();
        }

    }

    /**
     * Deletes each checked file. Its favourite record and its list entry are removed only when
     * AppUtil.deleteFile reports success, so a file that could not be deleted stays in the grid.
     */
    private class DeleteMultiple extends AsyncTask<Void, Void, Void> {
        Dialog FDdialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(context);
            FDdialog = new Dialog(context, R.style.CustomDialog);
            FDdialog.setContentView(R.layout.custom_progress_dialog);
            FDdialog.setCancelable(false);
            FDdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Goes from high to low index for the same reason as in AddPrivateMultiple:
                // removals must not shift positions still to be visited.
                for (int i = FfavouriteAdapter.FitemChecked.length - 1; i >= 0; i--) {

                    if (FfavouriteAdapter.FitemChecked[i]) {
                        if (AppUtil.deleteFile(context, Global.IMAGE_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                            Global.IMAGE_LIST.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(FDdialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            try {
                DialogDismiss.dismissWithCheck(FDdialog);
                // An empty list shows the empty state. Otherwise the adapter redraws from the
                // shortened list.
                if (Global.IMAGE_LIST.size() <= 0) {
                    rlGNoMedia.setVisibility(View.VISIBLE);
                } else if (FfavouriteAdapter != null) {
                    FfavouriteAdapter.notifyDataSetChanged();
                }
                Toast.makeText(getActivity(), "Delete successful", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Collects a Uri for each checked item in ascending position order and hands the list to
     * AppUtil.shareMultipleFile. The list itself is not changed.
     */
    private class ShareMultiple extends AsyncTask<Void, Void, Void> {
        ArrayList<Uri> shareList = new ArrayList<>();
        Dialog FSdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FSdialog = new Dialog(context, R.style.CustomDialog);
            FSdialog.setContentView(R.layout.custom_progress_dialog);
            FSdialog.setCancelable(false);
            FSdialog.show();
            // Cleared before each run so that a reused task never sends Uris from an earlier run.
            shareList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < FfavouriteAdapter.FitemChecked.length; i++) {
                try {
                    if (FfavouriteAdapter.FitemChecked[i]) {
                        File file = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        Uri fileUri = null;
                        try {
                            fileUri = FileProvider.getUriForFile(context, "com.draronor.arabmenphotosuit.vq1.provider", file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fileUri = Uri.fromFile(file);
                        }
                        shareList.add(fileUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(FSdialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            AppUtil.shareMultipleFile(context, shareList);
        }
    }

    /**
     * Copies each checked file into FparentName under its own name. The originals stay, so
     * Global.IMAGE_LIST and the favourites are not changed.
     */
    private class CopyMultiple extends AsyncTask<Void, Void, Void> {
        Dialog FCdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FCdialog = new Dialog(context, R.style.CustomDialog);
            FCdialog.setContentView(R.layout.custom_progress_dialog);
            FCdialog.setCancelable(false);
            FCdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = FfavouriteAdapter.FitemChecked.length - 1; i >= 0; i--) {
                    if (FfavouriteAdapter.FitemChecked[i]) {
                        File srcFile = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File newDestFile = new File(FparentName, srcFile.getName());
                        if (AppUtil.copyFileToOther(srcFile.getAbsolutePath(), newDestFile.getAbsolutePath())) {
                            // Each new copy is registered with the media store through
                            // AppUtil.refreshMediaStore, and only once it exists on disk.
                            if (newDestFile.exists()) AppUtil.refreshMediaStore(context, newDestFile);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(FCdialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(context, "Copy successful", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Moves each checked file into FparentName by copying it, registering the copy and then
     * deleting the original. The favourite record and the list entry are dropped only when the
     * delete succeeds. If it fails, the copy is left in the destination and the item stays in this
     * list.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
        Dialog FMdialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(context);
            FMdialog = new Dialog(context, R.style.CustomDialog);
            FMdialog.setContentView(R.layout.custom_progress_dialog);
            FMdialog.setCancelable(false);
            FMdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs from high to low index so that the removals on this thread never shift
                // entries still to be visited.
                for (int i = FfavouriteAdapter.FitemChecked.length - 1; i >= 0; i--) {
                    if (FfavouriteAdapter.FitemChecked[i]) {
                        File srcFile = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File newDestFile = new File(FparentName, srcFile.getName());
                        if (AppUtil.copyFileToOther(srcFile.getAbsolutePath(), newDestFile.getAbsolutePath())) {
                            if (newDestFile.exists()) {
                                AppUtil.refreshMediaStore(context, newDestFile);
                                if (AppUtil.deleteFile(context, Global.IMAGE_LIST.get(i))) {
                                    dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                                    Global.IMAGE_LIST.remove(i);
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(FMdialog);
            if (mActionMode != null) {
                // Ending the mode ends in removeSelection's notifyDataSetChanged, which is what
                // redraws the grid after this task.
                mActionMode.finish();
            }
            Toast.makeText(context, "Move successful", Toast.LENGTH_SHORT).show();
            checkDataEmpty();
        }
    }

    /**
     * Marks the next onResume as a return from an activity this fragment opened, so the list is
     * kept rather than loaded again.
     */
    @Override
    public void startActivity(Intent intent) {
        RESUME_FROM_ACTIVITY = true;
        super.startActivity(intent);
    }

    /**
     * Without the flag, the favourites are loaded again. On first display this runs a second load
     * after the one started in onCreateView. After returning from a launched activity, the current
     * list is only redrawn, or the empty state is shown if the list is empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!RESUME_FROM_ACTIVITY) {
            new FetchAlbumItem().execute();
        } else {
            if (Global.IMAGE_LIST.size() <= 0) {
                rlGNoMedia.setVisibility(View.VISIBLE);
            } else {
                if (FfavouriteAdapter != null)
                    FfavouriteAdapter.notifyDataSetChanged();
            }
        }
        // Cleared in every case, so later resumes load the list again unless startActivity is
        // called again first.
        RESUME_FROM_ACTIVITY = false;
    }

}
