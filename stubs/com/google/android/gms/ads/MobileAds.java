// Stand-in for the AdMob SDK's MobileAds: initialize does nothing and contacts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
