/*
 * Shows the photos and videos of one album in a GridView and runs single and batch actions on
 * them. FetchAlbumItem refills the shared Global.IMAGE_LIST in the background, from the favorites
 * table when Global.flagForFavorite is set and otherwise by bucket id. It then attaches
 * AdapterAlbumItem, the tap listener and the selection callback. The adapter, the popup actions
 * and every batch task index Global.IMAGE_LIST by grid position and read the chosen positions from
 * the adapter's itemChecked array, which is rebuilt each time selection mode starts and cleared
 * when it ends.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.CheckBox;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.draronor.arabmenphotosuit.vq1.Adapters.FolderAdapter;
import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.RandomStringGenerator;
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

/**
 * Listens for the settings popup's Sort and Setting rows through onClick, and for the selection
 * PopupMenu through onMenuItemClick. Both popups are built at run time, so these handlers serve
 * inflated views rather than views in the activity layout.
 */
public class GalleryAlbumItemActivity extends AppCompatActivity
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Kept as a field so the anonymous listeners and the AsyncTask inner classes can pass this
     * activity as the Context for dialogs, intents, preferences and DBHelper.
     */
    private Activity activity = this;
    private Toolbar toolbar;
    /**
     * albumName titles the toolbar. bucketId is the key that FetchAlbumItem compares with each
     * CustomMedia's bucket id to pick this album's items.
     */
    private String albumName, bucketId;
    /**
     * Index of this album's entry in Global.ALBUM_LIST_NEW, updated by onBackPressed when the
     * album has become empty.
     */
    private int albumPosition;
    private GridView gvAlbumItem;
    private AdapterAlbumItem mAdapterAlbumItem;
    /**
     * Non-null only while multi-select mode is open: set in onCreateActionMode and cleared in
     * onDestroyActionMode. getView shows selection overlays only when it is set, onResume skips
     * its refresh while it is set, and the batch tasks finish it when they complete.
     */
    private ActionMode mActionMode;
    /**
     * popupWindow is the Sort/Setting menu opened from the toolbar icon. onClick dismisses it
     * before opening sortPopupWindow, the list of sort choices.
     */
    private PopupWindow popupWindow, sortPopupWindow;
    /**
     * Filled in onActionItemClicked together with gridviewCount, just before the selection popup
     * opens. Comparing the two decides whether the select_all item reads "Select All" or
     * "DeSelect".
     */
    int checkedCount;
    /**
     * Menu of the most recent selection PopupMenu. The select_all branch of onMenuItemClick reads
     * its title back from here.
     */
    Menu popup;
    int gridviewCount;
    /**
     * Container that onStart empties and loadBannerAd fills with a banner view, or hides when
     * building the banner throws.
     */
    RelativeLayout adView;
    /**
     * Last position passed to onItemCheckedStateChanged, whether that change checked or unchecked
     * it. Detail, Rename, SetAs and Edit_item all act on this one index of Global.IMAGE_LIST.
     */
    int position;
    /**
     * Set by Detail, Rename and SetAs. Rename's confirm listener reads it later to take the
     * original extension, so it must still hold the item that was chosen when the dialog opened.
     */
    private File file;
    /**
     * Formats the taken time in the Detail dialog as full English month name, day, year and
     * 12-hour clock with seconds and an AM/PM marker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    PopupMenu popupMenu;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    View tappedView;
    /**
     * Armed by the menu_edit toolbar item. ItemClickListener turns the next tap into the start of
     * multi-select and then clears it again.
     */
    boolean selectOnNextTap = false;
    /**
     * Position of the latest grid tap. It is read back when the reflective long-press needs an
     * item id.
     */
    int currentPosition;
    /**
     * Destination directory for CopyMultiple and MoveMultiple. openCopyMoveDialog sets it before
     * starting either task, and both tasks read it on their background thread.
     */
    private String parentName;
    /**
     * True for copy and false for move. onMenuItemClick sets it before calling openCopyMoveDialog,
     * and that dialog reads it for its title and to pick which task to run.
     */
    private boolean flagCopy = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three extras are read without a null check on getExtras, so the launching intent
        // must carry an album position, an album name and a bucket id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_gallery_album_item);
        this.albumPosition = getIntent().getExtras().getInt(Global.INT_albumPosition);
        this.albumName = getIntent().getExtras().getString(Global.INT_albumName);
        this.bucketId = getIntent().getExtras().getString(Global.INT_bucketId);

        // The toolbar title uses albumName, so the extras must be read first. bindControl must
        // also run before the fetch, because FetchAlbumItem's onPostExecute attaches its adapter
        // and listeners to gvAlbumItem.
        bindToolbar();
        bindControl();

        // Loading is asynchronous. Until onPostExecute runs, mAdapterAlbumItem stays null, and
        // onResume and onBackPressed check for that.
        new FetchAlbumItem().execute();
    }

    /**
     * Puts the back arrow on the support action bar and writes the album name into the toolbar's
     * own title TextView.
     */
    private void bindToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText(albumName);
    }

    /**
     * Sets the grid's column count from the "gridColumn" preference and the current orientation.
     * For example, "2 in portrait(4 in landscape)" gives 2 columns in portrait and 4 otherwise. A
     * stored value that matches no case leaves the count set by the layout. onResume and
     * onConfigurationChanged repeat the same table, so all three must be kept in step.
     */
    private void bindControl() {
        gvAlbumItem = findViewById(R.id.gvAlbumItem);
        int orientation = getResources().getConfiguration().orientation;
        String gridColumn = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "gridColumn");
        switch (gridColumn) {
            case "3 in portrait(5 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    gvAlbumItem.setNumColumns(5);
                } else {
                    gvAlbumItem.setNumColumns(3);
                }
                break;

            case "2 in portrait(4 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    gvAlbumItem.setNumColumns(4);
                } else {
                    gvAlbumItem.setNumColumns(2);
                }
                break;

            case "4 in portrait(6 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    gvAlbumItem.setNumColumns(6);
                } else {
                    gvAlbumItem.setNumColumns(4);
                }
                break;

            // Both branches give one column, so the list layout does not depend on orientation.
            case "1(List)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    gvAlbumItem.setNumColumns(1);
                } else {
                    gvAlbumItem.setNumColumns(1);
                }
                break;
        }

        // Modal multiple choice lets a long press open a contextual action mode. The real
        // callback, ActionModeCallback, is attached only after FetchAlbumItem finds at least one
        // item.
        gvAlbumItem.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gvAlbumItem.setMultiChoiceModeListener(null);
        // Turns on the grid's text filtering.
        gvAlbumItem.setTextFilterEnabled(true);
    }

    /**
     * Reapplies the column preference when the user returns, for example from ActivitySetting. It
     * does nothing before the first load has made an adapter, or while selection mode is open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mActionMode == null) {
            if (mAdapterAlbumItem != null) {
                int orientation = getResources().getConfiguration().orientation;
                String gridColumn = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "gridColumn");
                switch (gridColumn) {
                    case "3 in portrait(5 in landscape)":
                        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                            gvAlbumItem.setNumColumns(5);
                        } else {
                            gvAlbumItem.setNumColumns(3);
                        }
                        break;

                    case "2 in portrait(4 in landscape)":
                        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                            gvAlbumItem.setNumColumns(4);
                        } else {
                            gvAlbumItem.setNumColumns(2);
                        }
                        break;

                    case "4 in portrait(6 in landscape)":
                        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                            gvAlbumItem.setNumColumns(6);
                        } else {
                            gvAlbumItem.setNumColumns(4);
                        }
                        break;

                    case "1(List)":
                        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                            gvAlbumItem.setNumColumns(1);
                        } else {
                            gvAlbumItem.setNumColumns(1);
                        }
                        break;
                }

                // Global.IMAGE_LIST is shared with other screens and can be emptied there. An
                // empty list makes the activity leave through onBackPressed instead of showing an
                // empty grid.
                if (Global.IMAGE_LIST.size() > 0) {
                    mAdapterAlbumItem.notifyDataSetChanged();
                } else {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_sort supplies the toolbar items handled in onOptionsItemSelected: icon_menu,
        // menu_slide_show, menu_edit and menu_setting.
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so that the empty-album bookkeeping runs
        // before finish.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.icon_menu:
                final View view = activity.findViewById(R.id.icon_menu);
                // The shared settings layout is reused here with its duplicate_photo row hidden.
                // Its Sort and Setting rows are routed to this activity's onClick.
                @SuppressLint("InflateParams") View setting_layout = LayoutInflater.from(activity).inflate(R.layout.menu_setting_dialog, null);
                setting_layout.findViewById(R.id.duplicate_photo).setVisibility(View.GONE);
                setting_layout.findViewById(R.id.Sort).setOnClickListener(this);
                setting_layout.findViewById(R.id.Setting).setOnClickListener(this);

                final Window window = activity.getWindow();
                // Focusable and outside-touchable with a transparent background, so a touch
                // outside or the back key closes the popup and fires the dismiss listener.
                popupWindow = new PopupWindow(setting_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Dimming the whole window to 0.7 alpha marks the popup as active. The dismiss
                // listener puts alpha back to 1 whichever way the popup closes.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1f;
                        window.setAttributes(params);
                    }
                });
                // AppUtil.getViewCoordinates works out the screen position of the toolbar's
                // icon_menu view for the inflated layout. showAtLocation places the popup's
                // top-left corner there.
                int[] location = AppUtil.getViewCoordinates(view.findViewById(R.id.icon_menu), setting_layout);
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);
                popupWindow.showAtLocation(setting_layout, Gravity.TOP | Gravity.START, location[0], location[1]);
                break;
            // Opens the slide show at index 0. Only the start index is passed.
            case R.id.menu_slide_show:
                Intent intent = new Intent(activity, ImageSlideShowActivity.class);
                intent.putExtra(Global.INT_position, 0);
                startActivity(intent);
                break;

            // Only arms selectOnNextTap. Selection starts when the user next taps an item, as
            // handled in ItemClickListener.
            case R.id.menu_edit:
                selectOnNextTap = true;
                break;

            case R.id.menu_setting:
                startActivity(new Intent(activity, ActivitySetting.class));
                break;
        }
        // Each handled case breaks and still returns the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the adapter is empty, the entry at albumPosition in Global.ALBUM_LIST_NEW is given the
     * grid's count, which is then 0. The activity finishes in every case, including before the
     * first load when there is no adapter.
     */
    @Override
    public void onBackPressed() {

        if (mAdapterAlbumItem != null) {
            if (mAdapterAlbumItem.getCount() == 0) {
                Global.ALBUM_LIST_NEW.remove(albumName);

                Global.ALBUM_LIST_NEW.get(albumPosition).setCount(gvAlbumItem.getCount());
                mAdapterAlbumItem.notifyDataSetChanged();
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests a collection. The runtime may ignore it.
        System.gc();
    }


    /**
     * Handles the two rows of the settings popup, which exist only after onOptionsItemSelected has
     * created popupWindow. This is why popupWindow is used here without a null check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Setting:
                startActivity(new Intent(activity, ActivitySetting.class));
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.Sort:
                final View view = activity.findViewById(R.id.icon_menu);
                // The sort popup is built fresh each time, so the radio preselection and click
                // listeners below are set up again on every open.
                @SuppressLint("InflateParams") final View layout = LayoutInflater.from(activity).inflate(R.layout.menu_sorting_popup_dialog, null);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                final Window window = activity.getWindow();
                sortPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sortPopupWindow.setFocusable(true);
                sortPopupWindow.setOutsideTouchable(true);
                sortPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Hangs the popup 5 pixels to the left of the toolbar's icon_menu view. The dim is
                // applied after showing and undone by the dismiss listener, the same way as for
                // the settings popup.
                sortPopupWindow.showAsDropDown(view, -5, 0);
                sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.alpha = 1f;
                        window.setAttributes(params);
                    }
                });
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.7f;
                window.setAttributes(params);

                // Marks the radio button that matches the stored "sortType". Each button stores
                // its own label text when clicked, so these strings must equal the button labels
                // apart from case, or no button is marked.
                RadioGroup rgSortType = layout.findViewById(R.id.rgSortType);
                String sortType = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "sortType");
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
                final RadioButton rbnameasc = layout.findViewById(R.id.rbTitleasc);
                RadioButton rbnamedesc = layout.findViewById(R.id.rbTitledesc);
                RadioButton rbtimeasc = layout.findViewById(R.id.rbTimeasc);
                RadioButton rbtimedsc = layout.findViewById(R.id.rbTimedesc);
                RadioButton rbsizeasc = layout.findViewById(R.id.rbsizeasc);
                RadioButton rbsizedsc = layout.findViewById(R.id.rbsizedesc);
                // Each of the six buttons runs the same four steps. It saves its label as
                // "sortType", reorders Global.IMAGE_LIST with AppUtil.sortImageList, closes the
                // popup and redraws the grid, which reads the list by position. The preference is
                // written before the sort so the sort runs after the new choice is stored.
                rbnameasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnameasc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdapterAlbumItem.notifyDataSetChanged();
                    }
                });
                rbnamedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnamedesc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdapterAlbumItem.notifyDataSetChanged();
                    }
                });
                rbtimeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimeasc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdapterAlbumItem.notifyDataSetChanged();
                    }
                });
                rbtimedsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimedsc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdapterAlbumItem.notifyDataSetChanged();
                    }
                });
                rbsizeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizeasc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdapterAlbumItem.notifyDataSetChanged();
                    }
                });
                rbsizedsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizedsc.getText()));
                        AppUtil.sortImageList(activity);
                        sortPopupWindow.dismiss();
                        mAdapterAlbumItem.notifyDataSetChanged();
                    }
                });
                break;
        }
    }


    /**
     * Loads the album into Global.IMAGE_LIST off the UI thread, then builds the grid on the UI
     * thread. It also holds the two listener classes attached to the grid.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchAlbumItem extends AsyncTask<Void, Void, Void> {
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is cleared and the adapter dropped on the UI thread first. This way a grid
            // that is still showing never reads a half-filled list through an old adapter.
            Global.IMAGE_LIST.clear();
            mAdapterAlbumItem = null;
            dbHelper = new DBHelper(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // In favorites mode the shared list is replaced by the result of
            // dbHelper.getFavoriteFile and is not sorted here. Otherwise every item of
            // Global.CUSTOM_MEDIA_ARRAY_LIST whose bucket id equals bucketId is appended in the
            // order of that list, and then sorted with AppUtil.sortImageList.
            if (Global.flagForFavorite) {
                Global.IMAGE_LIST = dbHelper.getFavoriteFile();
            } else {
                for (CustomMedia item : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                    if (item.getMediaBucketId().equals(bucketId)) {
                        Global.IMAGE_LIST.add(item);
                    }
                }
                AppUtil.sortImageList(activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The helper opened in onPreExecute is closed here, after the background query has
            // finished with it.
            dbHelper.close();
            // A null list closes the screen. An empty list only shows a toast and leaves the grid
            // without an adapter, so taps, selection and the menu actions that need the adapter
            // are not wired up.
            if (null == Global.IMAGE_LIST) {
                finish();
            } else if (Global.IMAGE_LIST.size() > 0) {
                mAdapterAlbumItem = null;
                mAdapterAlbumItem = new AdapterAlbumItem(activity);
                gvAlbumItem.setAdapter(mAdapterAlbumItem);
                gvAlbumItem.setOnItemClickListener(new ItemClickListener());
                // Installed only once items exist. Every callback dereferences mAdapterAlbumItem,
                // so it must be in place first.
                gvAlbumItem.setMultiChoiceModeListener(new ActionModeCallback());
            } else {
                Toast.makeText(activity, "No Image", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Links the grid's modal selection to the adapter's two selection structures and to the
         * toolbar action mode. Each change of an item's checked state passes through here.
         */
        class ActionModeCallback implements AbsListView.MultiChoiceModeListener {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The mode title shows the grid's own count, for example "3 Selected".
                // toggleSelection then updates itemChecked and mSelectedItemsIds for this one
                // position.
                mode.setTitle(gvAlbumItem.getCheckedItemCount() + " Selected");
                mAdapterAlbumItem.toggleSelection(position, checked);
                GalleryAlbumItemActivity.this.position = position;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The platform creates the mode before it reports the first checked item.
                // resetData here sizes itemChecked to the current item count so that
                // toggleSelection can write to it.
                mActionMode = mode;
                mAdapterAlbumItem.resetData();
                mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu inflated in onCreateActionMode is never updated
                // afterwards.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.icon_menu:
                        final View view = findViewById(R.id.icon_menu);
                        // The PopupMenu's clicks go to the activity's onMenuItemClick, which reads
                        // the field popup stored just below.
                        popupMenu = new PopupMenu(activity, view);
                        popupMenu.setOnMenuItemClickListener(GalleryAlbumItemActivity.this);
                        popupMenu.inflate(R.menu.list_selection_menu);
                        gridviewCount = mAdapterAlbumItem.getCount();
                        checkedCount = mAdapterAlbumItem.mSelectedItemsIds.size();
                        popup = popupMenu.getMenu();
                        // With 5 items and 3 checked, the title becomes "Select All". With 5 of 5
                        // checked it becomes "DeSelect". mSelectedItemsIds holds only checked
                        // positions, so its size is the checked count.
                        if (checkedCount < gridviewCount) {
                            popup.findItem(R.id.select_all).setTitle("Select All");
                        } else if (checkedCount == gridviewCount) {
                            popup.findItem(R.id.select_all).setTitle("DeSelect");
                        }

                        // Edit, Detail, Rename and Set As work on the single index in the field
                        // position. They are hidden once more than one item is checked.
                        if (gvAlbumItem.getCheckedItemCount() > 1) {
                            popup.findItem(R.id.Edit_item).setVisible(false);
                            popup.findItem(R.id.Detail).setVisible(false);
                            popup.findItem(R.id.Rename).setVisible(false);
                            popup.findItem(R.id.SetAs).setVisible(false);
                        }
                        popupMenu.show();
                        break;

                    case R.id.menu_share:
                        // Share and delete start their tasks without ending the mode. The tasks
                        // read itemChecked on their background thread and call mActionMode.finish
                        // only in onPostExecute, so the flags are still set while they run.
                        new ShareMultiple().execute();
                        break;
                    case R.id.menu_delete:
                        new DeleteMultiple().execute();
                        break;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                    mAdapterAlbumItem.itemChecked[i] = false;
                }
                mAdapterAlbumItem.removeSelection();
                mActionMode = null;
            }
        }

        /**
         * A tap either starts selection mode (after menu_edit) or opens the tapped item.
         */
        class ItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                tappedView = view;
                currentPosition = position;
                // selectOnNextTap is set by menu_edit and turns only the next tap into a selection.
                if (selectOnNextTap) {
                    // Start the selection mode on this item as if it was long-pressed
                    Method method;
                    // Calls AbsListView's private performLongPress through reflection, so a tap
                    // after menu_edit starts modal selection on that item. If the member is
                    // missing on the running platform, the exception is printed and no selection
                    // starts. selectOnNextTap is cleared in both cases, so only this one tap is
                    // affected.
                    try {
                        method = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
                        method.setAccessible(true);
                        // getItem returns the position itself, so the long-press id passed here is
                        // the tapped index, unboxed and widened to long by invoke.
                        method.invoke(gvAlbumItem, view, position, mAdapterAlbumItem.getItem(currentPosition));

                        // Reset touch and pressed state (-1 is AbsListView's TOUCH_MODE_REST)
                        final Field mTouchMode = AbsListView.class.getDeclaredField("mTouchMode");
                        mTouchMode.setAccessible(true);
                        mTouchMode.setInt(gvAlbumItem, -1);
                        gvAlbumItem.setPressed(false);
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
                    selectOnNextTap = false;
                } else {
                    // Images open the viewer. Videos play through AppUtil.videoIntent when the
                    // "PlayVideoImd" preference is "1", and opens the same viewer otherwise. A tap
                    // on any other media type does nothing.
                    if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        // Only the index is passed. It refers to Global.IMAGE_LIST in the order it
                        // has at the time of the tap.
                        Intent intent = new Intent(activity, ShowImageActivity.class);
                        intent.putExtra(Global.INT_position, position);
                        startActivity(intent);
                    } else if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        String playVideoImd = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "PlayVideoImd");
                        if (playVideoImd.equals("1")) {
                            AppUtil.videoIntent(activity, Global.IMAGE_LIST.get(position).getMediaPath());
                        } else {
                            Intent intent = new Intent(activity, ShowImageActivity.class);
                            intent.putExtra(Global.INT_position, position);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws Global.IMAGE_LIST directly, with no copy, so any change to that list shows on the next
     * notifyDataSetChanged. It also keeps the selection by position in two structures: itemChecked
     * for every position, and mSelectedItemsIds for checked positions only. Both stay null until
     * resetData runs.
     */
    private class AdapterAlbumItem extends BaseAdapter {
        Context context;
        public boolean[] itemChecked;
        public SparseBooleanArray mSelectedItemsIds;

        public AdapterAlbumItem(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Global.IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * toggleSelection(2, true) sets itemChecked[2] and adds key 2 to mSelectedItemsIds.
         * toggleSelection(2, false) clears the flag and deletes the key, so the sparse array's
         * size always equals the number of checked positions. The position must be below the
         * length given by resetData.
         */
        public void toggleSelection(int position, boolean value) {
            itemChecked[position] = value;
            if (value)
                mSelectedItemsIds.put(position, value);
            else
                mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Empties only the sparse array. onDestroyActionMode clears itemChecked itself before
         * calling this.
         */
        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Sizes itemChecked to the count when selection starts. It must be called again for each
         * new mode, because the list can shrink or grow in between.
         */
        public void resetData() {
            itemChecked = new boolean[getCount()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Builds the cell and caches its child views in a ViewHolder only when there is no
            // recycled view to reuse.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.album_item_image_adapter, null);
                holder = new ViewHolder();
                holder.imgView = view.findViewById(R.id.imgView);
                holder.imgVideo = view.findViewById(R.id.imgVideo);
                holder.llSelected = view.findViewById(R.id.llSelected);
                holder.checkBox = view.findViewById(R.id.grid_item_checkbox);
                holder.textview = view.findViewById(R.id.txtvideoduration);
                holder.checkBox.setTag(position);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (Global.IMAGE_LIST.size() > 0) {
                // The llSelected overlay marks checked cells. It shows only while a mode is open
                // and itemChecked is set for this index, so a recycled cell never keeps a stale
                // mark.
                if (mActionMode != null) {
                    if (itemChecked[i]) {
                        holder.llSelected.setVisibility(View.VISIBLE);
                    } else {
                        holder.llSelected.setVisibility(View.GONE);
                    }
                } else {
                    holder.llSelected.setVisibility(View.GONE);
                }

                // A video is drawn with an icon and a duration label. The retriever
                // opens the file on the calling thread each time the cell is bound. On any failure
                // the exception is printed and the duration text is not updated.
                if (Global.IMAGE_LIST.get(i).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    try {
                        holder.imgVideo.setVisibility(View.VISIBLE);
                        holder.textview.setVisibility(View.VISIBLE);
                        // Glide loads the file path for videos as well. It draws a frame from the
                        // video into the square image view.
                        Glide.with(context).load(Global.IMAGE_LIST.get(i).getMediaPath()).into(holder.imgView);
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(context, Uri.fromFile(new File(Global.IMAGE_LIST.get(i).getMediaPath())));
                            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // The duration metadata is in milliseconds.
                            // AppUtil.milliSecondsToTimer turns it into the label text.
                            long milliSecond = Long.parseLong(duration);
                            holder.textview.setText(AppUtil.milliSecondsToTimer(milliSecond));
                        } finally {
                            // The retriever is released in the finally block even when reading or
                            // parsing fails.
                            retriever.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The video icon and label are hidden again for images, because a recycled
                    // view may come from a video cell.
                    holder.imgVideo.setVisibility(View.GONE);
                    holder.textview.setVisibility(View.GONE);
                    Glide.with(context).load(Global.IMAGE_LIST.get(i).getMediaPath()).into(holder.imgView);
                }
            }
            return view;
        }

        /**
         * Holds the child views found when the cell was inflated. It is stored as the view's tag
         * so recycled cells skip findViewById.
         */
        public class ViewHolder {
            SquareImageView imgView;
            ImageView imgVideo;
            CheckBox checkBox;
            RelativeLayout llSelected;
            TextView textview;
        }
    }

    /**
     * Deletes every checked item behind a non-cancelable progress dialog, then refreshes the grid
     * and leaves the screen if nothing remains.
     */
    @SuppressLint("StaticFieldLeak")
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
                // Walks from the last index down, so remove(i) shifts only entries already
                // visited. With positions 1 and 3 of 5 checked, index 3 goes first and index 1
                // still names the same item. An exception ends the loop and keeps the remaining
                // items.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        // The favorite row and the list entry are removed only when
                        // AppUtil.deleteFile reports success. A failed delete leaves the item
                        // listed.
                        if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            // Finishing the mode clears itemChecked through onDestroyActionMode. This happens
            // after the loop and before the grid is redrawn.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            mAdapterAlbumItem.notifyDataSetChanged();
            // Leaves through onBackPressed when the last item has been deleted.
            checkDataEmpty();
        }
    }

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

                // Runs from the last index down for the same reason as in DeleteMultiple:
                // remove(i) must not shift positions that have not been visited yet.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        File fileOld = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        // The copy gets a random 30-character name from RandomStringGenerator,
                        // with no extension, in the original's directory.
                        File fileNew = new File(fileOld.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        if (AppUtil.copyFileToOther(fileOld.getAbsolutePath(), fileNew.getAbsolutePath())) {
                            // The original is deleted and recorded as private only after the copy
                            // reports success and the new file exists. Otherwise the item stays in
                            // the list untouched. If the original's delete fails, the copy goes and
                            // the item stays public and listed.
                            if (fileNew.exists()) {
                                if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
                                    // The database gets the item together with the new path before
                                    // the favorite row and the list entry are removed.
                                    dbHelper.addToPrivate(Global.IMAGE_LIST.get(i), fileNew.getAbsolutePath());
                                    dbHelper.removeFromFavorite(Global.IMAGE_LIST.get(i).getMediaId());
                                    Global.IMAGE_LIST.remove(i);
                                } else {
                                    fileNew.delete();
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
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();

            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
            mAdapterAlbumItem.notifyDataSetChanged();
            checkDataEmpty();
        }
    }

    /**
     * Collects a content Uri for each checked item and hands the list to
     * AppUtil.shareMultipleFile. It removes nothing, so it walks forward.
     */
    private class ShareMultiple extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        ArrayList shareList = new ArrayList<>();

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
            for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                try {
                    if (mAdapterAlbumItem.itemChecked[i]) {

                        File file = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        try {
                            // FileProvider.getUriForFile throws for a file outside the provider's
                            // configured paths. In that case a plain file Uri is added so the item
                            // is still shared.
                            shareList.add(FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            shareList.add(Uri.fromFile(file));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(dialog);
            // The mode is finished before the share sheet opens, which clears the selection while
            // the share list is already built.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            AppUtil.shareMultipleFile(activity, shareList);
        }
    }

    /**
     * Copies each checked file into parentName under its own file name and asks
     * AppUtil.refreshMediaStore to register each copy that exists. Global.IMAGE_LIST is not
     * changed, so the grid stays as it was.
     */
    @SuppressLint("StaticFieldLeak")
    private class CopyMultiple extends AsyncTask<Void, Void, Void> {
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
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        File fileOld = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        // The copy keeps the original name, so the destination file is decided
                        // only by parentName and the source name.
                        File fileNew = new File(parentName, fileOld.getName());
                        if (AppUtil.copyFileToOther(fileOld.getAbsolutePath(), fileNew.getAbsolutePath())) {
                            if (fileNew.exists()) {
                                AppUtil.refreshMediaStore(activity, fileNew);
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
     * Copies each checked file into parentName and registers the copy with the media store. Only
     * then does it delete the original and drop its favorite row and list entry.
     */
    private class MoveMultiple extends AsyncTask<Void, Void, Void> {
        DBHelper dbHelper;
        Dialog dialog;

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
                // The backwards walk keeps unvisited indices valid while moved items are removed
                // from the list.
                for (int i = mAdapterAlbumItem.itemChecked.length - 1; i >= 0; i--) {
                    if (mAdapterAlbumItem.itemChecked[i]) {
                        File fileOld = new File(Global.IMAGE_LIST.get(i).getMediaPath());
                        File fileNew = new File(parentName, fileOld.getName());
                        if (AppUtil.copyFileToOther(fileOld.getAbsolutePath(), fileNew.getAbsolutePath())) {
                            if (fileNew.exists()) {
                                AppUtil.refreshMediaStore(activity, fileNew);
                                // When the original cannot be deleted, the copy stays in the
                                // destination and the item stays listed here.
                                if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(i))) {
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            if (mActionMode != null) {
                mActionMode.finish();
            }
            Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
            // Only the emptiness check runs here. The activity leaves when every item has been
            // moved out.
            checkDataEmpty();
        }
    }

    /**
     * One dialog serves both copy and move, with flagCopy choosing the title and the task. The
     * user either picks an existing album or creates a new folder. In both cases parentName is set
     * before the task starts.
     */
    public void openCopyMoveDialog() {

        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.layout_copy_move);
        // Not cancelable by back or outside touch, so the dialog closes only through Cancel, a
        // folder choice or Create New.
        dialog.setCancelable(false);
        if (flagCopy) {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }

        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        ListView listView = dialog.findViewById(R.id.listViewFolder);
        // Lists every album in Global.ALBUM_LIST_NEW, including the current one.
        listView.setAdapter(new FolderAdapter(activity, Global.ALBUM_LIST_NEW));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DialogDismiss.dismissWithCheck(dialog);
                // An album entry carries the path of a file inside the album. Its parent directory
                // is therefore the destination folder.
                parentName = new File(Global.ALBUM_LIST_NEW.get(i).getMediaPath()).getParent();
                if (flagCopy) {
                    new CopyMultiple().execute();
                } else {
                    new MoveMultiple().execute();
                }
            }
        });

        // Create New replaces the folder list with a name prompt. The new folder is made under
        // AppUtil.createGalleryDirectory.
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDismiss.dismissWithCheck(dialog);

                final Dialog dialogCreate = new Dialog(activity, R.style.CustomDialog);
                dialogCreate.setContentView(R.layout.create_new_folder_dialog);

                final EditText txtNewAlbum = dialogCreate.findViewById(R.id.txtNewAlbum);
                dialogCreate.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(dialogCreate);
                    }
                });

                dialogCreate.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String albumName = txtNewAlbum.getText().toString();
                        // An empty name keeps the prompt open with an error on the field. Any
                        // other name is created if missing and used as the destination, even when
                        // the folder already exists.
                        if (albumName.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("ImageAlbum name can not be empty!");
                        } else {
                            File file = new File(AppUtil.createGalleryDirectory(), albumName);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            parentName = file.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(dialogCreate);
                            if (flagCopy) {
                                new CopyMultiple().execute();
                            } else {
                                new MoveMultiple().execute();
                            }
                        }
                    }
                });
                dialogCreate.show();
            }
        });

        dialog.show();
    }

    /**
     * Shared exit check for the tasks that remove items. A size of zero goes through
     * onBackPressed, so the album bookkeeping runs before finish.
     */
    private void checkDataEmpty() {
        if (Global.IMAGE_LIST.size() <= 0) {
            onBackPressed();
        }
    }

    /**
     * Handles the selection PopupMenu. Copy and Move set flagCopy and open the folder dialog.
     * Detail, Rename, SetAs and Edit_item act on the single field position. select_all changes
     * every position, and Add_to_private starts its task.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copy_item:
                flagCopy = true;
                openCopyMoveDialog();
                break;
            case R.id.Move_item:
                flagCopy = false;
                openCopyMoveDialog();
                break;
            case R.id.Detail:
                Dialog dialog;
                dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.image_detail_dialog);
                try {
                    // Fills the detail dialog from the file and the media record: file name, taken
                    // time in dateFormat, size from AppUtil.getFileSize of the byte length, and
                    // absolute path. Any exception is printed, and the dialog opens with whatever
                    // was filled.
                    file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
                    ((TextView) dialog.findViewById(R.id.txtTitle)).setText(file.getName());
                    ((TextView) dialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(Global.IMAGE_LIST.get(position).getMediaTakenMilli())));
                    ((TextView) dialog.findViewById(R.id.txtSize)).setText(AppUtil.getFileSize(file.length()));
                    ((TextView) dialog.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());
                    // Width and height rows are hidden for videos. For images they come from the
                    // header decode below.
                    if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        dialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds, decodeFile reads only the dimensions into
                        // outWidth and outHeight and allocates no pixels. If the file cannot be
                        // decoded, both are -1.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(Global.IMAGE_LIST.get(position).getMediaPath(), options);
                        ((TextView) dialog.findViewById(R.id.txtWidth)).setText("" + options.outWidth);
                        ((TextView) dialog.findViewById(R.id.txtHeight)).setText("" + options.outHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });
                dialog.show();
                break;

            case R.id.Rename:
                final Dialog renameDialog = new Dialog(this.activity, R.style.CustomDialog);
                renameDialog.setContentView(R.layout.dialog_for_rename);
                TextView txtDialogCancel = renameDialog.findViewById(R.id.txtDialogCancel);
                TextView txtDialogConfirm = renameDialog.findViewById(R.id.txtDialogConfirm);
                final EditText txtRename = renameDialog.findViewById(R.id.txtRename);

                try {
                    file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
                    // The field is filled with the name up to the last dot, so "photo.jpg" gives
                    // "photo". A name without a dot throws here, which is printed, and the field
                    // stays empty.
                    String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                    txtRename.setText(name);
                    txtRename.setSelection(name.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogDismiss.dismissWithCheck(renameDialog);
                    }
                });
                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String name = txtRename.getText().toString();
                            if (name.isEmpty()) {
                                txtRename.requestFocus();
                                txtRename.setError("Image name can not be empty!");
                            } else {
                                // The original extension from the last dot is put back, so typing
                                // "beach" for "photo.jpg" asks AppUtil.renameFile for "beach.jpg".
                                name = name + file.getName().substring(file.getName().lastIndexOf("."));
                                String newPath = AppUtil.renameFile(activity, Global.IMAGE_LIST.get(position), name);
                                // AppUtil.renameFile returns the new path on success or null on
                                // failure. Only on success is the list entry's path updated and
                                // the dialog closed. On failure the dialog stays open with a
                                // toast.
                                if (newPath != null) {
                                    Global.IMAGE_LIST.get(position).setMediaPath(newPath);
                                    DialogDismiss.dismissWithCheck(renameDialog);
                                } else {
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                renameDialog.show();
                break;
            case R.id.SetAs:
                try {
                    file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
                    // ACTION_ATTACH_DATA lets the user pick an app that takes the image, such as a
                    // wallpaper or contact photo, through a chooser. The picture goes through the
                    // app's FileProvider with a read grant, as shares do.
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    // ACTION_ATTACH_DATA with the default category and an image type lets the
                    // chooser list apps that accept an image to attach.
                    wallpaperIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    wallpaperIntent.setDataAndType(FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file), "image/*");
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(wallpaperIntent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.select_all:
                // The branch follows the select_all title that onActionItemClicked set from the
                // checked and total counts. "DeSelect" clears every position, and anything else
                // checks them all. setItemChecked makes the grid report each change to
                // ActionModeCallback, which updates mSelectedItemsIds and the field position to
                // match.
                if (popup.findItem(R.id.select_all).getTitle() != "Select All"
                        && popup.findItem(R.id.select_all).getTitle() == "DeSelect") {
                    for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                        mAdapterAlbumItem.itemChecked[i] = false;
                        gvAlbumItem.setItemChecked(i, false);
                    }
                } else {
                    for (int i = 0; i < mAdapterAlbumItem.itemChecked.length; i++) {
                        mAdapterAlbumItem.itemChecked[i] = true;
                        gvAlbumItem.setItemChecked(i, true);
                    }
                }
                break;
            case R.id.Add_to_private:
                new AddPrivateMultiple().execute();
                break;
            case R.id.Edit_item:
                // Videos are refused with a toast. Images open EditorActivity with their path as
                // the only extra.
                if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(activity, EditorActivity.class);
                    intent.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(position).getMediaPath());
                    startActivity(intent);
                }
                break;
        }
        // Returning false is the same for every item of the selection popup.
        return false;
    }

    /**
     * Called only when the activity handles the configuration change itself instead of being
     * recreated. It recomputes the columns with the same preference table as bindControl.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The resources' configuration already reflects the new orientation when this callback
        // runs.
        int orientation = this.getResources().getConfiguration().orientation;
        String gridColumn = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "gridColumn");
        switch (gridColumn) {
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvAlbumItem.setNumColumns(3);
                } else {
                    gvAlbumItem.setNumColumns(5);
                }
                break;
            case "2 in portrait(4 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    gvAlbumItem.setNumColumns(4);
                } else {
                    gvAlbumItem.setNumColumns(2);
                }
                break;
            case "4 in portrait(6 in landscape)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    gvAlbumItem.setNumColumns(6);
                } else {
                    gvAlbumItem.setNumColumns(4);
                }
                break;
            case "1(List)":
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    gvAlbumItem.setNumColumns(1);
                } else {
                    gvAlbumItem.setNumColumns(1);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
       // Runs on every start, not only the first, so the last start's banner goes first.
       adView = findViewById(R.id.adView);
       adView.removeAllViews();
       loadBannerAd(true,false);
    }
    /**
     * Tries banner sources in order. With facebook set, it adds the com.facebook.ads banner, and
     * that banner's onError calls back with admob set. The AdMob banner's load failure calls back
     * with both false, which adds nothing and ends the chain. An exception while building either
     * banner hides the container.
     */
    private void loadBannerAd(boolean facebook,boolean admob){
        try {
            if (facebook){
                adView.addView(AdsConfig.setFbBanner(this, new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The fallback is added to adView next to the banner that failed, since
                        // the container is emptied only in onStart.
                        loadBannerAd(false,true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) { }

                    @Override
                    public void onAdClicked(Ad ad) { }

                    @Override
                    public void onLoggingImpression(Ad ad) { }
                }));
            }else if (admob){
                adView.addView(AdsConfig.setAdmobBanner(this, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadBannerAd(false,false);
                    }
                }));
            }
        }catch (Exception e){
            adView.setVisibility(View.GONE);
        }
    }
}
