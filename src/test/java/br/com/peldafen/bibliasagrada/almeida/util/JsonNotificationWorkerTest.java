package br.com.peldafen.bibliasagrada.almeida.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.util.PreferenceStore;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

/** The periodic work posts the notification that the content server's JSON describes, once per id. */
@RunWith(RobolectricTestRunner.class)
public class JsonNotificationWorkerTest {
    private ContentServer server;
    private Application context;

    @Before
    public void serveNotification() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_FOLDER), 0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = new PreferenceStore(context);
        prefs.putString("server_base_url", server.getBaseUrl());
        prefs.putString("userlanguage", "es");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ListenableWorker.Result runWorker() {
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new JsonNotificationWorker(context, parameters).doWork();
    }

    @Test
    public void postsTheServedNotificationOnce() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(manager);

        assertEquals(ListenableWorker.Result.success(), runWorker());
        Notification posted = notifications.getNotification(JsonNotificationWorker.NOTIFICATION_ID);
        assertNotNull(posted);
        assertEquals("Plan de lectura", posted.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("El capítulo de hoy te espera.", posted.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals("reading-plan", Shadows.shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("activity"));

        manager.cancelAll();
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(0, notifications.size());
    }

    @Test
    public void retriesWhenTheServerCannotBeReached() {
        server.stop();
        assertEquals(ListenableWorker.Result.retry(), runWorker());
    }
}
