package br.com.peldafen.bibliasagrada.almeida.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushedChapterBecomesANotificationThatOpensItThroughTheLauncher() throws Exception {
        new PreferenceStore(app).putBoolean("IS_FIRST_RUN", false);
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("notification.title", "Word")
                .putExtra("notification.body", "Read John 3").putExtra("book", "43").putExtra("chapter", "3").putExtra("verse", "16");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 500 && shadowOf(notifications).getNotification(0) == null; i++) {
            Thread.sleep(20);
        }
        Notification posted = shadowOf(notifications).getNotification(0);
        assertNotNull(posted);
        assertEquals("Word", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Read John 3", posted.extras.getString(NotificationCompat.EXTRA_TEXT));

        Intent launcher = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(PrivacyPolicyActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(PrivacyPolicyActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chapter;
        do {
            chapter = shadowOf(app).getNextStartedActivity();
        } while (chapter.getComponent() == null);
        assertEquals(MainActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("43:3", chapter.getStringExtra("BOOK_ID") + ":" + chapter.getStringExtra("CHAPTER_NUMBER"));
        assertEquals(16, new PreferenceStore(app).getInt("VERSE_NUMBER", 0));
    }

    @Test
    public void launcherOpensTheSectionOrPageThatAPushNames() throws Exception {
        new PreferenceStore(app).putBoolean("IS_FIRST_RUN", false);
        File selfHelp = new File(app.getApplicationInfo().dataDir, "mp3/autoajudabiblia.mp3");
        selfHelp.getParentFile().mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/content-server/bd/autoajudabiblia.jpg"))) {
            zip.getNextEntry();
            Files.copy(zip, selfHelp.toPath());
        }
        String[][] pushes = {
                {"activity", "reading-plan", SelectReadingPlanActivity.class.getName()},
                {"activity", "subjects", ListOfListActivity.class.getName(), "temas.mp3"},
                {"activity", "self-help", ListOfListActivity.class.getName(), "autoajudabiblia.mp3"},
                {"activity", "radio", RadioActivity.class.getName()},
                {"url", "http://localhost/news", "http://localhost/news"},
                {"webview", "http://localhost/page", WebViewActivity.class.getName()},
                {"package", "org.example.app", "https://play.google.com/store/apps/details?id=org.example.app"}};
        for (String[] push : pushes) {
            open(push[0], push[1]);
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(push[1], push[2], opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getDataString());
            if (push.length > 3) {
                assertEquals(push[3], new PreferenceStore(app).getString("LIST_OF_LIST_DB_FILE_NAME", null));
            }
        }

        open("activity", "hymns");
        ListView books = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvSingleHymns);
        books.performItemClick(books.getChildAt(0), 0, 0);
        assertEquals(DictionaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("hinos_cantor_cristao", new PreferenceStore(app).getString("tableNameStringDictionary", null));

        open("activity", "share");
        ViewGroup content = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((ViewGroup) content.getChildAt(2)).getChildAt(1).performClick(); // the dialog's own share button
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** Opens the launcher as a notification with the given extra does, and drops the permission requests that it starts. */
    private void open(String key, String value) {
        Robolectric.buildActivity(PrivacyPolicyActivity.class, new Intent(app, PrivacyPolicyActivity.class).putExtra(key, value)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).peekNextStartedActivity() != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(shadowOf(app).peekNextStartedActivity().getAction())) {
            shadowOf(app).getNextStartedActivity();
        }
    }
}
