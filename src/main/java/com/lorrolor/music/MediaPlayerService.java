package com.lorrolor.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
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
     * Plays the song's saved file when it carries downloadId, else its streaming_url. A song with
     * neither is prepared while its stream is looked up by its id off the UI thread, and plays
     * once the address is known, unless another source was played since.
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
        } else if (!track.optString("streaming_url").equals(""))
        {
            play(track.optString("streaming_url"));
        } else
        {
            final Context appContext = context.getApplicationContext();
            final String songId = track.optString("song_id");
            strSource = songId;
            bPlaying = true;
            new AsyncTask<Void, Void, String>()
            {
                @Override
                protected String doInBackground(Void... params)
                {
                    return SongDownloader.getStreamingUrl(appContext, songId);
                }

                @Override
                protected void onPostExecute(String streamingUrl)
                {
                    if (songId.equals(strSource))
                    {
                        play(streamingUrl);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
