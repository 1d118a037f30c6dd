package com.lorrolor.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import org.json.JSONObject;

/**
 * The one MediaPlayer of the app: plays a stream URL or a file path, pauses and resumes.
 */
public class MediaPlayerService
{
    private static MediaPlayerService ourInstance = new MediaPlayerService();

    private MediaPlayer mediaPlayer;
    private String strSource;
    private boolean bPrepared = false;
    // True while playing, or while preparing to play
    private boolean bPlaying = false;

    private MediaPlayerService()
    {
    }

    public static MediaPlayerService getInstance()
    {
        return ourInstance;
    }

    public void play(String source)
    {
        Log.i(getClass().getSimpleName(), "Play: " + source);
        try
        {
            if (mediaPlayer == null)
            {
                mediaPlayer = new MediaPlayer();
            } else
            {
                mediaPlayer.reset();
            }
            strSource = source;
            bPrepared = false;
            bPlaying = true;

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    bPrepared = true;
                    if (bPlaying)
                    {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e)
        {
            e.printStackTrace();
            bPlaying = false;
        }
    }

    /**
     * Plays the song's saved file when it carries downloadId, else its streaming_url.
     */
    public void playTrack(Context context, JSONObject track)
    {
        if (track == null)
        {
            return;
        }
        if (track.has("downloadId"))
        {
            play(SongDownloader.getSongFile(context, track.optString("downloadId")).getAbsolutePath());
        } else
        {
            play(track.optString("streaming_url"));
        }
    }

    public void pause()
    {
        bPlaying = false;
        if (bPrepared && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
    }

    public void resume()
    {
        bPlaying = true;
        if (bPrepared)
        {
            mediaPlayer.start();
        }
    }

    public void togglePlayPause()
    {
        if (bPlaying)
        {
            pause();
        } else
        {
            resume();
        }
    }

    public boolean isPlaying()
    {
        return bPlaying;
    }

    /**
     * True once a track was started.
     */
    public boolean isPlayerOpen()
    {
        return strSource != null;
    }
}
