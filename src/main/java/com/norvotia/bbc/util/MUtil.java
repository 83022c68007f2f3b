package com.norvotia.bbc.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

/**
 * Small helpers: toasts, clipboard, log lines and the storage permission.
 */
public class MUtil {

    private static final String TAG = "MUtil";
    private static final int REQUEST_STORAGE = 1;

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(TAG, text));
        }
    }

    public static void println(String message) {
        Log.d(TAG, message);
    }

    /**
     * True when audio may be written to the download folder. Otherwise the permission is asked
     * for and the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean isStoragePermissionGranted(Activity activity) {
        // Before runtime permissions the manifest grant is enough. From Q on, the default folder
        // is the app's own external files folder, which needs no permission, and the
        // permission can no longer be granted anyway.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }
}
