/*
 * Plays Global.PRIVATE_IMAGE_LIST as a full-screen slideshow, starting at the index passed in the
 * intent. A Handler first posts a runnable after one second, and the runnable then re-posts itself
 * at the interval stored in preferences. Each tick moves one page forward; after the last item,
 * the slideshow closes. Both ways of leaving, the back key and a touch, go through onBackPressed,
 * which removes the pending callback and nulls the handler. The runnable checks that null before
 * doing anything.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.Utilities.ZoomOutViewPagerTransformer;
import com.draronor.arabmenphotosuit.vq1.widgets.CustomViewPager;

public class SlideShowPrivateImageActivity extends AppCompatActivity {

    private CustomViewPager viewPager;
    private Handler slideHandler;
    private Runnable slideRunnable;
    /**
     * Index of the slide on screen. Only the handler runnable advances it; manual swipes do not
     * change it.
     */
    private int currentPos = 0;
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_slide_show_private_image);

        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        }

        // getExtras() must not be null. The start index defaults to 0.
        currentPos = getIntent().getExtras().getInt(Global.INT_position, 0);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new SimpleViewPagerAdapter());
        viewPager.setCurrentItem(currentPos);
        viewPager.setPageTransformer(true, new ZoomOutViewPagerTransformer());
        slideHandler = new Handler();
        // The preference holds seconds as text, so "3" becomes 3000 ms. Text that is not a number
        // makes parseInt throw.
        final int delay = Integer.parseInt(SharedPreferences.getSharedPrefData(activity, "slideintervalTime")) * 1000;
        // The first advance comes one second after start, whatever the interval; later ones wait
        // the full delay.
        slideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The slideshow may already have been closed before the first tick
                if (slideHandler == null) {
                    return;
                }
                // Stores the running instance so onBackPressed can remove the pending post.
                slideRunnable = this;
                // With five items at index 3, 4 < 5, so the pager advances to 4; on the next tick
                // 5 < 5 fails, and the slideshow closes.
                if (currentPos + 1 < Global.PRIVATE_IMAGE_LIST.size()) {
                    viewPager.setCurrentItem(++currentPos, true);
                    slideHandler.postDelayed(slideRunnable, delay);
                } else {
                    onBackPressed();
                }
            }
        }, 1000);
        viewPager.setOnTouchListener(new TouchListener());
    }

    @Override
    public void onBackPressed() {
        // Touch events can call this several times. The null check and the reset below make
        // cleanup run only once.
        if (slideHandler != null) {
            slideHandler.removeCallbacks(slideRunnable);
            // Nulling the handler also stops a runnable that is already running, through its own
            // check.
            slideHandler = null;
        }
        super.onBackPressed();
        System.gc();
    }

    // Any touch on the pager ends the slideshow.
    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            onBackPressed();
            // Returning false leaves the touch unconsumed, so the pager still receives it.
            return false;
        }
    }

    public class SimpleViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Global.PRIVATE_IMAGE_LIST.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built in code rather than inflated, centred, and sized to fill the pager.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(container.getContext()).load(Global.PRIVATE_IMAGE_LIST.get(position).getMediaNewPath()).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild that page whenever the data set is reported as
            // changed.
            if (Global.PRIVATE_IMAGE_LIST.contains(object))
                return Global.PRIVATE_IMAGE_LIST.indexOf(object);
            else
                return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
