/*
 * Runs the catalogue search. Typed or submitted text is debounced for one second on a handler,
 * then loadRows asks VodList for matching ids, resolves each id to a Vod and lays the results out
 * as rows of up to five cards in mRowsAdapter. The fragment is its own result provider, so
 * leanback shows mRowsAdapter. Clicking a Vod card opens DetailsActivity with the Vod passed as a
 * serializable extra.
 */
package vod.prest42.com.vods;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class SearchFragment extends androidx.leanback.app.SearchFragment implements androidx.leanback.app.SearchFragment.SearchResultProvider {
    private static final String TAG = "leanback.SearchFragment";
    private static final int SEARCH_DELAY_MS = 1000;

    private ArrayObjectAdapter mRowsAdapter;
    private ArrayObjectAdapter mFirstRowAdapter;
    private boolean mIsDataSetOnePresented;
    private Handler mHandler = new Handler();
    /**
     * Query read by loadRows; it stays empty until the first change or submit.
     */
    private String mQuery = "";

    /**
     * Serves both as the number of cards per row and as the row cap for an empty query.
     */
    private static final int NUM_ROWS = 5;
    /**
     * Ids of the matching Vods from the last load, in display order.
     */
    private ArrayList<Integer> vods = new ArrayList<>();


    private DiffCallback<Vod> mDiffCallback =
            new DiffCallback<Vod>() {

                @Override
                public boolean areItemsTheSame(Vod vod1,
                                               Vod vod2) {
                    return vod1.getId() == vod2.getId();
                }

                @Override
                public boolean areContentsTheSame(Vod vod1,
                                                  Vod vod2) {
                    return vod1.equals(vod2);
                }

                @Override
                public Object getChangePayload(Vod vod1,
                                               Vod vod2) {
                    return new Bundle();
                }
            };

    /**
     * Posted by loadQuery and run after the delay on the thread that created mHandler.
     */
    private Runnable mDelayedLoad = new Runnable() {
        @Override
        public void run() {
            loadRows();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "oncreate");
        // Created before the provider is registered, because getResultsAdapter returns this
        // adapter.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        final Context context = getActivity();
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.app_icon_your_company,
                context.getTheme());
        setBadgeDrawable(drawable);
        setTitle("Tv VOD"); // Badge, when set, takes precedent
        // over title
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        Log.i(TAG, "getResultsAdapter");
        loadRows();
        Log.i(TAG, "getResultsAdapter2");
        return mRowsAdapter;
    }


    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log.i(TAG, String.format("Search Query Text Change %s", newQuery));
        // Rows are cleared on every keystroke because loadRows only appends.
        mRowsAdapter.clear();
        loadQuery(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, String.format("Search Query Text Submit %s", query));
        mRowsAdapter.clear();
        loadQuery(query);
        return true;
    }

    /**
     * Any pending load is cancelled first, so a new letter typed within a second restarts the
     * wait. An empty query or the literal "nil" cancels without rescheduling, which leaves the
     * cleared rows empty.
     */
    private void loadQuery(String query) {
        Log.i(TAG, "loadquery");
        mQuery = query;
        mHandler.removeCallbacks(mDelayedLoad);
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            mHandler.postDelayed(mDelayedLoad, SEARCH_DELAY_MS);
        }
    }

    private void loadRows() {
        vods = VodList.Search(mQuery);
        HeaderItem headerItem = new HeaderItem(0, "");


        // Rounds up: 12 ids give ceil(12/5) = 3 rows holding 5, 5 and 2 cards. With an empty query
        // the count is capped at 5 rows, so 40 ids show only the first 25.
        int rowsNum = (int) Math.ceil( ((float) vods.size()) /NUM_ROWS);
        if(mQuery.length()==0 && rowsNum > NUM_ROWS)rowsNum = NUM_ROWS;
        Log.i(TAG, "loadrows : nb films = " + vods.size()+" nb lignes = "+rowsNum);
        for (int i = 0; i < rowsNum; ++i) {


            Log.i(TAG, "loadrows : affiche ligne = " +(i+1));
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardVodSaga());
            for (int j = 0; j < NUM_ROWS; ++j) {
                // Index into vods for card j of row i; the break ends the last, partial row.
                if((i*NUM_ROWS)+j < vods.size()){
                    Log.i(TAG, "loadrows : film demande = " +((i*NUM_ROWS)+j));
                    // Each id is resolved through VodList, and the card shows whatever that lookup
                    // returns.
                    listRowAdapter.add(VodList.getMovieById(vods.get((i*NUM_ROWS)+j)));
                }else{
                    break;
                }


            }


            //rempli la rangée
            headerItem = new HeaderItem(i, "");
            // Header ids follow the row index, and the titles are empty.
            mRowsAdapter.add(new ListRow(headerItem, listRowAdapter));


        }


    }
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {

            Log.d("RECUP ITEM B", "Item: " + rowViewHolder.view.getId());
            // Only Vod items open details. String items are shown as a short toast, and items of
            // any other type are ignored.
            if (item instanceof Vod) {
                // Récupérer l'objet Vod qui a été cliqué
                Vod vod = (Vod) item;
                Log.d("leanback.SearchFragment", "Item: " + item.toString());

                // The Vod travels as the "Movie" extra, which relies on Vod being Serializable.
                // The card view must be an ImageCardView for the shared-element transition named
                // "hero".
                Intent intent = new Intent(getActivity(), DetailsActivity.class);

                // Passer l'objet Vod à l'activité DetailsActivity
                intent.putExtra("Movie", vod);

                // Utiliser ActivityOptionsCompat pour la transition si nécessaire
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero").toBundle();

                getActivity().startActivity(intent, bundle);
            } else if (item instanceof String) {
                // Afficher un toast si l'élément n'est pas une instance de Vod
                Toast.makeText(getActivity(), (String) item, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
