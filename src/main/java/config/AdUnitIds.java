package config;

import android.content.Context;

/**
 * Ad unit ids of the app-open ad and of the medium-rectangle banners. The ad service is not part
 * of this build (its SDK is a stand-in), so every unit is the placeholder id the code already uses.
 */
public final class AdUnitIds {

    private static final String PLACEHOLDER_UNIT = "ca-app-pub-0000000000000000/0000000000";

    private AdUnitIds() {
    }

    public static String getAdUnitId(Context context) {
        return PLACEHOLDER_UNIT;
    }

    public static String getMediumRectangleAdUnitId(Context context) {
        return PLACEHOLDER_UNIT;
    }

    public static String getMediumBannerId(Context context) {
        return PLACEHOLDER_UNIT;
    }
}
