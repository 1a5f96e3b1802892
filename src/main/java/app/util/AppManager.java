/*
 * Checks whether other apps are installed and launchable, launches them or opens their store page,
 * and compares this app's installed version with a version scraped from its store page. The static
 * helpers stand alone. The two checkForNewAppVersion methods need an instance whose
 * AppDialogManager supplies preferences and the update dialog. Both version checks share one
 * lazily created Volley queue and do their work in response callbacks, either writing the outcome
 * to preferences or showing a dialog rather than returning it. Store pages are parsed by finding a
 * marker string and cutting the text that follows at the next '<'.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.safedk.android.utils.Logger;

import java.util.List;

public class AppManager {

    /**
     * Preference wrapper that createPrefsUtils creates on first use and then reuses for later
     * responses of this instance.
     */
    private PreferenceStore prefsUtils;
    /**
     * The only state the constructor stores; it supplies the preference store and the update
     * dialog to the version checks.
     */
    private AppDialogManager callback;
    /**
     * One queue shared by every AppManager in the process.
     */
    private static RequestQueue requestQueue;

    public AppManager(Activity activity, AppDialogManager callback) {
        this.callback = callback;
    }

    public static void launchOrRequestInstall(Activity activity, String packageName, String packageClass) {
        // determine if the app is installed
        if (isAppInstalled(activity, packageName)) {
            // launch existing app
            Intent i = new Intent();
            // Launches the named activity of the other package explicitly; this path has no catch,
            // so an unknown or inaccessible class throws to the caller.
            ComponentName cn = new ComponentName(packageName, packageClass);
            i.setComponent(cn);
            startActivityLogged(activity, i);

        } else {
            // get appstore
            AppStoreLauncher.showAppStore(activity, packageName);
        }
    }

    /**
     * Stricter than isAppInstalled, because the package must also have an activity that can be
     * launched.
     */
    public static boolean isAppInstalledAndLaunchable(Context context, String packageName) {
        if (!isAppInstalled(context, packageName)) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            
            // Fast path: uses the package's own launch intent, accepted only if it still resolves
            // to an activity.
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            
            if (launchIntent != null && launchIntent.resolveActivity(pm) != null) {
                return true;
            }
            
            // Fallback: any MAIN/LAUNCHER activity inside the package counts as launchable.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);

            // Android 13 added the ResolveInfoFlags overload, and older releases use the int-flag
            // form below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return !pm.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0)).isEmpty();
            }

            @SuppressWarnings("deprecation")
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

            return list != null && !list.isEmpty();
        } catch (Exception ex) {
            // Any package manager failure is reported as not launchable.
            return false;
        }
    }

    public static void launchOrRequestInstall(final Activity activity, final String packageName, final String packageClass, String dialogTitle, String dialogMessage, String dialogNegativeButtonTitle, String dialogPositiveButtonTitle, int dialogMarginWidthDivisor, int dialogMarginHeightDivisor) {
        // determine if the app is installed
        if (isAppInstalled(activity, packageName)) {
            // launch existing app
            Intent i = new Intent();
            ComponentName cn = new ComponentName(packageName, packageClass);
            i.setComponent(cn);
            startActivityLogged(activity, i);
        } else {
            // create alert dialog builder
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(dialogTitle);
            alertDialogBuilder.setMessage(dialogMessage);
            
            // The negative button opens the store. The positive button has no listener and only
            // dismisses the dialog.
            alertDialogBuilder.setNegativeButton(dialogNegativeButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppStoreLauncher.showAppStore(activity, packageName);
                }
            });
            alertDialogBuilder.setPositiveButton(dialogPositiveButtonTitle, null);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Sizing and the view lookups below come after show(), at which point the dialog's
            // content views exist.
            int screenHeight = DeviceUtils.getHeight(activity);
            int screenWidth = DeviceUtils.getWidth(activity);
            
            // compute dialog height
            int dialogHeight = screenHeight - screenHeight / dialogMarginHeightDivisor;
            // compute dialog width
            int dialogWidth = screenWidth - screenWidth / dialogMarginWidthDivisor;
            
            // Each dimension keeps the screen size minus 1/divisor of it; for example, height 2000
            // with divisor 10 gives 2000 - 200 = 1800. A divisor of 0 throws ArithmeticException
            // in the computation just above.
            Window alertDialogWindow = alertDialog.getWindow();
            alertDialogWindow.setLayout(dialogWidth, dialogHeight);

            // Forces black text on the message and on the buttons, whatever the dialog theme.
            TextView alertDialogText = alertDialog.findViewById(android.R.id.message);
            alertDialogText.setTextColor(Color.BLACK);

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
        }
    }

    /**
     * Launches through the package's own launch intent rather than a named class, and otherwise
     * opens the store page.
     */
    public static void lauchOrRequestInstall(Activity activity, String packageName) {
        // determine if the app is installed
        if (isAppInstalled(activity, packageName)) {
            // launch existing app
            lauchInstalledApp(activity, packageName);

        } else {
            // get appstore
            AppStoreLauncher.showAppStore(activity, packageName);
        }
    }

    public static void lauchInstalledApp(Activity activity, String packageName) {
        // An empty name does nothing and a null name throws. If the package has no launcher
        // activity, the launch intent is null and startActivityLogged skips it.
        if (!packageName.isEmpty()) {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            startActivityLogged(activity, launchIntent);
        }
    }

    public static Intent getLauchInstalledAppIntent(Activity activity, String packageName) {
        if (!packageName.isEmpty()) {
            // Returns null when the name is empty or the package has no launch intent.
            return activity.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        return null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
    	  // Null, empty or whitespace-only names are rejected without asking the package manager.
    	  if (context == null || packageName == null || packageName.trim().isEmpty()) {
    	    return false;
    	  }

    	  PackageManager pm = context.getPackageManager();
    	  try {
    	    ApplicationInfo info;
    	    // Android 13 takes ApplicationInfoFlags, and earlier releases use the int overload.
    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    	      info = pm.getApplicationInfo(
    	          packageName,
    	          PackageManager.ApplicationInfoFlags.of(0)
    	      );
    	    } else {
    	      @SuppressWarnings("deprecation")
    	      ApplicationInfo legacy = pm.getApplicationInfo(packageName, 0);
    	      info = legacy;
    	    }
    	    // A disabled package counts as not installed, and NameNotFoundException or any other
    	    // failure also gives false.
    	    return info != null && info.enabled;
    	  } catch (Exception ex) {
    	    return false;
    	  }
    	}

    public void checkForNewAppVersion(Activity activity, String packageName) {
        // Instantiate the RequestQueue.
        RequestQueue queue = getRequestQueue(activity);
        
        try {
            // Request a string response from the provided URL.
            String url = AppStoreLauncher.getGooglePlayUrl(packageName);
            // Adds the hl=en language parameter so the page text matches the English default
            // marker below.
            url = url.concat("&hl=en");

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                                                            url,
                                                            
                                                            new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // get the prefs
                                PreferenceStore storePrefsUtils = getPrefsUtils(AppManager.this, activity);
                                // get version start
                                String check = storePrefsUtils.getString("app-version-start-tag", null);
                                // get version end
                                String checkTo = getPrefsUtils(AppManager.this, activity).getString("app-version-end-tag", null);
                                
                                // no prefs values
                                if (check == null || check.equals("") || checkTo == null || checkTo.equals("")) {
                                    // If either stored marker is missing or empty, the built-in
                                    // marker replaces the start marker. The end marker only takes
                                    // part in this test, because the version is cut at the first
                                    // '<'.
                                    check = "Current Version</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">";
                                }
                                
                                // get the preferences
                                PreferenceStore prefs = getCallback(AppManager.this).getSharedPreferencesUtils();
                                // indexOf returns -1 when the marker is absent, and the pos > 0
                                // test below also treats a match at index 0 as absent.
                                int pos = response.indexOf(check);
                                
                                // if position is greater than zero
                                if (pos > 0) {
                                    String tmpstr = response;
                                    // Takes the 20 characters after the marker and keeps what
                                    // comes before the first '<'; for example, "1.4.2</span>..."
                                    // yields "1.4.2". If fewer than 20 characters follow the
                                    // marker, substring throws and the outer catch drops the
                                    // response, leaving the preferences unchanged.
                                    tmpstr = tmpstr.substring(pos + check.length(), pos + check.length() + 20);
                                    pos = tmpstr.indexOf("<");
                                    
                                    if (pos >= 0) {
                                        tmpstr = tmpstr.substring(0, pos);
                                    }
                                    
                                    // version published on the store
                                    String remoteVersion = tmpstr;
                                    
                                    // create a packagemanager object
                                    PackageManager pmLocal = activity.getPackageManager();
                                    
                                    // get the package information
                                    PackageInfo pi = null;
                                    
                                    try {
                                        pi = pmLocal.getPackageInfo(activity.getPackageName(), 0);
                                    } catch (Exception e) {
                                    }
                                    
                                    String localVersion = pi.versionName;
                                    
                                    // reset the update flag before comparing
                                    prefs.putBoolean("HAS_APP_UPDATE", false);
                                    
                                    // The flag was cleared just before this, so a stale true from
                                    // an earlier check cannot remain. A version part that is not a
                                    // number makes compareVersions throw, which leaves the flag
                                    // false.
                                    try {
                                        if (compareVersions(remoteVersion, localVersion) > 0) {
                                            prefs.putBoolean("HAS_APP_UPDATE", true);
                                        }
                                    } catch (Exception ex) {
                                        prefs.putBoolean("HAS_APP_UPDATE", false);
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });

            // Add the request to the RequestQueue.
            queue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void checkForNewAppVersion(final Activity activity, final int themeId, final String dialogTitle, final String dialogMessage, final String dialogYesButton, final String dialogNoButton, final String dialogNeutralButton, final String pkgName) {
        // Instantiate the RequestQueue.
        RequestQueue queue = getRequestQueue(activity);

        try {
            String url = AppStoreLauncher.getGooglePlayUrl(pkgName);
            // Unlike the first variant, this one matches the itemprop="softwareVersion" marker and
            // does not store a flag. It asks the callback to show the update dialog at most once
            // per remote version.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String remoteVersionPattern = "itemprop=\"softwareVersion\">";
                    
                    int posRemoteVersion = response.indexOf(remoteVersionPattern);
                    
                    if (posRemoteVersion > 0) {
                        String tmpRemoteVersion = response;
                        tmpRemoteVersion = tmpRemoteVersion.substring(posRemoteVersion + remoteVersionPattern.length(), posRemoteVersion + remoteVersionPattern.length() + 20);
                        
                        int pos = tmpRemoteVersion.indexOf("<");
                        
                        if (pos >= 0) {
                            tmpRemoteVersion = tmpRemoteVersion.substring(0, pos);
                        }

                        String remoteVersion = tmpRemoteVersion;
                        
                        // create a packagemanager object
                        PackageManager pmLocal = activity.getPackageManager();
                        
                        // get the package information
                        PackageInfo pi = null;
                        
                        try {
                            pi = pmLocal.getPackageInfo(activity.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                        }
                        
                        String localVersion = pi.versionName;
                        
                        // Uses a substring test instead of compareVersions; for example, remote
                        // "2.0" and local "1.9" pass on to the stored-version check.
                        if (!remoteVersion.contains(localVersion)) {
                            PreferenceStore versionPrefs = getCallback(AppManager.this).getSharedPreferencesUtils();
                            // The stored value defaults to the local version, which cannot equal a
                            // remote version that failed the test above. For example, with local
                            // 1.9, remote 2.0 and nothing stored, "1.9" differs from "2.0", so 2.0
                            // is saved and the dialog is shown. Later responses that still report
                            // 2.0 match the saved value and show nothing.
                            String checkedVersion = versionPrefs.getString("LAST_APP_VERSION_CHECKED", localVersion);
                            
                            if (!checkedVersion.equals(remoteVersion)) {
                                versionPrefs.putString("LAST_APP_VERSION_CHECKED", remoteVersion);
                                getCallback(AppManager.this).showAppUpdates(activity, themeId, dialogTitle, dialogMessage, dialogYesButton, dialogNoButton, dialogNeutralButton);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            queue.add(stringRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        // Synchronized lazy creation keeps a single queue even if two threads race here. The
        // application context keeps the static queue from holding an activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private static int compareVersions(String a, String b) {
        // Compares dot-separated numeric parts from left to right and pads the shorter version
        // with zeros. For example, "1.10.2" against "1.9" differs at the second part (10 > 9) and
        // returns a positive value, while "2.0" against "2" returns 0. A non-numeric part throws
        // NumberFormatException.
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    private PreferenceStore createPrefsUtils(Activity activity) {
        // Created once per AppManager from the first activity passed in, and reused by later calls
        // even when they pass another activity.
        if (prefsUtils == null) {
            prefsUtils = new PreferenceStore(activity);
        }

        return prefsUtils;
    }

    public static Drawable getIconFromPackageName(String pkgName, Context context) {
        final PackageManager pckManager = context.getPackageManager();
        PackageInfo pckInfo;
        Drawable d;
        try {
            pckInfo = pckManager.getPackageInfo(pkgName, 0);
            // Loads the icon through a context for the other package, because the icon id refers
            // to that package's resources. Any failure falls through to loadIcon below.
            Context otherContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
            d = ContextCompat.getDrawable(otherContext, pckInfo.applicationInfo.icon);
        } catch (Exception ex) {
            d = null;
        }

        if (d != null) {
            return d;
        }

        ApplicationInfo ai;
        try {
            // Fallback: loadIcon returns the default icon when the app declares none, so null
            // comes back only for an unknown package.
            ai = pckManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return ai.loadIcon(pckManager);
    }

    public static VersionInfo getVersion(Activity activity) {
        long versionCode = 0;
        String versionName = null;
        
        try {
            // get package version code
            versionCode = PackageInfoCompat.getLongVersionCode(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
            // get package version name
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // If the package lookup throws, the result carries versionCode 0 and a null versionName.
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersionCode(versionCode);
        versionInfo.setVersionName(versionName);
        
        return versionInfo;
    }
    
    public static Intent getLauchInstalledAppIntent(Context context, String packageName) {
        // Context counterpart of the Activity overload: it returns null for an empty name or a
        // package without a launch intent, and a null name throws.
        if (!packageName.isEmpty()) {
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        }

        return null;
    }

    public static void lauchInstalledApp(Context context, String packageName) {
        if (!packageName.isEmpty()) {
            Intent launchIntent = getLauchInstalledAppIntent(context, packageName);
            // A null launch intent is skipped by startActivityLoggedFromContext.
            startActivityLoggedFromContext(context, launchIntent);
        }
    }

    /**
     * Static accessors that let the anonymous response listeners reach this instance's callback
     * and preference store.
     */
    static AppDialogManager getCallback(AppManager instance) {
        return instance.callback;
    }

    static PreferenceStore getPrefsUtils(AppManager instance, Activity activity) {
        return instance.createPrefsUtils(activity);
    }

    // logs the call and ignores a null intent
    public static void startActivityLogged(Activity activity, Intent intent) {
        // Logs first, then skips a null intent without error, such as one from a package that has
        // no launch activity.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // logs the call and ignores a null intent
    public static void startActivityLoggedFromContext(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
