/*
 * Starts activities, URLs and the home screen through static helpers, each of which builds an
 * Intent and passes it to one of the two logging wrappers at the end of the class. Activity-based
 * helpers end in Activity.startActivity, and Context-based ones end in Context.startActivity. Two
 * of the Context-based ones set FLAG_ACTIVITY_NEW_TASK. Several helpers swallow launch failures,
 * so the caller gets no signal when nothing starts. The helpers without a try block let the
 * exception reach the caller.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

public class ActivityLauncher {

    public static void callActivity(Activity activity, Class classToCall) {
        // Null arguments return without doing anything, and an ActivityNotFoundException from the
        // launch is caught and dropped.
        if (activity == null || classToCall == null) {
            return;
        }
        Intent i = new Intent(activity, classToCall);
        try {
            startActivityLogged(activity, i);
        } catch (ActivityNotFoundException anfEx) {
        }
    }

    public static void callActivityWithNoFlags(Activity activity, Class classToCall) {
        // There is no null check and no catch, so a missing activity or an unresolvable class
        // throws to the caller.
        Intent intent = new Intent(activity, classToCall);
        startActivityLogged(activity, intent);
    }

    /**
     *
     * @param activity
     *            the activity that starts the new one
     * @param classString
     *            (please pass the name of the class not preceded by the
     *            package name)
     */
    public static void callActivityWithClassString(final Activity activity, String classString) {
        try {
            String pkg = activity.getPackageName();
            // Builds a fully qualified name from the app's package, ".activity." and the short
            // name; for example, package com.example.app and "Main" give
            // com.example.app.activity.Main. Any failure, including ClassNotFoundException or a
            // null activity, is swallowed by the catch below.
            pkg = pkg + ".activity." + classString;
            Class classToCall = Class.forName(pkg);
            Intent i = new Intent(activity, classToCall);
            startActivityLogged(activity, i);
        } catch (Exception ex) {
        }
    }

    public static void callUrl(Activity activity, String url) {
        try {
            // Uri.parse does not validate the URL, and if no app handles the resulting VIEW
            // intent, the exception is caught and ignored.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityLogged(activity, i);
        } catch (Exception ex) {
        }
    }

    public static void callActivityWithParam(Activity activity, Class classToCall, String param, String value) {
        Intent i = new Intent(activity, classToCall);
        // The value goes in as a String extra under the given key, and the launch has no catch
        // around it.
        i.putExtra(param, value);
        startActivityLogged(activity, i);
    }

    public static void callActivityWithIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        try {
            startActivityLogged(activity, intent);
        } catch (ActivityNotFoundException anfEx) {
        }
    }

    /**
     * Sends the user to the home screen without finishing any activity, so this app's activities
     * stay in the background.
     */
    public static void exitApp(Activity activity) {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK lets the home intent start outside this app's task.
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityLogged(activity, startMain);
        } catch (Exception ex) {
        }

    }

    public static void callActivityWithParams(Activity activity, Class classToCall, Hashtable<String, String> hashParams) {
        Intent i = new Intent(activity, classToCall);

        // Each entry becomes a String extra, and because keys are unique the Hashtable's
        // unspecified enumeration order does not change the result. A null map throws
        // NullPointerException before any launch.
        Enumeration<String> keys = hashParams.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String value = hashParams.get(key);
            i.putExtra(key, value);
        }

        startActivityLogged(activity, i);
    }

    public static void callStartActivityFromOutsideOfAnActivity(Context context, Class classToCall) {
        Intent i = new Intent(context, classToCall);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the
        // intent.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivityLoggedFromContext(context, i);
        } catch (ActivityNotFoundException anfEx) {
        }

    }

    ///////////////////////////////////////////////////
    // OVERLOADED METHODS
    ///////////////////////////////////////////////////
    public static void callUrl(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityLoggedFromContext(context, i);
        } catch (Exception ex) {
        }
    }

    public static void callActivity(Context context, Class classToCall) {
        Intent i = new Intent(context, classToCall);
        // Adds no flags and catches nothing, so launch errors reach the caller.
        startActivityLoggedFromContext(context, i);
    }

    public static void callActivityWithParams(Context context, Class classToCall, Hashtable<String, String> hashParams) {
        Intent i = new Intent(context, classToCall);

        Enumeration<String> keys = hashParams.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String value = hashParams.get(key);
            i.putExtra(key, value);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivityLoggedFromContext(context, i);
    }

    // logs the call and ignores a null intent
    public static void startActivityLogged(Activity activity, Intent intent) {
        // The debug line is written before the null check, so it is logged even when nothing
        // starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // logs the call and ignores a null intent
    public static void startActivityLoggedFromContext(Context context, Intent intent) {
        // Same contract as startActivityLogged but goes through Context.startActivity, so any task
        // flag has to be set by the caller.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
