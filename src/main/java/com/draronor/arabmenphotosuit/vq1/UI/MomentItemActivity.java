/*
 * Shows the photos and videos of one moment in a grid and lets the user open, sort, select and act
 * on them. A moment is all media whose taken-time string equals the TIMESTAMP extra.
 * FetchMomentItem filters Global.CUSTOM_MEDIA_ARRAY_LIST on a worker thread and refills the shared
 * Global.IMAGE_LIST, which the adapter, the started viewers and every action index by grid
 * position. A long press, or a tap after the Edit menu entry, starts a modal selection whose state
 * lives in the adapter's itemChecked array and id map. The share, delete, copy, move and private
 * tasks scan that array off the UI thread and finish the action mode only afterwards, because
 * finishing it clears the array. The column count follows the gridColumn preference and the
 * current orientation.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.draronor.arabmenphotosuit.vq1.Adapters.FolderAdapter;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.RandomStringGenerator;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the click listener for the Sort and Setting entries of the overflow popup, and as the
 * item listener for the selection overflow PopupMenu.
 */
public class MomentItemActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private Activity activity = this;
    private Toolbar toolbar;
    /**
     * position is the grid index last toggled during a selection; Detail, Set as, Rename and Edit
     * act on it, which is why those entries are hidden once more than one item is checked.
     * gridviewCount and CheckedCount hold the totals compared when titling the Select All entry.
     */
    int position, gridviewCount, CheckedCount;
    /**
     * Set by Detail, Set as and Rename; the Rename confirm listener reads it later, so it must
     * still hold the file chosen when that dialog opened.
     */
    File file;
    private int brightness = 255;
    /**
     * Formats the taken time in the Detail dialog with the full English month name, day, year and
     * a 12-hour clock with an AM/PM marker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Set by the Edit menu entry and consumed by the next tap on an item, which turns that tap
     * into the start of a selection.
     */
    boolean flag = false;
    /**
     * Index and view of the last tapped grid cell, written by the item click listener.
     */
    int currentPosition;
    View clickedView;
    /**
     * Destination directory for CopyMultiple and MoveMultiple; the copy/move dialog sets it before
     * it starts either task.
     */
    private String parentName;
    /**
     * True makes the copy/move dialog copy, false makes it move; the menu entry that opens the
     * dialog sets it.
     */
    private boolean flagCopy = true;
    private AdapterMomentItem mAdaptermomentItem;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    private GridView gvMomentItem;
    /**
     * popupMenu is rebuilt each time the selection overflow opens; popup keeps its Menu so the
     * select_all handler can read the title chosen at that moment.
     */
    Menu popup;
    PopupMenu popupMenu;
    /**
     * Non-null only while a modal selection is active; getView, onResume and the tasks' post-steps
     * test it.
     */
    private ActionMode mActionMode;
    /**
     * Moment key read from the launching intent; FetchMomentItem keeps only media whose taken-time
     * string equals it exactly.
     */
    private String TimeStamp;
    /**
     * popupWindow is the overflow popup holding Sort and Setting; sortPopupWindow is the sort
     * chooser opened from it.
     */
    private PopupWindow popupWindow, sortPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The grid and its adapter are created before the fetch task starts, so the task's
        // onPostExecute has an adapter to refresh.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_moment_item2);
        TimeStamp = getIntent().getExtras().getString(Global.TIMESTAMP);
        bindToolbar();
        bindControl();
        loadData();
        if (flag) {
            try {
                Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                method.setAccessible(true);
                method.invoke(gvMomentItem, clickedView, currentPosition, mAdaptermomentItem.getItem(currentPosition));

                Field mTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
                mTouchMode.setAccessible(true);
                mTouchMode.setInt(gvMomentItem, -1);

                gvMomentItem.setPressed(false);
                clickedView.setPressed(false);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            flag = false;
        } else if (clickedView != null) {
            // clickedView is set only by a tap, so opening the screen opens no item by itself.
            if (Global.IMAGE_LIST.get(currentPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                Intent intent = new Intent(activity, ShowImageActivity.class);
                intent.putExtra(Global.INT_position, currentPosition);
                startActivity(intent);
            } else if (Global.IMAGE_LIST.get(currentPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                boolean playVideo = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "PlayVideoImd").equals("1");
                if (playVideo) {
                    AppUtil.videoIntent(activity, Global.IMAGE_LIST.get(currentPosition).getMediaPath());
                } else {
                    Intent intent = new Intent(activity, ShowImageActivity.class);
                    intent.putExtra(Global.INT_position, currentPosition);
                    startActivity(intent);
                }
            }
        }
        // Loads the moment's items asynchronously; until onPostExecute runs, the grid shows
        // whatever Global.IMAGE_LIST already held.
        new FetchMomentItem().execute();
    }

    /******** Bind Control ********/
    private void bindToolbar() {
        // Installs the toolbar as the action bar with a custom back icon; the home button is
        // routed to onBackPressed in onOptionsItemSelected.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText("Moment");
    }

    private void bindControl() {
        gvMomentItem = findViewById(R.id.gvMomentItem);
    }

    private void loadData() {
        Log.i("Gallery", "DefaultAlbumFragment Loading");
        // The adapter reads Global.IMAGE_LIST directly, so it needs no data of its own at this
        // point.
        mAdaptermomentItem = new AdapterMomentItem(activity);
        gvMomentItem.setAdapter(mAdaptermomentItem);

        int orientation = getResources().getConfiguration().orientation;
        // List mode is one column in both orientations. Each other setting uses its portrait
        // count, or that count plus two in landscape; for example, 3 in portrait becomes 5 in
        // landscape. An unmatched string leaves the column count unchanged.
        switch (com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
            case "1(List)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvMomentItem.setNumColumns(1);
                } else {
                    gvMomentItem.setNumColumns(1);
                }
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvMomentItem.setNumColumns(2);
                } else {
                    gvMomentItem.setNumColumns(4);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvMomentItem.setNumColumns(3);
                } else {
                    gvMomentItem.setNumColumns(5);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvMomentItem.setNumColumns(4);
                } else {
                    gvMomentItem.setNumColumns(6);
                }
                break;

        }
        // With modal multiple choice, a long press starts an action mode driven by the listener
        // set below, and while it lasts, taps check or uncheck items.
        gvMomentItem.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gvMomentItem.setMultiChoiceModeListener(null);
        gvMomentItem.setTextFilterEnabled(true);
        gvMomentItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedView = view;
                currentPosition = position;
                if (flag) {
                    // Edit mode: start multi-selection by simulating a long press on the item
                    try {
                        // performLongPress is a private AbsListView method reached by reflection.
                        // If the lookup or the call fails, the failure is only logged and the tap
                        // does nothing else.
                        Method method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                        method.setAccessible(true);
                        method.invoke(gvMomentItem, view, position, mAdaptermomentItem.getItem(position));

                        Field mTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
                        mTouchMode.setAccessible(true);
                        // -1 is the grid's rest touch mode, as after a finished tap.
                        mTouchMode.setInt(gvMomentItem, -1);

                        // Clears the pressed highlight the simulated long press leaves on the grid
                        // and on the tapped cell.
                        gvMomentItem.setPressed(false);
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
                    // Reset even when the reflection failed, so only the first tap after Edit is
                    // converted.
                    flag = false;
                } else {
                    // Images open the image viewer at this position. Videos,
                    // handled as video throughout this class, either play directly when the
                    // "PlayVideoImd" setting is "1" or open the same viewer. Other types do
                    // nothing on tap.
                    if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        Intent intent = new Intent(activity, ShowImageActivity.class);
                        intent.putExtra(Global.INT_position, position);
                        startActivity(intent);
                    } else if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        boolean playVideo = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "PlayVideoImd").equals("1");
                        if (playVideo) {
                            AppUtil.videoIntent(activity, Global.IMAGE_LIST.get(position).getMediaPath());
                        } else {
                            Intent intent = new Intent(activity, ShowImageActivity.class);
                            intent.putExtra(Global.INT_position, position);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Replaces the null listener set above; this one drives the contextual action bar of the
        // selection.
        gvMomentItem.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The title shows checked over total, for example 3 / 12. The adapter's array and
                // id map are then updated, and this position becomes the target of the single-item
                // actions.
                mode.setTitle(gvMomentItem.getCheckedItemCount() + " / " + gvMomentItem.getCount());
                mAdaptermomentItem.toggleSelection(position, checked);
                MomentItemActivity.this.position = position;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // resetData allocates itemChecked and the id map, sized to the current list. The
                // framework creates the action mode before checking the first item, so
                // toggleSelection finds both already allocated.
                mActionMode = mode;
                mAdaptermomentItem.resetData();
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
                // The action mode stays open after these entries; the tasks end it in their
                // onPostExecute once their work is done.
                switch (item.getItemId()) {
                    case R.id.menu_share:
                        new ShareMultiple().execute();
                        break;
                    case R.id.menu_delete:
                        new DeleteMultiple().execute();
                        break;
                    case R.id.icon_menu:
                        popupMenu = new PopupMenu(activity, findViewById(R.id.icon_menu));
                        popupMenu.setOnMenuItemClickListener(MomentItemActivity.this);
                        popupMenu.inflate(R.menu.list_selection_menu);
                        // Compared to title the toggle entry. Fewer checked than shown gives
                        // Select All, and all checked gives DeSelect; for example, 5 of 5 checked
                        // gives DeSelect.
                        gridviewCount = mAdaptermomentItem.getCount();
                        CheckedCount = mAdaptermomentItem.mSelectedItemsIds.size();
                        popup = popupMenu.getMenu();
                        if (CheckedCount < gridviewCount) {
                            popup.findItem(R.id.select_all).setTitle("Select All");
                        } else if (CheckedCount == gridviewCount) {
                            popup.findItem(R.id.select_all).setTitle("DeSelect");
                        }
                        // Detail, Rename, Set as and Edit act on a single position, so they are
                        // hidden when more than one item is checked.
                        if (gvMomentItem.getCheckedItemCount() > 1) {
                            popup.findItem(R.id.Edit_item).setVisible(false);
                            popup.findItem(R.id.Detail).setVisible(false);
                            popup.findItem(R.id.Rename).setVisible(false);
                            popup.findItem(R.id.SetAs).setVisible(false);
                        }
                        popupMenu.show();
                        break;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clear all selections when the contextual action bar is removed
                for (int i = 0; i < mAdaptermomentItem.itemChecked.length; i++) {
                    mAdaptermomentItem.itemChecked[i] = false;
                }
                // Clears the id map and requests a redraw. That redraw runs after mActionMode is
                // cleared on the next line, so getView then hides every selection overlay.
                mAdaptermomentItem.removeSelection();
                mActionMode = null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped during a selection and before the adapter exists. Otherwise gridColumn is
        // re-read, so a setting changed on another screen applies when the user returns.
        if (mActionMode == null && mAdaptermomentItem != null) {
            int orientation = getResources().getConfiguration().orientation;
            // -1 marks an unrecognised preference string, which matches no case below and leaves
            // the column count unchanged.
            int value = -1;
            switch (com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
                case "1(List)":
                    value = 0;
                    break;
                case "2 in portrait(4 in landscape)":
                    value = 1;
                    break;
                case "3 in portrait(5 in landscape)":
                    value = 2;
                    break;
                case "4 in portrait(6 in landscape)":
                    value = 3;
                    break;
            }
            switch (value) {
                case 0:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gvMomentItem.setNumColumns(1);
                    } else {
                        gvMomentItem.setNumColumns(1);
                    }
                    break;
                case 1:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gvMomentItem.setNumColumns(2);
                    } else {
                        gvMomentItem.setNumColumns(4);
                    }
                    break;
                case 2:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gvMomentItem.setNumColumns(3);
                    } else {
                        gvMomentItem.setNumColumns(5);
                    }
                    break;
                case 3:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        gvMomentItem.setNumColumns(4);
                    } else {
                        gvMomentItem.setNumColumns(6);
                    }
                    break;

            }
            // Redraws so that changes made to Global.IMAGE_LIST while this screen was hidden show
            // up.
            if (Global.IMAGE_LIST.size() > 0)
                mAdaptermomentItem.notifyDataSetChanged();
        }
    }

    private void checkDataEmpty() {
        // Called after the tasks that remove items; it leaves the screen once the moment has no
        // media left.
        if (Global.IMAGE_LIST.size() <= 0) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    public void openCopyMoveDialog() {
        // Lets the user pick a destination for the checked items, either an existing album or a
        // new folder, and stores it in parentName. It then starts the copy or move task chosen by
        // flagCopy. Back and outside taps do not close it; only Cancel or a choice does.
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        dialog.setCancelable(false);
        if (flagCopy) {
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

        ListView listViewFolder = dialog.findViewById(R.id.listViewFolder);
        // Fills Global.ALBUM_LIST_NEW first when it is empty, so the folder list has something to
        // show.
        if (Global.ALBUM_LIST_NEW.size() <= 0) {
            AppUtil.fetchAlbum(activity);
        }
        listViewFolder.setAdapter(new FolderAdapter(activity, Global.ALBUM_LIST_NEW));
        listViewFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismiss.dismissWithCheck(dialog);
                // An album's media path names a file inside the album, so the parent directory of
                // that file is the destination.
                File file = new File(Global.ALBUM_LIST_NEW.get(position).getMediaPath());
                parentName = file.getParent();
                if (flagCopy) {
                    new CopyMultiple().execute();
                } else {
                    new MoveMultiple().execute();
                }
            }
        });

        // Create new closes the picker and opens a name dialog. Its confirm step sets parentName
        // and starts the same task a picked album would.
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
                final Dialog newFolderDialog = new Dialog(activity, R.style.CustomDialog);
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
                        // An empty name is refused with an inline error, and the name dialog stays
                        // open.
                        if (folderName.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("ImageAlbum name can not be empty!");
                        } else {
                            // New folders go under AppUtil.createGalleryDirectory(); an existing
                            // folder with the same name is reused as it is.
                            File myDir = new File(AppUtil.createGalleryDirectory(), folderName);
                            if (!myDir.exists()) {
                                myDir.mkdir();
                            }

                            parentName = myDir.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(newFolderDialog);
                            if (flagCopy) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_edit:
                // Edit mode: the next tap on an item starts a selection instead of opening the
                // item.
                flag = true;
                break;
            case R.id.menu_slide_show:
                Intent intent = new Intent(activity, ImageSlideShowActivity.class);
                // The slide show starts at the first item in the current list order.
                intent.putExtra(Global.INT_position, 0);
                startActivity(intent);
                break;

            case R.id.icon_menu:

                View menuIcon = activity.findViewById(R.id.icon_menu);
                View menuView = LayoutInflater.from(activity).inflate(
                        R.layout.menu_setting_dialog, null);
                // The shared popup layout's duplicate-photo entry is hidden on this screen; Sort
                // and Setting are handled in onClick.
                menuView.findViewById(R.id.duplicate_photo).setVisibility(View.GONE);
                menuView.findViewById(R.id.Sort).setOnClickListener(this);
                menuView.findViewById(R.id.Setting).setOnClickListener(this);


                final android.view.Window window = activity.getWindow();

                popupWindow = new PopupWindow(menuView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Focusable and outside-touchable, so a tap outside it or the back key dismisses
                // it, and the dismiss listener then runs.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                popupWindow
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                android.view.WindowManager.LayoutParams params = window.getAttributes();
                                params.alpha = 1.0f;
                                window.setAttributes(params);
                            }
                        });

                // Screen coordinates for the popup, computed by AppUtil.getViewCoordinates from
                // the overflow icon and the popup content.
                int[] loc_int = AppUtil.getViewCoordinates(
                        menuIcon.findViewById(R.id.icon_menu), menuView);

                // Dims the activity window to 70% opacity while the popup is shown; the dismiss
                // listener above restores full opacity.
                android.view.WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);

                popupWindow.showAtLocation(menuView, Gravity.TOP | Gravity.START, loc_int[0], loc_int[1]);


                break;

            case R.id.menu_setting:
                startActivity(new Intent(activity, ActivitySetting.class));
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles the selection overflow menu. The single-item entries use position, the index
        // toggled most recently.
        switch (item.getItemId()) {
            case R.id.Detail:
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.image_detail_dialog);
                try {
                    // Any failure while filling the fields is logged, and the dialog still opens
                    // with whatever fields were filled before the failure.
                    file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
                    ((TextView) dialog.findViewById(R.id.txtTitle)).setText(file.getName());
                    ((TextView) dialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(Global.IMAGE_LIST.get(position).getMediaTakenMilli())));
                    ((TextView) dialog.findViewById(R.id.txtSize)).setText(AppUtil.getFileSize(file.length()));
                    ((TextView) dialog.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());
                    if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        // Videos hide the width and height rows.
                        dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode reads the width and height from the file header
                        // without loading any pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(Global.IMAGE_LIST.get(position).getMediaPath(), options);
                        ((TextView) dialog.findViewById(R.id.txtWidth)).setText(options.outWidth + "");
                        ((TextView) dialog.findViewById(R.id.txtHeight)).setText(options.outHeight + "");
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



            case R.id.SetAs:
                try {

                    file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The file is passed as a content URI from the app's FileProvider with a read
                    // grant, so the app chosen in the chooser can open it.
                    intent.setDataAndType(FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.Rename:

                final Dialog dialogRename = new Dialog(activity, R.style.CustomDialog);
                dialogRename.setContentView(R.layout.dialog_for_rename);
                TextView txtDialogCancel = dialogRename.findViewById(R.id.txtDialogCancel);
                TextView txtDialogConfirm = dialogRename.findViewById(R.id.txtDialogConfirm);
                final EditText txtRename = dialogRename.findViewById(R.id.txtRename);
                try {
                    file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
                    // Prefills the name without its extension, so beach.jpg gives beach. A name
                    // with no dot makes substring throw; the exception is logged and the field is
                    // left empty.
                    String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
                    txtRename.setText(fileName);
                    txtRename.setSelection(fileName.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialogRename);
                    }
                });
                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String newName;
                        try {
                            newName = txtRename.getText().toString();
                            if (newName.isEmpty()) {
                                txtRename.requestFocus();
                                txtRename.setError("Image name can not be empty!");
                            } else {
                                String fileName = file.getName();
                                // Reattaches the original extension, using the file field set when
                                // the dialog opened; entering sunset for beach.jpg produces
                                // sunset.jpg.
                                fileName = newName + fileName.substring(fileName.lastIndexOf("."), fileName.length());
                                // renameFile returns the new path, or null when the rename did not
                                // happen; null shows a toast and keeps the dialog open.
                                String newPath = AppUtil.renameFile(activity, Global.IMAGE_LIST.get(position), fileName);
                                if (newPath != null) {
                                    // Only the in-memory path of the entry is updated, and the
                                    // grid shows it on its next redraw.
                                    Global.IMAGE_LIST.get(position).setMediaPath(newPath);
                                    DialogDismiss.dismissWithCheck(dialogRename);
                                } else {
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialogRename.show();
                break;

            case R.id.Edit_item:

                // Only images go to the editor; videos get a toast instead.
                if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(activity, EditorActivity.class);
                    intent.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(position).getMediaPath());
                    startActivity(intent);
                }
                break;

            case R.id.select_all:

                // A DeSelect title unchecks every item; any other title checks every item. Each
                // setItemChecked call also reaches onItemCheckedStateChanged above, which keeps
                // the id map and the title in step with the array.
                if (popup.findItem(R.id.select_all).getTitle() != "Select All"
                        && popup.findItem(R.id.select_all).getTitle() == "DeSelect") {
                    for (int i = 0; i < mAdaptermomentItem.itemChecked.length; i++) {
                        mAdaptermomentItem.itemChecked[i] = false;
                        gvMomentItem.setItemChecked(i, false);
                    }
                } else {
                    for (int i = 0; i < mAdaptermomentItem.itemChecked.length; i++) {
                        mAdaptermomentItem.itemChecked[i] = true;
                        gvMomentItem.setItemChecked(i, true);
                    }
                }
                break;

            case R.id.copy_item:
                // flagCopy is read twice: once for the dialog title, and again when a destination
                // is chosen, to pick the task.
                flagCopy = true;
                openCopyMoveDialog();
                break;

            case R.id.Add_to_private:
                // Moves the checked files into private storage; see AddPrivateMultiple.
                new AddPrivateMultiple().execute();
                break;

            case R.id.Move_item:
                flagCopy = false;
                openCopyMoveDialog();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.Sort:

                View menuIcon = activity.findViewById(R.id.icon_menu);
                View popUpView = LayoutInflater.from(activity).inflate(
                        R.layout.menu_sorting_popup_dialog,
                        null);

                // The overflow popup closes first, so only the sort chooser is on screen.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                final android.view.Window window = activity.getWindow();

                sortPopupWindow = new PopupWindow(popUpView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sortPopupWindow.setFocusable(true);
                sortPopupWindow.setOutsideTouchable(true);
                sortPopupWindow.setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                // Drops the chooser below the overflow icon, shifted 5 pixels to the left.
                sortPopupWindow.showAsDropDown(menuIcon, -5, 0);
                sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1.0f;
                        window.setAttributes(params);
                    }
                });

                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);
                RadioGroup rgSortType = popUpView.findViewById(R.id.rgSortType);
                String sortType = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "sortType");
                // Preselects the radio button whose label matches the stored sortType, ignoring
                // case; an unknown value leaves the group as it was inflated.
                if (sortType.equalsIgnoreCase("Name asc (A-Z)")) {
                    rgSortType.check(R.id.rbTitleasc);
                } else if (sortType.equalsIgnoreCase("Name desc (Z-A)")) {
                    rgSortType.check(R.id.rbTitledesc);
                } else if (sortType.equalsIgnoreCase("Time asc (A-Z)")) {
                    rgSortType.check(R.id.rbTimeasc);
                } else if (sortType.equalsIgnoreCase("Time desc(Z-A)")) {
                    rgSortType.check(R.id.rbTimedesc);
                } else if (sortType.equalsIgnoreCase("Size asc (A-Z)")) {
                    rgSortType.check(R.id.rbsizeasc);
                } else if (sortType.equalsIgnoreCase("Size desc (Z-A)")) {
                    rgSortType.check(R.id.rbsizedesc);
                }
                final RadioButton rbnameasc = popUpView.findViewById(R.id.rbTitleasc);
                final RadioButton rbnamedesc = popUpView.findViewById(R.id.rbTitledesc);
                final RadioButton rbtimeasc = popUpView.findViewById(R.id.rbTimeasc);
                final RadioButton rbtimedsc = popUpView.findViewById(R.id.rbTimedesc);
                final RadioButton rbsizeasc = popUpView.findViewById(R.id.rbsizeasc);
                final RadioButton rbsizedsc = popUpView.findViewById(R.id.rbsizedesc);

                rbnameasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button stores its own label as sortType, and that label must match
                        // the strings tested above for the next preselection. It then re-sorts
                        // Global.IMAGE_LIST, closes the chooser and redraws the grid.
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnameasc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdaptermomentItem.notifyDataSetChanged();
                    }
                });
                rbnamedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnamedesc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdaptermomentItem.notifyDataSetChanged();
                    }
                });
                rbtimeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimeasc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdaptermomentItem.notifyDataSetChanged();
                    }
                });
                rbtimedsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimedsc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdaptermomentItem.notifyDataSetChanged();
                    }
                });
                rbsizeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizeasc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdaptermomentItem.notifyDataSetChanged();
                    }
                });
                rbsizedsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizedsc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdaptermomentItem.notifyDataSetChanged();
                    }
                });


                break;

            case R.id.Setting:
                // Opens settings and then closes the overflow popup if it is still showing.
                startActivity(new Intent(activity, ActivitySetting.class));

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the same mapping as onResume and runs when the activity is told of a configuration
        // change instead of being recreated. Unlike onResume, it also runs during a selection.
        int orientation = getResources().getConfiguration().orientation;
        int value = -1;
        switch (com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
            case "1(List)":
                value = 0;
                break;
            case "2 in portrait(4 in landscape)":
                value = 1;
                break;
            case "3 in portrait(5 in landscape)":
                value = 2;
                break;
            case "4 in portrait(6 in landscape)":
                value = 3;
                break;
        }
        switch (value) {
            case 0:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvMomentItem.setNumColumns(1);
                } else {
                    gvMomentItem.setNumColumns(1);
                }
                break;
            case 1:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvMomentItem.setNumColumns(2);
                } else {
                    gvMomentItem.setNumColumns(4);
                }
                break;
            case 2:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvMomentItem.setNumColumns(3);
                } else {
                    gvMomentItem.setNumColumns(5);
                }
                break;
            case 3:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvMomentItem.setNumColumns(4);
                } else {
                    gvMomentItem.setNumColumns(6);
                }
                break;

        }
    }

    /**
     * Filters the global media list down to this moment on a worker thread and publishes the
     * result on the UI thread.
     */
    private class FetchMomentItem extends AsyncTask<Void, Void, Void> {
        private final ArrayList<CustomMedia> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Gathers this moment's media apart, so the grid never reads Global.IMAGE_LIST while
            // it changes off the UI thread.
            for (CustomMedia customMedia : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                if (customMedia.getMediaTakenTime().equals(TimeStamp)) {
                    list.add(customMedia);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Refills the shared list in place, so every reader of Global.IMAGE_LIST, the adapter
            // included, sees the moment's items. The list is then sorted with the same call the
            // sort chooser uses, before the redraw.
            Global.IMAGE_LIST.clear();
            Global.IMAGE_LIST.addAll(list);
            AppUtil.sortImageList(activity);
            if (mAdaptermomentItem != null) {
                mAdaptermomentItem.notifyDataSetChanged();
            }
        }
    }

    // Grid adapter for the media of this moment
    private class AdapterMomentItem extends BaseAdapter {
        Context context;
        /**
         * Checked flag per position, sized by resetData when a selection starts. The tasks scan it
         * by index against Global.IMAGE_LIST, so its indexes must refer to the list it was sized
         * from.
         */
        public boolean[] itemChecked;
        /**
         * Holds only the checked positions; its size is the checked count the selection overflow
         * compares with getCount().
         */
        private SparseBooleanArray mSelectedItemsIds;

        public AdapterMomentItem(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Global.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed; the reflective long press passes it as the item
            // id.
            return position;
        }

        public void toggleSelection(int position, boolean value) {
            // Writes both structures so the array and the map agree; for example, unchecking 4
            // sets itemChecked[4] to false and deletes key 4 from the map.
            itemChecked[position] = value;
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Clears only the map; onDestroyActionMode clears the array itself before calling this.
         */
        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        public void resetData() {
            itemChecked = new boolean[Global.IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused through the ViewHolder tag, so every visibility below is
            // set on both branches to clear the state left by the previous item.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.album_item_image_adapter, null);
                viewHolder = new ViewHolder();

                viewHolder.imgView = convertView.findViewById(R.id.imgView);
                viewHolder.imgVideo = convertView.findViewById(R.id.imgVideo);
                viewHolder.llSelected = convertView.findViewById(R.id.llSelected);
                viewHolder.textView = convertView.findViewById(R.id.txtvideoduration);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                if (Global.IMAGE_LIST.size() > 0) {
                    // The checked overlay shows only during a selection, and then only for checked
                    // positions.
                    if (mActionMode == null) {
                        viewHolder.llSelected.setVisibility(View.GONE);
                    } else {
                        if (itemChecked[position]) {
                            viewHolder.llSelected.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.llSelected.setVisibility(View.GONE);
                        }
                    }
                    if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        viewHolder.imgVideo.setVisibility(View.VISIBLE);
                        viewHolder.textView.setVisibility(View.VISIBLE);
                        Glide.with(context).load(Global.IMAGE_LIST.get(position).getMediaPath()).into(viewHolder.imgView);
                        // Reads the video duration from the file's metadata for the label; the
                        // retriever is released in finally even when reading fails.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(context, Uri.fromFile(new File(Global.IMAGE_LIST.get(position).getMediaPath())));
                            // A missing duration makes parseLong throw; the outer catch logs it,
                            // and the thumbnail load has already been started by then.
                            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            viewHolder.textView.setText(AppUtil.milliSecondsToTimer(duration));
                        } finally {
                            retriever.release();
                        }
                    } else {
                        viewHolder.imgVideo.setVisibility(View.GONE);
                        viewHolder.textView.setVisibility(View.GONE);
                        Glide.with(context).load(Global.IMAGE_LIST.get(position).getMediaPath()).into(viewHolder.imgView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {
            ImageView imgView, imgVideo;
            RelativeLayout llSelected;
            TextView textView;
        }
    }

    private class CopyMultiple extends AsyncTask<Void, Void, Void> {
        /**
         * Copies every checked file into parentName under its own name behind a non-cancelable
         * progress dialog, then ends the selection.
         */
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads itemChecked on the worker thread. The selection is finished only in
                // onPostExecute, because finishing it clears this array.
                for (int i = mAdaptermomentItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdaptermomentItem.itemChecked[i]) {
                        File sourceFile = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File newFile = new File(parentName, sourceFile.getName());
                        // The media store is told about the new file only when the copy reports
                        // success and the file exists. One try wraps the whole loop, so an
                        // exception on any item stops the remaining items.
                        if (AppUtil.copyFileToOther(sourceFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                AppUtil.refreshMediaStore(activity, newFile);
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves by copy then delete: each checked file is copied to parentName and registered with the
     * media store, then the original is deleted.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void... params) {
            try {
                // Walks backwards because removing index i shifts later entries down. With items 1
                // and 3 checked, removing 3 first leaves item 1 still at index 1.
                for (int i = mAdaptermomentItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdaptermomentItem.itemChecked[i]) {
                        File sourceFile = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File newFile = new File(parentName, sourceFile.getName());
                        if (AppUtil.copyFileToOther(sourceFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                AppUtil.refreshMediaStore(activity, newFile);
                                // Only a successful delete drops the item from favorites and from
                                // both global lists. Otherwise the copy exists and the original
                                // stays listed.
                                if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
                                    dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                                    Global.CUSTOM_MEDIA_ARRAY_LIST.remove(Global.IMAGE_LIST.get(i));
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            // Finishing the action mode clears the selection and requests a redraw through
            // onDestroyActionMode, which is what refreshes the grid after a move.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
            checkDataEmpty();
        }
    }

    /**
     * Copies each checked file to a name from RandomStringGenerator in the same folder and deletes
     * the original. The item is then recorded with its new path through DBHelper.addToPrivate, and
     * dropped from favorites and both global lists.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddPrivateMultiple extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void... params) {
            try {
                for (int i = mAdaptermomentItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdaptermomentItem.itemChecked[i]) {
                        File sourceFile = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File newFile = new File(sourceFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        if (AppUtil.copyFileToOther(sourceFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                            if (newFile.exists()) {
                                // The result of deleteFile is not tested here: once the copy
                                // exists, the item is recorded as private and removed from the
                                // lists either way.
                                AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i));
                                dbHelper.addToPrivate(Global.IMAGE_LIST.get(i), newFile.getAbsolutePath());
                                dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                                Global.CUSTOM_MEDIA_ARRAY_LIST.remove(Global.IMAGE_LIST.get(i));
                                Global.IMAGE_LIST.remove(i);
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
            mAdaptermomentItem.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Deletes each checked item, walking backwards for the same index reason as the move task.
     * Successful deletions are dropped from favorites and from both global lists.
     */
    private class DeleteMultiple extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void... params) {
            try {
                for (int i = mAdaptermomentItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdaptermomentItem.itemChecked[i]) {
                        if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
                            dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                            Global.CUSTOM_MEDIA_ARRAY_LIST.remove(Global.IMAGE_LIST.get(i));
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            // Redraws before checkDataEmpty, which leaves the screen if nothing remains.
            mAdaptermomentItem.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Collects a URI for each checked file on a worker thread and hands the list to
     * AppUtil.shareMultipleFile.
     */
    private class ShareMultiple extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        ArrayList shareList = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
            shareList.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Walks forward because nothing is removed. Each item has its own try, so a failure
            // skips only that item.
            int i = 0;
            while (i < mAdaptermomentItem.itemChecked.length) {
                try {
                    if (mAdaptermomentItem.itemChecked[i]) {
                        File file = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        try {
                            // Prefers a FileProvider content URI; if getUriForFile throws for this
                            // path, a plain file URI is added instead.
                            shareList.add(FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            shareList.add(Uri.fromFile(file));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(dialog);
            // The selection ends only now, after the scan of itemChecked has finished.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            AppUtil.shareMultipleFile(activity, shareList);
        }
    }
}
