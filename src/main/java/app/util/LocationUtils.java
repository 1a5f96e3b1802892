/*
 * Reads cached device locations without requesting fresh fixes, and checks whether GPS is switched
 * on; both return a neutral result, null or false, if the system service fails.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationUtils {

    public static Location getLastKnownLocation(Activity activity){
        Location ret = null;
        try {
            LocationManager mlocManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mlocManager.getProviders(true);
            for (String provider : providers) {
                Location l = mlocManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // Accuracy is a radius in metres, so the smaller value wins; for example, 12 beats
                // 40.
                if (ret == null || l.getAccuracy() < ret.getAccuracy()) {
                    // Found a better location
                    ret = l;
                }
            }
        }
        catch (Exception e){
            //ignore
        }

        // Null when no enabled provider has a cached fix, or when an exception such as a missing
        // permission was caught.
        return ret;
    }

    public static boolean isGpsEnabled(Context c){
        boolean hasGps = false;
        try {
            LocationManager mlocManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            hasGps = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception e){
            //ignore
        }
        return hasGps;
    }
}
