/*
 * Screen where the user picks a security question from the list DataControl.fetchQue() returns and
 * types an answer. Pressing Done with a non-empty answer stores the question text and the answer
 * under "securityQue" and "securityAns" and closes the screen; an empty answer only shows a toast.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.DataControl;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;

public class ChangeSecurityQueActivity extends AppCompatActivity {

    ImageView GbackgroundImg;

    LinearLayout GbtnDone;

    EditText GeditText;


    MaterialSpinner Gspinner;

    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_change_security_que);
        // The toolbar is set up first, and clickEvents needs bindControls to have assigned
        // GbtnDone before it runs.
        bindToolbar();
        bindControls();
        clickEvents();
    }

    private void bindToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = toolbar.findViewById(R.id.txtToolbarTitle);
        title.setText("Security Question");

    }

    private void bindControls() {

        GbtnDone = findViewById(R.id.btnDone);
        GeditText = findViewById(R.id.editText);
        Gspinner = findViewById(R.id.spinner);
        Gspinner.setItems(DataControl.fetchQue());
    }

    private void clickEvents() {
        GbtnDone.setOnClickListener(new DoneClickListener());
    }

    class DoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only an exactly empty answer is refused; a string of spaces passes.
            if (GeditText.getText().toString().equals("")) {
                Toast.makeText(activity, "Please write your answer", Toast.LENGTH_SHORT).show();
            } else {
                processDone();
            }
        }
    }

    public void processDone() {
        Toast.makeText(activity, "Security question changed successfully", Toast.LENGTH_SHORT).show();
        // fetchQue is called again and indexed by the spinner position, so it must return the same
        // list in the same order as the one given to setItems; the question text, not its index,
        // is stored.
        SharedPreferences.setSharedPrefData(activity, "securityQue", DataControl.fetchQue().get(Gspinner.getSelectedIndex()));
        SharedPreferences.setSharedPrefData(activity, "securityAns", GeditText.getText().toString());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
