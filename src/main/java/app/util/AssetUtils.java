/*
 * Finds an AssetManager for a context and checks whether a named asset can be opened. It tries
 * several routes to the asset manager and keeps the first result that is not null. isAssetExists
 * reports existence by opening the file and closing the stream again.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static AssetManager getAssetManager(Context context) {
        AssetManager assetManager = null;

        // Prefers the resources' asset manager and falls back to Context.getAssets. The result is
        // null only when the context is null or both routes give null.
        if (context != null && context.getResources() != null && context.getResources().getAssets() != null) {
            assetManager = context.getResources().getAssets();
        }

        if (assetManager == null) {
            if (context != null) {
                if (context.getAssets() != null) {
                    assetManager = context.getAssets();
                }
            }
        }

        return assetManager;
    }

    public static boolean isAssetExists(Activity activity, String fileName) {
        AssetManager assetManager = null;

        // Fallback chain: activity assets, activity resources, application, application context,
        // then the application context's resources. Each step runs only while nothing has been
        // found.
        if (activity != null && activity.getAssets() != null) {
            assetManager = activity.getAssets();
        }

        if (assetManager == null) {
            if (activity != null && activity.getResources() != null && activity.getResources().getAssets() != null) {
                assetManager = activity.getResources().getAssets();
            }
        }

        if (assetManager == null) {
            if (activity != null && activity.getApplication() != null && activity.getApplication().getAssets() != null) {
                assetManager = activity.getApplication().getAssets();
            }
        }

        if (assetManager == null) {
            if (activity != null && activity.getApplicationContext() != null && activity.getApplicationContext().getAssets() != null) {
                assetManager = activity.getApplicationContext().getAssets();
            }
        }

        if (assetManager == null) {
            if (activity != null && activity.getApplicationContext() != null && activity.getApplicationContext().getResources() != null && activity.getApplicationContext().getResources().getAssets() != null) {
                assetManager = activity.getApplicationContext().getResources().getAssets();
            }
        }

        if (assetManager != null) {
            InputStream stream = null;
            
            try {
                // Opening the file is the existence test. A missing file throws an IOException,
                // which yields false, and the finally block closes the stream in either case.
                stream = assetManager.open(fileName);

                if (stream != null) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // Reached when no asset manager was found, or when open returned null.
        return false;
    }
    
}
