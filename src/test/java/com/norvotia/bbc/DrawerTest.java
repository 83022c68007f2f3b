/*
 * Robolectric tests for rows of the navigation drawer, picked by list position, and for the app
 * promotion shown on Back. Share, Rate and Top Apps rows are checked through the intents they
 * start. Remove Ads is checked through PaidAnswer, a static flag that decides whether a purchase
 * succeeds. PaidAnswer is set to true in one test and cleared after every test, so no test
 * inherits a paid state. The Back test relies on database state persisting across startApp calls
 * within a test, so each launch offers a different app.
 */
package com.norvotia.bbc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.vending.billing.PaidAnswer;
import com.google.android.gms.ads.AdView;
import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.util.DialogUtil;
import com.norvotia.bbc.util.StorageUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's about rows, Remove Ads through the billing stand-in, and the promotion on Back. */
public class DrawerTest extends AppTestBase {

    /**
     * Runs after every test, including failing ones, so a paid answer never leaks into the next
     * test.
     */
    @After
    public void unpaid() {
        PaidAnswer.set(false);
    }

    /** Opens the drawer and taps a row, as the user does. */
    private static void tapDrawer(TabActivity tab, int position) {
        DrawerLayout drawer = (DrawerLayout) tab.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once; the assertion makes sure the row
        // tap reaches a visible list.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        click((ListView) tab.findViewById(R.id.left_drawer), position);
    }

    private Intent started() {
        // Each call takes the next recorded intent off the queue; a null means the row started
        // nothing, and the test fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void shareRateAndTopAppsStartTheirIntents() throws Exception {
        TabActivity tab = startApp();
        String store = "market://details?id=";

        // Position 10 shares: a chooser wraps an ACTION_SEND intent whose text is the app label
        // followed by the store link to its package.
        tapDrawer(tab, 10);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("English Lessons: " + store + "com.norvotia.bbc", share.getStringExtra(Intent.EXTRA_TEXT));

        tapDrawer(tab, 6);
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store + "com.norvotia.bbc", rate.getDataString());

        // Top Apps rows follow the section header at 11.
        tapDrawer(tab, 13);
        // Position 13 is the second Top Apps row, so it maps to index 1 of top_apps.
        assertEquals(store + tab.getResources().getStringArray(R.array.top_apps)[1], started().getDataString());
    }

    @Test
    public void removeAdsStaysUnpaidUnlessTheStoreSaysPaid() throws Exception {
        TabActivity tab = startApp();
        LinearLayout banner = (LinearLayout) tab.findViewById(R.id.adsView);
        // Before any purchase, the banner container holds an AdView as its first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Unpaid, position 5 ends with the failure toast, leaves the ITEM_SKU flag false, and
        // adsDialog still returns a dialog.
        tapDrawer(tab, 5);
        assertEquals("The purchase did not complete.", ShadowToast.getTextOfLatestToast());
        assertFalse(StorageUtil.loadBool(app, Config.ITEM_SKU, false));
        assertNotNull(DialogUtil.adsDialog(tab, null));

        // A paid answer, which only test code can give.
        PaidAnswer.set(true);
        tapDrawer(tab, 5);
        assertEquals("Ads removed.", ShadowToast.getTextOfLatestToast());
        assertTrue(StorageUtil.loadBool(app, Config.ITEM_SKU, false));
        // Paid, adsDialog returns null and a freshly started app adds nothing to the banner
        // container.
        assertNull(DialogUtil.adsDialog(tab, null));
        assertEquals(0, ((LinearLayout) startApp().findViewById(R.id.adsView)).getChildCount());
    }

    @Test
    public void backOffersEachPromotedAppOnceThenCloses() throws Exception {
        // The number of rows in apps bounds the loop: each launch should offer one app not offered
        // before.
        Cursor count = DatabaseIO.database(app).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM apps", null);
        count.moveToFirst();
        int apps = count.getInt(0);
        count.close();

        Set<String> shown = new HashSet<>();
        for (int i = 0; i < apps; i++) {
            TabActivity tab = startApp();
            tab.onBackPressed();
            idle();
            AlertDialog promotion = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(promotion.isShowing());
            assertFalse(tab.isFinishing());
            String title = shadowOf(promotion).getTitle().toString();
            // add returns false for a title seen before, which fails the test if an app is offered
            // twice.
            assertTrue(shown.add(title));
            // Install opens the app's store page; "No, thanks" only closes.
            promotion.getButton(i == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            if (i == 0) {
                Cursor row = DatabaseIO.database(app).getReadableDatabase()
                        .rawQuery("SELECT audio FROM apps WHERE title = ?", new String[]{title});
                row.moveToFirst();
                // The store link is built from the apps row's audio column, looked up by the
                // dialog title.
                assertEquals("market://details?id=" + row.getString(0), started().getDataString());
                row.close();
            }
            assertTrue(tab.isFinishing());
        }

        // Every app has been offered: Back closes at once.
        TabActivity tab = startApp();
        // If Back shows no new dialog, the latest dialog stays the one recorded here.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        tab.onBackPressed();
        idle();
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(tab.isFinishing());
    }
}
