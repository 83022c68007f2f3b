/*
 * Gives activities a way to initialise the Mobile Ads SDK, put a banner into a caller-supplied
 * LinearLayout and keep one interstitial ready for display. initAds starts the SDK with the
 * configured app ID and logs an app-open analytics event. loadADS and showAdmobInterstitialAd both
 * go through admobCreateOrLoadInterstitial, which owns the single adInterstitialAd field and
 * starts the next load from onAdClosed. The two banner methods share the mAdView field, and
 * onDestroy releases it. Exceptions thrown while ads are built are caught and dropped.
 */
package com.norvotia.bbc.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.util.Connectivity;
import com.norvotia.bbc.util.StorageUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base for activities that show AdMob ads. Every ad path is skipped while the stored flag
 * "com.norvotia.bbc" is true or Connectivity reports no connection.
 */
public class ADSActivity extends AppCompatActivity {
    protected static String TAG = ADSActivity.class.getName();

    private AdView mAdView;
    /**
     * The one interstitial in use; it is replaced by a new instance whenever a request finds it
     * neither loading nor loaded, for example after a failed load.
     */
    private InterstitialAd adInterstitialAd;

    protected void initAds() {
        MobileAds.initialize(getApplicationContext(), Config.ADMOB_APP_ID);
        // Each call to initAds logs a further APP_OPEN event with an empty parameter bundle.
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
    }

    protected void loadADS(Context context) {
        // Only preloads the interstitial; banners are placed separately through admobBanner.
        admobCreateOrLoadInterstitial(context);
    }

    protected void admobBanner(final Context pContext, final LinearLayout adsView) {
        try {
            // The stored flag is read through this activity, while connectivity is checked through
            // the given pContext.
            if(!StorageUtil.loadBool(this, "com.norvotia.bbc", false) && Connectivity.isConnected(pContext)) {
                // Each call destroys and replaces the previous banner, so onDestroy has only the
                // most recent one left to destroy.
                if (mAdView != null) {
                    mAdView.destroy();
                }
                mAdView = new AdView(pContext);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Config.ADMOB_BANNER_ADS_ID);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The container is made visible only once a banner arrives; on a failed
                        // load its visibility stays as it was.
                        adsView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });

                AdRequest request = new AdRequest.Builder().build();
                mAdView.loadAd(request);

                // Clearing the container first leaves it holding just the new banner, which is
                // added at once, before its load completes.
                adsView.removeAllViews();
                adsView.addView(mAdView);
            }
        } catch (Exception e) {}
    }

    /**
     * Runs the same steps as admobBanner and replaces whichever banner mAdView currently holds.
     */
    protected void aBannerOnError(final Context pContext, final LinearLayout adsView) {
        try {
            if(!StorageUtil.loadBool(this, "com.norvotia.bbc", false) && Connectivity.isConnected(pContext)) {
                if (mAdView != null) {
                    mAdView.destroy();
                }
                mAdView = new AdView(pContext);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Config.ADMOB_BANNER_ADS_ID);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adsView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });

                AdRequest request = new AdRequest.Builder().build();
                mAdView.loadAd(request);

                adsView.removeAllViews();
                adsView.addView(mAdView);
            }
        } catch (Exception e) {}
    }

    /**
     * Builds a fresh interstitial unless one is loading or waiting to be shown. Closing one starts
     * loading the next, because a shown interstitial is not shown a second time.
     */
    protected void admobCreateOrLoadInterstitial(final Context pContext) {
        try {
            // A call made while a load is in flight returns here, so repeated requests never start
            // a second concurrent load.
            if (adInterstitialAd != null && (adInterstitialAd.isLoading() || adInterstitialAd.isLoaded()))
                return;
            if(!StorageUtil.loadBool(this, "com.norvotia.bbc", false) && Connectivity.isConnected(pContext)) {
                adInterstitialAd = new InterstitialAd(pContext);
                adInterstitialAd.setAdUnitId(Config.ADMOB_INTER_ADS_ID);
                adInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {}

                    @Override
                    public void onAdFailedToLoad(int errorCode) {}

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The next interstitial is built with the same pContext that built the one
                        // just closed.
                        admobCreateOrLoadInterstitial(pContext);
                    }

                });

                // A freshly built instance is neither loading nor loaded, so this always issues
                // its load request.
                admobRequestAd();
            }
        } catch (Exception e) {}
    }

    protected void showAdmobInterstitialAd() {
        // Math.random() is in [0,1), so about 7 of every 10 calls continue; the other 3 show
        // nothing and start no preload.
        if(!StorageUtil.loadBool(this, "com.norvotia.bbc", false) && Connectivity.isConnected(getBaseContext()) && Math.random() < 0.7) {
            if (adInterstitialAd!= null && adInterstitialAd.isLoaded()) {
                adInterstitialAd.show();
            }else{
                // When nothing is ready, this call only starts a load (or returns if one is in
                // flight); a later call can show the result.
                admobCreateOrLoadInterstitial(this);
            }
        }
    }

    private void admobRequestAd() {
        // Needs adInterstitialAd to be non-null; it is only called right after that field is
        // assigned.
        if (!adInterstitialAd.isLoading() && !adInterstitialAd.isLoaded()) {
            AdRequest request = new AdRequest.Builder().build();
            adInterstitialAd.loadAd(request);
        }
    }

    @Override
    protected void onDestroy() {
        if(mAdView != null) {
            // Releases the last banner before the activity is torn down; interstitials are not
            // released here.
            mAdView.destroy();
        }

        super.onDestroy();
    }

}
