/*
 * Exercises the update-check screen against what control() announces. An unreachable API shows a
 * retry message. An unchanged version forwards to Connexion after a HEAD probe and a version
 * query. A higher version queues a DownloadManager download whose APK is refused with "APK
 * invalide." and deleted. A device below the announced minimum SDK gets a toast and no download.
 * nextStarted polls because the screen reacts only after its network answers.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.control;
import static vod.prest42.com.TestSupport.requests;
import static vod.prest42.com.TestSupport.waitFor;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import vod.prest42.com.R;

@RunWith(RobolectricTestRunner.class)
public class MiseajourTest {

    @After
    public void announceSameVersionAgain() {
        // Puts the announcement back to version 41 and minimum SDK 21 after each test. Tests that
        // change it would otherwise leak their setting into the next one.
        control("update?version=41&minSdK=21");
    }

    private static Intent nextStarted(Miseajour activity) {
        // peek leaves the intent in place, so the following get can still consume it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void unreachableApiShowsTheRetryScreenAndRetryChecksAgain() {
        // An API root that no request can reach makes the check fail and brings up the retry text.
        MyApplication.urlapi = "https://localhost:9/";
        Miseajour activity = Robolectric.setupActivity(Miseajour.class);

        waitFor(() -> activity.findViewById(R.id.centered_message) != null);
        TextView message = activity.findViewById(R.id.centered_message);
        assertEquals("Veuillez vérifier votre accès internet.", message.getText().toString());

        activity.findViewById(R.id.button2).performClick();
        // Retry rebuilds the message view, so the wait compares identity with the old TextView
        // rather than its text, which stays the same if the check fails again.
        waitFor(() -> activity.findViewById(R.id.centered_message) != message);
        assertNotSame(message, activity.findViewById(R.id.centered_message));
    }

    @Test
    public void apiAnswersThenSameVersionGoesToConnexion() {
        // Counting the entries first lets the loop below scan only the requests made during this
        // test.
        int before = requests("/api/").length();
        Miseajour activity = Robolectric.setupActivity(Miseajour.class);

        Intent next = nextStarted(activity);
        assertEquals(Connexion.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        JSONArray api = requests("/api/");
        boolean head = false;
        for (int i = before; i < api.length(); i++) {
            // The HEAD on /api/ is the reachability probe. |= keeps the flag set once any entry
            // matches.
            head |= "HEAD".equals(api.optJSONObject(i).optString("method")) && "/api/".equals(api.optJSONObject(i).optString("path"));
        }
        assertTrue(head);
        JSONArray maj = requests("recupversion");
        // The act parameter of the latest recupversion request must carry the device's SDK level.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT),
                maj.optJSONObject(maj.length() - 1).optJSONObject("query").optString("act"));
    }

    @Test
    public void newerVersionIsDownloadedAndAnApkNotSignedLikeTheAppIsRefused() throws Exception {
        // 42 is above the 41 that the other tests announce as the same version, so an update is
        // available.
        control("update?version=42");
        Miseajour activity = Robolectric.setupActivity(Miseajour.class);

        waitFor(() -> activity.findViewById(R.id.ligne1) != null);
        assertEquals("Mise à jour disponible : 42", ((TextView) activity.findViewById(R.id.ligne1)).getText().toString());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued. Its id is read back through a query cursor because the
        // shadow looks requests up by id.
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals("https://updates.example/apk/vod.prest42.com.apk", request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        // The downloaded file always gets this fixed name, whatever the version.
        assertEquals("app-update.apk", apk.getName());

        // The download itself: the announced file lands where the request says, then the broadcast.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // The parent folder may not exist yet, and Files.write does not create it.
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), in.readAllBytes());
        }
        // The completion broadcast carrying the request's id is what makes the screen inspect the
        // file.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Four seconds of virtual time let the screen handle the broadcast and any delayed step
        // before it forwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertFalse(apk.exists());
        assertEquals("APK invalide.", ((TextView) activity.findViewById(R.id.ligne2)).getText().toString());
        assertEquals(Connexion.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void tooOldDeviceGetsTheToastAndGoesToConnexion() {
        // A minSdK one above the running level makes this device too old, whichever SDK level
        // Robolectric runs.
        control("update?version=42&minSdK=" + (Build.VERSION.SDK_INT + 1));
        Miseajour activity = Robolectric.setupActivity(Miseajour.class);

        assertEquals(Connexion.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Appareil obsolette"));
        // A refused device must not queue any download.
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
