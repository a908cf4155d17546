/*
 * Opens SeriesDetailsActivity for the first series of SerieList's "favorit" list, signed in with
 * signInAlice, and works its details fragment. Row 0 holds the overview with its actions and row 1
 * the seasons. A row 2 of episodes appears when a season is clicked and goes away on a second
 * click of the same season. clickRow and showSeason wrap the LeanbackRows helpers. The tests check
 * playing, resuming from a saved position and the favourite toggle as the server records it.
 */
package vod.prest42.com.series;

import static org.junit.Assert.*;
import static vod.prest42.com.LeanbackRows.*;
import static vod.prest42.com.TestSupport.*;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import vod.prest42.com.R;
import vod.prest42.com.commun.Utils;
import vod.prest42.com.commun.tv.Fragment;

/** A series' seasons and episodes, resume, favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class SeriesDetailsActivityTest {
    private ActivityController<SeriesDetailsActivity> controller;
    private SeriesDetailsActivity activity;
    private SerieDetailsFragment details;

    @Before
    public void open() {
        signInAlice();
        Intent intent = new Intent().putExtra("Serie", SerieList.setupMovies("favorit").get(0)); // as the home row holds it
        controller = Robolectric.buildActivity(SeriesDetailsActivity.class, intent).setup();
        activity = controller.get();
        details = (SerieDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.series_fragment);
        // The fragment's adapter can be null right after setup, so the tests wait for it.
        idleUntil(() -> details.getAdapter() != null);
    }

    private void clickRow(int row, int item) {
        click(details.getOnItemViewClickedListener(), details.getAdapter().get(row), item, activity);
    }

    /**
     * Waiting for row 2 to name the requested season keeps the test from reading the episodes of
     * the previous season.
     */
    private void showSeason(int item, String season) {
        clickRow(1, item);
        idleUntil(() -> details.getAdapter().size() == 3 && rows(details.getAdapter()).get(2).contains(season));
    }

    @Test
    public void seasonsShowAndHideTheirEpisodesWhichPlayAndResumeUsesTheSavedPosition() {
        assertEquals(Arrays.asList("overview: Les Veilleurs", "SAISONS DISPONIBLES: Saison 2, Saison 1"), rows(details.getAdapter()));
        // Actions as id then label: 2 is the favourite and 10 the resume action, which points at
        // episode 2 of season 1.
        assertEquals(Arrays.asList("2 Favoris", "10 Reprendre l'Épisode 2 de la Saison 1"), actions(details.getAdapter()));

        showSeason(1, "Saison 1");
        assertEquals("Épisodes - Saison 1: Épisode 2, Épisode 1", rows(details.getAdapter()).get(2));
        // Episodes are listed last first, so item 1 of row 2 is Épisode 1, which starts the player
        // for id 111 at 0.
        clickRow(2, 1);
        assertPlayer(activity, "SERIE", "111", 0);
        showSeason(0, "Saison 2"); // another season replaces them
        clickRow(1, 0); // a second click hides them
        assertEquals(2, details.getAdapter().size());

        clickAction(details.getAdapter(), 10);
        // Resume plays episode 112 from the saved 5000.
        assertPlayer(activity, "SERIE", "112", 5000);
        AtomicBoolean saved = new AtomicBoolean(); // the player saves a position in another episode
        Utils.recPositionAsync(121, 3000, 0, "SERIE", response -> saved.set(true));
        idleUntil(saved::get);
        // The resume label is worked out again on resume, so it now points at episode 121 with the
        // 3000 just saved.
        controller.pause().resume();
        assertEquals(Arrays.asList("2 Favoris", "10 Reprendre : Épisode 1 de la Saison 2"), actions(details.getAdapter()));
        clickAction(details.getAdapter(), 10);
        assertPlayer(activity, "SERIE", "121", 3000);
    }

    @Test
    public void favouriteToggleTellsTheServerChangesTheIconAndAsksHomeToRebuild() throws Exception {
        // Action 2 removes the favourite. The server gets method supp for SERIE id 1, and the
        // home's static recharge flag is set for its next resume.
        clickAction(details.getAdapter(), 2);
        idleUntil(() -> Fragment.recharge);
        assertEquals("{\"id\":1,\"method\":\"supp\",\"type\":\"SERIE\"}", lastBody("favoris"));
        assertEquals("[]", control("user?key=" + KCO).getJSONObject("favoris").getJSONArray("SERIE").toString());
        // The icon switches to notfavorit and the cached Serie 1 loses its flag, so the screen and
        // the cache agree with the server.
        assertEquals(R.drawable.notfavorit, icon(details.getAdapter(), 2));
        assertFalse(SerieList.getMovieById(1).isFavorit());
    }
}
