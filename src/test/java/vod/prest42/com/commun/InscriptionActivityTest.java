/*
 * Tests the account-creation screen on a TV with the test account's key saved: a filled form is
 * posted and the new user record is read back from the server, while an empty field or an
 * unreachable server leaves the form open with its button back.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static vod.prest42.com.TestSupport.KCO;
import static vod.prest42.com.TestSupport.control;
import static vod.prest42.com.TestSupport.waitFor;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vod.prest42.com.R;

/** Add an account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class InscriptionActivityTest {
    private InscriptionActivity activity;

    @Before
    public void setUp() {
        MyApplication.session.saveKCO(KCO);
        activity = Robolectric.setupActivity(InscriptionActivity.class);
    }

    @Test
    public void pseudoAndEmailPostedThenToastAndClose() {
        // nanoTime makes the pseudo unique, since the server is not reset here and an earlier
        // run's account may still exist.
        String pseudo = "dave" + System.nanoTime();
        fill(pseudo, pseudo + "@vod.example");
        activity.findViewById(R.id.btnRegister).performClick();

        waitFor(activity::isFinishing);
        assertEquals("Inscription réussie !", ShadowToast.getTextOfLatestToast());
        assertEquals(pseudo + "@vod.example", control("user?pseudo=" + pseudo).optString("email"));
        // The new account records the saved key's owner as its inviter.
        assertEquals("alice", control("user?pseudo=" + pseudo).optString("invited_by"));
    }

    @Test
    public void emptyFieldThenNetworkErrorGiveTheButtonBack() {
        fill("erin", " ");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Tous les champs sont obligatoires", ShadowToast.getTextOfLatestToast());

        // An unreachable address makes the creation request fail.
        MyApplication.urlapi = "https://localhost:9/";
        fill("erin", "erin@vod.example");
        View button = activity.findViewById(R.id.btnRegister);
        button.performClick();
        // The button hides as soon as the request starts and comes back only once the failure is
        // handled.
        assertEquals(View.GONE, button.getVisibility());
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("Erreur lors de la création du compte.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
        assertFalse(activity.isFinishing());
    }

    private void fill(String pseudo, String email) {
        ((EditText) activity.findViewById(R.id.editUserNom)).setText(pseudo);
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
    }
}
