package com.norvotia.bbc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity from any context.
 */
public class IntentUtil {

    public static void startActivity(Context context, Intent intent) {
        // A context that is not an activity (an adapter may hold the application) needs a new
        // task to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
