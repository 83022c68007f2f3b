/*
 * Runs off the main thread to hand one audio file to the system DownloadManager, saving it under
 * the app's download directory with a file name taken from its URL. The callback hears about
 * progress from that background thread: onStart just before enqueue, onComplete when there is no
 * input or the file is already present, and onError when the object lacks "audio" or anything
 * throws. The WIFI_ONLY setting, which SettingsFragment writes, decides which networks the
 * download may use.
 */
package com.norvotia.bbc.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.norvotia.bbc.R;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.StorageUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Enqueues the "audio" URL of a JSONObject with DownloadManager unless the file already exists.
 * Returns the enqueued id, or null on every other path. visible chooses whether DownloadManager
 * shows the download's notification.
 */
public class DownloadTask extends AsyncTask<JSONObject, Integer, Long> implements KEYConstants {
    private static final String TAG = "DownloadTask";

    private Context context;
    private CallbackListener.DownloadCallback downloadCallback;
    private boolean visible;

    /**
     * The callback may be null, and every call on it is guarded.
     */
    public DownloadTask(Context context, CallbackListener.DownloadCallback callback, boolean visible) {
        this.context = context;
        this.downloadCallback = callback;
        this.visible = visible;
    }

    @Override
    protected Long doInBackground(JSONObject... objs) {
        try {
            // No argument at all is treated as nothing to do and reported as complete, not as an
            // error.
            if (objs != null && objs.length != 0) {
                JSONObject object = objs[0];
                if (object.has("audio")) {
                    String audioUrl = object.getString("audio");
                    // A file that already exists is reported as complete. No new download is
                    // started, and the result is null.
                    if (!FileUtils.fileExists(context, audioUrl)) {
                        Uri downloadUri = Uri.parse(audioUrl);
                        // The destination is FileUtils.dirPath, then "/", then FileUtils.fileName
                        // of the URL.
                        Uri destinationUri = Uri.fromFile(new File(FileUtils.dirPath(context) + "/" + FileUtils.fileName(audioUrl)));
                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                        // 11 API level
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(visible ? DownloadManager.Request.VISIBILITY_VISIBLE
                                    : DownloadManager.Request.VISIBILITY_HIDDEN);
                        }

                        // getString throws JSONException when "title" is absent. The catch below
                        // then reports an error and returns null.
                        request.setAllowedOverRoaming(false)
                                .setTitle(object.getString("title"))
                                .setDescription(context.getString(R.string.app_name))
                                .setDestinationUri(destinationUri);

                        // The default false matches the default the settings screen shows, so an
                        // unset key allows both mobile data and Wi-Fi.
                        if (StorageUtil.loadBool(context, "WIFI_ONLY", false))
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        else
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                        // onStart fires before enqueue, so if enqueue throws, the caller gets
                        // onStart followed by onError.
                        if (downloadCallback != null)
                            downloadCallback.onStart();

                        // The returned id is the one DownloadReceiver later reads from
                        // EXTRA_DOWNLOAD_ID to find this download.
                        return downloadManager.enqueue(request);
                    } else {
                        if (downloadCallback != null)
                            downloadCallback.onComplete();
                    }
                } else {
                    if (downloadCallback != null)
                        downloadCallback.onError();
                }
            } else {
                if (downloadCallback != null)
                    downloadCallback.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (downloadCallback != null)
                downloadCallback.onError();
        }
        return null;
    }


}
