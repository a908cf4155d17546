/*
 * Provides in-app search over the series catalogue on a Leanback search screen. A submitted query
 * clears the results and, one second later, loadRows asks SerieList for the matching series ids
 * and lays them out as rows of up to five cards drawn by CardSerie. Submitting again within that
 * second cancels the pending load, so only the latest query runs. Clicking a series card opens its
 * details screen with a shared-element transition.
 */
package vod.prest42.com.series;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;

import vod.prest42.com.R;

/**
 * This class demonstrates how to do in-app search
 */
public class SearchFragment extends androidx.leanback.app.SearchFragment
        implements androidx.leanback.app.SearchFragment.SearchResultProvider {
    private static final String TAG = "leanback.SearchFragment";

    /**
     * Delay between a submit and the row load; a newer submit within this window replaces the
     * pending one.
     */
    private static final int SEARCH_DELAY_MS = 1000;
    /**
     * Used both as the number of cards per row and as the row cap for an empty query.
     */
    private static final int NUM_ROWS = 5;

    private ArrayObjectAdapter mRowsAdapter;
    private String mQuery = "";

    private ArrayObjectAdapter mFirstRowAdapter;
    private boolean mIsDataSetOnePresented = false;
    /**
     * Created on the thread that builds the fragment, so mDelayedLoad runs on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Ids of the series matching the last loaded query, in the order SerieList.Search returned
     * them.
     */
    private ArrayList<Integer> series = new ArrayList<>();

    private DiffCallback<Serie> mDiffCallback =
            new DiffCallback<Serie>() {
                @Override
                public boolean areItemsTheSame(Serie oldItem, Serie newItem) {
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(Serie oldItem, Serie newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public Object getChangePayload(
                        Serie oldItem,
                        Serie newItem) {
                    return new Bundle();
                }
            };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i(TAG,"oncreate");
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());


        Context context = getActivity();
        setBadgeDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tvseries, context.getTheme()));
        setTitle("Series TV");

        // Registering itself as the provider makes the fragment call getResultsAdapter and the
        // query callbacks below.
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        Log.i(TAG,"getResultsAdapter");
        // Rows for the current mQuery are built before the adapter is handed over; loadRows
        // appends to mRowsAdapter and does not clear it.
        loadRows();
        Log.i(TAG,"getResultsAdapter2");
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log.i(TAG, String.format("Search Query Text Change %s", newQuery));
        // Typing alone starts no search; results change only on submit.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, String.format("Search Query Text Submit %s", query));
        // Old rows are removed at once, so the screen stays empty until the delayed load runs.
        mRowsAdapter.clear();
        loadQuery(query);
        return true;
    }

    private void loadQuery(String query) {
        Log.i(TAG,"loadquery");
        mQuery = query;
        mHandler.removeCallbacks(mDelayedLoad);
        // An empty query or the literal "nil" still cancels any pending load but schedules
        // nothing.
        if (!TextUtils.isEmpty(mQuery) && !mQuery.equals("nil")) {
            mHandler.postDelayed(mDelayedLoad, SEARCH_DELAY_MS);
        }
    }

    private Runnable mDelayedLoad =
            new Runnable() {
                @Override
                public void run() {
                    loadRows();
                }
            };

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            Log.d("RECUP ITEM B", "Item: " + rowViewHolder.view.getId());

            if (item instanceof Serie) {
                Serie movie = (Serie) item;
                Log.d("leanback.SearchFragment", "ItemCollection: " + item.toString());
                Intent intent = new Intent(getActivity(), SeriesDetailsActivity.class);
                // The whole Serie is passed as a Serializable extra under the key "Serie".
                intent.putExtra("Serie", movie);
                // The card's main image is the shared element, named "hero", so the cast assumes
                // the clicked view is an ImageCardView as built by CardSerie.
                Bundle bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        getActivity(),
                                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                                        "hero")
                                .toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof String) {
                Toast.makeText(getActivity(), ((String) item), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadRows() {

        SerieList.setupMovies("all");
        series = SerieList.Search(mQuery);

        // Rows needed at five cards each, rounded up: 12 matches give ceil(12 / 5.0) = 3 rows.
        int totalPage = (int) Math.ceil(series.size()/(5.0));

        // with an empty query, the number of rows is limited to NUM_ROWS
        if ((mQuery.length() == 0) && (totalPage > NUM_ROWS )) {
            // For example, an empty query with 40 matches would need 8 rows and is cut to 5,
            // showing only the first 25 series.
            totalPage = NUM_ROWS;
        }
        Log.i(TAG, "loadrows : nb films = " +series.size() +" nb lignes = " + totalPage);

        for (int i = 0; i < totalPage; ++i) {

            // on charge 5 éléments par page
            Log.i(TAG, "loadrows : affiche ligne = " + (i+1));
            ArrayObjectAdapter rowMoviesAdapter = new ArrayObjectAdapter(
                    new CardSerie()
            );

            for (int j = 0; j < NUM_ROWS; ++j) {
                // The bound check leaves the last row short: with 12 matches the third row gets
                // indexes 10 and 11 only.
                if (i*NUM_ROWS+j < series.size()) {
                    Log.i(TAG, "loadrows : film demande = " +(i*NUM_ROWS+j));
                    rowMoviesAdapter.add(SerieList.getMovieById(series.get(i*NUM_ROWS+j)));
                }
            }
            // Header ids count from 1 and titles are blank, so rows are told apart only by
            // position.
            HeaderItem header = new HeaderItem(i + 1, "");
            mRowsAdapter.add(new ListRow(header, rowMoviesAdapter));
        }
    }
}
