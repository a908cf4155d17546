/*
 * Builds a Leanback details screen for one series: its overview row with cover art, a favorite
 * action and an optional resume action, then a row of seasons, and below that, on demand, a row of
 * episodes. onCreate resolves the Serie passed in the activity intent and starts LoadSaisonsTask,
 * which fills SaisonList on a worker thread; only after it succeeds does initializeUI build and
 * attach the row adapter. Clicking a season runs LoadEpisodesTask, which swaps an episodes row in
 * just below the clicked row, and clicking the same season again removes it. Clicking an episode
 * or the resume action opens the player, and onResume re-syncs the favorite icon and the resume
 * action with the reloaded Serie.
 */
package vod.prest42.com.series;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.DetailsSupportFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.R;
import vod.prest42.com.commun.UniversalPlayerActivity;
import vod.prest42.com.commun.Utils;
import vod.prest42.com.commun.tv.Fragment;

/**
 * Rows live in mAdapter in a fixed order: the DetailsOverviewRow at index 0, the seasons ListRow
 * at index 1, and at most one episodes ListRow inserted after the clicked seasons row.
 */
public class SerieDetailsFragment extends DetailsSupportFragment {
    private static final String TAG = "VideoDetailsFragment";
    /**
     * Header ids tell the seasons row and the episodes row apart; findSaisonsListRowIndex looks
     * the seasons row up by HEADER_ID_SAISONS.
     */
    private static final long HEADER_ID_SAISONS = 1L;
    private static final long HEADER_ID_EPISODES = 2L;

    private Serie mSelectedMovie; // Série actuellement affichée
    private ArrayObjectAdapter mAdapter; // Adaptateur principal pour les lignes de la page de détails
    private ClassPresenterSelector mPresenterSelector; // Sélecteur pour choisir le Presenter en fonction de la classe de l'objet

    private Action fovoritBtn;
    private Action mReprendreAction;
    ProgressBar progressBar;
    /**
     * Static, so its value is shared by every instance of this fragment and outlives any one of
     * them; onResume reads it to decide whether the progress bar stays visible.
     */
    private static boolean charger = false;

    // Variables pour gérer la ligne d'épisodes affichée
    private ListRow mCurrentEpisodesListRow = null;
    private int mCurrentEpisodesRowIndex = -1; // Index où la ligne d'épisodes est insérée
    /**
     * Zero means no season's episodes are shown; the click listener relies on this to choose
     * between hiding the row and loading episodes.
     */
    private Integer mCurrentlySelectedSaisonId = 0; // ID de la saison dont les épisodes sont affichés
    private String mCurrentlySelectedSaisonTitle = null; // Titre

    private DetailsSupportFragmentBackgroundController mDetailsBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);

        mDetailsBackground = new DetailsSupportFragmentBackgroundController(this);
        // The extra only provides the id; the next line replaces it with the instance SerieList
        // holds for that id, so favorite and resume state come from that cached copy.
        mSelectedMovie = (Serie) getActivity().getIntent().getSerializableExtra("Serie");

        mSelectedMovie = SerieList.getMovieById(mSelectedMovie.getId());

        // The progress bar belongs to the host activity's layout, not to this fragment's views.
        progressBar = getActivity().findViewById(R.id.progressBar);

        // Only a resolved Serie starts the season load; otherwise the user is sent to
        // SearchActivity and no UI is built.
        if (mSelectedMovie != null) {
            LoadSaisonsTask task = new LoadSaisonsTask();
            task.execute(mSelectedMovie.getId());
        } else {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Takes the series id as its single parameter and reports whether SaisonList.chargeList ran
     * without throwing; the seasons themselves are read later from SaisonList.getList().
     */
    private class LoadSaisonsTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Cleared before loading so that an onResume during the load keeps the spinner
            // visible.
            charger = false;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // A missing or null id counts as a failure, and onPostExecute then shows the error
            // toast.
            if (params == null || params.length == 0 || params[0] == null) {
                return false;
            }
            Integer movieId = params[0];

            try {
                // Appel de la méthode statique pour charger la liste des saisons
                SaisonList.chargeList(movieId);

                return true;
            } catch (Exception e) {
                Log.e(TAG, "Erreur pendant chargeList en arrière-plan", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressBar.setVisibility(View.INVISIBLE);
            // Set even on failure, since the load is over either way.
            charger = true;

            // The task can finish after the fragment is detached, so UI work runs only while it is
            // still added to an activity.
            if (getActivity() != null && isAdded()) {
                if (success) {
                    Log.d(TAG, "Saisons chargées (potentiellement). Mise à jour de l'UI.");
                    initializeUI();
                } else {
                    Toast.makeText(getContext(), "Erreur lors du chargement des saisons.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches one season's episodes off the UI thread and, back on it, replaces the current
     * episodes row with a new one placed right after the row at insertAfterIndex.
     */
    private class LoadEpisodesTask extends AsyncTask<Void, Void, List<Episode>> {
        private Integer saisonId;
        private String saisonName;
        private int insertAfterIndex; // Index de la ligne des saisons après laquelle insérer les épisodes

        LoadEpisodesTask(Saison saison, int insertAfterIndex) {
            this.saisonId = saison.getId();
            this.saisonName = saison.getName();
            this.insertAfterIndex = insertAfterIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Episode> doInBackground(Void... voids) {
            // An id of zero skips the fetch and yields an empty list, which onPostExecute treats
            // as "no episodes".
            if (saisonId == 0) {
                Log.e(TAG, "LoadEpisodesTask: saisonId est 0");
                // doInBackground runs on a worker thread, so the view change is posted to the
                // progress bar's UI thread.
                progressBar.post(() -> progressBar.setVisibility(View.INVISIBLE));
                return new ArrayList<>();
            }
            Log.d(TAG, "LoadEpisodesTask: Chargement des épisodes pour " + saisonId);
            return EpisodeList.fetchEpisodes(saisonId);
        }

        @Override
        protected void onPostExecute(List<Episode> episodes) {
            if (getActivity() != null && isAdded() && mAdapter != null) {
                // The previous episodes row goes first, so at most one episodes row is ever shown.
                removeEpisodesRow();

                if (episodes != null && !episodes.isEmpty()) {
                    Log.d(TAG, "LoadEpisodesTask: " + episodes.size() + " épisodes trouvés pour " + saisonName);
                    HeaderItem episodeHeader = new HeaderItem(HEADER_ID_EPISODES, "Épisodes - " + saisonName);
                    ArrayObjectAdapter episodeAdapter = new ArrayObjectAdapter(new CardEpisodePresenter());
                    // Episodes are shown in reverse of the fetched order; for example a list E1,
                    // E2, E3 appears as E3, E2, E1.
                    Collections.reverse(episodes);

                    for (Episode episode : episodes) {
                        episodeAdapter.add(episode);
                    }

                    mCurrentEpisodesListRow = new ListRow(episodeHeader, episodeAdapter);
                    // With the seasons row at index 1, insertAfterIndex is 1 and the episodes row
                    // lands at index 2.
                    mCurrentEpisodesRowIndex = insertAfterIndex + 1;
                    // ArrayObjectAdapter.add(index, item) accepts any index from 0 to size
                    // inclusive; outside that range the row is appended and its real index
                    // recorded.
                    if (mCurrentEpisodesRowIndex >= 0 && mCurrentEpisodesRowIndex <= mAdapter.size()) {
                        mAdapter.add(mCurrentEpisodesRowIndex, mCurrentEpisodesListRow);
                    } else {
                        Log.w(TAG, "LoadEpisodesTask: Index d'insertion invalide (" + mCurrentEpisodesRowIndex + "), ajout à la fin.");
                        mAdapter.add(mCurrentEpisodesListRow);
                        mCurrentEpisodesRowIndex = mAdapter.size() - 1;
                    }

                    // Stocker l'ID et le titre de la saison dont les épisodes sont affichés
                    mCurrentlySelectedSaisonId = saisonId;
                    mCurrentlySelectedSaisonTitle = saisonName;
                    Log.d(TAG, "LoadEpisodesTask: Ligne d'épisodes ajoutée à l'index " + mCurrentEpisodesRowIndex);

                } else {
                    Log.w(TAG, "LoadEpisodesTask: Aucun épisode trouvé pour " + saisonName + " (Id: " + saisonId + ")");
                    Toast.makeText(getContext(), "Aucun épisode trouvé pour " + saisonName, Toast.LENGTH_SHORT).show();
                    // Clearing the selection means the next click on that season tries the load
                    // again instead of hiding a row that does not exist.
                    mCurrentlySelectedSaisonId = 0;
                    mCurrentlySelectedSaisonTitle = null;
                }

                progressBar.setVisibility(View.INVISIBLE);

            } else {
                Log.w(TAG, "LoadEpisodesTask: Activité non disponible ou adaptateur null en postExecute.");
            }
        }
    }

    /**
     * Removes the tracked episodes row if it is still in mAdapter and then always resets the
     * tracking fields, so later calls are harmless no-ops.
     */
    private void removeEpisodesRow() {
        if (mCurrentEpisodesListRow != null && mAdapter != null &&
                mCurrentEpisodesRowIndex != -1
        ) {
            // Fast path: the remembered index still holds this exact row, compared by identity.
            if (mCurrentEpisodesRowIndex < mAdapter.size() &&
                    mAdapter.get(mCurrentEpisodesRowIndex) == mCurrentEpisodesListRow) {
                mAdapter.remove(mCurrentEpisodesListRow);
                Log.d(TAG, "Ancienne ligne d'épisodes supprimée de l'index " + mCurrentEpisodesRowIndex);
            } else {
                // If rows have shifted since the insert, the row is found by searching the adapter
                // instead.
                int actualIndex = mAdapter.indexOf(mCurrentEpisodesListRow);
                if (actualIndex != -1) {
                    mAdapter.removeItems(actualIndex, 1);
                    Log.d(TAG, "Ancienne ligne d'épisodes supprimée de l'index trouvé " + actualIndex);
                } else {
                    Log.w(TAG, "Impossible de trouver l'ancienne ligne d'épisodes pour la suppression.");
                }
            }
        }

        mCurrentEpisodesListRow = null;
        mCurrentEpisodesRowIndex = -1;
    }

    /**
     * Rebuilds the presenter selector and row adapter from scratch each time it is called, then
     * attaches them along with the click listener.
     */
    private void initializeUI() {
        if (mSelectedMovie == null) return;

        mPresenterSelector = new ClassPresenterSelector();
        mAdapter = new ArrayObjectAdapter(mPresenterSelector);

        // mAdapter must exist before these calls because each adds rows or presenters to it; their
        // order puts the overview row before the seasons row.
        setupDetailsOverviewRow();
        setupDetailsOverviewRowPresenter();
        setupRelatedMovieListRow();

        setAdapter(mAdapter);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        Log.d(TAG, "UI initialisée après chargement des saisons.");
    }

    /**
     * Fills the overview row: the default background as a placeholder image, then the cover loaded
     * by Glide, the favorite action (id 2) and, when resume data exists, the resume action (id
     * 10).
     */
    private void setupDetailsOverviewRow() {
        Log.d(TAG, "doInBackground: " + mSelectedMovie.toString());

        final DetailsOverviewRow row = new DetailsOverviewRow(mSelectedMovie);

        row.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.default_background));
        // Glide is asked for a 310x420 target; the placeholder set just above stays in place until
        // the image arrives, and the error drawable is the same default background.
        Glide.with(getActivity())
                .load(mSelectedMovie.getUrlJaquette())
                .centerCrop()
                .error(R.drawable.default_background)
                .into(new SimpleTarget<Drawable>(310, 420) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Log.d(TAG, "details overview card image url ready: " + resource);
                        row.setImageDrawable(resource);
                        // Notifying every row makes the overview row rebind with the new drawable.
                        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                    }
                });

        // Id 2 marks the favorite action; onResume and the action listener find it by this id, and
        // only its icon changes with the state.
        if(mSelectedMovie.isFavorit()){
            actionAdapter.add(new Action(2, "Favoris",null,getResources().getDrawable(R.drawable.yesfavorit)));
        }
        else{
            actionAdapter.add(new Action(2, "Favoris",null,getResources().getDrawable(R.drawable.notfavorit)));
        }

        // The resume data is a JSON string; its "episode" and "saison" fields fill the label and
        // default to "Épisode" and "Saison" when absent. If the JSON does not parse, no resume
        // action is added.
        if (mSelectedMovie.isTact()) {
            try {
                JSONObject tactJson = new JSONObject(mSelectedMovie.getTact());
                String episode = tactJson.optString("episode", "Épisode");
                String saison = tactJson.optString("saison", "Saison");

                Action reprendreAction = new Action(10, "Reprendre l'" + episode + " de la " + saison);
                actionAdapter.add(reprendreAction);
                Log.d("GETTACT", "setupDetailsOverviewRow: Action Reprendre ajoutée initialement - " + reprendreAction.getLabel1());
            } catch (JSONException e) {
                Log.e("GETTACT", "setupDetailsOverviewRow: JSONException pour données tact initiales: " + mSelectedMovie.getTact(), e);
            }
        } else {
            Log.d("GETTACT", "setupDetailsOverviewRow: Action Reprendre non ajoutée initialement (pas de tact)");
        }

        // actionAdapter is a field, so onResume and the click listener work on the same action
        // list that is attached here.
        row.setActionsAdapter(actionAdapter);
        mAdapter.add(row);
    }

    /**
     * Brings the spinner in line with the static load flag, then, once the UI exists, refreshes
     * the actions from a reloaded Serie without rebuilding the rows.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (progressBar != null) {
            // GONE once loaded, whereas LoadSaisonsTask itself hides the bar with INVISIBLE.
            if(charger){
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        // An empty or missing adapter means initializeUI has not run yet, so there are no actions
        // to refresh.
        if (mSelectedMovie != null && mAdapter != null && mAdapter.size() > 0) {
            Serie reloadedMovie = SerieList.getMovieById(mSelectedMovie.getId());
            if (reloadedMovie != null) {
                // The Serie instance is refreshed in place before it is read, so the favorite flag
                // and resume data reflect its latest state.
                reloadedMovie.update();
                mSelectedMovie = reloadedMovie;

                Object firstItem = mAdapter.get(0);
                if (firstItem instanceof DetailsOverviewRow) {
                    DetailsOverviewRow row = (DetailsOverviewRow) firstItem;

                    // A missing actions adapter is replaced with an empty one, so the lookups
                    // below always have a list to search.
                    ArrayObjectAdapter adapter = (ArrayObjectAdapter) row.getActionsAdapter();
                    if (adapter == null) {
                        adapter = new ArrayObjectAdapter();
                        row.setActionsAdapter(adapter);
                    }

                    // Only the icon of an existing favorite action is updated; one is never added
                    // here.
                    Action favoritAction = findActionById(adapter, 2);
                    if (favoritAction != null) {
                        if (mSelectedMovie.isFavorit()) {
                            favoritAction.setIcon(getResources().getDrawable(R.drawable.yesfavorit));
                        } else {
                            favoritAction.setIcon(getResources().getDrawable(R.drawable.notfavorit));
                        }
                    }

                    Action reprendreActionFromAdapter = findActionById(adapter, 10);

                    // Resume action rules: valid resume data adds or relabels action 10, and
                    // unparsable or absent data removes it.
                    if (mSelectedMovie.isTact()) {
                        String reprendreLabel = "";
                        try {
                            JSONObject tactJson = new JSONObject(mSelectedMovie.getTact());
                            String episode = tactJson.optString("episode", "Épisode");
                            String saison = tactJson.optString("saison", "Saison");
                            // Example: {"episode":"E3","saison":"S2"} gives "Reprendre : E3 de la
                            // S2", a different wording from the label built in
                            // setupDetailsOverviewRow.
                            reprendreLabel = "Reprendre : " + episode + " de la " + saison;
                        } catch (JSONException e) {
                            Log.e("GETTACT", "onResume: JSONException pour données tact: " + mSelectedMovie.getTact(), e);
                        }

                        // The label stays empty only when the JSON failed to parse, since
                        // optString always returns a value.
                        if (!reprendreLabel.isEmpty()) {
                            if (reprendreActionFromAdapter == null) {
                                adapter.add(new Action(10, reprendreLabel));
                                Log.d("GETTACT", "onResume: Action Reprendre ajoutée - " + reprendreLabel);
                            } else {
                                reprendreActionFromAdapter.setLabel1(reprendreLabel);
                                // Changing label1 alone does not redraw the action, so its single
                                // slot is notified.
                                adapter.notifyArrayItemRangeChanged(adapter.indexOf(reprendreActionFromAdapter), 1);
                                Log.d("GETTACT", "onResume: Action Reprendre mise à jour - " + reprendreLabel);
                            }
                        } else if (reprendreActionFromAdapter != null) {
                            adapter.remove(reprendreActionFromAdapter);
                            Log.d("GETTACT", "onResume: Action Reprendre supprimée (données tact invalides).");
                        }

                    } else {
                        if (reprendreActionFromAdapter != null) {
                            adapter.remove(reprendreActionFromAdapter);
                            Log.d("GETTACT", "onResume: Action Reprendre supprimée (plus de tact).");
                        }
                    }
                } else {
                    Log.w(TAG, "onResume: DetailsOverviewRow non trouvée à l'index 0. L'UI pourrait ne pas être initialisée.");
                }

            } else {
                Log.e(TAG, "onResume: Impossible de récupérer la série mise à jour.");
            }
        }
    }

    private Saison findSaisonById(List<Saison> list,Integer id){
        if (list == null || id==0) return null;

        for (Saison s : list) {
            if (id==s.getId()) {
                return s;
            }
        }
        return null;
    }

    private int findSaisonsListRowIndex() {
        if (mAdapter == null) return -1;
        for (int i = 0; i < mAdapter.size(); i++) {
            Object item = mAdapter.get(i);
            if (item instanceof ListRow) {
                HeaderItem header = ((ListRow) item).getHeaderItem();
                if (header != null && header.getId() == HEADER_ID_SAISONS) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Registers the presenter for the overview row, with a fixed teal background, a shared-element
     * enter transition named "hero", and the handler for action clicks.
     */
    private void setupDetailsOverviewRowPresenter() {
        DetailsOverviewRowPresenter detailsPresenter =
                new DetailsOverviewRowPresenter(new SeriePresenter());
        detailsPresenter.setBackgroundColor(Color.rgb(25, 104, 110));

        // The presenter's own helper postpones the enter transition and starts it once the image
        // is bound; the full-width helper fits no DetailsOverviewRowPresenter.
        detailsPresenter.setSharedElementEnterTransition(getActivity(), "hero");
        // Dispatches by action id: 2 toggles the favorite, 10 resumes playback, and any other id
        // just shows a toast with the action's text.
        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                if (action.getId() == 2) {
                    // The toggle direction comes from mSelectedMovie's flag, but the new flag is
                    // written to the instance SerieList returns for the same id.
                    Serie movieModif = SerieList.getMovieById(mSelectedMovie.getId());
                    if (mSelectedMovie.isFavorit()) {
                        // The request reports back through ResponseCallback, and each branch moves
                        // to the UI thread before touching views; nothing in the flag or icon
                        // changes until the response arrives.
                        Utils.recFavorit(movieModif.getId(), "SERIE", "supp", new Utils.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        movieModif.setIsFavorit(false);
                                        Log.d("FAVORIT", "enregistré bien supprimé");
                                        action.setIcon(getResources().getDrawable(R.drawable.notfavorit));
                                        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                                        // Raises a shared flag on Fragment after the favorites
                                        // change; what reads it is outside this class.
                                        Fragment.recharge = true;
                                    });
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        Toast.makeText(getActivity(), "Erreur lors de l'ajout", Toast.LENGTH_SHORT).show();
                                    });
                                }
                            }
                        });
                    } else {
                            Utils.recFavorit(movieModif.getId(), "SERIE", "add", new Utils.ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            movieModif.setIsFavorit(true);
                                            Log.d("FAVORIT", "enregistré bien ajouté");
                                            action.setIcon(getResources().getDrawable(R.drawable.yesfavorit));
                                            mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                                            Fragment.recharge = true;
                                        });
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(() -> {
                                            Toast.makeText(getActivity(), "Erreur lors de l'ajout", Toast.LENGTH_SHORT).show();
                                        });
                                    }
                                }
                            });
                    }
                    // Runs straight after the request is sent, before any response, so it only
                    // redraws the rows as they are.
                    mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                } else if (action.getId() == 10) {
                    try {
                        // The resume data provides "tact" as the start position and "idepisode" as
                        // the episode id, both defaulting to "0".
                        JSONObject tact = new JSONObject(mSelectedMovie.getTact());
                        String tactTime = tact.optString("tact", "0");
                        String idEpisode = tact.optString("idepisode", "0");

                        Intent intent = new Intent(getActivity(), UniversalPlayerActivity.class);
                        intent.putExtra("MEDIA_TYPE", "SERIE");
                        intent.putExtra("MEDIA_ID", idEpisode);
                        // The start position is passed as a long parsed from the stored string.
                        intent.putExtra("START_TIME", Long.parseLong(tactTime));
                        startActivity(intent);
                    } catch (JSONException e) {
                    }
                }else {
                    Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This presenter is used for the DetailsOverviewRow class only; ListRow gets its own
        // presenter in setupRelatedMovieListRow.
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
    }

    /**
     * Created with the fragment, so it already exists when setupDetailsOverviewRow fills it during
     * initializeUI.
     */
    ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();

    /**
     * Builds the seasons row from SaisonList.getList(), which LoadSaisonsTask filled, and
     * registers the ListRowPresenter used by both the seasons and episodes rows.
     */
    private void setupRelatedMovieListRow() {
        CardSerie cardPresenter = new CardSerie();
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);

        List<Saison> saisons = SaisonList.getList();
        Log.d("NB SAISON TROUVE",""+saisons.size());

        // Seasons are shown in reverse list order; for example S1, S2, S3 appears as S3, S2, S1.
        Collections.reverse(saisons);

        for (int j = 0; j < saisons.size(); j++) {
            Saison movie = saisons.get(j);
            adapter.add(movie);
        }
        // This header id is what findSaisonsListRowIndex searches for.
        HeaderItem header = new HeaderItem(HEADER_ID_SAISONS, "SAISONS DISPONIBLES");
        mAdapter.add(new ListRow(header, adapter));

        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
    }

    /**
     * Scales dp by the display density and rounds; for example 3 dp at density 1.5 gives 4.5,
     * which rounds to 5 px.
     */
    private int convertDpToPixel(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Handles clicks on cards: a season toggles its episodes row, an episode starts playback from
     * the beginning, and other items are only logged.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row
        ) {
            if (row == null) {
                Log.w(TAG, "ItemViewClickedListener: La ligne (Row) est nulle.");
                return;
            }
            // The clicked row's index is found by identity; a season click needs it so the
            // episodes row can go right below.
            int rowIndex = -1;
            if (mAdapter != null) {
                for (int i = 0; i < mAdapter.size(); i++) {
                    if (mAdapter.get(i) == row) {
                        rowIndex = i;
                        break;
                    }
                }
            }
            if (item instanceof Saison) {
                Saison selectedSaison = (Saison) item;
                Log.d(TAG, "Saison cliquée: " + selectedSaison.getName() + " (ID: " + selectedSaison.getId() + ")");
                // Without the row index there is nowhere to insert episodes, so the click stops
                // here with a toast.
                if (rowIndex == -1) {
                    Log.e(TAG, "Impossible de déterminer l'index de la ligne Saison cliquée. Impossible d'ajouter/supprimer les épisodes.");
                    Toast.makeText(getContext(), "Erreur interne lors de la sélection de la saison.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A second click on the season already shown hides its episodes instead of loading
                // them again.
                if (mCurrentlySelectedSaisonId != 0 && mCurrentlySelectedSaisonId == selectedSaison.getId()) {
                    Log.d(TAG, "Cachage des épisodes pour la saison déjà sélectionnée: " + selectedSaison.getName());
                    removeEpisodesRow();
                    mCurrentlySelectedSaisonId = 0;
                    mCurrentlySelectedSaisonTitle = null;
                } else {
                    // Afficher les épisodes pour la nouvelle saison
                    Log.d(TAG, "Chargement des épisodes pour la saison: " + selectedSaison.getName());
                    // The old episodes row is only removed when this task finishes, so it stays
                    // visible during the fetch.
                    LoadEpisodesTask task = new LoadEpisodesTask(selectedSaison, rowIndex);
                    task.execute();
                }
            } else if (item instanceof Episode) {
                Episode selectedEpisode = (Episode) item;
                Log.d(TAG, "Épisode cliqué: " + selectedEpisode.getTitle() + " (ID: " + selectedEpisode.getId() + ")");
                Intent intent = new Intent(getActivity(), UniversalPlayerActivity.class);
                intent.putExtra("MEDIA_TYPE", "SERIE");
                // The player receives the episode id as a string, the same form the resume path
                // reads from "idepisode".
                intent.putExtra("MEDIA_ID", String.valueOf(selectedEpisode.getId()));
                intent.putExtra("START_TIME", 0);
                startActivity(intent);
            }  else if (item instanceof Serie) {
                Log.d(TAG, "Clic sur l'objet Serie dans DetailsOverviewRow (ou autre contexte): " + ((Serie) item).getTitle());
            } else if (row instanceof DetailsOverviewRow) {
                Log.d(TAG, "Clic sur la DetailsOverviewRow.");
            }
        }
    }
    /**
     * Returns the first Action in the adapter with the given id, or null for a null adapter or
     * when no item matches; items that are not Actions are skipped.
     */
    private Action findActionById(ArrayObjectAdapter adapter, long id) {
        if (adapter == null) return null;
        for (int i = 0; i < adapter.size(); i++) {
            Object item = adapter.get(i);
            if (item instanceof Action && ((Action) item).getId() == id) {
                return (Action) item;
            }
        }
        return null;
    }
}
