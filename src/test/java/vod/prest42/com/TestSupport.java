package vod.prest42.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Window;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that the app hands to other threads, and talks to the server stand-in's test
 * control (https://vod.example/_test/).
 */
public final class TestSupport {
    /** alice's key in stubs/server/data.json. */
    public static final String KCO = "KCO-ALICE-7f3a";

    private TestSupport() {}

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 15 s");
    }

    /** GET on the test control, e.g. control("reset") or control("user?key=" + KCO). */
    public static JSONObject control(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://vod.example/_test/" + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            throw new AssertionError("test control " + pathAndQuery, e);
        }
    }

    /** The requests the server received whose path contains the given part, oldest first. */
    public static JSONArray requests(String pathPart) {
        JSONArray all = control("requests").optJSONArray("requests");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("path").contains(pathPart)) {
                found.put(all.optJSONObject(i));
            }
        }
        return found;
    }

    /** The colour of the server stand-in's background image for a query such as "id=3". */
    public static int fondColour(String query) {
        try (InputStream in = new URL("https://vod.example/api/fond/?" + query).openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(1, 1);
        } catch (IOException e) {
            throw new AssertionError("fond " + query, e);
        }
    }

    /** Whether the window's background is a background image of that colour. */
    public static boolean showsFond(Window window, int colour) {
        Drawable shown = window.getDecorView().getBackground();
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) == colour;
    }
}
