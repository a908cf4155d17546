/*
 * Checks that starting MajCleService with a "key" extra replaces the key held by
 * MyApplication.session, and that MoncompteActivity, opened afterwards, reads the new key rather
 * than the previous one.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertEquals;
import static vod.prest42.com.TestSupport.KCO;

import android.content.Intent;

import androidx.leanback.app.GuidedStepSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vod.prest42.com.moncompte.MoncompteActivity;

/** The key service replaces the session key, which the next screen then uses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class MajCleServiceTest {

    @Test
    public void keyExtraBecomesTheSessionKey() {
        // The session starts from the shared test key, so the assertion below can only pass if the
        // service overwrote it.
        MyApplication.session.saveKCO(KCO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MajCleService.class).putExtra("key", "KCO-BOB-2c9d");
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1; the extra is read during that start.
        Robolectric.buildService(MajCleService.class, intent).create().startCommand(0, 1);

        assertEquals("KCO-BOB-2c9d", MyApplication.session.getKCO());
        // Action 100's description must be the account name that belongs to the new key, so the
        // screen has to read the session after the service ran.
        MoncompteActivity account = Robolectric.setupActivity(MoncompteActivity.class);
        assertEquals("bob", GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(account.getSupportFragmentManager())
                .findActionById(100).getDescription());
    }
}
