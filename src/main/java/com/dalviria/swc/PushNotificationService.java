/*
 * Turns each incoming GCM message into a system notification. onMessageReceived takes the
 * "message" extra and hands it to sendNotification. That method updates the saved notification
 * count, builds a one-shot intent to DonorActivity and posts the notification with the message as
 * its title.
 */
package com.dalviria.swc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.dalviria.swc.data.SavedData;
import com.dalviria.swc.donor.DonorActivity;

public class PushNotificationService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.e("Bundle", data.toString());
        Log.e("from", from);
        sendNotification(message);
    }

    private void sendNotification(String message) {
        SavedData.setNotificationCount();
        Intent intent = new Intent(this, DonorActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing DonorActivity in the task
        // when the notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestCode = 0;
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this)
                .setTicker("New Notification Received")
                .setContentTitle(message)
                .setSmallIcon(R.drawable.swc_logo)
                .setContentText("")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(sound);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(100, noBuilder.build());
    }
}
