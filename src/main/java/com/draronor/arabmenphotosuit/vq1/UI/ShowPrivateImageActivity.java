/*
 * Shows the private items in Global.PRIVATE_IMAGE_LIST as a swipeable pager that starts at the
 * index passed in the intent. Each page loads its picture from getMediaNewPath, while the toolbar
 * title shows the file name of getMediaPath. The bottom bar deletes, edits or moves the item back
 * out of private. The toolbar's overflow popup offers slideshow, settings, rename, details and
 * set-as. pagerPosition is shared state: the page listener and the delete and unhide steps write
 * it, and edit, rename, set-as and slideshow read it. Delete and unhide both remove the list entry
 * and call notifyDataSetChanged, then either finish on an empty list or refresh the title.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMediaPrivate;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.ReaderViewPagerTransformer;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;
import com.draronor.arabmenphotosuit.vq1.widgets.HackyViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShowPrivateImageActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public String parentName;
    /**
     * Menu of the most recently opened overflow popup; it is replaced each time the popup is
     * built.
     */
    Menu popup;
    PopupMenu popupMenu;
    private DBHelper dbHelper;
    private Toolbar toolbar;
    private TextView txtImageName;
    private HackyViewPager viewPager;
    private LinearLayout llOperation;
    private SimpleViewPagerAdapter adapter;
    /**
     * Reassigned by rename, detail and set-as to the file each one works on. The rename confirm
     * listener reads it later to recover the extension.
     */
    private File file;
    /**
     * Used only by the detail dialog: English month name, day, year and a 12-hour clock with an
     * AM/PM marker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Index into Global.PRIVATE_IMAGE_LIST of the page shown. It starts from the intent extra and
     * follows page selection.
     */
    private int pagerPosition = 0;
    private PopupWindow popupWindow;
    private Activity activity = this;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_show_private_image);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }

        dbHelper = new DBHelper(activity);
        // getExtras() must not be null. The position defaults to 0 and must point at an existing
        // entry, since the next line and initviewPager read that entry.
        pagerPosition = getIntent().getExtras().getInt(Global.INT_position, 0);
        // Starts out as the private copy of the opening item. Later actions overwrite it.
        file = new File(Global.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaNewPath());
        // Order matters. bindToolbar must run first because initviewPager writes txtImageName, and
        // bindControl must find viewPager before initviewPager uses it.
        bindToolbar();
        bindControl();
        initviewPager();
        toolbar.setVisibility(View.VISIBLE);
        llOperation.setVisibility(View.VISIBLE);

    }

    private void bindToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This placeholder title is overwritten at once by initviewPager with the item's file
        // name.
        txtImageName = toolbar.findViewById(R.id.txtToolbarTitle);
        txtImageName.setText("Private Image");
    }

    private void bindControl() {
        viewPager = findViewById(R.id.viewpager);
        llOperation = findViewById(R.id.llOperation);

        findViewById(R.id.llPublic).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
    }

    private void initviewPager() {
        adapter = new SimpleViewPagerAdapter();
        viewPager.setAdapter(adapter);
        // The adapter is set first so the pager knows the item count when it jumps to the starting
        // index.
        viewPager.setCurrentItem(pagerPosition);
        viewPager.setPageTransformer(true, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
        // The listener is added after setCurrentItem, so the initial jump never reaches it; the
        // title is set by hand on the next line instead.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        txtImageName.setText(new File(Global.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaPath()).getName());
    }

    @Override
    public void onClick(View v) {
        // Handles the three bottom-bar buttons registered in bindControl.
        switch (v.getId()) {
            case R.id.llDelete:
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.delete_dialog);
                TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });
                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads the page on screen at confirm time, because the user may have
                            // swiped after the dialog opened.
                            pagerPosition = viewPager.getCurrentItem();
                            // The file on disk is deleted first. The database row and the list
                            // entry are removed only if that delete reports success, so a failed
                            // delete changes nothing.
                            if (AppUtil.deletePrivateFile(activity, Global.PRIVATE_IMAGE_LIST.get(pagerPosition))) {
                                dbHelper.removeFromPrivate(Global.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaId());
                                // With three items and index 1 deleted, the former index 2 item
                                // becomes index 1, and the pager still points at 1.
                                Global.PRIVATE_IMAGE_LIST.remove(pagerPosition);
                                // getItemPosition answers POSITION_NONE, so the pager rebuilds its
                                // pages from the shortened list.
                                adapter.notifyDataSetChanged();
                                Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                                // Removing the last private item leaves nothing to show, so the
                                // screen closes.
                                if (Global.PRIVATE_IMAGE_LIST.size() <= 0) {
                                    finish();
                                } else {
                                    // The next picture takes the deleted one's index, so no page
                                    // is selected: the title follows it here.
                                    new PageChangeListener().onPageSelected(viewPager.getCurrentItem());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });
                dialog.show();
                break;
            case R.id.llEdit:
                // Only pictures, not videos, open in the editor.
                if (Global.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent startEditor = new Intent(activity, EditorActivity.class);
                // The editor receives the private copy's path. This branch indexes with
                // pagerPosition, while the type check above uses the current page.
                startEditor.putExtra(Constants.INT_imgPath, Global.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaNewPath());
                startActivity(startEditor);
                break;
            case R.id.llPublic:
                // The copy-back runs on a background task and receives the entry currently on
                // screen.
                new RemoveFromPrivate().execute(Global.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the activity's own DBHelper. RemoveFromPrivate opens and closes a separate one.
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.icon_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key.
                onBackPressed();
                break;
            case R.id.icon_menu:
                // Each tap builds a new popup anchored to the overflow item's view and routes
                // clicks to onMenuItemClick.
                popupMenu = new PopupMenu(activity, findViewById(R.id.icon_menu));
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.inflate(R.menu.private_show_image_menu);
                popup = popupMenu.getMenu();
                popupMenu.show();

                break;

        }


        // Both handled cases still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.slideshow:
                // The slideshow starts from pagerPosition, the index last selected here.
                Intent slideShowIntent = new Intent(activity, SlideShowPrivateImageActivity.class);
                slideShowIntent.putExtra(Global.INT_position, pagerPosition);
                startActivity(slideShowIntent);
                break;
            case R.id.Setting:
                startActivity(new Intent(activity, ActivitySetting.class));
                break;
            case R.id.Rename:
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_for_rename);
                TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
                TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                EditText txtRename = dialog.findViewById(R.id.txtRename);
                try {
                    // Uses the public name (getMediaPath), not the private copy, and strips the
                    // extension: "photo.jpg" gives "photo". A name with no dot makes substring
                    // throw; the catch then leaves the field empty.
                    file = new File(Global.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaPath());
                    String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                    txtRename.setText(name);
                    txtRename.setSelection(name.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogDismiss.dismissWithCheck(dialog);
                    }
                });

                txtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String rename = txtRename.getText().toString();
                            // Empty input keeps the dialog open and shows an error on the field
                            // instead of renaming.
                            if (rename.isEmpty()) {
                                txtRename.requestFocus();
                                txtRename.setError("Image name can not be empty!");
                                return;
                            }
                            // Adds the old extension back: typing "holiday" over "photo.jpg" gives
                            // "holiday.jpg".
                            rename = rename + file.getName().substring(file.getName().lastIndexOf("."), file.getName().length());
                            // A null result means the rename failed. The dialog stays open, and a
                            // toast asks for another name.
                            String newPath = AppUtil.renamePrivateFile(activity, Global.PRIVATE_IMAGE_LIST.get(pagerPosition), rename);
                            if (newPath != null) {
                                // Only the in-memory entry and the title are updated here;
                                // AppUtil.renamePrivateFile is passed the entry and the new name.
                                Global.PRIVATE_IMAGE_LIST.get(pagerPosition).setMediaPath(newPath);
                                txtImageName.setText(new File(newPath).getName());
                                DialogDismiss.dismissWithCheck(dialog);
                            } else
                                Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.Detail:
                final Dialog detailDialog = new Dialog(activity, R.style.CustomDialog);
                detailDialog.setContentView(R.layout.image_detail_dialog);
                try {
                    // Size and path come from the private copy. The title shown just below uses
                    // the public file name.
                    file = new File(Global.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaNewPath());
                    ((TextView) detailDialog.findViewById(R.id.txtTitle)).setText(new File(Global.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaPath()).getName());
                    ((TextView) detailDialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(Global.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaTakenMilli())));
                    ((TextView) detailDialog.findViewById(R.id.txtSize)).setText(AppUtil.getFileSize(file.length()));
                    ((TextView) detailDialog.findViewById(R.id.txtPath)).setText(file.getAbsolutePath());
                    // Videos hide the width and height rows because BitmapFactory cannot read
                    // their frame size.
                    if (Global.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight,
                        // without loading pixels into memory.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(Global.PRIVATE_IMAGE_LIST.get(viewPager.getCurrentItem()).getMediaNewPath(), options);
                        ((TextView) detailDialog.findViewById(R.id.txtWidth)).setText("" + options.outWidth);
                        ((TextView) detailDialog.findViewById(R.id.txtHeight)).setText("" + options.outHeight);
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
            case R.id.SetAs:
                try {
                    // Hands the private copy to other apps as the target of a "set as" action.
                    file = new File(Global.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaNewPath());
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // getUriForFile needs this authority to match a declared FileProvider and the
                    // file to lie under one of its configured paths; otherwise it throws
                    // IllegalArgumentException, which the catch below absorbs.
                    intent.setDataAndType(FileProvider.getUriForFile(activity, "com.draronor.arabmenphotosuit.vq1.provider", file), "image/*");
                    // The receiving app gets temporary read access to the content URI without
                    // needing storage permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    /**
     * Only onPageSelected does work. Delete and unhide also call it directly to refresh the title
     * after the list shrinks.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps pagerPosition in step with swipes so the actions that read it target the
            // visible item.
            pagerPosition = position;
            txtImageName.setText(new File(Global.PRIVATE_IMAGE_LIST.get(pagerPosition).getMediaPath()).getName());
        }
    }

    /**
     * Pages are backed directly by the shared list, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    public class SimpleViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Global.PRIVATE_IMAGE_LIST.size();
        }

        @SuppressLint("WrongConstant")
        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {

            // The page is inflated with no parent and then added to the collection by hand on the
            // next lines.
            View layout = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView photoView = layout.findViewById(R.id.photoView);
            final ImageView imgVideo = layout.findViewById(R.id.imgvideo);
            // Video items show an overlay that hands the file to AppUtil.videoIntent.
            // Their picture still loads through Glide like any other item.
            if (Global.PRIVATE_IMAGE_LIST.get(position).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                imgVideo.setVisibility(View.VISIBLE);
                imgVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.videoIntent(activity, Global.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath());
                    }
                });
            } else
                imgVideo.setVisibility(View.GONE);
            Glide.with(collection.getContext()).load(Global.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath()).into(photoView);
            // Tapping the picture toggles the toolbar and bottom bar through ItemClickListener.
            photoView.setOnClickListener(new ItemClickListener());
            collection.addView(layout);
            // The returned layout is the page's key object; isViewFromObject matches it against
            // the page view by identity.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // A POSITION_NONE answer makes the pager destroy the page and call instantiateItem
            // again on notifyDataSetChanged. That is how a deleted item's slot shows its
            // successor.
            if (Global.PRIVATE_IMAGE_LIST.contains(object))
                return Global.PRIVATE_IMAGE_LIST.indexOf(object);
            else
                return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Tapping the picture switches between a full-screen view and one showing both the toolbar
         * and the bottom bar.
         */
        class ItemClickListener implements View.OnClickListener {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                if (flagVisible) {
                    toolbar.setVisibility(View.GONE);
                    llOperation.setVisibility(View.GONE);
                    flagVisible = false;
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    llOperation.setVisibility(View.VISIBLE);
                    flagVisible = true;
                }
            }
        }
    }

    /**
     * Starts as true to match onCreate, which makes both bars visible.
     */
    private boolean flagVisible = true;

    /**
     * Copies a private item back to its original path (getMediaPath), drops its database row, and
     * then, on the main thread, deletes the private file and removes the list entry.
     */
    public class RemoveFromPrivate extends AsyncTask<CustomMediaPrivate, Void, String> {
        Dialog dialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A separate DBHelper for the background work; onPostExecute closes it.
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            // The progress dialog cannot be cancelled, so it stays up until the task ends.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(CustomMediaPrivate... items) {
            try {
                CustomMediaPrivate galleryModel = items[0];
                File privateFile = new File(galleryModel.getMediaNewPath());
                File dstFile = new File(galleryModel.getMediaPath());
                // Success needs both a true return from the copy and the destination file existing
                // afterwards.
                if (AppUtil.copyFileToOther(privateFile.getAbsolutePath(), dstFile.getAbsolutePath())) {
                    if (dstFile.exists()) {
                        // Only the database row is removed here. The private file and the list
                        // entry are handled in onPostExecute once "success" comes back.
                        dbHelper.removeFromPrivate(items[0].getMediaId());
                        // Tells the media store about the restored file so other apps can see it.
                        AppUtil.refreshMediaStore(activity, dstFile);
                        return "success";
                    }
                }
                DialogDismiss.dismissWithCheck(dialog);
                if (Global.PRIVATE_IMAGE_LIST.size() <= 0) {
                    finish();
                }
                // A null result makes onPostExecute skip the list update, leaving the item private
                // on screen.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed and the DBHelper closed whatever the result.
            DialogDismiss.dismissWithCheck(dialog);
            dbHelper.close();
            if ("success".equalsIgnoreCase(s)) {
                try {
                    // Uses the page shown when the task finishes, not the entry passed to execute.
                    pagerPosition = viewPager.getCurrentItem();
                    // The list entry is removed only if deleting the private copy succeeds; the
                    // toast shows only in that case.
                    if (AppUtil.deletePrivateFile(activity, Global.PRIVATE_IMAGE_LIST.get(pagerPosition))) {
                        Global.PRIVATE_IMAGE_LIST.remove(pagerPosition);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Remove from private", Toast.LENGTH_SHORT).show();
                    }
                    // The list check and the title refresh run whether or not the private delete
                    // succeeded.
                    if (Global.PRIVATE_IMAGE_LIST.size() <= 0)
                        finish();
                    else new PageChangeListener().onPageSelected(viewPager.getCurrentItem());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
