package vod.prest42.com.vods;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import vod.prest42.com.R;
import vod.prest42.com.themoviedb.CardePresenter;
import vod.prest42.com.themoviedb.Movie;
import vod.prest42.com.themoviedb.MovieList;
import vod.prest42.com.themoviedb.TmbdActivity;

/**
 * SagaFragment extends DetailsSupportFragment, permet l'affichage des informations d'une saga
 * (nom, description, autres films de la saga...).
 * Les films de la meme saga seront affiches a l'ecran sous la forme d'une liste.
 *
 */
public class SagaFragment extends DetailsSupportFragment {
    private static final String TAG = "leanback.TheMovieDB_Fragment";
    private static final int NUM_ROWS = 5;

    private ArrayObjectAdapter mAdapter;
    private Saga mSelectedMovie;
    /**
     * "acteur" when TmbdActivity shows an actor as a saga (the "Acteur" extra is there), else
     * "collection": the type asked of MovieList.
     */
    private String type = "collection";
    private Handler mHandler = new Handler();

    private ClassPresenterSelector mPresenterSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // get intent after click on item in MainFragment
        mSelectedMovie = (Saga) getActivity().getIntent().getSerializableExtra(SagaActivity.SAGA);
        if (getActivity().getIntent().hasExtra(TmbdActivity.ACTEUR)) {
            type = "acteur";
        }

        // Populate the row list part of the UI
        // Start by defining the presenter
        mPresenterSelector = new ClassPresenterSelector();
        // The saga overview row uses SagaPresenter for its text.
        SagaPresenter sagaPresenter = new SagaPresenter();
        if (type.equals("acteur")) {
            sagaPresenter.sousTitre = "Acteur";
        }
        DetailsOverviewRowPresenter detailPresenter = new DetailsOverviewRowPresenter(sagaPresenter);
        detailPresenter.setBackgroundColor(getResources().getColor(R.color.background_gradient_start));
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailPresenter);
        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        mPresenterSelector.addClassPresenter(Vod.class, new CardVodSaga());

        mAdapter = new ArrayObjectAdapter(mPresenterSelector);

        // lien de l'adapter entre la vue et le presenter
        setAdapter(mAdapter);



        // The overview row is added first, so it stays above the collection rows.
        setupDetailsOverviewRow();
        setupRelatedMovieListRow();

        // Listener qui ecoute si un item est selectionne
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    // Liste des immages de films (celle de la saga)
    private void setupRelatedMovieListRow() {

        // liste des vods triee par production
        List<Vod> list = VodList.getListSortedByProduction();
        try {
            // Every film of the collection is fetched by saga id. Any exception in this method
            // skips both list rows and leaves only the overview, with a toast.
            List<Movie> list_all_saga = MovieList.setupMovies(mSelectedMovie.getId(), type);
            // An actor's films in the catalogue are the vods whose imdb id is among them.
            List<Integer> list_tmdb = new ArrayList<Integer>();
            for (Movie movie : list_all_saga) {
                list_tmdb.add(movie.getId());
            }
            String dans = type.equals("acteur") ? "dans le catalogue" : "dans la collection";
            List<Integer> list_only_disp = new ArrayList<Integer>();
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardVodSaga());
            ArrayObjectAdapter listRowAdapter_2 = new ArrayObjectAdapter(new CardePresenter());

            for (Vod vod: list){
                // Local vods belong to the saga when their collection id equals the saga id.
                if (type.equals("acteur") ? list_tmdb.contains(vod.getImdbid()) : vod.getCollectionid() == mSelectedMovie.getId()){
                    listRowAdapter.add(vod);
                    // Their imdb ids are kept to filter the full collection below.
                    list_only_disp.add(vod.getImdbid());
                }
            }
            // The available row is added even when it has no vod.
            HeaderItem header = new HeaderItem(0 , "Disponible " + dans);
            mAdapter.add(new ListRow(header, listRowAdapter));

            int i = 0;
            for (Movie movie_saga : list_all_saga){
                // A collection film whose id matches no local vod's imdb id counts as unavailable.
                if (!list_only_disp.contains(movie_saga.getId())){
                    listRowAdapter_2.add(movie_saga);
                    i++;
                }
            }
            // The unavailable row is added only when at least one film is missing locally.
            if (i != 0){
                HeaderItem header2 = new HeaderItem(0, "Indisponible " + dans);
                mAdapter.add(new ListRow(header2, listRowAdapter_2));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Erreur lors du chargement des films.", Toast.LENGTH_LONG).show();
        }
    }

    // Prepare la ligne de details de la saga
    private void setupDetailsOverviewRow() {
        Log.d(TAG, "setupDetailsOverviewRow: " + mSelectedMovie.toString());
        final DetailsOverviewRow row = new DetailsOverviewRow(mSelectedMovie);
        // The placeholder shows until Glide returns the cover, and it is also Glide's error image.
        row.setImageDrawable(getActivity().getDrawable(R.drawable.default_background));
        Glide.with(getActivity())
                .load(mSelectedMovie.getUrlJaquette())
                .centerCrop()
                .error(R.drawable.default_background)
                .into(new SimpleTarget<Drawable>(310, 420) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable>
                            transition) {
                        Log.d(TAG, "details overview card image url ready: " + resource);
                        row.setImageDrawable(resource);
                        // Every row is notified so the overview redraws with the loaded cover.
                        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                    }
                });


        mAdapter.add(row);
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d("RECUP ITEM B", "Item: " + rowViewHolder.view.getId());

            if (item instanceof Vod) {
                Vod vod = (Vod)item;
                Log.d(TAG, "Item: " + item.toString());
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("Movie", vod);

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero")
                        .toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof String) {
                Toast.makeText(getActivity(), ((String) item), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

}
