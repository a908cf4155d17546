/*
 * Tests the login screen in Robolectric: login fills both fields and clicks, startedScreen takes
 * the activity's started intents until one names a component, and nextScreen repeats that until
 * the screen change arrives after the server's answer. Request counts taken first let a test read
 * only the requests it caused, and FCM_CLIENT log lines show how the push registration ended.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.KCO;
import static vod.prest42.com.TestSupport.control;
import static vod.prest42.com.TestSupport.requests;
import static vod.prest42.com.TestSupport.waitFor;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vod.prest42.com.R;

@RunWith(RobolectricTestRunner.class)
public class ConnexionTest {

    private static void login(Connexion activity, String user, String pass) {
        ((EditText) activity.findViewById(R.id.editUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(pass);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /** The next screen of the app that the activity started (the permission dialog is skipped), or null. */
    private static String startedScreen(Connexion activity) {
        Intent next;
        // Each call removes the intents it reads from the shadow's queue, so a later call only
        // sees intents started since.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    private static String nextScreen(Connexion activity) {
        String[] screen = new String[1];
        // The one-slot array carries the result out of the lambda, which cannot assign a local
        // variable.
        waitFor(() -> (screen[0] = startedScreen(activity)) != null);
        return screen[0];
    }

    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag("FCM_CLIENT").stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void loginSavesTheKeyAndOpensThePhoneScreen() throws Exception {
        // The count taken here is the index of the first login request this test sends, read at
        // the end.
        int before = requests("app-auth/v1/login").length();
        Connexion activity = Robolectric.setupActivity(Connexion.class);
        login(activity, "alice", "alice123");

        assertEquals(vod.prest42.com.commun.mobile.Activity.class.getName(), nextScreen(activity));
        assertEquals(KCO, MyApplication.session.getKCO());
        assertTrue(activity.isFinishing());
        JSONObject sent = new JSONObject(requests("app-auth/v1/login").optJSONObject(before).optString("body"));
        assertEquals("alice", sent.getString("username"));
        assertEquals("alice123", sent.getString("password"));
    }

    @Test
    public void emptyFieldOrWrongPasswordToastsAndKeepsTheForm() {
        int before = requests("app-auth/v1/login").length();
        Connexion activity = Robolectric.setupActivity(Connexion.class);
        // A password of spaces counts as empty: the toast comes at once and no login request
        // reaches the server.
        login(activity, "alice", "  ");
        assertEquals("Remplissez tous les champs", ShadowToast.getTextOfLatestToast());
        assertEquals(before, requests("app-auth/v1/login").length());

        login(activity, "alice", "faux");
        // A wrong password is only known after the server answers, hence the wait before checking
        // the restored form.
        waitFor(() -> "Erreur de connexion".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
        assertNull(MyApplication.session.getKCO());
        assertNull(startedScreen(activity));
    }

    @Test
    @Config(qualifiers = "television")
    public void storedKeySkipsTheFormToTheTvScreenAndPermissionIsAskedOnce() {
        Connexion first = Robolectric.setupActivity(Connexion.class);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);

        // With a key saved, the form is never built, the permission is not asked again, and the TV
        // qualifier leads to the TV screen.
        MyApplication.session.saveKCO(KCO);
        Connexion again = Robolectric.setupActivity(Connexion.class);
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertNull(again.findViewById(R.id.btnLogin));
        assertEquals(vod.prest42.com.commun.tv.Activity.class.getName(), nextScreen(again));
    }

    @Test
    public void pushRegistrationPostsTheTokenToManageUserAndARefusalIsOnlyLogged() throws Exception {
        // Reset clears the server's request log, so index 0 of manage-user is this registration.
        control("reset");
        MyApplication.session.saveKCO(KCO);
        Connexion activity = Robolectric.setupActivity(Connexion.class);

        assertEquals(vod.prest42.com.commun.mobile.Activity.class.getName(), nextScreen(activity));
        waitFor(() -> logged("SUCCESS : Appareil enregistré sur WordPress !"));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        JSONObject sent = new JSONObject(requests("cpm/v1/manage-user").optJSONObject(0).optString("body"));
        assertEquals("vod.prest42.com", sent.getString("app_name"));
        assertEquals(KCO, sent.getString("iduser"));
        assertEquals(token, sent.getString("token"));
        JSONObject stored = control("user?key=" + KCO).getJSONArray("fcm_tokens").getJSONObject(0);
        assertEquals(token, stored.getString("token"));
        assertEquals("vod.prest42.com", stored.getString("app_name"));

        // With an unknown key the server answers without success; the app only logs a warning,
        // which is what the wait looks for.
        Utils.RecNotif("vod.prest42.com", "KCO-INCONNU");
        waitFor(() -> logged("WARNING : Le serveur a répondu mais le statut n'est pas 'success'"));
    }
}
