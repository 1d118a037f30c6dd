/*
 * Keeps one instance, created at class load, whose browsing fields and player fields are set
 * separately, so one list can be browsed while another keeps playing. getPlayerTrack picks the
 * track array for the player's account type and indexes it by the player selection. The array is
 * one of the five fixed AudioMack arrays, a map entry found by key, or scTrackArray for any other
 * type, including null. Images are not stored here; they are passed on to the events FeedAccount
 * cache.
 */
package com.lorrolor.music;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide music state: what is browsed (account type, key, selection) and what plays
 * (player account type, key, selection and the 1-based track of an album). Images share the
 * events image cache.
 */
public class FeedAccount
{
    public enum AccountType {AT_AUDIOMACK, AT_AUDIOMACK2, AT_AUDIOMACK3, AT_AUDIOMACK4, AT_AUDIOMACK5, AT_AUDIOMACK_DICT}

    private static FeedAccount ourInstance = new FeedAccount();

    // Browsing
    private AccountType acctType;
    /**
     * -1 means nothing is selected. optJSONObject returns null for that index, so getPlayerTrack
     * gives null.
     */
    private int selectionIndex = -1;
    private String strJsonKey;

    // Playing
    private AccountType acctTypePlayer;
    private int selectionIndexPlayer = -1;
    private String strJsonKeyPlayer;
    /**
     * This index is 1-based, because the album song is read at trackIndex - 1. The default of 0
     * therefore makes getPlayerTrack return null for an album until the index is set.
     */
    private int trackIndex = 0;

    // Track arrays
    private JSONArray amTrackArray;
    private JSONArray amTrackArray2;
    private JSONArray amTrackArray3;
    private JSONArray amTrackArray4;
    private JSONArray amTrackArray5;
    private JSONArray scTrackArray;
    /**
     * Lists stored by key for the AT_AUDIOMACK_DICT type. A later put with the same key replaces
     * the earlier list.
     */
    private Map<String, JSONArray> dAmTrackArray = new HashMap<>();

    private FeedAccount()
    {
    }

    public static FeedAccount getInstance()
    {
        return ourInstance;
    }

    /**
     * The track that plays: the item at the player selection, or for an album (an item with
     * "tracks") its song at trackIndex with the album's artist and artwork. Null when there is none.
     */
    public JSONObject getPlayerTrack()
    {
        // For example, AT_AUDIOMACK3 with player selection 4 takes item 4 of amTrackArray3. A null
        // array or an index out of range leaves track null.
        JSONArray aTracks = getTrackArray(acctTypePlayer, strJsonKeyPlayer);
        JSONObject track = (aTracks != null) ? aTracks.optJSONObject(selectionIndexPlayer) : null;

        try
        {
            if (track != null && track.has("tracks"))
            {
                // The song is copied through its JSON text, so adding the album's artist and
                // artwork changes the copy, not the stored album. With trackIndex 2, tracks[1] is
                // read.
                JSONObject song = new JSONObject(track.getJSONArray("tracks").getJSONObject(trackIndex - 1).toString());
                // The album's artist and artwork replace the song's own; if the album lacks them,
                // both become empty strings.
                song.put("artist", track.optString("artist"));
                song.put("artwork_url", track.optString("artwork_url"));
                track = song;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            track = null;
        }

        return track;
    }

    private JSONArray getTrackArray(AccountType type, String strKey)
    {
        if (type == AccountType.AT_AUDIOMACK) return amTrackArray;
        if (type == AccountType.AT_AUDIOMACK2) return amTrackArray2;
        if (type == AccountType.AT_AUDIOMACK3) return amTrackArray3;
        if (type == AccountType.AT_AUDIOMACK4) return amTrackArray4;
        if (type == AccountType.AT_AUDIOMACK5) return amTrackArray5;
        if (type == AccountType.AT_AUDIOMACK_DICT) return getAmTrackArrayDict(strKey);
        // Reached for any other type, including null when no player account type has been set.
        return scTrackArray;
    }

    public void cacheImage(String url, Bitmap bm)
    {
        com.lorrolor.events.FeedAccount.getInstance().cacheImage(url, bm);
    }

    public Bitmap getImage(String url)
    {
        return com.lorrolor.events.FeedAccount.getInstance().getImage(url);
    }

    public AccountType getAcctType()
    {
        return acctType;
    }

    public int getSelectionIndex()
    {
        return selectionIndex;
    }

    public String getJsonKey()
    {
        return strJsonKey;
    }

    public JSONArray getAmTrackArray()
    {
        return amTrackArray;
    }

    public JSONArray getAmTrackArray2()
    {
        return amTrackArray2;
    }

    public JSONArray getAmTrackArray3()
    {
        return amTrackArray3;
    }

    public JSONArray getAmTrackArray4()
    {
        return amTrackArray4;
    }

    public JSONArray getAmTrackArray5()
    {
        return amTrackArray5;
    }

    public JSONArray getScTrackArray()
    {
        return scTrackArray;
    }

    public JSONArray getAmTrackArrayDict(String strKey)
    {
        // A null key returns null without looking in the map.
        return (strKey != null) ? dAmTrackArray.get(strKey) : null;
    }

    public void setAcctType(AccountType type)
    {
        acctType = type;
    }

    public void setSelectionIndex(int selectionIndex)
    {
        this.selectionIndex = selectionIndex;
    }

    public void setJsonKey(String strKey)
    {
        strJsonKey = strKey;
    }

    public void setAcctTypePlayer(AccountType type)
    {
        acctTypePlayer = type;
    }

    public void setSelectionIndexPlayer(int selectionIndex)
    {
        selectionIndexPlayer = selectionIndex;
    }

    public void setJsonKeyPlayer(String strKey)
    {
        strJsonKeyPlayer = strKey;
    }

    public void setTrackIndex(int trackIndex)
    {
        this.trackIndex = trackIndex;
    }

    public void setAmTrackArrayDict(String strKey, JSONArray trackArray)
    {
        dAmTrackArray.put(strKey, trackArray);
    }
}
