/*
 * Adds a full-size WebView to the screenContent container of the layout that the parent class sets
 * up. It then loads the embed page of the selected video and titles the screen with the video's
 * title. A missing key, array, index or videoid is only logged and leaves a blank page.
 */
package com.lorrolor.video;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorrolor.R;
import com.lorrolor.TitledActivity;

import org.json.JSONObject;

/**
 * Shows the video at the selection of video FeedAccount's item array under its key, on the
 * YouTube embed page of its videoid.
 */
public class YoutubeActivity extends TitledActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // JavaScript is turned on for the embedded player page.
        webView.getSettings().setJavaScriptEnabled(true);
        ((ViewGroup) findViewById(R.id.screenContent)).addView(webView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        try {
            FeedAccount feedAccount = FeedAccount.getInstance();
            // With no key set, getItemArrayDict returns null and this line throws into the catch
            // below.
            JSONObject video = feedAccount.getItemArrayDict(feedAccount.getJsonKey()).getJSONObject(feedAccount.getSelectionIndex());
            setTitle(video.optString("title"));
            webView.loadUrl("https://www.youtube.com/embed/" + video.getString("videoid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
