/*
 * Polls the server for notifications every 15 minutes through WorkManager.
 * scheduleNotificationWork enqueues the work under one unique name, so repeat calls replace the
 * schedule rather than adding another.
 */
package fendaRia.v725.tisyaplus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.recharge.ApiClient;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public class AppHelper_NotificationWorker extends Worker {

    public AppHelper_NotificationWorker(@NonNull Context context,
                                        @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Run the server notification check on the main thread

        new Handler(Looper.getMainLooper()).post(
                this::fetchServerNotifications
        );
        return Result.success();
    }

    private void fetchServerNotifications() {
        ApiClient.fetchNotifications(getApplicationContext());

    }

    public static void scheduleNotificationWork() {
        System.out.println("Notification Worker Enabled.. ========>>>>>>> ");
        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(
                        AppHelper_NotificationWorker.class,
                        15, TimeUnit.MINUTES
                ).build();

        // REPLACE cancels any existing work under this name and enqueues the new request; 15
        // minutes is WorkManager's minimum periodic interval.
        WorkManager.getInstance()
                .enqueueUniquePeriodicWork(
                        "ServerNotificationCheck",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        workRequest
                );
    }
}
