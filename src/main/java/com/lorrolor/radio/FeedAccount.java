/*
 * Holds the radio stations in one instance that is created at class load and reached through
 * getInstance. Setters store the given arrays by reference, and getters return those same arrays.
 * Callers index all four arrays with the one selectionIndex, so the arrays must be filled with
 * equal length and matching order.
 */
package com.lorrolor.radio;

/**
 * Process-wide radio state: the stations (id, title, stream and picture arrays, one slot each)
 * and the selected one.
 */
public class FeedAccount
{
    /**
     * AppTest replaces this field by reflection, by this name, so that each test starts empty.
     */
    private static FeedAccount ourInstance = new FeedAccount();

    private String[] itemIDArray;
    private String[] titleArray;
    private String[] streamArray;
    private String[] picArray;
    /**
     * -1 means no station is chosen, and indexing an array with it throws.
     */
    private int selectionIndex = -1;

    private FeedAccount()
    {
    }

    public static FeedAccount getInstance()
    {
        return ourInstance;
    }

    public String[] getItemIDArray()
    {
        return itemIDArray;
    }

    public String[] getTitleArray()
    {
        return titleArray;
    }

    public String[] getStreamArray()
    {
        return streamArray;
    }

    public String[] getPicArray()
    {
        return picArray;
    }

    public int getSelectionIndex()
    {
        return selectionIndex;
    }

    public void setItemIDArray(String[] itemIDArray)
    {
        this.itemIDArray = itemIDArray;
    }

    public void setTitleArray(String[] titleArray)
    {
        this.titleArray = titleArray;
    }

    public void setStreamArray(String[] streamArray)
    {
        this.streamArray = streamArray;
    }

    public void setPicArray(String[] picArray)
    {
        this.picArray = picArray;
    }

    public void setSelectionIndex(int selectionIndex)
    {
        this.selectionIndex = selectionIndex;
    }
}
