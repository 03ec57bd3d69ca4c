/*
 * Shows the video entries of the shared media list in a grid and runs bulk actions on the ones the
 * user selects. When the view is created, a background task filters Global.CUSTOM_MEDIA_ARRAY_LIST
 * into Global.IMAGE_LIST and sorts it. Only after that does it attach the adapter and the click
 * and multi-choice listeners. The selection is kept in the adapter as a boolean array indexed by
 * list position, plus a sparse set of checked positions, and both are rebuilt each time selection
 * mode starts. The share, copy, move, private and delete tasks read that array on a background
 * thread, then finish the action mode, which clears the selection. Grid column counts come from a
 * stored preference and are applied again on resume and on configuration change.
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
 * The fields below are shared by the nested listeners and tasks, so those classes must stay inner
 * (non-static) classes of this fragment.
 */
@SuppressLint("WrongConstant")
public class FragmentVideo extends Fragment {
    private GridView VgvVideo;
    /**
     * Set from getActivity() in onCreateView and used as the Context by every dialog, toast and
     * task, so none of them may run before the view has been created.
     */
    private Context activity;
    private VideoAdapter VAdapterVideo;
    /**
     * Destination directory path, written by openCopyMoveDialog just before CopyMultiple or
     * MoveMultiple is started; both tasks read it from their background thread.
     */
    private String VparentName;
    /**
     * Non-null exactly while the multi-choice action mode is running: onCreateActionMode sets it
     * and onDestroyActionMode clears it. getView reads it to decide whether to draw selection
     * overlays, and onResume reads it to skip relayout during a selection.
     */
    private ActionMode VActionMode;
    /**
     * Formats the taken time in the detail dialog using the full month name, two-digit day,
     * four-digit year and a 12-hour clock with an AM/PM marker. The locale is fixed to English, so
     * month names do not follow the device language.
     */
    private SimpleDateFormat VdateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * True means the copy/move dialog copies and false means it moves. The popup handler sets it
     * before opening the dialog, and the dialog reads it both for its title and to pick the task.
     */
    private boolean VflagCopy = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.layout_video_fragment, container, false);
        activity = getActivity();
        // bindControl must run before FetchVideoData starts, because the task's onPostExecute sets
        // the adapter on VgvVideo, which bindControl assigns.
        bindControl(view);
        new FetchVideoData().execute();
        return view;
    }

    /**
     * Maps the stored "gridColumn" text to a column count for the current orientation. For
     * example, "2 in portrait(4 in landscape)" gives 4 columns in landscape and 2 in portrait. A
     * stored value matching no case leaves the column count from the layout untouched.
     */
    private void bindControl(View view) {
        VgvVideo = view.findViewById(R.id.gvVideo);
        int orientation = this.getResources().getConfiguration().orientation;
        switch (SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
            case "3 in portrait(5 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    VgvVideo.setNumColumns(5);
                } else {
                    VgvVideo.setNumColumns(3);
                }
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    VgvVideo.setNumColumns(4);
                } else {
                    VgvVideo.setNumColumns(2);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    VgvVideo.setNumColumns(6);
                } else {
                    VgvVideo.setNumColumns(4);
                }
                break;
            // The list choice gives one column in either orientation, so both branches set 1.
            case "1(List)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    VgvVideo.setNumColumns(1);
                } else {
                    VgvVideo.setNumColumns(1);
                }
                break;
        }
        // Modal multiple choice makes a long press start an ActionMode. The listener is null for
        // now; the real MultiChoiceListener is attached only once data has loaded, together with
        // the adapter.
        VgvVideo.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        VgvVideo.setMultiChoiceModeListener(null);
        VgvVideo.setTextFilterEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is relaid out only when no selection is active and an adapter exists. The
        // adapter stays null after a load that found no videos, so an empty grid is left alone.
        if (VActionMode == null && VAdapterVideo != null) {
            int orientation = this.getResources().getConfiguration().orientation;
            // The preference text is first turned into a choice code and then into column counts,
            // giving the same mapping as bindControl. The code stays -1 when nothing matches,
            // which hits no case below and keeps the current column count.
            int choice = -1;
            switch (SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
                case "3 in portrait(5 in landscape)":
                    choice = 2;
                    break;
                case "2 in portrait(4 in landscape)":
                    choice = 1;
                    break;
                case "4 in portrait(6 in landscape)":
                    choice = 3;
                    break;
                case "1(List)":
                    choice = 0;
                    break;
            }
            switch (choice) {
                case 0:
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        VgvVideo.setNumColumns(1);
                    } else {
                        VgvVideo.setNumColumns(1);
                    }
                    break;
                case 1:
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        VgvVideo.setNumColumns(4);
                    } else {
                        VgvVideo.setNumColumns(2);
                    }
                    break;
                case 2:
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        VgvVideo.setNumColumns(5);
                    } else {
                        VgvVideo.setNumColumns(3);
                    }
                    break;
                case 3:
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        VgvVideo.setNumColumns(6);
                    } else {
                        VgvVideo.setNumColumns(4);
                    }
                    break;
            }
            // Redraws the cells on return to this screen, since other screens may have changed
            // entries in the shared list; the redraw is skipped when the list is empty.
            if (Global.IMAGE_LIST.size() > 0) {
                VAdapterVideo.notifyDataSetChanged();
            }
        }
    }

    /**
     * Popup opened from the selection toolbar; it is rebuilt each time the menu icon is tapped.
     */
    PopupMenu VpopupMenu;
    /**
     * Position used by the single-item actions (detail, rename, set as, edit);
     * onItemCheckedStateChanged updates it on every check change.
     */
    int Vposition;
    /**
     * Menu of the current popup. The select-all handler reads this menu's select_all title to
     * decide whether to check or clear every item.
     */
    Menu popup;

    /**
     * Lists the known albums. Picking one copies or moves the checked items into that album's
     * directory; "create new" makes a folder under the gallery directory and uses it instead. Each
     * path closes its dialog before starting the task chosen by VflagCopy. The dialog is not
     * cancelable, so only the Cancel button or a choice closes it.
     */
    public void openCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);
        if (VflagCopy) {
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
        ListView listView = dialog.findViewById(R.id.listViewFolder);
        // The album list is fetched on demand when it is empty, so the folder list is not blank
        // the first time the dialog opens.
        if (Global.ALBUM_LIST_NEW.size() <= 0) {
            AppUtil.fetchAlbum(getActivity());
        }
        listView.setAdapter(new FolderAdapter(activity, Global.ALBUM_LIST_NEW));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismiss.dismissWithCheck(dialog);
                // Each album entry carries a media path, and the destination is that file's
                // directory. For example, a media path of /x/Album/a.mp4 gives /x/Album.
                VparentName = new File(Global.ALBUM_LIST_NEW.get(position).getMediaPath()).getParent();
                if (VflagCopy) {
                    new CopyMultiple().execute();
                } else {
                    new MoveMultiple().execute();
                }
            }
        });
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
                final Dialog newAlbumDialog = new Dialog(activity, R.style.CustomDialog);
                newAlbumDialog.setContentView(R.layout.create_new_folder_dialog);
                final EditText txtNewAlbum = newAlbumDialog.findViewById(R.id.txtNewAlbum);
                newAlbumDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(newAlbumDialog);
                    }
                });
                newAlbumDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String newAlbumName = txtNewAlbum.getText().toString();
                        // An empty name keeps the dialog open, with the error shown on the field.
                        if (newAlbumName.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("ImageAlbum name can not be empty!");
                        } else {

                            // An existing folder with the same name is reused rather than
                            // rejected, so items can be sent into it again.
                            File file = new File(AppUtil.createGalleryDirectory(), newAlbumName);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            VparentName = file.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(newAlbumDialog);
                            if (VflagCopy) {
                                new CopyMultiple().execute();
                            } else {
                                new MoveMultiple().execute();
                            }
                        }
                    }
                });
                newAlbumDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Loads the video subset of the shared media list. onPreExecute and onPostExecute run on the
     * UI thread, while the filtering and sorting run in the background.
     */
    private class FetchVideoData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared list is emptied before the background refill, and the adapter is dropped
            // so that onResume and sortList skip it while the list is being rebuilt.
            Global.IMAGE_LIST.clear();
            VAdapterVideo = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (CustomMedia media : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                // The same media type selects the play icon and the
                // duration label in getView, and blocks editing.
                if (media.getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) Global.IMAGE_LIST.add(media);
            }
            // Sorting happens after filtering and before the adapter exists, so the first drawn
            // grid already uses the helper's order.
            AppUtil.sortImageList(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter and both listeners are attached only when at least one video was found.
            // Otherwise a toast is shown and the grid has no adapter, so taps and selection do
            // nothing.
            if (Global.IMAGE_LIST.size() > 0) {
                VAdapterVideo = null;
                VAdapterVideo = new FragmentVideo.VideoAdapter(getActivity());
                VgvVideo.setAdapter(VAdapterVideo);
                VgvVideo.setOnItemClickListener(new ItemClickListener());
                VgvVideo.setMultiChoiceModeListener(new MultiChoiceListener());

            } else {
                Toast.makeText(getActivity(), "No Image", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A tap either starts selection mode or opens the video, depending on the "flag"
         * preference.
         */
        class ItemClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When "flag" is "1", the tap starts selection through AbsListView's hidden
                // performLongPress, called by reflection, which checks the tapped item and starts
                // the action mode. The flag is then set to "0", so only this one tap is affected.
                // If reflection fails, the stack trace is printed and the flag is still reset.
                if (SharedPreferences.getSharedPrefData(activity, "flag").equalsIgnoreCase("1")) {
                    // Start the selection mode as if the item had been long-pressed
                    try {
                        Method m = AbsListView.class.getDeclaredMethod("performLongPress", new Class[]{View.class, int.class, long.class});
                        m.setAccessible(true);
                        // The id argument is getItem(position), which is the boxed position;
                        // reflection widens it to the long parameter.
                        m.invoke(VgvVideo, new Object[]{view, position, VAdapterVideo.getItem(position)});
                        Field f = AbsListView.class.getDeclaredField("mTouchMode");
                        f.setAccessible(true);
                        f.setInt(VgvVideo, position);
                        // Both the grid and the cell are un-pressed so that the cell does not stay
                        // highlighted after the simulated long press.
                        VgvVideo.setPressed(false);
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
                    SharedPreferences.setSharedPrefData(activity, "flag", "0");

                } else {
                    // When "PlayVideoImd" is "1", the path goes to AppUtil.videoIntent. Otherwise
                    // ShowImageActivity receives only the index, not the path.
                    if (SharedPreferences.getSharedPrefData(activity, "PlayVideoImd").equals("1")) {
                        AppUtil.videoIntent(activity, Global.IMAGE_LIST.get(position).getMediaPath());
                    } else {
                        Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                        intent.putExtra(Global.INT_position, position);
                        startActivity(intent);
                    }

                }

            }
        }

        /**
         * Drives the toolbar selection mode: it keeps the adapter's selection in step with the
         * grid and dispatches toolbar actions.
         */
        class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title shows checked over total, for example "2 / 10".
                final int checkedCount = VgvVideo.getCheckedItemCount();
                mode.setTitle(checkedCount + " / " + VgvVideo.getCount());
                // toggleSelection updates both the boolean array and the sparse set.
                // SparseBooleanArray keeps its keys sorted ascending, so keyAt(0) is the lowest
                // checked position. For example, with positions 4 and 7 checked, Vposition is 4;
                // unchecking 4 makes it 7.
                VAdapterVideo.toggleSelection(position, checked);
                // The single-item actions act on the checked item, not the one just unchecked.
                Vposition = VAdapterVideo.VSelectedItemsIds.size() > 0 ? VAdapterVideo.VSelectedItemsIds.keyAt(0) : position;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The mode is stored first, and resetData allocates fresh selection arrays sized
                // to the current list. The grid creates the mode before it reports the first
                // checked item, so toggleSelection always finds these arrays allocated.
                VActionMode = mode;
                VAdapterVideo.resetData();
                mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The menu icon opens a popup anchored to the toolbar view with id icon_menu. Edit
                // and Set As are always hidden. The select-all title reads "DeSelect" when every
                // item is checked and "Select All" otherwise. With more than one item checked, the
                // single-item actions Detail and Rename are hidden as well.
                switch (item.getItemId()) {
                    case R.id.icon_menu:
                        View menuItemView = getActivity().findViewById(R.id.icon_menu);
                        VpopupMenu = new PopupMenu(getActivity(), menuItemView);
                        VpopupMenu.inflate(R.menu.list_selection_menu);
                        popup = VpopupMenu.getMenu();
                        int allTotal = VAdapterVideo.getCount();
                        // The sparse set holds only checked positions, so its size is the checked
                        // count. For example, 10 of 10 gives "DeSelect" and 3 of 10 gives "Select
                        // All".
                        int checkedCount = VAdapterVideo.VSelectedItemsIds.size();
                        popup.findItem(R.id.Edit_item).setVisible(false);
                        popup.findItem(R.id.SetAs).setVisible(false);
                        popup = VpopupMenu.getMenu();
                        if (checkedCount < allTotal) {
                            popup.findItem(R.id.select_all).setTitle("Select All");
                        } else if (checkedCount == allTotal) {
                            popup.findItem(R.id.select_all).setTitle("DeSelect");
                        }
                        if (VgvVideo.getCheckedItemCount() > 1) {
                            popup.findItem(R.id.Edit_item).setVisible(false);
                            popup.findItem(R.id.Detail).setVisible(false);
                            popup.findItem(R.id.Rename).setVisible(false);
                            popup.findItem(R.id.SetAs).setVisible(false);
                        }
                        VpopupMenu.setOnMenuItemClickListener(new PopupItemClickListener());
                        VpopupMenu.show();
                        break;
                    // Share and delete act on every checked item at once, without the popup.
                    case R.id.menu_share:
                        new ShareMultiple().execute();
                        break;
                    case R.id.menu_delete:
                        new DeleteMultiple().execute();


                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Both selection structures are cleared and VActionMode is nulled, so getView
                // hides every overlay on the next redraw. The tasks call finish only after their
                // background loop has read VitemChecked, because finishing earlier would clear the
                // flags they rely on.
                for (int i = 0; i < VAdapterVideo.VitemChecked.length; i++) {
                    VAdapterVideo.VitemChecked[i] = false;
                }
                VAdapterVideo.removeSelection();
                VActionMode = null;
            }

            /**
             * Handles the popup's actions. The single-item ones use Vposition; copy, move, private
             * and select-all use the whole selection.
             */
            class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        // Shows name, taken time, size and path for the item at Vposition. Videos
                        // hide the width and height rows. For images, inJustDecodeBounds fills
                        // outWidth and outHeight without decoding pixels. Any exception leaves the
                        // fields partly filled, but the dialog still opens.
                        case R.id.Detail:
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
                            dialog.setContentView(R.layout.image_detail_dialog);
                            try {
                                // Writes the outer file field, which Rename and Set As also use.
                                file = new File(Global.IMAGE_LIST.get(Vposition).getMediaPath());
                                ((TextView) dialog.findViewById(R.id.txtTitle)).setText(file.getName());
                                ((TextView) dialog.findViewById(R.id.txtTime)).setText(VdateFormat.format(new Date(Global.IMAGE_LIST.get(Vposition).getMediaTakenMilli())));
                                ((TextView) dialog.findViewById(R.id.txtSize)).setText(AppUtil.getFileSize(file.length()));
                                ((TextView) dialog.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());
                                if (Global.IMAGE_LIST.get(Vposition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                    dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                                    dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(Global.IMAGE_LIST.get(Vposition).getMediaPath(), options);
                                    ((TextView) dialog.findViewById(R.id.txtWidth)).setText(options.outWidth + "");
                                    ((TextView) dialog.findViewById(R.id.txtHeight)).setText(options.outHeight + "");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogDismiss.dismissWithCheck(dialog);
                                }
                            });
                            dialog.show();
                            break;
                        case R.id.copy_item:
                            // VflagCopy must be set before the dialog opens, because the dialog
                            // reads it for its title and again when a folder is picked.
                            VflagCopy = true;
                            openCopyMoveDialog();
                            break;
                        case R.id.Move_item:
                            VflagCopy = false;
                            openCopyMoveDialog();
                            break;
                        case R.id.Add_to_private:
                            new AddPrivateMultiple().execute();
                            break;
                        case R.id.Edit_item:
                            // Edit is hidden in the popup but still guarded here: a video entry
                            // only shows a toast.
                            if (Global.IMAGE_LIST.get(Vposition).getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                Intent intent = new Intent(activity, EditorActivity.class);
                                intent.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(Vposition).getMediaPath());
                                startActivity(intent);
                            } else {
                                Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Pre-fills the field with the name without its extension. For example,
                        // "clip.mp4" gives "clip", with the cursor at the end. A name with no dot
                        // makes lastIndexOf return -1, so substring throws; the exception is
                        // caught and the field stays empty.
                        case R.id.Rename:
                            final Dialog dialogRenameVideo = new Dialog(getActivity(), R.style.CustomDialog);
                            dialogRenameVideo.setContentView(R.layout.dialog_for_rename);
                            final TextView txtDialogCancelVideo = dialogRenameVideo.findViewById(R.id.txtDialogCancel);
                            final TextView txtDialogConfirmVideo = dialogRenameVideo.findViewById(R.id.txtDialogConfirm);
                            final EditText txtRenameVideo = dialogRenameVideo.findViewById(R.id.txtRename);
                            try {
                                file = new File(Global.IMAGE_LIST.get(Vposition).getMediaPath());
                                String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                                txtRenameVideo.setText(name);
                                txtRenameVideo.setSelection(name.length());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            txtDialogCancelVideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogDismiss.dismissWithCheck(dialogRenameVideo);
                                }
                            });
                            txtDialogConfirmVideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        String newName = txtRenameVideo.getText().toString();
                                        if (newName.isEmpty()) {
                                            txtRenameVideo.requestFocus();
                                            txtRenameVideo.setError("Image name can not be empty!");
                                        } else {
                                            // The original extension is appended to the typed
                                            // name. For example, "trip" plus ".mp4" gives
                                            // "trip.mp4". The extension comes from the file field
                                            // set when the dialog opened.
                                            String newFileName = newName + file.getName().substring(file.getName().lastIndexOf("."));
                                            String renamedPath = AppUtil.renameFile(getActivity(), Global.IMAGE_LIST.get(Vposition), newFileName);
                                            // AppUtil.renameFile returns the new path, or null on
                                            // failure. On success the list entry is repointed in
                                            // place and the dialog closes; on null a toast asks
                                            // for another name and the dialog stays open.
                                            if (renamedPath != null) {
                                                Global.IMAGE_LIST.get(Vposition).setMediaPath(renamedPath);
                                                DialogDismiss.dismissWithCheck(dialogRenameVideo);
                                            } else {
                                                Toast.makeText(getActivity(), "Try different name", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            dialogRenameVideo.show();
                            break;
                        case R.id.SetAs:
                            try {
                                // Offers the file to other apps through ACTION_ATTACH_DATA, with
                                // an image MIME type, via a chooser titled "Set as".
                                file = new File(Global.IMAGE_LIST.get(Vposition).getMediaPath());
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setDataAndType(Uri.fromFile(file), "image/*");
                                intent.putExtra("mimeType", "image/*");
                                activity.startActivity(Intent.createChooser(intent, "Set as"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            break;
                        case R.id.select_all:
                            // The branch follows the title set when the popup opened: "DeSelect"
                            // clears every item, and anything else checks every item. Each pass
                            // writes both the adapter flags and the grid's checked state, and the
                            // grid in turn reports each change to onItemCheckedStateChanged.
                            if (popup.findItem(R.id.select_all).getTitle() != "Select All"
                                    && popup.findItem(R.id.select_all).getTitle() == "DeSelect") {
                                for (int i = 0; i < VAdapterVideo.VitemChecked.length; i++) {
                                    VAdapterVideo.VitemChecked[i] = false;
                                    VgvVideo.setItemChecked(i, false);
                                }
                            } else {
                                for (int i = 0; i < VAdapterVideo.VitemChecked.length; i++) {
                                    VAdapterVideo.VitemChecked[i] = true;
                                    VgvVideo.setItemChecked(i, true);
                                }
                            }
                    }

                    return false;
                }

            }
        }
    }

    private void checkDataEmpty() {
        Global.IMAGE_LIST.size();
    }

    File file;

    /**
     * Cell identity is the position: getItem and getItemId both return it, and getCount reads the
     * live shared list. Any change to Global.IMAGE_LIST must therefore be followed by
     * notifyDataSetChanged.
     */
    private class VideoAdapter extends BaseAdapter {

        /**
         * Per-position checked flags. The length is fixed by resetData when selection starts, and
         * the tasks loop over this length rather than the current list size.
         */
        public boolean[] VitemChecked;

        Context context;
        /**
         * Holds only the checked positions, in ascending key order, and stays null until resetData
         * runs.
         */
        private SparseBooleanArray VSelectedItemsIds;


        public VideoAdapter(Context context) {

            this.context = context;
        }

        @Override
        public int getCount() {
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
         * Needs resetData to have run first; onCreateActionMode guarantees that. The redraw shows
         * or hides the checked overlay.
         */
        public void toggleSelection(int position, boolean value) {

            VitemChecked[position] = value;
            if (value)
                VSelectedItemsIds.put(position, value);
            else VSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Clears only the sparse set; onDestroyActionMode clears the boolean array itself before
         * calling this.
         */
        public void removeSelection() {
            VSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        public void resetData() {
            VitemChecked = new boolean[Global.IMAGE_LIST.size()];
            VSelectedItemsIds = new SparseBooleanArray();
        }

        /**
         * Lombok's SneakyThrows lets checked exceptions pass out without a throws clause. Cells
         * are recycled through ViewHolder, and the checked overlay is visible only while selection
         * mode runs and the item's flag is true.
         */
        @SneakyThrows
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.album_item_adapter_video, null);
                holder = new ViewHolder();
                holder.VimgView = view.findViewById(R.id.imgView);
                holder.VimgVideo = view.findViewById(R.id.imgVideo);
                holder.VllSelected = view.findViewById(R.id.llSelected);
                holder.VtextView = view.findViewById(R.id.txtvideoduration);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Skips binding when the shared list is empty, so the get(i) calls below are not
            // reached.
            if (Global.IMAGE_LIST.size() > 0) {
                if (VActionMode == null) {
                    holder.VllSelected.setVisibility(View.GONE);
                } else {
                    if (VitemChecked[i]) {
                        holder.VllSelected.setVisibility(View.VISIBLE);

                    } else {
                        holder.VllSelected.setVisibility(View.GONE);
                    }
                }
                // Both branches load the thumbnail through Glide from the media path. The play
                // icon and the duration label are shown only for video entries.
                if (Global.IMAGE_LIST.get(i).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    holder.VimgVideo.setVisibility(View.VISIBLE);
                    Glide.with(context).load(Global.IMAGE_LIST.get(i).getMediaPath()).into(holder.VimgView);

                    // The duration is read synchronously for each video cell as it is bound. The
                    // value is in milliseconds, e.g. 65000 for a 65-second clip.
                    // A file with no readable duration leaves the label empty.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(context, Uri.fromFile(new File(Global.IMAGE_LIST.get(i).getMediaPath())));
                        // extractMetadata can return null. Long.parseLong then throws
                        // NumberFormatException, a RuntimeException, which the catch turns into an
                        // empty label.
                        long timeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        holder.VtextView.setText(AppUtil.milliSecondsToTimer(timeInMillisec));
                    } catch (RuntimeException e) {
                        holder.VtextView.setText("");
                    } finally {
                        // Releasing in finally frees the retriever whether or not the read
                        // succeeded.
                        retriever.release();
                    }
                } else {
                    // Non-video entries hide the play icon.
                    holder.VimgVideo.setVisibility(View.GONE);
                    Glide.with(context).load(Global.IMAGE_LIST.get(i).getMediaPath()).into(holder.VimgView);
                }

            }

            return view;
        }

        /**
         * Caches the four child views on the cell's tag, so recycled cells skip findViewById.
         */
        public class ViewHolder {
            ImageView VimgView;
            ImageView VimgVideo;
            TextView VtextView;
            RelativeLayout VllSelected;
        }
    }

    // share the selected files with other apps
    private class ShareMultiple extends AsyncTask<Void, Void, Void> {
        /**
         * Uris collected on the background thread and handed to AppUtil.shareMultipleFile in
         * onPostExecute.
         */
        ArrayList shareList = new ArrayList();
        Dialog VSdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            VSdialog = new Dialog(activity, R.style.CustomDialog);
            VSdialog.setContentView(R.layout.custom_progress_dialog);
            VSdialog.setCancelable(false);
            VSdialog.show();
            shareList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < VAdapterVideo.VitemChecked.length; i++) {
                try {
                    if (VAdapterVideo.VitemChecked[i]) {
                        File videoFile = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        try {
                            // A FileProvider content Uri is tried first. If getUriForFile throws,
                            // the plain file Uri is added instead, so the item is still shared.
                            Uri shareUri = FileProvider.getUriForFile(
                                    activity, "com.draronor.arabmenphotosuit.vq1.provider",
                                    videoFile);
                            shareList.add(shareUri);

                        } catch (Exception e) {
                            e.printStackTrace();
                            shareList.add(Uri.fromFile(videoFile));

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(VSdialog);
            // The mode is finished only after the loop has read the flags; then the collected list
            // is shared.
            if (VActionMode != null) {
                VActionMode.finish();
            }
            AppUtil.shareMultipleFile(activity, shareList);
        }
    }

    /**
     * Moves each checked video into VparentName. The DBHelper is opened in onPreExecute and closed
     * in onPostExecute, so this task owns it.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
        DBHelper dbHelper;
        Dialog VMdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            VMdialog = new Dialog(activity, R.style.CustomDialog);
            VMdialog.setContentView(R.layout.custom_progress_dialog);
            VMdialog.setCancelable(false);
            VMdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // For each checked item, the order is: copy, confirm the copy exists, tell the
                // media store about it, then delete the original. Only after a successful delete
                // is the favorite row dropped and the entry repointed to the new path; the entry
                // itself stays in the list. A failed copy changes nothing, and an exception stops
                // the remaining items.
                for (int i = VAdapterVideo.VitemChecked.length - 1; i >= 0; i--) {
                    if (VAdapterVideo.VitemChecked[i]) {
                        File sourceFile = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File fileOther = new File(VparentName, sourceFile.getName());
                        if (AppUtil.copyFileToOther(sourceFile.getAbsolutePath(), fileOther.getAbsolutePath())) {
                            if (fileOther.exists()) {
                                AppUtil.refreshMediaStore(activity, fileOther);
                                if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
                                    dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                                    Global.IMAGE_LIST.get(i).setMediaPath(fileOther.getAbsolutePath());
                                }
                            }

                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(VMdialog);
            if (VActionMode != null) {
                VActionMode.finish();
            }
            Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
            checkDataEmpty();

        }
    }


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
                for (int i = VAdapterVideo.VitemChecked.length - 1; i >= 0; i--) {
                    if (VAdapterVideo.VitemChecked[i]) {
                        try {
                            dbHelper.addToFavorite(Global.IMAGE_LIST.get(i));
                        } catch (SQLiteConstraintException ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();
            if (VActionMode != null) {
                VActionMode.finish();
            }
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
        }
    }

    private class DeleteMultiple extends AsyncTask<Void, Void, Void> {
        DBHelper dbHelper;
        Dialog VDdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Owned by this task: opened here and closed in onPostExecute.
            dbHelper = new DBHelper(activity);
            VDdialog = new Dialog(activity, R.style.CustomDialog);
            VDdialog.setContentView(R.layout.custom_progress_dialog);
            VDdialog.setCancelable(false);
            VDdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Goes from high to low index because entries are removed by index. For example,
                // with positions 2 and 5 of 6 checked, removing 5 first leaves 0 to 4 in place, so
                // index 2 still names the checked entry.
                for (int i = VAdapterVideo.VitemChecked.length - 1; i >= 0; i--) {
                    if (VAdapterVideo.VitemChecked[i]) {
                        // The favorite row is removed while the entry is still in the list,
                        // because its id is read from it. An entry is removed only when
                        // AppUtil.deleteFile returns true.
                        if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                            Global.IMAGE_LIST.remove(i);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(VDdialog);
            if (VActionMode != null) {
                VActionMode.finish();
            }
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            // The grid redraws from the shortened shared list after the mode has cleared the
            // selection.
            VAdapterVideo.notifyDataSetChanged();
            checkDataEmpty();

        }
    }

    /**
     * Sorts the shared list again and redraws; the adapter must already exist.
     */
    public void sortList() {
        AppUtil.sortImageList(getActivity());
        VAdapterVideo.notifyDataSetChanged();
    }

    /**
     * Moves checked videos into the private store, with the database helper owned by this task.
     */
    private class AddPrivateMultiple extends AsyncTask<Void, Void, Void> {
        DBHelper dbHelper;
        Dialog Vpdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            Vpdialog = new Dialog(activity, R.style.CustomDialog);
            Vpdialog.setContentView(R.layout.custom_progress_dialog);
            Vpdialog.setCancelable(false);
            Vpdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = VAdapterVideo.VitemChecked.length - 1; i >= 0; i--) {
                    if (VAdapterVideo.VitemChecked[i]) {
                        File source = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        // The private copy stays in the same directory under a 30-character random
                        // name, with no extension appended. Like DeleteMultiple, the loop runs
                        // from high to low index because entries are removed.
                        File dest = new File(source.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        // Order matters here. First copy to the new name, then confirm the copy
                        // exists, then delete the original, record the private entry with the new
                        // path, drop the favorite, and finally remove the list entry. The list
                        // entry is read by each step before it is removed. If the original cannot
                        // be deleted, the copy is dropped and the video stays public.
                        if (AppUtil.copyFileToOther(source.getAbsolutePath(), dest.getAbsolutePath())) {
                            if (dest.exists()) {
                                if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
                                    dbHelper.addToPrivate(Global.IMAGE_LIST.get(i), dest.getAbsolutePath());
                                    dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                                    Global.IMAGE_LIST.remove(i);
                                } else {
                                    dest.delete();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(Vpdialog);
            dbHelper.close();
            if (VActionMode != null) {
                VActionMode.finish();
            }
            Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
            VAdapterVideo.notifyDataSetChanged();
            checkDataEmpty();

        }
    }

    /**
     * Copies each checked video into VparentName under its current file name, leaving the shared
     * list and the originals unchanged. The media store is refreshed only when the copy exists
     * afterwards, and the loop direction does not matter here.
     */
    private class CopyMultiple extends AsyncTask<Void, Void, Void> {
        Dialog VCdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            VCdialog = new Dialog(activity, R.style.CustomDialog);
            VCdialog.setContentView(R.layout.custom_progress_dialog);
            VCdialog.setCancelable(false);
            VCdialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                for (int i = VAdapterVideo.VitemChecked.length - 1; i >= 0; i--) {
                    if (VAdapterVideo.VitemChecked[i]) {
                        File sourceFile = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File fileOther = new File(VparentName, sourceFile.getName());
                        if (AppUtil.copyFileToOther(sourceFile.getAbsolutePath(), fileOther.getAbsolutePath())) {
                            if (fileOther.exists()) {
                                AppUtil.refreshMediaStore(activity, fileOther);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(VCdialog);
            if (VActionMode != null) {
                VActionMode.finish();
            }
            Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Applies the column preference again for the new orientation, using the same mapping as
     * bindControl. For example, "4 in portrait(6 in landscape)" rotated to landscape gives 6
     * columns.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        switch (SharedPreferences.getSharedPrefData(activity, "gridColumn")) {

            case "1(List)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    VgvVideo.setNumColumns(1);
                } else {
                    VgvVideo.setNumColumns(1);
                }
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    VgvVideo.setNumColumns(4);
                } else {
                    VgvVideo.setNumColumns(2);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    VgvVideo.setNumColumns(5);
                } else {
                    VgvVideo.setNumColumns(3);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    VgvVideo.setNumColumns(6);
                } else {
                    VgvVideo.setNumColumns(4);
                }
                break;
        }
    }
}
