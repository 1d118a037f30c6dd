/*
 * Builds the now-playing screen: it reads the intent extras, starts playback through the
 * MediaPlayerService singleton from either the radio or the music FeedAccount, fills the title,
 * artist and artwork views, and wires one button that toggles play and pause. The extras are
 * handled first because trackNum is written into the same music singleton that getPlayerTrack
 * reads. Playback starts from onCreate, so each recreation of the activity calls play again.
 */
package com.lorrolor.music;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolor.BVActivity;
import com.lorrolor.DownloadImageTask;
import com.lorrolor.R;

import org.json.JSONObject;

/**
 * Plays and shows one track: with accttype "listenlive" the radio station at the selection of
 * radio FeedAccount, else the player track of music FeedAccount.
 */
public class MusicPlayerActivity extends BVActivity {
    private Button btnPlayPause;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbarCommon));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Without extras the type stays empty, which selects the song branch below.
        String sAcctType = "";
        if (extras != null) {
            setTitle(extras.getString("btnBack"));
            sAcctType = extras.getString("accttype", "");
            if (extras.containsKey("trackNum")) {
                FeedAccount.getInstance().setTrackIndex(extras.getInt("trackNum"));
            }
        }

        String sTitle = "";
        String sArtist = "";
        String sImage = "";
        // A failure here, such as station arrays that were never set or a selection of -1, is only
        // logged; the views then show whatever strings were set before it.
        try {
            if (sAcctType.equalsIgnoreCase("listenlive")) {
                // Radio station
                com.lorrolor.radio.FeedAccount radio = com.lorrolor.radio.FeedAccount.getInstance();
                // One index selects the title, picture and stream, so the radio arrays must share
                // slot order.
                int iStation = radio.getSelectionIndex();
                sTitle = radio.getTitleArray()[iStation];
                sImage = radio.getPicArray()[iStation];
                MediaPlayerService.getInstance().play(radio.getStreamArray()[iStation]);
            } else {
                // Song
                JSONObject track = FeedAccount.getInstance().getPlayerTrack();
                sTitle = track.optString("title");
                sArtist = track.optString("artist");
                sImage = track.optString("artwork_url");
                MediaPlayerService.getInstance().playTrack(this, track);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(getClass().getSimpleName(), "Now Playing: " + sArtist + " - " + sTitle);

        ((TextView) findViewById(R.id.titleTextView)).setText(sTitle);
        ((TextView) findViewById(R.id.artistTextView)).setText(sArtist);
        // optString gives an empty string for a missing key, so a track without artwork skips the
        // download.
        if (sImage != null && !sImage.equalsIgnoreCase("")) {
            new DownloadImageTask((ImageView) findViewById(R.id.imageView)).execute(sImage);
        }

        btnPlayPause = (Button) findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerService.getInstance().togglePlayPause();
                // The label is read back from the service after toggling: while playing, a tap
                // makes isPlaying false and the button reads Play.
                setPlayPauseText();
            }
        });
        setPlayPauseText();
    }

    private void setPlayPauseText() {
        btnPlayPause.setText(MediaPlayerService.getInstance().isPlaying() ? "Pause" : "Play");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only closes this screen and returns to whichever screen started it.
        finish();
        return true;
    }
}
