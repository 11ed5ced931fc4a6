/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications, but only after
 * the login screen has saved a load number under the "carga" preference. onMessageReceived draws a
 * random notification id and passes the message to sendNotification. Any failure there is caught,
 * logged and reported to Firebase Crash, so it does not propagate out of the messaging callback.
 * sendNotification reads the "body" and "click_action" data keys, and an open-pre-sale link adds a
 * tap action that opens the main menu with the pre-sale code as an extra.
 */
package br.eti.mzsistemas.forcadevendas.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.activity.ActivityMenuPrincipal;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            return;
        }
        try {
            // A fresh random id per message keeps each notification separate, because notify with
            // an id already in use updates that notification instead of adding one.
            Random random = new Random();
            sendNotification(random.nextInt(), remoteMessage);
        } catch (Exception e) {
            Log.d(MyFirebaseMessagingService.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
            FirebaseCrash.report(e);
        }
    }

    private void sendNotification(int id, RemoteMessage remoteMessage) {

        //Verifica o carregamento
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no load saved (missing or empty "carga"), the message is dropped silently.
        if (mPreferences.getString("carga", "").equals("")) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();

        String body = data.get("body");
        String click_action = data.get("click_action");

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_account_circle_white_240dp)
                .setSound(defaultSoundUri);

        if (click_action != null && !click_action.isEmpty() && click_action.contains("mzsistemas://abrir-prevenda/")) {
            String codigoPreVenda = click_action.replace("mzsistemas://abrir-prevenda/","").split("/")[0];
            Intent intent = new Intent(this, ActivityMenuPrincipal.class);
            // CLEAR_TOP reuses an ActivityMenuPrincipal that is already in the task and closes the
            // screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("codigoPreVenda",codigoPreVenda);
            // The notification id as request code gives each notification its own PendingIntent
            // slot; ONE_SHOT means the intent can be fired only once.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this,id,intent,PendingIntent.FLAG_ONE_SHOT));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Called when a message is sent.
     *
     * @param msgId message id which is a unique identifier for a message.
     */
    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    /**
     * Called when a message could not be sent to Firebase Cloud Messaging.
     */
    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }
}
