/*
 * Lets the user search for films to request. A submitted query waits one second on the handler,
 * then loadRows fetches matching AddVod entries from AddVodList and lays them out in rows of up to
 * five cards, with a progress bar shown meanwhile. An empty result shows a toast and sends the
 * query text to the server's suggere endpoint. Clicking a card either opens DetailsActivity for a
 * film already present, found by its id in VodList, or posts a request to add the film to the
 * server's queue. Text changes alone start no search.
 */
package vod.prest42.com.vods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public class SuggereFragment extends androidx.leanback.app.SearchFragment implements androidx.leanback.app.SearchFragment.SearchResultProvider {
    private static final String TAG = "leanback.SuggereFragment";
    private static final int SEARCH_DELAY_MS = 1000;
    /**
     * Belongs to the activity layout, not the fragment view, so it is looked up through
     * getActivity; it is null when absent, and every use checks for that.
     */
    ProgressBar progressBar;

    private ArrayObjectAdapter mRowsAdapter;
    private ArrayObjectAdapter mFirstRowAdapter;
    private boolean mIsDataSetOnePresented;
    private Handler mHandler = new Handler();
    /**
     * Query used by loadRows; it stays empty until the first submit, so the first
     * getResultsAdapter call loads with an empty query.
     */
    private String mQuery = "";

    private static final int NUM_ROWS = 5;
    private ArrayList<Integer> vods = new ArrayList<>();


    private DiffCallback<AddVod> mDiffCallback =
            new DiffCallback<AddVod>() {

                @Override
                public boolean areItemsTheSame(AddVod vod1,
                                               AddVod vod2) {
                    return vod1.getId() == vod2.getId();
                }

                @Override
                public boolean areContentsTheSame(AddVod vod1,
                                                  AddVod vod2) {
                    return vod1.equals(vod2);
                }

                @Override
                public Object getChangePayload(AddVod vod1,
                                               AddVod vod2) {
                    return new Bundle();
                }
            };

    private Runnable mDelayedLoad = new Runnable() {
        @Override
        public void run() {
            loadRows();
        }
    };
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            // Found here and again in onActivityCreated; the later lookup does not check the
            // activity for null.
            progressBar = activity.findViewById( R.id.progressBar2 );
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreate");
        super.onActivityCreated(savedInstanceState);
        progressBar = getActivity().findViewById( R.id.progressBar2 );
        // The rows adapter exists only after onActivityCreated has run, and getResultsAdapter and
        // onQueryTextSubmit rely on it.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "oncreate");

    }

    /**
     * A load still waiting for its delay is dropped with the screen.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mDelayedLoad);
        super.onDestroy();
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
        // Returns true without loading, so results change only on submit.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, String.format("Search Query Text Submit %s", query));
        // Shown at once so the user sees progress during the one-second wait.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Cleared before loading because loadRows only appends rows.
        mRowsAdapter.clear();

        loadQuery(query);
        return true;
    }

    private void loadQuery(String query) {
        Log.i(TAG, "loadquery");
        mQuery = query;
        // Drops any pending load, so two quick submits run one search. An empty or "nil" query
        // cancels without rescheduling, and the rows stay empty.
        mHandler.removeCallbacks(mDelayedLoad);
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            mHandler.postDelayed(mDelayedLoad, SEARCH_DELAY_MS);
        }
    }

    private void loadRows() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        // AddVodList returns full entries, so cards are built straight from them with no id
        // lookup.
        List<AddVod> addvods = AddVodList.getList(mQuery);
        HeaderItem headerItem = new HeaderItem(0, "");
        // Rounds up: 7 entries give ceil(7/5) = 2 rows of 5 and 2 cards. An empty query caps the
        // count at 5 rows, so 30 entries show 25.
        int rowsNum = (int) Math.ceil( ((float) addvods.size()) /NUM_ROWS);
        if(mQuery.length()==0 && rowsNum > NUM_ROWS)rowsNum = NUM_ROWS;
        Log.i(TAG, "loadrows : nb films = " + addvods.size()+" nb lignes = "+rowsNum);
        // The toast and the suggestion request come before any rows are built; with no entries
        // rowsNum is 0, so no row is added.
        if(addvods.size() == 0){
            Toast.makeText(getContext(), "Aucun résultat disponible, u", Toast.LENGTH_LONG).show();
            // No result: the searched text is sent to the server as a suggestion
            String urlsuggere_txt = MyApplication.urlapi+"suggere/?key="+MyApplication.session.getKCO()+"&txt="+Uri.encode(mQuery);
            // The query text is URI-encoded so spaces and accents survive as a query parameter;
            // the response is not read.
            Utils.sendHttpGETRequest(urlsuggere_txt);
        }
        for (int i = 0; i < rowsNum; ++i) {


            Log.i(TAG, "loadrows : affiche ligne = " +(i+1));

            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardAddVod());
            for (int j = 0; j < NUM_ROWS; ++j) {
                // Index into addvods for card j of row i; the break ends the last row early when
                // the entries run out.
                if((i*NUM_ROWS)+j < addvods.size()){
                    Log.i(TAG, "loadrows : film demande = " +((i*NUM_ROWS)+j));
                    listRowAdapter.add(addvods.get((i*NUM_ROWS)+j));
                }else{
                    break;
                }


            }


            //rempli la rangée
            headerItem = new HeaderItem(i, "");
            mRowsAdapter.add(new ListRow(headerItem, listRowAdapter));


        }

        if(progressBar != null) {

            // The bar is hidden once by this posted task, which runs after the current handler
            // message ends, and once directly below.
            mHandler.post(() -> progressBar.setVisibility(View.GONE));
        }
        if(progressBar != null)progressBar.setVisibility(View.GONE);

    }
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            Log.d("RECUP ITEM B", "Item: " + rowViewHolder.view.getId());
            // Only AddVod items react here. String items become a short toast, and items of any
            // other type are ignored.
            if (item instanceof AddVod) {
                // Récupérer l'objet Vod qui a été cliqué
                AddVod vodadd = (AddVod) item;
                // A film that is already available is opened: its Vod is found by the id from
                // getImdbid and passed as the "Movie" extra, with the "hero" transition on the
                // card's ImageCardView.
                if(vodadd.ifPresent() == true){//le film est a disposition
                    Vod vod = VodList.MovieByImdbid(vodadd.getImdbid());
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);

                    // Passer l'objet Vod à l'activité DetailsActivity
                    intent.putExtra("Movie", vod);

                    // Utiliser ActivityOptionsCompat pour la transition si nécessaire
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity(),
                            ((ImageCardView) itemViewHolder.view).getMainImageView(),
                            "hero").toBundle();

                    getActivity().startActivity(intent, bundle);
                }else{//ajout du film

                    Log.d("leanback.SuggereFragment", "Add Item: " + item.toString());
                    // Otherwise the film is requested with a body holding tmdb_id, taken from
                    // getImdbid, and url_video. If building the body throws, the stack trace is
                    // printed and the body sent may lack those fields.
                    String urlpost = MyApplication.urlapi+"automate/add-to-queue/?KCO="+MyApplication.session.getKCO();
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("tmdb_id", vodadd.getImdbid());
                        jsonBody.put("url_video", vodadd.getVideoUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The POST is asynchronous. Each callback checks that the fragment still has
                    // an activity, then posts its toast to the UI thread through runOnUiThread.
                    Utils.sendHttpPostRequestAsync(urlpost, jsonBody.toString(), new Utils.ResponseCallback() {
                        @Override
                        public void onResponse(final String response) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    // Cette action sera exécutée sur le thread UI
                                    Toast.makeText(getContext(), "Le film à bien été demandé.", Toast.LENGTH_LONG).show();
                                });
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    // Cette action sera exécutée sur le thread UI
                                    Toast.makeText(getContext(), "Error.", Toast.LENGTH_LONG).show();
                                });
                            }
                        }
                    });

                }


            } else if (item instanceof String) {
                // Afficher un toast si l'élément n'est pas une instance de Vod
                Toast.makeText(getActivity(), (String) item, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
