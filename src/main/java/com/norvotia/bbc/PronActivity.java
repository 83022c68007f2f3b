package com.norvotia.bbc;

import android.os.Bundle;
import android.widget.ListView;

import com.norvotia.bbc.adapter.SpeakAdapter;
import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.parent.BASEActivity;
import com.norvotia.bbc.player.ProPlayer;

import org.json.JSONObject;

/**
 * Pronunciation sections, each with its words. A word's speak button plays it here; a tap on the
 * word opens PronDeActivity (SpeakAdapter does that).
 */
public class PronActivity extends BASEActivity implements CallbackListener.AdapterCallback {

    private ProPlayer proPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pron);
        setTitle("Pronunciation");
        proPlayer = new ProPlayer(getApplicationContext(), null);

        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(new SpeakAdapter(this, DatabaseIO.database(this).getPCategory(), this));

        // Preloads the interstitial that showAds may show when a word is opened.
        loadADS(getApplicationContext());
        admobBanner(getApplicationContext(), findViewById(R.id.adsView));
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
        showAdmobInterstitialAd();
    }

    @Override
    protected void onStop() {
        // A word's sound belongs to this screen and stops when the user leaves it.
        proPlayer.stop();
        super.onStop();
    }
}
