package app.util;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.List;

/** The ad settings that every later request uses: the devices that are served test ads. */
public class AdConfig {

    public static void setTestDevices(List<String> testDeviceIds) {
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
    }
}
