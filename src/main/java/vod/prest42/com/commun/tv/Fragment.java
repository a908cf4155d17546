/*
 * Builds the main Leanback browse screen of a TV app. It lays out rows of TV channels, favourite
 * series, favourite VODs, and one row per category mixing VODs and sagas, all read from static
 * list holders. onActivityCreated reads the category argument and wires the title bar and
 * listeners. Each onResume then chooses between loadRows, which reloads every list and rebuilds
 * the rows after at least twelve hours, and rechargeRows, which rebuilds the rows from lists
 * already in memory when the static recharge flag is set. Both builders replace the shared
 * rowsAdapter and renumber headers through nbmenu. Clicks are routed by item type to detail,
 * player or search activities, and the search orb drives a search menu owned by the hosting
 * Activity.
 */
package vod.prest42.com.commun.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.R;
import vod.prest42.com.chaines.CardChaine;
import vod.prest42.com.chaines.Chaine;
import vod.prest42.com.chaines.ChaineList;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.UniversalPlayerActivity;
import vod.prest42.com.series.CardSerie;
import vod.prest42.com.series.SearchActivity;
import vod.prest42.com.series.Serie;
import vod.prest42.com.series.SerieList;
import vod.prest42.com.series.SeriesDetailsActivity;
import vod.prest42.com.vods.CardVodSaga;
import vod.prest42.com.vods.Cath;
import vod.prest42.com.vods.CathList;
import vod.prest42.com.vods.DetailsActivity;
import vod.prest42.com.vods.Saga;
import vod.prest42.com.vods.SagaActivity;
import vod.prest42.com.vods.SagaList;
import vod.prest42.com.vods.Vod;
import vod.prest42.com.vods.VodList;

public class Fragment extends BrowseSupportFragment {
    private static final String TAG = "MainFragment";
    /**
     * Static, so every instance shares it. onResume reads and clears it, and when it is true
     * inside the twelve-hour window the rows are rebuilt from cached lists without reloading them.
     */
    public static Boolean recharge = false;
    /**
     * Pixel sizes passed straight to LayoutParams; only GridItemPresenter uses them.
     */
    private static final int GRID_ITEM_WIDTH = 200;
    private static final int GRID_ITEM_HEIGHT = 200;
    /**
     * onResume multiplies this by 12, giving a reload window of 43,200,000 ms.
     */
    private static final long ONE_HOUR_IN_MILLIS = 3600000L;
    private RelativeLayout mainLayout;
    private LinearLayout customButtonsContainer;
    /**
     * Category id read from the "cathiddem" argument that newInstance stores; it stays 0 when the
     * fragment has no arguments.
     */
    private int cathid = 0;
    /**
     * Running header id, reset to 0 before each rebuild and incremented once per titled row. For
     * example, with channels present and the favourites category existing, CHAINES TV gets 0,
     * SERIES 1, FAVORITS 2 and the first category 3.
     */
    private int nbmenu = 0;
    private BackgroundManager mBackgroundManager;
    private DisplayMetrics mMetrics;
    private ArrayObjectAdapter rowsAdapter;
    private ListRow listRowsChaines;
    private ListRow listRowsPrives;
    private ArrayObjectAdapter listRowAdapterChaine;
    private ArrayObjectAdapter listRowAdapterPrive;
    private MyApplication myApplication;
    private Handler mHandler;
    /**
     * Starts at 0, so on the first onResume the current time minus 0 always exceeds twelve hours
     * and loadRows runs.
     */
    private long mLastLoadTime = 0;
    ProgressBar progressBar;
    /**
     * Set when loadRows starts and used to keep the progress bar visible for at least one second.
     */
    private long startTime;

    @Override
    public void onResume() {
        super.onResume();
        Log.d("WIFIBLOG", "onResume");
        ((Activity) getActivity()).closeSearchMenu();
        setBrandColor(ContextCompat.getColor(getContext(), R.color.color3));
        setSearchAffordanceColor(ContextCompat.getColor(getContext(), R.color.color0));
        // A full reload takes priority over the flag. For example, 13 hours after the last load
        // this branch runs even if recharge is true, and the flag is cleared because fresh data
        // supersedes it.
        if ((System.currentTimeMillis() - mLastLoadTime) > ONE_HOUR_IN_MILLIS*12) {
            loadRows(); // Charge les données à nouveau
            recharge = false;
        } else  {
            if (recharge) {
                rechargeRows();
                recharge = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("WIFIBLOG", "onStart");
    }

    /**
     * Stores the value under "cathiddem", the key that onActivityCreated reads back into cathid.
     */
    public static Fragment newInstance(int valeur) {
        Fragment fragment = new Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cathiddem", valeur);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main-thread handler used by loadRows to delay hiding the progress bar and applying the
        // adapter.
        mHandler = new Handler(Looper.getMainLooper());
        myApplication = (MyApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);
        // The progress bar is looked up in the activity's layout, not the fragment's view. This
        // runs before onResume, so loadRows can rely on it being set.
        progressBar = getActivity().findViewById(R.id.progressBar);
        cathid = 0;
        if (getArguments() != null) {
            cathid = getArguments().getInt("cathiddem", 0);
       }
        Log.d("WIFIBLOG cathid demande", String.valueOf(cathid));


        setupUIElements();
        setupEventListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    /**
     * Rebuilds the same row layout as loadRows but synchronously, with no list reload and no
     * progress bar. Row order is CHAINES TV plus a divider (only when channels exist), SERIES, a
     * divider, FAVORITS (only when the favourites category exists), then one row per category.
     */
    private void rechargeRows() {
            nbmenu = 0;
            rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
            List<Chaine> items = ChaineList.getList();
            // With an empty channel list neither the channel row nor its divider is added, so
            // SERIES becomes header 0.
            if (items.size() != 0) { //si la liste des chaines n'est pas vide
                listRowAdapterChaine = new ArrayObjectAdapter(new CardChaine());
                Log.d("wifiblog", "liste acteur non vide");
                for (int i = 0; i < items.size(); i++) {
                    listRowAdapterChaine.add(items.get(i));
                }
                HeaderItem header = new HeaderItem(nbmenu++, "CHAINES TV");
                listRowsChaines = new ListRow(header, listRowAdapterChaine);
                rowsAdapter.add(listRowsChaines);
                rowsAdapter.add(new DividerRow());
            }

            List<Serie> seriesList = SerieList.setupMovies("favorit");
            ArrayObjectAdapter listRowAdapterSeries = new ArrayObjectAdapter(new CardSerie());
            // The "ALL" text card always comes first in the series row; the click listener opens
            // SearchActivity for it.
            listRowAdapterSeries.add("ALL");
            for (Serie movie : seriesList) {
                // The list returned for "favorit" is filtered again on isFavorit, so only series
                // flagged as favourites get cards.
                if(movie.isFavorit())listRowAdapterSeries.add(movie);
            }
            HeaderItem headerSeries = new HeaderItem(nbmenu++, "SERIES");
            rowsAdapter.add(new ListRow(headerSeries, listRowAdapterSeries));

            rowsAdapter.add(new DividerRow());


            List<Vod> movieslist = VodList.getList();
            // The FAVORITS row depends on VodList.CathFavoritExist rather than on whether any VOD
            // is flagged, so it can be added with no cards.
            if (VodList.CathFavoritExist()) {
                ArrayObjectAdapter listRowAdapterFixed = new ArrayObjectAdapter(new CardVodSaga());
                for (Vod movie : movieslist) {
                    if(movie.isFavorit())listRowAdapterFixed.add(movie);
                }
                HeaderItem headerFixed = new HeaderItem(nbmenu++, "FAVORITS");
                rowsAdapter.add(new ListRow(headerFixed, listRowAdapterFixed));
            }

            /* ceci pour initialiser*/
            SagaList.getList();
            List<Cath> cathlist = CathList.getList();
            try {
                for (Cath cath : cathlist) {
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardVodSaga());
                    JSONObject listCath = cath.getList();
                            /* Récupérer toutes les clés */
                    List<Integer> sortedKeys = new ArrayList<>();
                    Iterator<String> keys = listCath.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only all-digit keys are kept, and they are parsed to integers so that
                        // sorting is numeric: "2", "10", "9" gives 2, 9, 10, whereas a string sort
                        // would put "10" first. A digit string beyond the int range makes parseInt
                        // throw NumberFormatException, which the JSONException handler does not
                        // catch.
                        if (key.matches("\\d+")) {
                            sortedKeys.add(Integer.parseInt(key));
                        }
                    }
                    /* Trier les clés dans l'ordre croissant*/
                    Collections.sort(sortedKeys);
                    for (int key : sortedKeys) {
                        // The key is turned back into a string for the lookup, so entries are
                        // expected under keys without leading zeros. For example, "07" is sorted
                        // as 7 but then looked up as "7".
                        JSONObject video = listCath.getJSONObject(String.valueOf(key));
                            /* id*/
                        int id = video.getInt("id");
                            /* id collection*/
                        int isCollection = video.getInt("isCollection");
                        // An isCollection of 0 means a single VOD; any other value is treated as a
                        // saga id.
                        if (isCollection == 0) {
                                Vod movie = VodList.getMovieById(id);
                            listRowAdapter.add(movie);
                        } else {
                            Saga saga = SagaList.getMovieById(id);
                            listRowAdapter.add(saga);
                        }
                    }
                    HeaderItem header = new HeaderItem(nbmenu++, cath.getTitle());
                    rowsAdapter.add(new ListRow(header, listRowAdapter));
                }
            } catch (JSONException e) {
                    // A missing id or isCollection field, or a non-object entry, aborts the whole
                    // rebuild as an unchecked exception instead of skipping the row.
                    throw new RuntimeException(e);
                }

            // The finished adapter is swapped in at once, replacing every row shown before.
            setAdapter(rowsAdapter);
            recharge = false;
    }




    /* Fonction qui charge les videos requetees par l'utilisateur a son arriver sur la page principal*/
    private void loadRows() {
        PreferenceManager.getDefaultSharedPreferences(getContext());

        progressBar.setVisibility(View.VISIBLE);

        startTime = System.currentTimeMillis();

        // The thread only posts the whole body back to the main looper, so reloading and row
        // building both run on the UI thread.
        Thread thread = new Thread(() -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                // All lists are reloaded before any getList call below, so categories resolve VOD
                // and saga ids against fresh data.
                VodList.reloadList();
                SagaList.reloadList();
                CathList.reloadList();
                ChaineList.reloadList();
                SerieList.reloadList();

                nbmenu = 0;
                rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
                List<Chaine> items = ChaineList.getList();
                if (items.size() != 0) { //si la liste des chaines n'est pas vide
                    listRowAdapterChaine = new ArrayObjectAdapter(new CardChaine());
                    Log.d("wifiblog", "liste acteur non vide");
                    for (int i = 0; i < items.size(); i++) {
                        listRowAdapterChaine.add(items.get(i));
                    }
                    HeaderItem header = new HeaderItem(nbmenu++, "CHAINES TV");
                    listRowsChaines = new ListRow(header, listRowAdapterChaine);
                    rowsAdapter.add(listRowsChaines);
                    rowsAdapter.add(new DividerRow());
                }

                List<Serie> seriesList = SerieList.setupMovies("favorit");
                ArrayObjectAdapter listRowAdapterSeries = new ArrayObjectAdapter(new CardSerie());
                listRowAdapterSeries.add("ALL");
                for (Serie movie : seriesList) {
                    if(movie.isFavorit())listRowAdapterSeries.add(movie);
                }
                HeaderItem headerSeries = new HeaderItem(nbmenu++, "SERIES");
                rowsAdapter.add(new ListRow(headerSeries, listRowAdapterSeries));

                rowsAdapter.add(new DividerRow());


                List<Vod> movieslist = VodList.getList();
                if (VodList.CathFavoritExist()) {
                    ArrayObjectAdapter listRowAdapterFixed = new ArrayObjectAdapter(new CardVodSaga());
                    for (Vod movie : movieslist) {
                        if(movie.isFavorit())listRowAdapterFixed.add(movie);
                    }
                    HeaderItem headerFixed = new HeaderItem(nbmenu++, "FAVORITS");
                    rowsAdapter.add(new ListRow(headerFixed, listRowAdapterFixed));
                }

                /* ceci pour initialiser */
                SagaList.getList();
                List<Cath> cathlist = CathList.getList();
                try {
                    for (Cath cath : cathlist) {
                        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardVodSaga());
                        JSONObject listCath = cath.getList();
                        /* Récupérer toutes les clés */
                        List<Integer> sortedKeys = new ArrayList<>();
                        Iterator<String> keys = listCath.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key.matches("\\d+")) {
                                sortedKeys.add(Integer.parseInt(key));
                            }
                        }
                        /* Trier les clés dans l'ordre croissant*/

                        Collections.sort(sortedKeys);
                        for (int key : sortedKeys) {
                            JSONObject video = listCath.getJSONObject(String.valueOf(key));
                            /* id*/
                            int id = video.getInt("id");
                            /* id collection*/
                            int isCollection = video.getInt("isCollection");
                            if (isCollection == 0) {
                                Vod movie = VodList.getMovieById(id);
                                listRowAdapter.add(movie);
                            } else {
                                Saga saga = SagaList.getMovieById(id);
                                listRowAdapter.add(saga);
                            }
                        }
                        HeaderItem header = new HeaderItem(nbmenu++, cath.getTitle());
                        rowsAdapter.add(new ListRow(header, listRowAdapter));
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // Enforces a one-second minimum spinner time. If building took 300 ms, hiding and
                // showing are delayed by 700 ms; if it took 1,200 ms, remainingTime is -200 and
                // both happen at once.
                long elapsedTime = System.currentTimeMillis() - startTime;
                long remainingTime = 1000 - elapsedTime;

                if (remainingTime > 0) {
                    mHandler.postDelayed(() -> {
                        progressBar.setVisibility(View.INVISIBLE);
                        setAdapter(rowsAdapter);
                        // The load time is recorded only when the rows are actually applied, so
                        // the twelve-hour window counts from display.
                        mLastLoadTime = System.currentTimeMillis();
                    }, remainingTime);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    setAdapter(rowsAdapter);
                    mLastLoadTime = System.currentTimeMillis();
                }

            });
        });
        thread.start();

    }

    /**
     * Must run after the activity exists, because the search orb listeners below cast
     * getActivity() to the host type.
     */
    private void setupUIElements() {
        setTitle(getString(R.string.browse_title));
        setHeadersState(HEADERS_ENABLED);
        // Lets the back key return from the rows to the headers panel.
        setHeadersTransitionOnBackEnabled(true);


        setBrandColor(ContextCompat.getColor(getContext(), R.color.color3));
        setSearchAffordanceColor(ContextCompat.getColor(getContext(), R.color.color0));


        /* dans setupUIElements, initialiser la loupe avec un ecouter et on redimensionne la recherche apres que le pixel de la loupe soit determine*/
        // Modifier l'icône de recherche
        if (getTitleViewAdapter() != null) {
            View searchAffordanceView = getTitleViewAdapter().getSearchAffordanceView();
            if (searchAffordanceView instanceof SearchOrbView) {
                SearchOrbView searchOrbView = (SearchOrbView) searchAffordanceView;
                // The default orb icon is replaced with a platform drawable.
                searchOrbView.setOrbIcon(getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size));



                // Focusing the orb with the D-pad opens the host's search menu without a click;
                // the instanceof check skips this for any other host.
                searchOrbView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        // Lorsque la loupe reçoit le focus, afficher le menu de recherche
                        if(getActivity() instanceof Activity)  ((Activity) getActivity()).showSearchMenu(v);
                    }
                });
                // Unlike the guarded calls around it, this cast is unconditional, so the fragment
                // requires the Activity host type.
                searchOrbView.setOnKeyListener(((Activity) getActivity()).searchOrbKeyListener);

                // Posting defers the measurement until after layout, when height and width are
                // known; read earlier they would be 0. The x and y values are relative to the
                // orb's parent.
                searchOrbView.post(new Runnable() {
                    @Override
                    public void run() {
                        int height = searchOrbView.getHeight();
                        int width = searchOrbView.getWidth();
                        float x = searchOrbView.getX();
                        float y = searchOrbView.getY();
                        if(getActivity() instanceof Activity)((Activity) getActivity()).redimSearchMenu(height, width, x, y);
                    }
                });
            }
        }
    }

    private void setupEventListeners() {
        // Modifier l'écouteur d'icône de recherche
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Afficher le menu de recherche lorsque l'icône est cliquée
                if(getActivity() instanceof Activity) ((Activity) getActivity()).showSearchMenu(v);
            }
        });


        // Clicks are dispatched by item type; selection does nothing.
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    /**
     * Chooses a destination by the runtime type of the clicked item. VOD, saga and series cards
     * start with a shared-element transition on the card image named "hero".
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            if (item instanceof Vod) {
                Vod movie = (Vod) item;
                Log.d(TAG, "Item: " + item.toString());
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("Movie", movie);
                //lancer avec une transition
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero"
                ).toBundle();
                getActivity().startActivity(intent, bundle);

            } else if (item instanceof Chaine) {
                Chaine movie = (Chaine) item;
                Log.d(TAG, "ItemChaine " + movie.getId() + ": " + item.toString());

                // Channels skip a details screen and open the player directly, with the id passed
                // as a string and playback starting at 0.
                Intent intent = new Intent(getActivity(), UniversalPlayerActivity.class);
                intent.putExtra("MEDIA_TYPE", "CHAINE");
                intent.putExtra("MEDIA_ID", String.valueOf(movie.getId()));
                intent.putExtra("START_TIME", 0);
                startActivity(intent);
            }  else if (item instanceof Saga) {
                Saga movie = (Saga) item;
                Log.d(TAG, "ItemCollection: " + item.toString());
                Intent intent = new Intent(getActivity(), SagaActivity.class);
                intent.putExtra("Saga", movie);
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero"
                ).toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof Integer) {
                // Integer items are only logged.
                Log.d("WIFIBLOG a", String.valueOf((int) item));
            } else if (item instanceof Serie) {
                Serie movie = (Serie) item;
                Log.d(TAG, "ItemCollection: " + item.toString());
                Intent intent = new Intent(getActivity(), SeriesDetailsActivity.class);
                intent.putExtra("Serie", movie);
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero"
                ).toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof String) {
                String sitem = (String) item;
                // contains rather than equals, so any text card whose label includes "ALL" opens
                // the search screen; other labels are just shown as a toast.
                if(sitem.contains("ALL")){
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(), sitem, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // Any other type is only logged; a null item would throw here.
                Log.d("WIFIBLOG b", item.toString());
            }
        }
    }

    /**
     * Registered so that the selection callback exists, but it has no effect.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
        }
    }




    // Adaptateur personnalisé pour afficher des drawables dans une grille
    private class GridItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            ImageView view = new ImageView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_background));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ImageView imageView = (ImageView) viewHolder.view;
            // Only Integer items are drawn; other types are logged and their tile stays without an
            // image.
            if (item instanceof Integer) {
                imageView.setImageResource((Integer) item);
            } else {
                Log.e("MainFragment", "Type d'élément non pris en charge : " + item.getClass().getName());
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ImageView imageView = (ImageView) viewHolder.view;
            // Clearing the drawable on unbind keeps a recycled view from showing, or holding a
            // reference to, the previous image.
            imageView.setImageDrawable(null);
        }
    }
}
