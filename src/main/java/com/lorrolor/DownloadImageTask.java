/*
 * Fetches an image through a URLConnection in doInBackground and decodes it with BitmapFactory. In
 * onPostExecute, on the UI thread, it sets the bitmap on the view given to the constructor and
 * then calls the optional delegate with that view and bitmap. Every failure, including running out
 * of memory while decoding, is caught and becomes a null result. onPostExecute logs a null result
 * and stops, so the delegate hears only of images that arrived.
 */
package com.lorrolor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

/**
 * Downloads and decodes an image off the UI thread, sets it on the ImageView and hands it to the
 * delegate. A failed download leaves the ImageView as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    private DownloadImageDelegate delegate = null;

    /**
     * Used for both the connect and the read timeout: TimeUnit turns 20 seconds into 20000 ms, so
     * a stalled server ends the task with a null bitmap instead of hanging.
     */
    private static final int timeoutSeconds = 20;

    public interface DownloadImageDelegate {
        public void imageDownloadFinished(ImageView imgView, Bitmap img);
    }

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    public DownloadImageTask(ImageView imageView, DownloadImageDelegate delegate) {
        this.imageView = imageView;
        this.delegate = delegate;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        InputStream in = null;

        try {
            // Only the first URL is used. Calling execute with no URL throws here, the catch below
            // handles it, and the result is null.
            URLConnection con = new URL(urls[0]).openConnection();
            con.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
            con.setReadTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
            in = con.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, which ends up on
            // the same path as a failed download.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (OutOfMemoryError me) {
            me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result == null) {
            Log.i(getClass().getSimpleName(), "No Image");
            return;
        }

        imageView.setImageBitmap(result);

        if (delegate != null) {
            delegate.imageDownloadFinished(imageView, result);
        }
    }
}
