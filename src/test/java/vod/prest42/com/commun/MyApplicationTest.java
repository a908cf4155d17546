/*
 * Checks that an activity's window background takes the colour of the background chosen for the
 * session's user. It also checks that the background was requested with the session key as its KCO
 * parameter.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertTrue;
import static vod.prest42.com.TestSupport.KCO;
import static vod.prest42.com.TestSupport.control;
import static vod.prest42.com.TestSupport.fondColour;
import static vod.prest42.com.TestSupport.requests;
import static vod.prest42.com.TestSupport.showsFond;
import static vod.prest42.com.TestSupport.waitFor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every activity's window shows the session's background. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class MyApplicationTest {

    @Test
    public void windowBackgroundIsTheSessionsFond() {
        MyApplication.session.saveKCO(KCO);
        InscriptionActivity activity = Robolectric.setupActivity(InscriptionActivity.class);

        // The user record from control gives idFond, which fondColour turns into the colour the
        // window is expected to show.
        int fond = fondColour("id=" + control("user?key=" + KCO).optString("idFond"));
        // Polling is needed because the background is applied only after its request answers.
        waitFor(() -> showsFond(activity.getWindow(), fond));
        JSONArray seen = requests("/api/fond");
        boolean withKey = false;
        for (int i = 0; i < seen.length(); i++) {
            // The loop starts at 0, so any /api/fond request carrying the key counts, including
            // earlier ones.
            withKey |= KCO.equals(seen.optJSONObject(i).optJSONObject("query").optString("KCO"));
        }
        assertTrue(withKey);
    }
}
