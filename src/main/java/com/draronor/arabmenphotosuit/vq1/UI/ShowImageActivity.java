/*
 * Shows the media items of the shared Global.IMAGE_LIST in a swipeable full-screen pager, starting
 * at the index given in the launching intent, and runs per-item actions on the page in view:
 * favourite toggling, share, edit, details, rename, set-as, slideshow, copy and move.
 * SimplePagerAdapter reads the list directly, so every removal from it is followed by
 * notifyDataSetChanged and a manual onPageSelected call that refreshes the title and the `file`
 * field. SIpagerPosition and `file` are kept in step with the pager by PageChangeListener; some
 * handlers read them, others read the pager's current item. Editing goes through confirmNext,
 * which may first show one of several rotating interstitials, and copy or move run as AsyncTasks
 * reading the destination from parentName. On each start a banner is requested, falling back from
 * a Facebook native banner to AdMob.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.draronor.arabmenphotosuit.vq1.Adapters.FolderAdapter;
import com.draronor.arabmenphotosuit.vq1.Ads.activity.FullScreenAdBasic;
import com.draronor.arabmenphotosuit.vq1.Ads.activity.FullScreenAdGradient;
import com.draronor.arabmenphotosuit.vq1.Ads.activity.FullScreenAdRoundRect;
import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.arabmenphotosuit.vq1.Ads.receiver.ConnectivityChangeReceiver;
import com.draronor.arabmenphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.RandomStringGenerator;
import com.draronor.arabmenphotosuit.vq1.Utilities.ReaderViewPagerTransformer;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;
import com.draronor.arabmenphotosuit.vq1.widgets.HackyViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ShowImageActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Rebuilt on every tap of the toolbar menu icon; popup holds its Menu, and item clicks arrive
     * in onMenuItemClick.
     */
    PopupMenu popupMenu;
    Menu popup;
    /**
     * Self reference used as the Context inside anonymous listeners and inner AsyncTasks, where
     * `this` would be the inner object.
     */
    private Activity activity = this;
    private Toolbar toolbar;
    private TextView SItxtImageName;
    private HackyViewPager SIviewPager;
    private LinearLayout SIllOperation;
    private PopupWindow SIpopupWindow;
    /**
     * Used only by the detail dialogs: full month name, two-digit day, four-digit year and 12-hour
     * time with seconds and AM/PM, always in English whatever the device locale.
     */
    private SimpleDateFormat SIdateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    private SimplePagerAdapter SIAdapter;
    /**
     * Set once in onCreate from the intent.
     */
    int SIflag = 0;
    private DBHelper mDBHelper;
    /**
     * File of the item last selected or acted on. Share uses it as is, so it must be refreshed on
     * every page change (onPageSelected does this) and after rename.
     */
    private File file;
    /**
     * True selects copy, false selects move; read by openCopyMoveDialog both for its title and for
     * which task it starts.
     */
    private boolean SIflagCopy = true;
    /**
     * Whether the toolbar and the bottom operation bar are showing; flipped by each tap on a
     * photo.
     */
    private boolean SIflagVisible = true;
    /**
     * Index into Global.IMAGE_LIST of the page last reported by onPageSelected; it starts as the
     * intent's position, and the popup detail, rename and slideshow actions read it rather than
     * the pager.
     */
    private int SIpagerPosition = 0;
    /**
     * Destination directory for copy/move. It must be set before CopyCurrentItem or
     * MoveCurrentItem is executed, because both read it in the background.
     */
    public String parentName;

    /**
     * Sets up window appearance, reads the start index and origin from the intent, then binds
     * views and fills the pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_show_image);

        // When the stored "brightness" preference is "1", only this window is forced to full
        // brightness (1.0f); the system setting is untouched.
        if (SharedPreferences.getSharedPrefData(activity, "brightness").equals("1")) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = 1.0f;
            getWindow().setAttributes(params);
        }

        // setStatusBarColor has effect only when the window draws system bar backgrounds and the
        // translucent status flag is off, and exists only from API 21, hence the flags and the
        // version check.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }

        mDBHelper = new DBHelper(activity);
        // getExtras() must be non-null, so the launching intent has to carry at least one extra; a
        // missing position defaults to the first item.
        SIpagerPosition = getIntent().getExtras().getInt(Global.INT_position, 0);
        // Defaults to 0 when the extra is absent. Only the favourites list sends 1, which selects
        // the branch of the unfavourite handler that also drops the item from the list.
        SIflag = getIntent().getExtras().getInt(Global.FROM_FAVOURITE, 0);

        // Order matters: initData writes the toolbar title bound here and uses the pager found by
        // bindControl.
        bindToolbar();
        bindControl();
        initData();

    }

    /**
     * Installs the toolbar as the action bar with a custom back icon; the home tap is handled in
     * onOptionsItemSelected.
     */
    private void bindToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);        //showing the back button in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SItxtImageName = toolbar.findViewById(R.id.txtToolbarTitle);
        // initData overwrites this with the current file name.
        SItxtImageName.setText("Image");
    }

    /**
     * Looks up the pager and operation bar and routes the four bottom buttons to onClick.
     */
    private void bindControl() {
        SIviewPager = findViewById(R.id.viewpager);
        SIllOperation = findViewById(R.id.llOperation);

        findViewById(R.id.llShare).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llFavorite).setOnClickListener(this);
        findViewById(R.id.llUnFavorite).setOnClickListener(this);
    }

    /**
     * Global.IMAGE_LIST must already be filled and contain SIpagerPosition, or the first get()
     * throws IndexOutOfBoundsException.
     */
    @SuppressLint("WrongConstant")
    private void initData() {
        this.file = new File(Global.IMAGE_LIST.get(SIpagerPosition).getMediaPath());
        SIAdapter = new SimplePagerAdapter();
        // The adapter is attached before setCurrentItem so the index is within getCount().
        SIviewPager.setAdapter(SIAdapter);

        SIviewPager.setCurrentItem(SIpagerPosition);
        // The true argument draws pages in reverse order, which the depth transform needs so the
        // incoming page lies underneath.
        SIviewPager.setPageTransformer(true, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
        // The listener is added after setCurrentItem, so the starting page never passes through
        // onPageSelected; the favourite buttons and title are set by hand below instead.
        SIviewPager.addOnPageChangeListener(new PageChangeListener());
        // Exactly one of the two favourite buttons is visible at a time, chosen by whether the
        // item's media id has a favourite row.
        if (this.mDBHelper.getFavoriteData(Global.IMAGE_LIST.get(SIpagerPosition).getMediaId())) {
            findViewById(R.id.llFavorite).setVisibility(View.GONE);
            findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
            findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
        }
        SItxtImageName.setText(new File(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath()).getName());
    }

    /**
     * Home acts as back; the menu icon builds a fresh PopupMenu anchored to that icon. The super
     * result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.icon_menu:
                popupMenu = new PopupMenu(ShowImageActivity.this, findViewById(R.id.icon_menu));
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.inflate(R.menu.show_image_menu);
                popup = popupMenu.getMenu();
                popupMenu.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity. The DB helper is closed after that,
        // and only this screen closes, so the list below shows again.
        super.onBackPressed();
        mDBHelper.close();
        finish();
    }

    /**
     * Handles the bottom bar buttons directly and the More popup entries through the nested
     * default switch; each popup entry first dismisses the popup window.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds a popup of further actions beside the More button and dims the activity
            // window to 70% alpha while it is open.
            case R.id.llMore:
                final View customView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_image, null);
                customView.findViewById(R.id.popupSlide).setOnClickListener(this);
                customView.findViewById(R.id.popupRename).setOnClickListener(this);
                customView.findViewById(R.id.popupSetAs).setOnClickListener(this);
                customView.findViewById(R.id.popupDetail).setOnClickListener(this);
                // When Global.flagForFavorite is set the favourite entry is hidden rather than
                // merely left without a listener.
                if (Global.flagForFavorite) {
                    customView.findViewById(R.id.popupFavorite).setVisibility(View.GONE);
                } else {
                    customView.findViewById(R.id.popupFavorite).setOnClickListener(this);
                }

                final Window window = activity.getWindow();
                SIpopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Focusable plus outside-touchable with a non-null background lets an outside tap
                // or back dismiss the popup, which runs the listener that restores alpha to 1.0.
                SIpopupWindow.setFocusable(true);
                SIpopupWindow.setOutsideTouchable(true);
                SIpopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                SIpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lpp = window.getAttributes();
                        lpp.alpha = 1.0F;
                        window.setAttributes(lpp);
                    }
                });
                // getViewCoordinates works out the x and y for the popup from the More button and
                // the popup view; showAtLocation treats them as offsets from the top-left.
                final int[] location = AppUtil.getViewCoordinates(findViewById(R.id.llMore), customView);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.7f;
                window.setAttributes(lp);
                SIpopupWindow.showAtLocation(customView, Gravity.TOP | Gravity.START, location[0], location[1]);
                break;
            case R.id.llEdit:
                // Videos, throughout this screen, cannot be
                // edited, have no width/height in details, and get a play overlay.
                if (Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                } else {
                    confirmNext();
                }
                break;
            // Shares the current `file` as a single-item list through the content provider
            // authority, which must match the provider declared for the app; if getUriForFile
            // throws, for example for a path outside the provider's roots, a plain file Uri is
            // sent instead.
            case R.id.llShare:
                ArrayList<Uri> imageUris = new ArrayList<>();
                try {
                    imageUris.add(FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file));
                } catch (Exception e) {
                    e.printStackTrace();
                    imageUris.add(Uri.fromFile(file));
                }
                AppUtil.shareMultipleFile(activity, imageUris);
                break;
            // The existence check keeps a second tap from inserting a duplicate row;
            // flagFavoriteChange is raised only when a row is actually added. A constraint failure
            // is logged and the buttons still swap.
            case R.id.llFavorite:
                try {
                    if (!this.mDBHelper.getFavoriteData(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaId())) {
                        this.mDBHelper.addToFavorite(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()));
                        Global.flagFavoriteChange = true;
                    }
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                }
                findViewById(R.id.llFavorite).setVisibility(View.GONE);
                findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
                break;
            case R.id.llUnFavorite:
                try {
                    // Coming from the favourites list, the item leaves both the database and the
                    // pager, since that list holds favourites only.
                    if (SIflag == 1) {
                        if (this.mDBHelper.getFavoriteData(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaId())) {
                            this.mDBHelper.removeFromFavorite(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaId());
                            findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
                            findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
                            // Removes by SIpagerPosition, the last page reported by
                            // onPageSelected, not by re-reading the pager.
                            Global.IMAGE_LIST.remove(SIpagerPosition);
                            // finish() does not return, so notifyDataSetChanged still runs on the
                            // empty list; the size check below skips the page refresh that would
                            // index into it.
                            if (Global.IMAGE_LIST.size() <= 0) {
                                finish();
                            }
                            SIAdapter.notifyDataSetChanged();
                            // Example: list [A, B, C] viewing B at index 1; removing B leaves [A,
                            // C], index 1 now shows C, and this call sets the title and file to C.
                            if (Global.IMAGE_LIST.size() > 0) new PageChangeListener().onPageSelected(SIviewPager.getCurrentItem());
                        }
                    } else {
                        // From any other screen only the favourite row is removed; the item stays
                        // in the pager and just the buttons swap.
                        if (this.mDBHelper.getFavoriteData(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaId())) {
                            this.mDBHelper.removeFromFavorite(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaId());
                            findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
                            findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
                            if (Global.IMAGE_LIST.size() <= 0) {
                                finish();
                            }
                            SIAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                }
                break;
            default:
                switch (v.getId()) {
                    // Detail dialog for the entry at SIpagerPosition, reloading `file` from it
                    // first.
                    case R.id.popupDetail:
                        DialogDismiss.dismissPopupWindow(SIpopupWindow);
                        final Dialog detailDialog = new Dialog(activity, R.style.CustomDialog);
                        detailDialog.setContentView(R.layout.image_detail_dialog);
                        try {
                            this.file = new File(Global.IMAGE_LIST.get(SIpagerPosition).getMediaPath());
                            ((TextView) detailDialog.findViewById(R.id.txtTitle)).setText(this.file.getName());
                            ((TextView) detailDialog.findViewById(R.id.txtTime)).setText(this.SIdateFormat.format(new Date(Global.IMAGE_LIST.get(SIpagerPosition).getMediaTakenMilli())));
                            ((TextView) detailDialog.findViewById(R.id.txtSize)).setText(AppUtil.getFileSize(file.length()));
                            ((TextView) detailDialog.findViewById(R.id.txtPath)).setText(this.file.getAbsolutePath());

                            // Video entries hide the width and height rows; images fill them
                            // below.
                            if (Global.IMAGE_LIST.get(SIpagerPosition).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                                detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                                detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);

                            } else {
                                // inJustDecodeBounds makes decodeFile read only the header and
                                // fill outWidth and outHeight without allocating pixels; if the
                                // file cannot be decoded both stay at -1 and are shown as such.
                                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                                bmpFactoryOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(Global.IMAGE_LIST.get(SIpagerPosition).getMediaPath(), bmpFactoryOptions);
                                ((TextView) detailDialog.findViewById(R.id.txtWidth)).setText("" + bmpFactoryOptions.outWidth);
                                ((TextView) detailDialog.findViewById(R.id.txtHeight)).setText("" + bmpFactoryOptions.outHeight);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                DialogDismiss.dismissWithCheck(detailDialog);
                            }
                        });
                        detailDialog.show();
                        // Returning here ends onClick; each popup case returns because no code
                        // follows the outer switch.
                        return;
                    // Same add-if-absent logic as the bottom favourite button, but the bottom
                    // buttons are not swapped here.
                    case R.id.popupFavorite:
                        DialogDismiss.dismissPopupWindow(SIpopupWindow);
                        try {
                            if (!this.mDBHelper.getFavoriteData(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaId())) {
                                mDBHelper.addToFavorite(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()));
                                Global.flagFavoriteChange = true;
                            }
                            return;
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                            return;
                        }
                    // Rename dialog pre-filled with the current name minus its extension; a name
                    // without any dot makes substring throw, and the catch leaves the field empty.
                    case R.id.popupRename:
                        DialogDismiss.dismissPopupWindow(SIpopupWindow);
                        final Dialog renameDialog = new Dialog(activity, R.style.CustomDialog);
                        renameDialog.setContentView(R.layout.dialog_for_rename);
                        TextView txtDialogCancel = renameDialog.findViewById(R.id.txtDialogCancel);
                        TextView txtDialogConfirm = renameDialog.findViewById(R.id.txtDialogConfirm);
                        final EditText txtRename = renameDialog.findViewById(R.id.txtRename);
                        try {
                            this.file = new File(Global.IMAGE_LIST.get(SIpagerPosition).getMediaPath());
                            String fname = file.getName().substring(0, file.getName().lastIndexOf("."));
                            txtRename.setText(fname);
                            txtRename.setSelection(fname.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        txtDialogCancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                DialogDismiss.dismissWithCheck(renameDialog);
                            }
                        });
                        txtDialogConfirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    String update = txtRename.getText().toString();
                                    // An empty name keeps the dialog open with an inline error.
                                    if (update.isEmpty()) {
                                        txtRename.requestFocus();
                                        txtRename.setError("Image name can not be empty!");
                                        return;
                                    }
                                    // The original extension is kept: for "IMG_1.jpg" and typed
                                    // "beach" the requested name is "beach.jpg". renameFile
                                    // returns the new path, or null, on which the dialog stays
                                    // open with a toast.
                                    String newPath = AppUtil.renameFile(activity, Global.IMAGE_LIST.get(SIpagerPosition), update + file.getName().substring(file.getName().lastIndexOf(".")));
                                    if (newPath != null) {
                                        // The list entry, `file` and the title are all updated so
                                        // later share, detail and rename calls use the new path.
                                        Global.IMAGE_LIST.get(SIpagerPosition).setMediaPath(newPath);
                                        file = new File(newPath);
                                        SItxtImageName.setText(new File(newPath).getName());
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
                        return;
                    // Offers the image to set-as targets (wallpaper, contact photo and the like)
                    // via ACTION_ATTACH_DATA; the chooser carries the read grant for the content
                    // Uri. Any exception is logged and nothing is shown.
                    case R.id.popupSetAs:
                        DialogDismiss.dismissPopupWindow(SIpopupWindow);
                        try {
                            this.file = new File(Global.IMAGE_LIST.get(SIpagerPosition).getMediaPath());
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setDataAndType(FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file), "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("mimeType", "image/*");
                            activity.startActivity(Intent.createChooser(intent, "Set as"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    // The slideshow starts from the pager's current index, read live from the
                    // pager.
                    case R.id.popupSlide:
                        DialogDismiss.dismissPopupWindow(SIpopupWindow);
                        Intent slideShowIntent = new Intent(activity, ImageSlideShowActivity.class);
                        slideShowIntent.putExtra(Global.INT_position, this.SIviewPager.getCurrentItem());
                        startActivity(slideShowIntent);
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Request code 100 is used only by confirmNext's full-screen ad branch; whatever result the ad
     * screen returns, the editor then opens on the current page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            Intent i = new Intent(activity, EditorActivity.class);
            i.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
            startActivity(i);
        }
    }

    /**
     * Opens EditorActivity for the current page, showing an ad first when online.
     * AdsConfig.amfbqct rotates the ad source 0, 1, 2, then back to 0; each branch reaches the
     * editor from an ad callback, via onActivityResult, or directly when no ad is available.
     * Offline, the editor opens at once and the counter is left alone.
     */
    private void confirmNext() {
        if (ConnectivityChangeReceiver.isConnected() == true) {
            switch (AdsConfig.amfbqct) {
                case 0:
                    // AdMob path: the editor is opened either when the interstitial is closed or
                    // when it fails to load.
                    AdsConfig.setAdmobInterstitial(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(activity, EditorActivity.class);
                            i.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
                            startActivity(i);
                        }

                        public void onAdFailedToLoad(int i) {
                            Intent intent = new Intent(activity, EditorActivity.class);
                            intent.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
                            startActivity(intent);
                        }

                    });
                    break;
                case 1:
                    // Facebook path only when an interstitial is already loaded; otherwise the
                    // editor opens straight away. Dismiss and error both lead to the editor.
                    if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                        AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Intent i = new Intent(activity, EditorActivity.class);
                                i.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
                                startActivity(i);
                            }



                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Intent intent = new Intent(activity, EditorActivity.class);
                                intent.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
                                startActivity(intent);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });

                    } else {
                        Intent i = new Intent(activity, EditorActivity.class);
                        i.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
                        startActivity(i);
                    }
                    break;
                case 2:
                    // Custom full-screen ad path, used only when fullAdData is present.
                    // fullqctAdCount cycles the layout: 1 starts Basic and becomes 2, 2 starts
                    // Gradient and becomes 3, 3 is reset to 0, starts RoundRect and becomes 1
                    // after the increment.
                    if (UpdateUtils.fullAdData!=null) {
                        if (AdsConfig.fullqctAdCount == 1){
                            startActivityForResult(new Intent(this, FullScreenAdBasic.class).putExtra("resultCode", 100), 100);
                        } else if (AdsConfig.fullqctAdCount == 2){
                            startActivityForResult(new Intent(this, FullScreenAdGradient.class).putExtra("resultCode", 100), 100);
                        } else if (AdsConfig.fullqctAdCount == 3) {
                            AdsConfig.fullqctAdCount = 0;
                            startActivityForResult(new Intent(this, FullScreenAdRoundRect.class).putExtra("resultCode", 100), 100);
                        }
                        AdsConfig.fullqctAdCount++;
                    }else {
                        Intent i = new Intent(activity, EditorActivity.class);
                        i.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
                        startActivity(i);
                    }
                    break;
            }
            // Advances the ad source after any branch: 2 rolls over to 0, so the next call uses
            // AdMob again.
            AdsConfig.amfbqct++;
            if (AdsConfig.amfbqct > 2) {
                AdsConfig.amfbqct = 0;
            }
        } else {
            Intent i = new Intent(activity, EditorActivity.class);
            i.putExtra(Constants.INT_imgPath, Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
            startActivity(i);
        }
    }


    /**
     * Keeps the favourite buttons, SIpagerPosition, `file` and the title in step with the pager;
     * onPageSelected is also called directly after list removals.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Runs on every scroll frame with position being the page at the left edge, so the buttons
         * follow that page mid-swipe; each call reads the favourite state from the database.
         */
        @SuppressLint("WrongConstant")
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDBHelper.getFavoriteData(Global.IMAGE_LIST.get(position).getMediaId())) {
                findViewById(R.id.llFavorite).setVisibility(View.GONE);
                findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
                findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
            }
        }


        /**
         * Must run before share or the SIpagerPosition-based actions, which trust these fields
         * rather than querying the pager.
         */
        public void onPageSelected(int position) {
            SIpagerPosition = position;
            file = new File(Global.IMAGE_LIST.get(position).getMediaPath());
            SItxtImageName.setText(file.getName());
        }

        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Handles the toolbar overflow items; it returns false for every item.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.SetAs:
                try {
                    // Unlike the popup version, Set-as here reads the pager's current item and
                    // refreshes `file` from it.
                    file = new File(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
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
            case R.id.Setting:
                startActivity(new Intent(activity, ActivitySetting.class));
                break;
            case R.id.slideshow:
                Intent slideShowIntent = new Intent(activity, ImageSlideShowActivity.class);
                // The overflow slideshow starts from SIpagerPosition, not the live pager index.
                slideShowIntent.putExtra(Global.INT_position, SIpagerPosition);
                startActivity(slideShowIntent);
                break;
            case R.id.Copy:
                // The flag has to be set before the dialog opens, because the dialog reads it for
                // its title and again when a folder is chosen.
                SIflagCopy = true;
                openCopyMoveDialog();
                break;
            case R.id.move:
                SIflagCopy = false;
                openCopyMoveDialog();
                break;
            case R.id.Detail:
                // Same detail dialog as the popup entry, but every lookup uses the pager's current
                // item.
                final Dialog detailDialog = new Dialog(activity, R.style.CustomDialog);
                detailDialog.setContentView(R.layout.image_detail_dialog);
                try {
                    this.file = new File(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
                    ((TextView) detailDialog.findViewById(R.id.txtTitle)).setText(this.file.getName());
                    ((TextView) detailDialog.findViewById(R.id.txtTime)).setText(this.SIdateFormat.format(new Date(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaTakenMilli())));
                    ((TextView) detailDialog.findViewById(R.id.txtSize)).setText(AppUtil.getFileSize(file.length()));
                    ((TextView) detailDialog.findViewById(R.id.txtPath)).setText(this.file.getAbsolutePath());

                    if (Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);

                    } else {
                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                        bmpFactoryOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath(), bmpFactoryOptions);
                        ((TextView) detailDialog.findViewById(R.id.txtWidth)).setText("" + bmpFactoryOptions.outWidth);
                        ((TextView) detailDialog.findViewById(R.id.txtHeight)).setText("" + bmpFactoryOptions.outHeight);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(detailDialog);
                    }
                });
                detailDialog.show();
                break;
        }
        return false;
    }

    /**
     * Lets the user choose a destination album, or create one, and then starts the copy or move
     * task after storing the destination directory in parentName.
     */
    public void openCopyMoveDialog() {
        final Dialog bottomSheetDialog = new Dialog(activity, R.style.CustomDialog);
        bottomSheetDialog.setContentView(R.layout.layout_copy_move);
        // Not cancelable, so it closes only through Cancel, a folder tap or Create New.
        bottomSheetDialog.setCancelable(false);

        if (SIflagCopy) {
            ((TextView) bottomSheetDialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView) bottomSheetDialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }

        bottomSheetDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(bottomSheetDialog);
            }
        });
        ListView folderListview = bottomSheetDialog.findViewById(R.id.listViewFolder);
        folderListview.setAdapter(new FolderAdapter(activity, Global.ALBUM_LIST_NEW));

        folderListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogDismiss.dismissWithCheck(bottomSheetDialog);
                // The destination is the folder holding the album entry's sample media: for an
                // entry at "/x/Trip/a.jpg", parentName becomes "/x/Trip".
                parentName = new File(Global.ALBUM_LIST_NEW.get(position).getMediaPath()).getParent();
                if (SIflagCopy) {
                    new CopyCurrentItem().execute();
                } else {
                    new MoveCurrentItem().execute();
                }
            }
        });
        bottomSheetDialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(bottomSheetDialog);
                final Dialog createNewDialog = new Dialog(activity, R.style.CustomDialog);
                createNewDialog.setContentView(R.layout.create_new_folder_dialog);
                final EditText txtNewAlbum = createNewDialog.findViewById(R.id.txtNewAlbum);
                createNewDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(createNewDialog);
                    }
                });
                createNewDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String update = txtNewAlbum.getText().toString();
                        // An empty album name keeps the dialog open with an inline error.
                        if (update.isEmpty()) {
                            txtNewAlbum.requestFocus();
                            txtNewAlbum.setError("ImageAlbum name can not be empty!");
                        } else {
                            // The new folder goes under AppUtil.createGalleryDirectory(); an
                            // existing folder of that name is reused, and the mkdir result is not
                            // checked before the task starts.
                            File newFile = new File(AppUtil.createGalleryDirectory(), update);
                            if (!newFile.exists()) {
                                newFile.mkdir();
                            }
                            parentName = newFile.getAbsolutePath();
                            DialogDismiss.dismissWithCheck(createNewDialog);
                            if (SIflagCopy) {
                                new CopyCurrentItem().execute();
                            } else {
                                new MoveCurrentItem().execute();
                            }
                        }
                    }
                });
                createNewDialog.show();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Copies the current page's file into parentName behind a non-cancelable progress dialog; the
     * pager list is unchanged.
     */
    @SuppressLint("StaticFieldLeak")
    private class CopyCurrentItem extends AsyncTask<Void, Void, Void> {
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
        protected Void doInBackground(Void... voids) {
            try {
                // Only the current item is copied. It keeps its file name inside parentName.
                File source = new File(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
                File destFile = new File(parentName, source.getName());
                // The media store is refreshed only when the copy reports success and the
                // destination file exists, so a failed copy adds nothing to the gallery.
                if (AppUtil.copyFileToOther(source.getAbsolutePath(), destFile.getAbsolutePath())) {
                    if (destFile.exists()) {
                        AppUtil.refreshMediaStore(activity, destFile);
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
            Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the current page's file into parentName as a copy followed by a delete of the
     * original, then removes the entry from the pager.
     */
    private class MoveCurrentItem extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        DBHelper dbHelper;
        CustomMedia moved;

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
                // Pins SIpagerPosition to the page shown when the task starts, so the delete and
                // the stored entry refer to the same item.
                SIpagerPosition = SIviewPager.getCurrentItem();
                File source = new File(Global.IMAGE_LIST.get(SIviewPager.getCurrentItem()).getMediaPath());
                File destFile = new File(parentName, source.getName());
                if (AppUtil.copyFileToOther(source.getAbsolutePath(), destFile.getAbsolutePath())) {
                    if (destFile.exists()) {
                        AppUtil.refreshMediaStore(activity, destFile);
                        // The original is dropped from the list, on the UI thread, only after
                        // deleteFile() reports success. If the delete fails, the copy exists in the
                        // destination and the original stays listed.
                        if (AppUtil.deleteFile(activity, Global.IMAGE_LIST.get(SIpagerPosition))) {
                            // moved stays null unless both the copy and the delete succeed.
                            moved = Global.IMAGE_LIST.get(SIpagerPosition);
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
            // Removes the entry by identity, so a later shift of positions cannot remove the wrong
            // item.
            Global.IMAGE_LIST.remove(moved);
            // Makes the pager re-read getCount() and rebuild pages after the source entry is
            // removed. The picture now shown keeps its index, so no page is selected: the title
            // and file follow it here.
            SIAdapter.notifyDataSetChanged();
            if (Global.IMAGE_LIST.size() > 0) new PageChangeListener().onPageSelected(SIviewPager.getCurrentItem());
            DialogDismiss.dismissWithCheck(dialog);
            Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds one page per entry of Global.IMAGE_LIST, loading the media path into a zoomable
     * PhotoView with Glide.
     */
    public class SimplePagerAdapter extends PagerAdapter {

        /**
         * Reads the live list size; after any change to the list, notifyDataSetChanged must be
         * called before the next layout, or ViewPager throws IllegalStateException.
         */
        public int getCount() {
            return Global.IMAGE_LIST.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressLint("WrongConstant")
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated with no parent, so the pager decides the page's layout params when addView
            // runs.
            @SuppressLint("WrongConstant") View pageView = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView photoView = pageView.findViewById(R.id.photoView);
            ImageView imageVideo = pageView.findViewById(R.id.imgvideo);
            // Video pages show the play overlay, which opens the video externally, and turn off
            // zooming.
            if (Global.IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                imageVideo.setVisibility(View.VISIBLE);
                photoView.setZoomable(false);
                imageVideo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // position is the index at the time the page was created, not at the time
                        // of the click.
                        AppUtil.videoIntent(activity, Global.IMAGE_LIST.get(position).getMediaPath());
                    }
                });
            } else {
                imageVideo.setVisibility(View.GONE);
            }
            // Glide takes the container's context, so the load is tied to this activity's
            // lifecycle.
            Glide.with(container.getContext()).load(Global.IMAGE_LIST.get(position).getMediaPath()).into(photoView);
            // Each page gets its own listener, but they all flip the same activity-wide visibility
            // flag.
            photoView.setOnClickListener(new PhotoClickListener());
            container.addView(pageView);
            return pageView;
        }

        /**
         * Removes exactly the view returned by instantiateItem for that position.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getItemPosition(Object object) {
            if (Global.IMAGE_LIST.contains(object)) {
                return Global.IMAGE_LIST.indexOf(object);
            }
            // A page reported as POSITION_NONE is destroyed and rebuilt on notifyDataSetChanged(),
            // which is how removals from Global.IMAGE_LIST reach the screen.
            return POSITION_NONE;
        }

        /**
         * Toggles the toolbar and bottom bar together on each photo tap, keeping SIflagVisible
         * matching what is shown.
         */
        class PhotoClickListener implements View.OnClickListener {
            PhotoClickListener() {
            }

            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                if (SIflagVisible) {
                    toolbar.setVisibility(View.GONE);
                    SIllOperation.setVisibility(View.GONE);
                    SIflagVisible = false;
                    return;
                }
                toolbar.setVisibility(View.VISIBLE);
                SIllOperation.setVisibility(View.VISIBLE);
                SIflagVisible = true;
            }
        }
    }

    /**
     * Hides one item by copying it to a random name in its own folder, recording the copy as
     * private in the database, and then deleting the original; it takes the CustomMedia as its
     * single execute argument.
     */
    @SuppressLint("StaticFieldLeak")
    public class AddToPrivate extends AsyncTask<CustomMedia, Void, String> {
        DBHelper dbHelper;
        Dialog dialog;
        CustomMedia media;
        File destFile;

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
        protected String doInBackground(CustomMedia... customMedias) {
            try {
                media = customMedias[0];
                File source = new File(customMedias[0].getMediaPath());

                // For "/x/Trip/a.jpg" the copy is "/x/Trip/" plus the output of
                // RandomStringGenerator(30), with no extension.
                destFile = new File(source.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                if (AppUtil.copyFileToOther(source.getAbsolutePath(), destFile.getAbsolutePath())) {
                    if (destFile.exists()) {
                        dbHelper.addToPrivate(customMedias[0], destFile.getAbsolutePath());
                        return "success";
                    } else {
                        // "unsuccess" is returned when the copy fails, the copy is missing, or an
                        // exception is thrown; onPostExecute then does nothing more.
                        return "unsuccess";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "unsuccess";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The task's own helper is closed here; the rollback below goes through the activity's
            // mDBHelper.
            dbHelper.close();
            DialogDismiss.dismissWithCheck(dialog);
            if (s.equalsIgnoreCase("success")) {
                try {
                    // The copied item is deleted, whichever page the pager shows by now. If its
                    // delete fails, the private row and copy go, so it stays public only.
                    if (AppUtil.deleteFile(activity, media)) {
                        Global.IMAGE_LIST.remove(media);
                        SIAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Added into private", Toast.LENGTH_SHORT).show();
                    } else {
                        mDBHelper.removeFromPrivate(media.getMediaId());
                        destFile.delete();
                    }
                    // When the last item has gone, the activity finishes, as the pager has nothing
                    // left to show.
                    if (Global.IMAGE_LIST.size() <= 0) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Inflates the single toolbar icon whose tap opens the overflow PopupMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.icon_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Container for the banner, looked up afresh in onStart.
     */
    RelativeLayout adView;

    @Override
    protected void onStart() {
        super.onStart();
        // The ad container is looked up again on each start and emptied of the last start's
        // banner, and a Facebook native banner is tried first.
        adView = findViewById(R.id.adView);
        adView.removeAllViews();
        loadBannerAd(true, false);
    }

    /**
     * typeFace requests a Facebook native banner, otherwise typeAdmob requests an AdMob banner,
     * and (false, false) requests nothing. Failures chain Facebook, then AdMob, then nothing, so
     * the container can be left empty.
     */
    private void loadBannerAd(boolean typeFace, boolean typeAdmob) {

        try {
            if (typeFace == true) {
                AdsConfig.setFbNativeBanner(ShowImageActivity.this, adView, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The Facebook error falls back to AdMob with the same container.
                        loadBannerAd(false, true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

            } else if (typeAdmob == true) {

                // The AdMob banner view built by setAdmobBanner goes into the container; if it
                // fails to load, the final call with both flags false adds nothing.
                adView.addView(AdsConfig.setAdmobBanner(ShowImageActivity.this , new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadBannerAd(false, false);
                    }
                }));

            }
        } catch (Exception e) {
                // Only exceptions thrown while setting up hide the container; failures reported
                // later through ad callbacks follow the fallback chain instead.
                adView.setVisibility(View.GONE);
        }
    }
}
