/*
 * Opens the actor screen for the first actor that ActeurList loads for 9101. It then checks the
 * screen's rows and that a film in the catalogue opens its details. The list is read through
 * static calls, so chargeList has to run before getList() builds the intent, and signInAlice has
 * to run before both.
 */
package vod.prest42.com.themoviedb;

import static org.junit.Assert.*;
import static vod.prest42.com.LeanbackRows.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import vod.prest42.com.R;
import vod.prest42.com.vods.DetailsActivity;
import vod.prest42.com.vods.SagaFragment;
import vod.prest42.com.vods.Vod;

/** An actor's films in the catalogue (they open their details) and the others. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TmbdActivityTest {

    @Test
    public void actorListsTheFilmsInAndOutOfTheCatalogue() {
        signInAlice();
        ActeurList.chargeList(9101); // as the details screen of "Le Dernier Phare" loads its actors
        TmbdActivity activity = Robolectric.buildActivity(TmbdActivity.class, new Intent().putExtra("Acteur", ActeurList.getList().get(0))).setup().get();
        SagaFragment actor = (SagaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.themoviedb_fragment);

        assertEquals(Arrays.asList("overview: Léa Fontaine", "Disponible dans le catalogue: Le Dernier Phare, Coeur de Pierre",
                "Indisponible dans le catalogue: Ambre : Les Origines, Ambre : La Couronne, Le Phare du Sud"), rows(actor.getAdapter()));
        // Row 1 is the in-catalogue row, and its item 1 is Coeur de Pierre, so the details intent
        // has to carry id 5.
        click(actor.getOnItemViewClickedListener(), actor.getAdapter().get(1), 1, activity);
        assertEquals(5, ((Vod) opened(activity, DetailsActivity.class).getSerializableExtra("Movie")).getId());
    }
}
