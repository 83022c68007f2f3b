/*
 * Tests for the lessons tab that talk to a local REST server over HTTP, plus list filtering. The
 * sync tests post lessons to the server, store a DATE_SYNC just before their release times, start
 * the app, and wait for the tab to pull them to the top. The checks cover the summary toast, the
 * new DATE_SYNC value, offline behaviour, and a second pull that adds nothing. serverNow,
 * addLesson, open and iso are the HTTP and date helpers for the server side. title, pull and find
 * reach into the view tree for the device side. The search-and-favourites test needs no server
 * data of its own.
 */
package com.norvotia.bbc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvotia.bbc.database.SyncHelper;
import com.norvotia.bbc.util.StorageUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessonsTabTest extends AppTestBase {
    /**
     * Endpoint of the lesson class on the local server; every helper request goes here, with a
     * query string appended for reads.
     */
    private static final String BBC = "http://127.0.0.1:1337/parse/classes/BBC";

    @Test
    public void syncPullsNewServerLessonsToTheTopAndASecondPullAddsNothing() throws Exception {
        // A zone whose name Date(String) can't read, and a newest date with milliseconds.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed only inside the try, and the finally restores it even if the
        // pull fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            pullTwice();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void pullTwice() throws Exception {
        // from is a whole second after the newest server lesson. The news lesson at +2500 ms is
        // later than the drama lesson at +1000 ms, so it becomes the newest and carries a 500 ms
        // fraction.
        Date from = serverNow();
        Date drama = new Date(from.getTime() + 1000);
        Date news = new Date(from.getTime() + 2500);
        // A nanoTime stamp keeps titles unique, because lessons from earlier runs stay on the
        // shared server.
        String stamp = String.valueOf(System.nanoTime());
        addLesson("Synced drama " + stamp, "Drama", drama);
        addLesson("Synced news " + stamp, "NewsReview", news);
        // Storing from makes the next sync ask only for lessons released after it, which are
        // exactly the two just added.
        StorageUtil.storeString(app, "DATE_SYNC", from.toString());

        final ListView list = tabList(startApp(), 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both top rows must carry the stamp. Their order is not fixed, so the next check
                // compares the titles as a set.
                return title(list, 0).endsWith(stamp) && title(list, 1).endsWith(stamp);
            }
        });
        assertEquals(new HashSet<>(Arrays.asList("Synced drama " + stamp, "Synced news " + stamp)),
                new HashSet<>(Arrays.asList(title(list, 0), title(list, 1))));
        // The toast counts the added lessons and names their categories; the category NewsReview
        // appears as "News Review".
        assertEquals("2 lessons added to Drama, News Review.", ShadowToast.getTextOfLatestToast());
        SimpleDateFormat gmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS zzz yyyy", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // DATE_SYNC advances to the newest pulled release, written in GMT with milliseconds, so
        // the 500 ms fraction must survive.
        assertEquals(gmt.format(news), StorageUtil.loadString(app, "DATE_SYNC", null));

        // The second pull must report "No new lessons." and leave the row count unchanged.
        int count = list.getAdapter().getCount();
        pull(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "No new lessons.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void offlineSyncAsksNothingUntilTheNetworkIsBack() throws Exception {
        Date from = serverNow();
        String title = "Offline drama " + System.nanoTime();
        addLesson(title, "Drama", new Date(from.getTime() + 1000));
        StorageUtil.storeString(app, "DATE_SYNC", from.toString());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the device offline for the tab's automatic sync.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        final ListView list = tabList(startApp(), 0);
        // Offline, the tab shows network_pull_message, is not syncing, keeps the old DATE_SYNC,
        // and does not list the new lesson.
        assertEquals(app.getString(R.string.network_pull_message), ShadowToast.getTextOfLatestToast());
        assertFalse(SyncHelper.newInstance(app).isSyncing());
        assertEquals(from.toString(), StorageUtil.loadString(app, "DATE_SYNC", null));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(title(list, i).equals(title));
        }

        // Back online, a pull brings the lesson that was left on the server.
        shadowOf(cm).setActiveNetworkInfo(online);
        pull(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return title(list, 0).equals(title);
            }
        });
        // The server still holds the lesson, so the pull after reconnecting places it first and
        // reports one addition.
        assertEquals("1 lessons added to Drama.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchAndFavouritesFilterTheList() throws Exception {
        TabActivity activity = startApp();
        final ListView list = tabList(activity, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Idling after rows appear lets pending loads finish before the full count is taken.
        idle();
        int all = list.getAdapter().getCount();

        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        // The uppercase query must still match lowercase titles; the result must be non-empty and
        // smaller than the full list.
        search.setQuery("NEIGHBOUR", false);
        assertTrue(list.getAdapter().getCount() > 0 && list.getAdapter().getCount() < all);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(title(list, i), title(list, i).toLowerCase(Locale.ROOT).contains("neighbour"));
        }
        search.setQuery("", false);
        assertEquals(all, list.getAdapter().getCount());

        // No favourites yet: the FAB says so and the list stays whole.
        FloatingActionButton fab = (FloatingActionButton) ((View) list.getParent().getParent()).findViewById(R.id.fab);
        fab.performClick();
        idle();
        assertEquals(app.getString(R.string.favorite_item_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(all, list.getAdapter().getCount());

        String starred = title(list, 2);
        // Row 2 is starred through its own favoriteButton. The FAB then shows only that row, and a
        // second FAB press restores the whole list.
        list.getAdapter().getView(2, null, list).findViewById(R.id.favoriteButton).performClick();
        fab.performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(starred, title(list, 0));
        fab.performClick();
        idle();
        assertEquals(all, list.getAdapter().getCount());
    }

    private static String title(ListView list, int position) throws Exception {
        return ((JSONObject) list.getAdapter().getItem(position)).getString("title");
    }

    /** Pull to refresh: what SwipeRefreshLayout calls once the user's drag passes its trigger. */
    private static void pull(ListView list) throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // mListener is private in SwipeRefreshLayout, so reflection reads it. The loop waits until
        // the tab has set it, then calls onRefresh as a completed drag would.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return listener.get(swipe) != null;
            }
        });
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // A depth-first search that returns the first match in child order, or null when none
        // exists.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A whole second after both the clock and the newest lesson on the server (tests share it).
     * Whole seconds, since the tests store it in DATE_SYNC as Date.toString().
     */
    private static Date serverNow() throws Exception {
        // Asks for one lesson, the latest by release, with only its release field returned.
        HttpURLConnection connection = open(BBC + "?order=-released&limit=1&keys=released");
        JSONArray results;
        try (InputStream in = connection.getInputStream()) {
            // A Scanner with the \A delimiter reads the whole response body as one token.
            results = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("results");
        }
        long newest = System.currentTimeMillis();
        // With no lessons, or none carrying a release field, only the local clock counts.
        if (results.length() > 0 && results.getJSONObject(0).has("released")) {
            newest = Math.max(newest, iso().parse(results.getJSONObject(0).getJSONObject("released").getString("iso")).getTime());
        }
        // Truncates to a whole second and adds one; for example, 12345678 ms becomes 12345 and
        // then 12346, giving 12346000 ms.
        return new Date((newest / 1000 + 1) * 1000);
    }

    /** Adds a lesson as README shows: a REST call with the master key. */
    private static void addLesson(String title, String category, Date released) throws Exception {
        HttpURLConnection connection = open(BBC);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        // The release is sent as a typed Date object with an ISO string, and the audio URL embeds
        // the URL-encoded title. The server must answer 201 Created.
        JSONObject lesson = new JSONObject()
                .put("title", title)
                .put("content", "<p>" + title + "</p>")
                .put("category", category)
                .put("audio", "http://127.0.0.1:8080/audio/" + URLEncoder.encode(title, "UTF-8") + ".mp3")
                .put("released", new JSONObject().put("__type", "Date").put("iso", iso().format(released)));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(lesson.toString().getBytes("UTF-8"));
        }
        assertEquals(201, connection.getResponseCode());
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Every helper request carries the application id and master key headers, which the server
        // requires to read and create lessons.
        connection.setRequestProperty("X-Parse-Application-Id", "bbc-lessons");
        connection.setRequestProperty("X-Parse-Master-Key", "bbc-master-key");
        return connection;
    }

    private static SimpleDateFormat iso() {
        // Millisecond precision in UTC with a literal Z matches the iso strings the server returns
        // and accepts.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
