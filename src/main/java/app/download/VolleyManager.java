package app.download;

import android.content.Context;

import app.util.CampaignLoader;

/** The app's one Volley request queue and image loader (those of CampaignLoader), shared by the screens. */
public class VolleyManager extends CampaignLoader {

    private static VolleyManager instance;

    public VolleyManager() {
        super(null);
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }
}
