package com.lorrolor;

public class CommonFunctions {
    // Id of the song that SongDownloader is downloading now, null when none
    public static volatile String strCurrentDownload = null;
}
