package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import br.com.peldafen.bibliasagrada.almeida.R;

/**
 * Prompts for a missing connection (internet or GPS) that take the user to the system settings
 * that turn it on, and the prompt that opens a screen needing the internet once it is there.
 */
public final class ConfigDialogs {

    private ConfigDialogs() {
    }

    public static void showEnableInternetConfig(Activity activity, int color, String message, boolean cancelable) {
        showSettingsPrompt(activity, color, message, cancelable, Settings.ACTION_WIRELESS_SETTINGS);
    }

    public static void showGPSConfig(Activity activity, int color, String message, boolean cancelable) {
        showSettingsPrompt(activity, color, message, cancelable, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Online: shows the message and then opens the target (the intent, or else the class).
     * Offline: the internet prompt instead.
     */
    public static void showEnableInternetConfig(Activity activity, int color, String message, boolean cancelable,
                                                Class<?> targetClass, Intent intent) {
        if (!NetworkChecker.hasInternetConnection(activity)) {
            showEnableInternetConfig(activity, color, activity.getString(R.string.go_to_wifi_config_p), cancelable);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    if (intent != null) {
                        ActivityLauncher.callActivityWithIntent(activity, intent);
                    } else {
                        ActivityLauncher.callActivity(activity, targetClass);
                    }
                })
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
    }

    private static void showSettingsPrompt(Activity activity, int color, String message, boolean cancelable,
                                           String settingsAction) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.go_to_settings,
                        (d, which) -> ActivityLauncher.callActivityWithIntent(activity, new Intent(settingsAction)))
                .setNegativeButton(R.string.cancel, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
    }
}
