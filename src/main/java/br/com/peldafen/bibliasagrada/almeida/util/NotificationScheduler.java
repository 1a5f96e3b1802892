/*
 * Schedules JsonNotificationWorker to run every intervalHours hours, only while a network
 * connection is available, as a single WorkManager job with a unique name.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public abstract class NotificationScheduler {

    public static void schedulePeriodicNotification(Context context, int intervalHours) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                JsonNotificationWorker.class, intervalHours, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build();

        // REPLACE cancels any job with this name and enqueues the new request, so repeated calls
        // keep one schedule and the latest interval wins. An intervalHours of 0 is raised to
        // WorkManager's 15-minute minimum period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "notificacao-json-trabalho",
                ExistingPeriodicWorkPolicy.REPLACE,
                request
        );
    }
}
