/*
 * Receives the first campaign's thumbnail. If a bitmap arrived and the campaign is newer than the
 * stored LAST_UPDATED time, it attaches the image to the item and asks the dialog callback to show
 * it. Load errors are ignored.
 */
package app.util;

import android.graphics.drawable.BitmapDrawable;

import app.model.CampaignItem;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class ImageLoadListener implements ImageLoader.ImageListener {
    
    final CampaignListener listener;

    ImageLoadListener(CampaignListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        
        // Always the first campaign in the loader's list, which is the one whose thumbnail
        // CampaignListener requested.
        CampaignItem item = (CampaignItem) CampaignLoader.getCampaigns(listener.loader).get(0);
        
        // will show campaign only if new
        long lastUpdated = CampaignLoader.getCallback(listener.loader).getSharedPreferencesUtils()
            .getLong("LAST_UPDATED", 0);
        
        // Volley's ImageLoader can call onResponse immediately with a null bitmap before the
        // download finishes, which is why the bitmap is checked. LAST_UPDATED defaults to 0, so
        // when nothing is stored, any campaign with a positive update time passes.
        if (item.getUpdated().getTime() > lastUpdated && response.getBitmap() != null) {
            item.setDrawable(new BitmapDrawable(listener.activity.getResources(), response.getBitmap()));
            // proceed to call back method to show dialog
            CampaignLoader.getCallback(listener.loader).showAppCampaign(listener.activity, 
                                                                        item, 
                                                                        listener.category, 
                                                                        listener.title);
        }
    }
}
