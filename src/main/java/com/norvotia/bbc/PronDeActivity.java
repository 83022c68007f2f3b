package com.norvotia.bbc;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvotia.bbc.adapter.DetailAdapter;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.parent.BASEActivity;
import com.norvotia.bbc.player.ProPlayer;
import com.norvotia.bbc.util.DialogUtil;

import org.json.JSONObject;

/**
 * One pronunciation word (the "EXTRAS" JSON from SpeakAdapter): its example rows, each with a
 * speak button, and a speed menu item.
 */
public class PronDeActivity extends BASEActivity implements CallbackListener.AdapterCallback {

    private ProPlayer proPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pron_de);
        proPlayer = new ProPlayer(getApplicationContext(), null);

        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("EXTRAS"));
            setTitle(jsonObject.getString("title"));
            ListView listView = findViewById(android.R.id.list);
            listView.setAdapter(new DetailAdapter(this, R.layout.pron_detail_list_item,
                    DatabaseIO.database(this).getItems(15, String.valueOf(jsonObject.getInt("id")), false), this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        admobBanner(getApplicationContext(), findViewById(R.id.adsView));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pron, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_speed_player) {
            Dialog dialog = DialogUtil.speedDialogPron(this, new CallbackListener.DialogListener() {
                @Override
                public void onCallback(String data) {
                    proPlayer.setSpeed(Float.parseFloat(data));
                }
            });
            if (dialog != null)
                dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCallback(JSONObject data) {
        try {
            proPlayer.play(data.getString("audio"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAds() {
        // DetailAdapter never asks for ads.
    }

    @Override
    protected void onStop() {
        // The example's sound stops when the user leaves the screen.
        proPlayer.stop();
        super.onStop();
    }
}
