/*
 * Shows one tab of the main screen, chosen by the section number stored in the fragment arguments:
 * section 0 lists lessons read from the database in a MainAdapter, while sections 1 and 2 show
 * fixed menus. Views are bound in onCreateView, then initViews fills the list and configViews and
 * configRefresh attach the click, scroll, FAB and pull-to-refresh listeners. GetDataAsyncTask
 * loads the lesson list and reads the shared favorite flag. It runs again after a successful sync,
 * a FAB toggle or an OK result from the detail screen. Opening a lesson saves the current list and
 * its index, so menu row 18 of section 1 can reopen it later.
 */
package com.norvotia.bbc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotia.bbc.DetailActivity;
import com.norvotia.bbc.ItemActivity;
import com.norvotia.bbc.MainActivity;
import com.norvotia.bbc.PronActivity;
import com.norvotia.bbc.R;
import com.norvotia.bbc.SettingsActivity;
import com.norvotia.bbc.adapter.MainAdapter;
import com.norvotia.bbc.adapter.MenuAdapter;
import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.database.SyncHelper;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.parent.ADSFragment;
import com.norvotia.bbc.player.PlayerService;
import com.norvotia.bbc.util.MUtil;
import com.norvotia.bbc.util.StorageUtil;
import com.norvotia.bbc.util.StoreUtil;
import com.norvotia.bbc.util.UIUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements KEYConstants so its constant names are in scope, and receives touch-scroll callbacks
 * from the observable list view.
 */
public class TabFragment extends ADSFragment implements ObservableScrollViewCallbacks, KEYConstants {

    /**
     * Argument key for the section number; every handler reads it back from getArguments(), so the
     * fragment must be created through newInstance for the arguments to exist.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = TabFragment.class.getSimpleName();

    /**
     * An ObservableListView, so scroll gestures reach onUpOrCancelMotionEvent once configViews
     * registers this fragment with setScrollViewCallbacks.
     */
    @BindView(android.R.id.list)
    ObservableListView mListView;

    @BindView(android.R.id.empty)
    ProgressBar emptyView;

    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;

    /**
     * Pull-to-refresh is enabled only in section 0, and there only while the list is scrolled to
     * its top.
     */
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Created only in section 0; holds the lesson rows and the filter source list.
     */
    private MainAdapter mainAdapter;
    /**
     * Created only in sections 1 and 2.
     */
    private MenuAdapter menuAdapter;
    /**
     * When true, GetDataAsyncTask loads only favorite lessons; the FAB toggles it, and an empty
     * favorites load resets it.
     */
    private boolean favorite;

    public TabFragment() {
        // empty implementation
    }

    /**
     * Keeps the section number in the arguments bundle, which Android restores with the fragment,
     * instead of in a field.
     */
    public static TabFragment newInstance(int sectionNumber) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // TAB_REQUEST_DETAIL is the request code used when a lesson opens in DetailActivity from this fragment.
        // An OK result reloads the lesson list.
        if (requestCode == Config.TAB_REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {
            new GetDataAsyncTask().execute();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment and can set up the search
        // item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment, container, false);
        // Must run before initViews, which uses every bound field.
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Hides the action bar on an upward scroll and shows it on a downward one; the isShowing
     * checks make repeated gestures in the same direction do nothing, and the FAB follows the bar
     * only in section 0.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        if (scrollState == ScrollState.UP) {
            if (ab.isShowing()) {
                ab.hide();
                if (sectionNumber == 0) {
                    floatingActionButton.hide();
                }
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!ab.isShowing()) {
                ab.show();
                if (sectionNumber == 0) {
                    floatingActionButton.show();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Each lookup returns early on null, so a menu without the search item or without an
        // action view leaves nothing to set up.
        if (menu == null) {
            return;
        }
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        if (menuItem == null) {
            return;
        }
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        if (searchView == null) {
            return;
        }
        // Search only filters the lesson list, so the item is hidden in sections 1 and 2 and the
        // listener is attached only in section 0.
        int indexNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        if (indexNumber != 0) {
            menuItem.setVisible(false);
        } else {
            searchView.setOnQueryTextListener(onQueryTextListener);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // Sections 1 and 2 handle their menu rows and return; section 0, or any other
                // number, falls past the switch to open a lesson.
                int tabIndex = getArguments().getInt(ARG_SECTION_NUMBER);
                switch (tabIndex) {
                    case 1:
                        try {
                            // Rows 17, 18 and 20 have their own actions; any other row opens
                            // MainActivity with TABLE_INDEX one above the position, e.g. row 3
                            // gives 4.
                            switch (position) {
                                case 17:
                                    startActivity(new Intent(getContext(), PronActivity.class));
                                    break;
                                case 18:
                                    ArrayList<JSONObject> jsonObjects = StorageUtil.loadAudio(getContext(), "recent");
                                    // Reopens the lesson saved by the last section-0 click; it
                                    // needs a saved list, a saved index other than -1 and a
                                    // running PlayerService, and returns silently otherwise.
                                    if (jsonObjects != null && jsonObjects.size() != 0) {
                                        int index = StorageUtil.loadInt(getContext(), "audioIndex");
                                        if (index == -1) {
                                            return;
                                        }
                                        JSONObject item = jsonObjects.get(index);
                                        if (item != null) {
                                            if (PlayerService.getInstance() == null) {
                                                return;
                                            }
                                            Intent intent = new Intent(getContext(), DetailActivity.class);
                                            intent.putExtra("EXTRAS", item.toString());
                                            startActivity(intent);
                                        }
                                    }
                                    break;
                                case 20:
                                    // NIGHT_MODE is captured before settings opens. The result for
                                    // REQUEST_NIGHT_MODE goes to the activity, not this fragment, because it
                                    // is started from getActivity().
                                    StorageUtil.nightModeChange = StorageUtil.loadBool(getActivity(), "NIGHT_MODE", false);
                                    getActivity().startActivityForResult(new Intent(getContext(), SettingsActivity.class), Config.REQUEST_NIGHT_MODE);
                                    break;
                                default:
                                    Intent intent = new Intent(getContext(), MainActivity.class);
                                    intent.putExtra("TABLE_INDEX", position + 1);
                                    startActivity(intent);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    case 2:
                        try {
                            // Rows 1 and 3 open ItemActivity, and all rows other than 21 and 22
                            // open MainActivity, both with TABLE_INDEX = position + 16, so row 1
                            // gives 17 and row 5 gives 21.
                            switch (position) {
                                case 1:
                                case 3:
                                    Intent intent = new Intent(getContext(), ItemActivity.class);
                                    intent.putExtra("TABLE_INDEX", position + 16);
                                    startActivity(intent);
                                    break;
                                case 21:
                                    StoreUtil.rateApp(getContext());
                                    break;
                                case 22:
                                    StoreUtil.sendEmail(getContext());
                                    break;
                                default:
                                    // Reuses the intent variable declared under case 1, which is
                                    // in scope for the whole switch block but unassigned on this
                                    // path, so it is assigned here before use.
                                    intent = new Intent(getContext(), MainActivity.class);
                                    intent.putExtra("TABLE_INDEX", position + 16);
                                    startActivity(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // Lessons open only while PlayerService has an instance; otherwise the click is
                // ignored before any ad is shown.
                if (PlayerService.getInstance() == null) {
                    return;
                }
                showAdmobInterstitialAd();
                JSONObject item = mainAdapter.getItem(position);
                if (item != null) {
                    // audioIndex is a position in the list saved under "recent". Both are written
                    // together, so row 18 of section 1 can reopen the same lesson. A copy is saved,
                    // so a reload meanwhile cannot change it.
                    StorageUtil.storeInt(getActivity(), "audioIndex", position);
                    new WriteDataAsyncTask().execute(new ArrayList<>(mainAdapter.jsonObjects));
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra("EXTRAS", item.toString());
                    // This is started from the fragment so that TAB_REQUEST_DETAIL comes back to this
                    // onActivityResult.
                    startActivityForResult(intent, Config.TAB_REQUEST_DETAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling; filtering
            // already happens as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters the lesson adapter on every text change, only in section 0 and only once the
            // adapter exists.
            int tabIndex = getArguments().getInt(ARG_SECTION_NUMBER);
            if (mainAdapter != null && tabIndex == 0) {
                mainAdapter.filter(newText);
            }
            return false;
        }
    };

    /**
     * Section 0 starts with an empty adapter, then loads from the database. It then runs a sync
     * (syncObjects(false)) and reloads if the sync succeeds. Other sections get a static menu with
     * pull-to-refresh disabled.
     */
    private void initViews() {
        int tabIndex = getArguments().getInt(ARG_SECTION_NUMBER);
        // The progress bar shows while the adapter is empty, e.g. until the first load fills it.
        mListView.setEmptyView(emptyView);
        if (tabIndex == 0) {
            swipeRefresh.setEnabled(true);
            mainAdapter = new MainAdapter(getContext(), R.layout.main_list_item, new ArrayList<>());
            mListView.setAdapter(mainAdapter);
            // Loads the stored lessons at once; the sync below triggers a second load only if it
            // succeeds.
            new GetDataAsyncTask().execute();
            // Called from onCreateView on the main thread, so runOnUiThread runs configRefresh
            // immediately.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    configRefresh();
                }
            });
            SyncHelper helper = SyncHelper.newInstance(getContext());
            helper.setActivityListener(new CallbackListener.ActivityListener() {
                @Override
                public void onCallback(boolean isSuccess) {
                    if (isSuccess) {
                        // A successful sync is shown by reloading from the database, not from the
                        // sync data itself.
                        new GetDataAsyncTask().execute(getActivity());
                    }
                }
            });
            helper.syncObjects(false);
        } else {
            swipeRefresh.setEnabled(false);
            // Section 1 shows Config.items; section 2, or any other nonzero section, shows
            // Config.mores.
            menuAdapter = new MenuAdapter(getContext(), (tabIndex == 1) ? Config.items : Config.mores);
            menuAdapter.setTabIndex(tabIndex);
            mListView.setAdapter(menuAdapter);
            menuAdapter.notifyDataSetChanged();
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                configViews();
            }
        });
    }

    private void configViews() {
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setScrollViewCallbacks(this);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between all lessons and favorites; the icon shows the mode the next tap
                // switches to, e.g. in favorites it shows the list icon.
                favorite = !favorite;
                UIUtil.setImageResource(floatingActionButton, favorite ? R.drawable.ic_fab_list : R.drawable.ic_fab_favorite);
                new GetDataAsyncTask().execute(getContext());
            }
        });
    }

    private void configRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SyncHelper helper = SyncHelper.newInstance(getContext());
                helper.setActivityListener(new CallbackListener.ActivityListener() {
                    @Override
                    public void onCallback(boolean isSuccess) {
                        // The spinner stops whether or not the sync succeeded; only a success
                        // reloads the list.
                        swipeRefresh.setRefreshing(false);
                        if (isSuccess) {
                            new GetDataAsyncTask().execute(getActivity());
                        }
                    }
                });
                // Starts a forced sync, syncObjects(true), only when none is running; startup uses
                // syncObjects(false).
                if (!helper.isSyncing()) {
                    helper.syncObjects(true);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list has no first child to measure, so the refresh state is left
                // unchanged.
                if (mListView.getChildAt(0) == null) {
                    return;
                }
                // Pull-to-refresh only when the list is scrolled to its very top
                boolean enable = (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0);
                swipeRefresh.setEnabled(enable);
            }
        });
    }

    /**
     * Reads this section's lessons off the main thread and swaps them into mainAdapter on the main
     * thread.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, ArrayList<JSONObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The FAB stays hidden until onPostExecute finds lessons or resets favorite mode; an
            // empty load outside favorite mode leaves it hidden.
            floatingActionButton.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(Context... params) {
            int tabIndex = getArguments().getInt(ARG_SECTION_NUMBER);
            try {
                // Any error returns null, which onPostExecute treats like an empty result.
                return DatabaseIO.database(getContext()).getLessons(tabIndex, favorite);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> mainItems) {
            super.onPostExecute(mainItems);
            try {
                if (mainItems == null || mainItems.size() == 0) {
                    // An empty favorites result switches back to all lessons without reloading, so
                    // the list keeps its previous rows while the flag and icon reset.
                    if (favorite) {
                        favorite = !favorite;
                        MUtil.toastMessage(getContext(), getString(R.string.favorite_item_not_found));
                        UIUtil.setImageResource(floatingActionButton, R.drawable.ic_fab_favorite);
                        floatingActionButton.setVisibility(View.VISIBLE);
                    } else {
                        MUtil.toastMessage(getContext(), getString(R.string.item_not_found));
                    }
                } else {
                    int tabIndex = getArguments().getInt(ARG_SECTION_NUMBER);

                    // Both the full list and the filter source are replaced, so a later search
                    // filters the new rows.
                    mainAdapter.jsonObjects.clear();
                    mainAdapter.filterList.clear();

                    mainAdapter.jsonObjects.addAll(mainItems);
                    mainAdapter.setTableIndex(tabIndex);
                    mainAdapter.notifyDataSetChanged();

                    mainAdapter.filterList.addAll(mainItems);

                    floatingActionButton.setVisibility(View.VISIBLE);
                }
                // Ask Storage Permission
                MUtil.isStoragePermissionGranted(getActivity());
                // Load Ads
                loadADS(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the list passed as its only argument under the "recent" key off the main thread, and
     * does nothing when no list is passed.
     */
    private class WriteDataAsyncTask extends AsyncTask<ArrayList<JSONObject>, Context, Void> {
        @Override
        protected Void doInBackground(ArrayList<JSONObject>... params) {
            try {
                if (params == null || params.length == 0) {
                    return null;
                }
                StorageUtil.storeAudio(getActivity(), params[0], "recent");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
