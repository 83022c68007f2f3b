package com.norvotia.bbc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.norvotia.bbc.common.Config;
import com.norvotia.bbc.fragment.SettingsFragment;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.parent.BASEActivity;
import com.norvotia.bbc.util.DialogUtil;
import com.norvotia.bbc.util.FileUtils;
import com.norvotia.bbc.util.StorageUtil;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

/**
 * Hosts SettingsFragment. The fragment starts the folder chooser from this activity, so the
 * chosen download folder (REQUEST_DIRECTORY) is handled here.
 */
public class SettingsActivity extends BASEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");

        // After recreate (night mode) the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new SettingsFragment())
                    .commit();
        }

        admobBanner(getApplicationContext(), findViewById(R.id.adsView));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Config.REQUEST_DIRECTORY
                && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED && data != null) {
            final String newPath = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
            final String oldPath = FileUtils.dirPath(getApplicationContext());
            if (newPath == null || newPath.equals(oldPath))
                return;
            try {
                AlertDialog dialog = DialogUtil.moveDialog(this, "Move the saved audio to " + newPath + "?",
                        new CallbackListener.DialogListener() {
                            @Override
                            public void onCallback(String result) {
                                // Files move before CACHE_PATH changes, since dirPath still
                                // names the old folder until then.
                                FileUtils.moveFile(oldPath, newPath);
                                StorageUtil.storeString(getApplicationContext(), "CACHE_PATH", newPath);
                            }
                        });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
