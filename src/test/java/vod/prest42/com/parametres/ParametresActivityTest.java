/*
 * Tests ParametresActivity, whose three spinners and two checkboxes show settings held as statics
 * on MyApplication, against the test server reset before each test. The main test sets the statics
 * and checks that the screen shows them. It then changes every control, clears the statics by
 * reflection and calls MyApplication.onCreate, so the second screen can only show the new values
 * if they were stored. The other two tests cover the first spinner, whose entries depend on a
 * background count from the server. The screen must open before a slow count arrives and must keep
 * the saved choice when the count fails.
 */
package vod.prest42.com.parametres;

import static org.junit.Assert.assertEquals;
import static vod.prest42.com.TestSupport.control;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.KCO;
import static vod.prest42.com.TestSupport.fondColour;
import static vod.prest42.com.TestSupport.showsFond;
import static vod.prest42.com.TestSupport.waitFor;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

/** The old settings screen, its choices kept across a restart of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ParametresActivityTest {

    @Before
    public void resetServer() {
        control("reset");
    }

    @Test
    public void savedChoicesShownChangesSavedAndKeptAfterRestart() throws Exception {
        MyApplication.session.saveKCO(KCO);
        // Set before the screen opens. assertShown expects them back as selections 2, 3 and 4 with
        // acteurs unchecked; collections is left untouched and shows checked.
        MyApplication.setModeBackground(2);
        MyApplication.setBackgroundColor(3);
        MyApplication.setSearchColor(4);
        MyApplication.SetActiveActeurs(false);
        ParametresActivity screen = Robolectric.setupActivity(ParametresActivity.class);
        // The first spinner's 4 entries depend on the server count, so the test waits. The other
        // two spinners have a fixed 10 entries.
        waitFor(() -> spinner(screen, R.id.fondSpinner1).getCount() == 4);

        assertEquals(10, spinner(screen, R.id.fondSpinner2).getCount());
        assertEquals(10, spinner(screen, R.id.fondSpinner3).getCount());
        assertShown(screen, 2, 3, 4, false, true);
        assertEquals("Version 41 (release)", ((TextView) screen.findViewById(R.id.versionTextView)).getText().toString());

        // Every control is changed, to 1, 7 and 9 with both checkboxes flipped, so losing any
        // single value on restart shows up in assertShown.
        spinner(screen, R.id.fondSpinner1).setSelection(1);
        spinner(screen, R.id.fondSpinner2).setSelection(7);
        spinner(screen, R.id.fondSpinner3).setSelection(9);
        screen.findViewById(R.id.actActeurs).performClick();
        screen.findViewById(R.id.actCollections).performClick();
        // The window must show the background the server serves for id=7, which follows the second
        // spinner's new selection 7.
        int fond = fondColour("id=7");
        waitFor(() -> showsFond(screen.getWindow(), fond));

        // A new process: the statics back to their first values, then the app's onCreate.
        for (String name : new String[] {"modeBackground", "backgroundColor", "SearchColor", "Active_Acteurs", "Active_Collections"}) {
            Field field = MyApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            // The field's type picks the reset value: ints go back to 0 and booleans to true.
            field.set(null, field.getType() == int.class ? (Object) 0 : (Object) true);
        }
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        ParametresActivity again = Robolectric.setupActivity(ParametresActivity.class);
        waitFor(() -> spinner(again, R.id.fondSpinner1).getCount() == 4);
        assertShown(again, 1, 7, 9, true, false);
    }

    @Test
    public void theScreenOpensWhileTheServerCountsTheBackgrounds() {
        // The server delays its reply on /api/fondnb/ by 3 seconds.
        control("slow?path=/api/fondnb/&seconds=3");
        ParametresActivity screen = Robolectric.setupActivity(ParametresActivity.class);
        // setupActivity returns before that reply. The first spinner is still empty while the
        // fixed spinner is already full, so the count does not block opening.
        assertEquals(0, spinner(screen, R.id.fondSpinner1).getCount());
        assertEquals(10, spinner(screen, R.id.fondSpinner2).getCount());
        waitFor(() -> spinner(screen, R.id.fondSpinner1).getCount() == 4);
    }

    @Test
    public void withoutACountTheSavedBackgroundChoiceStays() {
        MyApplication.setModeBackground(2);
        String api = MyApplication.urlapi;
        MyApplication.urlapi = "https://vod.example/absent/"; // answered 404: no count
        try {
            ParametresActivity screen = Robolectric.setupActivity(ParametresActivity.class);
            AtomicBoolean answered = new AtomicBoolean(); // Utils answers in order: the count's reply is in
            // A request to the real API, sent after the count request, whose reply sets the flag.
            Utils.sendHttpGETRequestAsync(api + "?", reply -> answered.set(true));
            waitFor(answered::get);
            // Idling runs any handler the count's failed reply queued on the main looper before
            // the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, spinner(screen, R.id.fondSpinner1).getCount());
            // Without a count the spinner stays empty, and the stored mode 2 is not reset to match
            // it.
            assertEquals(2, MyApplication.getModeBackground());
        } finally {
            // Restored in finally because urlapi is a static that other tests rely on.
            MyApplication.urlapi = api;
        }
    }

    private static Spinner spinner(ParametresActivity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * One place that compares every control with the expected settings, so both screens in the
     * main test are checked the same way.
     */
    private static void assertShown(ParametresActivity screen, int fond, int color, int search, boolean acteurs, boolean collections) {
        assertEquals(fond, spinner(screen, R.id.fondSpinner1).getSelectedItemPosition());
        assertEquals(color, spinner(screen, R.id.fondSpinner2).getSelectedItemPosition());
        assertEquals(search, spinner(screen, R.id.fondSpinner3).getSelectedItemPosition());
        assertEquals(acteurs, ((CheckBox) screen.findViewById(R.id.actActeurs)).isChecked());
        assertEquals(collections, ((CheckBox) screen.findViewById(R.id.actCollections)).isChecked());
    }
}
