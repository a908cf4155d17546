/*
 * Opens the series SearchActivity signed in with signInAlice and checks its results fragment.
 * Before any query it holds one row with every series. After the query "gare" it holds one row
 * with only the matching series. A click on that card opens SeriesDetailsActivity with that Serie.
 */
package vod.prest42.com.series;

import static org.junit.Assert.*;
import static vod.prest42.com.LeanbackRows.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import vod.prest42.com.R;

/** Every series at first, the matching ones after a query; a click opens the series. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class SearchActivityTest {

    @Test
    public void queryGivesTheMatchingSeriesAndAClickOpensTheirDetails() {
        signInAlice();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchFragment search = (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.search_fragment);
        // The row has an empty header, so rows() renders it as ": " followed by the titles.
        assertEquals(Arrays.asList(": Les Veilleurs, Port-Royal Express"), rows(search.getRowsFragment().getAdapter()));

        search.setSearchQuery("gare", true); // in Port-Royal Express's description
        // The results for the query come back asynchronously, so the test waits on the adapter
        // before reading it.
        idleUntil(() -> search.getRowsFragment().getAdapter().size() > 0);
        assertEquals(Arrays.asList(": Port-Royal Express"), rows(search.getRowsFragment().getAdapter()));
        click(search.getRowsFragment().getOnItemViewClickedListener(), search.getRowsFragment().getAdapter().get(0), 0, activity);
        // The single result is card 0 of row 0, and its Serie extra carries id 2.
        assertEquals(2, ((Serie) opened(activity, SeriesDetailsActivity.class).getSerializableExtra("Serie")).getId());
    }
}
