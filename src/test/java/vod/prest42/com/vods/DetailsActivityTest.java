/*
 * Opens the details screen for catalogue films by id and works its Leanback adapter. The actions
 * and the favourite icon follow each film's state, and action clicks start the player with a type,
 * a film id and a position. The favourite and report actions are checked on the server through the
 * control endpoint. Each open() builds a fresh activity, so controller, activity and details
 * always describe the film opened last.
 */
package vod.prest42.com.vods;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;
import vod.prest42.com.commun.tv.Fragment;
import vod.prest42.com.themoviedb.TmbdActivity;

/** A film's details, its favourite toggle, its report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class DetailsActivityTest {
    private ActivityController<DetailsActivity> controller;
    private DetailsActivity activity;
    private DetailsFragment details;

    @Before
    public void signIn() {
        signInAlice();
    }

    private void open(int filmId) {
        controller = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("Movie", VodList.getMovieById(filmId))).setup();
        activity = controller.get();
        details = (DetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
    }

    /**
     * Row numbers match the list that rows() returns: 0 is the overview row holding the actions,
     * and 1 is the first content row.
     */
    private void clickRow(int row, int item) {
        click(details.getOnItemViewClickedListener(), details.getAdapter().get(row), item, activity);
    }

    @Test
    public void actionsAndRowsFollowTheFilm() {
        open(1); // a saved position, a trailer, not a favourite, two actors
        // Each action prints as its id and label, and clickAction picks an action by that id: 6
        // resumes, 1 restarts, 8 is the trailer.
        assertEquals(Arrays.asList("6 Reprendre", "1 Lire depuis le début", "8 Bande annonce", "2 Favoris", "7 Signaler"), actions(details.getAdapter()));
        assertEquals(R.drawable.notfavorit, icon(details.getAdapter(), 2));
        assertEquals(Arrays.asList("overview: Le Dernier Phare", "Acteurs: Léa Fontaine, Hugo Marchal"), rows(details.getAdapter()));
        // Resume starts at the saved 4000, restart starts at 0, and the trailer plays film 1 with
        // the VOD-BA type.
        clickAction(details.getAdapter(), 6);
        assertPlayer(activity, "VOD", "1", 4000);
        clickAction(details.getAdapter(), 1);
        assertPlayer(activity, "VOD", "1", 0);
        clickAction(details.getAdapter(), 8);
        assertPlayer(activity, "VOD-BA", "1", 0);
        clickRow(1, 0);
        assertEquals("Léa Fontaine", title(opened(activity, TmbdActivity.class).getSerializableExtra("Acteur")));

        open(2); // no position, no trailer, a favourite
        assertEquals(Arrays.asList("1 Lire le film", "2 Favoris", "7 Signaler"), actions(details.getAdapter()));
        assertEquals(R.drawable.yesfavorit, icon(details.getAdapter(), 2));

        open(6); // no actors: other films
        List<String> rows = rows(details.getAdapter());
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith(" : ") && rows.get(1).contains("Brume sur Lyon") && rows.get(1).contains("Coeur de Pierre"));
        assertFalse(rows.get(1).contains("Le Silence des Dunes"));
        clickRow(1, 0);
        // Item 0 is whichever film comes first, so the test only checks that the opened film
        // belongs to that row.
        assertTrue(rows.get(1).contains(title(opened(activity, DetailsActivity.class).getSerializableExtra("Movie"))));
    }

    @Test
    public void backFromThePlayerTheActionsOfferTheSavedPosition() {
        open(2);
        clickAction(details.getAdapter(), 1);
        assertPlayer(activity, "VOD", "2", 0);
        // Saves 7000 for film 2 as the player would, and waits for the server's answer before
        // pause and resume, which must rebuild the actions with Reprendre.
        AtomicBoolean saved = new AtomicBoolean(); // the player saves the position as it plays
        Utils.recPositionAsync(2, 7000, 0, "VOD", response -> saved.set(true));
        idleUntil(saved::get);
        controller.pause().resume();
        assertEquals(Arrays.asList("6 Reprendre", "1 Lire depuis le début", "2 Favoris", "7 Signaler"), actions(details.getAdapter()));
        clickAction(details.getAdapter(), 6);
        assertPlayer(activity, "VOD", "2", 7000);
    }

    @Test
    public void favouriteToggleTellsTheServerChangesTheIconAndAsksHomeToRebuild() throws Exception {
        open(1);
        clickAction(details.getAdapter(), 2);
        // The toggle sets the static Fragment.recharge once the server accepts the change, so
        // waiting for it comes before the request body, the stored list, the icon and the Vod are
        // checked.
        idleUntil(() -> Fragment.recharge);
        assertEquals("{\"id\":1,\"method\":\"add\",\"type\":\"VOD\"}", lastBody("favoris"));
        // Film 2 was already a favourite, so adding 1 gives [2,1].
        assertEquals("[2,1]", control("user?key=" + KCO).getJSONObject("favoris").getJSONArray("VOD").toString());
        assertEquals(R.drawable.yesfavorit, icon(details.getAdapter(), 2));
        assertTrue(VodList.getMovieById(1).isFavorit());

        // Nothing answers on localhost port 9, so the request fails. recharge is reset first, so
        // the last assertion can show the failure left it false.
        Fragment.recharge = false; // server unreachable: a toast, nothing changes
        MyApplication.urlapi = "https://localhost:9/";
        clickAction(details.getAdapter(), 2);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Erreur lors de l'ajout", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.yesfavorit, icon(details.getAdapter(), 2));
        assertFalse(Fragment.recharge);
    }

    @Test
    public void reportSendsTheFilmToTheServer() throws Exception {
        open(2);
        clickAction(details.getAdapter(), 7);
        // The report goes out in the background, so the test waits until the server's last body is
        // {"id":2}.
        idleUntil(() -> lastBody("signalevod").equals("{\"id\":2}"));
        assertEquals("[2]", control("user?key=" + KCO).getJSONArray("reports").toString());
    }
}
