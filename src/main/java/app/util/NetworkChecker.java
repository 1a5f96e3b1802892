/*
 * Reports whether the device's active network runs over cellular or Wi-Fi. It has two identical
 * overloads: one taking an Activity, picked when the argument's static type is Activity, and one
 * taking any Context.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkChecker {

    public static boolean hasInternetConnection(Activity parent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) parent.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                Network net = connectivityManager.getActiveNetwork();
                if (net == null) {
                    return false;
                }
                // Only the transport is checked, so Wi-Fi or cellular returns true while Ethernet
                // or other transports fall through to false. A null capabilities object throws
                // inside the try and also ends as false.
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(net);
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true;
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;

            } catch (Exception x) {
                // ignore
            }
        }
        return false;
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                Network net = connectivityManager.getActiveNetwork();
                if (net == null) {
                    return false;
                }
                // Same steps as the Activity overload: a missing service, no active network or any
                // exception all yield false rather than propagating.
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(net);
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true;
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;

            } catch (Exception x) {
                // ignore
            }
        }
        return false;
    }
}
