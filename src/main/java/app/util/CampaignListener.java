/*
 * Turns a JSON array of campaign objects into CampaignItem entries appended to the loader's shared
 * list. It then asks the loader's image loader for the first entry's thumbnail and hands the
 * result to ImageLoadListener. The activity, category and title travel with this listener so the
 * image callback can show the campaign dialog.
 */
package app.util;

import android.app.Activity;

import app.model.CampaignItem;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampaignListener implements Response.Listener<JSONArray> {
    
    final CampaignLoader loader;
    final Activity activity;
    /**
     * Passed through to the dialog callback; CampaignLoader.showAppCampaign fills it with its
     * dialogYesButton argument.
     */
    final String category;
    final String title;

    CampaignListener(CampaignLoader loader, Activity activity, String category, String title) {
        this.loader = loader;
        this.activity = activity;
        this.category = category;
        this.title = title;
    }

    @Override
    public void onResponse(JSONArray response) {
        CampaignLoader.getTag();
        response.toString();
        
        for (int i = 0; i < response.length(); i++) {
        	try {
        		
                JSONObject obj = response.getJSONObject(i);
                CampaignItem item = new CampaignItem();

                // All five keys are required. A missing key throws JSONException, and that element
                // is skipped without adding a partial item.
                String str = obj.getString("updated");
                item.setStrUpdated(str);
                
                str = obj.getString("image");
                item.setThumbnailUrl(str);
                
                str = obj.getString("name");
                item.setAppName(str);
                
                str = obj.getString("description");
                item.setAppDescription(str);
                
                str = obj.getString("url");
                item.setUrl(str);

                // add item to list of campaign items
                CampaignLoader.getCampaigns(loader).add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs inside the loop, so once the list has an item, the first item's thumbnail is
            // requested after every element. The list is not cleared here, so index 0 is the first
            // item ever added to this loader.
            if (!CampaignLoader.getCampaigns(loader).isEmpty()) {
                String thumbnailUrl = ((CampaignItem) CampaignLoader.getCampaigns(loader).get(0)).getThumbnailUrl();
                loader.getImageLoader(activity).get(thumbnailUrl, new ImageLoadListener(this));
            }
        }
    }
}
