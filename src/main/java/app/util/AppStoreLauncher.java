package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import java.util.List;

public class AppStoreLauncher {

    /**
     * Appends the package name unchanged; a null name yields the text "null" after id=.
     */
    public static String getGooglePlayUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static String getMarketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    public static void openAppRating(Context context) {
        final String packageName = context.getPackageName();
        final String marketUrl = "market://details?id="+packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
        // The first match pins the intent to that exact Play Store component and returns. The
        // NEW_TASK flag lets the launch work even when the context is not an Activity.
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final ActivityInfo otherAppActivity = otherApp.activityInfo;
                final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(componentName);
                context.startActivity(intent);
                return;
            }
        }
        // Reached only when no resolved handler belongs to the Play Store package, including when
        // the query returns an empty list.
        final String googlePlayUrl = "https://play.google.com/store/apps/details?id="+packageName;
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
        context.startActivity(googlePlayIntent);
    }

    public static void showAppStore(Context context, String packageName) {
        final String marketUrl = "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
        // A Play Store match only decides the branch here: a fresh implicit intent for the same
        // market URL is started, with no component or flags, so the system resolves its handler
        // again.
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                context.startActivity(googlePlayIntent);
                return;
            }
        }
        final String googlePlayUrl = getGooglePlayUrl(packageName);
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
        context.startActivity(googlePlayIntent);
    }

    public static void showPublisherAppStore(final Activity activity, final String publisherPageUrl, final String googlePlayUrl) {
        // Returns silently for an Activity that is finishing or destroyed, so nothing is started
        // from that screen.
        if(activity.isFinishing() || activity.isDestroyed()) return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(publisherPageUrl));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Falls back to the second URL only when no activity can handle the publisher page. If
            // that also fails, nothing happens and no error reaches the caller.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
            }
        }
    }

    /**
     * Chosen over the Context overload at compile time when the argument's static type is
     * Activity. It follows the same flow, but any exception, such as no handler for the https URL,
     * is caught and ignored.
     */
    public static void showAppStore(Activity activity, String appPackageName) {
        try {
            final String marketUrl = "market://details?id=" + appPackageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            final List<ResolveInfo> otherApps = activity.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo otherApp : otherApps) {
                if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                    activity.startActivity(googlePlayIntent);
                    return;
                }
            }
            final String googlePlayUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
            Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
            activity.startActivity(googlePlayIntent);
        } catch (Exception x) {
        }
    }

    /**
     * The negative button opens the store listing, the neutral one only closes the dialog, and the
     * positive one, labelled with feedbackMessageText, starts a feedback email. The context must
     * be an Activity, because it is cast to one for the email and for sizing the dialog.
     */
    public static void openAppRating(Context context,
                                     String sRateDialogTitle,
                                     String sRateDialogMessage,
                                     String sRateDialogNegative,
                                     String sRateDialogNeutral,
                                     int requiredTimesUsed,
                                     int requiredDays,
                                     String appDisplayName,
                                     String email,
                                     String feedbackMessageSubject,
                                     String feedbackMessageText) {
        final String packageName = context.getPackageName();
        final String marketUrl = "market://details?id=" + packageName;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(sRateDialogTitle);
        dialogBuilder.setMessage(sRateDialogMessage);
        dialogBuilder.setNegativeButton(sRateDialogNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only on click and does the same Play Store lookup and web fallback as
                // openAppRating(Context).
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo otherApp : otherApps) {
                    if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                        final ActivityInfo otherAppActivity = otherApp.activityInfo;
                        final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setComponent(componentName);
                        context.startActivity(intent);
                        return;
                    }
                }
                // if a Google Play app wasn't available, open Google Play in a web browser
                final String googlePlayUrl = getGooglePlayUrl(packageName);
                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
                context.startActivity(googlePlayIntent);
            }
        });
        dialogBuilder.setNeutralButton(sRateDialogNeutral, null);
        dialogBuilder.setPositiveButton(feedbackMessageText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Joins the subject, the display name and the DisplayUtil.getFullInfo output with
                // single spaces.
                String body = feedbackMessageSubject+" "+appDisplayName+" "+ DisplayUtil.getFullInfo((Activity) context);
                EmailSender.sendEmail((Activity) context, email, body, "", null);
            }
        });
        final AlertDialog dialog = dialogBuilder.create();
        // show must come before the window sizing and the getButton calls below, because
        // AlertDialog returns null buttons until the dialog has been created.
        dialog.show();

        Activity parent = (Activity) context;

        int height = DeviceUtils.getHeight(parent);
        int width = DeviceUtils.getWidth(parent);

        // Integer division keeps fourteen fifteenths of the width and three quarters of the
        // height: a 1080 x 1920 screen gives 1008 x 1440.
        dialog.getWindow().setLayout(width - width / 15, height * 3 / 4);

        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setTextColor(Color.BLACK);


        (dialog.getButton(DialogInterface.BUTTON_POSITIVE)).setTextColor(Color.BLACK);
        (dialog.getButton(DialogInterface.BUTTON_NEGATIVE)).setTextColor(Color.BLACK);
        (dialog.getButton(DialogInterface.BUTTON_NEUTRAL)).setTextColor(Color.BLACK);


    }
}
