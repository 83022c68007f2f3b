/*
 * Shows one list of JSON rows read from the local database for the table index given in the
 * launching intent, with search filtering, a favorites toggle on the floating button, deletes,
 * edits, and tap to play, speak or show a meaning. initViews reads the intent extras, sets up an
 * empty ItemAdapter, attaches the listeners and starts GetDataAsyncTask. That task queries
 * DatabaseIO off the UI thread and refills both the adapter and its filterList. Deletes, edits and
 * favorite toggles end by starting a new GetDataAsyncTask, which reads the shared fields
 * tableIndex, jsonObject and favorite.
 */
package com.norvotia.bbc;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotia.bbc.adapter.ItemAdapter;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.dialog.StoreDialog;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.listener.LVScrollListener;
import com.norvotia.bbc.parent.BASEActivity;
import com.norvotia.bbc.util.Connectivity;
import com.norvotia.bbc.util.DialogUtil;
import com.norvotia.bbc.util.MUtil;
import com.norvotia.bbc.util.SpeechUtil;
import com.norvotia.bbc.util.StorageUtil;
import com.norvotia.bbc.util.UIUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemActivity extends BASEActivity implements KEYConstants
{
    private static final String TAG = ItemActivity.class.getSimpleName();

    @BindView(android.R.id.list)
    ObservableListView mListView;

    @BindView(R.id.adsView)
    LinearLayout adsView;

    @BindView(android.R.id.empty)
    ProgressBar progressBar;

    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Parsed EXTRAS of the launching intent, set only when tableIndex is not 17, 19 or 99;
     * doInBackground reads its id or title, so it can stay null for those three indexes.
     */
    private JSONObject jsonObject;

    private ItemAdapter itemAdapter;

    /**
     * Chooses the query, title, toasts and tap behaviour; it stays 17 when the intent has no
     * extras, and a bundle without TABLE_INDEX gives 0 from getInt.
     */
    private int tableIndex = 17;

    /**
     * When true, loads pass it to getItems and the button shows the list icon; onPostExecute
     * resets it to false when a favorites load comes back empty.
     */
    private boolean favorite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        // The search view may be absent, so the listener is attached only when one is found.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        if (null != searchView)
            searchView.setOnQueryTextListener(onQueryTextListener);

        // The edit item, which drives the bulk delete below, is shown only for table index 99.
        if (tableIndex == 99)
            menu.findItem(R.id.menu_edit).setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == R.id.menu_edit)
        {
            try
            {
                // The item's checked state works as a two-step toggle: the first tap shows row
                // checkboxes and swaps to the delete icon, and the second tap asks to delete the
                // checked rows.
                if (!item.isChecked())
                {
                    item.setIcon(R.drawable.ic_action_delete);
                    itemAdapter.showCheckBox(true);
                    item.setChecked(true);
                }
                else
                {
                    AlertDialog dialog = DialogUtil.deleteDialog(this, getString(R.string.delete_audio_message), new CallbackListener.DialogListener()
                    {
                        @Override
                        public void onCallback(String result)
                        {
                            try
                            {
                                // "Deleted" is shown only when a row was checked and every
                                // deletion succeeded.
                                boolean delete = true;
                                boolean checked = false;
                                // Walks the adapter's jsonObjects list and deletes, by its id,
                                // each row whose checked key is true.
                                for (JSONObject jsonObject : itemAdapter.jsonObjects)
                                {
                                    if (jsonObject.has("checked") && jsonObject.getBoolean("checked"))
                                    {
                                        checked = true;
                                        delete &= DatabaseIO.database(getApplicationContext()).deleteOwnWord(jsonObject.getInt("id"));
                                    }
                                }

                                if (checked && delete)
                                    MUtil.toastMessage(getApplicationContext(), "Deleted");

                                // The menu item is reset and the list reloaded even when nothing
                                // was checked or a deletion failed.
                                itemAdapter.showCheckBox(false);
                                item.setIcon(R.drawable.ic_action_edit);
                                item.setChecked(false);

                                new GetDataAsyncTask().execute(getApplicationContext());
                            }
                            catch (Exception ignored) {}
                        }
                    });

                    if (dialog != null)
                        dialog.show();
                }
            }
            catch (Exception ignored) {}
        }

        // The superclass result is returned for every item, including the handled edit item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish()
    {
        // Always returns RESULT_CANCELED with the launching intent.
        setResult(RESULT_CANCELED, getIntent());
        super.finish();
    }

    private void initViews()
    {
        // The pull-to-refresh gesture is turned off for this screen.
        swipeRefreshLayout.setEnabled(false);

        // Must run before the adapter and the first load so that tableIndex and jsonObject are
        // already set.
        getExtras();

        itemAdapter = new ItemAdapter(this, R.layout.main_list_item, new ArrayList<JSONObject>());
        mListView.setAdapter(itemAdapter);
        // The progress bar serves as the empty view, so it shows whenever the list has no rows,
        // including during the first load.
        mListView.setEmptyView(progressBar);

        // Listeners are attached on the UI thread before the first load starts.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                configViews();
            }
        });

        new GetDataAsyncTask().execute();
    }

    private void configViews()
    {
        // The activity itself is passed as the scroll callbacks, so BASEActivity must implement
        // that interface.
        mListView.setScrollViewCallbacks(this);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setOnScrollListener(new LVScrollListener(new LVScrollListener.OnScrollListener()
        {
            @Override
            public void onScrollUp()
            {
                floatingActionButton.hide();
            }

            @Override
            public void onScrollDown()
            {
                // Index 24 never shows the button on scroll, in line with onPostExecute, which
                // keeps it hidden there.
                if (tableIndex != 24)
                    floatingActionButton.show();
            }
        }));

        itemAdapter.setAdapterCallback(new CallbackListener.ItemClickCallback()
        {
            @Override
            public void onCallback(int resource, int position)
            {
                try
                {
                    final JSONObject jsonObject = itemAdapter.getItem(position);
                    if (jsonObject != null)
                    {
                        switch (resource)
                        {
                            case R.id.item_delete:
                                AlertDialog dialog = DialogUtil.deleteDialog(ItemActivity.this, getString(R.string.delete_audio_message), new CallbackListener.DialogListener()
                                {
                                    @Override
                                    public void onCallback(String result)
                                    {
                                        try
                                        {
                                            // The list is reloaded only when this single delete
                                            // succeeds; a failure just shows a toast.
                                            if (DatabaseIO.database(getApplicationContext()).deleteOwnWord(jsonObject.getInt("id")))
                                            {
                                                MUtil.toastMessage(getApplicationContext(), "Deleted");
                                                new GetDataAsyncTask().execute(getApplicationContext());
                                            }
                                            else
                                                MUtil.toastMessage(getApplicationContext(), "Error. Please try again");
                                        }
                                        catch (Exception ignored) {}
                                    }
                                });

                                if (dialog != null)
                                    dialog.show();

                                break;
                            case R.id.item_update:
                                // The text to edit comes from meaning when HIDE_DEFINITION is set,
                                // otherwise from desc with "Definition: " removed, so "Definition:
                                // a word" becomes "a word".
                                String field = StorageUtil.loadBool(getApplicationContext(), "HIDE_DEFINITION", false) ? "meaning" : "desc";
                                StoreDialog storeDialog = StoreDialog.newInstance(jsonObject.getInt("id"), jsonObject.getString("title"), jsonObject.getString(field).replace("Definition: ", ""), true);
                                storeDialog.setDialogListener(new CallbackListener.DialogListener()
                                {
                                    @Override
                                    public void onCallback(String result)
                                    {
                                        // The list is reloaded whatever the dialog reports back.
                                        new GetDataAsyncTask().execute(getApplicationContext());
                                    }
                                });

                                if (storeDialog != null)
                                    storeDialog.show(getSupportFragmentManager(), "show");

                                break;
                        }
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap flips favorite and reloads; the favorite icon shows while everything is
                // listed, and the list icon while only favorites are shown.
                favorite = !favorite;
                UIUtil.setImageResource(floatingActionButton, !favorite ? R.drawable.ic_fab_favorite : R.drawable.ic_fab_list);
                new GetDataAsyncTask().execute(getApplicationContext());
            }
        });
    }

    private void getExtras()
    {
        try
        {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                tableIndex = bundle.getInt("TABLE_INDEX");

                // Indexes 17, 19 and 99 get fixed titles and need no EXTRAS; any other index
                // parses EXTRAS as JSON and takes its title, and a missing or malformed EXTRAS
                // throws, is printed, and leaves jsonObject unset.
                if (tableIndex == 17 || tableIndex == 19 || tableIndex == 99)
                    setTitle(tableIndex == 17 ? "Most Common Phrase" : tableIndex == 19 ? "Most Common Words" : "Your Vocabulary");
                else
                {
                    jsonObject = new JSONObject(bundle.getString("EXTRAS"));
                    setTitle(jsonObject.getString("title"));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads rows for the current tableIndex and favorite; any Context passed to execute is not
     * read, and getApplicationContext is used instead.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, ArrayList<JSONObject>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The button stays hidden during the load and is shown again only by onPostExecute,
            // when rows arrive for an index other than 24 or when a favorites load comes back
            // empty.
            floatingActionButton.setVisibility(View.GONE);
            if (tableIndex == 17 || tableIndex == 18)
                MUtil.toastMessage(getApplicationContext(), getString(R.string.touch_phrase_audio_message));

            if (tableIndex == 19 || tableIndex == 20)
                MUtil.toastMessage(getApplicationContext(), getString(R.string.touch_word_audio_message));
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(Context... contexts)
        {
            try
            {
                // Picks the key passed to getItems: 18, 20 and 24 use the EXTRAS id as text, 23
                // uses its title, 99 an empty string and every other index "999"; with index 18
                // and EXTRAS {"id":5,...} the key is "5".
                switch (tableIndex)
                {
                    case 18:
                    case 20:
                    case 24:
                        return DatabaseIO.database(getApplicationContext()).getItems(tableIndex, Integer.toString(jsonObject.getInt("id")), favorite);
                    case 23:
                        return DatabaseIO.database(getApplicationContext()).getItems(tableIndex, jsonObject.getString("title"), favorite);
                    case 99:
                        return DatabaseIO.database(getApplicationContext()).getItems(tableIndex, "", favorite);
                    default:
                        return DatabaseIO.database(getApplicationContext()).getItems(tableIndex, "999", favorite);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Any exception, such as a null jsonObject, gives null, which onPostExecute handles
            // like an empty result.
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<JSONObject> items)
        {
            super.onPostExecute(items);
            try
            {
                // An empty result in favorites mode switches back to the full-list state and icon
                // and loads the full list, as after deleting the last favorite. Otherwise the rows
                // are cleared, as after deleting the last word.
                if (items == null || items.size() == 0)
                {
                    // favorite is cleared before the reload so the new task queries the full list;
                    // this cannot repeat, because an empty full list takes the else branch.
                    if (favorite)
                    {
                        favorite = !favorite;

                        floatingActionButton.setVisibility(View.VISIBLE);
                        MUtil.toastMessage(getApplicationContext(), getString(R.string.favorite_item_not_found));
                        UIUtil.setImageResource(floatingActionButton, R.drawable.ic_fab_favorite);
                        new GetDataAsyncTask().execute();
                    }
                    else
                    {
                        itemAdapter.clear();
                        itemAdapter.filterList.clear();
                        MUtil.toastMessage(getApplicationContext(), getString(R.string.item_not_found));
                    }
                }
                else
                {
                    // The shown rows and filterList are both replaced so that later search
                    // filtering works on the new data.
                    itemAdapter.clear();
                    itemAdapter.filterList.clear();
                    itemAdapter.addAll(items);
                    itemAdapter.filterList.addAll(items);
                    itemAdapter.setTableIndex(tableIndex);
                    itemAdapter.notifyDataSetChanged();

                    if (tableIndex != 24)
                        floatingActionButton.setVisibility(View.VISIBLE);
                }

                // Runs after every load, empty or not, unless an earlier step threw.
                admobBanner(getApplicationContext(), adsView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Submitting adds nothing, since filtering already follows every text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            itemAdapter.filter(newText);
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id)
        {
            try
            {
                // Indexes 23, 24 and 99 work on local data: with HIDE_DEFINITION set they show the
                // meaning dialog, only if the row has a meaning, and otherwise they speak the
                // title. Every other index streams the row's audio value, which needs a
                // connection.
                switch (tableIndex)
                {
                    case 23:
                    case 24:
                    case 99:
                    {
                        final boolean hideDefinition;
                        try
                        {
                            hideDefinition = StorageUtil.loadBool(getApplicationContext(), "HIDE_DEFINITION", false);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // If the preference cannot be read, the tap is ignored.
                            return;
                        }

                        JSONObject jsonObject = itemAdapter.getItem(position);
                        if (hideDefinition)
                        {
                            if (jsonObject.has("meaning"))
                            {
                                AlertDialog alertDialog = DialogUtil.meaningDialog(ItemActivity.this, jsonObject.getString("title"), jsonObject.getString("meaning"));
                                if (alertDialog != null)
                                    alertDialog.show();
                            }
                        }
                        else
                        {
                            SpeechUtil speechUtil = SpeechUtil.getInstance(getApplicationContext());
                            if (speechUtil != null)
                                speechUtil.say(jsonObject.getString("title"));
                        }

                        break;
                    }
                    default:
                    {
                        if (Connectivity.isConnected(getApplicationContext()))
                        {
                            JSONObject jsonObject = itemAdapter.getItem(position);
                            // A new player is created per tap, and playback starts only from
                            // onPrepared after asynchronous preparation. It is released when its
                            // clip ends or fails.
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(jsonObject.getString("audio"));
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                            {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer)
                                {
                                    mediaPlayer.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer)
                                {
                                    // The player is released here once its clip finishes playing.
                                    mediaPlayer.release();
                                }
                            });
                        }
                        else
                            MUtil.toastMessage(getApplicationContext(), getString(R.string.no_connection_message));

                        break;
                    }
                }
            }
            catch (Exception ignored) {}
        }
    };
}
