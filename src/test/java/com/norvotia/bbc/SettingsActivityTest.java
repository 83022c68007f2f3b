package com.norvotia.bbc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.fragment.SettingsFragment;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.StorageUtil;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void choosingAFolderMovesTheSavedAudioAndChangesDirPath() throws Exception {
        File oldDir = new File(FileUtils.dirPath(app));
        File saved = new File(oldDir, "lesson.mp3");
        FileOutputStream out = new FileOutputStream(saved);
        out.write(new byte[]{1, 2, 3});
        out.close();
        File newDir = app.getDir("music", Context.MODE_PRIVATE);

        // Tapping the row starts DirChooser for 102, opened at the current folder.
        fragment.findPreference("CACHE_PATH").performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(Config.REQUEST_DIRECTORY, chooser.requestCode);

        shadowOf(activity).receiveResult(chooser.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, newDir.getPath()));
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(saved.exists());
        assertEquals(3, new File(newDir, "lesson.mp3").length());
        assertEquals(newDir.getPath(), FileUtils.dirPath(app));
        // Later downloads land in the new folder.
        assertEquals(newDir.getPath() + "/a.mp3", FileUtils.filePath(app, "http://127.0.0.1/audio/a.mp3"));
    }

    @Test
    public void resetDataRemovesTheDatabaseFileAndDateSync() {
        File db = app.getDatabasePath("app.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(db, null).close();
        StorageUtil.storeString(app, "DATE_SYNC", "Sun Mar 25 10:00:00 GMT 2018");

        fragment.findPreference("RESET_DATA").performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(db.exists());
        assertNull(StorageUtil.loadString(app, "DATE_SYNC", null));
    }

    @Test
    public void hideDefinitionSwitchStoresItsValue() {
        SwitchPreferenceCompat hide = (SwitchPreferenceCompat) fragment.findPreference("HIDE_DEFINITION");
        assertFalse(hide.isChecked());
        hide.performClick();
        assertTrue(hide.isChecked());
        assertTrue(StorageUtil.loadBool(app, "HIDE_DEFINITION", false));

        // A new settings screen shows the stored value.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment shown = (SettingsFragment) again.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(((SwitchPreferenceCompat) shown.findPreference("HIDE_DEFINITION")).isChecked());
    }
}
