// Stand-in for the AdMob SDK's AdView: a real View that shows nothing. No ad ever loads, so the
// listener is never called and the app's banner container keeps the visibility it was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    // Sends nothing anywhere; onAdLoaded is never called.
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
