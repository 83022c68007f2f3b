package com.norvotia.bbc.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

/**
 * View and display helpers.
 */
public class UIUtil {

    /**
     * Player callbacks arrive on worker threads, so off the main thread the change is posted to
     * the view.
     */
    public static void setBackgroundResource(final View view, final int resId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setBackgroundResource(resId);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setBackgroundResource(resId);
                }
            });
        }
    }

    public static void setImageResource(final ImageView view, final int resId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setImageResource(resId);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageResource(resId);
                }
            });
        }
    }

    /**
     * A drawable by its resource name, as the apps table names them. An unknown name gives the
     * app's own icon.
     */
    public static Drawable getDrawable(Context context, String name) {
        try {
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resId == 0) {
                resId = context.getApplicationInfo().icon;
            }
            if (resId != 0) {
                return ContextCompat.getDrawable(context, resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String toTimeAudio(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Stores NIGHT_MODE and applies it; activities pick it up when they are (re)created.
     */
    public static void setNightMode(Context context, boolean night) {
        StorageUtil.storeBool(context, "NIGHT_MODE", night);
        AppCompatDelegate.setDefaultNightMode(night ?
                AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Stores NIGHT_MODE_AUTO. On, night follows the time of day; off, the stored NIGHT_MODE
     * applies again.
     */
    public static void setNightModeAuto(Context context, boolean auto) {
        StorageUtil.storeBool(context, "NIGHT_MODE_AUTO", auto);
        if (auto) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
        } else {
            AppCompatDelegate.setDefaultNightMode(StorageUtil.loadBool(context, "NIGHT_MODE", false) ?
                    AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
