/*
 * Fetches the picture at the URL given to the constructor on a background thread and decodes it.
 * Back on the UI thread, it is shown only if decoding gave a bitmap, the dialog is still open and
 * the activity is not finishing; the view's background then takes the given colour.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

/**
 * Loads a campaign's picture into the image view of its dialog, framed in the dialog's colour,
 * once the dialog is still open; the view keeps its placeholder when the picture cannot be had.
 */
public class ImageDownloadTask extends AdvancedAsyncTask<String, Void, Bitmap> {

    private final Activity activity;
    private final ImageView imageView;
    private final AlertDialog dialog;
    private final String url;
    private final int color;

    public ImageDownloadTask(Activity activity, ImageView imageView, AlertDialog dialog, String url, int color) {
        super(QueuePriority.MEDIUM, ThreadPriority.MEDIUM);
        this.activity = activity;
        this.imageView = imageView;
        this.dialog = dialog;
        this.url = url;
        this.color = color;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Disconnects after the stream is closed, also when reading fails.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Drops a result that arrives after the dialog was closed or the screen was left.
        if (bitmap != null && dialog.isShowing() && !activity.isFinishing()) {
            imageView.setImageBitmap(bitmap);
            imageView.setBackgroundColor(color);
        }
    }
}
