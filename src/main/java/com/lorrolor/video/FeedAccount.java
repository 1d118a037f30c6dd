/*
 * Keeps video lists in one process-wide instance: JSON arrays stored by key, plus the key and
 * index that together pick the current item, which YoutubeActivity reads. Image calls pass
 * straight to the events FeedAccount singleton, so both share one cache.
 */
package com.lorrolor.video;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Process-wide video state: item arrays by key, the selected item and its key. Images share the
 * events image cache.
 */
public class FeedAccount
{
    private static FeedAccount ourInstance = new FeedAccount();

    private int selectionIndex = -1;
    private String strJsonKey;
    private Map<String, JSONArray> dJsonArray = new HashMap<>();

    private FeedAccount()
    {
    }

    public static FeedAccount getInstance()
    {
        return ourInstance;
    }

    public void cacheImage(String url, Bitmap bm)
    {
        com.lorrolor.events.FeedAccount.getInstance().cacheImage(url, bm);
    }

    public Bitmap getImage(String url)
    {
        return com.lorrolor.events.FeedAccount.getInstance().getImage(url);
    }

    public int getSelectionIndex()
    {
        return selectionIndex;
    }

    public String getJsonKey()
    {
        return strJsonKey;
    }

    public JSONArray getItemArrayDict(String strKey)
    {
        // A null key, as before setJsonKey is called, yields null even if the map holds an entry
        // under null.
        return (strKey != null) ? dJsonArray.get(strKey) : null;
    }

    public void setSelectionIndex(int selectionIndex)
    {
        this.selectionIndex = selectionIndex;
    }

    public void setJsonKey(String strKey)
    {
        strJsonKey = strKey;
    }

    public void setItemArrayDict(String strKey, JSONArray itemArray)
    {
        // Storing under an existing key replaces its array.
        dJsonArray.put(strKey, itemArray);
    }
}
