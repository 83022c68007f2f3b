/*
 * Plays one audio track at a time, from the cached copy on disk when FileUtils finds one,
 * otherwise by streaming the URL if the device is connected. play() releases the previous
 * MediaPlayer through stop(), makes a new one and hands it to PlayerAsyncTask, which attaches the
 * listeners on the UI thread and then sets the data source and starts asynchronous preparation in
 * the background. The prepared listener pauses the PlayerService, starts playback and launches a
 * thread that reports position and duration every 200 ms. The volatile state field is shared by
 * callers, media callbacks and that thread, and it decides whether the thread keeps running and
 * whether continueAudio may start playback.
 */
package com.norvotia.bbc.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.norvotia.bbc.R;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.util.Connectivity;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.MUtil;
import com.norvotia.bbc.util.StorageUtil;

public class ProPlayer {
    private CallbackListener.PlayerViewListener playerViewListener;
    /**
     * The current player; pause, continue, seek, speed and stop act on whichever instance this
     * field holds when called, and stop() sets it to null.
     */
    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Volatile because the position thread reads it in its loop; isPlaying() checks only this
     * field, never the MediaPlayer itself.
     */
    private volatile State state = State.NO;

    public ProPlayer(Context context, CallbackListener.PlayerViewListener playerViewListener) {
        this.context = context;
        this.playerViewListener = playerViewListener;
    }

    public void play(String url) {
        // Calling stop() first releases the old player and sets state to STOP, which also ends any
        // running position thread.
        stop();
        mediaPlayer = new MediaPlayer();
        new PlayerAsyncTask(mediaPlayer).execute(url);
    }

    /**
     * Keeps its own player reference so that a later play(), which replaces mediaPlayer, does not
     * redirect this task; the Boolean result is false only when no cached file exists and there is
     * no connection.
     */
    private class PlayerAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private MediaPlayer mPlayer;

        PlayerAsyncTask(MediaPlayer mp) {
            this.mPlayer = mp;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String audio = strings[0];
                // The cache path is the URL's last path segment inside FileUtils.dirPath, so a URL
                // ending in /news/ep1.mp3 is looked up as ep1.mp3 in that directory.
                if (FileUtils.fileExists(context, audio)) {
                    mPlayer.setDataSource(context, Uri.parse(FileUtils.filePath(context, audio)));
                    mPlayer.prepareAsync();
                    if (playerViewListener != null) {
                        playerViewListener.onPreparing(false);
                    }
                } else {
                    if (!Connectivity.isConnected(context)) {
                        // The unused player is released. Clearing both references makes later
                        // pause, seek and stop calls skip it, but a newer player that a later
                        // play() has set is kept; returning false makes onPostExecute show the
                        // no-connection toast.
                        mPlayer.release();
                        if (mediaPlayer == mPlayer) {
                            mediaPlayer = null;
                        }
                        mPlayer = null;
                        return false;
                    }
                    mPlayer.setDataSource(audio);
                    mPlayer.prepareAsync();
                    if (playerViewListener != null) {
                        // onPreparing receives true only on this streaming path and false for a
                        // cached file; the prepared and error listeners later report false.
                        playerViewListener.onPreparing(true);
                    }
                }
            } catch (Exception e) {
                // A failure while setting the source or preparing is only logged; the task still
                // returns true, so no toast appears.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mPlayer != null) {
                mPlayer.setOnPreparedListener(onPreparedListener);
                mPlayer.setOnCompletionListener(onCompletionListener);
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (playerViewListener != null) {
                            playerViewListener.onPreparing(false);
                        }
                        // Returning false makes MediaPlayer call the completion listener too, so
                        // an error also ends in the PAUSE state and onCompletedAudio.
                        return false;
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(Boolean network) {
            super.onPostExecute(network);
            if (!network) {
                MUtil.toastMessage(context, context.getString(R.string.no_connection_message));
            }
        }

    }

    public void pauseAudio() {
        try {
            if (mediaPlayer != null) {
                // The state changes before pause() so the position thread exits on its next check
                // even if pause() throws.
                state = State.PAUSE;
                mediaPlayer.pause();
                if (playerViewListener != null) {
                    playerViewListener.onPaused();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void continueAudio() {
        // Acts only when state is not PLAYING; a fresh position thread is started because the
        // previous one ended when state left PLAYING.
        if (!isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                state = State.PLAYING;
                updateTimeAudio();
                if (playerViewListener != null) {
                    playerViewListener.onPlaying();
                    playerViewListener.onPreparing(false);
                }
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                // reset() is allowed in every state, stop() not while the player still prepares,
                // so release() is reached either way.
                mediaPlayer.reset();
                mediaPlayer.release();
                // The field is cleared and STOP is set only if reset and release succeed; on an
                // exception both keep their old values.
                mediaPlayer = null;
                state = State.STOP;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void seekTo(int time) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSpeed(float speed) {
        try {
            // PlaybackParams exist from API 23; on older versions, and on any exception, the speed
            // stays unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mediaPlayer != null) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                    // A non-zero speed starts a paused or finished player, so the state and the
                    // position updates follow it.
                    if (state == State.PAUSE) {
                        continueAudio();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    // Reports position and duration to the listener while playback is running.
    private void updateTimeAudio() {
        new Thread() {
            public void run() {
                // The loop wakes every 200 ms, about five updates per second, and reads the
                // mediaPlayer field afresh each pass; an exception from a released or nulled
                // player is logged and the loop checks state again.
                while (isPlaying()) {
                    try {
                        if (playerViewListener != null) {
                            playerViewListener.onTimeChanged(mediaPlayer.getCurrentPosition());
                            playerViewListener.onDuration(mediaPlayer.getDuration());
                        }
                        Thread.sleep(200);
                    } catch (IllegalStateException | InterruptedException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Pausing the PlayerService first keeps it from playing at the same time as this
            // track.
            PlayerService s = PlayerService.getInstance();
            if (s != null && s.isPlaying()) {
                s.pauseMedia(true);
            }
            mp.start();
            state = State.PLAYING;
            updateTimeAudio();
            if (playerViewListener != null) {
                playerViewListener.onPlaying();
                playerViewListener.onPreparedAudio(mp.getDuration());
                playerViewListener.onPreparing(false);
                // onCache runs only when the CACHE_KEY setting is on, which it is by default.
                if (StorageUtil.loadBool(context, "CACHE_KEY", true)) {
                    playerViewListener.onCache();
                }
            }
        }
    };

    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                // PAUSE ends the position thread and lets continueAudio play the track again.
                state = State.PAUSE;
                if (playerViewListener != null) {
                    playerViewListener.onCompletedAudio();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
