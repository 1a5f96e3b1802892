/*
 * Robolectric tests of push messages. The push helper hands MyFirebaseMessagingService a message
 * built as the push service sends it, with the app's process set to a chosen importance, and
 * returns the single notification posted. The open helper starts PrivacyPolicyActivity as the
 * launcher with one extra, as a notification would, and drains the permission requests it starts.
 * Tests then read the started intents and preferences to see which screen or page the launcher
 * opened. Each test first marks the first run as done.
 */
package br.com.peldafen.bibliasagrada.almeida.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.app.NotificationCompat;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.DictionaryActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.ListOfListActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.MainActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.PrivacyPolicyActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.RadioActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.SelectReadingPlanActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.WebViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push messages: the notification that a message becomes, and the screens that the launcher opens for it. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Shared by every test and helper for preferences, system services and the record of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushedChapterBecomesANotificationThatOpensItThroughTheLauncher() throws Exception {
        new PreferenceStore(app).putBoolean("IS_FIRST_RUN", false);
        // Foreground importance, with book 43, chapter 3 and verse 16 as data.
        Notification posted = push(RunningAppProcessInfo.IMPORTANCE_FOREGROUND, "book", "43", "chapter", "3", "verse", "16");
        assertEquals("Word", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Read this", posted.extras.getString(NotificationCompat.EXTRA_TEXT));

        // The notification's pending intent opens PrivacyPolicyActivity, which acts as the
        // launcher.
        Intent launcher = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(PrivacyPolicyActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(PrivacyPolicyActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chapter;
        // Started intents with no component, such as ones named only by action, are skipped until
        // the chapter screen comes up.
        do {
            chapter = shadowOf(app).getNextStartedActivity();
        } while (chapter.getComponent() == null);
        assertEquals(MainActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("43:3", chapter.getStringExtra("BOOK_ID") + ":" + chapter.getStringExtra("CHAPTER_NUMBER"));
        // The verse does not travel in the intent; it is stored in preferences.
        assertEquals(16, new PreferenceStore(app).getInt("VERSE_NUMBER", 0));
    }

    @Test
    public void webPagePushedWhileInTheBackgroundOpensThroughTheLauncher() {
        new PreferenceStore(app).putBoolean("IS_FIRST_RUN", false);
        // Cached importance puts the app in the background when the push arrives.
        Notification posted = push(RunningAppProcessInfo.IMPORTANCE_CACHED, "webview", "http://localhost/page", "title", "News");
        Intent launcher = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(PrivacyPolicyActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(PrivacyPolicyActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("News http://localhost/page", page.getStringExtra("WEBVIEW_TITLE") + " " + page.getStringExtra("WEBVIEW_URL"));
    }

    @Test
    public void aHymnalOpensUnderItsOwnName() {
        new PreferenceStore(app).putBoolean("IS_FIRST_RUN", false);
        // Picking the first hymnal must store its title under appNameStringDictionary.
        open("activity", "hymns");
        ListView books = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvSingleHymns);
        books.performItemClick(books.getChildAt(0), 0, 0);
        assertEquals(app.getString(R.string.wfmrm_reading_title_hymns_cantor), new PreferenceStore(app).getString("appNameStringDictionary", null));
    }

    /** Hands the messaging service a push with a notification and the given data, as the push service sends it while the app's process has the given importance; the notification posted. */
    private Notification push(int importance, String... data) {
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The only running process is the app's own, so the importance set here is the one the
        // service sees.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf(activities).setProcesses(List.of(process));
        // gcm.n.e set to "1" makes the intent carry a notification with the given title and body.
        // The message id differs for each importance.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "m" + importance)
                .putExtra("gcm.n.e", "1").putExtra("gcm.notification.title", "Word").putExtra("gcm.notification.body", "Read this");
        // data holds key and value in turns; an odd length would throw on the last key.
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(push);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification may be posted.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void launcherOpensTheSectionOrPageThatAPushNames() throws Exception {
        new PreferenceStore(app).putBoolean("IS_FIRST_RUN", false);
        // Unpacks the stub's first zip entry to mp3/autoajudabiblia.mp3 under the data folder,
        // where the self-help push expects its file.
        File selfHelp = new File(app.getApplicationInfo().dataDir, "mp3/autoajudabiblia.mp3");
        selfHelp.getParentFile().mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/content-server/bd/autoajudabiblia.jpg"))) {
            zip.getNextEntry();
            Files.copy(zip, selfHelp.toPath());
        }
        // Each row holds a key, a value, the expected class name or data string and, for list
        // sections, the file name stored in preferences.
        String[][] pushes = {
                {"activity", "reading-plan", SelectReadingPlanActivity.class.getName()},
                {"activity", "subjects", ListOfListActivity.class.getName(), "temas.mp3"},
                {"activity", "self-help", ListOfListActivity.class.getName(), "autoajudabiblia.mp3"},
                {"activity", "radio", RadioActivity.class.getName()},
                {"url", "http://localhost/news", "http://localhost/news"},
                {"package", "org.example.app", "https://play.google.com/store/apps/details?id=org.example.app"}};
        for (String[] push : pushes) {
            open(push[0], push[1]);
            Intent opened = shadowOf(app).getNextStartedActivity();
            // Intents without a component are compared by their data string; the push value is the
            // failure message.
            assertEquals(push[1], push[2], opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getDataString());
            if (push.length > 3) {
                assertEquals(push[3], new PreferenceStore(app).getString("LIST_OF_LIST_DB_FILE_NAME", null));
            }
        }

        open("activity", "hymns");
        ListView books = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvSingleHymns);
        books.performItemClick(books.getChildAt(0), 0, 0);
        // The hymnal opens DictionaryActivity with its table name stored in preferences.
        assertEquals(DictionaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("hinos_cantor_cristao", new PreferenceStore(app).getString("tableNameStringDictionary", null));

        open("activity", "share");
        ViewGroup content = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((ViewGroup) content.getChildAt(2)).getChildAt(1).performClick(); // the dialog's own share button
        Intent shared = shadowOf(app).getNextStartedActivity();
        // The started intent is a chooser, with the ACTION_SEND intent inside EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** Opens the launcher as a notification with the given extra does, and drops the permission requests that it starts. */
    private void open(String key, String value) {
        Robolectric.buildActivity(PrivacyPolicyActivity.class, new Intent(app, PrivacyPolicyActivity.class).putExtra(key, value)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Only permission requests at the front are drained; the first other intent is left for
        // the caller to read.
        while (shadowOf(app).peekNextStartedActivity() != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(shadowOf(app).peekNextStartedActivity().getAction())) {
            shadowOf(app).getNextStartedActivity();
        }
    }
}
