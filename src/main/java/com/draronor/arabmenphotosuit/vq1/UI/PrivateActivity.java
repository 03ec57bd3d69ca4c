/*
 * Shows a PIN-guarded grid of the private media kept in the shared Global.PRIVATE_IMAGE_LIST and
 * lets the user act on it. Once PinView accepts a code, or on the very first visit when the prompt
 * is skipped, FetchPrivateFile reloads that list from DBHelper, sorts it by the saved sort type,
 * and attaches PrivateFileAdapter together with the grid's click and multi-choice listeners.
 * Selecting items starts an action mode. Its menu leads either to single-item actions in
 * onMenuItemClick or to the DeleteFromPrivate and RemoveFromPrivate tasks, which work in the
 * background and then drop finished items from the shared list on the UI thread. The field
 * position and the adapter's itemChecked array carry the current selection between these
 * callbacks. The options menu and popups cover sorting, grid columns, slide show and settings.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMediaPrivate;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.pinlock.PinEntryAuthenticationListener;
import com.draronor.arabmenphotosuit.vq1.pinlock.PinView;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PrivateActivity extends AppCompatActivity implements PinEntryAuthenticationListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener {
    /**
     * Number of selected items at the moment the action-mode overflow opens; it is compared with
     * gridviewCount to title the select_all entry.
     */
    int CheckedCount;
    /**
     * Captured in onPrepareOptionsMenu; onPinCorrect makes them visible, so it relies on that
     * callback having stored them first.
     */
    MenuItem slideShowMenuItem, editMenuItem, moreMenuItem;
    /**
     * Menu of the action-mode PopupMenu, kept so onMenuItemClick can read the select_all title it
     * was given.
     */
    Menu popup;
    PopupMenu popupMenu;
    private boolean canAddItem;
    /**
     * Shared between the SetAs, Rename and Detail actions; the rename dialog's confirm listener
     * reads it later to recover the original extension.
     */
    private File file;
    private GridView gvGPrivate;
    private LinearLayout rlNoMedia, GbtnDone;
    private RelativeLayout rlGPin, GrelDot;
    private ActionMode mActionMode;
    private PrivateFileAdapter GprivateFileAdapter;
    private PinView GpinView;
    private LinearLayout GlayoutLock;
    private LinearLayout GlayoutForgotPass;
    private TextView GedtQue;
    private TextView GtxtForgetPass;
    private TextView GtxtPass;
    private EditText GedtPass;
    private InputMethodManager GinputMethodManager;
    private ImageView[] imgArray;
    private ImageView GbtnBack;
    /**
     * Ten PIN key ids; bindControl fills imgArray in this same order, so index 9 holds pin0.
     */
    private int[] GresourceLayout = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0};
    /**
     * Incremented by onPinWrong; when it reaches 3 the forgot-password link is shown.
     */
    private int GwrongPassCounter = 0;
    /**
     * Alias for this activity, used as the Context inside the many anonymous listener classes.
     */
    PrivateActivity activity = this;
    int gridviewCount;
    /**
     * Index into Global.PRIVATE_IMAGE_LIST that every single-item action (Set as, Rename, Detail,
     * Edit) works on; onItemCheckedStateChanged keeps it pointing at a checked item.
     */
    int position;
    private AdView adView;
    /**
     * Formats the taken time in the Detail dialog with the full month name and a 12-hour clock
     * with an AM/PM marker; the English locale keeps month names independent of the device
     * language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Armed by the menu_edit option; the next grid tap simulates a long press to start selection
     * instead of opening the viewer, and then it is cleared.
     */
    boolean flag = false;
    /**
     * Controls whether the toolbar's slide show, edit and more items are visible; starts from the
     * launching intent and becomes true in onPinCorrect.
     */
    boolean menuflag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_private);
        // True when the caller reports the PIN was already passed; onPrepareOptionsMenu reads it
        // to decide whether the menu items are shown.
        menuflag = getIntent().getExtras().getBoolean("frompinlock");
        // bindControl must run before clickEvent, because clickEvent attaches listeners to the
        // views it finds.
        bindControl();
        bindToolbar();
        clickEvent();

        // A banner ad is built from the placement id in resources and added to the container
        // before it loads.
        adView = new AdView(this, getResources().getString(R.string.private_photo_banner_placement), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        // A stored value of "0" means the first visit: the PIN overlay is skipped once, "1" is
        // saved so later visits show it, and data loads at once. Otherwise nothing loads until
        // onPinCorrect.
        if (SharedPreferences.getSharedPrefData(activity, Global.FIRSTTIME).equals("0")) {
            rlGPin.setVisibility(View.GONE);
            SharedPreferences.setSharedPrefData(activity, Global.FIRSTTIME, "1");
            loadData();
        } else
            rlGPin.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the views and sets the grid's column count from the "gridColumn" preference. It
     * then switches the grid to modal multi-choice, with the real listener attached later by
     * FetchPrivateFile.
     */
    private void bindControl() {

        gvGPrivate = findViewById(R.id.gvPrivate);

        int orientation = getResources().getConfiguration().orientation;
        // Example: "2 in portrait(4 in landscape)" while in landscape gives 4 columns. A stored
        // value that matches no case leaves the column count from the layout.
        switch (SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
            case "2 in portrait(4 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvGPrivate.setNumColumns(2);
                } else {
                    gvGPrivate.setNumColumns(4);
                }
                break;
            case "3 in portrait(5 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gvGPrivate.setNumColumns(3);
                } else {
                    gvGPrivate.setNumColumns(5);
                }

                break;
            case "4 in portrait(6 in landscape)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gvGPrivate.setNumColumns(4);
                else {
                    gvGPrivate.setNumColumns(6);
                }
                break;
            case "1(List)":
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gvGPrivate.setNumColumns(1);
                else {
                    gvGPrivate.setNumColumns(1);
                }
                break;
        }

        // Modal multi-choice lets a long press open an action mode. No listener is set here;
        // FetchPrivateFile installs it once the list and adapter exist.
        gvGPrivate.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gvGPrivate.setMultiChoiceModeListener(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setNestedScrollingEnabled exists only from Lollipop onward, hence the version check.
            gvGPrivate.setNestedScrollingEnabled(true);
        }

        rlNoMedia = findViewById(R.id.rlNoMedia);
        rlGPin = findViewById(R.id.rlPin);
        GlayoutLock = findViewById(R.id.layoutLock);
        GpinView = findViewById(R.id.pinView);
        GrelDot = findViewById(R.id.relDot);
        // Registers this activity as the PinEntryAuthenticationListener, so PinView reports
        // results through onPinCorrect and onPinWrong.
        GpinView.setModeAuthenticate(this);
        GtxtForgetPass = findViewById(R.id.txtForgetPass);
        GlayoutForgotPass = findViewById(R.id.layoutForgotPass);
        GbtnDone = findViewById(R.id.btnDone);
        GbtnBack = findViewById(R.id.btnBack);
        GedtPass = findViewById(R.id.edtPass);
        GedtQue = findViewById(R.id.edtQue);
        GtxtPass = findViewById(R.id.txtPass);
        GinputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The saved security question is shown above the answer field of the forgot-password form.
        GedtQue.setText(SharedPreferences.getSharedPrefData(activity, "securityQue"));
        imgArray = new ImageView[10];
        // Each key view is looked up by the id at the same index of GresourceLayout.
        for (int i = 0; i < 10; i++) {
            imgArray[i] = findViewById(GresourceLayout[i]);
        }
    }

    /**
     * Uses the toolbar as the action bar with a back arrow; the arrow arrives as android.R.id.home
     * in onOptionsItemSelected.
     */
    private void bindToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText("Private");
    }

    /**
     * Wires the forgot-password flow. The link swaps the PIN pad for the answer form and opens the
     * keyboard, the back button swaps them again, and Done checks the answer.
     */
    private void clickEvent() {
        // The dot row is kept invisible while the PIN overlay is shown.
        GrelDot.setVisibility(View.INVISIBLE);
        GtxtForgetPass.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                GlayoutForgotPass.setVisibility(View.VISIBLE);
                GlayoutLock.setVisibility(View.GONE);
                GtxtForgetPass.setVisibility(View.GONE);
                showSoftKeyboard(GinputMethodManager, GedtPass);

            }
        });
        GbtnBack.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {

                GlayoutForgotPass.setVisibility(View.GONE);
                GlayoutLock.setVisibility(View.VISIBLE);
                GtxtForgetPass.setVisibility(View.VISIBLE);
                dismissSoftKeyboard(GinputMethodManager, GedtPass);
            }
        });
        GbtnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Case-sensitive String.equals against the stored "securityAns". On a match the
                // stored PIN is written into txtPass. On a mismatch only a toast appears. In both
                // cases the field is cleared.
                String pass = SharedPreferences.getSharedPrefData(activity, "pinLock");
                if (GedtPass.getText().toString().equals(SharedPreferences.getSharedPrefData(activity, "securityAns"))) {
                    GtxtPass.setText("Your password is :- " + pass);
                    GedtPass.setText("");
                } else {
                    GedtPass.setText("");
                    Toast.makeText(activity, "Enter ", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Disables the field as well as hiding the keyboard, so the hidden answer field cannot take
     * focus or input again until showSoftKeyboard enables it.
     */
    public void dismissSoftKeyboard(InputMethodManager imm, EditText edtPass) {
        edtPass.setFocusable(false);
        edtPass.setEnabled(false);
        edtPass.setFocusableInTouchMode(false);
        edtPass.setClickable(false);
        imm.hideSoftInputFromWindow(edtPass.getWindowToken(), 0);
        edtPass.clearFocus();

    }

    /**
     * Re-enables the field that dismissSoftKeyboard disabled, then forces the keyboard open
     * through toggleSoftInputFromWindow with SHOW_FORCED and focuses the field.
     */
    public void showSoftKeyboard(InputMethodManager imm, EditText edtPass) {

        edtPass.setFocusable(true);
        edtPass.setEnabled(true);
        edtPass.setFocusableInTouchMode(true);
        edtPass.setClickable(true);
        imm.toggleSoftInputFromWindow(edtPass.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        edtPass.requestFocus();

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        // Only ever shows rlNoMedia, when the list is null or empty; hiding it is left to
        // FetchPrivateFile. Otherwise the adapter, if one exists, is refreshed to pick up changes
        // made in the viewer or editor started from here.
        super.onResume();
        if (Global.PRIVATE_IMAGE_LIST == null)
            rlNoMedia.setVisibility(View.VISIBLE);
        else if (Global.PRIVATE_IMAGE_LIST.size() <= 0)
            rlNoMedia.setVisibility(View.VISIBLE);
        else if (GprivateFileAdapter != null)
            GprivateFileAdapter.notifyDataSetChanged();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Finishing the action mode runs onDestroyActionMode, which clears every selection before
        // the activity goes to the background.
        if (mActionMode != null)
            mActionMode.finish();
    }

    private void loadData() {
        Log.i("Gallery", "PrivateFragment Loading");
        // Starts the asynchronous reload that replaces Global.PRIVATE_IMAGE_LIST and attaches the
        // adapter.
        new FetchPrivateFile().execute();
    }

    @Override
    public void onPinCorrect() {
        // Clears the typed digits, hides the PIN overlay, reveals the toolbar items and loads the
        // list.
        GpinView.clearPin();
        rlGPin.setVisibility(View.GONE);
        menuflag = true;
        slideShowMenuItem.setVisible(true);
        editMenuItem.setVisible(true);
        moreMenuItem.setVisible(true);
        loadData();

    }

    @Override
    public void onPinWrong() {
        // Only the exact count of 3 triggers the link; later wrong entries change nothing more.
        GwrongPassCounter++;
        if (GwrongPassCounter == 3) {
            GtxtForgetPass.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Handles the PopupMenu opened from the action mode's overflow. Single-item cases use the
        // field position, and the return value is always false.
        switch (menuItem.getItemId()) {
            case R.id.select_all:
                // Sets every itemChecked entry and the grid's checked state for all indices. Each
                // setItemChecked call fires onItemCheckedStateChanged, which keeps
                // mSelectedItemsIds, the title and position in step.
                if ((popup.findItem(R.id.select_all).getTitle()) != "Select All" && (popup.findItem(R.id.select_all).getTitle()) == "DeSelect") {
                    for (int i = 0; i < GprivateFileAdapter.itemChecked.length; i++) {
                        GprivateFileAdapter.itemChecked[i] = false;
                        gvGPrivate.setItemChecked(i, false);
                    }
                } else {
                    for (int i = 0; i < GprivateFileAdapter.itemChecked.length; i++) {
                        GprivateFileAdapter.itemChecked[i] = true;
                        gvGPrivate.setItemChecked(i, true);
                    }
                }
                break;
            case R.id.SetAs:
                try {
                    // Builds a content URI for the private copy through FileProvider with this
                    // authority and grants read permission, so the app picked in the "Set as"
                    // chooser can open it. Any failure is only printed.
                    file = new File(Global.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath());
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.Rename:

                final Dialog renameDialog = new Dialog(activity, R.style.CustomDialog);
                renameDialog.setContentView(R.layout.dialog_for_rename);

                TextView txtDialogCancel = renameDialog.findViewById(R.id.txtDialogCancel);
                TextView txtDialogConfirm = renameDialog.findViewById(R.id.txtDialogConfirm);
                final EditText txtRename = renameDialog.findViewById(R.id.txtRename);
                try {
                    // Prefills the name from MediaPath without its extension, so "IMG_01.jpg"
                    // shows "IMG_01". A name with no dot makes substring throw, which is caught
                    // and leaves the field blank.
                    file = new File(Global.PRIVATE_IMAGE_LIST.get(position).getMediaPath());
                    String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                    txtRename.setText(name);
                    txtRename.setSelection(name.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(renameDialog);
                    }
                });
                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String name = txtRename.getText().toString();
                            // An empty name sets an error on the field and keeps the dialog open.
                            if (name.isEmpty()) {
                                txtRename.requestFocus();
                                txtRename.setError("Image name can not be empty!");
                                return;
                            }
                            // The typed name gets the original extension back: file "IMG_01.jpg"
                            // and input "beach" give "beach.jpg". AppUtil returns the new path, or
                            // null, in which case a toast asks for another name and the dialog
                            // stays.
                            String path = AppUtil.renamePrivateFile(activity, Global.PRIVATE_IMAGE_LIST.get(position), name + file.getName().substring(file.getName().lastIndexOf(".")));
                            if (path != null) {
                                // Only MediaPath in the shared list is updated; MediaNewPath, the
                                // private copy the grid loads, is left as it was.
                                Global.PRIVATE_IMAGE_LIST.get(position).setMediaPath(path);
                                txtRename.setText(new File(path).getName());
                                DialogDismiss.dismissWithCheck(renameDialog);
                            } else {
                                Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                renameDialog.show();
                break;


            case R.id.Detail:

                final Dialog detailDialog = new Dialog(activity, R.style.CustomDialog);
                detailDialog.setContentView(R.layout.image_detail_dialog);
                try {
                    file = new File(Global.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath());
                    // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight,
                    // without decoding the pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(Global.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath(), options);
                    ((TextView) detailDialog.findViewById(R.id.txtTitle)).setText(new File(Global.PRIVATE_IMAGE_LIST.get(position).getMediaPath()).getName());
                    ((TextView) detailDialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(Global.PRIVATE_IMAGE_LIST.get(position).getMediaTakenMilli())));
                    ((TextView) detailDialog.findViewById(R.id.txtSize)).setText(AppUtil.getFileSize(file.length()));
                    ((TextView) detailDialog.findViewById(R.id.txtWidth)).setText(options.outWidth + "");
                    ((TextView) detailDialog.findViewById(R.id.txtHeight)).setText(options.outHeight + "");
                    ((TextView) detailDialog.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());
                    // For videos the bounds decode gives no image size, so the width and height
                    // rows are hidden.
                    if (Global.PRIVATE_IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(detailDialog);
                    }
                });

                detailDialog.show();
                break;

            case R.id.Edit_item:

                // Videos get a toast. Images open EditorActivity with the path of their private
                // copy.
                if (Global.PRIVATE_IMAGE_LIST.get(position).getMediaType() != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    try {
                        Intent editorIntent = new Intent(activity, EditorActivity.class);
                        editorIntent.putExtra(Constants.INT_imgPath, Global.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath());
                        startActivity(editorIntent);
                        // The refresh runs right after startActivity, without waiting for the
                        // editor; onResume refreshes the grid again on return.
                        GprivateFileAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("Editmessage", e.getMessage());
                    }
                } else
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated here; which items are visible is decided in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Row i shows Global.PRIVATE_IMAGE_LIST.get(i), and getCount reads the list size live, so
     * notifyDataSetChanged is enough after the list changes. Selection is held twice: itemChecked
     * by index, which the background tasks read, and mSelectedItemsIds holding only checked
     * indices, whose size is the checked count.
     */
    private class PrivateFileAdapter extends BaseAdapter {

        Context context;
        public boolean itemChecked[];
        private SparseBooleanArray mSelectedItemsIds;

        public PrivateFileAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return Global.PRIVATE_IMAGE_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself as a boxed Integer. The item click listener passes it as
            // the row id to performLongPress.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Requires resetData to have run in the current action mode, and position must be below
         * the array length fixed at that moment. A checked item is added to the map; an unchecked
         * one is deleted from it.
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
         * Clears only the map; onDestroyActionMode resets itemChecked itself before calling this.
         */
        public void removeSelection() {
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Sizes itemChecked to the list as it is when the action mode starts and starts an empty
         * map; called from onCreateActionMode before any check callback.
         */
        public void resetData() {
            itemChecked = new boolean[Global.PRIVATE_IMAGE_LIST.size()];
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @SuppressLint("WrongConstant")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_image_private, null);
                viewHolder = new ViewHolder();

                viewHolder.imgView = convertView.findViewById(R.id.imgView);
                viewHolder.imgVideo = convertView.findViewById(R.id.imgVideo);
                viewHolder.llSelected = convertView.findViewById(R.id.llSelected);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            if (Global.PRIVATE_IMAGE_LIST.size() > 0) {
                // mActionMode is tested first. Outside an action mode the overlay is hidden
                // without reading itemChecked, which stays null until the first action mode.
                if (mActionMode == null)
                    viewHolder.llSelected.setVisibility(View.GONE);
                else if (itemChecked[position])
                    viewHolder.llSelected.setVisibility(View.VISIBLE);
                else
                    viewHolder.llSelected.setVisibility(View.GONE);

                // Both branches load the private copy path with Glide; only the video badge
                // differs.
                if (Global.PRIVATE_IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    viewHolder.imgVideo.setVisibility(View.VISIBLE);
                    Glide.with(context).load(Global.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath()).into(viewHolder.imgView);
                } else {
                    viewHolder.imgVideo.setVisibility(View.GONE);
                    Glide.with(context).load(Global.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath()).into(viewHolder.imgView);
                }
            }

            return convertView;
        }

        /**
         * Cached in the row's tag, so a recycled convertView skips the findViewById lookups.
         */
        public class ViewHolder {
            ImageView imgVideo, imgView;
            RelativeLayout llSelected;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The more item opens a custom popup, slide show and settings start activities, edit arms
        // flag, and home goes back.
        switch (item.getItemId()) {
            case R.id.icon_menu:
                View menuItemView = activity.findViewById(R.id.icon_menu);
                View popupView = LayoutInflater.from(activity).inflate(R.layout.menu_setting_dialog, null);
                // The duplicate-photo entry is hidden on this screen. Sort and Setting clicks are
                // routed to this activity's onClick.
                popupView.findViewById(R.id.duplicate_photo).setVisibility(View.GONE);
                popupView.findViewById(R.id.Sort).setOnClickListener(this);
                popupView.findViewById(R.id.Setting).setOnClickListener(this);
                final Window window = activity.getWindow();
                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Focusable plus outside-touchable lets a tap outside or the back key dismiss the
                // popup.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1.0f;
                        window.setAttributes(layoutParams);
                    }
                });
                // AppUtil computes the screen position from the menu icon and the popup view; the
                // popup is placed with that point as its top-start corner.
                int[] location = AppUtil.getViewCoordinates(menuItemView.findViewById(R.id.icon_menu), popupView);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The window is dimmed to 0.7 alpha while the popup shows; the dismiss listener
                // above restores 1.0.
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);
                popupWindow.showAtLocation(popupView, Gravity.START | Gravity.TOP, location[0], location[1]);
                break;

            case R.id.menu_slide_show:
                Intent slideShowIntent = new Intent(activity, SlideShowPrivateImageActivity.class);
                // The slide show always starts from index 0 of the shared list.
                slideShowIntent.putExtra(Global.INT_position, 0);
                startActivity(slideShowIntent);
                break;
            case R.id.menu_edit:
                // Nothing visible happens yet; the next grid tap enters selection mode through
                // flag.
                flag = true;
                break;
            case R.id.menu_setting:
                startActivity(new Intent(activity, ActivitySetting.class));
                break;
            case android.R.id.home:
                // Returns true so the home event is not handled further.
                onBackPressed();
                return true;
            default:
                // Unknown items return false without passing through super.
                return false;
        }
        // Handled cases other than home still pass through the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Maps the preference text to 0-3 and then sets the columns for the new orientation.
        // Example: "4 in portrait(6 in landscape)" in landscape gives columnChoice 3, so 6
        // columns. An unknown value keeps -1, matches no case and leaves the count unchanged.
        int orientation = getResources().getConfiguration().orientation;
        int columnChoice = -1;
        switch (SharedPreferences.getSharedPrefData(activity, "gridColumn")) {
            case "1(List)":
                columnChoice = 0;
                break;
            case "2 in portrait(4 in landscape)":
                columnChoice = 1;
                break;
            case "3 in portrait(5 in landscape)":
                columnChoice = 2;
                break;
            case "4 in portrait(6 in landscape)":
                columnChoice = 3;
                break;
        }
        switch (columnChoice) {
            case 0:
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gvGPrivate.setNumColumns(1);
                else
                    gvGPrivate.setNumColumns(1);
                break;
            case 1:
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gvGPrivate.setNumColumns(2);
                else
                    gvGPrivate.setNumColumns(4);
                break;
            case 2:
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gvGPrivate.setNumColumns(3);
                else
                    gvGPrivate.setNumColumns(5);
                break;
            case 3:
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    gvGPrivate.setNumColumns(4);
                else
                    gvGPrivate.setNumColumns(6);
                break;
        }
    }

    /**
     * Recreated on every tap of the more item in onOptionsItemSelected; onClick reads it to close
     * it.
     */
    private PopupWindow popupWindow;
    /**
     * The sort popup opened from the Sort entry; the radio listeners dismiss it after saving a
     * choice.
     */
    private PopupWindow sortPopupWindow;

    /**
     * Registered only on the Sort and Setting views inside popupWindow's layout, so popupWindow
     * has been created whenever this runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Sort:
                View menuItemView = activity.findViewById(R.id.icon_menu);
                final View popupView = LayoutInflater.from(activity).inflate(R.layout.menu_sorting_popup_dialog, null);
                // The main popup is closed before the sort popup opens below the menu icon.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                final Window window = activity.getWindow();
                sortPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                sortPopupWindow.setFocusable(true);
                sortPopupWindow.setOutsideTouchable(true);
                sortPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Shown as a drop-down under the menu icon, shifted 5 pixels to the left.
                sortPopupWindow.showAsDropDown(menuItemView, -5, 0);
                sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1.0f;
                        window.setAttributes(layoutParams);
                    }
                });

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);
                RadioGroup rgSortType = popupView.findViewById(R.id.rgSortType);
                // Preselects the button for the saved "privatesortType", ignoring case; a value
                // matching none of these strings leaves no button checked.
                String sortType = SharedPreferences.getSharedPrefData(activity, "privatesortType");
                if (sortType.equalsIgnoreCase("Name asc (A-Z)"))
                    rgSortType.check(R.id.rbTitleasc);
                else if (sortType.equalsIgnoreCase("Name desc (Z-A)"))
                    rgSortType.check(R.id.rbTitledesc);
                else if (sortType.equalsIgnoreCase("Time asc (A-Z)"))
                    rgSortType.check(R.id.rbTimeasc);
                else if (sortType.equalsIgnoreCase("Time desc(Z-A)"))
                    rgSortType.check(R.id.rbTimedesc);
                else if (sortType.equalsIgnoreCase("Size asc (A-Z)"))
                    rgSortType.check(R.id.rbsizeasc);
                else if (sortType.equalsIgnoreCase("Size desc (Z-A)"))
                    rgSortType.check(R.id.rbsizedesc);
                final RadioButton rbnameasc = popupView.findViewById(R.id.rbTitleasc);
                final RadioButton rbnamedesc = popupView.findViewById(R.id.rbTitledesc);
                final RadioButton rbtimeasc = popupView.findViewById(R.id.rbTimeasc);
                final RadioButton rbtimedsc = popupView.findViewById(R.id.rbTimedesc);
                final RadioButton rbsizeasc = popupView.findViewById(R.id.rbsizeasc);
                final RadioButton rbsizedsc = popupView.findViewById(R.id.rbsizedesc);

                rbnameasc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each button saves its own label as the sort type, so the preselection
                        // above matches only when a label equals one of those strings. It then
                        // re-sorts the shared list through AppUtil, closes the popup and redraws
                        // the grid.
                        SharedPreferences.setSharedPrefData(activity, "privatesortType", String.valueOf(rbnameasc.getText()));
                        AppUtil.PrivatesortImageList(activity);
                        sortPopupWindow.dismiss();
                        GprivateFileAdapter.notifyDataSetChanged();
                    }
                });
                rbnamedesc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.setSharedPrefData(activity, "privatesortType", String.valueOf(rbnamedesc.getText()));
                        AppUtil.PrivatesortImageList(activity);
                        sortPopupWindow.dismiss();
                        GprivateFileAdapter.notifyDataSetChanged();
                    }
                });

                rbtimeasc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.setSharedPrefData(activity, "privatesortType", String.valueOf(rbtimeasc.getText()));
                        AppUtil.PrivatesortImageList(activity);
                        sortPopupWindow.dismiss();
                        GprivateFileAdapter.notifyDataSetChanged();
                    }
                });

                rbtimedsc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.setSharedPrefData(activity, "privatesortType", String.valueOf(rbtimedsc.getText()));
                        AppUtil.PrivatesortImageList(activity);
                        sortPopupWindow.dismiss();
                        GprivateFileAdapter.notifyDataSetChanged();
                    }
                });
                rbsizeasc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences.setSharedPrefData(activity, "privatesortType", String.valueOf(rbsizeasc.getText()));
                        AppUtil.PrivatesortImageList(activity);
                        sortPopupWindow.dismiss();
                        GprivateFileAdapter.notifyDataSetChanged();
                    }
                });
                rbsizedsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.setSharedPrefData(activity, "privatesortType", String.valueOf(rbsizedsc.getText()));
                        AppUtil.PrivatesortImageList(activity);
                        sortPopupWindow.dismiss();
                        GprivateFileAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.Setting:
                // Opens settings, then closes the main popup if it is still showing.
                startActivity(new Intent(activity, ActivitySetting.class));
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The items are kept in fields so onPinCorrect can reveal them later without rebuilding
        // the menu.
        slideShowMenuItem = menu.findItem(R.id.menu_slide_show);
        editMenuItem = menu.findItem(R.id.menu_edit);
        moreMenuItem = menu.findItem(R.id.icon_menu);
        // Before the PIN is accepted all three items stay hidden. Returning true keeps the menu
        // displayed.
        if (menuflag) {
            slideShowMenuItem.setVisible(true);
            editMenuItem.setVisible(true);
            moreMenuItem.setVisible(true);
        } else {
            slideShowMenuItem.setVisible(false);
            editMenuItem.setVisible(false);
            moreMenuItem.setVisible(false);
        }
        return true;
    }


    /**
     * Reloads the private list from the database in the background, then attaches a new adapter
     * and the grid's listeners on the UI thread. Every run builds a fresh adapter.
     */
    private class FetchPrivateFile extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptied on the UI thread before the background step assigns a new list.
            Global.PRIVATE_IMAGE_LIST.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DBHelper dbHelper = new DBHelper(activity);
                // The shared reference is replaced with what getPrivateData returns and then
                // sorted by the saved type. An exception is only printed, leaving whatever was
                // assigned so far.
                Global.PRIVATE_IMAGE_LIST = dbHelper.getPrivateData();
                dbHelper.close();
                AppUtil.PrivatesortImageList(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null result is replaced by an empty list and the no-media view. Any other result,
            // even an empty one, gets the adapter and hides that view.
            if (Global.PRIVATE_IMAGE_LIST == null) {
                Global.PRIVATE_IMAGE_LIST = new ArrayList<>();
                Global.PRIVATE_IMAGE_LIST.clear();
                rlNoMedia.setVisibility(View.VISIBLE);
            } else {
                GprivateFileAdapter = new PrivateFileAdapter(activity);
                gvGPrivate.setAdapter(GprivateFileAdapter);
                rlNoMedia.setVisibility(View.GONE);
                gvGPrivate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // flag is set by the menu_edit option; this tap then starts selection
                        // instead of opening the viewer.
                        if (flag) {
                            Method method;
                            try { //perform long press event programmatically
                                // AbsListView's performLongPress is not public, so it is reached
                                // by reflection. Calling it on the tapped row starts the modal
                                // action mode just as a real long press would.
                                method = AbsListView.class.getDeclaredMethod(
                                        "performLongPress", new Class[]{View.class, int.class, long.class});
                                method.setAccessible(true);
                                method.invoke(gvGPrivate, view, position, GprivateFileAdapter.getItem(position));

                                //clear gridview touch mode status to prevent display press status
                                Field field = AbsListView.class.getDeclaredField("mTouchMode");
                                field.setAccessible(true);
                                field.setInt(gvGPrivate, -1);
                                gvGPrivate.setPressed(false);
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
                            // Cleared after a single tap, whether or not the reflection calls
                            // succeeded.
                            flag = false;
                        } else {
                            // Opens the viewer at the tapped index into the shared list.
                            Intent viewerIntent = new Intent(activity, ShowPrivateImageActivity.class);
                            viewerIntent.putExtra(Global.INT_position, position);
                            startActivity(viewerIntent);
                        }
                    }
                });
                gvGPrivate.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                        // Shows checked over total, so 2 checked of 10 reads "2 / 10".
                        mode.setTitle(gvGPrivate.getCheckedItemCount() + " / " + gvGPrivate.getCount());
                        // Keeps itemChecked and mSelectedItemsIds in step with the grid's own
                        // checked state.
                        GprivateFileAdapter.toggleSelection(position, checked);
                        // Unchecking leaves the single-item actions on a still checked item.
                        PrivateActivity.this.position = checked || GprivateFileAdapter.mSelectedItemsIds.size() == 0 ? position : GprivateFileAdapter.mSelectedItemsIds.keyAt(0);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Storing the mode lets getView draw selection overlays and lets onPause
                        // and the tasks finish it. resetData must run here because it allocates
                        // the arrays before the first onItemCheckedStateChanged.
                        mActionMode = mode;
                        canAddItem = true;
                        GprivateFileAdapter.resetData();
                        mode.getMenuInflater().inflate(R.menu.menu_private, menu);
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.icon_menu:
                                View menuItemView = activity.findViewById(R.id.icon_menu);
                                popupMenu = new PopupMenu(activity, menuItemView);
                                popupMenu.setOnMenuItemClickListener(PrivateActivity.this);
                                popupMenu.inflate(R.menu.private_menu_list);
                                // Fewer checked items than rows titles the entry "Select All", for
                                // example 3 of 10. When every row is checked it reads "DeSelect".
                                gridviewCount = GprivateFileAdapter.getCount();
                                CheckedCount = GprivateFileAdapter.mSelectedItemsIds.size();
                                popup = popupMenu.getMenu();
                                if (CheckedCount < gridviewCount)
                                    popup.findItem(R.id.select_all).setTitle("Select All");
                                else if (CheckedCount == gridviewCount)
                                    popup.findItem(R.id.select_all).setTitle("DeSelect");
                                // With more than one item checked, the single-item actions are
                                // hidden, because they act only on the one index stored in
                                // position.
                                if (gvGPrivate.getCheckedItemCount() > 1) {
                                    popup.findItem(R.id.Edit_item).setVisible(false);
                                    popup.findItem(R.id.Detail).setVisible(false);
                                    popup.findItem(R.id.Rename).setVisible(false);
                                    popup.findItem(R.id.SetAs).setVisible(false);
                                }
                                popupMenu.show();
                                return true;
                            case R.id.menu_public:
                                // Moves the checked items back out of private storage in the
                                // background.
                                new RemoveFromPrivate().execute();
                                return true;
                            case R.id.menu_delete:
                                final Dialog deleteDialog = new Dialog(activity, R.style.CustomDialog);
                                deleteDialog.setContentView(R.layout.delete_dialog);

                                TextView txtDialogCancel = deleteDialog.findViewById(R.id.txtDialogCancel);
                                TextView txtDialogConfirm = deleteDialog.findViewById(R.id.txtDialogConfirm);
                                TextView txtWarning = deleteDialog.findViewById(R.id.txtWarning);
                                // The warning shows how many items are checked.
                                txtWarning.setText("Are you sure to delete " + gvGPrivate.getCheckedItemCount() + " files?");
                                txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogDismiss.dismissWithCheck(deleteDialog);
                                    }
                                });
                                txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The confirm dialog is closed first; the task then shows
                                        // its own progress dialog.
                                        DialogDismiss.dismissWithCheck(deleteDialog);
                                        new DeleteFromPrivate().execute();
                                    }
                                });

                                deleteDialog.show();
                                return true;
                            default:
                                return false;
                        }
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Clears every itemChecked entry and the map, and drops mActionMode, so
                        // getView hides all overlays on the next draw.
                        for (int i = 0; i < GprivateFileAdapter.itemChecked.length; i++)
                            GprivateFileAdapter.itemChecked[i] = false;
                        GprivateFileAdapter.removeSelection();
                        mActionMode = null;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Nothing in the action menu changes while the mode is active.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Deletes each checked item's private file and its database row in the background. The shared
     * list is pruned afterwards on the UI thread.
     */
    private class DeleteFromPrivate extends AsyncTask<Void, Void, String> {

        Dialog dialog;
        DBHelper dbHelper;
        // Items done in the background; onPostExecute takes them out of the list the grid shows.
        ArrayList<CustomMediaPrivate> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the UI thread before the background work and closed in onPostExecute.
            dbHelper = new DBHelper(activity);

            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            // A non-cancelable progress dialog stays up until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Walks the selection from the end. The list is not changed inside the loop, so
                // itemChecked[i] still refers to get(i).
                for (int i = GprivateFileAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (GprivateFileAdapter.itemChecked[i]) {
                        try {
                            CustomMediaPrivate imageFile = Global.PRIVATE_IMAGE_LIST.get(i);
                            // The row is removed and the item recorded only when AppUtil reports
                            // the file deleted; otherwise the item stays private and listed.
                            if (AppUtil.deletePrivateFile(activity, imageFile)) {
                                dbHelper.removeFromPrivate(imageFile.getMediaId());
                                removed.add(imageFile);
                            }
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            // Runs whatever the result, so items finished before a failure still leave the grid.
            Global.PRIVATE_IMAGE_LIST.removeAll(removed);
            if (mActionMode != null) {
                // Finishing the mode runs onDestroyActionMode, which clears itemChecked and the
                // map.
                mActionMode.finish();
            }
            // The refresh and the toast happen only on a "success" result.
            if ("success".equalsIgnoreCase(s)) {
                try {
                    if (Global.PRIVATE_IMAGE_LIST.size() <= 0)
                        rlNoMedia.setVisibility(View.VISIBLE);
                    else if (GprivateFileAdapter != null)
                        GprivateFileAdapter.notifyDataSetChanged();
                    Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Restores each checked item by copying its private file back to its MediaPath. An item leaves
     * the private set only when the restored file is confirmed.
     */
    private class RemoveFromPrivate extends AsyncTask<Void, Void, String> {

        Dialog dialog;
        DBHelper dbHelper;
        // Items done in the background; onPostExecute takes them out of the list the grid shows.
        ArrayList<CustomMediaPrivate> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the UI thread before the background work and closed in onPostExecute.
            dbHelper = new DBHelper(activity);

            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            // The progress dialog cannot be cancelled and stays up until onPostExecute dismisses
            // it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // The same reverse walk as in DeleteFromPrivate; the list is untouched here, so
                // each index still matches itemChecked.
                for (int i = GprivateFileAdapter.itemChecked.length - 1; i >= 0; i--) {
                    if (GprivateFileAdapter.itemChecked[i]) {
                        try {
                            CustomMediaPrivate imageFile = Global.PRIVATE_IMAGE_LIST.get(i);
                            File privateFile = new File(imageFile.getMediaNewPath());
                            File pictureFile = new File(imageFile.getMediaPath());
                            // Only when the copy reports success and the target file exists are
                            // the row removed, the media store refreshed for the restored file and
                            // the private copy deleted. A failed copy leaves the item private and
                            // listed.
                            if (AppUtil.copyFileToOther(privateFile.getAbsolutePath(), pictureFile.getAbsolutePath())) {
                                if (pictureFile.exists()) {
                                    dbHelper.removeFromPrivate(imageFile.getMediaId());
                                    AppUtil.refreshMediaStore(activity, pictureFile);
                                    AppUtil.deletePrivateFile(activity, imageFile);
                                    removed.add(imageFile);
                                }
                            }
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            // Items restored before a failure are removed even when the result is null.
            Global.PRIVATE_IMAGE_LIST.removeAll(removed);
            if (mActionMode != null) {
                // Finishing the mode runs onDestroyActionMode, which clears itemChecked and the
                // map.
                mActionMode.finish();
            }
            // As in DeleteFromPrivate, the refresh and the toast need a "success" result.
            if ("success".equalsIgnoreCase(s)) {
                try {
                    if (Global.PRIVATE_IMAGE_LIST.size() <= 0)
                        rlNoMedia.setVisibility(View.VISIBLE);
                    else if (GprivateFileAdapter != null)
                        GprivateFileAdapter.notifyDataSetChanged();
                    Toast.makeText(activity, "Remove from private", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
