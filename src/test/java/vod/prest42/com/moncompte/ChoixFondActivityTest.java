/*
 * Opens the background chooser the way a user does, from action 107 of MoncompteActivity while
 * signed in with CAROL, against a server that control("reset") returns to its first state. Moving
 * the grid selection asks the server for a preview. A click while the API address cannot be
 * reached keeps the chooser open with a network-error toast. A click after MyApplication.urlapi is
 * restored saves the choice, closes the chooser and repaints the account window behind it. The
 * checks read the server's request log and stored account, not only the screen.
 */
package vod.prest42.com.moncompte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.control;
import static vod.prest42.com.TestSupport.fondColour;
import static vod.prest42.com.TestSupport.requests;
import static vod.prest42.com.TestSupport.showsFond;
import static vod.prest42.com.TestSupport.waitFor;
import static vod.prest42.com.moncompte.MoncompteActivityTest.CAROL;
import static vod.prest42.com.moncompte.MoncompteActivityTest.carol;
import static vod.prest42.com.moncompte.MoncompteActivityTest.click;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vod.prest42.com.commun.MyApplication;

/** Background choice, opened from Mon compte as carol (background 1 of 3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ChoixFondActivityTest {

    @Test
    public void gridPreviewErrorThenSaveRefreshesOpenWindows() {
        control("reset");
        MyApplication.session.saveKCO(CAROL);
        MoncompteActivity account = Robolectric.setupActivity(MoncompteActivity.class);
        // The click starts the chooser, and the chooser is then built from the very intent that
        // the click produced.
        click(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(account.getSupportFragmentManager()), 107);
        ChoixFondActivity fond = Robolectric.buildActivity(ChoixFondActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();

        VerticalGridView grid = fond.findViewById(androidx.leanback.R.id.browse_grid);
        // The grid fills from the server asynchronously. When the 4 items are in, the selection
        // starts on position 1, the saved background.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        assertEquals(1, grid.getSelectedPosition());

        grid.setSelectedPosition(3);
        // Moving the selection alone sends a preview request with id=3. previewed finds it in the
        // server's log.
        waitFor(() -> previewed("3"));

        // urlapi is a shared static. The original is kept so it can be restored before the save
        // that must succeed.
        String urlapi = MyApplication.urlapi;
        MyApplication.urlapi = "https://localhost:9/";
        clickItem(grid, 3);
        waitFor(() -> "Erreur réseau".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save leaves the chooser open so the choice can be made again.
        assertFalse(fond.isFinishing());

        MyApplication.urlapi = urlapi;
        waitFor(() -> background(account) instanceof BitmapDrawable);
        long settled = System.currentTimeMillis() + 1000; // the loads of its start and resume too
        waitFor(() -> System.currentTimeMillis() > settled);
        // A known red fill, so showsFond can only pass if the save repaints this window. Setting
        // it before the earlier loads end would let them overwrite it.
        account.getWindow().setBackgroundDrawable(new ColorDrawable(Color.RED));
        clickItem(grid, 3);
        waitFor(fond::isFinishing);
        assertEquals("Fond d'écran enregistré", ShadowToast.getTextOfLatestToast());
        // The server record now holds idFond "3", read back through carol().
        assertEquals("3", carol("idFond"));
        // The colour the server serves for background 3, which the refreshed account window must
        // show.
        int chosen = fondColour("id=3");
        waitFor(() -> showsFond(account.getWindow(), chosen));
    }

    /**
     * True on the first logged /api/fond request whose query id equals the given one, false after
     * scanning them all without a match.
     */
    private static boolean previewed(String id) {
        JSONArray seen = requests("/api/fond");
        for (int i = 0; i < seen.length(); i++) {
            if (id.equals(seen.optJSONObject(i).optJSONObject("query").optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static Object background(Activity a) {
        return a.getWindow().getDecorView().getBackground();
    }

    /**
     * The grid's holders wrap the presenter's holder, so the click goes to the inner view. The
     * position must be laid out, or the holder lookup gives null.
     */
    private static void clickItem(VerticalGridView grid, int pos) {
        ((ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(pos)).getViewHolder().view.performClick();
    }
}
