/*
 * Plays audio tracks held as JSON objects in a stored playlist, from a local file when one exists
 * or else by streaming, and reports progress to one view listener and to a notification listener.
 * playTrack and the next/previous methods go through play(), which creates a MediaPlayer and hands
 * it to the Player task; that task sets the PREPARE state and calls prepareAsync, and onPrepared
 * then calls playMedia. One volatile state field decides which calls take effect: playMedia acts
 * only when paused or preparing, pauseMedia only while playing, and seeking only on a loaded
 * track. With no connection and no local file the state becomes WAITING, and a connectivity
 * receiver replays the current track once the network returns. Audio focus changes, the
 * becoming-noisy broadcast and track completion all feed back into these same methods.
 */
package com.norvotia.bbc.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.norvotia.bbc.R;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.download.DownloadReceiver;
import com.norvotia.bbc.download.DownloadTask;
import com.norvotia.bbc.listener.CallbackListener.ActivityListener;
import com.norvotia.bbc.listener.CallbackListener.DownloadCallback;
import com.norvotia.bbc.listener.CallbackListener.NotificationListener;
import com.norvotia.bbc.listener.CallbackListener.PlayerViewListener;
import com.norvotia.bbc.notification.BluetoothReceiver;
import com.norvotia.bbc.notification.NotificationService;
import com.norvotia.bbc.util.Connectivity;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.MUtil;
import com.norvotia.bbc.util.StorageUtil;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class PlayerService extends Service implements KEYConstants, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = PlayerService.class.getSimpleName();
    /**
     * Set only by PlayerServiceBinder.getService, so it stays null until a client has bound and
     * asked for the service.
     */
    public static PlayerService mInstance;
    private final IBinder mBinder = new PlayerServiceBinder();
    private MediaPlayer mediaPlayer;
    private ArrayList<JSONObject> playlist;
    private PlayerViewListener playerViewListener;
    private ArrayList<ActivityListener> activityListeners;
    private NotificationService notificationService;
    private NotificationListener notificationListener;
    private ComponentName remoteControlReceiver;
    /**
     * Index of the current track in playlist. It is -1 until LoadPlayListAsyncTask restores it
     * from "audioIndex", and nextAudio and previousAudio write it back there.
     */
    private int trackPosition = -1;
    private JSONObject currentTrack;
    /**
     * Last known playback position in ms. The polling thread refreshes it every 200 ms, and
     * seekTime moves it before seeking.
     */
    private long startTime = 0;
    /**
     * Track duration in ms from getDuration. It is the upper bound for forward seeks.
     */
    private int finalTime = 0;
    /**
     * 0.0 means no speed chosen yet, and setSpeed then reads the stored "SPEED" value with a
     * default of "1".
     */
    private float speed = 0.0f;
    /**
     * Seek step sizes in ms for forward and rewind in seekTime.
     */
    private int forwardTime = 5000;
    private int backwardTime = 5000;
    /**
     * Volatile because the polling thread and the Player background thread read it while
     * main-thread callbacks change it.
     */
    private volatile State state = State.NO;

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener. The Player task also calls this listener directly when setting up a
     * source throws. The state field is left as it is.
     */
    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (playerViewListener != null) {
                playerViewListener.onPreparing(false);
            }
            return true;
        }
    };
    /**
     * Receives the system DOWNLOAD_COMPLETE broadcast once configService has registered it.
     * onStart does nothing here, because start is reported by the callback passed to DownloadTask
     * in download().
     */
    private DownloadReceiver downloadManagerReceiver = new DownloadReceiver(new DownloadCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete() {
            try {

                if (playerViewListener != null) {
                    playerViewListener.onDownloading(false);
                    playerViewListener.onDownloadSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {
            if (playerViewListener != null) {
                playerViewListener.onDownloading(false);
            }
        }

    });
    /**
     * Registered only after the Player task finds neither a local file nor a connection. The first
     * broadcast that finds the device connected while in WAITING replays currentTrack and
     * unregisters the receiver, so it fires at most once per offline episode.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean connected = Connectivity.isConnected(context);

            if (connected && state == State.WAITING) {
                MUtil.toastMessage(context, getString(R.string.audio_auto_message));
                // Leaving WAITING before replaying keeps another broadcast from starting a second
                // replay.
                state = State.NO;
                playTrack(currentTrack);
                unRegisterNetWorkReceiver();
            }

        }
    };
    /**
     * Pauses with the user-style PAUSE state, so a later AUDIOFOCUS_GAIN does not resume on its
     * own.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pauseMedia(true);
        }
    };
    private AudioManager audioManager;
    private boolean registerNetWorkChange;

    public static PlayerService getInstance() {
        return mInstance;
    }

    /**
     * The list is created on first use. A listener already present by equals() is not added twice.
     */
    public void registerCallbackActivityListener(ActivityListener listener) {
        if (activityListeners == null)
            activityListeners = new ArrayList<>();

        if (!activityListeners.contains(listener)) {
            activityListeners.add(listener);
        }
    }

    /**
     * Holds only one view listener, so a new registration replaces the previous one.
     */
    public void registerServicePlayerListener(PlayerViewListener playerViewListener) {
        this.playerViewListener = playerViewListener;
    }

    public void registerNotificationListener(NotificationListener notiListener) {
        this.notificationListener = notiListener;
    }

    private void registerDownloadReceiver() {
        registerReceiver(downloadManagerReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    /**
     * The flag keeps the receiver from being registered twice, and unRegisterNetWorkReceiver
     * clears it again.
     */
    private void registerNetworkReceiver() {
        if (!registerNetWorkChange) {
            registerNetWorkChange = true;
            registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Returns true only when the system grants AUDIOFOCUS_GAIN on the music stream. This service
     * is the focus listener, so later changes arrive in onAudioFocusChange.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            return true;
        }

        return false;
    }

    /**
     * Routes media button events to BluetoothReceiver. Any exception from the AudioManager call is
     * swallowed.
     */
    private void registerBluetoothReceiver() {
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            remoteControlReceiver = new ComponentName(getPackageName(), BluetoothReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(remoteControlReceiver);
        } catch (Exception ignore) {

        }
    }

    private void abandonAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    public void unRegisterServicePlayerListener() {
        this.playerViewListener = null;
    }

    /**
     * Removes the listener only when it is present. Before any registration the list is null and
     * nothing happens.
     */
    public void unRegisterCallbackListener(ActivityListener listener) {
        if (activityListeners != null) {
            if (activityListeners.contains(listener)) {
                activityListeners.remove(listener);
            }
        }
    }

    /**
     * Unregisters the two receivers that configService registered.
     */
    private void unRegisterBroadcastReceiver() {
        unregisterReceiver(downloadManagerReceiver);
        unregisterReceiver(becomingNoisyReceiver);
    }

    /**
     * Does nothing unless registerNetworkReceiver has registered the receiver.
     */
    private void unRegisterNetWorkReceiver() {
        if (registerNetWorkChange) {
            registerNetWorkChange = false;
            unregisterReceiver(networkChangeReceiver);
        }
    }

    private void unRegisterBluetoothReceiver() {
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterMediaButtonEventReceiver(remoteControlReceiver);
        } catch (Exception ignore) {

        }
    }

    /**
     * Every bind gets the same binder instance.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        configService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * stopMedia runs first, so the player is released before the receivers and audio focus are
     * given up. Listeners are then dropped and the notification removed. An exception at any step
     * skips the remaining steps and is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            stopMedia();
            unRegisterBroadcastReceiver();
            unRegisterNetWorkReceiver();
            abandonAudioFocus();
            if (notificationListener != null) {
                notificationListener = null;
            }
            if (playerViewListener != null) {
                playerViewListener = null;
            }
            if (activityListeners != null) {
                activityListeners = null;
            }
            if (notificationService != null) {
                notificationService.destroyNotificationIfExists();
                notificationService = null;
            }

            unRegisterBluetoothReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The notification service is created on the calling thread. The three receiver registrations
     * run on a separate thread, so onCreate does not wait for them.
     */
    private void configService() {
        this.notificationService = new NotificationService(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    registerBecomingNoisyReceiver();
                    registerDownloadReceiver();
                    registerBluetoothReceiver();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The entry point after preparation, and also for resuming from either pause state.
     */
    public void playMedia() {
        try {

            if (mediaPlayer != null) {

                // Only these states may start playback. PREPARE is set by Player before
                // prepareAsync, and onPrepared calls here. The pause states let the same method
                // resume. PLAYING, STOP, WAITING and NO are ignored.
                if (state == State.PAUSE || state == State.PREPARE || state == State.LOSS_PAUSE) {
                    // "AUTO_START" defaults to true. When it is false, a freshly prepared track
                    // waits in PAUSE instead of starting.
                    boolean autoStart = StorageUtil.loadBool(getApplicationContext(), "AUTO_START", true);

                    if (state == State.PREPARE && !autoStart) {
                        state = State.PAUSE;
                    } else {
                        mediaPlayer.start();
                        state = State.PLAYING;
                    }

                    // The polling thread loops only while PLAYING. After an auto-start-off prepare
                    // it exits at once.
                    updateTimeAudio();
                    finalTime = mediaPlayer.getDuration();

                    if (playerViewListener != null) {
                        if (state == State.PLAYING) {
                            playerViewListener.onPlaying();
                        }
                        // The view gets the duration and loses its preparing indicator even when
                        // playback did not start.
                        playerViewListener.onPreparedAudio(finalTime);
                        playerViewListener.onPreparing(false);
                    }

                    // An existing notification listener is told about playback. Without one,
                    // createNotificationPlayer tries to build the notification, which it does only
                    // while playing.
                    if (notificationListener != null) {
                        if (state == State.PLAYING) {
                            notificationListener.onPlaying();
                        }
                    } else {
                        createNotificationPlayer();
                    }
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * The parameter shadows the field. true means a user pause (PAUSE), and false means a
     * focus-loss pause (LOSS_PAUSE), which AUDIOFOCUS_GAIN resumes. Outside PLAYING the call does
     * nothing.
     */
    public void pauseMedia(boolean state) {
        try {

            if (mediaPlayer != null && this.state == State.PLAYING) {
                mediaPlayer.pause();
                this.state = state ? State.PAUSE : State.LOSS_PAUSE;

                if (playerViewListener != null) {
                    playerViewListener.onPaused();
                }

                if (notificationListener != null) {
                    notificationListener.onPaused();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopMedia() {
        // STOP is set even with no player, which also ends the polling thread's loop.
        state = State.STOP;

        if (mediaPlayer != null) {
            try {

                // reset() is allowed in every state, stop() not while the player still prepares,
                // so release() is reached either way.
                mediaPlayer.reset();
                mediaPlayer.release();
                // Clearing the field makes the next play() build a fresh player.
                mediaPlayer = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the player before asking the system to stop this service.
     */
    public void stopService() {
        stopMedia();
        stopSelf();
    }

    /**
     * Without shuffle the index moves one forward and wraps to 0 after the last track. With 3
     * tracks, 0 goes to 1 and 2 goes to 0. With shuffle, a random index other than the current one
     * is drawn.
     */
    public void nextAudio() {
        if (playlist == null || playlist.size() == 0)
            return;

        try {

            int newIndex = 0;
            boolean isShuffle = StorageUtil.loadBool(this, "PREFS_SHUFFLE", false);

            if (isShuffle) {
                Random rand = new Random();
                newIndex = trackPosition;
                // a single-track playlist has no other track to pick
                while (newIndex == trackPosition && playlist.size() > 1) {
                    newIndex = rand.nextInt(playlist.size());
                }

            } else {
                if (trackPosition < playlist.size() - 1) {
                    newIndex = trackPosition + 1;
                }
            }

            trackPosition = newIndex;
            play(playlist.get(trackPosition));

            // Persisted so that LoadPlayListAsyncTask can restore the position later.
            StorageUtil.storeInt(getApplicationContext(), "audioIndex", trackPosition);

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one track back and wraps from the first track to the last. With 3 tracks, 0 goes to 2
     * and 2 goes to 1. Any exception is swallowed.
     */
    public void previousAudio() {
        if (playlist == null || playlist.size() == 0)
            return;

        try {

            int newIndex;

            if (trackPosition == 0) {
                newIndex = playlist.size() - 1;
            } else {
                newIndex = trackPosition - 1;
            }

            trackPosition = newIndex;
            play(playlist.get(trackPosition));

            StorageUtil.storeInt(getApplicationContext(), "audioIndex", trackPosition);

        } catch (Exception ignore) {

        }

    }

    /**
     * Tracks are matched by their "id". For the same track, the view and notification are
     * refreshed and the existing player is reused: a playing track reports its state again, and a
     * paused one goes through playMedia. Only when no player exists is a new one prepared. For a
     * different track, the old player is stopped and a new one is prepared from "audio".
     * Exceptions, such as a missing "id", are printed.
     */
    private void play(JSONObject object) {
        try {

            if (currentTrack != null && currentTrack.getInt("id") == object.getInt("id")) {

                if (playerViewListener != null) {
                    playerViewListener.updateData(currentTrack);
                }

                if (notificationListener != null) {
                    notificationListener.updateTitle(currentTrack.getString("title"));
                }

                if (mediaPlayer != null) {
                    if (isPlaying()) {
                        finalTime = mediaPlayer.getDuration();
                        if (playerViewListener != null) {
                            playerViewListener.onDuration(finalTime);
                            playerViewListener.onPlaying();
                            playerViewListener.onPreparing(false);

                            if (FileUtils.fileExists(getApplicationContext(), currentTrack.getString("audio"))) {
                                playerViewListener.onDownloadSuccess();
                            }
                        }
                    } else {
                        // playMedia acts only on a paused or preparing player, so a stopped or
                        // waiting one is left as it is.
                        playMedia();
                        if (FileUtils.fileExists(getApplicationContext(), currentTrack.getString("audio"))) {
                            playerViewListener.onDownloadSuccess();
                        }
                    }

                } else {
                    // Only a track with an "audio" entry gets a player. Otherwise mediaPlayer
                    // stays null.
                    if (currentTrack.has("audio")) {
                        String audioSrc = currentTrack.getString("audio");
                        mediaPlayer = new MediaPlayer();
                        // Source lookup and prepareAsync run in the Player task, away from the
                        // main thread.
                        new Player(mediaPlayer).execute(audioSrc);
                    }
                }

            } else {
                currentTrack = object;

                if (currentTrack != null) {

                    if (playerViewListener != null) {
                        playerViewListener.updateData(currentTrack);
                    }

                    if (notificationListener != null) {
                        notificationListener.updateTitle(currentTrack.getString("title"));
                    }

                    // A loaded track, playing, paused or still preparing, is stopped and released
                    // before a new player replaces it.
                    if (mediaPlayer != null) {
                        stopMedia();
                    }

                    if (currentTrack.has("audio")) {
                        String audioSrc = currentTrack.getString("audio");
                        mediaPlayer = new MediaPlayer();
                        new Player(mediaPlayer).execute(audioSrc);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread. It marks the current track read in the database, sets "opened"
     * to "1" on the playlist entry at trackPosition, and saves the index.
     */
    private void updateRead() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentTrack != null) {
                        DatabaseIO.database(getApplicationContext()).updateReadMark(currentTrack.getInt("id"), true);

                        if (playlist != null && playlist.size() != 0) {
                            playlist.get(trackPosition).put("opened", "1");
                        }

                        StorageUtil.storeInt(getApplicationContext(), "audioIndex", trackPosition);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Restores the playlist and index asynchronously, so playlist may still be null right after
     * this returns.
     */
    public void loadPlayList() {
        new LoadPlayListAsyncTask().execute();
    }

    public void playTrack(final JSONObject object) {

        try {

            // Focus is requested before every play, and play() runs whether or not it was granted.
            requestAudioFocus();
            play(object);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on a loaded track that is playing or paused, in steps of forwardTime or
     * backwardTime. The result is also shown as a toast.
     */
    public void seekTime(boolean rewind) {

        try {
            if (mediaPlayer != null) {
                if (state == State.PAUSE || state == State.PLAYING || state == State.LOSS_PAUSE) {

                    if (rewind) {
                        // The rewound position must stay above 0. With 5000 ms steps,
                        // 6000 goes to 1000, but 5000 or less shows the cannot-rewind message.
                        if (startTime - backwardTime > 0) {
                            startTime = startTime - backwardTime;
                            seekTo((int) startTime);
                            MUtil.toastMessage(getApplicationContext(), getString(R.string.rewind_message));
                        } else {
                            MUtil.toastMessage(getApplicationContext(), getString(R.string.cannot_rewind_message));
                        }
                    } else {
                        // A forward step may land exactly on the end. With finalTime 60000, 55000
                        // moves to 60000, but 56000 is refused because 61000 passes the end.
                        if (startTime + forwardTime <= finalTime) {
                            startTime = startTime + forwardTime;
                            seekTo((int) startTime);
                            MUtil.toastMessage(getApplicationContext(), getString(R.string.forward_message));
                        } else {
                            MUtil.toastMessage(getApplicationContext(), getString(R.string.cannot_forward_message));
                        }
                    }
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Does nothing without a player. Exceptions from an invalid player state are printed.
     */
    public void seekTo(int time) {
        if (mediaPlayer != null) {
            try {

                mediaPlayer.seekTo(time);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads currentTrack through DownloadTask and reports start, end and failure to the view.
     * "WIFI_ONLY" defaults to false. When it is true and Wi-Fi is not connected, no task runs and
     * no callback fires.
     */
    public void download(boolean isSingle) {
        DownloadTask downloadTask = new DownloadTask(getApplicationContext(), new DownloadCallback() {
            @Override
            public void onStart() {
                if (playerViewListener != null) {
                    playerViewListener.onDownloading(true);
                }
            }

            @Override
            public void onComplete() {
                if (playerViewListener != null) {
                    playerViewListener.onDownloading(false);
                }
            }

            @Override
            public void onError() {
                if (playerViewListener != null) {
                    playerViewListener.onDownloading(false);
                }
            }


        }, isSingle);

        if (!StorageUtil.loadBool(getApplicationContext(), "WIFI_ONLY", false)) {
            downloadTask.execute(currentTrack);
        } else {
            if (Connectivity.isConnectedWifi(getApplicationContext())) {
                downloadTask.execute(currentTrack);
            }
        }
    }

    /**
     * Only notifies the view and each activity listener (onCallback(false)). Playback and the
     * service are left as they are.
     */
    public void kill() {
        try {

            if (playerViewListener != null) {
                playerViewListener.onKill();
            }

            if (activityListeners != null) {
                for (ActivityListener activityListener : activityListeners) {
                    activityListener.onCallback(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applied only from API 23, where MediaPlayer playback params exist. A speed of 0 reloads the
     * stored "SPEED" value, which is how the Player task reapplies the saved speed to each new
     * player. Exceptions are ignored.
     */
    public void setSpeed(float speed) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (speed != 0.0f) {
                    this.speed = speed;
                } else {
                    this.speed = Float.parseFloat(StorageUtil.loadString(getApplicationContext(), "SPEED", "1"));
                }

                if (mediaPlayer != null) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(this.speed));
                    // A non-zero speed starts a paused player, so playMedia brings the state, the
                    // view and the notification along.
                    if (isPause()) {
                        playMedia();
                    }
                }
            }

        } catch (Exception ignore) {

        }
    }

    /**
     * Polls the position every 200 ms on a fresh thread while the state is PLAYING, and ends by
     * itself once it leaves PLAYING. Errors inside one pass are printed, and the loop continues.
     */
    private void updateTimeAudio() {
        new Thread() {
            @Override
            public void run() {
                while (isPlaying()) {
                    try {
                        startTime = mediaPlayer.getCurrentPosition();
                        if (playerViewListener != null) {
                            playerViewListener.onTimeChanged(startTime);
                        }

                        Thread.sleep(200);
                    } catch (IllegalStateException | InterruptedException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Focus loss pauses with LOSS_PAUSE, so that a later AUDIOFOCUS_GAIN can resume. A user pause
     * in PAUSE stays paused.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (state == State.LOSS_PAUSE) {
                    playMedia();
                }
                try {
                    // Restores full volume after ducking. With no player the exception is ignored.
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } catch (Exception ignore) {
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus: pause playback so it can resume when focus returns
                pauseMedia(false);
                break;
            // Ducking lowers both channels to 10% instead of pausing.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer != null) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }

    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    /**
     * Counts both the user pause and the focus-loss pause.
     */
    public boolean isPause() {
        return (state == State.PAUSE || state == State.LOSS_PAUSE);
    }

    public ArrayList<JSONObject> getPlaylist() {
        return playlist;
    }

    /**
     * Builds the notification only while playing, for a track with a "title", and only when no
     * notification listener is registered.
     */
    public void createNotificationPlayer() {
        if (isPlaying()) {
            try {

                if (currentTrack != null && currentTrack.has("title")) {
                    if (notificationService != null) {
                        if (notificationListener == null) {
                            notificationService.createNotificationPlayer(currentTrack.getString("title"));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getCurrentTrack() {
        return currentTrack;
    }

    public void destroyNotification() {
        if (notificationService != null) {
            notificationService.destroyNotificationIfExists();
        }
    }

    /**
     * Handing out the service also stores it in mInstance, which other code then reads through
     * getInstance().
     */
    public class PlayerServiceBinder extends Binder {

        public PlayerService getService() {
            mInstance = PlayerService.this;
            return mInstance;
        }
    }

    /**
     * Prepares one MediaPlayer. onPreExecute attaches the listeners on the main thread, and
     * doInBackground picks the local file or the network URL. The result is false only when there
     * is no local file and no connection, and onPostExecute then registers the network receiver.
     */
    private class Player extends AsyncTask<String, Integer, Boolean> {
        private MediaPlayer mPlayer;

        public Player(MediaPlayer mPlayer) {
            this.mPlayer = mPlayer;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                String url = params[0];

                if (!FileUtils.fileExists(getApplicationContext(), url)) {

                    if (!Connectivity.isConnected(getApplicationContext())) {

                        // The unused player is released; a newer one that a later play() has set
                        // is kept.
                        mPlayer.release();
                        // The released player is cleared from the field only if it is still the
                        // current one, so a newer player set by a later play() is kept.
                        if (mediaPlayer == mPlayer) {
                            mediaPlayer = null;
                        }
                        mPlayer = null;

                        if (playerViewListener != null) {
                            playerViewListener.onPreparing(false);
                            playerViewListener.onPaused();
                        }

                        // WAITING is the state that networkChangeReceiver looks for in order to
                        // replay the track.
                        state = State.WAITING;
                        return false;
                    }

                    // Spaces in the URL are encoded, for example "a b.mp3" becomes "a%20b.mp3".
                    // Other characters are passed through unchanged.
                    mPlayer.setDataSource(url.replaceAll(" ", "%20"));
                    // PREPARE is set first, since a quick prepare may reach onPrepared before
                    // the next line runs.
                    state = State.PREPARE;
                    mPlayer.prepareAsync();

                    setSpeed(speed);

                    if (playerViewListener != null) {
                        playerViewListener.onPreparing(true);
                    }

                } else {

                    // A local copy is played from the path that FileUtils maps the URL to, so no
                    // network is needed.
                    mPlayer.setDataSource(getApplicationContext(), Uri.parse(FileUtils.filePath(getApplicationContext(), url)));
                    state = State.PREPARE;
                    mPlayer.prepareAsync();

                    setSpeed(speed);

                    if (playerViewListener != null) {
                        playerViewListener.onPreparing(false);
                        playerViewListener.onDownloadSuccess();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable or malformed source ends like a MediaPlayer error.
                onErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }

            // Returns true even after an exception, so only the offline case registers the network
            // receiver.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Lets the view reset its completed-track display before the new track loads.
            if (playerViewListener != null) {
                playerViewListener.onCompletedAudio();
            }

            if (mPlayer != null) {
                mPlayer.setOnPreparedListener(onPreparedListener);
                mPlayer.setOnCompletionListener(onCompletionListener);
                mPlayer.setOnErrorListener(onErrorListener);
            }
        }

        @Override
        protected void onPostExecute(Boolean network) {
            super.onPostExecute(network);

            if (!network) {
                registerNetworkReceiver();
                MUtil.toastMessage(getApplicationContext(), getString(R.string.no_connection_message));
            }
        }
    }

    /**
     * Restores the saved index and the "recent" playlist and copies the playlist into a new list.
     * Once a playlist loads, updateRead marks the current track read.
     */
    private class LoadPlayListAsyncTask extends AsyncTask<ArrayList<JSONObject>, Context, Void> {

        @Override
        protected Void doInBackground(ArrayList<JSONObject>... items) {
            try {
                trackPosition = StorageUtil.loadInt(getApplicationContext(), "audioIndex");
                ArrayList<JSONObject> playList = StorageUtil.loadAudio(getApplicationContext(), "recent");

                if (playList != null) {
                    playlist = new ArrayList<>(playList);

                    updateRead();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Starts playback through playMedia, which honours AUTO_START. The view is then told about
     * caching when "CACHE_KEY" is set, which defaults to true.
     */
    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            playMedia();
            if (StorageUtil.loadBool(getApplicationContext(), "CACHE_KEY", true)) {
                if (playerViewListener != null) {
                    playerViewListener.onCache();
                }
            }
        }
    };

    /**
     * Setting PAUSE first lets playMedia accept a restart. "REPEAT" defaults to true, which
     * replays from 0; otherwise nextAudio moves on.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                PlayerService.this.state = State.PAUSE;

                if (playerViewListener != null) {
                    playerViewListener.onCompletedAudio();
                }

                if (notificationListener != null) {
                    notificationListener.onCompletedAudio();
                }

                if (StorageUtil.loadBool(getInstance(), "REPEAT", true)) {
                    seekTo(0);
                    playMedia();
                } else {
                    nextAudio();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
