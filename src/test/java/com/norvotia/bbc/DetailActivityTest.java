/*
 * Robolectric tests that open a lesson from the lessons tab into DetailActivity and check its
 * playback, seeking, repeat, speed, favourites, downloads, word saving and offline waiting. They
 * check against shadowed MediaPlayer, DownloadManager and ConnectivityManager objects and the app
 * database. startLessons registers a create listener before launch, so every player the app builds
 * lands in players. player() then treats the newest one as the current track, so it is only valid
 * after open or startLessons. Many checks poll with waitFor because the player service moves the
 * seek bar from its own thread rather than the main looper.
 */
package com.norvotia.bbc;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.dialog.StoreDialog;
import com.norvotia.bbc.player.PlayerService;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.StorageUtil;
import com.norvotia.bbc.views.WebAppInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every MediaPlayer gets the SpeedMediaPlayer shadow, whose params field the speed assertions
 * read.
 */
@Config(shadows = PronActivityTest.SpeedMediaPlayer.class)
public class DetailActivityTest extends AppTestBase {

    /**
     * Filled in creation order by the create listener; a new track gets a new player, so tests
     * re-read player() after switching instead of keeping an old shadow.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept so the favourite test can hand DetailActivity's result back to the tab that launched
     * it.
     */
    private TabActivity tab;
    private ListView lessons;

    /** The lessons tab once its rows are loaded. */
    private void startLessons() throws Exception {
        // Set before startApp so players created during launch are collected as well.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) { players.add(player); }
        });
        tab = startApp();
        lessons = tabList(tab, 0);
        // More than two rows must be loaded, because the tests open rows 0 and 1 and use playlist
        // entry 2.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lessons.getAdapter().getCount() > 2;
            }
        });
    }

    /**
     * Returns only once the seek bar change listener and the FAB click listener exist, because
     * seekTo calls that listener directly and the word test clicks the FAB.
     */
    private DetailActivity open(int row) throws Exception {
        startLessons();
        click(lessons, row);
        final DetailActivity detail = follow(DetailActivity.class);
        // The seek bar and FAB listeners are in place.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail.seekBar).getOnSeekBarChangeListener() != null && detail.fab.hasOnClickListeners();
            }
        });
        return detail;
    }

    private PronActivityTest.SpeedMediaPlayer player() {
        // Takes the last collected player; if none has been created yet, get(-1) throws.
        return Shadow.extract(players.get(players.size() - 1));
    }

    private static int icon(View view) {
        // The favourite and download buttons show state through their background drawable, so this
        // returns the resource id that background was created from, unlike btnPlay whose state is
        // read from its tag.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The reader shows this playlist entry: page, title, saved position, its audio playing. */
    private void assertShows(DetailActivity detail, List<JSONObject> recent, int index) throws Exception {
        JSONObject lesson = recent.get(index);
        // The saved audioIndex must match, so the playlist position is persisted as well as shown.
        assertEquals(index, StorageUtil.loadInt(app, "audioIndex"));
        assertEquals(lesson.getString("title"), detail.getSupportActionBar().getTitle().toString());
        String content = DatabaseIO.database(app).getContentWithId(lesson.getInt("id"), 0);
        // Only requires the stored lesson content to appear somewhere inside the HTML last loaded
        // into the page.
        assertTrue(shadowOf(detail.webView).getLastLoadDataWithBaseURL().data.contains(content));
        // toDataSource turns the audio URL into the key ShadowMediaPlayer records, so both sides
        // compare the same kind of value.
        assertEquals(DataSource.toDataSource(lesson.getString("audio")), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
    }

    /** A drag on the seek bar. */
    private void seekTo(DetailActivity detail, int ms) throws Exception {
        // The third argument true marks the change as coming from the user, as a real drag does.
        shadowOf(detail.seekBar).getOnSeekBarChangeListener().onProgressChanged(detail.seekBar, ms, true);
        waitProgress(detail, ms);
    }

    /** The service reads the position back on its polling thread, which moves the seek bar. */
    private void waitProgress(final DetailActivity detail, final int ms) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() { return detail.seekBar.getProgress() >= ms; }
        });
    }

    private static void tap(View button) {
        // Idling the main looper runs the work the click posted, so toasts and view changes are
        // visible to the next assertion.
        button.performClick();
        idle();
    }

    private void tap(View button, int toast) {
        tap(button);
        // Only the latest toast is compared; earlier ones are ignored.
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private String firstValue(String sql, Object arg) {
        // The argument is bound as a string; the method returns the first column of the first row,
        // or null when no row matches, and always closes the cursor.
        Cursor c = DatabaseIO.database(app).getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(arg)});
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    @Test
    public void openingALessonShowsItsPageAndPlaysPausesAndChangesSpeed() throws Exception {
        DetailActivity detail = open(0);
        assertShows(detail, StorageUtil.loadAudio(app, "recent"), 0);
        // The seek bar maximum is the track length in milliseconds: 60 seconds here, which is why
        // later tests advance 61 seconds to reach the end.
        assertEquals(60000, detail.seekBar.getMax());
        assertEquals(R.drawable.ic_pause_normal, detail.btnPlay.getTag());
        // Advancing the looper clock three seconds while playing should carry the position to at
        // least 3000 ms.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitProgress(detail, 3000);

        // btnPlay toggles: the first tap pauses and shows the play icon, the second resumes and
        // shows the pause icon again.
        tap(detail.btnPlay);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertEquals(R.drawable.ic_play_normal, detail.btnPlay.getTag());
        tap(detail.btnPlay);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(R.drawable.ic_pause_normal, detail.btnPlay.getTag());

        // Narrow screens offer speed in the menu: 1.5x is stored, shown and played.
        shadowOf(detail).clickMenuItem(R.id.menu_speed_player);
        // Dialog item 4 is the 1.5x choice: it is stored as "1.5" under SPEED, shown as "1.5x" on
        // btnSpeed and applied to the player's playback params.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("1.5", StorageUtil.loadString(app, "SPEED", null));
        assertEquals("1.5x", detail.btnSpeed.getText().toString());
        assertEquals(1.5f, player().params.getSpeed(), 0.001f);

        // A new speed plays a paused lesson again, and the view follows.
        tap(detail.btnPlay);
        shadowOf(detail).clickMenuItem(R.id.menu_speed_player);
        // Item 2 is picked while the lesson is paused by the tap above; after idling, the service
        // reports playing and the button shows pause again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertTrue(PlayerService.getInstance().isPlaying());
        assertEquals(R.drawable.ic_pause_normal, detail.btnPlay.getTag());

        // SDK 23 can change the speed too, so its narrow screens offer the item as well.
        Menu menu = shadowOf(detail).getOptionsMenu();
        // Cleared so onCreateOptionsMenu inflates into an empty menu instead of adding a second
        // copy of each item.
        menu.clear();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked only for the menu call and put back immediately, so the rest of the
        // test runs on the configured SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        detail.onCreateOptionsMenu(menu);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertTrue(menu.findItem(R.id.menu_speed_player).isVisible());
    }

    @Test
    public void nextAndPreviousWrapAndTheEndOfATrackFollowsRepeat() throws Exception {
        DetailActivity detail = open(0);
        List<JSONObject> recent = StorageUtil.loadAudio(app, "recent");
        // The paused track is released when another is chosen.
        tap(detail.btnPlay);
        // Holds the paused player's shadow so its END state can be checked after another track
        // replaces it.
        ShadowMediaPlayer paused = player();
        tap(detail.btnPrev);
        assertShows(detail, recent, recent.size() - 1);
        assertEquals(ShadowMediaPlayer.State.END, paused.getState());
        tap(detail.btnNext);
        assertShows(detail, recent, 0);

        // Repeat is on at first: the finished track starts again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertShows(detail, recent, 0);
        // A raw position under 60000 after 61 seconds means the same track restarted rather than
        // staying at its end.
        assertTrue(player().getCurrentPositionRaw() < 60000);
        // No idle is needed: the REPEAT flag is stored during the click itself.
        detail.btnRepeat.performClick();
        assertFalse(StorageUtil.loadBool(app, "REPEAT", true));
        // With repeat off, the finished track advances the playlist from index 0 to index 1.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertShows(detail, recent, 1);

        // A source that cannot be set ends the loading, so the buttons work again.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recent.get(2).getString("audio")), new IllegalArgumentException());
        tap(detail.btnNext);
        // The test expects btnNext to be clickable again after that failure.
        assertTrue(detail.btnNext.isClickable());
    }

    @Test
    public void rewindAndForwardStayInsideTheTrack() throws Exception {
        DetailActivity detail = open(0);
        // At position 0 a rewind is refused. From 30000, forward adds 5000 to about 35000, and
        // rewind returns to about 30000; the 1000 ms tolerance covers time played meanwhile.
        tap(detail.btnBackward, R.string.cannot_rewind_message);
        seekTo(detail, 30000);
        tap(detail.btnForward, R.string.forward_message);
        assertEquals(35000, player().getCurrentPositionRaw(), 1000);
        // Waits for the seek bar to show 35000 before rewinding, because the rewind starts from
        // the position the service reports.
        waitProgress(detail, 35000);
        tap(detail.btnBackward, R.string.rewind_message);
        assertEquals(30000, player().getCurrentPositionRaw(), 1000);
        // From 57000, another 5000 would reach 62000, past the 60000 end, so forward is refused
        // and the position stays put.
        seekTo(detail, 57000);
        tap(detail.btnForward, R.string.cannot_forward_message);
        assertEquals(57000, player().getCurrentPositionRaw(), 1000);
    }

    @Test
    public void favouriteFlipsTheLessonAndTheListReloadsOnReturn() throws Exception {
        // Row 1 is opened so the checks hit a playlist entry other than the first.
        DetailActivity detail = open(1);
        int id = StorageUtil.loadAudio(app, "recent").get(1).getInt("id");
        // The expected sequence starts at "1", so the lesson starts unfavourited, and each click
        // flips it. The flag is checked in three places: the lessons table, the service's playlist
        // copy and the button icon.
        for (String expected : new String[]{"1", "0", "1"}) {
            detail.btnFavor.performClick();
            assertEquals(expected, firstValue("SELECT favorite FROM lessons WHERE id = ?", id));
            assertEquals(expected, PlayerService.getInstance().getPlaylist().get(1).getString("favorite"));
            assertEquals(expected.equals("1") ? R.drawable.btn_favorited_selector : R.drawable.btn_favorite_selector,
                    icon(detail.btnFavor));
        }

        // Finishing sets RESULT_OK. The test hands that result to the tab itself, and the tab then
        // reloads its list.
        detail.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(tab).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();
        JSONObject row = (JSONObject) lessons.getAdapter().getItem(1);
        assertEquals(id, row.getInt("id"));
        assertEquals("1", row.getString("favorite"));
    }

    @Test
    public void downloadWaitsForWifiWhenAskedAndTheCompletedFileShowsDone() throws Exception {
        // Stored before open so the automatic cache started on opening already honours the
        // Wi-Fi-only setting.
        StorageUtil.storeBool(app, "WIFI_ONLY", true);
        DetailActivity detail = open(0);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // On mobile data neither the automatic cache nor the button downloads anything.
        tap(detail.btnDown);
        assertEquals(0, shadowOf(dm).getRequestCount());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switches the active network to a connected Wi-Fi one, which lets the button's download
        // proceed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap(detail.btnDown);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // An unfiltered query returns the single request, whose id the completion broadcast must
        // carry.
        Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        long downloadId = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        c.close();
        DownloadManager.Request request = shadowOf(dm).getRequest(downloadId);
        JSONObject lesson = StorageUtil.loadAudio(app, "recent").get(0);
        // The request fetches the lesson's audio URL into the local path FileUtils.filePath gives
        // for it, and is limited to Wi-Fi.
        assertEquals(Uri.parse(lesson.getString("audio")), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(new File(FileUtils.filePath(app, lesson.getString("audio")))),
                shadowOf(request).getDestination());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
        assertEquals(View.VISIBLE, detail.progressPlay.getVisibility());

        // Marking the request successful and then broadcasting its id reproduces what
        // DownloadManager sends on completion; the button then shows the done icon.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        idle();
        assertEquals(View.VISIBLE, detail.btnDown.getVisibility());
        assertEquals(R.drawable.ic_done_normal, icon(detail.btnDown));
    }

    @Test
    public void theAutomaticCacheShowsNoNotificationAndAFailureEndsTheDownload() throws Exception {
        DetailActivity detail = open(0);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The prepared lesson started the automatic cache, which downloads without a notification.
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The first request in the shadow has id 0, which the broadcast below repeats as 0L.
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(request).getNotificationVisibility());
        assertEquals(View.VISIBLE, detail.progressPlay.getVisibility());

        // A failure whose reason is no ERROR_ constant, as an HTTP status such as 404 is, removes the
        // entry and shows the button again.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        // A request count of zero shows the failed entry was removed from DownloadManager.
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertEquals(View.VISIBLE, detail.btnDown.getVisibility());
    }

    @Test
    public void selectedTextAndTheFabOpenTheWordDialogThatSavesToOwnword() throws Exception {
        DetailActivity detail = open(0);
        // The text-selection bar gets "ADD", which asks the page for the selection.
        ActionMode mode = detail.webView.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        }, ActionMode.TYPE_FLOATING);
        // Triggers the item whose id is addToDictionary, which makes the page run JavaScript that
        // passes the selection to JSInterface.getText.
        mode.getMenu().performIdentifierAction(android.R.id.addToDictionary, 0);
        assertTrue(shadowOf(detail.webView).getLastEvaluatedJavascript().contains("JSInterface.getText(txt)"));

        // The page answers through JSInterface.
        ((WebAppInterface) shadowOf(detail.webView).getJavascriptInterface("JSInterface")).getText("chance");
        idle();
        StoreDialog dialog = (StoreDialog) detail.getSupportFragmentManager().findFragmentByTag("store");
        assertEquals("chance", ((EditText) dialog.getView().findViewById(R.id.title)).getText().toString());
        ((EditText) dialog.getView().findViewById(R.id.definition)).setText("a possibility");
        // The dialog's button with id btnLogin saves the word; the test expects an "Added" toast
        // and a row in ownword with the typed definition.
        tap(dialog.getView().findViewById(R.id.btnLogin));
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertEquals("a possibility", firstValue("SELECT definition FROM ownword WHERE title = ?", "chance"));

        // The FAB opens the same dialog empty.
        tap(detail.fab);
        dialog = (StoreDialog) detail.getSupportFragmentManager().findFragmentByTag("store");
        assertEquals("", ((EditText) dialog.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withoutAConnectionTheLessonWaitsAndPlaysWhenItReturns() throws Exception {
        // The current network info is saved so the test can restore it later to simulate
        // reconnecting.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        startLessons();
        // A null active network means offline, so opening the lesson shows the no-connection toast
        // and releases its player.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(lessons, 0);
        DetailActivity detail = follow(DetailActivity.class);
        assertEquals(app.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
        assertFalse(PlayerService.getInstance().isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, player().getState());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast makes the reader notice the restored network, show
        // audio_auto_message and play entry 0.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(app.getString(R.string.audio_auto_message), ShadowToast.getTextOfLatestToast());
        assertShows(detail, StorageUtil.loadAudio(app, "recent"), 0);
    }
}
