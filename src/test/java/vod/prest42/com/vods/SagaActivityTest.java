/*
 * Opens the collection screen for saga 10 and checks that it splits the collection's films into
 * one row in the catalogue and one out of it. It also checks that a film in the catalogue opens
 * its details.
 */
package vod.prest42.com.vods;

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

/** A collection's films in the catalogue (they open their details) and the others. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class SagaActivityTest {

    @Test
    public void collectionListsItsFilmsInAndOutOfTheCatalogue() {
        signInAlice();
        // The saga is read from SagaList, so signInAlice has to run first.
        SagaActivity activity = Robolectric.buildActivity(SagaActivity.class, new Intent().putExtra("Saga", SagaList.getMovieById(10))).setup().get();
        SagaFragment saga = (SagaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.saga_fragment);

        assertEquals(Arrays.asList("overview: La Trilogie du Nord",
                "Disponible dans la collection: La Trilogie du Nord : L'Éveil, La Trilogie du Nord : La Traversée",
                "Indisponible dans la collection: La Trilogie du Nord : Le Retour"), rows(saga.getAdapter()));
        // Row 1, item 1 is La Trilogie du Nord : La Traversée, so the details intent has to carry
        // id 4.
        click(saga.getOnItemViewClickedListener(), saga.getAdapter().get(1), 1, activity);
        assertEquals(4, ((Vod) opened(activity, DetailsActivity.class).getSerializableExtra("Movie")).getId());
    }
}
