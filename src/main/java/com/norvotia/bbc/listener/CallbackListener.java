/*
 * Groups callback interfaces as nested types of one holder class that has no fields or methods of
 * its own. Each interface only declares signatures, so the code raising an event and the code
 * reacting to it agree on these shapes and nothing more.
 */
package com.norvotia.bbc.listener;

import org.json.JSONObject;

public class CallbackListener {

    public interface WebViewListener {
        void onCallback(String selectedText);
    }

    public interface DialogListener {
        void onCallback(String result);
    }

    public interface ActivityListener {
        void onCallback(boolean value);
    }

    /**
     * Besides receiving a JSON payload, an implementer must also supply showAds, so one object
     * answers both kinds of call.
     */
    public interface AdapterCallback {
        void onCallback(JSONObject data);
        void showAds();
    }

    public interface NotificationListener {
        void onCompletedAudio();
        void onPlaying();
        void onPaused();
        void updateTitle(String title);
    }

    /**
     * An implementer must provide all twelve methods: playback state, position, download, cache,
     * preparation and track data each arrive separately.
     */
    public interface PlayerViewListener {
        void onPaused();
        void onCompletedAudio();
        void onPlaying();
        void onTimeChanged(long curPosition);
        void onDownloading(boolean isDownloading);
        void onDownloadSuccess();
        void onCache();
        void onKill();
        void onPreparedAudio(int duration);
        void onDuration(int duration);
        void onPreparing(boolean preparing);
        void updateData(JSONObject track);
    }

    public interface ItemClickCallback {
        /**
         * The meaning of each action value is settled by caller and implementer; nothing here
         * constrains it.
         */
        void onCallback(int action, int position);
    }

    public interface DownloadCallback {
        void onStart();
        void onComplete();
        void onError();
    }
}
