/*
 * Gives fragments the same banner and interstitial handling as the activity base, holding one
 * banner in mAdView and one interstitial in adInterstitialAd. The banner methods insert a new
 * AdView into a caller-supplied LinearLayout, while loadADS and showAdmobInterstitialAd go through
 * admobCreateOrLoadInterstitial, which chains the next load from onAdClosed. The stored flag and
 * connectivity are checked before each ad is built. onDestroyView releases the banner, but the
 * interstitial field outlives the view.
 */
package com.norvotia.bbc.parent;

import android.content.Context;
import android.support.v4.app.Fragment;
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

public class ADSFragment extends Fragment {
    protected static String TAG = ADSFragment.class.getName();

    /**
     * Replaced by each banner call and destroyed in onDestroyView; the field itself is not cleared
     * there.
     */
    private AdView mAdView;
    private InterstitialAd adInterstitialAd;

    protected void loadADS(Context context) {
        // Only preloads the interstitial; banners need a separate call to admobBanner.
        admobCreateOrLoadInterstitial(context);
    }

    protected void admobBanner(final Context pContext, final LinearLayout adsView) {
        try {
            // Unlike the activity version, the stored flag is read through pContext, so a valid
            // context must be passed in.
            if(!StorageUtil.loadBool(pContext, "com.norvotia.bbc", false) && Connectivity.isConnected(pContext)) {
                // Each call destroys and replaces the previous banner, so onDestroyView has only
                // the latest one left to destroy.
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
                        // The container becomes visible only after a banner loads; a failed load
                        // leaves its visibility unchanged.
                        adsView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });

                AdRequest request = new AdRequest.Builder().build();
                mAdView.loadAd(request);

                // The container is emptied, then given the new banner at once, before the ad has
                // finished loading.
                adsView.removeAllViews();
                adsView.addView(mAdView);
            }
        } catch (Exception e) {}
    }

    /**
     * Repeats the admobBanner steps and replaces whichever banner mAdView holds.
     */
    protected void aBannerOnError(final Context pContext, final LinearLayout adsView) {
        try {
            if(!StorageUtil.loadBool(pContext, "com.norvotia.bbc", false) && Connectivity.isConnected(pContext)) {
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
     * Creates a new interstitial per call, unless one is loading or waiting to be shown.
     * onAdClosed starts the next load because a shown one is not reused.
     */
    protected void admobCreateOrLoadInterstitial(final Context pContext) {
        try {
            // Returns while a load is in flight or a loaded ad waits, so repeated calls do not
            // start duplicate loads.
            if (adInterstitialAd != null && (adInterstitialAd.isLoading() || adInterstitialAd.isLoaded()))
                return;
            if(!StorageUtil.loadBool(pContext, "com.norvotia.bbc", false) && Connectivity.isConnected(pContext)) {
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
                        // Reuses the pContext captured when this interstitial was built, even if
                        // the fragment has since been detached.
                        admobCreateOrLoadInterstitial(pContext);
                    }

                });

                admobRequestAd();
            }
        } catch (Exception e) {}
    }

    protected void showAdmobInterstitialAd() {
        // The flag is read through the host activity and connectivity through getContext; with
        // random below 0.7, about 70 of every 100 calls go on, the rest do nothing.
        if(!StorageUtil.loadBool(getActivity(), "com.norvotia.bbc", false) && Connectivity.isConnected(getContext()) && Math.random() < 0.7) {
            if (adInterstitialAd!= null && adInterstitialAd.isLoaded()) {
                adInterstitialAd.show();
            }else{
                // If nothing is loaded, this call only starts a load; the ad can be shown on a
                // later call.
                admobCreateOrLoadInterstitial(getActivity());
            }
        }
    }

    private void admobRequestAd() {
        // Assumes adInterstitialAd is non-null; the only caller assigns it just before.
        if (!adInterstitialAd.isLoading() && !adInterstitialAd.isLoaded()) {
            AdRequest request = new AdRequest.Builder().build();
            adInterstitialAd.loadAd(request);
        }
    }

    @Override
    public void onDestroyView() {
        // The banner is destroyed after the base view teardown, and the interstitial is kept for
        // the fragment's remaining life.
        super.onDestroyView();

        if(mAdView != null) {
            mAdView.destroy();
        }
    }
}
