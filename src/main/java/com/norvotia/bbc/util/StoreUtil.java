package com.norvotia.bbc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvotia.bbc.R;

/**
 * Links out of the app: store pages, mail, share and web pages. Each opens one intent; a device
 * with nothing to handle it only logs the failure.
 */
public class StoreUtil {

    private static final String STORE_DETAILS = "market://details?id=";
    private static final String STORE_PUBLISHER = "market://search?q=pub:";

    /**
     * This app's store page, to rate or update it.
     */
    public static void rateApp(Context context) {
        viewApp(context, context.getPackageName());
    }

    /**
     * The store page of the app with the given package name.
     */
    public static void viewApp(Context context, String packageName) {
        view(context, STORE_DETAILS + packageName);
    }

    /**
     * The maker's other apps in the store.
     */
    public static void moreApps(Context context) {
        view(context, STORE_PUBLISHER + context.getString(R.string.store_developer));
    }

    public static void followUs(Context context) {
        view(context, context.getString(R.string.follow_us_url));
    }

    public static void youTube(Context context, String url) {
        view(context, url);
    }

    /**
     * A mail to the feedback address, with the app's name as subject.
     */
    public static void sendEmail(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            IntentUtil.startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A share chooser carrying this app's store link.
     */
    public static void shareApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + ": "
                    + STORE_DETAILS + context.getPackageName());
            IntentUtil.startActivity(context, Intent.createChooser(intent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void view(Context context, String uri) {
        try {
            IntentUtil.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
