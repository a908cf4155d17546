package vod.prest42.com;

import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: runs the app in Robolectric from its launcher (Miseajour) through the
 * start-up and update checks, the login of alice, to the main screen, as a TV and as a phone.
 * Prints each screen and writes it to target/screens/. Not a test: run it with
 * mvn -B test -Dtest=StartApp (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tv() throws Exception {
        start("tv");
    }

    @Test
    public void phone() throws Exception {
        start("phone");
    }

    private void start(String device) throws Exception {
        Activity screen = open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("vod.prest42.com"));
        show(device, 1, screen, "start-up check (HEAD urlapi) and update check");
        screen = next(screen);
        show(device, 2, screen, "login form");
        ((EditText) screen.findViewById(R.id.editUsername)).setText("alice");
        ((EditText) screen.findViewById(R.id.editPassword)).setText("alice123");
        screen.findViewById(R.id.btnLogin).performClick();
        screen = next(screen);
        if (screen instanceof vod.prest42.com.commun.tv.Activity) {
            BrowseSupportFragment rows = (BrowseSupportFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
            // the rows stay hidden for at least a second (postDelayed): let the clock run
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return rows.getAdapter() != null;
            });
            rows.startHeadersTransition(false); // from the headers into the rows, as the D-pad's right key does
            StringBuilder what = new StringBuilder("rows:");
            ObjectAdapter adapter = rows.getAdapter();
            for (int i = 0; i < adapter.size(); i++) {
                if (adapter.get(i) instanceof ListRow) {
                    ListRow row = (ListRow) adapter.get(i);
                    what.append("\n    ").append(row.getHeaderItem().getName()).append(":");
                    for (int j = 0; j < row.getAdapter().size(); j++) {
                        what.append(j == 0 ? " " : " | ").append(String.valueOf(row.getAdapter().get(j)).replaceAll("(?s).*?title='(.*?)'(, |\\}).*", "$1"));
                    }
                }
            }
            show(device, 3, screen, what.toString());
        } else {
            show(device, 3, screen, "portal " + shadowOf((WebView) screen.findViewById(R.id.viewer)).getLastLoadedUrl());
        }
        // the push registration that the main screen's launch started (Utils.RecNotif), up to the server's answer
        waitFor(() -> ShadowLog.getLogsForTag("FCM_CLIENT").stream().anyMatch(l -> l.msg.startsWith("REPONSE SERVEUR WP")));
        ShadowLog.getLogsForTag("FCM_CLIENT").forEach(l -> System.out.println("[" + device + "] push registration: " + l.msg));
    }

    /** The screen that the given one started (the permission dialog is skipped). */
    private static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return open(next[0]);
    }

    /** The activity an intent names, created and shown as Android would. */
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(String device, int n, Activity screen, String what) throws Exception {
        // covers and backgrounds arrive from the server a moment later
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + device + "-" + n + "-" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + device + "] " + screen.getClass().getName() + ": " + what + "\n    -> " + png);
    }
}
