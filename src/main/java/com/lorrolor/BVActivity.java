package com.lorrolor;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.lorrolor.music.FeedAccount;
import com.lorrolor.music.MediaPlayerService;

import org.json.JSONObject;

/**
 * Base of the app's screens: the analytics tracker and the mini player. The mini player is the
 * panel of view_with_mini_player (used when bMiniPlayer is "Y"): it shows the player track of
 * music FeedAccount with a play/pause control.
 */
public class BVActivity extends AppCompatActivity {
    protected Tracker myTracker;
    // Null unless the screen holds the mini player panel
    protected MiniPlayer mPlayer;

    public void initMiniPlayer() {
        // A second call finds the player in place and changes nothing
        if (mPlayer != null) {
            return;
        }
        View panel = findViewById(R.id.miniPlayer);
        if (panel != null) {
            mPlayer = new MiniPlayer(panel);
        }
    }

    /**
     * Shows the player track in the panel; with bPlay (and not bShowOnly) it plays it first.
     */
    public void loadMiniPlayer(boolean bPlay, boolean bShowOnly) {
        initMiniPlayer();
        if (mPlayer == null) {
            return;
        }
        if (bPlay && !bShowOnly) {
            MediaPlayerService.getInstance().playTrack(this, FeedAccount.getInstance().getPlayerTrack());
        }
        mPlayer.setPlayerContent();
        refreshActivityContent();
    }

    /**
     * Called by the mini player when its state changes.
     */
    public void refreshActivityContent() {
    }

    public class MiniPlayer {
        private View panel;
        private TextView titleTextView;
        private TextView artistTextView;
        private Button btnPlayPause;

        MiniPlayer(View panel) {
            this.panel = panel;
            titleTextView = (TextView) panel.findViewById(R.id.titleTextView);
            artistTextView = (TextView) panel.findViewById(R.id.artistTextView);
            btnPlayPause = (Button) panel.findViewById(R.id.btnPlayPause);
            btnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaPlayerService.getInstance().togglePlayPause();
                    setPlayerContent();
                    refreshActivityContent();
                }
            });
        }

        public void setPlayerContent() {
            JSONObject track = FeedAccount.getInstance().getPlayerTrack();
            if (track == null || !MediaPlayerService.getInstance().isPlayerOpen()) {
                panel.setVisibility(View.GONE);
                return;
            }
            panel.setVisibility(View.VISIBLE);
            titleTextView.setText(track.optString("title"));
            artistTextView.setText(track.optString("artist"));
            btnPlayPause.setText(MediaPlayerService.getInstance().isPlaying() ? "Pause" : "Play");
        }
    }
}
