/*
 * Hosts the gallery's main screen: a navigation drawer picks one of five content screens (moment,
 * album, photos, videos, favourites), which are swapped into a single frame, while the toolbar
 * menu offers a settings popup, a sort popup, a camera shortcut and a slide show. GnavItemIndex
 * and CURRENT_LABEL are the shared state: drawer picks, back presses and restored state set them,
 * loadHomeFragment posts HomeFragmentLoader to build and tag the matching fragment, and
 * onPrepareOptionsMenu reads the index to hide menu items. A capture runs
 * dispatchTakePictureIntent, createImageFile records the target path, and onActivityResult hands
 * that path to the media store refresh. The sort popup preselects a radio button from a stored
 * sort label and, on a tap, stores the new label and calls the current fragment's sortList.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import appnextg.junkphoto.imagefinder.DuplicateImageActivity;

import com.google.android.material.navigation.NavigationView;
import com.draronor.arabmenphotosuit.vq1.Fragments.FragmentFavourite;
import com.draronor.arabmenphotosuit.vq1.Fragments.FragmentImage;
import com.draronor.arabmenphotosuit.vq1.Fragments.FragmentVideo;
import com.draronor.arabmenphotosuit.vq1.Fragments.GalleryAlbumFragment;
import com.draronor.arabmenphotosuit.vq1.Fragments.MomentFragment1;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.exitdailog.ExitAppDialog;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;
import com.draronor.arabmenphotosuit.vq1.utils.RateThisApp;
import com.draronor.arabmenphotosuit.vq1.widgets.FullDrawerLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own drawer listener and as the click listener for the entries of the settings popup,
 * so onClick switches on those popup view ids.
 */
public class MainActivity1 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    private Toolbar toolbar;
    private FullDrawerLayout GdrawerLayout;
    private TextView GtxtToolbarTitle;
    private NavigationView GnavigationView;
    private ActionBarDrawerToggle GDrawerToggle;
    /**
     * Doubles as the toolbar title and as the fragment tag used both when replacing the frame and
     * when looking a screen up again, so it must change together with GnavItemIndex; the five
     * values set in this class are Moment, Album, Photos, Videos and Favourites.
     */
    private String CURRENT_LABEL = "Album";
    /**
     * Used as a position in the drawer menu by selectNavMenu, so drawer item order must follow
     * this numbering: 0 moment, 1 album, 2 photos, 3 videos, 4 favourites.
     */
    private int GnavItemIndex = 0;
    /**
     * Points at the screen last built by HomeFragmentLoader or found again by tag after
     * recreation. It changes only when the posted loader runs, so right after loadHomeFragment
     * returns it still holds the previous screen. Sort keys, popup content and back handling all
     * branch on its type.
     */
    private Fragment GFragment;
    private Handler GHandler;
    private Activity activity = this;
    /**
     * While true, a back press on any screen other than the album returns to the album before the
     * app can be left; in this class it is only set at its declaration.
     */
    private boolean shouldLoadHomeFragOnBackPress = true;
    /**
     * Built afresh by the settings menu item each time it is tapped; onClick dereferences it for
     * the Setting, Sort and duplicate_photo entries, which live only inside that popup, so it
     * exists by the time those clicks arrive.
     */
    private PopupWindow popupWindow;
    private PopupWindow sortPopupWindow;
    /**
     * Written by createImageFile just before the camera is launched and read when the result comes
     * back; it goes into the saved state because the activity can be destroyed and recreated while
     * the camera app is in front.
     */
    private String mCurrentPhotoPath;
    int whichClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        RateThisApp.init(new RateThisApp.Config(0, 0));
        RateThisApp.onCreate(this);
        // A Handler made with no Looper argument binds to the thread running onCreate, the main
        // thread, so loaders posted to it run on the UI thread after the current message finishes.
        GHandler = new Handler();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        GtxtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);

        pref = getSharedPreferences(Constants.PRFS_NAME, Context.MODE_PRIVATE);
        edit = pref.edit();
        // Order matters: bindDrawer hands the toolbar, already installed as action bar, to the
        // drawer toggle, and bindControls sets GnavigationView, which selectNavMenu inside
        // loadHomeFragment dereferences, so both must finish before the first screen is loaded.
        bindToolBar();
        bindDrawer();
        bindControls();
        // A fresh start opens on the album screen (index 1), not on moment (index 0), even though
        // 0 is the field's initial value.
        if (savedInstanceState == null) {
            GnavItemIndex = 1;
            CURRENT_LABEL = "Album";
            loadHomeFragment();
        } else {
            // The screen's index and label, and the path a pending camera capture writes to, come
            // back from onSaveInstanceState; the restored fragment is found by its label.
            GnavItemIndex = savedInstanceState.getInt("GnavItemIndex");
            CURRENT_LABEL = savedInstanceState.getString("CURRENT_LABEL");
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            GFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_LABEL);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The three keys written here must match the ones read back in onCreate; the fragment
        // itself is saved and re-added by the fragment manager, which is why onCreate can find it
        // by tag.
        super.onSaveInstanceState(outState);
        outState.putInt("GnavItemIndex", GnavItemIndex);
        outState.putString("CURRENT_LABEL", CURRENT_LABEL);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Sets the app name as the first title; loadHomeFragment later replaces it with the screen
     * label.
     */
    public void bindToolBar() {
        GtxtToolbarTitle.setText(getResources().getString(R.string.app_name));
    }

    public void setToolbarTitle(String title) {
        GtxtToolbarTitle.setText(title);
    }

    /**
     * With showIcon true the hamburger indicator is turned off and ic_drawer is shown as the up
     * button, whose taps then reach BackNavigationClickListener and so onBackPressed; with false
     * the drawer indicator returns. Either way lockMode goes straight to the drawer, so a caller
     * can, for example, pass DrawerLayout.LOCK_MODE_LOCKED_CLOSED to stop it being swiped open.
     */
    public void setActionBar(boolean showIcon, int lockMode) {
        if (showIcon) {
            GDrawerToggle.setDrawerIndicatorEnabled(false);
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drawer, activity.getTheme());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            GDrawerToggle.setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            GDrawerToggle.setDrawerIndicatorEnabled(true);
        }
        GdrawerLayout.setDrawerLockMode(lockMode);
    }

    private void bindDrawer() {
        GdrawerLayout = findViewById(R.id.drawer_layout);
        // The toolbar overload of ActionBarDrawerToggle lets the toggle own the toolbar navigation
        // button; registering it as drawer listener lets its icon follow the drawer as it slides,
        // and syncState matches the icon to the drawer's current state.
        GDrawerToggle = new ActionBarDrawerToggle(activity, GdrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        GdrawerLayout.setDrawerListener(GDrawerToggle);
        GDrawerToggle.syncState();
        // The toggle calls this listener only while the drawer indicator is disabled, which is
        // what setActionBar(true, ...) does.
        GDrawerToggle.setToolbarNavigationClickListener(new BackNavigationClickListener());
    }

    private void bindControls() {
        GnavigationView = findViewById(R.id.navigation_view);
        // Restyles the item_others entry by spanning TextAppearance44 over its whole title, from 0
        // to its length; the item must exist in the drawer menu or item is null here.
        MenuItem item = GnavigationView.getMenu().findItem(R.id.item_others);
        SpannableString title = new SpannableString(item.getTitle());
        title.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance44), 0, title.length(), 0);
        item.setTitle(title);
        GnavigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        // Three cases in order: an open drawer is closed; otherwise any screen but the album goes
        // back to the album; otherwise the album asks through ExitAppDialog and any other fragment
        // gets the default back behaviour. For example, on Photos (index 2) a first back shows the
        // album and a second back opens the exit dialog.
        if (GdrawerLayout.isDrawerOpen(Gravity.START)) {
            GdrawerLayout.closeDrawers();
        } else if (shouldLoadHomeFragOnBackPress && GnavItemIndex != 1) {
            GnavItemIndex = 1;
            CURRENT_LABEL = "Album";
            loadHomeFragment();
        } else {
            if (!(GFragment instanceof GalleryAlbumFragment)) {
                super.onBackPressed();
            } else {
                // On the album screen the app is left only through this dialog, never by finishing
                // the activity directly here.
                new ExitAppDialog(MainActivity1.this).show();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each index hides its own items on a freshly inflated menu: moment and album (0, 1) lose
        // slide show and edit, while photos, videos and favourites (2 to 4) lose the camera.
        // Example: on Videos (3) the menu shows slide show and edit but no camera. Nothing here
        // makes an item visible again; that relies on invalidateOptionsMenu rebuilding the menu
        // through onCreateOptionsMenu.
        switch (GnavItemIndex) {
            case 0:
                menu.findItem(R.id.menu_slide_show).setVisible(false);
                menu.findItem(R.id.menu_edit).setVisible(false);
                break;
            case 1:
                menu.findItem(R.id.menu_slide_show).setVisible(false);
                menu.findItem(R.id.menu_edit).setVisible(false);
                break;
            case 2:
                menu.findItem(R.id.menu_camera).setVisible(false);
                break;
            case 3:
                menu.findItem(R.id.menu_camera).setVisible(false);
                break;
            case 4:
                menu.findItem(R.id.menu_camera).setVisible(false);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating here each time the menu is rebuilt brings back every item before
        // onPrepareOptionsMenu hides some; returning true shows the menu.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_setting:
                // Looks up the toolbar view of the settings item to anchor the popup, which
                // assumes the item is shown as an action in the toolbar.
                View view = activity.findViewById(R.id.menu_setting);
                View popUpView = LayoutInflater.from(activity).inflate(R.layout.menu_setting_dialog, null);
                // The moment screen offers no sorting, so the Sort entry is hidden there; this is
                // why the Sort branch in onClick has no moment case.
                if (GFragment instanceof MomentFragment1) {
                    popUpView.findViewById(R.id.Sort).setVisibility(View.GONE);
                }
                // All three entries report to this activity's onClick, which tells them apart by
                // view id.
                popUpView.findViewById(R.id.duplicate_photo).setOnClickListener(this);
                popUpView.findViewById(R.id.Sort).setOnClickListener(this);
                popUpView.findViewById(R.id.Setting).setOnClickListener(this);
                Window window = activity.getWindow();
                popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Focusable plus outside-touchable with a background drawable lets a touch outside
                // or a back press dismiss the popup; the drawable is transparent so the layout
                // keeps its own look.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Restores full window opacity on every dismissal, undoing the 0.7 dim applied
                // below; it is registered before the popup is shown so no dismissal path skips it.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1.0f;
                        window.setAttributes(layoutParams);
                    }
                });
                // View.findViewById checks the view itself first, so this returns view again,
                // which then serves as the anchor passed to AppUtil.getViewCoordinates.
                View anchorView = view.findViewById(R.id.menu_setting);
                int[] popUpCoordinates = AppUtil.getViewCoordinates(anchorView, popUpView);
                // dim the activity while the popup is shown
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);
                // The two values returned above are used as x and y offsets from the top-start
                // corner.
                popupWindow.showAtLocation(popUpView, Gravity.TOP | Gravity.START, popUpCoordinates[0], popUpCoordinates[1]);
                break;
            case R.id.duplicate_photo:
                // Opens the duplicate image activity when a menu item carries this id; the popup
                // entry with the same id is handled in onClick instead.
                startActivity(new Intent(MainActivity1.this, DuplicateImageActivity.class));
                break;
            case R.id.menu_camera:
                whichClick = 2;
                dispatchTakePictureIntent();
                break;
            case R.id.menu_slide_show:
                // The slide show is started at position 0, passed under the Global.INT_position
                // extra.
                Intent intent = new Intent(activity, ImageSlideShowActivity.class);
                intent.putExtra(Global.INT_position, 0);
                startActivity(intent);
                break;
            case android.R.id.home:
                // The toolbar home button runs the same back logic, so it closes the drawer or
                // returns to the album first.
                onBackPressed();
                break;
            case R.id.menu_edit:
                // Whichever screen is current, the stored "flag" value becomes 1; all four
                // branches write the same key and value.
                if (GFragment instanceof FragmentImage) {
                    com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "flag", "1");
                } else if (GFragment instanceof FragmentFavourite) {
                    com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "flag", "1");
                } else if (GFragment instanceof FragmentVideo) {
                    com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "flag", "1");
                } else {
                    com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "flag", "1");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the camera request is handled, and a result other than RESULT_OK leaves the media
        // store alone. The file comes from mCurrentPhotoPath, set by createImageFile or restored
        // from saved state, because with EXTRA_OUTPUT set the returned intent is not used to
        // locate the image.
        switch (requestCode) {
            case Global.REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    AppUtil.refreshMediaStore(activity, new File(mCurrentPhotoPath));
                }
                break;
        }
    }

    @SuppressLint({"WrongConstant", "NonConstantResourceId"})
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The four content items only set index and label; the other items launch an activity and,
        // after their break, still reach the shared tail below, which re-checks the current screen
        // and closes the drawer. Any id not listed switches to the moment screen (index 0).
        switch (menuItem.getItemId()) {
            case R.id.nav_album:
                GnavItemIndex = 1;
                CURRENT_LABEL = "Album";
                break;
            case R.id.nav_photos:
                GnavItemIndex = 2;
                CURRENT_LABEL = "Photos";
                break;
            case R.id.nav_videos:
                GnavItemIndex = 3;
                CURRENT_LABEL = "Videos";
                break;
            case R.id.nav_favourites:
                GnavItemIndex = 4;
                CURRENT_LABEL = "Favourites";
                break;
            case R.id.nav_private:
                // The PIN is set up once ("oneTime" is written by SetPinLockActivity); after that
                // the vault opens directly and asks for the PIN itself.
                if (!com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "oneTime").equals("1")) {
                    startActivity(new Intent(activity, SetPinLockActivity.class));
                } else {
                    startActivity(new Intent(activity, PrivateActivity.class).putExtra("frompinlock", false));
                }
                break;
            case R.id.nav_duplicate:
                startActivity(new Intent(MainActivity1.this, DuplicateImageActivity.class));
                break;
            case R.id.nav_setting:
                startActivity(new Intent(activity, ActivitySetting.class));
                break;
            case R.id.nav_share:
                // Closes the drawer before handing over to the share chooser.
                GdrawerLayout.closeDrawers();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text ends with a store web address built from getPackageName(), so it
                // names whichever package is running.
                String shareBody = "Install this Photo Gallery HD application." + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            case R.id.nav_rateUs:
                GdrawerLayout.closeDrawers();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                // NO_HISTORY keeps the store screen off the back stack once it is left, and
                // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own instead of on top
                // of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            default:
                GnavItemIndex = 0;
                CURRENT_LABEL = "Moment";
        }
        // Re-runs onPrepareOptionsMenu so the hidden items follow the new index. For non-content
        // items the index is unchanged, so loadHomeFragment finds the current tag and only closes
        // the drawer; for example, choosing Settings while on Photos leaves Photos shown.
        invalidateOptionsMenu();
        loadHomeFragment();
        return true;
    }

    private void selectNavMenu() {
        // getItem takes a position, not an id, so index 4 checks the fifth top-level item of the
        // drawer menu; an index past the item count throws.
        GnavigationView.getMenu().getItem(GnavItemIndex).setChecked(true);
    }

    /**
     * Sets the drawer check and the title first, then returns early when a fragment with the same
     * tag is already present, so picking the current screen again only closes the drawer and keeps
     * that screen's state. Otherwise the swap is posted rather than done inline, so it runs after
     * the current click handling returns.
     */
    private void loadHomeFragment() {
        selectNavMenu();
        setToolbarTitle(CURRENT_LABEL);
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_LABEL) != null) {
            GdrawerLayout.closeDrawers();
            return;
        }
        GHandler.post(new HomeFragmentLoader());
        GdrawerLayout.closeDrawers();
        invalidateOptionsMenu();
    }

    /**
     * Routes the toolbar navigation button to onBackPressed while the drawer indicator is off.
     */
    class BackNavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    /**
     * Reads GnavItemIndex and CURRENT_LABEL when it runs, not when it is posted, so if two
     * selections are posted before either runs, both build the latest screen. The new fragment
     * replaces whatever is in the frame and is tagged with the label that loadHomeFragment and
     * onCreate later search for.
     */
    class HomeFragmentLoader implements Runnable {
        @SuppressLint("ResourceType")
        @Override
        public void run() {
            GFragment = getHomeFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(R.id.frame, GFragment, CURRENT_LABEL);
            // Unlike commit, which throws IllegalStateException once the state has been saved,
            // this goes ahead if the posted loader runs late; such a change may then be missing
            // after recreation.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Maps the drawer index to its screen: 0 moment, 1 album, 2 photos, 3 videos, 4 favourites.
     */
    private Fragment getHomeFragment() {
        // Only indices 0 to 4 produce a fragment; any other value returns null.
        Fragment fragment = null;
        switch (GnavItemIndex) {
            case 0:
                fragment = new MomentFragment1();
                break;
            case 1:
                fragment = new GalleryAlbumFragment();
                break;
            case 2:
                fragment = new FragmentImage();
                break;
            case 3:
                fragment = new FragmentVideo();
                break;
            case 4:
                fragment = new FragmentFavourite();
                break;
        }
        return fragment;
    }

    /**
     * When no app resolves ACTION_IMAGE_CAPTURE, or the target file cannot be created (the
     * exception is only printed), nothing is launched and the user sees no message.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI = null;
                // Above the KITKAT API level the file is shared as a content URI through
                // FileProvider, whose authority string must match the provider declared in the
                // manifest; older levels pass a plain file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    photoURI = FileProvider.getUriForFile(getApplicationContext(), "com.draronor.arabmenphotosuit.vq1.provider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera writes straight to the EXTRA_OUTPUT location, and the result comes
                // back to onActivityResult under Global.REQUEST_IMAGE_CAPTURE.
                startActivityForResult(takePictureIntent, Global.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Builds the path DCIM/Camera/IMG_yyyyMMdd_HHmmss.jpg on primary external storage and makes
     * its folder, which the camera app cannot create through the content URI. Two captures within
     * the same second get the same name.
     */
    private File createImageFile() {
        File imageFile = new File(
                new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + Environment.DIRECTORY_DCIM
                        + File.separator + "Camera")
                , "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        // Makes the Camera folder, and any missing parents, before the camera is asked to write
        // there.
        imageFile.getParentFile().mkdirs();
        // The absolute path is stored before the intent is launched so that onSaveInstanceState
        // and onActivityResult both see it.
        mCurrentPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    public void onClick(View view) {
        // Handles the entries of the settings popup. Setting and duplicate_photo start their
        // activity and then dismiss the popup, whose dismiss listener also restores the window
        // opacity.
        switch (view.getId()) {
            case R.id.Setting:
                startActivity(new Intent(activity, ActivitySetting.class));
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.Sort:
                final View menuSettingView = activity.findViewById(R.id.menu_setting);
                View sortPopUpView = LayoutInflater.from(activity).inflate(R.layout.menu_sorting_popup_dialog, null);
                // Dismissing the settings popup runs its listener, which sets alpha back to 1.0,
                // before this branch dims the window to 0.7 again for the sort popup.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Window window = activity.getWindow();
                sortPopupWindow = new PopupWindow(sortPopUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sortPopupWindow.setFocusable(true);
                sortPopupWindow.setOutsideTouchable(true);
                sortPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The sort popup drops down under the toolbar settings item, shifted 5 pixels
                // left. Its dismiss listener is attached after showing, which is still in time
                // because dismissal only comes from a later touch or a button tap.
                sortPopupWindow.showAsDropDown(menuSettingView, -5, 0);
                sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.alpha = 1.0f;
                        window.setAttributes(layoutParams);
                    }
                });
                View anchorView = menuSettingView.findViewById(R.id.menu_setting);
                int[] popUpCoordinates = AppUtil.getViewCoordinates(anchorView, sortPopUpView);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.alpha = 0.7f;
                window.setAttributes(layoutParams);
                // Preselects the stored order: albums read "albumsortType", while favourites,
                // photos and videos share "sortType", so an order chosen on Photos is also
                // preselected on Videos. A button is checked only when the stored text equals one
                // of these labels, ignoring case; an unknown or unset value leaves the group
                // unchecked.
                final RadioGroup rgSortType = sortPopUpView.findViewById(R.id.rgSortType);
                if (GFragment instanceof GalleryAlbumFragment) {
                    String sortType = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "albumsortType");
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
                } else if (GFragment instanceof FragmentFavourite) {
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
                } else if (GFragment instanceof FragmentImage) {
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
                } else if (GFragment instanceof FragmentVideo) {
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
                }
                // Each button stores its own text as the sort value, so these labels must stay
                // equal, case aside, to the strings compared above; changing a button's text
                // changes what gets stored.
                final RadioButton rbnameasc = sortPopUpView.findViewById(R.id.rbTitleasc);
                final RadioButton rbnamedesc = sortPopUpView.findViewById(R.id.rbTitledesc);
                final RadioButton rbtimeasc = sortPopUpView.findViewById(R.id.rbTimeasc);
                final RadioButton rbtimedsc = sortPopUpView.findViewById(R.id.rbTimedesc);
                final RadioButton rbsizeasc = sortPopUpView.findViewById(R.id.rbsizeasc);
                final RadioButton rbsizedsc = sortPopUpView.findViewById(R.id.rbsizedesc);
                // Click listeners are used instead of a checked-change listener, so tapping the
                // option that is already checked still stores it and re-sorts. GFragment is read
                // at tap time, its type picks the key as above, and then that fragment's sortList
                // is called.
                rbnameasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GFragment instanceof GalleryAlbumFragment) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "albumsortType", String.valueOf(rbnameasc.getText()));
                            Log.i("SortList", rbnameasc.getText() + " - ");
                            if (GFragment instanceof GalleryAlbumFragment) {
                                ((GalleryAlbumFragment) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentFavourite) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnameasc.getText()));
                            if (GFragment instanceof FragmentFavourite) {
                                ((FragmentFavourite) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentImage) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnameasc.getText()));
                            Log.i("SortList", rbnameasc.getText() + " - ");
                            if (GFragment instanceof FragmentImage) {
                                ((FragmentImage) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentVideo) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnameasc.getText()));
                            Log.i("SortList", rbnameasc.getText() + " - ");
                            if (GFragment instanceof FragmentVideo) {
                                ((FragmentVideo) GFragment).sortList();
                            }
                        }
                        // Dismissing runs the listener set above, which restores full opacity, so
                        // one tap both saves the order and returns to the screen.
                        sortPopupWindow.dismiss();
                    }
                });

                // Name descending follows the same pattern: the album stores under
                // "albumsortType", the other three screens under the shared "sortType", then the
                // matching fragment re-sorts.
                rbnamedesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GFragment instanceof GalleryAlbumFragment) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "albumsortType", String.valueOf(rbnamedesc.getText()));
                            if (GFragment instanceof GalleryAlbumFragment) {
                                ((GalleryAlbumFragment) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentFavourite) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnamedesc.getText()));
                            if (GFragment instanceof FragmentFavourite) {
                                ((FragmentFavourite) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentImage) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnamedesc.getText()));
                            if (GFragment instanceof FragmentImage) {
                                ((FragmentImage) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentVideo) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbnamedesc.getText()));
                            if (GFragment instanceof FragmentVideo) {
                                ((FragmentVideo) GFragment).sortList();
                            }
                        }
                        sortPopupWindow.dismiss();
                    }
                });

                // Time ascending follows the same pattern, storing this button's text under the
                // key that matches the current screen.
                rbtimeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GFragment instanceof GalleryAlbumFragment) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "albumsortType", String.valueOf(rbtimeasc.getText()));
                            Log.i("SortList", rbtimeasc.getText() + " - ");
                            if (GFragment instanceof GalleryAlbumFragment) {
                                ((GalleryAlbumFragment) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentFavourite) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimeasc.getText()));
                            if (GFragment instanceof FragmentFavourite) {
                                ((FragmentFavourite) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentImage) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimeasc.getText()));
                            if (GFragment instanceof FragmentImage) {
                                ((FragmentImage) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentVideo) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimeasc.getText()));
                            if (GFragment instanceof FragmentVideo) {
                                ((FragmentVideo) GFragment).sortList();
                            }
                        }
                        sortPopupWindow.dismiss();
                    }
                });

                // Time descending follows the same pattern; its album branch stores this button's
                // text, not whatever button the group reports as checked.
                rbtimedsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GFragment instanceof GalleryAlbumFragment) {
                            int selectedId = rgSortType.getCheckedRadioButtonId();
                            RadioButton radioButton = rgSortType.findViewById(selectedId);
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "albumsortType", String.valueOf(rbtimedsc.getText()));
                            Log.i("SortList", rbtimedsc.getText() + " - ");
                            if (GFragment instanceof GalleryAlbumFragment) {
                                ((GalleryAlbumFragment) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentFavourite) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimedsc.getText()));
                            if (GFragment instanceof FragmentFavourite) {
                                ((FragmentFavourite) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentImage) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimedsc.getText()));
                            Log.i("SortList", rbtimedsc.getText() + " - ");
                            if (GFragment instanceof FragmentImage) {
                                ((FragmentImage) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentVideo) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbtimedsc.getText()));
                            Log.i("SortList", rbtimedsc.getText() + " - ");
                            if (GFragment instanceof FragmentVideo) {
                                ((FragmentVideo) GFragment).sortList();
                            }
                        }
                        sortPopupWindow.dismiss();
                    }
                });

                // Size ascending follows the same pattern, storing this button's text before the
                // fragment re-sorts.
                rbsizeasc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GFragment instanceof GalleryAlbumFragment) {
                            int selectedId = rgSortType.getCheckedRadioButtonId();
                            RadioButton radioButton = rgSortType.findViewById(selectedId);
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "albumsortType", String.valueOf(rbsizeasc.getText()));
                            Log.i("SortList", rbsizeasc.getText() + " - ");
                            if (GFragment instanceof GalleryAlbumFragment) {
                                ((GalleryAlbumFragment) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentFavourite) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizeasc.getText()));
                            if (GFragment instanceof FragmentFavourite) {
                                ((FragmentFavourite) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentImage) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizeasc.getText()));
                            Log.i("SortList", rbsizeasc.getText() + " - ");
                            if (GFragment instanceof FragmentImage) {
                                ((FragmentImage) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentVideo) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizeasc.getText()));
                            Log.i("SortList", rbsizeasc.getText() + " - ");
                            if (GFragment instanceof FragmentVideo) {
                                ((FragmentVideo) GFragment).sortList();
                            }
                        }
                        sortPopupWindow.dismiss();
                    }
                });

                // Size descending follows the same pattern and, like every handler here, closes
                // the sort popup afterwards.
                rbsizedsc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GFragment instanceof GalleryAlbumFragment) {
                            int selectedId = rgSortType.getCheckedRadioButtonId();
                            RadioButton radioButton = rgSortType.findViewById(selectedId);
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "albumsortType", String.valueOf(rbsizedsc.getText()));
                            if (GFragment instanceof GalleryAlbumFragment) {
                                ((GalleryAlbumFragment) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentFavourite) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizedsc.getText()));
                            if (GFragment instanceof FragmentFavourite) {
                                ((FragmentFavourite) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentImage) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizedsc.getText()));
                            if (GFragment instanceof FragmentImage) {
                                ((FragmentImage) GFragment).sortList();
                            }
                        } else if (GFragment instanceof FragmentVideo) {
                            com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "sortType", String.valueOf(rbsizedsc.getText()));
                            if (GFragment instanceof FragmentVideo) {
                                ((FragmentVideo) GFragment).sortList();
                            }
                        }
                        sortPopupWindow.dismiss();
                    }
                });
                break;
            case R.id.duplicate_photo:
                startActivity(new Intent(activity, DuplicateImageActivity.class));
                // isShowing guards the dismissal, so the popup is closed only if it is still on
                // screen.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }
}
