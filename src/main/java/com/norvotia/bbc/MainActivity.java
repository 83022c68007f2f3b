/*
 * Shows one table of JSON records, picked by the launching intent's "TABLE_INDEX", in a filterable
 * list and routes each tap by that table number. The fields tableIndex and favorite are shared by
 * the listeners and background tasks. GetDataAsyncTask reads rows from DatabaseIO and fills the
 * adapter. It then shows the rows as returned or hands them to SortAsyncTask, which reorders
 * mainAdapter.jsonObjects in place before refilling filterList. Taps can start playback and
 * DetailActivity, open ItemActivity or ContentActivity, speak a word, or show a meaning dialog.
 * Sorting applies only to tables numbered below 18.
 */
package com.norvotia.bbc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotia.bbc.adapter.MainAdapter;
import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.common.EntryItem;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.listener.LVScrollListener;
import com.norvotia.bbc.parent.BASEActivity;
import com.norvotia.bbc.player.PlayerService;
import com.norvotia.bbc.util.DialogUtil;
import com.norvotia.bbc.util.MUtil;
import com.norvotia.bbc.util.SpeechUtil;
import com.norvotia.bbc.util.StorageUtil;
import com.norvotia.bbc.util.UIUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

/**
 * The activity registers itself as the list's scroll callback in configView, so BASEActivity is
 * expected to provide those callbacks along with the ad helpers used here.
 */
public class MainActivity extends BASEActivity {

    private static final String TAG = "MainActivity";
    @BindView(android.R.id.list)
    ObservableListView mListView;
    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;
    @BindView(android.R.id.empty)
    ProgressBar progressBar;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.adsView)
    LinearLayout adsView;
    private MainAdapter mainAdapter;
    /**
     * Registered with PlayerService just before DetailActivity is opened and removed in onDestroy.
     * Any callback from the service closes this screen, whatever status it carries.
     */
    CallbackListener.ActivityListener onActivityListener = new CallbackListener.ActivityListener() {
        @Override
        public void onCallback(boolean status) {
            finish();
        }
    };

    /**
     * Defaults to 1 and is replaced in getExtras. It picks the database table, the title entry,
     * the tap behaviour and whether sorting and the floating button are offered.
     */
    private int tableIndex = 1;
    /**
     * When false, every row is loaded. When true, getLessons is asked for favorites only. The
     * floating button flips it, and an empty favorites result flips it back.
     */
    private boolean favorite;


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Java matches the explicit cases first even though default is written first. Any
                // table not listed below, such as 1 to 17, 19 or 21, takes the playback branch.
                switch (tableIndex) {
                    default: {
                        PlayerService playerService = PlayerService.getInstance();
                        // With no running PlayerService the tap does nothing: no ad, no saved
                        // index, no screen change.
                        if (playerService == null)
                            break;
                        showAdmobInterstitialAd();
                        // Registered before DetailActivity starts, so a callback from the player
                        // can finish this list screen.
                        playerService.registerCallbackActivityListener(onActivityListener);
                        JSONObject jsonObject = mainAdapter.getItem(position);
                        if (jsonObject != null) {
                            // The tapped position is saved under "audioIndex", so it is read
                            // against the "recent" list stored just below.
                            StorageUtil.storeInt(getApplicationContext(), "audioIndex", position);
                            ArrayList<JSONObject> jsonObjects = new ArrayList<>(mainAdapter.jsonObjects);
                            // Saves a copy of the whole current list as "recent" on a background
                            // thread, so the UI thread is not blocked before the detail screen
                            // starts and a reload meanwhile cannot change what is saved.
                            new WriteDataAsyncTask().execute(jsonObjects);
                            Intent intent = new Intent(getApplicationContext(),
                                    DetailActivity.class);
                            intent.putExtra("EXTRAS", jsonObject.toString());
                            // MAIN_REQUEST_DETAIL must match onActivityResult, which reloads the list
                            // when the detail screen returns RESULT_OK.
                            startActivityForResult(intent, Config.MAIN_REQUEST_DETAIL);
                        }
                    }
                    break;
                    case 18:
                    case 20:
                    case 23:
                    case 24:
                        // Any failure here, for example a null record at toString, is swallowed,
                        // and the tap simply does nothing.
                        try {
                            showAdmobInterstitialAd();
                            JSONObject jsonObject = mainAdapter.getItem(position);
                            Intent intent = new Intent(getApplicationContext(), ItemActivity.class);
                            intent.putExtra("TABLE_INDEX", tableIndex);
                            intent.putExtra("EXTRAS", jsonObject.toString());
                            startActivity(intent);
                        } catch (Exception ex) {
                        }
                        break;
                    case 22:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                        try {
                            // With HIDE_DEFINITION on, a tap shows the record's "meaning" in a
                            // dialog, and nothing happens if the record has no "meaning". With it
                            // off, the title is spoken through SpeechUtil instead.
                            boolean hide = StorageUtil.loadBool(getApplicationContext(), "HIDE_DEFINITION", false);
                            JSONObject jsonObject = mainAdapter.getItem(position);
                            if(hide)
                            {
                                if(jsonObject.has("meaning"))
                                {
                                     AlertDialog dialog = DialogUtil.meaningDialog(MainActivity.this, jsonObject.getString("title"),
                                            jsonObject.getString("meaning"));
                                    if(dialog != null)
                                         dialog.show();
                                }
                            }else {
                                SpeechUtil speechUtil = SpeechUtil.getInstance(getApplicationContext());
                                if (speechUtil != null)
                                    speechUtil.say(jsonObject.getString("title"));
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    case 32:
                    case 33:
                    case 34:
                        try {
                            showAdmobInterstitialAd();
                            JSONObject jsonObject = mainAdapter.getItem(position);
                            Intent intent = new Intent(getApplicationContext(), ContentActivity.class);
                            intent.putExtra("TABLE_INDEX", tableIndex);
                            intent.putExtra("EXTRAS", jsonObject.toString());
                            startActivity(intent);
                        } catch (Exception ex) {
                        }
                        break;
                    case 35:
                        try {
                            JSONObject jsonObject = mainAdapter.getItem(position);
                            DatabaseIO databaseIO = DatabaseIO.database(getApplicationContext());
                            // Table 35 fetches its text by the record's "id" from the same table.
                            // Null or empty content shows no dialog.
                            String content = databaseIO.getContentWithId(jsonObject.getInt("id"),
                                    tableIndex);

                            if (!TextUtils.isEmpty(content))
                            {
                                DialogUtil.meaningDialog(MainActivity.this, content).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        this.initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Each change to the search text goes straight to mainAdapter.filter, so filtering works
        // on whatever filterList the last load or sort left behind.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        if (searchView != null)
            searchView.setOnQueryTextListener(onQueryTextListener);

        // The sort entry is made visible only for tables below 18, the same range in which
        // SortAsyncTask actually reorders rows.
        if(tableIndex < 18)
            menu.findItem(R.id.menu_sort).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort:
                // The try covers only building and showing the dialog. The callback below runs
                // later, when a choice is made, outside this try.
                try {
                    Dialog dialog = DialogUtil.sortDialog(MainActivity.this, new CallbackListener.DialogListener() {
                        @Override
                        public void onCallback(String data) {
                            // A new sort runs only when the choice differs from the stored
                            // SORT_TYPE. The choice is stored right after the task is launched, so
                            // later loads reuse it.
                            int sortType = StorageUtil.loadInt(getApplicationContext(), "SORT_TYPE", 0);
                            int sortTypeIndex = Integer.valueOf(data);
                            if (sortType != sortTypeIndex) {
                                new SortAsyncTask().execute(sortTypeIndex);
                                StorageUtil.storeInt(getApplicationContext(), "SORT_TYPE", sortTypeIndex);
                            }
                        }
                    });
                    if (dialog != null)
                        dialog.show();
                } catch (Exception ex) {
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false on submit and on change leaves the SearchView's own handling in
            // place. Filtering already happens as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            mainAdapter.filter(newText);
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // Unregistering stops the player from calling back into a destroyed activity and keeps
            // the service from holding a reference to it.
            PlayerService playerService = PlayerService.getInstance();
            if (playerService != null)
                playerService.unRegisterCallbackListener(onActivityListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload happens only when DetailActivity returns RESULT_OK for this request code. Other
        // results leave the list as it was.
        if (requestCode == Config.MAIN_REQUEST_DETAIL) {
            if (resultCode == RESULT_OK) {
                // No Context is passed because doInBackground ignores its arguments and takes the
                // application context itself.
                new GetDataAsyncTask().execute();
            }
        }
    }

    private void initViews() {
        // Pull-to-refresh is turned off, so reloads come only from getExtras, the floating button
        // and onActivityResult.
        swipeRefreshLayout.setEnabled(false);
        // The adapter starts empty, so the ProgressBar set as the empty view stays on screen until
        // a load puts rows in.
        mainAdapter = new MainAdapter(this, R.layout.main_list_item, new ArrayList<JSONObject>());
        mListView.setAdapter(mainAdapter);
        mListView.setEmptyView(progressBar);

        // onCreate already runs on the UI thread, so this Runnable runs at once and the listeners
        // are attached before getExtras starts a load.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                configView();
            }
        });
        getExtras();
    }

    private void configView() {
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setScrollViewCallbacks(this);
        mListView.setOnScrollListener(new LVScrollListener(new LVScrollListener.OnScrollListener() {
            @Override
            public void onScrollUp() {
                floatingActionButton.hide();
            }

            @Override
            public void onScrollDown() {
                // Scrolling down shows the button again except in these tables. The list must
                // match showActionButton, or scrolling would reveal a button that loading keeps
                // hidden.
                switch (tableIndex) {
                    case 18:
                    case 20:
                    case 23:
                    case 25:
                    case 27:
                    case 32:
                    case 34:
                        return;
                    default:
                        floatingActionButton.show();
                }
            }
        }));
    }

    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Bundle.getInt returns 0 when "TABLE_INDEX" is absent from a non-null bundle.
                // Without any extras, tableIndex stays 1 and nothing loads, leaving the progress
                // bar showing.
                tableIndex = bundle.getInt("TABLE_INDEX");
                new GetDataAsyncTask().execute(this);
            }
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling switches between all rows and favorites. The icon shows the mode
                    // the next tap will switch to: the list icon while favorites are shown, the
                    // favorite icon otherwise.
                    favorite = !favorite;
                    UIUtil.setImageResource(floatingActionButton, !favorite ? R.drawable.ic_fab_favorite : R.drawable.ic_fab_list);
                    new GetDataAsyncTask().execute(getApplicationContext());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads rows for the current tableIndex and favorite flag off the UI thread, then refills the
     * adapter on it.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, ArrayList<JSONObject>> {

        @Override
        protected ArrayList<JSONObject> doInBackground(Context... context) {
            try {
                DatabaseIO database = DatabaseIO.database(getApplicationContext());
                // tableIndex and favorite are read when the task runs, not when it was created, so
                // a toggle that lands before this point changes what is fetched.
                return database.getLessons(tableIndex, favorite);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A failed query returns null, which onPostExecute treats the same as an empty result.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The button is hidden for the whole load. It comes back through showActionButton
                // or the empty-favorites branch, and otherwise stays hidden.
                floatingActionButton.setVisibility(View.GONE);
                // Tables 1 to 17 map to Config.items at tableIndex - 1, so table 1 reads index 0.
                // Later tables map to Config.mores at tableIndex - 16, so 18 reads index 2 and 35
                // reads index 19. A failed lookup is caught and leaves the title unchanged.
                EntryItem entryItem = tableIndex < 18 ?
                        (EntryItem) Config.items.get(tableIndex - 1) : (EntryItem) Config.mores.get(tableIndex - 16);
                setTitle(entryItem.getTitle());
                if (tableIndex == 23 || tableIndex == 24)
                    MUtil.toastMessage(getApplicationContext(), getString(R.string.touch_to_detail_message));
                if (tableIndex == 35) {
                    MUtil.toastMessage(getApplicationContext(), getString(R.string.touch_mean_message));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            try {
                // On an empty result neither adapter list is cleared, so whatever was shown before
                // stays on screen.
                if (jsonObjects == null || jsonObjects.size() == 0) {
                    // An empty favorites view falls back to normal mode, with favorite set to
                    // false and the favorite icon restored. No new load runs, so the earlier full
                    // list stays visible.
                    if (favorite) {
                        favorite = !favorite;
                        MUtil.toastMessage(getApplicationContext(), getString(R.string.favorite_item_not_found));
                        UIUtil.setImageResource(floatingActionButton, R.drawable.ic_fab_favorite);
                        floatingActionButton.setVisibility(View.VISIBLE);
                    } else
                        MUtil.toastMessage(getApplicationContext(), getString(R.string.item_not_found));
                } else {
                    // Both lists are cleared, but only jsonObjects is refilled here. filterList is
                    // refilled below when unsorted, or by SortAsyncTask.onPostExecute after
                    // sorting, so the search always filters the final order.
                    mainAdapter.jsonObjects.clear();
                    mainAdapter.filterList.clear();
                    mainAdapter.jsonObjects.addAll(jsonObjects);
                    mainAdapter.setTableIndex(tableIndex);
                    final int sortType = StorageUtil.loadInt(getApplicationContext(), "SORT_TYPE", 0);
                    // SORT_TYPE 0 keeps the database order and skips the sort pass.
                    if (sortType == 0) {
                        mainAdapter.notifyDataSetChanged();
                        mainAdapter.filterList.addAll(jsonObjects);
                        showActionButton();
                    } else {
                        // SortAsyncTask skips reordering for tables 18 and above but still
                        // refreshes the adapter and filterList. A stored non-zero sort type
                        // therefore never leaves such a table with an empty filterList.
                        new SortAsyncTask().execute(sortType);
                    }
                }
                // Ads are loaded after every load, including the empty-result paths.
                loadADS(getApplicationContext());
                admobBanner(getApplicationContext(), adsView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class SortAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            // For tables 18 and above no sorting happens, but true is still returned so
            // onPostExecute refreshes the lists.
            if (tableIndex < 18 && mainAdapter.jsonObjects != null) {
                try {
                    int sortType = params[0];
                    // 1/2: by "opened" ascending/descending, 3: oldest release first,
                    // 4: favorites first, anything else: newest release first
                    switch (sortType) {
                        case 1:
                            Collections.sort(mainAdapter.jsonObjects, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    try {
                                        // Case 1 puts a lower "opened" count first: l=3 and r=5
                                        // return -1, so lhs comes first. Equal counts fall back to
                                        // release date, newest first.
                                        int l = lhs.getInt("opened");
                                        int r = rhs.getInt("opened");
                                        if (l == r) {
                                            // "released" is parsed as "yyyy-MM-dd" first and
                                            // retried as "yyyy-MMM-dd" on ParseException. If the
                                            // retry also fails, the outer catch makes the pair
                                            // compare as equal.
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            try {
                                                Date rDate = simpleDateFormat.parse(lhs.getString("released"));
                                                // The date named rDate belongs to lhs. Calling
                                                // compareTo on the rhs date reverses the natural
                                                // order, so later releases sort first.
                                                return simpleDateFormat.parse(rhs.getString("released")).compareTo(rDate);
                                            } catch (ParseException ex) {
                                                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MMM-dd");
                                                Date rDate = simpleDateFormat1.parse(lhs.getString("released"));
                                                return simpleDateFormat1.parse(rhs.getString("released")).compareTo(rDate);
                                            }
                                        } else if (l > r)
                                            return 1;
                                        else
                                            return -1;
                                    } catch (Exception ex) {
                                    }
                                    return 0;
                                }
                            });
                            break;
                        case 2:
                            Collections.sort(mainAdapter.jsonObjects, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    try {
                                        // Case 2 reverses the "opened" order: l=5 and r=3 return
                                        // -1, so the higher count comes first. Ties still go
                                        // newest release first.
                                        int l = lhs.getInt("opened");
                                        int r = rhs.getInt("opened");
                                        if (l == r) {
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            try {
                                                Date rDate = simpleDateFormat.parse(lhs.getString("released"));
                                                return simpleDateFormat.parse(rhs.getString("released")).compareTo(rDate);
                                            } catch (ParseException ex) {
                                                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MMM-dd");
                                                Date rDate = simpleDateFormat1.parse(lhs.getString("released"));
                                                return simpleDateFormat1.parse(rhs.getString("released")).compareTo(rDate);
                                            }
                                        } else if (l > r)
                                            return -1;
                                        else
                                            return 1;
                                    } catch (Exception ex) {
                                    }
                                    return 0;
                                }
                            });
                            break;
                        default:
                            // Any other sort type orders purely by release date, newest first,
                            // with the same two date formats.
                            Collections.sort(mainAdapter.jsonObjects, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    try {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        try {
                                            Date rDate = simpleDateFormat.parse(lhs.getString("released"));
                                            return simpleDateFormat.parse(rhs.getString("released")).compareTo(rDate);
                                        } catch (ParseException ex) {
                                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MMM-dd");
                                            Date rDate = simpleDateFormat1.parse(lhs.getString("released"));
                                            return simpleDateFormat1.parse(rhs.getString("released")).compareTo(rDate);
                                        }
                                    } catch (Exception ex) {
                                    }
                                    return 0;
                                }
                            });
                            break;
                        case 3:
                            Collections.sort(mainAdapter.jsonObjects, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    try {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        try {
                                            // Case 3 compares lhs to rhs directly, so the earliest
                                            // release comes first.
                                            return simpleDateFormat.parse(lhs.getString("released")).compareTo(simpleDateFormat.parse(rhs.getString("released")));
                                        } catch (ParseException ex) {
                                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MMM-dd");
                                            return simpleDateFormat1.parse(lhs.getString("released")).compareTo(simpleDateFormat1.parse(rhs.getString("released")));
                                        }
                                    } catch (Exception ex) {
                                    }
                                    return 0;
                                }
                            });
                            break;
                        case 4:
                            Collections.sort(mainAdapter.jsonObjects, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    try {
                                        // Case 4 puts a higher "favorite" value first: l=1 and r=0
                                        // return -1. Equal values are ordered newest release
                                        // first.
                                        int l = lhs.getInt("favorite");
                                        int r = rhs.getInt("favorite");
                                        if (l == r) {
                                            try {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                try {
                                                    Date rDate = simpleDateFormat.parse(lhs.getString("released"));
                                                    return simpleDateFormat.parse(rhs.getString("released")).compareTo(rDate);
                                                } catch (ParseException ex) {
                                                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MMM-dd");
                                                    Date rDate = simpleDateFormat1.parse(lhs.getString("released"));
                                                    return simpleDateFormat1.parse(rhs.getString("released")).compareTo(rDate);
                                                }
                                            } catch (Exception ex) {
                                                // dates that cannot be compared fall back to the favorite ordering below,
                                                // which calls the pair equal
                                            }
                                        }
                                        // When l equals r these checks both fail and 0 is
                                        // returned, so a pair with unreadable dates keeps its
                                        // relative order in the stable sort.
                                        if (l > r)
                                            return -1;
                                        else if (l < r)
                                            return 1;
                                    } catch (Exception ex) {
                                    }
                                    return 0;
                                }
                            });
                            break;
                    }

                } catch (Exception ex) {
                }
            }
            // The sort pass reports true in every path, including when the guard skipped sorting
            // or a comparator threw.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (mainAdapter == null || mainAdapter.jsonObjects == null)
                return;
            // The adapter is notified first, and then filterList is rebuilt from the sorted
            // jsonObjects, so later searches filter the sorted order.
            mainAdapter.notifyDataSetChanged();
            mainAdapter.filterList.clear();
            mainAdapter.filterList.addAll(mainAdapter.jsonObjects);
            showActionButton();
        }
    }

    /**
     * Makes the floating button visible except for the tables listed here, which must match the
     * list in onScrollDown.
     */
    private void showActionButton() {
        switch (tableIndex) {
            case 18:
            case 20:
            case 23:
            case 25:
            case 27:
            case 32:
            case 34:
                return;
        }
        floatingActionButton.setVisibility(View.VISIBLE);
    }


    /**
     * Saves the list handed over by a tap under the "recent" key off the UI thread. Only the first
     * list passed is written, and any storage failure is ignored.
     */
    private class WriteDataAsyncTask extends AsyncTask<ArrayList<JSONObject>, Context, Void> {
        @Override
        protected Void doInBackground(ArrayList<JSONObject>... arrayLists) {
            try {
                // A missing or empty argument array writes nothing.
                if (arrayLists == null || arrayLists.length == 0)
                    return null;
                StorageUtil.storeAudio(getApplicationContext(), arrayLists[0], "recent");
            } catch (Exception ex) {
            }
            return null;
        }
    }
}
