/*
 * Runs the notification worker two ways: through the dashboard, which schedules it once the app is
 * set up as on a device, and directly, with hand-built worker parameters. The first test waits for
 * the posted notification and checks its Spanish texts and target, then shows that a second direct
 * run posts nothing. The second test stops the content server and expects a retry.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.app.NotificationCompat;
import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import br.com.peldafen.bibliasagrada.almeida.activity.DashboardActivity;

import contentserver.ContentServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.UUID;

/** The periodic work that the dashboard schedules posts the notification that the content server's JSON describes, once per id. */
@RunWith(RobolectricTestRunner.class)
public class JsonNotificationWorkerTest {
    @Rule
    public ContentServerRule content = new ContentServerRule();
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void inSpanish() {
        // With the language set to Spanish, the assertions below expect Spanish texts.
        content.prefs.putString("userlanguage", "es");
    }

    private ListenableWorker.Result runWorker() {
        // An empty input and no tags; Runnable::run runs any background task on the calling
        // thread, and the remaining helpers are left null.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // doWork runs straight on the test thread, so the result is known when it returns, with no
        // WorkManager queue involved.
        return new JsonNotificationWorker(context, parameters).doWork();
    }

    @Test
    public void dashboardSchedulesTheWorkThatPostsTheServedNotificationOnce() throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(manager);
        // as on a device: the app runs in its default process, on a validated network, with notifications allowed
        context.getApplicationInfo().processName = context.getPackageName();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        Shadows.shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Starts the androidx startup provider so that its initializers, such as WorkManager's,
        // have run before the dashboard schedules work.
        Robolectric.setupContentProvider(InitializationProvider.class, context.getPackageName() + ".androidx-startup");

        Robolectric.buildActivity(DashboardActivity.class).setup();
        // Polls every 20 ms for at most 1500 rounds, about 30 seconds, because the scheduled work
        // runs on other threads; the loop ends as soon as the notification appears.
        for (int i = 0; i < 1500 && notifications.getNotification(JsonNotificationWorker.NOTIFICATION_ID) == null; i++) {
            Thread.sleep(20);
        }
        Notification posted = notifications.getNotification(JsonNotificationWorker.NOTIFICATION_ID);
        assertNotNull(posted);
        assertEquals("Plan de lectura", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("El capítulo de hoy te espera.", posted.extras.getString(NotificationCompat.EXTRA_TEXT));
        // The content intent carries the activity extra that names the screen to open.
        assertEquals("reading-plan", Shadows.shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("activity"));

        // With the first notification cleared, a direct run for the same id must still succeed yet
        // post nothing.
        manager.cancelAll();
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(0, notifications.size());
    }

    @Test
    public void retriesWhenTheServerCannotBeReached() {
        // With the server stopped the fetch cannot complete, and the worker asks to be retried
        // rather than reporting failure.
        content.server.stop();
        assertEquals(ListenableWorker.Result.retry(), runWorker());
    }
}
