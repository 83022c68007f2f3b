/*
 * Drives the pronunciation screens under Robolectric, from the second tab's list into PronActivity
 * and then into a word's examples in PronDeActivity. Rows are checked against what DatabaseIO
 * returns, and speak buttons are checked to prepare and start a MediaPlayer with that row's audio.
 * SpeedMediaPlayer replaces the MediaPlayer shadow through @Config, so the speed the app sets can
 * be read back. The create listener collects every player in players, and speak() inspects the
 * newest one. The single test depends on its order: list, speak, detail screen, speed dialog, stop
 * on leaving, then a ProPlayer used directly.
 */
package com.norvotia.bbc;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotia.bbc.common.Item;
import com.norvotia.bbc.common.SectionItem;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.player.ProPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = PronActivityTest.SpeedMediaPlayer.class)
public class PronActivityTest extends AppTestBase {

    /**
     * MediaPlayer's playback params are native; this keeps the last ones so the speed can be read,
     * and as on a device a non-zero speed starts a prepared player.
     */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at speed 1.0 so getPlaybackParams has a value before any set call. The test reads
         * this field directly to see the speed the app applied.
         */
        PlaybackParams params = new PlaybackParams().setSpeed(1.0f);

        @Implementation
        protected PlaybackParams getPlaybackParams() { return params; }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            params = p;
            State s = getState();
            // A zero speed only stores the params. Any other speed in PREPARED, PAUSED or
            // PLAYBACK_COMPLETED calls start(), so a speed change can restart a sound that has
            // finished, as the ProPlayer check near the end expects.
            if (p.getSpeed() != 0 && (s == State.PREPARED || s == State.PAUSED || s == State.PLAYBACK_COMPLETED)) start();
        }
    }

    /**
     * Players in creation order, so the last entry is the newest; speak() and the offline check
     * both read that one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void trackPlayers() {
        // The listener is registered again before each test; JUnit makes a new test instance per
        // method, so this list starts empty each time.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) { players.add(player); }
        });
    }

    /** Clicks a speak button and checks that the newest player prepared and started that audio. */
    private SpeedMediaPlayer speak(View speak, String audio) {
        speak.performClick();
        // The player is looked up only after idle(), so work triggered by the click has run first.
        idle();
        // Expects the click to have created a player; with none ever created, get(-1) throws
        // IndexOutOfBoundsException.
        SpeedMediaPlayer shadow = Shadow.extract(players.get(players.size() - 1));
        // toDataSource wraps the string the same way the shadow records setDataSource(String), so
        // equal paths compare equal.
        assertEquals(DataSource.toDataSource(audio), shadow.getDataSource());
        // STARTED means the player was both prepared and started, not just given its source.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        return shadow;
    }

    @Test
    public void wordsPlayAndOpenTheirExamplesAtTheChosenSpeed() throws Exception {
        // Second tab, row "Pronunciation".
        click(tabList(startApp(), 1), 17);
        PronActivity pron = follow(PronActivity.class);

        // One row per section, showing its title and its words.
        ArrayList<Item> sections = DatabaseIO.database(app).getPCategory();
        ListView list = (ListView) pron.findViewById(android.R.id.list);
        // The shipped database has two pronunciation sections, and the list shows one row per
        // section.
        assertEquals(2, sections.size());
        assertEquals(sections.size(), list.getAdapter().getCount());
        String section = ((SectionItem) sections.get(0)).getTitle();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(section, ((TextView) row.findViewById(R.id.list_item_section_text)).getText().toString());
        // Child i of the predicate layout is paired with item i of this list, which is what the
        // loop below relies on.
        ArrayList<JSONObject> words = DatabaseIO.database(app).getItems(14, section, false);
        ViewGroup predicates = (ViewGroup) row.findViewById(R.id.predicate_layout);
        assertEquals(words.size(), predicates.getChildCount());

        // A word with no audio has no speak button; one with audio plays it; tapping the word
        // opens its examples.
        int w = -1;
        // Walks backwards so w ends on the first word with audio, while still checking every
        // word's speak button. Example: audio flags [false, true, true] give w=2, then w=1, and
        // i=0 leaves it at 1. With no audio at all, w stays -1 and words.get(-1) throws.
        for (int i = words.size() - 1; i >= 0; i--) {
            boolean audio = !words.get(i).getString("audio").isEmpty();
            assertEquals(audio, predicates.getChildAt(i).findViewById(R.id.speak).getVisibility() == View.VISIBLE);
            if (audio) w = i;
        }
        JSONObject word = words.get(w);
        View predicate = predicates.getChildAt(w);
        assertEquals(word.getString("title"), ((TextView) predicate.findViewById(R.id.title)).getText().toString());
        speak(predicate.findViewById(R.id.speak), word.getString("audio"));
        predicate.findViewById(R.id.title).performClick();
        // The detail intent is taken from the application's queue of started activities.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(PronDeActivity.class.getName(), detail.getComponent().getClassName());

        // PronDeActivity: titled with the word, its rows play, the speed dialog sets the speed.
        ActivityController<PronDeActivity> de = Robolectric.buildActivity(PronDeActivity.class, detail).setup();
        assertEquals(word.getString("title"), de.get().getTitle().toString());
        // Examples are looked up by the word's id as a string, and the list shows one row per
        // example.
        ArrayList<JSONObject> examples = DatabaseIO.database(app).getItems(15, String.valueOf(word.getInt("id")), false);
        ListView rows = (ListView) de.get().findViewById(android.R.id.list);
        assertEquals(examples.size(), rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        String audio = examples.get(0).getString("audio");
        SpeedMediaPlayer playing = speak(first.findViewById(R.id.speak), audio);

        shadowOf(de.get()).clickMenuItem(R.id.menu_speed_player);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 of the speed dialog corresponds to entry 0 of speed_entryValues, parsed as the
        // float the player should carry.
        float speed = Float.parseFloat(app.getResources().getStringArray(R.array.speed_entryValues)[0]);
        assertEquals(speed, playing.params.getSpeed(), 0.001f);

        // Leaving the screen stops the sound.
        de.pause().stop();
        // Pausing and stopping the detail screen leaves its player in END, the state after
        // release.
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());

        // A finished sound is no longer playing; a new speed plays it again. Offline, the unused
        // player is released.
        ProPlayer pro = new ProPlayer(app, null);
        pro.play(audio);
        // Advances the main looper clock by 61 seconds, enough for the shadow's playback to
        // complete.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(pro.isPlaying());
        // The player is in PLAYBACK_COMPLETED, so this non-zero speed reaches SpeedMediaPlayer's
        // start() path.
        pro.setSpeed(speed);
        assertTrue(pro.isPlaying());
        // Clearing the active network makes the device look offline; the player made by the next
        // play ends released instead of started.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pro.play(audio);
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(players.get(players.size() - 1))).getState());
    }
}
