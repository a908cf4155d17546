package vod.prest42.com.commun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static vod.prest42.com.TestSupport.waitFor;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vod.prest42.com.R;

@RunWith(RobolectricTestRunner.class)
public class MiseajourTest {

    @Test
    public void unreachableApiShowsTheRetryScreenAndRetryChecksAgain() {
        MyApplication.urlapi = "https://localhost:9/";
        Miseajour activity = Robolectric.setupActivity(Miseajour.class);

        waitFor(() -> activity.findViewById(R.id.centered_message) != null);
        TextView message = activity.findViewById(R.id.centered_message);
        assertEquals("Veuillez vérifier votre accès internet.", message.getText().toString());

        activity.findViewById(R.id.button2).performClick();
        waitFor(() -> activity.findViewById(R.id.centered_message) != message);
        assertNotSame(message, activity.findViewById(R.id.centered_message));
    }
}
