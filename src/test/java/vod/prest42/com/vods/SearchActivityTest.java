/*
 * Builds the search screen and types queries into its fragment, then reads the result rows back
 * from the fragment's rows adapter. Finally it clicks a row left by the last query to open a
 * film's details.
 */
package vod.prest42.com.vods;

import static org.junit.Assert.*;
import static vod.prest42.com.LeanbackRows.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import vod.prest42.com.R;

/** A query gives rows of the films matching by title, description or id; a click opens the details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class SearchActivityTest {
    private SearchFragment search;

    /**
     * Results arrive asynchronously, so the rows are read once the adapter is no longer empty.
     */
    private List<String> query(String text) {
        search.setSearchQuery(text, true);
        idleUntil(() -> search.getRowsFragment().getAdapter().size() > 0);
        return rows(search.getRowsFragment().getAdapter());
    }

    @Test
    public void queryGivesRowsOfMatchesAndAClickOpensTheDetails() {
        signInAlice();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search = (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.search_fragment);

        assertEquals(Arrays.asList(": Brume sur Lyon"), query("brouillard"));
        assertEquals(Arrays.asList(": Coeur de Pierre"), query("5"));
        // Six titles match e, so they split into a full row of five and a row of one.
        assertEquals(Arrays.asList(": Le Dernier Phare, Brume sur Lyon, La Trilogie du Nord : L'Éveil, La Trilogie du Nord : La Traversée, "
                + "Coeur de Pierre", ": Le Silence des Dunes"), query("e")); // five a row
        assertEquals(Arrays.asList(": La Trilogie du Nord : L'Éveil, La Trilogie du Nord : La Traversée"), query("trilogie"));

        // The rows still come from the trilogie query, so item 1 is La Traversée, id 4.
        click(search.getRowsFragment().getOnItemViewClickedListener(), search.getRowsFragment().getAdapter().get(0), 1, activity);
        assertEquals(4, ((Vod) opened(activity, DetailsActivity.class).getSerializableExtra("Movie")).getId());
    }
}
