/*
 * Shows a full-screen splash, makes sure write-storage permission is held, then after a
 * three-second wait on SplashThread opens MainActivity1 and finishes; the first run also seeds
 * default preferences. In parallel, onStart fetches the home ads configuration for this package,
 * stores it in UpdateUtils and caches the raw JSON in a file. Whenever the network is down or the
 * request fails, it falls back to that cached file. The splash starts either directly from
 * onCreate or from onRequestPermissionsResult once access is granted, and onBackPressed can cut it
 * short by interrupting the wait.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AppController;
import com.draronor.arabmenphotosuit.vq1.Ads.receiver.ConnectivityChangeReceiver;
import com.draronor.arabmenphotosuit.vq1.Ads.rest.ApiClient;
import com.draronor.arabmenphotosuit.vq1.Ads.rest.ApiInterface;
import com.draronor.arabmenphotosuit.vq1.Ads.rest.model.HomeAdsData;
import com.draronor.arabmenphotosuit.vq1.Ads.utils.FileUtil;
import com.draronor.arabmenphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartActivity extends AppCompatActivity {
    /**
     * Created once in onCreate and started from onCreate or onRequestPermissionsResult;
     * onBackPressed interrupts it.
     */
    Thread thread;
    /**
     * Only one permission is requested, which is why onRequestPermissionsResult inspects just the
     * first grant result.
     */
    String[] PERMISSIONS_LIST = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery_activity_splash);
        // From Android N on, replaces the process-wide VM policy with one built only from
        // file-URI-exposure detection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
            StrictMode.setVmPolicy(builder.build());
        }
        AppController.loadAM();
        AppController.loadFB();
        // Built before the permission check so the thread exists whichever path later starts it.
        thread = new SplashThread();
        // On versions below M, hasPermissions reports true, so the splash starts at once without a
        // request.
        if (hasPermissions(activity, PERMISSIONS_LIST)) {
            thread.start();
            return;
        }
        // The request code must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, PERMISSIONS_LIST, Global.REQUEST_CODE_PERMISSION_WRITE);
    }

    class SplashThread extends Thread {
        @Override
        public void run() {
            try {
                // An interrupt from onBackPressed during this wait jumps to the catch, so
                // MainActivity1 is not opened.
                sleep(3000);
                // A stored FirstLaunch of "0" marks a first run: defaults are written and the flag
                // is set to "1", so later launches take the else branch and go straight to
                // MainActivity1.
                if (SharedPreferences.getSharedPrefData(activity, "FirstLaunch").equals("0")) {
                    SharedPreferences.setSharedPrefData(activity, "slideintervalTime", "2");
                    SharedPreferences.setSharedPrefData(activity, "gridColumn", "2 in portrait(4 in landscape)");
                    SharedPreferences.setSharedPrefData(activity, "vibrate", "1");
                    SharedPreferences.setSharedPrefData(activity, "sortType", "Time desc(Z-A)");
                    SharedPreferences.setSharedPrefData(activity, "albumsortType", "Time desc(Z-A)");
                    SharedPreferences.setSharedPrefData(activity, "privatesortType", "Time desc(Z-A)");
                    SharedPreferences.setSharedPrefData(activity, "brightness", "1");
                    SharedPreferences.setSharedPrefData(activity, "PlayVideoImd", "1");
                    SharedPreferences.setSharedPrefData(activity, "FirstLaunch", "1");
                    startActivity(new Intent(activity, MainActivity1.class));
                    finish();
                } else {
                    startActivity(new Intent(activity, MainActivity1.class));
                    finish();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the ads data is fetched again each time the splash becomes
        // visible; this runs independently of the splash thread and may finish before or after it.
        if (ConnectivityChangeReceiver.isConnected()) {
            ApiClient.getClient().create(ApiInterface.class).getHomeAdsData(getPackageName()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            // The body can be read only once, so the string is kept for both
                            // parsing and caching.
                            String responseString = response.body().string();
                            UpdateUtils.homeAdsData = new Gson().fromJson(responseString, HomeAdsData.class);
                            if (UpdateUtils.homeAdsData != null) {
                                arrangeHomeAdsData();
                                // The raw response is cached only after Gson produced an object
                                // from it, so checkAdsInLocal later reads JSON that already parsed
                                // once.
                                FileUtil.saveFileToSdCard(FileUtil.getHomeAdFile(StartActivity.this), responseString);
                            } else {
                                checkAdsInLocal();
                            }
                        } else {
                            // An error status has no body, so the cached copy is used.
                            checkAdsInLocal();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkAdsInLocal();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        t.printStackTrace();
                    } catch (Exception ignored) {
                    }
                    checkAdsInLocal();
                }
            });
        } else {
            checkAdsInLocal();
        }
    }

    /**
     * Rebuilds UpdateUtils.homeAdsData from the cached file, reading line by line and rejoining
     * with newlines; a read error ends the loop and parses what was read so far. A missing file
     * leaves homeAdsData unchanged, and an empty file makes Gson return null, so
     * arrangeHomeAdsData is skipped.
     */
    private void checkAdsInLocal() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(FileUtil.getHomeAdFile(StartActivity.this)));
            StringBuilder sb = new StringBuilder();
            String localAdsJson;
            try {
                localAdsJson = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                localAdsJson = null;
            }
            while (localAdsJson != null) {
                sb.append(localAdsJson);
                sb.append("\n");
                try {
                    localAdsJson = br.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                    localAdsJson = null;
                }
            }
            UpdateUtils.homeAdsData = new Gson().fromJson(sb.toString(), HomeAdsData.class);
            if (UpdateUtils.homeAdsData != null) {
                arrangeHomeAdsData();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Copies the full-ad list into UpdateUtils.fullAdData only when it has entries, so an empty or
     * absent list keeps whatever list was set before.
     */
    private void arrangeHomeAdsData() {
        //region Full Ads Data
        if (UpdateUtils.homeAdsData.getFullAdsSubList() != null && UpdateUtils.homeAdsData.getFullAdsSubList().size() != 0) {
            UpdateUtils.fullAdData = UpdateUtils.homeAdsData.getFullAdsSubList();
        }
        //endregion
    }

    /**
     * Returns false as soon as one permission is not granted; below API 23, or with a null context
     * or array, it returns true because no runtime check is made.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Global.REQUEST_CODE_PERMISSION_WRITE) {
            // Only the first result matters since one permission was asked for; any result other
            // than a denial starts the splash, while a denial shows a toast and the thread is not
            // started.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[0] != PackageManager.PERMISSION_DENIED)) {
                thread.start();
            } else {
                Toast.makeText(activity, "Please grant permission", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Interrupting while the thread still sleeps stops the pending navigation, so leaving the
        // splash does not open MainActivity1.
        if (thread.isAlive()) {
            thread.interrupt();
        }
        super.onBackPressed();
    }

}
