/*
 * Photo editor screen: it loads the image named by the path extra into a GPU preview and offers a
 * horizontal control list that opens one bottom panel at a time, either a preset filter list or
 * one of five sliders (brightness, contrast, blur, saturation, hue), or goes to the crop screen.
 * Slider and preset changes only preview through filterNewValue and newFilterPosition; saveLayout
 * copies them into filterOldValue and oldFilterPosition, closeLayout discards them, and hideLayout
 * then rebuilds the committed filter chain. The crop path may first show a rotating full screen
 * ad, and a successful crop replaces the bitmap and reapplies the committed chain. The done menu
 * renders the filtered image and writes it as a JPEG on a background task before finishing.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Adapters.ControlAdapter;
import com.draronor.arabmenphotosuit.vq1.Adapters.FilterAdapter;
import com.draronor.arabmenphotosuit.vq1.Ads.activity.FullScreenAdBasic;
import com.draronor.arabmenphotosuit.vq1.Ads.activity.FullScreenAdGradient;
import com.draronor.arabmenphotosuit.vq1.Ads.activity.FullScreenAdRoundRect;
import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.arabmenphotosuit.vq1.Ads.receiver.ConnectivityChangeReceiver;
import com.draronor.arabmenphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DataControl;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.RecyclerItemClickListener;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditorActivity extends AppCompatActivity implements FilterAdapter.FilterCallback, SeekBar.OnSeekBarChangeListener {
    private GPUImageView gpuImageView;
    private RecyclerView rvControl, rvFilter;
    /**
     * Which bottom panel is open: 0 none, 1 preset filters, 2 brightness, 3 contrast, 4 blur, 5
     * saturation, 6 hue; onBackPressed and hideLayout branch on it.
     */
    private int currentLayout = 0;
    /**
     * Alias for this activity, used as the Context inside anonymous listeners where this would
     * mean the listener.
     */
    private Activity activity = this;
    private LinearLayout llFilter, llBrightness, llContrast, llBlur, llSaturation, llHue;
    private Animation slideUpAnimation, slideDownAnimation;
    private SeekBar brightnessSeekbar, contrastSeekbar, blurSeekbar, saturationSeekbar, hueSeekbar;
    private TextView txtBrightness, txtContrast, txtBlur, txtSaturation, txtHue;
    /**
     * All five sliders share these. oldSeekBarValue is the open panel's progress when it opened;
     * newSeekBarValue starts there too and then follows the last progress reported by a slider.
     */
    private int oldSeekBarValue, newSeekBarValue;
    /**
     * Scratch endpoints of the slider mapping; every branch that reads them assigns both first, so
     * no value carries between calls.
     */
    private float end, start;
    /**
     * Live preview values, indexed 0 brightness, 1 contrast, 2 blur, 3 saturation, 4 hue;
     * onProgressChanged writes them and builds the preview chain from them.
     */
    private float[] filterNewValue = new float[5];
    /**
     * Committed values with the same indexing; hideLayout and onActivityResult build the displayed
     * chain only from these.
     */
    private float[] filterOldValue = new float[5];
    private File imgFile;
    SharedPreferences.Editor edit;
    SharedPreferences pref;
    private FilterAdapter filterAdapter;
    /**
     * Preset index being previewed in the filter panel; it becomes committed only through
     * saveLayout.
     */
    private int newFilterPosition = 0;
    /**
     * Committed preset index; it is always the first filter in every chain this class builds.
     */
    private int oldFilterPosition = 0;

    // Rotates between AdMob, Facebook and in-house full screen ads before opening the crop screen.
    private void confirmNext() {
        // Without a connection no ad is tried and the crop screen opens at once.
        if (ConnectivityChangeReceiver.isConnected()) {
            // Cases 0 and 1 end by opening CropActivity, either at once or
            // from the ad's close or error callback. Case 2 opens an in-house ad with request code
            // 100 instead, and onActivityResult opens the crop screen when it returns.
            switch (AdsConfig.amfbqct) {
                case 0:
                    // AdMob turn: the crop screen opens from the close callback or the load
                    // failure callback, so the user reaches it either way.
                    AdsConfig.setAdmobInterstitial(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(activity, CropActivity.class);
                            i.putExtra(Constants.INT_imgPath, imgFile.getAbsolutePath());
                            startActivityForResult(i, Global.REQUEST_CODE_CROP_IMAGE);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Intent i = new Intent(activity, CropActivity.class);
                            i.putExtra(Constants.INT_imgPath, imgFile.getAbsolutePath());
                            startActivityForResult(i, Global.REQUEST_CODE_CROP_IMAGE);
                        }
                    });
                    break;
                case 1:
                    // Facebook turn: the listener is set only for an already loaded ad; otherwise
                    // the else branch opens the crop screen directly.
                    if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                        AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Intent i = new Intent(activity, CropActivity.class);
                                i.putExtra(Constants.INT_imgPath, imgFile.getAbsolutePath());
                                startActivityForResult(i, Global.REQUEST_CODE_CROP_IMAGE);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Intent i = new Intent(activity, CropActivity.class);
                                i.putExtra(Constants.INT_imgPath, imgFile.getAbsolutePath());
                                startActivityForResult(i, Global.REQUEST_CODE_CROP_IMAGE);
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
                        Intent i = new Intent(activity, CropActivity.class);
                        i.putExtra(Constants.INT_imgPath, imgFile.getAbsolutePath());
                        startActivityForResult(i, Global.REQUEST_CODE_CROP_IMAGE);
                    }
                    break;
                case 2:
                    // In-house turn: fullqctAdCount picks the design, 1 basic, 2 gradient, 3 round
                    // rect. At 3 it is set to 0 before the shared increment below, so the next
                    // turn sees 1 and the sequence repeats 1, 2, 3, 1.
                    if (UpdateUtils.fullAdData != null) {
                        if (AdsConfig.fullqctAdCount == 1) {
                            startActivityForResult(new Intent(this, FullScreenAdBasic.class).putExtra("resultCode", 100), 100);
                        } else if (AdsConfig.fullqctAdCount == 2) {
                            startActivityForResult(new Intent(this, FullScreenAdGradient.class).putExtra("resultCode", 100), 100);
                        } else if (AdsConfig.fullqctAdCount == 3) {
                            AdsConfig.fullqctAdCount = 0;
                            startActivityForResult(new Intent(this, FullScreenAdRoundRect.class).putExtra("resultCode", 100), 100);
                        }
                        AdsConfig.fullqctAdCount = AdsConfig.fullqctAdCount + 1;
                    } else {
                        Intent i = new Intent(activity, CropActivity.class);
                        i.putExtra(Constants.INT_imgPath, imgFile.getAbsolutePath());
                        startActivityForResult(i, Global.REQUEST_CODE_CROP_IMAGE);
                    }
                    break;
            }
            // Advances the network turn 0, 1, 2 and wraps back to 0, e.g. 2 becomes 3, which is
            // reset to 0.
            AdsConfig.amfbqct++;
            if (AdsConfig.amfbqct > 2) {
                AdsConfig.amfbqct = 0;
            }
        } else {
            Intent i = new Intent(activity, CropActivity.class);
            i.putExtra(Constants.INT_imgPath, imgFile.getAbsolutePath());
            startActivityForResult(i, Global.REQUEST_CODE_CROP_IMAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }

        // The starting Intent must carry the image path under Constants.INT_imgPath; the same File
        // is later handed to CropActivity.
        imgFile = new File(getIntent().getExtras().getString(Constants.INT_imgPath));
        bindToolbar();
        bindControls();
        bindClickEvent();

        // Both arrays start at each filter's neutral value (brightness 0, contrast 1, blur 0,
        // saturation 1, hue 0), so cancelling before any save restores an unaltered look.
        filterNewValue[0] = 0.0f;
        filterOldValue[0] = 0.0f;

        filterNewValue[1] = 1.0f;
        filterOldValue[1] = 1.0f;

        filterNewValue[2] = 0.0f;
        filterOldValue[2] = 0.0f;

        filterNewValue[3] = 1.0f;
        filterOldValue[3] = 1.0f;

        filterNewValue[4] = 0.0f;
        filterOldValue[4] = 0.0f;

        // Glide decodes the file off the main thread into a bitmap sized for a 900 by 900 target
        // and hands it to the preview when ready.
        Glide.with(activity).asBitmap().load(imgFile).into(new SimpleTarget<Bitmap>(900, 900) {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                gpuImageView.setImage(bitmap);
            }
        });
    }

    private void bindToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText("Editor");
    }

    private void bindControls() {
        gpuImageView = findViewById(R.id.gpuImageView);
        // CENTER_INSIDE scales the whole image to fit inside the view without cropping it.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        rvControl = findViewById(R.id.rvControl);
        rvControl.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        // The positions handled in ControlItemClickListener (0 filters, 1 crop, 2 to 6 sliders)
        // index into this list, so its order and that switch must change together.
        rvControl.setAdapter(new ControlAdapter(activity, DataControl.fetchControl()));

        llFilter = findViewById(R.id.filterLayout);
        llBrightness = findViewById(R.id.brightnessLayout);
        llContrast = findViewById(R.id.contrastLayout);
        llBlur = findViewById(R.id.blurLayout);
        llSaturation = findViewById(R.id.saturationLayout);
        llHue = findViewById(R.id.hueLayout);

        slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

        rvFilter = findViewById(R.id.recyclerViewFilter);
        rvFilter.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        // The adapter is kept so hideLayout can move its highlighted item back to the committed
        // preset.
        filterAdapter = new FilterAdapter(activity, DataControl.fetchFilterData());
        rvFilter.setAdapter(filterAdapter);

        txtBrightness = findViewById(R.id.txtBrightness);
        txtContrast = findViewById(R.id.txtContrast);
        txtBlur = findViewById(R.id.txtVignette);
        txtSaturation = findViewById(R.id.txtSaturation);
        txtHue = findViewById(R.id.txtSharp);

        brightnessSeekbar = findViewById(R.id.brightnessSeekbar);
        contrastSeekbar = findViewById(R.id.contrastSeekbar);
        blurSeekbar = findViewById(R.id.blurSeekbar);
        saturationSeekbar = findViewById(R.id.saturationSeekbar);
        hueSeekbar = findViewById(R.id.hueSeekbar);

        // One listener serves all five sliders; onProgressChanged tells them apart by view id.
        brightnessSeekbar.setOnSeekBarChangeListener(this);
        contrastSeekbar.setOnSeekBarChangeListener(this);
        blurSeekbar.setOnSeekBarChangeListener(this);
        saturationSeekbar.setOnSeekBarChangeListener(this);
        hueSeekbar.setOnSeekBarChangeListener(this);

        pref = getSharedPreferences(Constants.PRFS_NAME, Context.MODE_PRIVATE);
        edit = pref.edit();
    }


    private void bindClickEvent() {
        // Taps on control items are routed to ControlItemClickListener, which chooses and opens
        // the panel.
        rvControl.addOnItemTouchListener(new RecyclerItemClickListener(activity, new ControlItemClickListener()));
    }

    /**
     * Sets all six panels at once so that, as called from the click listener, exactly one is
     * visible.
     */
    private void changeVisibility(int filterVisibility, int brightnessVisibility, int contrastVisibility,
                                  int blurVisibility, int saturationVisibility, int hueVisibility) {
        llFilter.setVisibility(filterVisibility);
        llBrightness.setVisibility(brightnessVisibility);
        llContrast.setVisibility(contrastVisibility);
        llBlur.setVisibility(blurVisibility);
        llSaturation.setVisibility(saturationVisibility);
        llHue.setVisibility(hueVisibility);
    }

    /**
     * Cancel button handler: copying the committed values back over the preview values drops every
     * unsaved slider change before hideLayout redraws.
     */
    public void closeLayout(View view) {
        for (int i = 0; i < filterNewValue.length; i++)
            filterNewValue[i] = filterOldValue[i];
        hideLayout(currentLayout);
    }

    /**
     * Save button handler: commits the slider position, preset index and all five values, so the
     * hideLayout call below recomputes the same value it just committed.
     */
    public void saveLayout(View view) {
        oldSeekBarValue = newSeekBarValue;
        oldFilterPosition = newFilterPosition;
        for (int i = 0; i < filterNewValue.length; i++)
            filterOldValue[i] = filterNewValue[i];
        hideLayout(currentLayout);
    }

    @SuppressLint("WrongConstant")
    private void hideLayout(int currentLayout) {
        switch (currentLayout) {
            case 1:
                // Moves the adapter highlight and the preview index back to the committed preset,
                // so a preset tapped but not saved is dropped.
                filterAdapter.setSelection(oldFilterPosition);
                newFilterPosition = oldFilterPosition;
                llFilter.startAnimation(slideDownAnimation);
                llFilter.setVisibility(Constants.goneLayout);
                break;
            case 2: {
                if (currentLayout == 2) {
                    // Brightness maps progress into -0.5..0.5; progress 50 gives -0.5 + (1.0 * 50)
                    // / 100 = 0.0, the neutral value.
                    start = -0.5f;
                    end = 0.5f;
                    filterOldValue[0] = start + (((end - start) * oldSeekBarValue) / 100.0f);
                    txtBrightness.setText(String.valueOf(oldSeekBarValue));
                    llBrightness.startAnimation(slideDownAnimation);
                    llBrightness.setVisibility(Constants.goneLayout);
                    // Setting the progress can fire onProgressChanged and repaint a preview, but
                    // the committed group built below is set after it and is what stays shown.
                    brightnessSeekbar.setProgress(oldSeekBarValue);
                }
            }
            break;
            case 3: {
                if (currentLayout == 3) {
                    // Contrast maps progress into 0.4..2.0; progress 0 gives 0.4, 50 gives 0.4 +
                    // (1.6 * 50) / 100 = 1.2, and 100 gives 2.0.
                    start = 0.4f;
                    end = 2.0f;
                    filterOldValue[1] = start + (((end - start) * oldSeekBarValue) / 100.0f);
                    txtContrast.setText(String.valueOf(oldSeekBarValue));
                    llContrast.startAnimation(slideDownAnimation);
                    llContrast.setVisibility(Constants.goneLayout);
                    contrastSeekbar.setProgress(oldSeekBarValue);
                }
            }
            break;
            case 4: {
                if (currentLayout == 4) {
                    // Blur maps progress straight into 0.0..1.0; progress 30 gives 0.3.
                    start = 0.0f;
                    end = 1.0f;
                    filterOldValue[2] = start + (((end - start) * oldSeekBarValue) / 100.0f);
                    txtBlur.setText(String.valueOf(oldSeekBarValue));
                    llBlur.startAnimation(slideDownAnimation);
                    llBlur.setVisibility(Constants.goneLayout);
                    blurSeekbar.setProgress(oldSeekBarValue);
                }
            }
            break;
            case 5: {
                if (currentLayout == 5) {
                    // Saturation maps progress into 0.0..2.0; progress 50 gives 1.0, the neutral
                    // value.
                    start = 0.0f;
                    end = 2.0f;
                    filterOldValue[3] = start + (((end - start) * oldSeekBarValue) / 100.0f);
                    txtSaturation.setText(String.valueOf(oldSeekBarValue));
                    llSaturation.startAnimation(slideDownAnimation);
                    llSaturation.setVisibility(Constants.goneLayout);
                    saturationSeekbar.setProgress(oldSeekBarValue);
                }
            }
            break;
            case 6: {
                if (currentLayout == 6) {
                    // Hue maps progress into 0..360; progress 25 gives (360 * 25) / 100 = 90.
                    start = 0.0f;
                    end = 360.0f;
                    filterOldValue[4] = start + (((end - start) * oldSeekBarValue) / 100.0f);
                    txtHue.setText(String.valueOf(oldSeekBarValue));
                    llHue.startAnimation(slideDownAnimation);
                    llHue.setVisibility(Constants.goneLayout);
                    hueSeekbar.setProgress(oldSeekBarValue);
                }
            }
            break;
        }

        // The chain order is fixed: preset first, then brightness, contrast, blur, saturation and
        // hue, the same order used in onProgressChanged and onActivityResult.
        List<GPUImageFilter> filterList = new LinkedList<>();
        filterList.add(DataControl.applyFilter(activity, oldFilterPosition));
        filterList.add(new GPUImageBrightnessFilter(filterOldValue[0]));
        filterList.add(new GPUImageContrastFilter(filterOldValue[1]));
        filterList.add(new GPUImageGaussianBlurFilter(filterOldValue[2]));
        filterList.add(new GPUImageSaturationFilter(filterOldValue[3]));
        filterList.add(new GPUImageHueFilter(filterOldValue[4]));
        gpuImageView.setFilter(new GPUImageFilterGroup(filterList));

        // Marking no panel open makes the next back press leave the screen instead of hiding a
        // panel.
        this.currentLayout = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 100 comes only from an in-house ad started in confirmNext; the crop screen
        // opens after it whatever result the ad returns.
        if (requestCode == 100) {
            Intent i = new Intent(activity, CropActivity.class);
            i.putExtra(Constants.INT_imgPath, imgFile.getAbsolutePath());
            startActivityForResult(i, Global.REQUEST_CODE_CROP_IMAGE);
        }
        if (resultCode == RESULT_OK) {
            // The cropped bitmap arrives through the static Constants.cropBitmap rather than the
            // result Intent, and only an OK result with a non-null bitmap replaces the image.
            if (requestCode == Global.REQUEST_CODE_CROP_IMAGE && Constants.cropBitmap != null) {
                // Frees the current GPU image before the cropped bitmap is set in its place.
                gpuImageView.getGPUImage().deleteImage();
                gpuImageView.setImage(Constants.cropBitmap);
                // Rebuilds the committed chain so the new bitmap shows the same saved preset and
                // slider values as before.
                List<GPUImageFilter> filterList = new LinkedList<>();
                filterList.add(DataControl.applyFilter(activity, oldFilterPosition));
                filterList.add(new GPUImageBrightnessFilter(filterOldValue[0]));
                filterList.add(new GPUImageContrastFilter(filterOldValue[1]));
                filterList.add(new GPUImageGaussianBlurFilter(filterOldValue[2]));
                filterList.add(new GPUImageSaturationFilter(filterOldValue[3]));
                filterList.add(new GPUImageHueFilter(filterOldValue[4]));
                gpuImageView.setFilter(new GPUImageFilterGroup(filterList));
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow behaves like back: it closes an open panel first and leaves the
            // screen only when none is open.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_done:
                // Renders and saves the current look; the task finishes the activity only on
                // success.
                new SavePicture().execute();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (currentLayout != 0) {
            hideLayout(currentLayout);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onFilterSelected(int position) {
        // Previews the tapped preset by itself, without the slider filters; the position stays
        // uncommitted until saveLayout.
        gpuImageView.setFilter(DataControl.applyFilter(activity, position));
        newFilterPosition = position;
    }

    /**
     * Maps control taps to panels: 0 preset list, 1 crop, 2 to 6 the sliders. A slider panel
     * records its progress on opening so cancel and back can return to it. Opening another panel
     * does not commit the one before it.
     */
    class ControlItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
        @Override
        public void onItemClick(View itemView, int position) {
            switch (position) {
                case 0:
                    currentLayout = 1;
                    llFilter.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.visibleLayout, Constants.goneLayout, Constants.goneLayout,
                            Constants.goneLayout, Constants.goneLayout, Constants.goneLayout);
                    break;
                case 1:
                    confirmNext();
                    break;
                case 2:
                    currentLayout = 2;
                    oldSeekBarValue = brightnessSeekbar.getProgress();
                    llBrightness.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout, Constants.visibleLayout, Constants.goneLayout,
                            Constants.goneLayout, Constants.goneLayout, Constants.goneLayout);
                    break;
                case 3:
                    currentLayout = 3;
                    oldSeekBarValue = contrastSeekbar.getProgress();
                    llContrast.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout, Constants.goneLayout, Constants.visibleLayout,
                            Constants.goneLayout, Constants.goneLayout, Constants.goneLayout);
                    break;
                case 4:
                    currentLayout = 4;
                    oldSeekBarValue = blurSeekbar.getProgress();
                    llBlur.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout, Constants.goneLayout, Constants.goneLayout,
                            Constants.visibleLayout, Constants.goneLayout, Constants.goneLayout);
                    break;
                case 5:
                    currentLayout = 5;
                    oldSeekBarValue = saturationSeekbar.getProgress();
                    llSaturation.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout, Constants.goneLayout, Constants.goneLayout,
                            Constants.goneLayout, Constants.visibleLayout, Constants.goneLayout);
                    break;
                case 6:
                    currentLayout = 6;
                    oldSeekBarValue = hueSeekbar.getProgress();
                    llHue.startAnimation(slideUpAnimation);
                    changeVisibility(Constants.goneLayout, Constants.goneLayout, Constants.goneLayout,
                            Constants.goneLayout, Constants.goneLayout, Constants.visibleLayout);
                    break;
            }
            // A panel ticked without moving its slider keeps its value.
            newSeekBarValue = oldSeekBarValue;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps the 0..100 progress onto each filter's [start, end] range
        switch (seekBar.getId()) {
            // Each branch writes only its own preview slot and label; the other four preview
            // values are left as they were.
            case R.id.brightnessSeekbar:
                start = -0.5f;
                end = 0.5f;
                // E.g. progress 75 gives -0.5 + (1.0 * 75) / 100 = 0.25.
                filterNewValue[0] = start + (((end - start) * progress) / 100.0f);
                txtBrightness.setText(String.valueOf(progress));
                break;
            case R.id.contrastSeekbar:
                start = 0.4f;
                end = 2.0f;
                // E.g. progress 25 gives 0.4 + (1.6 * 25) / 100 = 0.8, which lowers contrast below
                // the neutral 1.0.
                filterNewValue[1] = start + (((end - start) * progress) / 100.0f);
                txtContrast.setText(String.valueOf(progress));
                break;
            case R.id.blurSeekbar:
                start = 0.0f;
                end = 1.0f;
                filterNewValue[2] = start + (((end - start) * progress) / 100.0f);
                txtBlur.setText(String.valueOf(progress));
                break;
            case R.id.saturationSeekbar:
                start = 0.0f;
                end = 2.0f;
                filterNewValue[3] = start + (((end - start) * progress) / 100.0f);
                txtSaturation.setText(String.valueOf(progress));
                break;
            case R.id.hueSeekbar:
                start = 0.0f;
                end = 360.0f;
                filterNewValue[4] = start + (((end - start) * progress) / 100.0f);
                txtHue.setText(String.valueOf(progress));
                break;
        }

        // The preview uses the committed preset oldFilterPosition, not a preset tapped but
        // unsaved, plus all five preview values.
        List<GPUImageFilter> filterList = new LinkedList<>();
        filterList.add(DataControl.applyFilter(activity, oldFilterPosition));
        filterList.add(new GPUImageBrightnessFilter(filterNewValue[0]));
        filterList.add(new GPUImageContrastFilter(filterNewValue[1]));
        filterList.add(new GPUImageGaussianBlurFilter(filterNewValue[2]));
        filterList.add(new GPUImageSaturationFilter(filterNewValue[3]));
        filterList.add(new GPUImageHueFilter(filterNewValue[4]));
        gpuImageView.setFilter(new GPUImageFilterGroup(filterList));

        // Runs for programmatic setProgress calls as well as drags, since fromUser is not checked;
        // saveLayout commits whatever was stored last.
        newSeekBarValue = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @SuppressLint("StaticFieldLeak")
    public class SavePicture extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        Dialog dialog;
        File savedFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
            // The filtered render is taken here, before doInBackground starts, so the background
            // step only compresses and writes the finished bitmap.
            bitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
        }

        @Override
        protected Void doInBackground(Void... aVoid) {

            try {
                // The file name is IMG_ followed by AppUtil.getTimeNow() and .jpg, inside the
                // folder returned by AppUtil.createGalleryDirectory().
                savedFile = new File(AppUtil.createGalleryDirectory(), "IMG_" + AppUtil.getTimeNow() + ".jpg");

                OutputStream os = new FileOutputStream(savedFile);
                // JPEG at quality 100, the highest setting for this format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();

                // Registers the new file with the media store after it is closed and fully
                // written.
                AppUtil.refreshMediaStore(activity, savedFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A null savedFile is the failure signal that onPostExecute checks.
                savedFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                savedFile = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Drops the bitmap reference once the write has finished.
            bitmap = null;
            // The dialog is dismissed through the helper before either toast is shown.
            DialogDismiss.dismissWithCheck(dialog);
            // A failed write keeps the editor open, so the user can try again.
            if (savedFile == null) {
                Toast.makeText(activity, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, "Image saved to " + savedFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
