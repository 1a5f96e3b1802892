/*
 * Fetches a JSON campaign list with Volley and passes it through CampaignListener and
 * ImageLoadListener, which may end with the AppDialogManager showing a campaign dialog. It owns
 * the request queue, the image loader and the list of parsed campaigns. These are created or
 * filled lazily and shared with those listeners through the static accessors.
 */
package app.util;

import android.app.Activity;
import android.text.TextUtils;

import app.download.BitmapCache;
import app.model.CampaignItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

public class CampaignLoader {

    private static final String TAG = "i";

    private AppDialogManager callback;
    /**
     * Raw List that CampaignListener fills and ImageLoadListener reads at index 0; it is only ever
     * added to.
     */
    private List campaigns = new ArrayList<CampaignItem>();
    private RequestQueue queue;
    private ImageLoader imageLoader;

    public CampaignLoader(AppDialogManager callback) {
        this.callback = callback;
    }

    static AppDialogManager getCallback(CampaignLoader loader) {
        return loader.callback;
    }

    static List getCampaigns(CampaignLoader loader) {
        return loader.campaigns;
    }

    static String getTag() {
        return TAG;
    }

    public <T> void addToRequestQueue(Activity activity, Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue(activity).add(req);
    }

    public <T> void addToRequestQueue(Activity activity, Request<T> req) {
        req.setTag(TAG);
        getRequestQueue(activity).add(req);
    }

    public ImageLoader getImageLoader(Activity activity) {
        // Makes sure the queue exists first, because the image loader is built on this.queue.
        getRequestQueue(activity);

        if (imageLoader == null) {
            // Created once, with BitmapCache as the in-memory cache for thumbnails.
            imageLoader = new ImageLoader(this.queue, new BitmapCache());
        }

        return this.imageLoader;
    }

    public RequestQueue getRequestQueue(Activity activity) {

        if (queue == null) {
            // Built from the first activity passed in, and later activities reuse this queue.
            queue = Volley.newRequestQueue(activity);
        }

        return queue;

    }

    public void showAppCampaign(final Activity activity, String url, final String dialogTitle, final String dialogYesButton) {
        // A JsonArrayRequest given only a URL issues a GET. The argument order puts
        // dialogYesButton in the listener's category slot and dialogTitle in its title slot.
        // Errors are only logged.
        addToRequestQueue(activity, new JsonArrayRequest(url, new CampaignListener(this, activity, dialogYesButton, dialogTitle), 
                                                         
                                                         new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(getTag(), "Error: " + error.getMessage());
                    }
                }));

    }

}
