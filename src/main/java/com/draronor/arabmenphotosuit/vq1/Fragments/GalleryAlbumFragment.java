/*
 * Shows media albums in a grid and, on a tap, opens that album's item screen, sometimes after a
 * full-screen ad. onCreateView builds the adapter, and each onResume runs FetchAlbumData. Under a
 * progress dialog that task refreshes and sorts the shared lists, copies CUSTOM_MEDIA_ARRAY_LIST
 * into IMAGE_LIST, and then redraws the grid. A tap stores its position in pos and goes through
 * confirmNext, which rotates among AdMob, Facebook and in-app ads using the shared counter
 * AdsConfig.amfbqct. Each route reaches next directly, from an ad callback, or from
 * onActivityResult under request code 100. onStart rebuilds the banner with an AdMob-then-Facebook
 * fallback.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.draronor.arabmenphotosuit.vq1.Adapters.GalleryAlbumAdapter;
import com.draronor.arabmenphotosuit.vq1.Ads.activity.FullScreenAdBasic;
import com.draronor.arabmenphotosuit.vq1.Ads.activity.FullScreenAdGradient;
import com.draronor.arabmenphotosuit.vq1.Ads.activity.FullScreenAdRoundRect;
import com.draronor.arabmenphotosuit.vq1.Ads.adsconfig.AdsConfig;
import com.draronor.arabmenphotosuit.vq1.Ads.receiver.ConnectivityChangeReceiver;
import com.draronor.arabmenphotosuit.vq1.Ads.utils.UpdateUtils;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.GalleryAlbumItemActivity;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;

public class GalleryAlbumFragment extends Fragment {

    private GridView galleryGridView;

    /**
     * Static, so one value is shared by every instance. It is set to true whenever this fragment's
     * startActivity override runs.
     */
    private static boolean RESUME_FROM_ACTIVITY = false;


    GalleryAlbumAdapter galleryAlbumAdapter;

    RelativeLayout adView;
    /**
     * The position of the last tapped album. The in-app ad route returns through onActivityResult,
     * which carries no position, so the position is kept here.
     */
    int pos;

    /**
     * Reads the album at position from Global.ALBUM_LIST_NEW three times, so position must be in
     * range for that list. flagForFavorite is true only when the bucket name equals "Favorite"
     * ignoring case, for example "favorite". The call goes through this class's startActivity
     * override.
     */
    public void next(int position) {
        Global.flagForFavorite = Global.ALBUM_LIST_NEW.get(position)
                .getMediaBucketName().equalsIgnoreCase("Favorite") ? true : false;
        Intent intent = new Intent(getActivity(), GalleryAlbumItemActivity.class);
        intent.putExtra(Global.INT_albumPosition, position);
        intent.putExtra(Global.INT_albumName, Global.ALBUM_LIST_NEW.get(position)
                .getMediaBucketName());
        intent.putExtra(Global.INT_bucketId, Global.ALBUM_LIST_NEW.get(position)
                .getMediaBucketId());
        startActivity(intent);
    }

    /**
     * With no connection the album opens at once, without an ad. Otherwise amfbqct picks the
     * route: 0 is AdMob, 1 is Facebook and 2 is the in-app ad. Any other value opens the album
     * directly. The counter then advances and wraps after 2, so successive taps cycle 0, 1, 2, 0;
     * for example, 2 becomes 3 and then 0.
     */
    private void confirmNext(final int position) {
        if (!ConnectivityChangeReceiver.isConnected()) {
            next(position);
        } else {

            /*
             * operation of full screen ad
             * */

            switch (AdsConfig.amfbqct) {
                case 0:
                    // Opening the album waits until the ad closes or fails to load. Both of those
                    // callbacks call next with the tapped position.
                    AdsConfig.setAdmobInterstitial(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            next(position);
                        }


                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            next(position);
                        }

                    });
                    break;
                case 1:

                    // The Facebook route runs only when its interstitial has already loaded.
                    // Otherwise the album opens directly in the else branch.
                    if (AdsConfig.mFBInterstitialAd.isAdLoaded()) {
                        AdsConfig.setFBInterstitial(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // A dismissal or an error opens the album. The other callbacks do
                                // nothing.
                                next(position);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                next(position);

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
                        next(position);
                    }

                    break;
                case 2:

                    // The in-app ad needs UpdateUtils.fullAdData. fullqctAdCount picks the layout:
                    // 1 is basic, 2 is gradient and 3 is round-rect. For 3 the count is reset to 0
                    // and the increment below makes it 1, so the order repeats 1, 2, 3, 1. Any
                    // other value starts no screen and only moves the counter.
                    if (UpdateUtils.fullAdData != null) {
                        if (AdsConfig.fullqctAdCount == 1) {
                            // Request code 100 is what onActivityResult matches to call next(pos)
                            // when the ad screen returns.
                            startActivityForResult(new Intent(getActivity(), FullScreenAdBasic.class).putExtra("resultCode", 100), 100);
                        } else if (AdsConfig.fullqctAdCount == 2) {
                            startActivityForResult(new Intent(getActivity(), FullScreenAdGradient.class).putExtra("resultCode", 100), 100);
                        } else if (AdsConfig.fullqctAdCount == 3) {
                            AdsConfig.fullqctAdCount = 0;
                            startActivityForResult(new Intent(getActivity(), FullScreenAdRoundRect.class).putExtra("resultCode", 100), 100);
                        }
                        AdsConfig.fullqctAdCount++;
                    } else {
                        next(position);
                    }
                    break;
                default:
                    next(position);
                    break;
            }
            AdsConfig.amfbqct++;
            if (AdsConfig.amfbqct > 2)
                AdsConfig.amfbqct = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 100 is handled, and resultCode and data are ignored, so the album opens
        // however the ad screen ended.
        switch (requestCode) {
            case 100:
                next(pos);
                break;

        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_for_gallery_album, container, false);

        galleryGridView = view.findViewById(R.id.gvAlbumName);
        // setNestedScrollingEnabled exists on View only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) galleryGridView.setNestedScrollingEnabled(true);

        // A non-empty shared list is cleared first. The fetch starts in onResume.
        if (Global.IMAGE_LIST.size() > 0) {
            Global.IMAGE_LIST.clear();
        }
        // The adapter is created here, and onPostExecute refreshes it when the data arrives.
        loadData();
        // The banner container must be found here because onStart, which runs after onCreateView,
        // adds banners to it.
        adView = view.findViewById(R.id.adView);


        return view;
    }


    /**
     * The adapter is given only the activity. The click listener is set here once for each created
     * view.
     */
    private void loadData() {
        galleryAlbumAdapter = new GalleryAlbumAdapter(getActivity());
        galleryGridView.setAdapter(galleryAlbumAdapter);

        galleryGridView.setOnItemClickListener(new ItemClickListener());


    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches as MomentFragment1's onResume does, and on every resume: the album screens
        // (RESUME_FROM_ACTIVITY), the camera and the duplicate finder all change storage, so each
        // return shows what is on it.
        new FetchAlbumData().execute();
    }


    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // pos is stored before confirmNext so the in-app ad route can reuse it after its
            // screen returns.
            pos = position;
            confirmNext(position);
        }

    }


    @Override
    public void startActivity(Intent intent) {
        // The flag is set before the activity starts, so it is already true when this fragment
        // next resumes.
        RESUME_FROM_ACTIVITY = true;
        super.startActivity(intent);
    }


    // Method for sorting Image list
    public void sortList() {

        AppUtil.AlbumsortImageList(getActivity());

        galleryAlbumAdapter = new GalleryAlbumAdapter(getActivity());
        galleryGridView.setAdapter(galleryAlbumAdapter);
        if (galleryAlbumAdapter != null) {

            galleryAlbumAdapter.notifyDataSetChanged();
            galleryGridView.invalidateViews();


        }

    }

    // Fetch Album data
    @SuppressLint("StaticFieldLeak")
    private class FetchAlbumData extends AsyncTask<Void, Void, Void> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {
                // The order matters: all media and albums are fetched, the albums are sorted, and
                // only then is IMAGE_LIST refilled from CUSTOM_MEDIA_ARRAY_LIST.
                AppUtil.fetchAllData(getActivity());
                AppUtil.fetchAlbum(getActivity());
                AppUtil.AlbumsortImageList(getActivity());
                Global.IMAGE_LIST.clear();
                for (CustomMedia media : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                    Global.IMAGE_LIST.add(media);
                }
            } catch (Exception e) {
                // A failure is only printed. The task still finishes, so onPostExecute dismisses
                // the dialog.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(dialog);
            // Only a redraw is needed, because onCreateView already attached this adapter to the
            // grid.
            if (galleryAlbumAdapter != null)
                galleryAlbumAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the banner fallback chain with AdMob, in place of the banners of the last start.
        adView.removeAllViews();
        loadBannerAd(true, false);
    }


    // Tries the AdMob banner first, then falls back to the Facebook banner
    private void loadBannerAd(final boolean tryAdmob, final boolean tryFacebook) {
        try {
            if (tryAdmob) {
                adView.addView(AdsConfig.setAdmobBanner(getActivity(), new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadBannerAd(false, true);
                    }
                }));
            } else if (tryFacebook) {
                adView.addView(AdsConfig.setFbBanner(getActivity(), new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadBannerAd(false, false);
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
                }));
            }
        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }

}
