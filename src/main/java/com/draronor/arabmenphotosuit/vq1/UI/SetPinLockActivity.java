/*
 * Lets the user set a PIN and then choose a recovery question and answer before opening
 * PrivateActivity. The PinView runs in setup mode with this activity as its listener. Once it
 * reports a set PIN, the PIN pad is hidden and the question panel slides up. Done requires a
 * non-empty answer, then saves a one-time flag, the chosen question and the answer to shared
 * preferences. It opens PrivateActivity and finishes this screen.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.DataControl;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.pinlock.PinEntrySetupListener;
import com.draronor.arabmenphotosuit.vq1.pinlock.PinView;

public class SetPinLockActivity extends AppCompatActivity implements PinEntrySetupListener {
    LinearLayout GtopLayout,GbottomLayout,GbtnDone;
    Animation slide_up,slide_down;
    EditText GeditText;
    MaterialSpinner Gspinner;
    Activity activity = this;
    ImageView[] GimgArray;
    /**
     * Digit image ids in pad order from 1 to 9, then 0; GimgArray[i] takes the view for
     * resourceLayout[i], so both must keep ten entries.
     */
    int[] resourceLayout = {R.id.pin1,R.id.pin2,R.id.pin3,R.id.pin4,R.id.pin5,R.id.pin6,R.id.pin7,R.id.pin8,R.id.pin9,R.id.pin0};
    RelativeLayout GrelDot;
    PinView GpinView;
    ImageView GbackgroundImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_set_pin_lock);
        // bindControls must run first, because clickEvents and the PinView listener need the views
        // it finds.
        bindControls();
        clickEvents();
        bindToolbar();

    }
    private void bindToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTextView = toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTextView.setText("Private");

    }
    private void bindControls() {
        GeditText = findViewById(R.id.editText);
        Gspinner = findViewById(R.id.spinner);
        GbottomLayout = findViewById(R.id.bottomLayout);
        GtopLayout = findViewById(R.id.topLayout);
        GbtnDone = findViewById(R.id.btnDone);
        GpinView   = findViewById(R.id.pinView);
        // Registers this activity to receive onPinSet and the other setup callbacks.
        GpinView.setModeSetup(this);
        GrelDot = findViewById(R.id.relDot);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        // processDone calls fetchQue again and picks by the spinner index, so both calls must
        // return the questions in the same order.
        Gspinner.setItems(DataControl.fetchQue());
        GimgArray = new ImageView[10];
        for(int i=0;i<10;i++){
            GimgArray[i] = findViewById(resourceLayout[i]);

        }
    }


    private void clickEvents() {
        GrelDot.setOnClickListener(new DotClickListener());
        GbtnDone.setOnClickListener(new DoneClickListener());
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPinSet(String pin) {
        // The slide-up animation plays on the bottom panel as it becomes visible, while the top
        // panel is hidden at once.
        GbottomLayout.startAnimation(slide_up);
        GbottomLayout.setVisibility(View.VISIBLE);
        GtopLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPinConfirmed(String pin) {

    }
    @Override
    public void onPinMismatch() {

    }
    @Override
    public void onPinEntered(String pin) {

    }
    @SuppressLint("WrongConstant")
    public void processDone(){
        SharedPreferences.setSharedPrefData(activity,"oneTime","1");
        SharedPreferences.setSharedPrefData(activity,"securityQue",DataControl.fetchQue().get(Gspinner.getSelectedIndex()));
        SharedPreferences.setSharedPrefData(activity,"securityAns",GeditText.getText().toString());
        Intent privateIntent = new Intent(activity ,PrivateActivity.class);
        // finish() below removes this screen, so backing out of PrivateActivity does not return to
        // PIN setup; the extra tells PrivateActivity where it was opened from.
        privateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        privateIntent.putExtra("frompinlock",true);
        startActivity(privateIntent);
        finish();


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            // The toolbar up arrow behaves the same as the system back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class DotClickListener implements View.OnClickListener {
        DotClickListener(){

        }
        @Override
        public void onClick(View v) {
            // Tapping the dot area leaves setup without saving anything.
            onBackPressed();
        }
    }
    class DoneClickListener implements View.OnClickListener {
        DoneClickListener(){

        }
        @Override
        public void onClick(View v) {
            // Only an empty answer is refused; an answer of only spaces passes and is saved.
            if(GeditText.getText().toString().equals("")){
                Toast.makeText(activity, "Please write your answer", Toast.LENGTH_SHORT).show();
            }else{
                processDone();
            }
        }
    }
}
