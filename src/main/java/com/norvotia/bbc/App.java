package com.norvotia.bbc;

import android.app.Application;

import com.norvotia.bbc.util.StorageUtil;
import com.norvotia.bbc.util.UIUtil;
import com.parse.Parse;

/**
 * Connects the app to its Parse server once, before any screen runs a sync, and applies the
 * stored night mode so the choice holds across starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        UIUtil.setNightModeAuto(this, StorageUtil.loadBool(this, "NIGHT_MODE_AUTO", false));
    }
}
