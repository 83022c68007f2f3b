/*
 * Opens SettingsActivity from row 20 of the second tab before each test and keeps its
 * SettingsFragment. Each test taps a preference by key and checks its effect outside the screen:
 * the audio folder moves after a DirectoryChooser result, reset data removes the database file and
 * DATE_SYNC, HIDE_DEFINITION changes what a list tap does, and NIGHT_MODE recreates the launcher.
 * The launcher stays underneath settings, so tests reach it through launcher.get().
 */
package com.norvotia.bbc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.ListView;

import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.fragment.SettingsFragment;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.StorageUtil;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void openSettings() throws Exception {
        // Second tab, row "Settings".
        click(tabList(startApp(), 1), 20);
        activity = follow(SettingsActivity.class);
        // The settings screen is a SettingsFragment placed in R.id.content.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void choosingAFolderMovesTheSavedAudioAndChangesDirPath() throws Exception {
        // Writes 3 bytes so the later length check tells a moved file from an empty one.
        File oldDir = new File(FileUtils.dirPath(app));
        File saved = new File(oldDir, "lesson.mp3");
        FileOutputStream out = new FileOutputStream(saved);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // A folder on another file system than the app's own, where a rename can't move a file.
        File newDir = new File("/dev/shm", "music" + System.nanoTime());
        newDir.mkdirs();

        // Tapping the row starts DirChooser for 102, opened at the current folder.
        fragment.findPreference("CACHE_PATH").performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // The request code is Config.REQUEST_DIRECTORY.
        assertEquals(Config.REQUEST_DIRECTORY, chooser.requestCode);

        // Fakes the chooser's reply, passing the chosen folder's path.
        shadowOf(activity).receiveResult(chooser.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, newDir.getPath()));
        idle();
        // Choosing a folder asks for confirmation before anything moves.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(saved.exists());
        assertEquals(3, new File(newDir, "lesson.mp3").length());
        // The new folder is now what FileUtils.dirPath returns.
        assertEquals(newDir.getPath(), FileUtils.dirPath(app));
        // Later downloads land in the new folder.
        assertEquals(newDir.getPath() + "/a.mp3", FileUtils.filePath(app, "http://127.0.0.1/audio/a.mp3"));
        // Deletes the temporary folder; this runs only if every check above passed.
        FileUtils.deleteDir(newDir);
    }

    @Test
    public void resetDataRemovesTheDatabaseFileAndDateSync() {
        // Creates an empty app.db where the app keeps its database, so its absence afterwards
        // shows the reset deleted it.
        File db = app.getDatabasePath("app.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(db, null).close();
        StorageUtil.storeString(app, "DATE_SYNC", "Sun Mar 25 10:00:00 GMT 2018");

        fragment.findPreference("RESET_DATA").performClick();
        // The reset dialog is a support AlertDialog, so it is fetched through ShadowDialog rather
        // than ShadowAlertDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(db.exists());
        // With a null default, loadString returns null once the key has been removed.
        assertNull(StorageUtil.loadString(app, "DATE_SYNC", null));
    }

    @Test
    public void hideDefinitionOnMakesAListTapShowTheMeaning() throws Exception {
        SwitchPreferenceCompat hide = (SwitchPreferenceCompat) fragment.findPreference("HIDE_DEFINITION");
        // The switch starts off, so a single click turns it on.
        assertFalse(hide.isChecked());
        hide.performClick();

        // Third tab, "English Proverbs." (table 26): a tap now shows the meaning instead of speaking.
        click(tabList(launcher.get(), 2), 10);
        MainActivity proverbs = follow(MainActivity.class);
        ListView rows = (ListView) proverbs.findViewById(android.R.id.list);
        click(rows, 0);
        AlertDialog meaning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(meaning.isShowing());
        // The dialog is titled with the tapped row's title.
        assertEquals(((JSONObject) rows.getAdapter().getItem(0)).getString("title"),
                shadowOf(meaning).getTitle().toString());
    }

    @Test
    public void nightModeOnRecreatesTheLauncherInNightMode() {
        TabActivity first = launcher.get();
        fragment.findPreference("NIGHT_MODE").performClick();
        idle();

        // The launcher opened settings for a result with REQUEST_NIGHT_MODE, and that result is
        // what makes it rebuild.
        ShadowActivity.IntentForResult settings = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(Config.REQUEST_NIGHT_MODE, settings.requestCode);
        shadowOf(first).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        // A different TabActivity instance shows the launcher was recreated rather than reused.
        assertNotSame(first, launcher.get());
        // Only the night bits of uiMode are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                launcher.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
