/*
 * Drives the two welcome-message activities. The tv one shows its text on first launch and opens
 * Connexion when its button is clicked. Any later launch, and the common one, go straight to
 * Connexion. next asserts that the activity is finishing and returns the class name of the
 * activity it started.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vod.prest42.com.R;

@RunWith(RobolectricTestRunner.class)
public class MessageAccueilTest {

    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void tvMessageShowsOncePerAndroidVersionAndFermerOpensConnexion() {
        vod.prest42.com.commun.tv.MessageAccueil first = Robolectric.setupActivity(vod.prest42.com.commun.tv.MessageAccueil.class);
        TextView message = first.findViewById(R.id.centered_message);
        assertTrue(message.getText().toString().startsWith("Dans cette nouvelle version"));

        ((ViewGroup) message.getParent()).getChildAt(1).performClick();
        assertEquals(Connexion.class.getName(), next(first));

        // A second launch after the message was closed must show no message and forward at once.
        vod.prest42.com.commun.tv.MessageAccueil again = Robolectric.setupActivity(vod.prest42.com.commun.tv.MessageAccueil.class);
        assertNull(again.findViewById(R.id.centered_message));
        assertEquals(Connexion.class.getName(), next(again));
    }

    @Test
    public void commonMessageIsEmptySoItGoesStraightToConnexion() {
        // This MessageAccueil is the class in the common package, not the tv one named in full
        // above.
        MessageAccueil activity = Robolectric.setupActivity(MessageAccueil.class);
        assertNull(activity.findViewById(R.id.centered_message));
        assertEquals(Connexion.class.getName(), next(activity));
    }
}
