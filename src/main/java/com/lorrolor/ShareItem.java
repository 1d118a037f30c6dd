package com.lorrolor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opens the system share chooser with a text built from what was set (caption, title,
 * song and artist, link), cut to the caption's maximum length, and the image attached when one
 * is given.
 */
public class ShareItem {
    private Activity activity;
    private String sCaption = "";
    private int iMaxLength = 0;
    private String sArtist = "";
    private String sSong = "";

    public ShareItem(Activity activity) {
        this.activity = activity;
    }

    /**
     * A maximum length that is not a number leaves the text uncut.
     */
    public void setCustomCaption(String caption, String maxLength) {
        sCaption = caption;
        try {
            iMaxLength = Integer.parseInt(maxLength.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setArtist(String artist) {
        sArtist = artist;
    }

    public void setSong(String song) {
        sSong = song;
    }

    public void Share(String title, String link, Bitmap img) {
        // Build the text, one line for each part that is set
        StringBuilder sText = new StringBuilder();
        String sSongLine = sSong;
        if (!sArtist.equals("")) {
            sSongLine = sSong.equals("") ? sArtist : sSong + " by " + sArtist;
        }
        for (String sPart : new String[]{sCaption, title, sSongLine, link}) {
            if (sPart != null && !sPart.equals("")) {
                sText.append(sText.length() > 0 ? "\n" : "").append(sPart);
            }
        }
        String strText = sText.toString();
        if (iMaxLength > 0 && strText.length() > iMaxLength) {
            strText = strText.substring(0, iMaxLength);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strText);

        // Attach Image
        if (img != null) {
            try {
                File imageFile = new File(activity.getCacheDir(), "share.png");
                FileOutputStream out = new FileOutputStream(imageFile);
                img.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();

                Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.i(getClass().getSimpleName(), "Share: " + strText);
        activity.startActivity(Intent.createChooser(shareIntent, "Share"));
    }
}
