/*
 * Feeds RemoteMessage objects straight into onMessageReceived and checks what the user gets. On a
 * television the message appears inside the running tv.Activity, whose button opens
 * DetailsActivity for the film. On a phone a system notification carries the title and a
 * PendingIntent to the same details screen, while a message with data only posts nothing. Each
 * test saves the session key and creates the service first.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.KCO;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import vod.prest42.com.R;
import vod.prest42.com.vods.DetailsActivity;
import vod.prest42.com.vods.Vod;

/** A push message as FCM hands it to the service (notification payload under gcm.n.*, data beside). */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private MyFirebaseMessagingService service;

    @Before
    public void start() {
        MyApplication.session.saveKCO(KCO);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static RemoteMessage newFilmMessage() {
        Bundle fcm = new Bundle();
        fcm.putString("from", "123456789012");
        // gcm.n.e marks the gcm.n.* keys as a notification payload for RemoteMessage, so the title
        // and body below are read as a notification and not as plain data.
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "Nouveau film");
        fcm.putString("gcm.n.body", "Le Dernier Phare est en ligne");
        // film_id sits beside the notification keys as data. Its value 1 becomes the id of the Vod
        // sent to DetailsActivity.
        fcm.putString("film_id", "1");
        return new RemoteMessage(fcm);
    }

    @Test
    @Config(qualifiers = "television")
    public void onTvTheMessageShowsInTheAppAndOpensTheFilm() {
        vod.prest42.com.commun.tv.Activity tv = Robolectric.setupActivity(vod.prest42.com.commun.tv.Activity.class);
        service.onMessageReceived(newFilmMessage());
        // The in-app display only appears once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Nouveau film", ((TextView) tv.findViewById(R.id.notification_titre)).getText().toString());
        tv.findViewById(R.id.openfilm).performClick();
        Intent details = shadowOf(tv).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries a serialized Vod under "Movie" whose id comes from film_id.
        assertEquals(1, ((Vod) details.getSerializableExtra("Movie")).getId());
    }

    @Test
    public void onAPhoneANotificationOpensTheFilmAndDataOnlyShowsNothing() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A message built with film_id alone has no notification part, so the manager must stay
        // empty.
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com").addData("film_id", "1").build());
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(newFilmMessage());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Nouveau film", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent without
        // firing it.
        Intent details = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, ((Vod) details.getSerializableExtra("Movie")).getId());
    }
}
