/*
 * Robolectric tests for the screens opened from the third tab's rows, checking titles, rows,
 * toasts, audio, speech and dialogs. Each test opens a row through openMore, which starts the app
 * on first use and keeps the TabActivity in tab, then reads the loaded list through open, title
 * and rows. Audio rows are checked with assertPlays, which finds the newest MediaPlayer through
 * the create listener registered in trackPlayers. Speech is checked through the last TextToSpeech
 * instance, whose init callback speechReady fires by hand. Database checks use a table number
 * equal to the tab row plus 16.
 */
package com.norvotia.bbc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreListsTest extends AppTestBase {

    /**
     * Every MediaPlayer made during the test, in creation order, so the last entry is the player
     * the latest tap made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The running tab screen; JUnit makes a new test instance per test, so it starts null and
     * openMore starts the app once, unless a test resets it to null after destroying the launcher.
     */
    private TabActivity tab;

    /**
     * Registered before each test so players is filled before any screen can create a player.
     */
    @Before
    public void trackPlayers() {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) { players.add(player); }
        });
    }

    /** The list of the screen the app opened last, once loaded and clickable. */
    private <T extends Activity> ListView open(Class<T> cls) throws Exception {
        // The activity returned by follow for the given class owns the list, so a screen of
        // another class fails the cast or lookup here.
        final ListView list = (ListView) follow(cls).findViewById(android.R.id.list);
        // A set item click listener is taken as the sign the rows have loaded; reading or clicking
        // rows before that would see an empty or inert list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getOnItemClickListener() != null;
            }
        });
        return list;
    }

    /** Third tab, one row: its list (row + 16 is the table). Later calls come back to the tabs. */
    private ListView openMore(int row, Class<? extends Activity> cls) throws Exception {
        // Later calls skip startApp and tap the row on the same tab screen, which is why tests
        // finish the opened screen before calling again.
        if (tab == null) tab = startApp();
        click(tabList(tab, 2), row);
        return open(cls);
    }

    /**
     * The list's context is the Activity that shows it, so its title is the screen title.
     */
    private static String title(ListView list) {
        return ((Activity) list.getContext()).getTitle().toString();
    }

    /**
     * Each adapter item must be a JSONObject with a "title" key; the cast or getString throws
     * otherwise, failing the test.
     */
    private static List<String> rows(ListView list) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((JSONObject) list.getAdapter().getItem(i)).getString("title"));
        }
        return rows;
    }

    /** Taps a row and checks that a new player prepared and started the row's audio. */
    private void assertPlays(ListView list, int position, String audio) {
        // The tap must create a new player, since the newest entry of players is the one checked.
        click(list, position);
        ShadowMediaPlayer shadow = Shadow.extract(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(audio), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // Released once its clip has played.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    /** The device's speech engine reports that it is ready; SpeechUtil speaks only after that. */
    private static void speechReady() {
        // Until onInit gets SUCCESS no text is spoken, so tests tap once, call this, then tap
        // again.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * Reads the newest engine, so after a relaunch it reports what the new engine spoke.
     */
    private static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /**
     * Row 1 opens table 17 (1 + 16), which the database check reads back.
     */
    @Test
    public void mostCommonPhrasesPlayTheDecodedAudioAndKeepFavourites() throws Exception {
        ListView list = openMore(1, ItemActivity.class);
        assertEquals("Most Common Phrase", title(list));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.touch_phrase_audio_message)));
        assertEquals("[How are you?, Thank you very much., See you later., Excuse me.]", rows(list).toString());
        // The audio column holds the URL in Base64; the player gets the URL.
        assertPlays(list, 1, "http://127.0.0.1:8080/audio/phrase2.mp3");

        // The star is stored; the FAB then lists the favourites only.
        list.getAdapter().getView(1, null, list).findViewById(R.id.favoriteButton).performClick();
        // Starring position 1 stored one favourite, the row with id 2, "Thank you very much.".
        List<JSONObject> stored = DatabaseIO.database(app).getItems(17, "999", true);
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getInt("id"));
        ((Activity) list.getContext()).findViewById(R.id.fab).performClick();
        // Lets the favourites filter run before the rows are read.
        idle();
        assertEquals("[Thank you very much.]", rows(list).toString());

        // Offline a tap only says so.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi‑Fi network is set as the active one, so the next tap runs with no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Comparing the player count before and after the tap proves no player was made while
        // offline.
        int count = players.size();
        click(list, 0);
        assertEquals(count, players.size());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_connection_message)));
    }

    /**
     * Row 4 opens a category list; tapping category 1 opens its words, and word 1 plays word8.mp3.
     */
    @Test
    public void wordsByCategoriesOpenACategoryWhoseWordsPlay() throws Exception {
        ListView categories = openMore(4, MainActivity.class);
        assertEquals("Common Words by Categories", title(categories));
        assertEquals("[Greetings, Food and Drink, Travel]", rows(categories).toString());

        click(categories, 1);
        ListView words = open(ItemActivity.class);
        assertEquals("Food and Drink", title(words));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.touch_word_audio_message)));
        assertEquals("[bread, apple]", rows(words).toString());
        assertPlays(words, 1, "http://127.0.0.1:8080/audio/word8.mp3");
    }

    /**
     * Row 10 lists proverbs with their meanings and no sort menu; the test speaks rows, relaunches
     * and then hides the meanings.
     */
    @Test
    public void proverbsSpeakOrShowTheirMeaning() throws Exception {
        ListView list = openMore(10, MainActivity.class);
        assertEquals("English Proverbs.", title(list));
        assertFalse(shadowOf((Activity) list.getContext()).getOptionsMenu().findItem(R.id.menu_sort).isVisible());
        // Builds the row view straight from the adapter to read its title and subtitle text.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("The early bird catches the worm.", ((TextView) row.findViewById(R.id.title)).getText().toString());
        String meaning = ((TextView) row.findViewById(R.id.subtitle)).getText().toString();
        assertEquals("People who start early have the best chance of success.", meaning);

        // The first tap starts the speech engine; once it is ready, taps and the icon speak.
        click(list, 2);
        speechReady();
        click(list, 2);
        assertEquals("The early bird catches the worm.", spoken());
        // The avatar icon speaks its own row, here row 0, without a row tap.
        list.getAdapter().getView(0, null, list).findViewById(R.id.avatar).performClick();
        assertEquals("Practice makes perfect.", spoken());

        // A launcher made after the old one is gone (night mode recreates it) speaks with a new engine.
        ((Activity) list.getContext()).finish();
        // Destroying the launcher and clearing tab makes openMore start a fresh app, whose screen
        // makes its own speech engine that speechReady must start again.
        launcher.pause().stop().destroy();
        tab = null;
        list = openMore(10, MainActivity.class);
        speechReady();
        click(list, 2);
        assertEquals("The early bird catches the worm.", spoken());

        // With the "hide definition" setting the list shows titles only and a tap the meaning.
        StorageUtil.storeBool(app, "HIDE_DEFINITION", true);
        ((Activity) list.getContext()).finish();
        // tab still holds the running tab screen, so this taps row 10 again without a restart.
        list = openMore(10, MainActivity.class);
        row = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.subtitle).getVisibility());
        click(list, 2);
        // The meaning kept from the first screen is the dialog message, so hiding the subtitle
        // moves the text and leaves it unchanged.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The early bird catches the worm.", shadowOf(dialog).getTitle().toString());
        assertEquals(meaning, shadowOf(dialog).getMessage().toString());
    }

    /**
     * Row 8 opens table 24 and row 7 table 23, both topic lists whose rows open an ItemActivity of
     * entries.
     */
    @Test
    public void topicListsOpenTheirRowsWhichSpeakOrShowTheMeaning() throws Exception {
        // Useful expressions (24): topics, then the topic's sentences, which speak.
        ListView topics = openMore(8, MainActivity.class);
        assertEquals("English Useful Expressions", title(topics));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.touch_to_detail_message)));
        assertEquals("[At the airport, At a restaurant, Making friends]", rows(topics).toString());
        click(topics, 1);
        ListView rows = open(ItemActivity.class);
        assertEquals("At a restaurant", title(rows));
        assertEquals("[A table for two, please., Could we have the bill, please?]", rows(rows).toString());
        assertEquals("Ask to pay at the end of the meal.",
                ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.subtitle)).getText().toString());
        // Same order as for proverbs: tap to start the engine, report it ready, then tap to speak.
        click(rows, 1);
        speechReady();
        click(rows, 1);
        assertEquals("Could we have the bill, please?", spoken());

        // Idioms by categories (23): names, then that name's idioms; with "hide definition" a tap
        // shows the meaning.
        StorageUtil.storeBool(app, "HIDE_DEFINITION", true);
        ((Activity) rows.getContext()).finish();
        ((Activity) topics.getContext()).finish();
        // Both screens were finished first, so the tab screen is on top when row 7 is tapped and
        // the stored setting applies.
        topics = openMore(7, MainActivity.class);
        assertEquals("[Animals, Money, Weather]", rows(topics).toString());
        click(topics, 1);
        rows = open(ItemActivity.class);
        assertEquals("Money", title(rows));
        assertEquals("[cost an arm and a leg, money does not grow on trees]", rows(rows).toString());
        click(rows, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("cost an arm and a leg", shadowOf(dialog).getTitle().toString());
        // The meaning and its example are joined by a newline with an "Example: " prefix.
        assertEquals("to be very expensive\nExample: That new car cost an arm and a leg.", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Row 17 reads content table 33 (17 + 16), and entry id 1 is the page of the first row.
     */
    @Test
    public void grammarRuleOpensItsPage() throws Exception {
        ListView list = openMore(17, MainActivity.class);
        assertEquals("Grammar Rules", title(list));
        // The names are HTML in the database.
        assertEquals("Articles: a, an and the", rows(list).get(0));
        click(list, 0);
        ContentActivity content = follow(ContentActivity.class);
        assertEquals("Articles: a, an and the", content.getTitle().toString());
        // The page goes into the WebView through loadDataWithBaseURL, so the last such call holds
        // its HTML.
        String page = shadowOf((WebView) content.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The page is the message, so a failure prints the whole page; contains allows text around
        // the stored content.
        assertTrue(page, page.contains(DatabaseIO.database(app).getContentWithId(1, 33)));
    }

    /**
     * Row 19 reads table 35 (19 + 16); row 1 "borrow" is entry id 2.
     */
    @Test
    public void threeThousandWordsShowTheMeaningPageAndCopyIt() throws Exception {
        ListView list = openMore(19, MainActivity.class);
        assertEquals("3000 Words", title(list));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.touch_mean_message)));
        assertEquals("borrow", rows(list).get(1));
        click(list, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Html.fromHtml strips the stored markup, giving the plain text the dialog shows.
        String meaning = Html.fromHtml(DatabaseIO.database(app).getContentWithId(2, 35)).toString();
        assertTrue(meaning.contains("Definition: to take something that you will give back later"));
        assertEquals(meaning, shadowOf(dialog).getMessage().toString());

        // The negative button copies the meaning; idle lets the click's work finish before the
        // clipboard is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(meaning, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
