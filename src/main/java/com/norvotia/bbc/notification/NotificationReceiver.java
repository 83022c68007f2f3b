/*
 * Handles broadcasts carrying an "ACTION" string extra and maps each known command to the running
 * PlayerService. Unlike the media-button receiver, which toggles, PLAY and PAUSE arrive as
 * separate explicit commands. Each case checks for the service on its own, so a missing service
 * simply makes the command do nothing.
 */
package com.norvotia.bbc.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvotia.bbc.player.PlayerService;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to an empty string so the string switch below is not given null when the extra
        // is absent; an empty or unknown value matches no case.
        String action = "";
        if (intent.hasExtra("ACTION")) action = intent.getStringExtra("ACTION");
        // Looked up once, before the switch, and shared by every case.
        PlayerService mService = PlayerService.getInstance();

        switch (action) {
            case "PREVIOUS":
                if (mService != null)
                    try {
                        mService.previousAudio();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            case "NEXT":
                if (mService != null)
                    try {
                        mService.nextAudio();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            case "PLAY":
                if (mService != null)
                    try {
                        mService.playMedia();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            case "PAUSE":
                if (mService != null)
                    try {
                        mService.pauseMedia(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            // Unlike the other cases, a failure while killing the service is neither logged nor
            // rethrown.
            case "KILL":
                if (mService != null)
                    try {
                        mService.kill();
                    } catch (Exception e) {
                    }
                break;
        }
    }
}
