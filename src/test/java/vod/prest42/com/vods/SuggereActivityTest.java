/*
 * Drives the suggestion screen, whose results mix catalogue films with titles outside the
 * catalogue. Clicking a catalogue film opens its details, clicking another title queues it on the
 * server, and a query with no result is stored as a suggestion. Each test gets a signed-in user
 * and a fresh activity from open(), and the server state is read back through the control
 * endpoint.
 */
package vod.prest42.com.vods;

import static org.junit.Assert.*;
import static vod.prest42.com.LeanbackRows.*;
import static vod.prest42.com.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import vod.prest42.com.R;

/** A title in the catalogue opens its details, another is queued, no result sends the text as a suggestion. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class SuggereActivityTest {
    private ActivityController<SuggereActivity> controller;
    private SuggereActivity activity;
    private SuggereFragment suggere;

    @Before
    public void open() {
        signInAlice();
        controller = Robolectric.buildActivity(SuggereActivity.class).setup();
        activity = controller.get();
        suggere = (SuggereFragment) activity.getFragmentManager().findFragmentById(R.id.suggere_fragment);
    }

    @Test
    public void availableTitleOpensItsDetailsAndAnotherIsQueued() throws Exception {
        suggere.setSearchQuery("phare", true);
        idleUntil(() -> suggere.getRowsFragment().getAdapter().size() > 0);
        assertEquals(Arrays.asList(": Le Dernier Phare, Le Phare du Sud"), rows(suggere.getRowsFragment().getAdapter()));
        // Kept so both clicks use the same row: item 0 is Le Dernier Phare, which is in the
        // catalogue, and item 1 is Le Phare du Sud, which is not.
        Object row = suggere.getRowsFragment().getAdapter().get(0);

        click(suggere.getRowsFragment().getOnItemViewClickedListener(), row, 0, activity);
        assertEquals(1, ((Vod) opened(activity, DetailsActivity.class).getSerializableExtra("Movie")).getId());
        click(suggere.getRowsFragment().getOnItemViewClickedListener(), row, 1, activity);
        // The request is answered in the background. The toast marks that it is done, and then the
        // queue holds one entry with its tmdb_id and video URL.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Le film à bien été demandé.", ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"tmdb_id\":9109,\"url_video\":\"https:\\/\\/uqload.cx\\/embed-tmdb9109.html\"}]",
                control("user?key=" + KCO).getJSONArray("queue").toString());
    }

    @Test
    public void noResultSendsTheTextAsASuggestion() throws Exception {
        suggere.setSearchQuery("les dunes d'or", true);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // No row appears, and the server keeps the typed text itself.
        assertEquals("Aucun résultat disponible, u", ShadowToast.getTextOfLatestToast());
        assertEquals(0, suggere.getRowsFragment().getAdapter().size());
        assertEquals("[\"les dunes d'or\"]", control("user?key=" + KCO).getJSONArray("suggestions").toString());
    }

    @Test
    public void leavingWithinTheDelaySearchesNothing() throws Exception {
        suggere.setSearchQuery("les dunes d'or", true);
        // The activity is destroyed right after the query, then the main looper is advanced two
        // seconds. No toast and no stored suggestion show that a search still waiting is dropped.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("[]", control("user?key=" + KCO).getJSONArray("suggestions").toString());
    }
}
