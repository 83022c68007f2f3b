/*
 * Shows one lesson's HTML text in a WebView beside audio player controls that drive the
 * PlayerService instance. onCreate binds the views, wires the listeners and starts
 * GetDataAsyncTask, which registers playerViewListener with the service, takes the track JSON from
 * the intent extra "EXTRAS" or from the service's current track, and asks the service to play it.
 * The service reports back through playerViewListener, whose updateData stores trackObject and
 * starts FillDataAsyncTask to load the lesson text from the database by id into the WebView. The
 * click handlers read and write preferences through StorageUtil and send commands to the service.
 * trackObject is the state shared by the background tasks, the listener and the handlers.
 */
package com.norvotia.bbc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.database.KEYConstants;
import com.norvotia.bbc.dialog.StoreDialog;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.parent.BASEActivity;
import com.norvotia.bbc.player.PlayerService;
import com.norvotia.bbc.util.Connectivity;
import com.norvotia.bbc.util.DialogUtil;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.MUtil;
import com.norvotia.bbc.util.StorageUtil;
import com.norvotia.bbc.util.UIUtil;
import com.norvotia.bbc.views.ObsWebView;
import com.norvotia.bbc.views.WebAppInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BASEActivity implements KEYConstants{

    @BindView(R.id.webView)
    ObsWebView webView;

    @BindView(R.id.btn_player_play)
    ImageButton btnPlay;
    @BindView(R.id.btn_player_download)
    ImageButton btnDown;
    @BindView(R.id.btn_player_next)
    ImageButton btnNext;
    @BindView(R.id.btn_player_prev)
    ImageButton btnPrev;
    @BindView(R.id.btn_player_backward)
    ImageButton btnBackward;
    @BindView(R.id.btn_player_forward)
    ImageButton btnForward;
    @BindView(R.id.btn_player_repeat)
    ImageButton btnRepeat;
    @BindView(R.id.btn_player_textsize)
    ImageButton btnTextSize;
    @BindView(R.id.btn_player_speed)
    TextView btnSpeed;
    @BindView(R.id.btn_player_shuffle)
    ImageButton btnShuffle;
    @BindView(R.id.btn_player_favorite)
    ImageButton btnFavor;

    @BindView(R.id.txt_player_progress)
    TextView txtProgress;
    @BindView(R.id.txt_player_duration)
    TextView txtDuration;
    @BindView(android.R.id.empty)
    ProgressBar progressBar;
    @BindView(R.id.player_progress)
    ProgressBar progressPlay;
    @BindView(R.id.player)
    RelativeLayout playerGroup;
    @BindView(R.id.adsView)
    LinearLayout adsView;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.player_seekbar)
    SeekBar seekBar;

    /**
     * JSON of the lesson on screen. GetDataAsyncTask and updateData set it, and the favourite,
     * play, print and FillDataAsyncTask code read it. The keys used here are "id", "favorite",
     * "title" and "audio".
     */
    private JSONObject trackObject;

    /**
     * Mirrors the PREFS_SHUFFLE preference, which defaults to false. configPlayer loads it and
     * btnShuffleOnClick flips it and stores it back.
     */
    private boolean shuffle;
    /**
     * Mirrors the REPEAT preference, which defaults to true, so a fresh install shows the
     * repeat-one icon.
     */
    private boolean repeatTrack;

    /**
     * Starts true and is false between onPageStarted and onPageFinished. The print menu item only
     * prints while it is true.
     */
    boolean loadingFinished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // The binding must come before initViews, because initViews uses the bound views at once
        // and would fail on null fields.
        ButterKnife.bind(this);

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The service's notification player is created only when audio is playing at the moment
        // the activity pauses. A paused player or a missing instance leads to nothing.
        PlayerService mPlayerService = PlayerService.getInstance();
        if (mPlayerService != null) {
            if (mPlayerService.isPlaying()){
                mPlayerService.createNotificationPlayer();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail, menu);
        // Screens 720 wide or narrower get text size and speed as menu items. Wider screens get
        // the buttons set up in configPlayer instead. The speed menu item needs SDK 23 or higher.
        if (UIUtil.getWidth(getApplicationContext()) <= Config.MIN_SCREEN_WIDTH){
            menu.findItem(R.id.menu_text_size).setVisible(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                menu.findItem(R.id.menu_speed_player).setVisible(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            menu.findItem(R.id.menu_print).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The menu items call the same handlers as the wide-screen buttons and pass a null
            // View, which neither handler reads. Any exception is swallowed, and every case still
            // falls through to the base class below.
            case R.id.menu_speed_player:
                try {
                    btnSpeedOnClick(null);
                } catch (Exception e) { }
                break;
            case R.id.menu_text_size:
                try {
                    btnTextSizeOnClick(null);
                } catch (Exception e) { }
                break;
            case R.id.menu_print:
                try {
                    // While the page is still loading, the user gets a toast instead of a print
                    // job.
                    if (loadingFinished){
                        createWebPrintJob(webView);
                    } else {
                        MUtil.toastMessage(getApplicationContext(), getString(R.string.print_message));
                    }
                } catch (Exception e) { }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // The "ADD" item goes into every action mode's menu before the base class runs, at order 0
        // and with its click listener attached.
        addMenuItem(mode.getMenu(), 0, true);
        super.onActionModeStarted(mode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers empty arrays when a permission request is interrupted, so both the null
        // and the empty case return without acting. Only the first result is checked.
        if (grantResults == null){
            return;
        }
        if (grantResults.length == 0){
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
            PlayerService mPlayerService = PlayerService.getInstance();
            if (mPlayerService != null){
                // This is the same download(false) call that onCache makes. The download button
                // passes true instead.
                mPlayerService.download(false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            PlayerService mPlayerService = PlayerService.getInstance();
            // Playback stops here only when the AUTO_STOP preference, which defaults to false, is
            // set.
            if (mPlayerService != null && StorageUtil.loadBool(getApplicationContext(), "AUTO_STOP", false)) {
                mPlayerService.stopMedia();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // This clears the shown position and undoes the listener registration made in
            // GetDataAsyncTask. It then drops the keep-screen-on flag that configScreen may have
            // added.
            resetPlayerInfo();

            PlayerService mPlayerService = PlayerService.getInstance();
            if (mPlayerService != null) {
                mPlayerService.unRegisterServicePlayerListener();
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The launching intent is returned with RESULT_OK, so the caller gets its own extras back.
        // Every exit through finish does this, including onKill.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Adds an item with id android.R.id.addToDictionary and title "ADD" at order positionMenu.
     * When listener is true, a click runs a script in the page that reads the current selection
     * through three browser fallbacks and hands it to JSInterface.getText, the name registered in
     * initViews.
     */
    private void addMenuItem(Menu textActionMode, int positionMenu, boolean listener) {
        MenuItem mItemAdd = textActionMode.add(Menu.NONE, android.R.id.addToDictionary, positionMenu, "ADD");
        mItemAdd.setIcon(R.drawable.ic_add_normal);
        mItemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (listener){
            mItemAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case android.R.id.addToDictionary:
                            // evaluateJavascript exists from KitKat on. Older versions run the
                            // same script through loadUrl with the javascript: scheme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                String javascript =
                                        "javascript:" +
                                                "(function getSelectedText() {" +
                                                "var txt;" +
                                                "if (window.getSelection) {" +
                                                "txt = window.getSelection().toString();" +
                                                "} else if (window.document.getSelection) {" +
                                                "txt = window.document.getSelection().toString();" +
                                                "} else if (window.document.selection) {" +
                                                "txt = window.document.selection.createRange().text;" +
                                                "}" +
                                                "JSInterface.getText(txt);" +
                                                "})()";
                                webView.evaluateJavascript(javascript, null);
                            } else {
                                webView.loadUrl("javascript:" +
                                                "(function getSelectedText() {" +
                                                "var txt;" +
                                                "if (window.getSelection) {" +
                                                "txt = window.getSelection().toString();" +
                                                "} else if (window.document.getSelection) {" +
                                                "txt = window.document.getSelection().toString();" +
                                                "} else if (window.document.selection) {" +
                                                "txt = window.document.selection.createRange().text;" +
                                                "}" +
                                                "JSInterface.getText(txt);" +
                                                "})()"
                                );
                            }
                            break;
                    }
                    // Returning false leaves the click unconsumed, so the action mode's normal
                    // item handling still runs afterwards.
                    return false;
                }
            });
        }
    }

    private void initViews() {
        // onCreate already runs on the main thread, so runOnUiThread runs configViews at once,
        // before the lines below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                configViews();
            }
        });

        webView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        // The stored WEB_TEXT_SIZE value, "NORMAL" by default, goes through
        // WebSettings.TextSize.valueOf. It must therefore be one of that enum's constant names, or
        // valueOf throws IllegalArgumentException.
        String textSize = StorageUtil.loadString(getApplicationContext(), "WEB_TEXT_SIZE", "NORMAL");
        webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(textSize));

        // Picks the track and starts playback away from the main thread; see GetDataAsyncTask.
        new GetDataAsyncTask().execute();

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the page spinner that GetDataAsyncTask.onPreExecute showed, and re-enables
                // printing.
                progressBar.setVisibility(View.GONE);
                loadingFinished = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
            }
        });

        webView.setScrollViewCallbacks(this);

        webView.setOnScrollChangeListener(new ObsWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The button hides when scrollY rises above oldScrollY and is positive, and shows
                // when it falls below it. Equal values leave the button as it is.
                if (scrollY > oldScrollY && scrollY > 0) {
                    fab.hide();
                } else if (oldScrollY > scrollY) {
                    fab.show();
                }
            }
        });

        // JavaScript must be on for the selection script from addMenuItem to run. The
        // WebAppInterface object is exposed to page scripts under the name "JSInterface", which
        // those scripts call.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(new CallbackListener.WebViewListener() {
            @Override
            public void onCallback(String selectedText){
                // An empty or null selection opens nothing. Otherwise a StoreDialog is shown with
                // -1 and the selected text.
                if (!TextUtils.isEmpty(selectedText)){
                    StoreDialog storeDialog = StoreDialog.newInstance(-1, selectedText, "", false);
                    if(storeDialog != null){
                        storeDialog.show(getSupportFragmentManager(),"store");
                    }
                }
            }
        }), "JSInterface");

        configPlayer();
        configScreen();
    }

    private void configPlayer() {

        // The position labels are zeroed, and the six transport buttons stay disabled until the
        // service reports onPreparing(false).
        resetPlayerInfo();
        showProgressBar();

        repeatTrack = StorageUtil.loadBool(getApplicationContext(), "REPEAT", true);
        UIUtil.setBackgroundResource(btnRepeat, (repeatTrack ?
                R.drawable.btn_repeat_one_selector : R.drawable.btn_repeat_all_selector));

        shuffle = StorageUtil.loadBool(getApplicationContext(), "PREFS_SHUFFLE", false);
        UIUtil.setBackgroundResource(btnShuffle, (shuffle ?
                R.drawable.btn_shuffle_selector : R.drawable.btn_shuffle_off_selector));

        // The test is the complement of the one in onCreateOptionsMenu. A width exactly equal to
        // Config.MIN_SCREEN_WIDTH gets the menu items, not these buttons.
        if (UIUtil.getWidth(getApplicationContext()) > Config.MIN_SCREEN_WIDTH){
            btnTextSize.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                btnSpeed.setVisibility(View.VISIBLE);
                // The SPEED preference defaults to "1.0", so the label first reads "1.0x".
                String mSpeed = StorageUtil.loadString(getApplicationContext(), "SPEED", "1.0");
                btnSpeed.setText(mSpeed+"x");
            }
        }
    }

    private void configViews() {
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button opens the same dialog as the selection item, but with empty
                // text.
                StoreDialog storeDialog = StoreDialog.newInstance(-1, "", "", false);
                if(storeDialog != null){
                    storeDialog.show(getSupportFragmentManager(),"store");
                }
            }
        });
    }

    private void configScreen() {
        // The SCREEN_ON preference defaults to true, so the screen stays on unless the user turned
        // that off.
        if (StorageUtil.loadBool(getApplicationContext(), "SCREEN_ON", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Registered with the service in GetDataAsyncTask. Label and tag changes are posted to a
     * view's queue so they run on the main thread, whichever thread the service calls from.
     */
    CallbackListener.PlayerViewListener playerViewListener = new CallbackListener.PlayerViewListener() {
        @Override
        public void updateData(JSONObject jsonObject) {
            // trackObject is replaced even by null, but only a non-null track starts
            // FillDataAsyncTask.
            trackObject = jsonObject;
            if (trackObject != null){
                new FillDataAsyncTask().execute();
            }
        }
        @Override
        public void onPreparedAudio(final int oDuration) {
            // The seek bar's maximum is set in the same units that onTimeChanged later sets as
            // progress. UIUtil.toTimeAudio formats those units for the label.
            seekBar.setMax(oDuration);
            try {
                playerGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        txtDuration.setText(UIUtil.toTimeAudio(oDuration));
                    }
                });
            } catch (Exception ex) {  }
        }
        @Override
        public void onDuration(final int oDuration) {
            seekBar.setMax(oDuration);
            try {
                playerGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        txtDuration.setText(UIUtil.toTimeAudio(oDuration));
                    }
                });
            } catch (Exception ex) {  }
        }
        @Override
        public void onCompletedAudio() {
            // When a track ends, the bar and both labels go back to zero.
            resetPlayerInfo();
        }
        @Override
        public void onPaused() {
            UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_play_selector);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // The tag records which icon is showing, as a drawable id: ic_play_normal
                    // while paused and ic_pause_normal while playing.
                    btnPlay.setTag(R.drawable.ic_play_normal);
                }
            });
        }
        @Override
        public void onPlaying() {
            UIUtil.setBackgroundResource(btnPlay, R.drawable.btn_pause_selector);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    btnPlay.setTag(R.drawable.ic_pause_normal);
                }
            });
        }
        @Override
        public void onTimeChanged(final long oTimeChange) {
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    // The long time is cast to int to fit SeekBar, in the same units as the
                    // maximum set in onPreparedAudio.
                    seekBar.setProgress((int) oTimeChange);
                }
            });
            try {
                playerGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        txtProgress.setText(UIUtil.toTimeAudio(oTimeChange));
                    }
                });
            } catch (Exception ex) {  }
        }
        @Override
        public void onPreparing(boolean preparing) {
            try {
                // true disables the transport buttons and shows the spinner, and false restores
                // them.
                if (preparing) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void onCache() {
            // An automatic download runs only when CACHE_KEY is true (its default), a connection
            // exists and MUtil reports storage permission.
            if (StorageUtil.loadBool(getApplicationContext(), "CACHE_KEY", true)) {
                if (Connectivity.isConnected(getApplicationContext()) &&
                        MUtil.isStoragePermissionGranted(DetailActivity.this)) {
                    PlayerService playerService = PlayerService.getInstance();
                    if (playerService != null){
                        playerService.download(false);
                    }
                }
            }
        }
        @Override
        public void onDownloading(final boolean isDownloading) {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    // The spinner and the download button are shown in turn, never together.
                    progressPlay.setVisibility((isDownloading ? View.VISIBLE : View.GONE));
                    btnDown.setVisibility(!isDownloading ? View.VISIBLE : View.GONE);
                }
            });
        }
        @Override
        public void onDownloadSuccess() {
            // Once a download succeeds, the button shows the done icon and ignores further clicks.
            UIUtil.setBackgroundResource(btnDown, R.drawable.ic_done_normal);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    btnDown.setClickable(false);
                }
            });
        }
        @Override
        public void onKill() {
            finish();
        }
    };

    /**
     * Only changes made by the user seek. Progress set by onTimeChanged arrives with fromUser
     * false, so it does not seek back into the service.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            final PlayerService mPlayerService = PlayerService.getInstance();
            if (fromUser && mPlayerService != null) {
                mPlayerService.seekTo(progress);
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {  }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {  }
    };

    public void btnRewindOnClick(View btnRewind) {
        try {
            PlayerService mPlayerService = PlayerService.getInstance();
            if (mPlayerService != null) {
                // Rewind passes true and forward passes false. The step size is decided by the
                // service.
                mPlayerService.seekTime(true);
            }
        } catch (Exception ex){ }
    }

    public void btnForwardOnClick(View btnForward) {
        try {
            PlayerService mPlayerService = PlayerService.getInstance();
            if (mPlayerService != null) {
                mPlayerService.seekTime(false);
            }
        } catch (Exception ex){ }
    }

    public void btnFavoriteOnClick(View btnFavorite) {
        try {
            if (trackObject != null) {
                // "favorite" is stored as the string "1" or "0", and isFavorite is the state
                // before the click. The playlist entry, the shown track and the icon receive the
                // opposite value only when updateFavorite does not return -1.
                boolean isFavorite = (trackObject.getString("favorite").equals("1"));
                // The pre-click state is passed on, and any return other than -1 counts as
                // success.
                int response = DatabaseIO.database(getApplicationContext()).updateFavorite(trackObject.getInt("id"), isFavorite, 0);

                if (response != -1) {
                    PlayerService mPlayerService = PlayerService.getInstance();
                    if (mPlayerService != null) {

                        // With no playlist, or an empty one, the database call has already run but
                        // trackObject and the icon keep their old value.
                        if (mPlayerService.getPlaylist() == null){
                            return;
                        }

                        if (mPlayerService.getPlaylist().size() == 0){
                            return;
                        }

                        // The stored "audioIndex" selects the playlist entry to update. An index
                        // outside the playlist throws, and the outer catch drops it.
                        int index = StorageUtil.loadInt(getApplicationContext(), "audioIndex");

                        mPlayerService.getPlaylist().get(index)
                                .put("favorite", (isFavorite ? "0" : "1"));
                        // A lesson opened from a list is a copy of its playlist entry; it must
                        // change too, or the next click cannot flip the favourite back.
                        trackObject.put("favorite", (isFavorite ? "0" : "1"));
                        // Example: for "favorite" equal to "1", isFavorite is true. "0" is stored
                        // in both places and the icon becomes btn_favorite_selector, the
                        // not-favourited look.
                        UIUtil.setBackgroundResource(btnFavor, (isFavorite ? R.drawable.btn_favorite_selector :
                                R.drawable.btn_favorited_selector));
                    }
                }
            }
        } catch (Exception ex){ }
    }

    public void btnShuffleOnClick(View btnShuffle) {
        try {
            // The new value is saved right away, so configPlayer restores it next time.
            shuffle = !shuffle;
            StorageUtil.storeBool(this, "PREFS_SHUFFLE", shuffle);
            UIUtil.setBackgroundResource(DetailActivity.this.btnShuffle, (shuffle ?
                    R.drawable.btn_shuffle_selector : R.drawable.btn_shuffle_off_selector));
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void btnPrevOnClick(View btnPrev) {
        final PlayerService mPlayerService = PlayerService.getInstance();
        if (mPlayerService == null) {
            return;
        }
        // The position is cleared and the buttons disabled before the service is asked. If the
        // call throws, dismissProgressBar re-enables them; otherwise they wait for
        // onPreparing(false).
        resetPlayerInfo();
        showProgressBar();
        try {
            mPlayerService.previousAudio();
        } catch (Exception ex) {
            dismissProgressBar();
            ex.printStackTrace();
        }
    }

    public void btnNextOnClick(View btnNext) {
        final PlayerService mPlayerService = PlayerService.getInstance();
        if (mPlayerService == null) {
            return;
        }
        // Same sequence as btnPrevOnClick, but moving to the next track.
        resetPlayerInfo();
        showProgressBar();
        try {
            mPlayerService.nextAudio();
        } catch (Exception ex) {
            dismissProgressBar();
            ex.printStackTrace();
        }
    }

    public void btnPlayOnClick(View btnPlay) {
        try {
            final PlayerService mPlayerService = PlayerService.getInstance();
            if (mPlayerService == null) {
                return;
            }
            // There are three cases. A playing track is paused with true, a paused one resumes,
            // and anything else starts trackObject afresh through playTrack.
            if (mPlayerService.isPlaying()) {
                mPlayerService.pauseMedia(true);
            } else {
                if (mPlayerService.isPause()){
                    mPlayerService.playMedia();
                } else {
                    mPlayerService.playTrack(trackObject);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void btnRepeatOnClick(View btnRepeat) {
        try {
            repeatTrack = !repeatTrack;
            StorageUtil.storeBool(getApplicationContext(), "REPEAT", repeatTrack);
            UIUtil.setBackgroundResource(DetailActivity.this.btnRepeat, (repeatTrack ?
                    R.drawable.btn_repeat_one_selector : R.drawable.btn_repeat_all_selector));
        } catch (Exception ex){ }
    }

    public void btnDownloadOnClick(View btnDownload) {
        // Without a connection the user sees a toast. When permission is missing nothing happens
        // here, and a later grant is handled in onRequestPermissionsResult.
        if (Connectivity.isConnected(getApplicationContext())) {
            if (MUtil.isStoragePermissionGranted(DetailActivity.this)) {
                PlayerService playerService = PlayerService.getInstance();
                if (playerService != null){
                    playerService.download(true);
                }
            }
        } else {
            MUtil.toastMessage(getApplicationContext(), getString(R.string.no_connection_message));
        }
    }

    public void btnSpeedOnClick(View btnSpeed) {
        try {
            Dialog dialog = DialogUtil.speedDialog(DetailActivity.this, new CallbackListener.DialogListener() {
                @Override
                public void onCallback(String speed) {
                    // Only a change from the stored SPEED acts. Example: stored "1.0" and chosen
                    // "1.5" give the label "1.5x", setSpeed(1.5f), and "1.5" stored. Choosing
                    // "1.0" again does nothing.
                    String mSpeed = StorageUtil.loadString(getApplicationContext(), "SPEED", "1.0");
                    if (!mSpeed.equals(speed)){
                        DetailActivity.this.btnSpeed.setText(speed+"x");
                        PlayerService mPlayerService = PlayerService.getInstance();
                        if (mPlayerService != null){
                            mPlayerService.setSpeed(Float.parseFloat(speed));
                        }
                        StorageUtil.storeString(getApplicationContext(), "SPEED", speed);
                    }

                }
            });
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception ex) {  }
    }

    public void btnTextSizeOnClick(View btnTextSize) {
        try {
            Dialog dialog = DialogUtil.textSizeDialog(DetailActivity.this, new CallbackListener.DialogListener() {

                @Override
                public void onCallback(String textSize){
                    String mTextSize = StorageUtil.loadString(getApplicationContext(), "WEB_TEXT_SIZE", "NORMAL");
                    // When the chosen size differs, it is applied and FillDataAsyncTask reloads
                    // the page so the new size shows. The preference is saved even when webView is
                    // null.
                    if (!mTextSize.equals(textSize)){
                        if (webView != null){
                            webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(textSize));
                            new FillDataAsyncTask().execute();
                        }
                        StorageUtil.storeString(getApplicationContext(), "WEB_TEXT_SIZE", textSize);
                    }
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception ex) {  }
    }

    private void showProgressBar() {
        try {
            // Only the visibility swap is posted. The six clickable flags below change at once,
            // while the repeat, shuffle, favourite, speed and text-size controls stay usable.
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DetailActivity.this.progressPlay.setVisibility(View.VISIBLE);
                        DetailActivity.this.btnDown.setVisibility(View.GONE);
                    } catch (Exception ex) {  }
                }
            });
        } catch (Exception ex) {  }

        btnPlay.setClickable(false);
        btnDown.setClickable(false);
        btnNext.setClickable(false);
        btnPrev.setClickable(false);
        btnBackward.setClickable(false);
        btnForward.setClickable(false);
    }

    /**
     * Undoes showProgressBar for the same six buttons, and shows the download button again.
     */
    private void dismissProgressBar() {
        try {
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DetailActivity.this.progressPlay.setVisibility(View.GONE);
                        DetailActivity.this.btnDown.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {  }
                }
            });
        } catch (Exception ex) {  }

        btnPlay.setClickable(true);
        btnDown.setClickable(true);
        btnNext.setClickable(true);
        btnPrev.setClickable(true);
        btnForward.setClickable(true);
        btnBackward.setClickable(true);
    }

    private void resetPlayerInfo() {
        try {
            // The seek bar and both time labels return to the zero_progress text.
            seekBar.setProgress(0);
            playerGroup.post(new Runnable() {
                @Override
                public void run() {
                    txtProgress.setText(getString(R.string.zero_progress));
                    txtDuration.setText(getString(R.string.zero_progress));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * doInBackground runs on a worker thread and always returns null, so onPostExecute receives
     * null and ignores it. A JSONException in the extras leaves trackObject unchanged and skips
     * playTrack.
     */
    private class GetDataAsyncTask extends AsyncTask<Context, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Context... context) {
            PlayerService mPlayerService = PlayerService.getInstance();
            if (mPlayerService != null) {
                mPlayerService.registerServicePlayerListener(playerViewListener);
                try {
                    Bundle extrasBundle = getIntent().getExtras();
                    if (extrasBundle != null) {
                        // The "EXTRAS" value is the track as a JSON string. Without any extras,
                        // the service's current track is used instead.
                        trackObject = new JSONObject(extrasBundle.getString("EXTRAS"));
                    } else {
                        trackObject = mPlayerService.getCurrentTrack();
                    }
                    mPlayerService.playTrack(trackObject);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Once the track is chosen, the ad banner and the service playlist load on the main
            // thread.
            admobBanner(getApplicationContext(), adsView);
            PlayerService mPlayerService = PlayerService.getInstance();
            if (mPlayerService != null){
                mPlayerService.loadPlayList();
            }
        }
    }

    /**
     * Turns the current track into a page. The background step fetches the content for
     * trackObject's id and wraps it. It returns null when there is no track or an error occurs,
     * and onPostExecute ignores null or empty results.
     */
    private class FillDataAsyncTask extends AsyncTask<Context, Void, String>{

        @Override
        protected String doInBackground(Context... context) {
            try {
                if (trackObject != null) {
                    return processHtmlWithObject(DatabaseIO.database(getApplicationContext())
                            .getContentWithId(trackObject.getInt("id"), 0));
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String stringHtml) {
            super.onPostExecute(stringHtml);

            if (!TextUtils.isEmpty(stringHtml)){
                // The page loads as UTF-8 HTML with no base URL. The floating button is shown only
                // once text is there.
                webView.loadDataWithBaseURL(null, stringHtml, "text/html", "UTF-8", null);
                fab.setVisibility(View.VISIBLE);
                try {
                    setTitle(trackObject.getString("title"));

                    MUtil.println("trackObject:" +trackObject.getString("favorite"));
                    boolean isFavorite = (trackObject.getString("favorite").equals("1"));
                    UIUtil.setBackgroundResource(btnFavor, (isFavorite ?
                            R.drawable.btn_favorited_selector : R.drawable.btn_favorite_selector));

                    // The download icon shows done when the file named by "audio" already exists
                    // locally.
                    if (FileUtils.fileExists(getApplicationContext(), trackObject.getString("audio"))){
                        UIUtil.setBackgroundResource(btnDown, R.drawable.ic_done_normal);
                    } else {
                        UIUtil.setBackgroundResource(btnDown, R.drawable.btn_download_selector);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Wraps the content in a full HTML page. Images are capped at the screen width, the page
         * refreshes every 1800 seconds, and the text is white when NIGHT_MODE is set, black
         * otherwise. The content is inserted verbatim, so any markup in it is rendered.
         */
        private String processHtmlWithObject(String contents){
            StringBuilder builder = new StringBuilder();
            builder.append("<!DOCTYPE html>");
            try {
                builder.append("<html>");
                builder.append("<head>");
                builder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
                builder.append("<style type='text/css'>img { max-width: 100%; width: auto; height: auto; }</style>");
                builder.append("<meta http-equiv=\"REFRESH\" content=\"1800\" />");
                builder.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\" />");
                builder.append("</head>");
                builder.append("<body>");
                String fontColor = (StorageUtil.loadBool(getApplicationContext(), "NIGHT_MODE", false) ? "#ffffff" : "#000000");
                builder.append("<p><font color=\""+fontColor+"\">"+contents+"<font/></p>");
                builder.append("</body>");
                builder.append("</html>");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return builder.toString();
        }
    }

    /**
     * Below KitKat, and when no track is set, nothing is printed. The job name is the app name
     * followed directly by the title, with default print attributes. Any exception is ignored.
     */
    private void createWebPrintJob(WebView view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        try {
            if (trackObject != null) {
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                printManager.print(getString(R.string.app_name)+trackObject.getString("title"),
                        printAdapter, builder.build());
            }
        } catch (Exception ex) {
        }
    }
}
