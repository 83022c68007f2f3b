package com.norvotia.bbc.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norvotia.bbc.DetailActivity;
import com.norvotia.bbc.R;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.player.PlayerService;
import com.norvotia.bbc.util.StorageUtil;

import org.json.JSONObject;

/**
 * The player notification: the lesson title, previous / play-pause / next / close buttons that
 * broadcast their command to NotificationReceiver, and a body that reopens the lesson. While it
 * is shown it is PlayerService's notification listener, which keeps it in step with playback.
 */
public class NotificationService implements CallbackListener.NotificationListener {

    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "PLAYER";

    private PlayerService playerService;
    private String title;
    private boolean playing;

    public NotificationService(PlayerService playerService) {
        this.playerService = playerService;
    }

    public void createNotificationPlayer(String title) {
        // The setting is read on every post, so switching it off also clears an old notification.
        if (!StorageUtil.loadBool(playerService, "NOTIFICATION_KEY", true)) {
            destroyNotificationIfExists();
            return;
        }
        this.title = title;
        this.playing = playerService.isPlaying();
        try {
            showNotification();
            playerService.registerNotificationListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyNotificationIfExists() {
        try {
            NotificationManager manager = (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(NOTIFICATION_ID);
            }
            // Unregistered, the service creates a fresh notification next time instead of
            // updating this one.
            playerService.registerNotificationListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletedAudio() {
        playing = false;
        showNotification();
    }

    @Override
    public void onPlaying() {
        playing = true;
        showNotification();
    }

    @Override
    public void onPaused() {
        playing = false;
        showNotification();
    }

    @Override
    public void updateTitle(String title) {
        this.title = title;
        showNotification();
    }

    private void showNotification() {
        try {
            NotificationManager manager = (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating an existing channel again changes nothing, so this is safe on every post.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        playerService.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(playerService, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_play_normal)
                    .setContentTitle(title)
                    .setContentIntent(lessonIntent())
                    .setOnlyAlertOnce(true)
                    // Swiping it away is allowed only while paused; the close button ends it.
                    .setOngoing(playing)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .addAction(R.drawable.ic_previous_normal,
                            playerService.getString(R.string.notification_previous), actionIntent("PREVIOUS", 1));
            if (playing) {
                builder.addAction(R.drawable.ic_pause_normal,
                        playerService.getString(R.string.notification_pause), actionIntent("PAUSE", 2));
            } else {
                builder.addAction(R.drawable.ic_play_normal,
                        playerService.getString(R.string.notification_play), actionIntent("PLAY", 3));
            }
            builder.addAction(R.drawable.ic_next_normal,
                    playerService.getString(R.string.notification_next), actionIntent("NEXT", 4));
            builder.addAction(R.drawable.ic_close_normal,
                    playerService.getString(R.string.notification_close), actionIntent("KILL", 5));

            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each command gets its own request code: intents that differ only in extras would otherwise
     * share one PendingIntent.
     */
    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(playerService, NotificationReceiver.class);
        intent.putExtra("ACTION", action);
        return PendingIntent.getBroadcast(playerService, requestCode, intent, pendingFlags());
    }

    /**
     * Opens the reader on the service's current lesson, passed as JSON under "EXTRAS" like the
     * lists do.
     */
    private PendingIntent lessonIntent() {
        Intent intent = new Intent(playerService, DetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JSONObject track = playerService.getCurrentTrack();
        if (track != null) {
            intent.putExtra("EXTRAS", track.toString());
        }
        return PendingIntent.getActivity(playerService, 0, intent, pendingFlags());
    }

    private static int pendingFlags() {
        // UPDATE_CURRENT swaps in the current lesson; Android 12 and later also require a
        // mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
