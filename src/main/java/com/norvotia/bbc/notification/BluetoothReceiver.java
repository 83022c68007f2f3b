/*
 * Handles media-button broadcasts, such as those from a headset or Bluetooth device, and forwards
 * each supported key to the running PlayerService singleton. Only key-down events are acted on, so
 * one press triggers one action rather than two. Nothing happens when no service instance exists,
 * and every service call is wrapped in a try/catch so that a failure in the player cannot escape
 * the receiver.
 */
package com.norvotia.bbc.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.norvotia.bbc.player.PlayerService;

public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();

        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            // Key-up events for the same press are dropped here, which keeps one press from
            // triggering its action twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return;

            PlayerService mService = PlayerService.getInstance();
            // With no running player there is nothing to control, so the key is ignored.
            if (mService == null) return;

            switch (event.getKeyCode()) {
                // All four keys toggle the same way: even a PAUSE key resumes playback when
                // paused. When the player is neither playing nor paused, nothing happens.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    try {
                        if (mService.isPlaying()) mService.pauseMedia(true);
                        else if (mService.isPause()) mService.playMedia();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Stop kills the service, and a failure here is swallowed without logging.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    try {
                        mService.kill();
                    } catch (Exception e) {
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    try {
                        mService.nextAudio();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    try {
                        mService.previousAudio();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Skip forward passes false and skip backward passes true to seekTime; this
                // boolean is the only thing that tells the two directions apart.
                case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                    try {
                        mService.seekTime(false);
                    } catch (Exception e) {
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                    try {
                        mService.seekTime(true);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }
}
