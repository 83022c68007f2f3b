/*
 * Starts the app and checks the launcher: the bound player service, three tabs, a first-tab lesson
 * list ordered newest first, a second tab sized like Config.items with Drama at row 6, and a
 * drawer sized like Config.drawers.
 */
package com.norvotia.bbc;

import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.common.EntryItem;
import com.norvotia.bbc.player.PlayerService;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TabActivityTest extends AppTestBase {

    @Test
    public void startShowsTabsListsAndDrawerAndBindsThePlayer() throws Exception {
        TabActivity activity = startApp();
        // The service the test holds is the same instance PlayerService.getInstance returns.
        assertSame(service, PlayerService.getInstance());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());

        final ListView lessons = tabList(activity, 0);
        // Lessons load after start, so this waits until at least 10 rows are present.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lessons.getAdapter().getCount() >= 10;
            }
        });
        // "9999" sorts after any year-first date string, so the first row always passes and each
        // later row must not be newer than the one before it.
        String previous = "9999";
        for (int i = 0; i < lessons.getAdapter().getCount(); i++) {
            String released = ((JSONObject) lessons.getAdapter().getItem(i)).getString("released");
            assertTrue(released + " after " + previous, released.compareTo(previous) <= 0);
            previous = released;
        }

        ListView series = tabList(activity, 1);
        assertEquals(Config.items.size(), series.getAdapter().getCount());
        assertEquals("Drama", ((EntryItem) series.getAdapter().getItem(6)).getTitle());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(Config.drawers.size(), drawer.getAdapter().getCount());
    }
}
