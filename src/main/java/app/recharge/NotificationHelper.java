/*
 * Posts high-priority system notifications that open notice_Activity when tapped. initChannels
 * must run first. It stores the context that every later call uses and, on API 26 and above,
 * registers the channel all notifications are posted to. showNotificationIfAllowed checks the
 * notification permission, turns the notice id into an int and hands off to showNotification.
 * showNotification then builds the tap intent and posts the notification under that id.
 */
package app.recharge;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import fendaRia.v725.tisyaplus.R;
import fendaRia.v725.tisyaplus.notice_Activity;

public abstract class NotificationHelper {
    /**
     * One field serves both the channel registered in initChannels and the builder in
     * showNotification, keeping registration and posting on the same id.
     */
    private static String channelId = "v725";
    private static String channelName = "Example Topup";
    private static String channelDescription = "User Notification";

    /**
     * Set only by initChannels; until then it is null, and both show methods throw when they
     * dereference it.
     */
    private static Context appContext;

    /**
     * noticeId must be a numeric string; it becomes both the notification id and the PendingIntent
     * request code.
     */
    public static void showNotificationIfAllowed(String noticeId, String title, String message, int position) {

        System.out.println("Notification Received ========>>>>>>> ");

        // Without the notification permission the call returns silently, and the notice is dropped
        // rather than queued.
        if (ContextCompat.checkSelfPermission(appContext.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted.
            return;
        }

        // Integer.parseInt throws NumberFormatException for a non-numeric id before anything is
        // posted.
        NotificationHelper.showNotification(Integer.parseInt(noticeId), title, message, notice_Activity.class);
    }

    public static void initChannels(Context context) {

        // Stored before the version check, so the show methods have a context on every API level
        // even though channels are only created on 26 and above.
        appContext = context;
        // Notification channels exist only from API 26, so older devices skip registration.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        StartupUtils.initialize();
        // Importance HIGH lets posts appear as heads-up notifications; creating a channel again
        // with an existing id does not reset settings the user has changed.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void showNotification(int notificationId, String title, String message, Class notification_Activity) {

        System.out.println("showNotification =======>>>>>> ");

        Intent intent = new Intent(appContext.getApplicationContext(), notification_Activity);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // replaces any task already running for it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The request code is the notice id, so each notice gets its own PendingIntent; UPDATE_CURRENT
        // refreshes the extras and IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The priority, sound and lights set here govern behavior before API 26; from 26 the
        // channel's settings take over. Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext.getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.icon_512)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLights(Color.GREEN, 1000, 1000);

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(appContext.getApplicationContext());

        // Posting with the same id replaces that notice's previous notification.
        managerCompat.notify(notificationId, builder.build());
        }

}
