package com.norvotia.bbc;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.parent.BASEActivity;
import com.norvotia.bbc.util.StorageUtil;
import com.norvotia.bbc.views.ObsWebView;

import org.json.JSONObject;

/**
 * Shows one grammar page (tables 32, 33, 34). MainActivity passes the table as "TABLE_INDEX" and
 * the tapped row as the JSON string "EXTRAS" with its "id" and "title".
 */
public class ContentActivity extends BASEActivity {

    private ObsWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        webView = findViewById(R.id.webView);

        webView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        // Same text size setting as the lesson reader.
        webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(
                StorageUtil.loadString(getApplicationContext(), "WEB_TEXT_SIZE", "NORMAL")));
        webView.setScrollViewCallbacks(this);

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                int tableIndex = bundle.getInt("TABLE_INDEX");
                JSONObject jsonObject = new JSONObject(bundle.getString("EXTRAS"));
                setTitle(jsonObject.getString("title"));
                String content = DatabaseIO.database(getApplicationContext())
                        .getContentWithId(jsonObject.getInt("id"), tableIndex);
                // The page text is black by default, so night mode needs it white on the dark
                // background, as in the lesson reader.
                String fontColor = StorageUtil.loadBool(getApplicationContext(), "NIGHT_MODE", false) ? "#ffffff" : "#000000";
                webView.loadDataWithBaseURL(null, "<html><body><font color=\"" + fontColor + "\">"
                        + content + "</font></body></html>", "text/html", "UTF-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        admobBanner(getApplicationContext(), findViewById(R.id.adsView));
    }
}
