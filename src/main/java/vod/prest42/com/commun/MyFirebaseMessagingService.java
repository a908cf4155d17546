/*
 * Receives push messages and turns each one that carries a notification payload into either an
 * in-app broadcast or a system notification. On a device Utils reports as "tv", the title, body
 * and any film_id go out as a local broadcast with action vod.prest42.com.NEW_CONTENT_NOTIFICATION
 * for a listening screen to show. On any other device type, a notification is posted to
 * "default_channel", opening DetailsActivity for the film when film_id was sent. Data-only
 * messages are ignored.
 */
package vod.prest42.com.commun;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vod.prest42.com.R;
import vod.prest42.com.vods.DetailsActivity;
import vod.prest42.com.vods.Vod;
import vod.prest42.com.vods.VodList;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            Log.d("Wifiblog Notification", "Notification recu");
            // Vérifie si des données supplémentaires existent (ex: film_id)
            if (remoteMessage.getData().get("film_id") != null) {

                // film_id arrives as text; a non-numeric value throws NumberFormatException here.
                int FilmId = Integer.parseInt(remoteMessage.getData().get("film_id"));
                showNotification(title, body, FilmId);
            } else {
                showNotification(title, body);
            }
        }
    }

    /**
     * Film variant: on TV the id travels in the broadcast, elsewhere the film from VodList is
     * attached to a DetailsActivity intent under the Movie key.
     */
    private void showNotification(String title, String body, int filmId) {

        String DType = Utils.detectDeviceType(getApplicationContext());

        switch (DType){
            case "tv":
                Log.d("Wifiblog Notification", "Tv Detecte");
                // Envoyer un Broadcast pour l'affichage sur l'écran (pour Android TV)

                Intent broadcastIntent = new Intent("vod.prest42.com.NEW_CONTENT_NOTIFICATION");
                broadcastIntent.putExtra("title", title);
                broadcastIntent.putExtra("message", body);
                broadcastIntent.putExtra("film_id", filmId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

                break;

            default:
                Log.d("Wifiblog Notification", "Mobile detecte");

                Vod mSelectedVideo = VodList.getMovieById(filmId);
                Intent intent = new Intent(this, DetailsActivity.class);
                intent.putExtra("Movie", mSelectedVideo);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Request code 0 with FLAG_UPDATE_CURRENT makes each new film notification replace
                // the extras of the previous pending intent; FLAG_IMMUTABLE is required from API
                // 31.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                Notification notification = new NotificationCompat.Builder(this, "default_channel")
                        .setSmallIcon(R.drawable.app_icon_your_company)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .build();

                // Envoie de la notification
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // Id 0 is used by both overloads, so a new notification replaces one still shown.
                notificationManager.notify(0, notification);

                break;
        }

    }



    /**
     * Same routing without a film: the broadcast has no film_id and the notification has no tap
     * action.
     */
    private void showNotification(String title, String body) {

        String DType = Utils.detectDeviceType(getApplicationContext());

        switch (DType){
            case "tv":
                Log.d("Wifiblog Notification", "TV detecte");
                // Envoyer un Broadcast pour l'affichage sur l'écran (pour Android TV)
                Intent broadcastIntent = new Intent("vod.prest42.com.NEW_CONTENT_NOTIFICATION");
                broadcastIntent.putExtra("title", title);
                broadcastIntent.putExtra("message", body);
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                break;

            default:
                Log.d("Wifiblog Notification", "Mobile detecte");
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default_channel")
                        .setSmallIcon(R.drawable.app_icon_your_company) // Icône de la notification
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

                // Without POST_NOTIFICATIONS granted, nothing is posted and the method returns.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                notificationManager.notify(0, builder.build());
                break;
        }

    }

}
