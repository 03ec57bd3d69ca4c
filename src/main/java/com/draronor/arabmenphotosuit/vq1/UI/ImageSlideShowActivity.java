/*
 * Runs a full-screen, auto-advancing slideshow over Global.IMAGE_LIST, starting at the position
 * passed in the launch intent. A ViewPager shows one zoomable page per image. A Handler tick moves
 * it forward one page at a time and closes the screen after the last image. A touch, back press or
 * destruction also ends it. onBackPressed and onDestroy null the shared handler field so any tick
 * already queued returns without acting.
 */
package com.draronor.arabmenphotosuit.vq1.UI;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.SharedPreferences;
import com.draronor.arabmenphotosuit.vq1.Utilities.ZoomOutViewPagerTransformer;
import com.draronor.arabmenphotosuit.vq1.widgets.CustomViewPager;

public class ImageSlideShowActivity extends AppCompatActivity {

    /**
     * Index of the page on screen; it is seeded from the intent extra and only the tick advances
     * it.
     */
    private int currentPos = 0;

    private Activity activity = this;


    private Handler handler;
    private Runnable runnable;


    private CustomViewPager viewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery_activity_image_slide_show);
        currentPos = getIntent().getExtras().getInt(Global.INT_position, 0);
        this.viewPager = findViewById(R.id.viewpager);
        this.viewPager.setAdapter(new SimplePagerAdapter());
        this.viewPager.setCurrentItem(this.currentPos);
        this.viewPager.setPageTransformer(true, new ZoomOutViewPagerTransformer());


        handler = new Handler();
        // The interval setting is stored as text in seconds, so "5" gives 5000 ms; text that is
        // not a whole number makes parseInt throw.
        final int delay = Integer.parseInt(SharedPreferences.getSharedPrefData(activity, "slideintervalTime")) * 1000;
        handler.postDelayed(new Runnable() {
            public void run() {
                // The slideshow may already have been closed before the first tick
                if (handler == null) {
                    return;
                }
                // Until this first tick runs, runnable is still null, so an early back press
                // cannot remove the queued post by reference; the handler null check above stops
                // it instead.
                runnable = this;
                // With three images and a start at 0, the ticks show pages 1 and 2; on the next
                // tick 3 < 3 fails and the screen closes.
                if (currentPos + 1 < Global.IMAGE_LIST.size()) {

                    currentPos++;
                    viewPager.setCurrentItem(currentPos, true);
                    // Each tick reposts itself. The chain ends only through onBackPressed, onDestroy
                    // or the else branch.
                    handler.postDelayed(runnable, delay);

                } else {
                    onBackPressed();
                }


            }
        }, 1000);



        // Any touch on the pager ends the slideshow, so swiping by hand is not possible here.
        this.viewPager.setOnTouchListener(new ActivityTouchListener());


    }

    public class SimplePagerAdapter extends PagerAdapter {
        public int getCount() {
            return Global.IMAGE_LIST.size();
        }

        /**
         * Each page is a new PhotoView filling the pager, and Glide loads the image at that list
         * position into it.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(container.getContext()).load(Global.IMAGE_LIST.get(position).getMediaPath()).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE tells the ViewPager to drop and rebuild the page when the data changes.
         */
        public int getItemPosition(Object object) {
            if (Global.IMAGE_LIST.contains(object)) {
                return Global.IMAGE_LIST.indexOf(object);
            }
            return POSITION_NONE;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    class ActivityTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            event.getAction();
            onBackPressed();
            return false;
        }
    }

    public void onBackPressed() {

        // Removing the stored tick and nulling the handler stops the repost chain before the
        // activity closes.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        super.onBackPressed();
        System.gc();
    }

    protected void onDestroy() {
        // A rotation or the system can end the slideshow without back or a touch; the ticks stop
        // with it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
