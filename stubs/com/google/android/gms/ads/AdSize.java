// Stand-in for the AdMob SDK's AdSize: only the BANNER constant the app passes to AdView.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
