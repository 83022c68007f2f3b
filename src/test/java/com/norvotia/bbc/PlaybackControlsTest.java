/*
 * Robolectric tests of lesson playback controls: the notification shown once the reader is paused,
 * media key broadcasts, audio focus changes and the noisy broadcast. Each test taps the first
 * lesson, waits until the service reports playing, then acts and checks the service flags, the
 * newest MediaPlayer's state and the posted notifications. The create listener in trackPlayers
 * fills players, so player() returns the newest player's shadow. notification() expects exactly
 * one posted notification, and press, buttons and key drive it and the media receiver.
 */
package com.norvotia.bbc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ListView;

import com.norvotia.bbc.notification.BluetoothReceiver;
import com.norvotia.bbc.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackControlsTest extends AppTestBase {

    /**
     * Filled in creation order, so the last entry is the current lesson's player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Must be set before the lesson starts, or the player it makes is never seen.
     */
    @Before
    public void trackPlayers() {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /**
     * The first two lesson titles are read so the Next button can be checked against the second.
     */
    @Test
    public void notificationOfALeftLessonPausesResumesSkipsAndCloses() throws Exception {
        ListView lessons = tabList(startApp(), 0);
        String first = ((JSONObject) lessons.getAdapter().getItem(0)).getString("title");
        String second = ((JSONObject) lessons.getAdapter().getItem(1)).getString("title");
        click(lessons, 0);
        DetailActivity reader = follow(DetailActivity.class);
        waitUntilPlaying();

        // The user leaves the reader while the lesson plays.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader);
        idle();
        Notification notification = notification();
        assertEquals(first, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Previous Pause Next Close", buttons(notification));

        // The action intent is sent from the copy fetched earlier; the buttons are then read from
        // a fresh one, since Pause has turned into Play.
        press(notification, "Pause");
        assertTrue(service.isPause());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertEquals("Previous Play Next Close", buttons(notification()));

        press(notification(), "Play");
        assertTrue(service.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        press(notification(), "Next");
        // Next starts a new track, so the test waits until it plays before reading it.
        waitUntilPlaying();
        assertEquals(second, service.getCurrentTrack().getString("title"));
        assertEquals(second, notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The body reopens the lesson that plays now.
        notification().contentIntent.send();
        idle();
        DetailActivity reopened = follow(DetailActivity.class);
        assertEquals(second, new JSONObject(reopened.getIntent().getStringExtra("EXTRAS")).getString("title"));
    }

    /**
     * Close releases the player, clears every notification and finishes both screens.
     */
    @Test
    public void closeOnTheNotificationEndsPlaybackAndTheScreens() throws Exception {
        TabActivity activity = startApp();
        click(tabList(activity, 0), 0);
        DetailActivity reader = follow(DetailActivity.class);
        waitUntilPlaying();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader);
        idle();

        press(notification(), "Close");
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(reader.isFinishing() && activity.isFinishing());

        // Opened again, the app plays as before.
        launcher.pause().stop().destroy();
        click(tabList(startApp(), 0), 0);
        follow(DetailActivity.class);
        waitUntilPlaying();
    }

    /**
     * The setting is stored before the app starts, and pausing the reader then posts nothing.
     */
    @Test
    public void notificationSettingOffPostsNone() throws Exception {
        StorageUtil.storeBool(app, "NOTIFICATION_KEY", false);
        click(tabList(startApp(), 0), 0);
        DetailActivity reader = follow(DetailActivity.class);
        waitUntilPlaying();

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader);
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * Each key call sends a down and an up event; the play/pause pair toggles once per call.
     */
    @Test
    public void mediaKeysTogglePlaybackAndSkipForward() throws Exception {
        click(tabList(startApp(), 0), 0);
        follow(DetailActivity.class);
        waitUntilPlaying();

        // One press of a headset key is a down and an up event: it toggles once.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.isPause());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.isPlaying());

        // Five seconds on from the last position the service polled.
        MediaPlayer player = players.get(players.size() - 1);
        int before = player.getCurrentPosition();
        key(KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD);
        assertEquals(app.getString(R.string.forward_message), ShadowToast.getTextOfLatestToast());
        // The new position must be at least 5000 and at most before + 5000; e.g. with before 1200
        // it must fall in 5000..6200.
        assertTrue(player.getCurrentPosition() >= 5000 && player.getCurrentPosition() <= before + 5000);

        // Stop ends the lesson as the notification's Close does.
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
    }

    /**
     * Transient loss pauses and gain resumes; ducking sets volume 0.1 and gain restores 1.0; the
     * noisy broadcast pauses so that gain then leaves it paused.
     */
    @Test
    public void focusLossAndUnpluggedHeadphonesPause() throws Exception {
        click(tabList(startApp(), 0), 0);
        follow(DetailActivity.class);
        waitUntilPlaying();

        // A call takes the focus and gives it back: the lesson pauses and goes on.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPause());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // A navigation prompt ducks the lesson; the gain brings the volume back.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, player().getLeftVolume(), 0.001f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player().getLeftVolume(), 0.001f);

        // Unplugged headphones pause as the user would, so a later gain does not resume.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertTrue(service.isPause());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPause());
    }

    /**
     * Polls service.isPlaying, which is set only once the lesson has started.
     */
    private void waitUntilPlaying() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.isPlaying();
            }
        });
    }

    /**
     * The newest player, so after Next it is the second lesson's player.
     */
    private ShadowMediaPlayer player() {
        return Shadow.extract(players.get(players.size() - 1));
    }

    /**
     * Fails the test unless exactly one notification is posted, so a stale second one cannot be
     * read by mistake.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Joins the action titles with single spaces, e.g. "Previous Pause Next Close", for comparing
     * in one assert.
     */
    private static String buttons(Notification notification) {
        String titles = "";
        for (Notification.Action action : notification.actions) {
            titles += (titles.isEmpty() ? "" : " ") + action.title;
        }
        return titles;
    }

    /**
     * Sends the first action whose title matches, then idles so its work is done before the next
     * assert.
     */
    private static void press(Notification notification, String button) throws Exception {
        for (Notification.Action action : notification.actions) {
            if (button.equals(action.title.toString())) {
                action.actionIntent.send();
                idle();
                return;
            }
        }
        // A missing button fails with the titles that are there.
        throw new AssertionError("no " + button + " button in " + buttons(notification));
    }

    /** A media key press as the system hands it to the app's media button receiver. */
    private void key(int keyCode) {
        // The explicit setClass sends each event straight to BluetoothReceiver, down before up,
        // and a single idle lets the pair run.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setClass(app, BluetoothReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        idle();
    }
}
