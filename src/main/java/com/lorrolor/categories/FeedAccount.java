/*
 * Holds one shared instance, created at class load, that stores the chosen category index, where
 * -1 means no category has been chosen.
 */
package com.lorrolor.categories;

/**
 * Process-wide blog categories state: the selected category.
 */
public class FeedAccount
{
    private static FeedAccount ourInstance = new FeedAccount();

    private int selectionIndex = -1;

    private FeedAccount()
    {
    }

    public static FeedAccount getInstance()
    {
        return ourInstance;
    }

    public void setSelectionIndex(int selectionIndex)
    {
        this.selectionIndex = selectionIndex;
    }
}
