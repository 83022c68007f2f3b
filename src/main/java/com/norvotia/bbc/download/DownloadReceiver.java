/*
 * Handles a download broadcast by looking up the download whose id the intent carries and turning
 * its status into a DownloadCallback call: onComplete on success, and onError on failure after
 * removing the entry. The callback is supplied at construction and must not be null, since it is
 * called without a check. Any exception along the way is also reported as onError.
 */
package com.norvotia.bbc.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.norvotia.bbc.listener.CallbackListener;

public class DownloadReceiver extends BroadcastReceiver {

    private CallbackListener.DownloadCallback downloadCallback;

    public DownloadReceiver(CallbackListener.DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            // The id comes from EXTRA_DOWNLOAD_ID, with -1 when the extra is missing, and the
            // query is filtered to that single id.
            query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            Cursor c = dm.query(query);
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // An empty cursor, where no download matches the id, reports nothing to the callback.
            if (c.moveToFirst()) {
                int status = c.getInt(columnIndex);
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        downloadCallback.onComplete();
                        break;
                    // Paused, pending and running states report nothing. Only success and
                    // failure reach the callback.
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // The reason column is read only in the failed case. It is not passed on
                        // to the callback.
                        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        // Every reason, listed or not, falls through to default, so the specific
                        // code changes nothing in what happens.
                        switch (reason) {
                            case DownloadManager.ERROR_UNKNOWN:
                            case DownloadManager.ERROR_CANNOT_RESUME:
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            case DownloadManager.ERROR_FILE_ERROR:
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            // An HTTP error gives its status code, such as 404, as the reason.
                            default:
                                // The failed entry is removed from DownloadManager before onError.
                                long downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                                dm.remove(downloadId);
                                downloadCallback.onError();
                                break;
                        }
                        break;
                }
            }
            c.close();
        } catch (Exception e) {
            // Errors from the system service, the query or a column read end here and are reported
            // the same way as a failed download.
            downloadCallback.onError();
            e.printStackTrace();
        }
    }
}
