/*
 * Robolectric tests for the list of words the user stores, opened from drawer row 2, and for the
 * dialog that adds or edits one. Words are put in through the database directly with addWords or
 * through the dialog, and the list shows the newest first. openVocabulary opens the list and waits
 * for its FAB to be wired; save fills a dialog found by fragment tag ("store" from the reader,
 * "show" from the list) and presses its save button. The tests cover refused empty fields, adding
 * and editing, and bulk delete with check boxes, including deletes made while only favourites are
 * shown.
 */
package com.norvotia.bbc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotia.bbc.database.DatabaseIO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Your Vocabulary (drawer row 2, ItemActivity 99) and the StoreDialog that adds and edits words. */
public class OwnWordsTest extends AppTestBase {

    /** The drawer's "Your Vocabulary" row, once its list's clicks are wired. */
    private ItemActivity openVocabulary(TabActivity tab) throws Exception {
        // The drawer is a ListView; row 2 is the vocabulary entry.
        click((ListView) tab.findViewById(R.id.left_drawer), 2);
        final ItemActivity words = follow(ItemActivity.class);
        // A FAB with a click listener is taken as the sign the screen has finished loading.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((FloatingActionButton) words.findViewById(R.id.fab)).hasOnClickListeners();
            }
        });
        return words;
    }

    /**
     * Looked up on each call, so it returns whatever list the screen holds at that moment.
     */
    private static ListView list(ItemActivity words) {
        return (ListView) words.findViewById(android.R.id.list);
    }

    /**
     * Reads the "title" key of each adapter item, top to bottom, so the order shows newest first.
     */
    private static List<String> titles(ItemActivity words) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(words).getAdapter().getCount(); i++) {
            titles.add(((JSONObject) list(words).getAdapter().getItem(i)).getString("title"));
        }
        return titles;
    }

    /** Types into the open StoreDialog and presses Save. */
    private static void save(FragmentActivity activity, String tag, String title, String definition) {
        // The fragment must already be shown under this tag; a missing one gives null and the cast
        // then fails.
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        ((EditText) view.findViewById(R.id.title)).setText(title);
        ((EditText) view.findViewById(R.id.definition)).setText(definition);
        // Despite its id, this is the dialog's save button; idle lets the save and its toast
        // finish.
        view.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    /**
     * Each word gets the definition "about " plus its title, e.g. "about alpha", which the edit
     * test reads back.
     */
    private void addWords(String... titles) {
        for (String title : titles) {
            DatabaseIO.database(app).insertOrUpdateWord(-1, title, "about " + title, false);
        }
    }

    /**
     * A word stored in the database after the list closed, then one added from the reader, both
     * appear when the list reopens, with the newer one on top.
     */
    @Test
    public void wordAddedWhileReadingIsOnTopOfYourVocabulary() throws Exception {
        TabActivity tab = startApp();
        ItemActivity words = openVocabulary(tab);
        assertEquals("Your Vocabulary", words.getTitle().toString());
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
        words.finish();
        // Written straight to the database, so it is older than the word added next.
        addWords("earlier");

        // Tab 0 row 0 opens a lesson in DetailActivity, whose FAB opens the add dialog.
        ListView lessons = tabList(tab, 0);
        click(lessons, 0);
        final DetailActivity reader = follow(DetailActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.findViewById(R.id.fab).hasOnClickListeners();
            }
        });
        reader.findViewById(R.id.fab).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("store");
        assertEquals("Add a word", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());

        // Empty fields are refused and the dialog stays open.
        save(reader, "store", "", "a happy accident");
        assertEquals("Please insert title", ShadowToast.getTextOfLatestToast());
        save(reader, "store", "serendipity", "");
        assertEquals("Please insert definition", ShadowToast.getTextOfLatestToast());
        // The same fragment is still registered under "store", so neither refusal closed the
        // dialog.
        assertEquals(dialog, reader.getSupportFragmentManager().findFragmentByTag("store"));

        save(reader, "store", "serendipity", "a happy accident");
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        // A successful save removes the fragment.
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("store"));
        reader.finish();

        words = openVocabulary(tab);
        assertEquals(Arrays.asList("serendipity", "earlier"), titles(words));
        View row = list(words).getAdapter().getView(0, null, list(words));
        // The stored definition is shown with a "Definition: " prefix.
        assertEquals("Definition: a happy accident", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
    }

    /**
     * With "alpha" then "beta" stored, newest first puts beta at 0 and alpha at 1.
     */
    @Test
    public void editFromTheRowMenuChangesTheDefinition() throws Exception {
        addWords("alpha", "beta");
        ItemActivity words = openVocabulary(startApp());

        // Row 1 is "alpha" (newest first); its overflow menu → Edit.
        list(words).getAdapter().getView(1, null, list(words)).findViewById(R.id.overflowButton).performClick();
        idle();
        // The row's overflow menu is a popup whose content is a ListView; item 0 is Edit.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();

        View view = ((DialogFragment) words.getSupportFragmentManager().findFragmentByTag("show")).getView();
        assertEquals("Edit the word", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("alpha", ((EditText) view.findViewById(R.id.title)).getText().toString());
        assertEquals("about alpha", ((EditText) view.findViewById(R.id.definition)).getText().toString());

        // Same title and a new definition; the list keeps its order and the item's "desc" gets the
        // prefixed text.
        save(words, "show", "alpha", "the first letter");
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("beta", "alpha"), titles(words));
        assertEquals("Definition: the first letter", ((JSONObject) list(words).getAdapter().getItem(1)).getString("desc"));
    }

    /**
     * The edit button toggles check boxes on its first press and asks to delete on its second; the
     * FAB shows favourites only.
     */
    @Test
    public void bulkDeleteRemovesOnlyTheCheckedWords() throws Exception {
        // Shown newest first: four, three, two, one, so positions 1 and 3 are "three" and "one".
        addWords("one", "two", "three", "four");
        ItemActivity words = openVocabulary(startApp());
        View edit = words.findViewById(R.id.menu_edit);

        // First press shows the boxes; tick "three" and "one".
        edit.performClick();
        idle();
        ListView list = list(words);
        for (int position : new int[]{1, 3}) {
            CheckBox box = (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox);
            assertEquals(View.VISIBLE, box.getVisibility());
            box.performClick();
        }

        // Second press asks, then deletes.
        edit.performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Only the two ticked words went; the rest keep their order.
        assertEquals(Arrays.asList("four", "two"), titles(words));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.checkBox).getVisibility());
        assertFalse(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());

        // In favourites, deleting the last favourite shows the words that are left.
        list.getAdapter().getView(1, null, list).findViewById(R.id.favoriteButton).performClick();
        words.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(Arrays.asList("two"), titles(words));
        edit.performClick();
        idle();
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox).performClick();
        edit.performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With the only favourite deleted, the list shows the remaining word "four" and not an
        // empty favourites list.
        assertEquals(Arrays.asList("four"), titles(words));

        // Nothing ticked reports nothing; ticking the last one empties the list.
        int toasts = ShadowToast.shownToastCount();
        // First pass ticks nothing, second ticks position 0, the last word left.
        for (int[] ticks : new int[][]{{}, {0}}) {
            edit.performClick();
            idle();
            for (int position : ticks) {
                list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox).performClick();
            }
            edit.performClick();
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            if (ticks.length == 0) assertEquals(toasts, ShadowToast.shownToastCount());
        }
        // The last word deleted leaves the adapter empty.
        assertEquals(0, list.getAdapter().getCount());
    }
}
