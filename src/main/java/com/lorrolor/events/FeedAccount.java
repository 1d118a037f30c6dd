package com.lorrolor.events;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Process-wide state shared by the events screens: feed identity, first-load flag, the selected
 * row, and downloaded arrays keyed by feed URL. Callers use it from background and main threads,
 * so the image cache and the array map are only reached through synchronized methods.
 */
public class FeedAccount
{
    /**
     * Created eagerly at class load, so getInstance() never returns null.
     */
    private static FeedAccount ourInstance = new FeedAccount();

    private String userid;
    private String username;
    private String nextPageToken = "";

    /**
     * Kept in insertion order, which lets the oldest entry be evicted first.
     */
    private LinkedHashMap<String, Bitmap> imageCacheMap = new LinkedHashMap<>();

    private String saveFileDir;
    private List<Map<String, String>> feedItems;
    /**
     * -1 means no row has been selected yet.
     */
    private int selectionIndex = -1;
    private boolean firstLoad = true;
    private Context baseContext;
    private PendingIntent crashIntent;

    // Event items
    private Map<String, JSONArray> dJsonArray;
    private String strJsonKey;

    private FeedAccount()
    {
    }

    public static FeedAccount getInstance()
    {
        return ourInstance;
    }

    /**
     * If userid or username is not set, the literal "null" appears in the URL.
     */
    public String eventsJSONURL()
    {
        return "https://www.eventfeed.example/xml/events/" + this.userid + "-" + this.username + ".json";
    }

    /**
     * Holds at most 150 entries. Adding a 151st new URL removes the oldest inserted one.
     * Re-putting an existing URL keeps its original position, so it can still be evicted first.
     */
    public synchronized void cacheImage(String url, Bitmap bm)
    {
        // Add Image to hashmap
        imageCacheMap.put(url, bm);

        // Memory Management.  If we try to put an image in, and the key already exists, obviously it won't be added again.
        // So in the below code, we delete the first added element (index 0 since it's a LinkedHashmap, in order)
        if (imageCacheMap.size() > 150)
        {
            try
            {
                String strKey = (String) imageCacheMap.keySet().toArray()[0];
                Log.i(FeedAccount.class.getSimpleName(), "Remove Image from Hashmap (Memory Management): " + strKey);
                imageCacheMap.remove(strKey);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public synchronized Bitmap getImage(String url)
    {
        return imageCacheMap.get(url);
    }

    public String getSaveFileDir()
    {
        return saveFileDir;
    }

    public List<Map<String, String>> getFeedItems()
    {
        return feedItems;
    }

    public int getSelectionIndex()
    {
        return selectionIndex;
    }

    public boolean getFirstLoad()
    {
        return firstLoad;
    }

    public Context getBaseContext()
    {
        return baseContext;
    }

    public PendingIntent getCrashIntent()
    {
        return crashIntent;
    }

    public String getNextPageToken()
    {
        return nextPageToken;
    }

    public String getJsonKey()
    {
        return strJsonKey;
    }

    /**
     * Returns null for a null or empty key, or for a key never stored.
     */
    public synchronized JSONArray getItemArrayDict(String strKey)
    {
        JSONArray trackArray = null;
        if ((dJsonArray != null) && (strKey != null) && (!strKey.equalsIgnoreCase("")))
        {
            trackArray = dJsonArray.get(strKey);
        }

        return trackArray;
    }

    public void setUserID(String userid)
    {
        this.userid = userid;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setSaveFileDir(String saveFileDir)
    {
        this.saveFileDir = saveFileDir;
    }

    public void setFeedItems(List<Map<String, String>> feedItems)
    {
        this.feedItems = feedItems;
    }

    public void setSelectionIndex(int selectionIndex)
    {
        this.selectionIndex = selectionIndex;
    }

    public void setFirstLoad(boolean first)
    {
        this.firstLoad = first;
    }

    public void setBaseContext(Context context)
    {
        this.baseContext = context;
    }

    public void setCrashIntent(PendingIntent intent)
    {
        this.crashIntent = intent;
    }

    public void setNextPageToken(String nextPageToken)
    {
        this.nextPageToken = nextPageToken;
    }

    public void setJsonKey(String strKey)
    {
        strJsonKey = strKey;
    }

    /**
     * A null or empty key is silently ignored. The map is created on first store, and a null array
     * can be stored under a valid key.
     */
    public synchronized void setItemArrayDict(String strKey, JSONArray trackArray)
    {
        if ((strKey != null) && (!strKey.equalsIgnoreCase("")))
        {
            if (dJsonArray == null)
            {
                dJsonArray = new HashMap<>();
            }

            dJsonArray.put(strKey, trackArray);
        }
    }
}
