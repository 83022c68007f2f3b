// Stand-in for the AdMob SDK's AdListener (play-services-ads is not used: it would call ad servers).
// No ad ever loads here, so nothing calls these methods; they exist for the app's overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
