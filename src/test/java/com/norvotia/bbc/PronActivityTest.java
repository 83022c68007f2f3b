package com.norvotia.bbc;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotia.bbc.common.Item;
import com.norvotia.bbc.common.SectionItem;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.player.PlayerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PronActivityTest.SpeedMediaPlayer.class)
public class PronActivityTest {

    /** MediaPlayer's playback params are native; this keeps the last ones so the speed can be read. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        PlaybackParams params = new PlaybackParams().setSpeed(1.0f);

        @Implementation
        protected PlaybackParams getPlaybackParams() { return params; }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) { params = p; }
    }

    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) { players.add(player); }
        });
        // ProPlayer's AsyncTask then runs on the test thread.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) { command.run(); }
        });
    }

    /** Clicks a speak button and checks that the newest player prepared and started that audio. */
    private SpeedMediaPlayer speak(View speak, String audio) {
        speak.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SpeedMediaPlayer shadow = Shadow.extract(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(audio), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        return shadow;
    }

    @Test
    public void wordsPlayAndOpenTheirExamplesAtTheChosenSpeed() throws Exception {
        // The host's part: TabActivity binds the real PlayerService.
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new ComponentName(app, PlayerService.class), service.onBind(null));
        TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Second tab, row "Pronunciation" (its click listener is set from a thread).
        Fragment series = tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListView menu = (ListView) series.getView().findViewById(android.R.id.list);
        for (int i = 0; i < 100 && menu.getOnItemClickListener() == null; i++) Thread.sleep(20);
        menu.performItemClick(null, 17, 17);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(PronActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PronActivity> pron = Robolectric.buildActivity(PronActivity.class, open).setup();

        // Each section row shows its title and its words.
        ArrayList<Item> sections = DatabaseIO.database(app).getPCategory();
        ListView list = (ListView) pron.get().findViewById(android.R.id.list);
        assertTrue(sections.size() > 0);
        assertEquals(sections.size(), list.getAdapter().getCount());
        String section = ((SectionItem) sections.get(0)).getTitle();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(section, ((TextView) row.findViewById(R.id.list_item_section_text)).getText().toString());
        ArrayList<JSONObject> words = DatabaseIO.database(app).getItems(14, section, false);
        ViewGroup predicates = (ViewGroup) row.findViewById(R.id.predicate_layout);
        assertEquals(words.size(), predicates.getChildCount());

        // A word with no audio has no speak button; one with audio plays it; tapping the word
        // opens its examples.
        int w = -1;
        for (int i = words.size() - 1; i >= 0; i--) {
            boolean audio = !words.get(i).getString("audio").isEmpty();
            assertEquals(audio, predicates.getChildAt(i).findViewById(R.id.speak).getVisibility() == View.VISIBLE);
            if (audio) w = i;
        }
        JSONObject word = words.get(w);
        View predicate = predicates.getChildAt(w);
        assertEquals(word.getString("title"), ((TextView) predicate.findViewById(R.id.title)).getText().toString());
        SpeedMediaPlayer wordPlayer = speak(predicate.findViewById(R.id.speak), word.getString("audio"));
        predicate.findViewById(R.id.title).performClick();
        Intent detail = shadowOf(pron.get()).getNextStartedActivity();
        assertEquals(PronDeActivity.class.getName(), detail.getComponent().getClassName());
        pron.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, wordPlayer.getState());

        // PronDeActivity: titled with the word, its rows play, the speed dialog sets the speed.
        ActivityController<PronDeActivity> de = Robolectric.buildActivity(PronDeActivity.class, detail).setup();
        assertEquals(word.getString("title"), de.get().getTitle().toString());
        ArrayList<JSONObject> examples = DatabaseIO.database(app).getItems(15, String.valueOf(word.getInt("id")), false);
        ListView rows = (ListView) de.get().findViewById(android.R.id.list);
        assertEquals(examples.size(), rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        SpeedMediaPlayer playing = speak(first.findViewById(R.id.speak), examples.get(0).getString("audio"));

        shadowOf(de.get()).clickMenuItem(R.id.menu_speed_player);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        float speed = Float.parseFloat(app.getResources().getStringArray(R.array.speed_entryValues)[0]);
        assertEquals(speed, playing.params.getSpeed(), 0.001f);
        // The next sound keeps the chosen speed.
        playing = speak(first.findViewById(R.id.speak), examples.get(0).getString("audio"));
        assertEquals(speed, playing.params.getSpeed(), 0.001f);

        // Leaving the screen stops the sound.
        de.pause().stop();
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
    }
}
