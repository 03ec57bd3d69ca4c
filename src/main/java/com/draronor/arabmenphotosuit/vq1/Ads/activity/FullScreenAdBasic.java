package com.draronor.arabmenphotosuit.vq1.Ads.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * House-ad screen, kept as a plain stand-in: it returns at once with the "resultCode" extra the
 * caller passed as its result. The caller goes on in onActivityResult (request 100).
 */
public class FullScreenAdBasic extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getIntExtra("resultCode", RESULT_CANCELED));
        finish();
    }
}
