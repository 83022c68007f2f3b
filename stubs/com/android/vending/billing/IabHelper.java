// Stand-in for the store's in-app billing: no store exists here, so every purchase answers
// unpaid. Only test code (a helper in this package under src/test/java) may set `paid` to make
// it answer paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

public class IabHelper {

    static boolean paid = false;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean paid, String sku);
    }

    public IabHelper(Context context) {
    }

    public void launchPurchaseFlow(Activity act, String sku, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(paid, sku);
    }
}
