/*
 * Tests a series list opened from the second tab: Drama's order and the sort menu, the read mark,
 * favourites, search, the favourites button, downloading and deleting audio, closing through the
 * notification, and an empty series. openSeries keeps the TabActivity in tab so a test can go back
 * to the tab lists after finishing MainActivity. Assertions use the four shipped Drama titles
 * through shipped(), so lessons added by the start's sync don't break them. lesson(id) rereads a
 * row from the database to confirm what was stored, not what the adapter shows.
 */
package com.norvotia.bbc;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.notification.NotificationReceiver;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SeriesListTest extends AppTestBase {

    /**
     * Set by openSeries and used later to reach the tab lists again after MainActivity has
     * finished.
     */
    private TabActivity tab;

    /**
     * Second tab, a series row, then its list once loaded (row 6 is "Drama", table 7). The start's
     * sync may add lessons from the server, so the checks allow for more rows.
     */
    private ListView openSeries(int row) throws Exception {
        tab = startApp();
        click(tabList(tab, 1), row);
        final ListView list = (ListView) follow(MainActivity.class).findViewById(android.R.id.list);
        // Waits for the click listener rather than a row count, because an empty series still
        // loads with zero rows and a count wait would never end.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getOnItemClickListener() != null;
            }
        });
        return list;
    }

    private static List<String> titles(ListView list) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a JSONObject with a title; getString throws JSONException if it
            // has none.
            titles.add(((JSONObject) list.getAdapter().getItem(i)).getString("title"));
        }
        return titles;
    }

    /** The shipped Drama lessons, in the order the list shows them. */
    private static String shipped(ListView list) throws Exception {
        List<String> titles = titles(list);
        // retainAll keeps the list's order and drops every other title. Example: [New One, Success
        // at Last, The Lucky Coin] becomes "[Success at Last, The Lucky Coin]".
        titles.retainAll(Arrays.asList("The Lucky Coin", "A Secret in the Garden", "The Angry Neighbour", "Success at Last"));
        return titles.toString();
    }

    /** Rows from index from on are ordered by release date, oldest or newest first. */
    private static void assertReleased(ListView list, int from, boolean oldestFirst) throws Exception {
        // Compares each row with the one before it, starting after index from, so a pinned first
        // row can be skipped. The released strings are compared as text, which follows date order
        // only while they share one fixed-width, year-first format; equal dates pass either way.
        for (int i = from + 1; i < list.getAdapter().getCount(); i++) {
            String a = ((JSONObject) list.getAdapter().getItem(i - 1)).getString("released");
            String b = ((JSONObject) list.getAdapter().getItem(i)).getString("released");
            assertTrue(a + " then " + b, oldestFirst ? a.compareTo(b) <= 0 : a.compareTo(b) >= 0);
        }
    }

    private static View row(ListView list, String title) throws Exception {
        // An unknown title gives indexOf -1, which getView does not accept.
        return list.getAdapter().getView(titles(list).indexOf(title), null, list);
    }

    private static void sort(Activity main, int type) {
        shadowOf(main).clickMenuItem(R.id.menu_sort);
        // Picks a sort type by item index, then idles so the reload has run before the list is
        // read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        idle();
    }

    private JSONObject lesson(int id) throws Exception {
        // Reads the Drama lessons from the database on each call so stored values are seen; an
        // unknown id returns null.
        for (JSONObject lesson : DatabaseIO.database(app).getLessons(7, false)) {
            if (lesson.getInt("id") == id) return lesson;
        }
        return null;
    }

    @Test
    public void dramaSortedOldestFirstMarkedReadOpenedAndReopenedFromRecent() throws Exception {
        ListView list = openSeries(6);
        MainActivity main = (MainActivity) list.getContext();
        assertEquals("Drama", main.getTitle().toString());
        // Newest first, each row with its released date, favourite, download and read mark.
        assertEquals("[Success at Last, The Angry Neighbour, A Secret in the Garden, The Lucky Coin]", shipped(list));
        // Checks every row, including any added by sync, not just the shipped four.
        assertReleased(list, 0, false);
        View coin = row(list, "The Lucky Coin");
        assertEquals("Released: 2018-01-12", ((TextView) coin.findViewById(R.id.subtitle)).getText().toString());
        for (int id : new int[]{R.id.favoriteButton, R.id.downloadButton, R.id.readMarkButton}) {
            assertEquals(View.VISIBLE, coin.findViewById(id).getVisibility());
        }

        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_sort).isVisible());
        // Sort type 3 orders oldest first and is stored as SORT_TYPE.
        sort(main, 3);
        assertEquals(3, StorageUtil.loadInt(app, "SORT_TYPE", 0));
        assertEquals("[The Lucky Coin, A Secret in the Garden, The Angry Neighbour, Success at Last]", shipped(list));
        assertReleased(list, 0, true);

        // The read mark is stored in the lessons table.
        row(list, "A Secret in the Garden").findViewById(R.id.readMarkButton).performClick();
        // A Secret in the Garden is lesson 2; its read mark is stored as the string "1".
        assertEquals("1", lesson(2).getString("opened"));

        // Opening "The Angry Neighbour" reads it; coming back reloads, still oldest first.
        click(list, titles(list).indexOf("The Angry Neighbour"));
        DetailActivity detail = follow(DetailActivity.class);
        // The lesson reaches DetailActivity as JSON under EXTRAS.
        assertEquals(3, new JSONObject(detail.getIntent().getStringExtra("EXTRAS")).getInt("id"));
        // The detail's result is delivered to main by hand under request code 106, so main's
        // reload after returning can be checked.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(106, started.requestCode);
        detail.finish();
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
        assertReleased(list, 0, true);
        // Opening the lesson marks it read, the same as the button does.
        assertEquals("1", ((JSONObject) list.getAdapter().getItem(titles(list).indexOf("The Angry Neighbour"))).getString("opened"));

        // Back to the tabs: "Recent Lesson" (its own icon) reopens it.
        main.finish();
        ListView menu = tabList(tab, 1);
        // Row 18 of the series tab is Recent Lesson, identified by the resource id its icon was
        // made from.
        ImageView icon = (ImageView) menu.getAdapter().getView(18, null, menu).findViewById(R.id.avatar);
        assertEquals(R.drawable.ic_recent_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(menu, 18);
        JSONObject recent = new JSONObject(follow(DetailActivity.class).getIntent().getStringExtra("EXTRAS"));
        // The recent lesson is the one opened in DetailActivity, not A Secret in the Garden, which
        // was only marked read with the button.
        assertEquals("The Angry Neighbour", recent.getString("title"));
    }

    @Test
    public void favouriteIsStoredSortsFirstAndFiltersTheList() throws Exception {
        ListView list = openSeries(6);
        MainActivity main = (MainActivity) list.getContext();

        row(list, "A Secret in the Garden").findViewById(R.id.favoriteButton).performClick();
        // Favourites are stored in the lessons table as "1" and "0".
        assertEquals("1", lesson(2).getString("favorite"));
        // Sort type 4 puts favourites first and newest first after them, so the release order is
        // checked from row 1.
        sort(main, 4);
        assertEquals("A Secret in the Garden", titles(list).get(0));
        assertReleased(list, 1, false);

        // Search keeps the sorted order and filters by title, ignoring case.
        List<String> expected = new ArrayList<>();
        // Builds the expected list from the sorted titles with a lowercase match, so the query
        // "THE" must match regardless of case.
        for (String title : titles(list)) {
            if (title.toLowerCase().contains("the")) expected.add(title);
        }
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search));
        search.setQuery("THE", false);
        assertEquals(expected, titles(list));
        assertEquals("A Secret in the Garden", titles(list).get(0));
        // Clears the query so the favourites button works on the whole list.
        search.setQuery("", false);

        // The FAB shows the favourites only; a second tap reloads all, sorted as stored.
        main.findViewById(R.id.fab).performClick();
        idle();
        // Only one lesson is a favourite, so the filtered list has one row.
        assertEquals("[A Secret in the Garden]", titles(list).toString());
        main.findViewById(R.id.fab).performClick();
        idle();
        // The reload uses the stored sort type 4, so the favourite still comes first.
        assertEquals("[A Secret in the Garden, Success at Last, The Angry Neighbour, The Lucky Coin]", shipped(list));

        // Unfavouriting is stored too.
        row(list, "A Secret in the Garden").findViewById(R.id.favoriteButton).performClick();
        assertEquals("0", lesson(2).getString("favorite"));
    }

    @Test
    public void downloadEnqueuesTheAudioAndDeleteRemovesTheSavedFile() throws Exception {
        // Creates the file where lesson 1's audio is saved before the list opens, so that row is
        // shown as downloaded. Lesson 1 is The Lucky Coin, whose delete button is tested below.
        File saved = new File(FileUtils.filePath(app, lesson(1).getString("audio")));
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        ListView list = openSeries(6);

        // Not saved yet: the button downloads into the audio folder.
        View download = row(list, "Success at Last").findViewById(R.id.downloadButton);
        download.performClick();
        // Request 0 is the first download enqueued, here Success at Last's, which is lesson 4.
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(lesson(4).getString("audio"), shadowOf(request).getUri().toString());
        // The download goes to the same path FileUtils.filePath gives for that audio URL.
        assertEquals(FileUtils.filePath(app, lesson(4).getString("audio")), shadowOf(request).getDestination().getPath());

        // Saved: the button deletes, after the confirm dialog.
        View delete = row(list, "The Lucky Coin").findViewById(R.id.downloadButton);
        // A row whose audio is saved shows the delete icon instead of the download icon.
        assertEquals(R.drawable.ic_delete_selector, shadowOf(delete.getBackground()).getCreatedFromResId());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(saved.exists());
        // getView builds a fresh view, so the row is fetched again to see the icon after deletion.
        delete = row(list, "The Lucky Coin").findViewById(R.id.downloadButton);
        assertEquals(R.drawable.btn_download_selector, shadowOf(delete.getBackground()).getCreatedFromResId());
    }

    @Test
    public void closingThePlayerAlsoClosesTheSeriesList() throws Exception {
        ListView list = openSeries(6);
        MainActivity main = (MainActivity) list.getContext();
        click(list, 0);
        DetailActivity detail = follow(DetailActivity.class);

        // The notification's close button.
        new NotificationReceiver().onReceive(app, new Intent().putExtra("ACTION", "KILL"));
        idle();
        assertTrue(detail.isFinishing());
        // The list that opened the player finishes too, not only DetailActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptySeriesSaysNothingFoundAndRecentNeedsAnOpenedLesson() throws Exception {
        // "6 Minute Vocabulary (Lower-Intermediate)" has no lessons in the shipped database.
        ListView list = openSeries(1);
        // Idles again so the empty load and its toast have happened.
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.item_not_found)));

        // Nothing opened yet: "Recent Lesson" does nothing.
        ((Activity) list.getContext()).finish();
        click(tabList(tab, 1), 18);
        // With no lesson opened yet, tapping Recent Lesson starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
