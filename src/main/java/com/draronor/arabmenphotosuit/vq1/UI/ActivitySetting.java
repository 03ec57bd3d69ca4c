/*
 * Settings screen that shows the saved slideshow interval, the grid-column choice and three on/off
 * options, and writes each change straight back as a string through the
 * Utilities.SharedPreferences helper. onCreate loads the current values into the views before it
 * attaches the switch listeners. The two dialog methods round-trip values by matching radio-button
 * text against the stored string. The other public handlers open the PIN and security-question
 * screens or the app's store page. When the device is online, showSequenceAd fills a native ad
 * slot, trying a Facebook ad first and an AdMob rectangle second, and hides the slot if ad setup
 * throws.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.arabmenphotosuit.vq1.Ads.receiver.ConnectivityChangeReceiver;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.utils.Constants;

public class ActivitySetting extends AppCompatActivity {

    /**
     * Kept so the anonymous listeners and inner classes can pass the activity as a Context without
     * qualifying this.
     */
    private Activity activity = this;
    private SwitchCompat GswitchVibrate, GScMaxbrightness, GScPlayVideoImmediately;
    TextView Gtxtinterval, GtxtThumbnailcolumn;
    SharedPreferences.Editor edit;
    SharedPreferences pref;
    /**
     * Container for the ad; it is made visible at start and hidden when offline or when ad setup
     * throws.
     */
    private RelativeLayout mNativeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_setting);
        GswitchVibrate = findViewById(R.id.switchVibrate);
        Gtxtinterval = findViewById(R.id.txtintervaltime);
        GtxtThumbnailcolumn = findViewById(R.id.txtSecondThumbnail);
        GScMaxbrightness = findViewById(R.id.ScMaxbrightness);
        GScPlayVideoImmediately = findViewById(R.id.switchplayvideo);
        // The stored interval is a bare number string, so "3" is shown as "3seconds" with no
        // space; the OK handler of the interval dialog rebuilds the label in the same format.
        Gtxtinterval.setText(com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "slideintervalTime") + "seconds");
        GtxtThumbnailcolumn.setText(com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "gridColumn"));

        // Flags are stored as "1" or "0"; any other value, such as an unset key, leaves the switch
        // off. equals is called on the returned value, so a null from the helper would throw here.
        if (com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "vibrate").equals("1")) {
            GswitchVibrate.setChecked(true);
        } else {
            GswitchVibrate.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so loading the saved state does
        // not fire a write back to preferences; the other two switches follow the same order.
        GswitchVibrate.setOnCheckedChangeListener(new VibrateChangeListener());
        if (com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "brightness").equals("1")) {
            GScMaxbrightness.setChecked(true);
        } else {
            GScMaxbrightness.setChecked(false);
        }
        GScMaxbrightness.setOnCheckedChangeListener(new BrightnessChangeListener());

        if (com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "PlayVideoImd").equals("1")) {
            GScPlayVideoImmediately.setChecked(true);
        } else {
            GScPlayVideoImmediately.setChecked(false);
        }
        GScPlayVideoImmediately.setOnCheckedChangeListener(new PlayVideoChangeListener());

        bindToolbar();
        pref = getSharedPreferences(Constants.PRFS_NAME, Context.MODE_PRIVATE);
        edit = pref.edit();

        // A failure finding or showing the ad container is caught and ignored, so the settings
        // screen still opens.
        try {
            mNativeView = findViewById(R.id.nativeView);
            mNativeView.setVisibility(View.VISIBLE);

            // Starts the ad chain with Facebook; offline, the slot is hidden rather than left
            // empty.
            if (ConnectivityChangeReceiver.isConnected()) {
                showSequenceAd(true, false);
            } else {
                mNativeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the custom title TextView inside the toolbar layout rather than the action bar title;
     * getSupportActionBar() returns the toolbar only after setSupportActionBar has run.
     */
    private void bindToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText("Setting");
    }

    /**
     * Has the public (View) form that an android:onClick handler in a layout needs; it only opens
     * the PIN change screen.
     */
    public void btnChangePin(View view){
        startActivity(new Intent(activity, PasswordChangeActivity.class));
    }
    public void btnChangeQuestion(View view){
        startActivity(new Intent(activity, ChangeSecurityQueActivity.class));
    }
    /**
     * Shows a radio list of 1 to 10 seconds with the current value preselected; OK saves the
     * choice and Cancel only dismisses.
     */
    public void btnChangeSlideDelay(View v) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.slide_interval_dialog);
        dialog.show();

        final RadioGroup radioGroup = dialog.findViewById(R.id.rbgroup);
        String slidetime = com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "slideintervalTime");
        // Case strings must equal the radio buttons' texts, because OK saves rb.getText() and the
        // next opening matches it here; for example, saving "4" checks rb4 next time. The default
        // case leaves nothing checked.
        switch (slidetime) {
            case "1":
                radioGroup.check(R.id.rb1);
                break;

            case "2":
                radioGroup.check(R.id.rb2);
                break;

            case "3":
                radioGroup.check(R.id.rb3);
                break;

            case "4":
                radioGroup.check(R.id.rb4);
                break;

            case "5":
                radioGroup.check(R.id.rb5);
                break;

            case "6":
                radioGroup.check(R.id.rb6);
                break;

            case "7":
                radioGroup.check(R.id.rb7);
                break;

            case "8":
                radioGroup.check(R.id.rb8);
                break;

            case "9":
                radioGroup.check(R.id.rb9);
                break;

            case "10":
                radioGroup.check(R.id.rb10);
                break;
            default:
        }

        dialog.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButton rb = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                // With no button checked (a saved value outside "1".."10") the dialog stays open.
                if (rb == null) return;
                // The saved value is read back for the label instead of using the button text
                // directly, so the label shows what the helper stored.
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "slideintervalTime", String.valueOf(rb.getText()));
                Gtxtinterval.setText(com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "slideintervalTime") + "seconds");
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });
    }

    /**
     * Unlike the interval dialog, this one has no OK button: tapping any of the four options saves
     * it and closes the dialog.
     */
    public void SetThumbnail(View view) {

        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.set_thumbnail_dialog);
        dialog.show();

        final RadioGroup rgpThumbnail = dialog.findViewById(R.id.rbTgroup);
        // The stored value is the whole option label; for example, "3 in portrait(5 in landscape)"
        // checks rbt3. Any other value leaves the group unchecked.
        switch (com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.getSharedPrefData(activity, "gridColumn")) {

            case "1(List)":
                rgpThumbnail.check(R.id.rbt1);
                break;

            case "2 in portrait(4 in landscape)":
                rgpThumbnail.check(R.id.rbt2);
                break;

            case "3 in portrait(5 in landscape)":
                rgpThumbnail.check(R.id.rbt3);
                break;

            case "4 in portrait(6 in landscape)":
                rgpThumbnail.check(R.id.rbt4);
                break;
            default:
        }

        dialog.findViewById(R.id.rbt1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A RadioButton is checked before its click listener runs, so the checked id here
                // is the tapped button; the handlers for rbt2 to rbt4 repeat these same steps.
                RadioButton rb = rgpThumbnail.findViewById(rgpThumbnail.getCheckedRadioButtonId());
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "gridColumn", String.valueOf(rb.getText()));
                // The label is set from the button text directly, not read back from preferences.
                GtxtThumbnailcolumn.setText(String.valueOf(rb.getText()));
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        dialog.findViewById(R.id.rbt2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButton rb = rgpThumbnail.findViewById(rgpThumbnail.getCheckedRadioButtonId());
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "gridColumn", String.valueOf(rb.getText()));
                GtxtThumbnailcolumn.setText(String.valueOf(rb.getText()));
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        dialog.findViewById(R.id.rbt3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioButton rb = rgpThumbnail.findViewById(rgpThumbnail.getCheckedRadioButtonId());
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "gridColumn", String.valueOf(rb.getText()));
                GtxtThumbnailcolumn.setText(String.valueOf(rb.getText()));
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        dialog.findViewById(R.id.rbt4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RadioButton rb = rgpThumbnail.findViewById(rgpThumbnail.getCheckedRadioButtonId());
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "gridColumn", String.valueOf(rb.getText()));
                GtxtThumbnailcolumn.setText(String.valueOf(rb.getText()));
                DialogDismiss.dismissWithCheck(dialog);
            }
        });

        dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDismiss.dismissWithCheck(dialog);
            }
        });
    }

    /**
     * Lint reports the combined flag value as a wrong constant; this annotation turns that check
     * off for the method.
     */
    @SuppressLint("WrongConstant")
    public void btnUpdate(View view){
        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try{
            startActivity(intent);
        }catch (ActivityNotFoundException anf){
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ getPackageName())));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves as back; super is still called for its default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes "1" or "0" under "brightness", the key onCreate reads to set the switch.
     */
    class BrightnessChangeListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "brightness", "1");
            } else {
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "brightness", "0");
            }
        }
    }


    /**
     * Writes "1" or "0" under "PlayVideoImd", which onCreate reads back for the play-video switch.
     */
    class PlayVideoChangeListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "PlayVideoImd", "1");
            } else {
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "PlayVideoImd", "0");
            }
        }
    }

    /**
     * Writes "1" or "0" under "vibrate", which onCreate reads back for the vibrate switch.
     */
    class VibrateChangeListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "vibrate", "1");
            } else {
                com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences.setSharedPrefData(activity, "vibrate", "0");
            }
        }
    }

    /**
     * Tries one ad network per call. With facebook true it loads a Facebook native ad into
     * mNativeView and, on error, calls itself with admob true. That call adds an AdMob medium
     * rectangle, and a failed load calls again with both false, which does nothing. The order is
     * therefore Facebook, then AdMob, then stop, with no retry loop.
     */
    private void showSequenceAd(final boolean facebook, final boolean admob) {
        try {
            if (facebook) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.WHITE);
                // A white fill with a 2-pixel border in the given ARGB colour frames the Facebook
                // ad.
                gradientDrawable.setStroke(2, 0xFF4267B2);
                mNativeView.setBackground(gradientDrawable);

                AdsConfig.setFbNative(this, mNativeView, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) { }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showSequenceAd(false, true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) { }

                    @Override
                    public void onAdClicked(Ad ad) { }

                    @Override
                    public void onLoggingImpression(Ad ad) { }
                });
                // Returns so the AdMob branch never runs in the same call; AdMob is tried only
                // from onError.
                return;
            } else if (admob) {
                // Clears the Facebook frame before the AdMob view is added.
                mNativeView.setBackground(null);

                mNativeView.addView(AdsConfig.setAdmobBanner_Medium_Rectangle(this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        showSequenceAd(false, false);
                    }
                }));
            }
        } catch (Exception e) {
            // An exception from either ad setup hides the slot instead of leaving the screen with
            // a broken ad area.
            mNativeView.setVisibility(View.GONE);
        }

    }

}
