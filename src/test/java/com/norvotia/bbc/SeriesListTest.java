package com.norvotia.bbc;

import android.app.Activity;
import android.app.AlertDialog;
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

    private TabActivity tab;

    /** Second tab, a series row, then its list once loaded (row 6 is "Drama", table 7). */
    private ListView openSeries(int row) throws Exception {
        tab = startApp();
        click(tabList(tab, 1), row);
        final ListView list = (ListView) follow(MainActivity.class).findViewById(android.R.id.list);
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
            titles.add(((JSONObject) list.getAdapter().getItem(i)).getString("title"));
        }
        return titles;
    }

    private static View row(ListView list, String title) throws Exception {
        return list.getAdapter().getView(titles(list).indexOf(title), null, list);
    }

    private static void sort(Activity main, int type) {
        shadowOf(main).clickMenuItem(R.id.menu_sort);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        idle();
    }

    private JSONObject lesson(int id) throws Exception {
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
        assertEquals(titles(list).toString(), "[Success at Last, The Angry Neighbour, A Secret in the Garden, The Lucky Coin]");
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Released: 2018-03-16", ((TextView) first.findViewById(R.id.subtitle)).getText().toString());
        for (int id : new int[]{R.id.favoriteButton, R.id.downloadButton, R.id.readMarkButton}) {
            assertEquals(View.VISIBLE, first.findViewById(id).getVisibility());
        }

        sort(main, 3);
        assertEquals(3, StorageUtil.loadInt(app, "SORT_TYPE", 0));
        assertEquals(titles(list).toString(), "[The Lucky Coin, A Secret in the Garden, The Angry Neighbour, Success at Last]");

        // The read mark is stored in the lessons table.
        row(list, "A Secret in the Garden").findViewById(R.id.readMarkButton).performClick();
        assertEquals("1", lesson(2).getString("opened"));

        // Opening "The Angry Neighbour" (row 2) reads it; coming back reloads, still oldest first.
        click(list, 2);
        DetailActivity detail = follow(DetailActivity.class);
        assertEquals(3, new JSONObject(detail.getIntent().getStringExtra("EXTRAS")).getInt("id"));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(106, started.requestCode);
        detail.finish();
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
        assertEquals(titles(list).toString(), "[The Lucky Coin, A Secret in the Garden, The Angry Neighbour, Success at Last]");
        assertEquals("1", ((JSONObject) list.getAdapter().getItem(2)).getString("opened"));

        // Back to the tabs: "Recent Lesson" (its own icon) reopens it.
        main.finish();
        ListView menu = tabList(tab, 1);
        ImageView icon = (ImageView) menu.getAdapter().getView(18, null, menu).findViewById(R.id.avatar);
        assertEquals(R.drawable.ic_recent_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(menu, 18);
        JSONObject recent = new JSONObject(follow(DetailActivity.class).getIntent().getStringExtra("EXTRAS"));
        assertEquals("The Angry Neighbour", recent.getString("title"));
    }

    @Test
    public void favouriteIsStoredSortsFirstAndFiltersTheList() throws Exception {
        ListView list = openSeries(6);
        MainActivity main = (MainActivity) list.getContext();

        row(list, "A Secret in the Garden").findViewById(R.id.favoriteButton).performClick();
        assertEquals("1", lesson(2).getString("favorite"));
        sort(main, 4);
        assertEquals(titles(list).toString(), "[A Secret in the Garden, Success at Last, The Angry Neighbour, The Lucky Coin]");

        // Search keeps the sorted order and filters by title, ignoring case.
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search));
        search.setQuery("THE", false);
        assertEquals(titles(list).toString(), "[A Secret in the Garden, The Angry Neighbour, The Lucky Coin]");
        search.setQuery("", false);

        // The FAB shows the favourites only; a second tap shows all again.
        main.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(titles(list).toString(), "[A Secret in the Garden]");
        main.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(4, list.getAdapter().getCount());

        // Unfavouriting is stored too.
        row(list, "A Secret in the Garden").findViewById(R.id.favoriteButton).performClick();
        assertEquals("0", lesson(2).getString("favorite"));
    }

    @Test
    public void savedAudioShowsDeleteAndTheDialogRemovesTheFile() throws Exception {
        JSONObject coin = lesson(1);
        File saved = new File(FileUtils.filePath(app, coin.getString("audio")));
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());

        ListView list = openSeries(6);
        View button = row(list, "The Lucky Coin").findViewById(R.id.downloadButton);
        assertEquals(R.drawable.ic_delete_selector, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(saved.exists());
        button = row(list, "The Lucky Coin").findViewById(R.id.downloadButton);
        assertEquals(R.drawable.btn_download_selector, shadowOf(button.getBackground()).getCreatedFromResId());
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
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptySeriesSaysNothingFoundAndRecentNeedsAnOpenedLesson() throws Exception {
        // "6 Minute Vocabulary (Lower-Intermediate)" has no lessons in the shipped database.
        ListView list = openSeries(1);
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.item_not_found), ShadowToast.getTextOfLatestToast());

        // Nothing opened yet: "Recent Lesson" does nothing.
        ((Activity) list.getContext()).finish();
        click(tabList(tab, 1), 18);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
