/*
 * Builds and launches Android share flows for an app's message. The flows are plain-text
 * ACTION_SEND intents, JPEG images drawn on a Canvas and exposed through a cache file, and
 * AlertDialog pickers that list share targets. The dialog methods fill a ListView with ShareItem
 * rows through ShareAppAdapter. Their click listeners then route to the text, image, audio or
 * activity-launching helpers in this class. The image helpers render a Bitmap, compress it to
 * JPEG, overwrite cacheDir/shared.jpg and pass its URI with a read grant. Most launches go through
 * safeStartActivity.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import R.ShareAppAdapter;
import br.com.apps.utils.model.AppInfo;

import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Declared abstract and holding only static members, so callers use it through the class name
 * instead of creating instances.
 */
public abstract class ShareHelper {


    public static int imgRsrc;
    public static String shareVia;
    public static AppInfo appInfo;

    public static int MY_PERMISSIONS_REQUEST_READ_CONTACTS;
    public static String generatingShareImgMsg;
    public static String message;

    /**
     * Renders a white card: a centered icon, then the message as a bold heading with body lines,
     * then the platform description, app/publisher credit and app URL lines. The context must be
     * an Activity because of the cast below. A failure before the bitmap is created yields null.
     */
    private static Bitmap createShareImage(Context context, String message, String url, int imageResource, AppInfo appInfo) {
        Bitmap bitmap = null;
        try {
            if (context.getResources() != null) {
                // The message is broken into pieces by StringSplitter.breakString with a limit of
                // 51. The first piece becomes the heading and the rest are body lines.
                String[] splitted = StringSplitter.breakString(message, 51);
                // Width is 70% of the device width, and text size is a 29th of that. For a 1080 px
                // wide screen: 756 px wide, textSize 26.
                int screenWidth = (int) (DeviceUtils.getWidth((Activity) context) * 0.7);
                int textSize = screenWidth / 29;
                int authorHeight = textSize;

                // calculate height
                int imageHeight = screenWidth + (authorHeight + 10) * splitted.length;
                // Height is the width plus 36 px (textSize + 10) per piece, reduced to 90%. With
                // three pieces at width 756: 756 + 108 = 864, times 0.9 gives 777.
                imageHeight = (int) (imageHeight * 0.9);

                bitmap = Bitmap.createBitmap(
                        screenWidth,
                        imageHeight,
                        Bitmap.Config.ARGB_8888
                );

                bitmap = bitmap.copy(bitmap.getConfig(), true);

                Canvas canvas = new Canvas(bitmap);

                // Paint to draw text
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setColor(Color.rgb(61, 61, 61));
                // text size in pixels
                paint.setTextSize(textSize);

                Rect bounds = new Rect();
                paint.getTextBounds(message, 0, message.length(), bounds);
                // Text is drawn at x + 10, so with textSize 26 every line starts 46 px from the
                // left edge.
                int x = textSize + 10;
                int y = textSize + 10;


                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);

                // FILL style with white paints the whole bitmap. This gives the card an opaque
                // white background instead of the transparent pixels a new ARGB_8888 bitmap starts
                // with.
                canvas.drawPaint(paint);

                paint.setColor(Color.BLACK);

                // scaled image resource, centered at the top
                Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), imageResource);

                // The icon is a fifth of the width square and horizontally centered. At width 756
                // it is 151 px, drawn at left 302 and top 36 (textSize + 10).
                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                mBitmap,
                                screenWidth / 5,
                                screenWidth / 5,
                                false
                        ),
                        (screenWidth - screenWidth / 5) / 2,
                        y,
                        null
                );

                // Text starts below the icon at a third of the width plus one text size. At width
                // 756 that is 252 + 26 = 278.
                y = screenWidth / 3 + textSize;

                for (int counter = 0; counter < splitted.length; counter++) {
                    String part = splitted[counter];
                    // The heading uses bold at 1.5 times the base size (39 px for textSize 26).
                    // The later pieces reset to the regular face and base size.
                    if (counter == 0) {
                        paint.setTypeface(Typeface.DEFAULT_BOLD);
                        paint.setTextSize(textSize * 1.5f);

                        canvas.drawText(part, x + 10, y, paint);
                    } else {
                        paint.setTypeface(Typeface.DEFAULT);
                        paint.setTextSize(textSize);
                        canvas.drawText(part, x + 10, y, paint);
                    }

                    // The compound assignment adds a double and truncates the sum. From 278 with
                    // textSize 26: 278 + 33.8 gives 311, then 344.
                    y += textSize * 1.3;
                }


                // Here the step is truncated before adding, so a gap of 33 px separates the
                // message from the footer.
                y += (int) (textSize * 1.3);

                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(Color.BLACK);

                // The description is drawn bold at whatever size the loop left. That is the base
                // size when there were body lines, or 1.5 times it when the message was a single
                // piece.
                String appDesc = appInfo.getAppPlatformDescription();

                canvas.drawText(appDesc, x + 10, y, paint);

                // Two 1.2 steps (31 px each for textSize 26) leave an empty line before the credit
                // line.
                y += (int) (textSize * 1.2);
                y += (int) (textSize * 1.2);

                canvas.drawText(
                        appInfo.getAppName() + " " + appInfo.getBy() + " " + appInfo.getPublisherName() + ".",
                        x + 10, y, paint
                );
                y += (int) (textSize * 1.2);

                paint.setTypeface(Typeface.DEFAULT);
                paint.setColor(Color.BLACK);

                // A null app URL yields no URL lines. Otherwise the URL is broken with the same
                // limit of 51 and drawn one piece per line.
                String[] appUrl = appInfo.getAppUrl() != null ? StringSplitter.breakString(appInfo.getAppUrl(), 51) : new String[0];
                for (String url1 : appUrl) {
                    canvas.drawText(url1, x + 10, y, paint);
                    y += (int) (textSize * 1.2);

                }

            }
        } catch (Exception ex) {
            // Any exception returns what exists so far. That is null if it came before
            // createBitmap, otherwise a partly drawn card.
            return bitmap;
        }

        return bitmap;
    }

    private static Uri getResourceUri(Context context, int resourceId) {
        if (context != null) {
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getResources().getResourcePackageName(resourceId)
                    + '/' + context.getResources().getResourceTypeName(resourceId)
                    + '/' + context.getResources().getResourceEntryName(resourceId));
            return uri;
        }
        return null;
    }

    /**
     * Renders text alone on a fixed 450 px wide white bitmap. The text is broken with a limit of
     * 38 and drawn in black at 5 times the display density.
     */
    private static Bitmap createTextImage(Context context, String text) {
        Bitmap bitmap;
        float scaledDensity = DisplayUtil.getDisplayMetrics(context).density;
        Canvas canvas;
        Paint paint;
        String[] splitted = StringSplitter.breakString(text, 38);

        int screenWidth = 450;
        // Height allows 31 px per piece; three pieces give a 93 px tall bitmap.
        int newHeight = 31 * splitted.length;
        bitmap = Bitmap.createBitmap(
                screenWidth,
                newHeight,
                Bitmap.Config.ARGB_8888
        );

        bitmap = bitmap.copy(bitmap.getConfig(), true);

        canvas = new Canvas(bitmap);

        // Paint to draw text
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.rgb(61, 61, 61));
        // text size in pixels
        paint.setTextSize((int) (5 * scaledDensity));

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int x = 25;
        // The first baseline sits 5 px per piece plus 10 px down; for three pieces y starts at 25.
        int y = (splitted.length + 2) * 5;


        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        canvas.drawPaint(paint);

        paint.setColor(Color.BLACK);

        for (String part : splitted) {
            canvas.drawText(part, x, y, paint);
            // Line step is the integer text size times 1.2, truncated. At density 3.0 the size is
            // 15 and each line moves down 18 px.
            y += (int) ((int) (5 * scaledDensity) * 1.2);
        }
        return bitmap;
    }

    /**
     * Draws a multi-line text to a Bitmap image.
     */
    public static Bitmap drawMultilineTextToBitmap(Context context, int backgroundImageResId, String gText) {

        // Draws white, center-aligned, wrapped text with a dark gray shadow over a copy of a
        // drawable resource, and returns that copy. The text block is centered both horizontally
        // and vertically.
        Resources resources = context.getResources();
        float scale = DisplayUtil.getDisplayMetrics(context).density;
        // A resource id that cannot be decoded gives null here, and the next line then throws,
        // since nothing guards it.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, backgroundImageResId);
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();

        // set default bitmap config if none
        if (bitmapConfig == null) {
            // getConfig can return null for some decoded formats; ARGB_8888 is used as the
            // fallback for the mutable copy.
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }

        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);

        // new antialised Paint
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // text size in pixels
        int textSize = (int) (14 * scale);
        textPaint.setTextSize(textSize);
        // text shadow

        textPaint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

        // set text width to canvas width minus 16dp padding
        int textWidth = canvas.getWidth() - (int) (16 * scale);

        // init StaticLayout for text
        StaticLayout textLayout =
                StaticLayout.Builder.obtain(gText, 0, gText.length(), textPaint, textWidth)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER)
                        .setLineSpacing(0, 1.0f)
                        .setIncludePad(false)
                        .build();

        // get height of multiline text
        int textHeight = textLayout.getHeight();

        // get position of text's top left corner
        float x = (float) ((bitmap.getWidth() - textWidth) / 2);
        // Both offsets use integer division before the cast. With width 1000 and wrap width 968, x
        // is 16. If the layout is taller than the image, y goes negative and the text runs past
        // the top and bottom edges.
        float y = (float) ((bitmap.getHeight() - textHeight) / 2);

        // draw text to the Canvas center
        canvas.save();
        // save/translate/restore moves the origin only for the layout draw, leaving the canvas
        // matrix as it was afterwards.
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();

        return bitmap;
    }


    /**
     * Shares the app's Google Play link through a chooser.
     */
    public static void shareAppLink(final Activity activity, String packageName, final String shareVia) {

        // Sends the store URL from AppStoreLauncher.getGooglePlayUrl as plain text through a
        // system chooser titled with shareVia.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String shareBody = AppStoreLauncher.getGooglePlayUrl(packageName);
        send.putExtra(Intent.EXTRA_TEXT, shareBody);

        safeStartActivity(activity, Intent.createChooser(send, shareVia));
    }

    /**
     * Shares "message:" followed by the store URL, a blank line, the localized see_more_at string
     * and sourceUrl on its own line, through a chooser.
     */
    public static void shareAppLinkWithDescription(final Activity activity, String message, String packageName, String sourceUrl, final String shareVia) {
        try {
            Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
            txtIntent.setType("text/plain");

            String shareBody = AppStoreLauncher.getGooglePlayUrl(packageName);

            txtIntent
                    .putExtra(
                            android.content.Intent.EXTRA_TEXT,
                            message
                                    + ":\n"
                                    + shareBody
                                    + "\n\n" + activity.getString(StringIds.see_more_at)
                                    + "\n" + sourceUrl);
            // Any exception while building or launching, including a missing activity, is
            // swallowed, so the caller gets no signal that nothing opened.
            safeStartActivity(activity, Intent.createChooser(txtIntent, shareVia));

        } catch (Exception ex) {
        }
    }


    /**
     * Collects the text handlers whose package is com.whatsapp and gives each an intent pinned to
     * that package. The first becomes the chooser target and the rest are passed as initial
     * intents.
     */
    public static void shareByWhatsapp(final Activity activity, String extraText, AppInfo appInfo, String shareVia) {
        String see_more_at = activity.getString(StringIds.see_more_at);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Lists every activity that can receive a text/plain ACTION_SEND. The loop below keeps
        // only entries from the named package.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

        for (ResolveInfo info : resInfo) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals("com.whatsapp")) {

                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("text/plain");

                String text = AppStoreLauncher.getGooglePlayUrl(appInfo.getPackageName());

                // Message layout: "AppName - Publisher", a blank line, extraText, four line
                // breaks, the see_more_at text, and the publisher URL on the next line.
                String message = appInfo.getAppName() + " - " + appInfo.getPublisherName() + "\n\n";

                message += extraText;

                try {

                    message += "\n\n";

                    message += "\n\n";

                    message += see_more_at;

                    message += "\n" + appInfo.getPublisherUrl();
                } catch (Exception ex) {

                }
                targetedShare.putExtra(Intent.EXTRA_TEXT, message);
                targetedShare.setPackage(packageName); // makes filter that only the custom app will handle
                targetedShareIntents.add(targetedShare);
            }
        }


        // At least one matching handler is required here, because remove(0) on an empty list
        // throws.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), shareVia);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        safeStartActivity(activity, chooserIntent);
    }

    /**
     * Shows a dialog listing an audio entry followed by every text/plain share handler. Tapping a
     * row sends speech audio, a rendered image, or pinned text, depending on the row's package.
     */
    public static void shareEverything(final Activity activity, final String word, final int resIdShare, final AppInfo appInfo, final String shareVia, final String ttsGoogleLang, final float ttsGoogleRate) {

        View content = View.inflate(activity, LayoutIds.listview, null);
        final ListView listView = (ListView) content.findViewById(ViewIds.listView);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(shareVia);

        // The dialog is shown before the listener and adapter are attached. This runs on the UI
        // thread, so the list is populated before the user can interact with it.
        final AlertDialog dialog = builder.create();
        dialog.setView(content, 0, 0, 0, 0);
        // Showing a dialog for a finishing or destroyed activity is skipped, since its window can
        // no longer host one.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The package is read back from the row's packageName text view rather than from
                // the adapter item.
                String packageName = (String) ((TextView) view.findViewById(ViewIds.packageName)).getText();
                // Rows for com.facebook.katana get the generated image (with saveInGallery false).
                // The "audio" row gets text-to-speech in the ttsGoogleLang locale. Every other row
                // gets text pinned to its package.
                if (!packageName.equals("com.facebook.katana")) {
                    if (packageName.equals("audio")) {
                        Locale locale = new Locale(ttsGoogleLang);
                        ColorFilterHelper.shareTtsAudio(activity, locale, word, ttsGoogleRate);
                    } else {
                        shareTextToApp(activity, packageName, word, appInfo, shareVia);
                    }
                } else {
                    String generatingShareImage = activity.getString(StringIds.generating_share_image);
                    shareMessageInImageOriginal(activity, word, generatingShareImage, resIdShare, appInfo, shareVia, false);
                }
                dialog.dismiss();
            }
        });

        List<ShareItem> shareItems = new ArrayList<ShareItem>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

        final PackageManager packageManager = activity.getPackageManager();
        // The audio entry is always the first row, and its pseudo package "audio" is what the
        // click handler checks for.
        ShareItem audioShareItem = new ShareItem();
        audioShareItem.setDescription(activity.getString(StringIds.audio));
        audioShareItem.setIcon(ContextCompat.getDrawable(activity, DrawableIds.share_audio));
        audioShareItem.setPackageName("audio");

        shareItems.add(audioShareItem);
        String packageName = null;
        // an unresolvable package keeps the previous label
        ApplicationInfo ai = null;
        for (ResolveInfo resolveInfo : resInfo) {

            packageName = resolveInfo.activityInfo.packageName;

            Drawable packageIcon = AppManager.getIconFromPackageName(packageName, activity);
            try {
                // A lookup failure is only logged. ai is not reset, so the label below still comes
                // from an earlier iteration.
                ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // packageName is reused to hold the human-readable label, which becomes the row
            // description.
            packageName = (String) (ai != null ? packageManager.getApplicationLabel(ai) : null);

            ShareItem shareItem = new ShareItem();
            shareItem.setDescription(packageName);
            shareItem.setIcon(packageIcon);
            // The real package is taken again from resolveInfo, because the local variable now
            // holds the label.
            shareItem.setPackageName(resolveInfo.activityInfo.packageName);
            shareItems.add(shareItem);
        }
        ShareAppAdapter shareAppAdapter = new ShareAppAdapter(activity, LayoutIds.item_share_row, shareItems);
        listView.setAdapter(shareAppAdapter);
        listView.setDivider(null);
    }

    /**
     * Shows a "share as" dialog with a custom title tinted by accentColor. It offers four fixed
     * rows, plus rows for installed com.whatsapp and com.facebook.katana, and routes each tap by
     * position.
     */
    public static void shareEverything(final Activity activity, final String message,
                                       final int imageResource, final AppInfo appInfo,
                                       final String shareVia, final String ttsGoogleLang,
                                       final float ttsGoogleRate, final int accentColor,
                                       final Class<? extends Activity> classShareMessageOnImage,
                                       final Class<? extends Activity> classShareMessageOnTextImage,
                                       final String selectedIndexes) {

        View dialogContentView = View.inflate(activity, LayoutIds.listview, null);
        ListView listView = (ListView) dialogContentView.findViewById(ViewIds.listView);

        listView.setDivider(null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        View titleView = LayoutInflater.from(activity).inflate(LayoutIds.custom_dialog_title, null);
        builder.setCustomTitle(titleView);


        ((LinearLayout) titleView.findViewById(ViewIds.dialogTitleBackground)).setBackgroundColor(accentColor);

        ((TextView) titleView.findViewById(ViewIds.dialogTitle)).setText(activity.getString(StringIds.share_as));

        // setView with zero padding makes the inflated list fill the dialog body.
        final AlertDialog dialog = builder.create();
        dialog.setView(dialogContentView, 0, 0, 0, 0);

        final String description1 = activity.getString(StringIds.audio);
        final String description2 = activity.getString(StringIds.image);
        final String description3 = activity.getString(StringIds.text);

        // The order is fixed and the click handler relies on it. 0 is text to other apps, 1 is the
        // new image screen, 2 is the gallery image screen, 3 is audio.
        final ArrayList<ShareItem> shareItems = new ArrayList<>();
        shareItems.add(new ShareItem(ContextCompat.getDrawable(activity, DrawableIds.text), description3, "other-apps"));
        shareItems.add(new ShareItem(ContextCompat.getDrawable(activity, DrawableIds.image), activity.getString(StringIds.image_new), "image-new"));
        shareItems.add(new ShareItem(ContextCompat.getDrawable(activity, DrawableIds.image), description2, "gallery"));
        shareItems.add(new ShareItem(ContextCompat.getDrawable(activity, DrawableIds.share_audio), description1, "audio"));

        // A row is added only when the app is installed and its icon resolves. So position 4 can
        // be either app, and it is looked up by package below.
        final boolean whatsappInstalled = AppManager.isAppInstalled(activity, "com.whatsapp");
        final Drawable drawableWhatsapp = AppManager.getIconFromPackageName("com.whatsapp", activity);
        if (whatsappInstalled && drawableWhatsapp != null) {
            shareItems.add(new ShareItem(drawableWhatsapp, "WhatsApp", "com.whatsapp"));
        }
        final boolean facebookInstalled = AppManager.isAppInstalled(activity, "com.facebook.katana");
        final Drawable drawableFacebook = AppManager.getIconFromPackageName("com.facebook.katana", activity);
        if (facebookInstalled && drawableFacebook != null) {
            shareItems.add(new ShareItem(drawableFacebook, "Facebook", "com.facebook.katana"));
        }

        ShareAppAdapter shareAppAdapter = new ShareAppAdapter(activity, LayoutIds.item_share_row, shareItems);
        listView.setAdapter(shareAppAdapter);

        listView.setAdapter(shareAppAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The position checks are separate ifs, but the ranges do not overlap, so exactly
                // one branch runs per tap.
                if (position == 0) {

                    shareWithoutFacebook(activity, appInfo, message, activity.getString(StringIds.share_via));
                }
                if (position == 1) {

                    Intent intent1 = new Intent(activity, classShareMessageOnTextImage);
                    // The two image screens take the message under different keys,
                    // "MESSAGE_TO_SHARE" here and "message" below, with the app info under
                    // "appianfo".
                    intent1.putExtra("MESSAGE_TO_SHARE", message);
                    intent1.putExtra("appianfo", appInfo);
                    intent1.putExtra("selected-indexes", selectedIndexes);

                    safeStartActivity(activity, intent1);
                }
                if (position == 2) {
                    Intent intent1 = new Intent(activity, classShareMessageOnImage);
                    intent1.putExtra("appianfo", appInfo);
                    intent1.putExtra("message", message);
                    intent1.putExtra("selected-indexes", selectedIndexes);

                    safeStartActivity(activity, intent1);
                }

                if (position == 3) {

                    Locale locale = new Locale(ttsGoogleLang);
                    ColorFilterHelper.shareTtsAudio(activity, locale, message, ttsGoogleRate);

                }

                // Extra rows are identified by their package name, because which app sits at
                // position 4 depends on what is installed.
                if (position >= 4) {

                    final ShareItem item = (ShareItem) shareAppAdapter.getItem(position);
                    if (item.getPackageName().equals("com.whatsapp")) {
                        shareByWhatsapp(activity, message, appInfo, activity.getString(StringIds.share_via));
                    }
                    if (item.getPackageName().equals("com.facebook.katana")) {
                        String generatingShareImage = activity.getString(StringIds.generating_share_image);
                        // This path passes saveInGallery true, so the image is pinned to the
                        // Facebook package and launches only if a matching handler is found.
                        shareMessageInImageOriginal(activity, message, generatingShareImage, imageResource, appInfo, activity.getString(StringIds.share_via),true);
                    }
                }
                // The dialog is dismissed only if it is still showing, which also covers the case
                // where it was never shown for a finishing activity.
                if (dialog.isShowing()) {

                    dialog.dismiss();
                }

            }
        });
        // The dialog is created and wired up regardless, but only shown while the activity is
        // alive.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }

    }


    /**
     * Same picker as the seven-argument overload without the TTS arguments. Rows for
     * com.facebook.katana get the generated image, and any other row gets text pinned to its
     * package.
     */
    public static void shareEverything(final Activity activity, final String word, final int resIdShare, final AppInfo appInfo, final String shareVia) {

        View dialogContentView = View.inflate(activity, LayoutIds.listview, null);
        ListView listView = (ListView) dialogContentView.findViewById(ViewIds.listView);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(shareVia);


        final AlertDialog dialog = builder.create();
        dialog.setView(dialogContentView, 0, 0, 0, 0);
        dialog.show();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                String packageName = (String) ((TextView) view.findViewById(ViewIds.packageName)).getText();
                if (!packageName.equals("com.facebook.katana")) {
                    shareTextToApp(activity, packageName, word, appInfo, shareVia);
                } else {
                    String generatingShareImage = activity.getString(StringIds.generating_share_image);
                    shareMessageInImageOriginal(activity, word, generatingShareImage, resIdShare, appInfo, shareVia, false);
                }
                dialog.dismiss();
            }
        });

        List<ShareItem> shareItems = new ArrayList<ShareItem>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

        final PackageManager packageManager = activity.getPackageManager();
        // The pseudo "audio" row is still listed first, ahead of the resolved handlers.
        ShareItem audioShareItem = new ShareItem();
        audioShareItem.setDescription(activity.getString(StringIds.audio));
        audioShareItem.setIcon(ContextCompat.getDrawable(activity, DrawableIds.share_audio));
        audioShareItem.setPackageName("audio");

        shareItems.add(audioShareItem);
        String packageName = null;
        // an unresolvable package keeps the previous label
        ApplicationInfo ai = null;
        for (ResolveInfo resolveInfo : resInfo) {

            packageName = resolveInfo.activityInfo.packageName;

            Drawable packageIcon = AppManager.getIconFromPackageName(packageName, activity);
            try {
                // As in the first overload, a failed lookup leaves ai holding the previous
                // package's info.
                ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            packageName = (String) (ai != null ? packageManager.getApplicationLabel(ai) : null);

            ShareItem shareItem = new ShareItem();
            shareItem.setDescription(packageName);
            shareItem.setIcon(packageIcon);
            shareItem.setPackageName(resolveInfo.activityInfo.packageName);
            shareItems.add(shareItem);
        }
        ShareAppAdapter shareAppAdapter = new ShareAppAdapter(activity, LayoutIds.item_share_row, shareItems);
        listView.setAdapter(shareAppAdapter);
        listView.setDivider(null);
    }

    public static void shareImageBlaBlaBla(Activity activity, int imageResource, String shareVia) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, getResourceUri(activity, imageResource));
        safeStartActivity(activity, Intent.createChooser(shareIntent, shareVia));
    }

    public static void shareImageByResourceId(Activity activity, int resourceId, String shareVia) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

        for (ResolveInfo info : resInfo) {
            String packageName = info.activityInfo.packageName;
            if (!packageName.equals("com.facebook.katana")) {
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("image/*");
                targetedShare.putExtra(Intent.EXTRA_STREAM, getResourceUri(activity, resourceId));
                targetedShare.setPackage(packageName);
                targetedShareIntents.add(targetedShare);
            }
        }

        // At least one non-excluded handler must exist, since remove(0) on an empty list throws.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), shareVia);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        safeStartActivity(activity, chooserIntent);
    }

    /**
     * Shows the progress toast, renders the text with createTextImage, writes it as JPEG to the
     * cache and opens a chooser for image/jpeg.
     */
    public static void shareMessageInImage(final Activity activity, final String text, String generatingShareImage, final String shareVia) {
        ToastUtils.showLongTop(activity, generatingShareImage);

        Bitmap bmp = createTextImage(activity, text);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 JPEG is compressed fully into memory first, so the file write below is a
        // single call.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // All the image helpers use the same cacheDir/shared.jpg path, so each share overwrites
        // the previous image.
        File f = new File(
                activity.getCacheDir()
                        + File.separator + "shared.jpg"
        );

        // An existing file is deleted and recreated so the new bytes replace it completely. A
        // write failure is only logged, and sharing continues with whatever file is left.
        if (f.exists() && f.isFile()) {
            f.delete();
        }
        try {
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // From Android N the file is exposed as a content URI through FileProvider with authority
        // package + ".provider". Raw file URIs are used only on older versions.
        Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", f) : Uri.fromFile(f);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        // The read grant lets the receiving app open the content URI without holding storage
        // permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        safeStartActivity(activity, Intent.createChooser(shareIntent, shareVia));
    }

    /**
     * Renders the text over the landscape drawable with drawMultilineTextToBitmap and sends the
     * JPEG through a chooser whose intent is pinned to com.facebook.katana.
     */
    public static void shareMessageInImage(final Activity activity, final String text, String generatingShareImage, final int imageResource, final AppInfo appInfo, final String shareVia) {

        Bitmap bmp = drawMultilineTextToBitmap(activity, DrawableIds.landscape, text);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File f = new File(
                activity.getCacheDir()
                        + File.separator + "shared.jpg"
        );

        // The URI is derived from the path alone, so it can be computed before the file is
        // recreated.
        Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", f) : Uri.fromFile(f);

        if (f.exists() && f.isFile()) {
            f.delete();
        }
        FileOutputStream fo = null;
        try {
            f.createNewFile();
            fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        shareIntent.setPackage("com.facebook.katana");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        targetedShareIntents.add(shareIntent);

        Intent chooserIntent = Intent.createChooser(shareIntent, shareVia);
        safeStartActivity(activity, chooserIntent);
    }

    /**
     * Shows the progress toast, renders the full card with createShareImage and shares it as JPEG
     * with caption text. The saveInGallery flag selects either a Facebook-only target or a general
     * chooser.
     */
    public static void shareMessageInImageOriginal(final Activity activity, final String text, String generatingShareImage, final int imageResource, final AppInfo appInfo, final String shareVia, final boolean saveInGallery) {

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        ToastUtils.showLongTop(activity, generatingShareImage);

        // A null bitmap skips everything below, so the user sees only the toast.
        Bitmap bitmap = createShareImage(activity, text, appInfo.getPublisherUrl(), imageResource, appInfo);

        if (bitmap != null) {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            File f = new File(
                    activity.getCacheDir()
                            + File.separator + "shared.jpg"
            );

            Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", f) : Uri.fromFile(f);

            if (f.exists() && f.isFile()) {
                f.delete();
            }
            FileOutputStream fo = null;
            try {
                f.createNewFile();
                fo = new FileOutputStream(f);
                fo.write(bytes.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

            try {
                // The caption is the app name, three blank lines, the see_more_at text and the
                // publisher URL. Failures building it are ignored and the image is sent without
                // it.
                shareIntent.putExtra(Intent.EXTRA_TEXT, appInfo.getAppName() + "\n\n\n\n" + activity.getString(StringIds.see_more_at) + "\n" + appInfo.getPublisherUrl());
            } catch (Exception ex) {
            }


            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (saveInGallery) {

                // Queries handlers for this exact image intent. The loop stops at the first entry
                // from either Facebook package and pins the intent to com.facebook.katana.
                List< ResolveInfo > resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
                if (!resInfo.isEmpty()){
                    for (ResolveInfo info : resInfo) {
                        String packageName = info.activityInfo.packageName;
                        if (packageName.equals("com.facebook.katana")) {
                            shareIntent.setPackage("com.facebook.katana");
                            targetedShareIntents.add(shareIntent);

                            break;

                        }
                        if (packageName.equals("com.facebook.lite")) {
                            shareIntent.setPackage("com.facebook.katana");
                            targetedShareIntents.add(shareIntent);
                            break;
                        }
                    }
                }

                // With no matching handler nothing is launched, and the method returns silently.
                if (!targetedShareIntents.isEmpty()) {

                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), shareVia);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    safeStartActivity(activity, chooserIntent);
                }
            } else {

                // Without the flag the intent stays unpinned, so the chooser offers every app that
                // accepts image/jpeg.
                targetedShareIntents.add(shareIntent);
                Intent chooserIntent = Intent.createChooser(shareIntent, shareVia);
                safeStartActivity(activity, chooserIntent);
            }

        }
    }

    /**
     * Sends a fixed text layout to one package through a chooser that holds only that targeted
     * intent.
     */
    public static void shareTextToApp(Activity activity, String packageName, String extraText, AppInfo appInfo, String shareVia) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String text = "";
        text = AppStoreLauncher.getGooglePlayUrl(appInfo.getPackageName());
        String see_more_at = activity.getString(StringIds.see_more_at);

        // Layout: extraText, a blank line, "AppName:", the store URL, a blank line, the
        // see_more_at text and the publisher URL. For example, "Hi", a blank line, "App:", the
        // URL, and so on.
        String message = extraText + "\n\n" + appInfo.getAppName() + ":\n" + text + "\n\n" + see_more_at + "\n" + appInfo.getPublisherUrl();

        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setPackage(packageName);
        targetedShareIntents.add(shareIntent);
        // After remove(0) the list is empty, so EXTRA_INITIAL_INTENTS carries an empty array and
        // the chooser lists only the pinned intent.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), shareVia);
        chooserIntent.putExtra(Intent.EXTRA_STREAM, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        safeStartActivity(activity, chooserIntent);
    }


    /**
     * Builds a text message and shows a dark gray titled dialog listing every text/plain handler
     * except com.facebook.katana. Tapping a row sends the message directly to that package, with
     * no chooser.
     */
    public static void shareWithoutFacebook(final Activity activity, final AppInfo appInfo, String extraText, String shareVia) {
        // Message layout: "AppName - Publisher", a blank line, extraText, then the see_more_at
        // text and the publisher URL, each on its own line.
        String shareMessage = appInfo.getAppName() + " - " + appInfo.getPublisherName() + "\n\n" + extraText;


        try {


            shareMessage += "\n\n" + activity.getString(StringIds.see_more_at);

            shareMessage += "\n" + appInfo.getPublisherUrl();
        } catch (Exception ex) {

        }

        final String message = shareMessage;
        final AlertDialog.Builder builder;

        View dialogContentView = View.inflate(activity, LayoutIds.listview, null);
        final ListView listView = (ListView) dialogContentView.findViewById(ViewIds.listView);

        builder = new AlertDialog.Builder(activity);


        View titleView = LayoutInflater.from(activity).inflate(LayoutIds.custom_dialog_title, null);
        builder.setCustomTitle(titleView);

        ((LinearLayout) titleView.findViewById(ViewIds.dialogTitleBackground)).setBackgroundColor(Color.DKGRAY);

        ((TextView) titleView.findViewById(ViewIds.dialogTitle)).setText(activity.getString(StringIds.share_via));


        final AlertDialog dialog = builder.create();
        dialog.setView(dialogContentView, 0, 0, 0, 0);
        // The dialog is shown before its list is filled; the adapter is attached later in this
        // same call.
        dialog.show();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Behaves like safeStartActivity: logs, ignores a null intent, otherwise starts the
            // activity.
            public static void startActivitySafely(Activity activity, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }

                activity.startActivity(intent);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                try {

                    String selectedText = (String) ((TextView) view.findViewById(ViewIds.packageName)).getText();

                    // The target package comes from the adapter's ShareItem at the tapped
                    // position, so it is the real package and not the label shown in the row.
                    ShareItem item = (ShareItem) (parent.getAdapter().getItem(position));
                    String packageName = item.getPackageName();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.setPackage(packageName);
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    // If the pinned package has no matching activity, the
                    // ActivityNotFoundException is ignored and the dialog is still dismissed. Any
                    // other exception skips the dismiss and leaves the dialog open.
                    try {
                        startActivitySafely(activity, sendIntent);
                    } catch (ActivityNotFoundException ex) {

                    }
                    dialog.dismiss();
                } catch (Exception ex) {

                }
            }
        });
        List<ShareItem> shareItems = new ArrayList<ShareItem>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

        final PackageManager packageManager = activity.getPackageManager();

        String packageName = null;
        for (ResolveInfo resolveInfo : resInfo) {

            packageName = resolveInfo.activityInfo.packageName;

            // The Facebook package is left out of the list entirely, so no row can route to it.
            if (!packageName.equals("com.facebook.katana")) {

                Drawable packageIcon = AppManager.getIconFromPackageName(packageName, activity);
                // ai is reset for each package here, so an unresolvable package gets a null
                // description instead of an earlier app's label.
                ApplicationInfo ai = null;
                try {
                    ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    ai = null;
                }

                packageName = (String) (ai != null ? packageManager.getApplicationLabel(ai) : null);

                ShareItem shareItem = new ShareItem();
                shareItem.setDescription(packageName);
                shareItem.setIcon(packageIcon);
                shareItem.setPackageName(resolveInfo.activityInfo.packageName);
                shareItems.add(shareItem);
            }
        }
        ShareAppAdapter shareAppAdapter = new ShareAppAdapter(activity, LayoutIds.item_share_row, shareItems);
        listView.setAdapter(shareAppAdapter);
        listView.setDivider(null);
    }

    /**
     * Logs a fixed debug line through Logger.d, ignores a null intent and otherwise starts it on
     * the given activity. For example, Intent.createChooser results from the share methods pass
     * straight through.
     */
    public static void safeStartActivity(final Activity activity, final Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // ActivityNotFoundException is not caught here; it reaches the caller, which matters for
        // explicit intents such as the image screens launched from the share dialog.
        activity.startActivity(intent);

    }

}
