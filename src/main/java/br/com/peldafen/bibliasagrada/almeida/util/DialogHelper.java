/*
 * Builds and shows the app's AlertDialogs, each from one static call, with no state kept between
 * calls. Every method but showAlertDialog takes an Activity and shows its dialog at once, so they
 * are called on the main thread; showAlertDialog moves itself onto the main looper when called
 * elsewhere. Dialogs that act on a choice do the work in their button listeners: saving a note,
 * clearing the reading history, building and mailing a backup, or opening a notification setup
 * screen by class name through showNotificationOffer.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import net.lingala.zip4j.core.ZipFile;

import app.content.BibleDatabase;
import app.ui.CopyVerseClickListener;
import app.ui.SaveAnnotationClickListener;
import app.util.ActivityLauncher;
import app.util.AppStoreLauncher;
import app.util.EmailSender;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BackupManagerActivity;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

/** The app's message, offer and confirmation dialogs. */
public final class DialogHelper {

    /**
     * The class only has static methods and is never instantiated.
     */
    private DialogHelper() {
    }

    /**
     * Title and message with an OK button; outside a screen (or a closing one) the message is a toast.
     * May be called from a background thread.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        Runnable show = () -> {
            // A dialog needs a live Activity window, so an application or service context, or a
            // finishing Activity, gets a toast of the message instead, without the title.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        };
        // On the main thread it shows at once; from any other thread it is posted to the main
        // looper, so the dialog or toast is always built on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void showErrorDialog(Activity activity, String title, String message) {
        // A finishing Activity gets nothing at all, with no toast in its place.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showInfoDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** A title, a heading line and a longer text (a quiz answer's comment). */
    public static void showTextDialog(Activity activity, String title, String heading, String text) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(heading + "\n\n" + text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** A message in HTML whose links open in the browser. */
    public static void showPrivacyPolicyDialog(Activity activity, String title, String htmlMessage) {
        // The message TextView exists only once the dialog is shown, so the links are made
        // clickable after show().
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(HtmlCompat.fromHtml(htmlMessage, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(R.string.ok, null)
                .show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showFirstRunDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Rate the app in the store, later, or write to the publisher. */
    public static void showRateUsDialog(Activity activity) {
        // Every text comes from string resources, so the rating offer follows the app's language.
        AppStoreLauncher.openAppRating(activity,
                activity.getString(R.string.please_rate_us_label),
                activity.getString(R.string.rate_app_msg),
                activity.getString(R.string.please_rate_us_label),
                activity.getString(R.string.update_later),
                0, 0,
                activity.getString(R.string.app_name),
                activity.getString(R.string.EMAIL),
                activity.getString(R.string.lib_feedback),
                activity.getString(R.string.lib_feedback));
    }

    /** Writes the note of a verse; the note button shows once a note is saved. */
    public static void showVerseEditDialog(Activity activity, BibleVerse verse, Button noteButton, TextView verseTextView) {
        EditText input = new EditText(activity);
        // The note box is at least three lines tall, with its text starting at the top-left.
        input.setMinLines(3);
        input.setGravity(Gravity.TOP | Gravity.START);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.edit_note)
                .setView(input)
                .setPositiveButton(R.string.save, new SaveAnnotationClickListener(activity, noteButton, verse, input))
                .setNegativeButton(R.string.cancel, null);
        // Without a verse TextView the copy button is left out, and only save and cancel remain.
        if (verseTextView != null) {
            builder.setNeutralButton(R.string.copy, new CopyVerseClickListener(activity, verseTextView));
        }
        builder.show();
    }

    /** Offers the daily verse notification: yes opens its settings. */
    public static void showVerseOfTheDayDialog(Activity activity) {
        // The setup screen is given by class name, which ActivityLauncher resolves.
        showNotificationOffer(activity, activity.getString(R.string.setup_verse_of_day_notif_title),
                activity.getString(R.string.notification_verse_of_day_message), "SetupVerseOfTheDayActivity");
    }

    /** Offers the daily bread notification: yes opens its settings. */
    public static void showDailyBreadDialog(Activity activity) {
        showNotificationOffer(activity, activity.getString(R.string.daily_bread_settings_title),
                activity.getString(R.string.daily_bread_settings_description), "SetupDailyBreadActivity");
    }

    /** Asks before deleting the reading history, then empties the list. */
    public static void showClearHistoryDialog(Activity activity, ListView listView) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.lbWishCleanHistoric)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The database is cleared first; removing the list's adapter then shows the
                    // list empty without reading it again.
                    new BibleDatabase(activity).clearHistory();
                    listView.setAdapter(null);
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Backs up the marks, notes and reading plans (BackupManagerActivity.zipEncryptFiles) and hands
     * the .bkp file to the e-mail app; to may be null (the user fills it in).
     */
    public static void showBackupEmailDialog(Activity activity, String to) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_backup)
                .setMessage(R.string.backup_email_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The backup is built only when the user presses OK; a null result shows a
                    // toast and sends nothing.
                    ZipFile backup = BackupManagerActivity.zipEncryptFiles(activity, "backup.bkp");
                    if (backup == null) {
                        Toast.makeText(activity, R.string.backup_email_failed, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The mail reuses the dialog's title and message as its subject and body.
                    EmailSender.sendEmail(activity, to, activity.getString(R.string.menu_backup),
                            activity.getString(R.string.backup_email_message), backup.getFile());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shared by both notification offers; no only closes the dialog.
     */
    private static void showNotificationOffer(Activity activity, String title, String message, String setupScreen) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes,
                        (dialog, which) -> ActivityLauncher.callActivityWithClassString(activity, setupScreen))
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
