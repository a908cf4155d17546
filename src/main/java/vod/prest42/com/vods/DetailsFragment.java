/*
 * Shows the details screen of one vod in a leanback details fragment. onCreate reads the
 * serialized "Movie" extra, replaces it with VodList's entry for the same id, and loads its
 * actors. It then fills mAdapter with an overview row carrying action buttons and a second list
 * row; mPresenterSelector picks the presenter for each row class. The action listener uses the ids
 * 1, 2, 6, 7 and 8 to open the player, toggle the favourite or send a report. onResume clears and
 * rebuilds all rows, and each setup method appends to the shared mAdapter and mPresenterSelector,
 * so they must run in the order shown.
 */
package vod.prest42.com.vods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.DetailsSupportFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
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

import java.util.Collections;
import java.util.List;

import vod.prest42.com.R;
import vod.prest42.com.commun.UniversalPlayerActivity;
import vod.prest42.com.commun.Utils;
import vod.prest42.com.commun.tv.Fragment;
import vod.prest42.com.themoviedb.Acteur;
import vod.prest42.com.themoviedb.ActeurList;
import vod.prest42.com.themoviedb.CardActeur;
import vod.prest42.com.themoviedb.TmbdActivity;

/**
 * DetailsFragment extends DetailsSupportFragment, permet l'affichage des informations d'une vod
 * (description, genre, classification...) de son acteur, ainsi que les actions possibles (la lecture,
 * la mise en favoris. Les acteurs et films similaires sont affiche a l'ecran sous la forme d'une liste.
 */
public class DetailsFragment extends DetailsSupportFragment {
    private static final String TAG = "VideoDetailsFragment";
    /**
     * Vod on display. onCreate and updateMenu set it to the object VodList returns for the extra's
     * id, not to the deserialized extra itself.
     */
    private Vod mSelectedMovie;

    // controleur de l'arriere plan
    private DetailsSupportFragmentBackgroundController mDetailsBackground;

    // permet de stocker les lignes à afficher
    private ArrayObjectAdapter mAdapter;
    /**
     * Maps a row's class to its presenter: DetailsOverviewRow to the full-width details presenter
     * and ListRow to ListRowPresenter. mAdapter asks it how to render each row.
     */
    private ClassPresenterSelector mPresenterSelector;

    /**
     * Builds the screen once. The rows are made only if the vod is still found in VodList;
     * otherwise the main tv Activity is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);

        // Pour l'arriere plan
        mDetailsBackground = new DetailsSupportFragmentBackgroundController(this);
        // getion de l'intent apres click sur un item sur MainFragment
        mSelectedMovie = (Vod) getActivity().getIntent().getSerializableExtra("Movie");
        // Looks up the extra's id in VodList. A null result means the id is no longer listed and
        // leads to the else branch.
        mSelectedMovie = VodList.getMovieById(mSelectedMovie.getId());

        if(mSelectedMovie != null) {
            //chargement des acteur depuis les informations sur themoviedb
            ActeurList.chargeList(mSelectedMovie.getImdbid());

            // Grandit la liste des lignes susceptibles d'etre affiche
            mPresenterSelector = new ClassPresenterSelector();
            // mAdapter must exist before the setup calls below, because each of them adds its row
            // to it.
            mAdapter = new ArrayObjectAdapter(mPresenterSelector);

            // prepare les overviews de la liste
            setupDetailsOverviewRow();

            // Prepare le rendu de la premiere ligne (detail du film, titre, description...).
            setupDetailsOverviewRowPresenter();

            // prepare liste d'autre vod
            // cette partie affiche les differents recommandations(les acteurs ou alors les films de meme genre), puis les
            // stocke dans l'intervalle 2 de la liste
            setupRelatedMovieListRow();

            // ajoute adapter
            setAdapter(mAdapter);

            // initialise et assigne l'ecouteur de click
            setOnItemViewClickedListener(new ItemViewClickedListener());
        } else {
            // vod introuvable dans la base : retour a l'activite principale
            Intent intent = new Intent(getActivity(), vod.prest42.com.commun.tv.Activity.class);
            // This only starts the main activity; nothing here finishes this fragment.
            startActivity(intent);
        }
    }

    /**
     * prepare la ligne de details. et notamment les boutons d'actions possibles
     */
    private void setupDetailsOverviewRow() {
        Log.d(TAG, "doInBackground: " + mSelectedMovie.toString());

        // The row's item is the vod itself, and DetailsDescriptionPresenter reads its title,
        // production and description from it.
        final DetailsOverviewRow row = new DetailsOverviewRow(mSelectedMovie);
        // Placeholder shown until the cover requested below is delivered.
        row.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.default_background));

        //fonction permettant d'afficher le fond image de jaquette
        // lors de l affichage des details
        Glide.with(getActivity())
                .load(mSelectedMovie.getUrlJaquette())
                .centerCrop()
                .error(R.drawable.default_background)
                .into(new SimpleTarget<Drawable>(310, 420) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Log.d(TAG, "details overview card image url ready: " + resource);
                        row.setImageDrawable(resource);
                        // Glide delivers the decoded 310x420 cover here. Notifying the range over
                        // every row makes the overview row rebind and show the new image.
                        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                    }
                });

        // Actions appear in the order they are added. Their ids are the keys that the listener in
        // setupDetailsOverviewRowPresenter switches on.
        ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();

        //affichage des differents bouttons d action
        if (mSelectedMovie.getTact() != 0) {
            // A non-zero tact is what action 6 passes as START_TIME, so both resume (6) and
            // restart (1) are offered. For example, with tact 1200 the row shows Reprendre, then
            // Lire depuis le début.
            actionAdapter.add(new Action(6, "Reprendre", null,
                        getResources().getDrawable(R.drawable.play)));
            actionAdapter.add(new Action(1, "Lire depuis", "le début",
                        getResources().getDrawable(R.drawable.replay)));
        }
        else {
            // With tact 0, id 1 is the only play action, labelled as plain play.
            actionAdapter.add(new Action(1, "Lire le film", "",
                    getResources().getDrawable(R.drawable.play)));
        }
        // Id 8 is added only when getUrlBa returns a non-empty string.
        if (mSelectedMovie.getUrlBa().length() != 0) {
            actionAdapter.add(new Action(8, "Bande annonce", "",
                    getResources().getDrawable(R.drawable.bandeannonce)));
        }
        // Both branches add id 2; only the icon differs, following the current favourite flag.
        if (mSelectedMovie.isFavorit()){
            actionAdapter.add(new Action(2, "Favoris", null,
                    getResources().getDrawable(R.drawable.yesfavorit)));
        }
        else {
            actionAdapter.add(new Action(2, "Favoris", null,
                    getResources().getDrawable(R.drawable.notfavorit)));
        }

        actionAdapter.add(new Action(7, "Signaler", null,
                getResources().getDrawable(R.drawable.signaler)));

        row.setActionsAdapter(actionAdapter);

        // The overview row is the first row of mAdapter, at index 0.
        mAdapter.add(row);
    }

    /**
     * La ligne detaillee de la vod affichee en haut de l'ecran (uniquement s'il s'agit d une vod)
     */
    private void setupDetailsOverviewRowPresenter() {
        // Fait le rendu de la premiere ligne avec une couleur de fond differente
        FullWidthDetailsOverviewRowPresenter detailsPresenter =
                new FullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter());
        detailsPresenter.setBackgroundColor(Color.rgb(25, 104, 110));
        // STATE_HALF makes the overview panel start half shown rather than full screen.
        detailsPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF);

        // Transition d'element partage avec l'ecran precedent
        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
        // Uses the same "hero" name that the click listeners give the clicked card image, so that
        // image animates into the overview.
        helper.setSharedElementEnterTransition(getActivity(), "hero");
        detailsPresenter.setListener(helper);
        detailsPresenter.setParticipatingEntranceTransition(true);

        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                // Restart: tact is set to 1 on the vod, and the player opens with START_TIME 0.
                if (action.getId() == 1) { //bouton le film depuis le debut
                    mSelectedMovie.setTact(1);
                    Intent intent = new Intent(getActivity(), UniversalPlayerActivity.class);
                    intent.putExtra("MEDIA_TYPE","VOD");
                    intent.putExtra("MEDIA_ID",String.valueOf(mSelectedMovie.getId()));
                    intent.putExtra("START_TIME",0);
                    startActivity(intent);
                }
                else if (action.getId() == 6){ //bouton reprendre la lecture
                    Intent intent = new Intent(getActivity(), UniversalPlayerActivity.class);
                    intent.putExtra("MEDIA_TYPE","VOD");
                    intent.putExtra("MEDIA_ID",String.valueOf(mSelectedMovie.getId()));
                    // START_TIME is the stored tact, so playback resumes at that position.
                    intent.putExtra("START_TIME",mSelectedMovie.getTact());
                    startActivity(intent);
                }
                else if (action.getId() == 2){ //bouton mettre en favorit/supprimer de favoris
                    // Fresh lookup of the same id. The callbacks below change this object's flag,
                    // while the branch is chosen from mSelectedMovie's flag.
                    final Vod movieModif = VodList.getMovieById(mSelectedMovie.getId());
                    if (mSelectedMovie.isFavorit()) {
                        // recFavorit answers through the callback. UI changes are posted to the UI
                        // thread and skipped when getActivity is null, that is, when the fragment
                        // is no longer attached.
                        Utils.recFavorit(movieModif.getId(), "VOD", "supp", new Utils.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {

                                if (getActivity() != null ) {
                                    getActivity().runOnUiThread(() -> {
                                        // The flag and icon change only after a response arrives,
                                        // so a call that ends in onError leaves both as they were.
                                        movieModif.setIsFavorit(false);
                                        Log.d("FAVORIT", "enregistré bien supprimé");
                                        action.setIcon(getResources().getDrawable(R.drawable.notfavorit));
                                        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                                        // Sets the static recharge flag of the tv Fragment class.
                                        Fragment.recharge = true;
                                    });
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                                if (getActivity() != null ) {
                                    getActivity().runOnUiThread(() -> {
                                        // On failure only a toast is shown; the favourite flag and
                                        // icon keep their state.
                                        Toast.makeText(getActivity(), "Erreur lors de l'ajout", Toast.LENGTH_SHORT).show();
                                    });
                                }
                            }
                        });
                    }
                    else {
                        Utils.recFavorit(movieModif.getId(), "VOD", "add", new Utils.ResponseCallback() {
                            @Override
                            public void onResponse(String response) {

                                if (getActivity() != null ) {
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

                                if (getActivity() != null ) {
                                    getActivity().runOnUiThread(() -> {
                                        Toast.makeText(getActivity(), "Erreur lors de l'ajout", Toast.LENGTH_SHORT).show();

                                    });
                                }
                            }
                        });
                    }
                    // Runs as soon as the request is sent, before any answer. The response
                    // callbacks notify again once the icon has changed.
                    mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
                }
                else if (action.getId() == 7) { //bouton de signalement
                    System.out.println("RE action : " + action);
                    // The report is sent with an empty response handler, so nothing on screen
                    // changes after it.
                    Utils.SignalVodAsync(mSelectedMovie.getId(), new Utils.ResponseCallback() {
                        @Override
                        public void onResponse(String response){
                        }
                    });
                }
                else if (action.getId() == 8) { //lecture de la bande annonce
                    Intent intent = new Intent(getActivity(), UniversalPlayerActivity.class);
                    // MEDIA_TYPE "VOD-BA" with the same id and START_TIME 0 is what the trailer
                    // action sends to the player.
                    intent.putExtra("MEDIA_TYPE","VOD-BA");
                    intent.putExtra("MEDIA_ID",String.valueOf(mSelectedMovie.getId()));
                    intent.putExtra("START_TIME",0);
                    startActivity(intent);
                }
                else {
                    // Any other id only shows a toast with the action's text.
                    Toast.makeText(getActivity(), action.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // onResume calls this again, which registers a new presenter for the same class.
        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
    }

    /**
     * Builds the second row. It shows the actors from ActeurList as CardActeur cards, or, when
     * that list is empty, other vods as CardVodSaga cards under a blank header.
     */
    private void setupRelatedMovieListRow() {
        // One-element array so that the empty-actor branch can swap the header text.
        String subcategories[] = {"Acteurs"};

        List<Acteur> list = ActeurList.getList();

        if (list.size() == 0){
            Log.d("wifiblog", "liste acteur vide");
        }
        else {
            Log.d("wifiblog", "liste acteur non vide");
        }
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardActeur());

        //test si la reponse contiens des acteurs, si oui on les liste dans un tableau
        if (list.size() == 0) {

            // Empty actor list: the adapter is replaced by one that renders vods.
            listRowAdapter = new ArrayObjectAdapter(new CardVodSaga());
            List<Vod> vods= VodList.getList();
            // Shuffles the list VodList returns, then examines only its first ten entries. If the
            // displayed vod is among them it is skipped, so 10 examined entries give 9 cards.
            Collections.shuffle(vods);

            // dix vods au hasard, hors la vod affichee
            for (int i = 0; i < 10 && i < vods.size(); i++) {
                Vod vod = vods.get(i);
                if (vod.getId() != mSelectedMovie.getId()){
                    listRowAdapter.add(vod);
                }
            }
            // A single-space header keeps the header item without showing any text.
            subcategories[0] = " ";
        }

        else {
            Log.d("wifiblog", "liste acteur non vide");
            for (int i = 0; i < list.size() ; i++) {
                Acteur acteur = list.get(i);
                Log.d("wifiblog", "acteur affiche : " + acteur.getTitle() + " " + acteur.getUrlJaquette() + " " + acteur.getCharacter());
                listRowAdapter.add(list.get(i));
            }
        }

        HeaderItem header = new HeaderItem(0, subcategories[0]);
        mAdapter.add(new ListRow(header, listRowAdapter));
        // Registered after the row is added, which still works because the presenter is chosen
        // when the row is rendered.
        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
    }

    /**
     * Multiplies dp by the screen density and rounds; for example, 10 dp at density 1.5 gives 15
     * px.
     */
    private int convertDpToPixel(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /* Mise à jour du menu en fonction des actions qui ont pu etre effectuees */
    @Override
    public void onResume() {
        // Runs after onCreate as well as on each return to this screen, so every resume rebuilds
        // the rows from VodList's current entry.
        super.onResume();
        Log.d("WIFIBLOG", "onResume() called");
        updateMenu();
    }



    private void updateMenu() {
        //getion de l'intent apres click sur un item sur MainFragment
        mSelectedMovie = (Vod) getActivity().getIntent().getSerializableExtra("Movie");
        // Same lookup as in onCreate. If it returns null, the rebuild is skipped and the existing
        // rows stay.
        mSelectedMovie = VodList.getMovieById(mSelectedMovie.getId());

        if(mSelectedMovie != null) {
            // Clearing first keeps a second overview row and list row from being appended after
            // the old ones.
            mAdapter.clear();//supprime l'ancien menu

            // MajMenu is called on the vod before the setup methods read its state.
            mSelectedMovie.MajMenu();

            setupDetailsOverviewRow();
            setupDetailsOverviewRowPresenter();
            setupRelatedMovieListRow();

            setAdapter(mAdapter);
            // Forces all rows to rebind after the adapter is set again.
            mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
        }
    }

    /**
     * Ecouteur du click dans l'UI. ouvre le detail de la vod ou de l'acteur selectionne
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        /**
         * A Vod card opens DetailsActivity with the vod as the "Movie" extra, and an Acteur card
         * opens TmbdActivity with the "Acteur" extra. Both animate the card's main image under the
         * shared name "hero", which requires the card view to be an ImageCardView.
         */
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Vod) {
                Log.d(TAG, "Item: " + item.toString());
                Vod movie = (Vod) item;
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("Movie", movie);

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero")
                        .toBundle();
                getActivity().startActivity(intent, bundle);
            }
            if (item instanceof Acteur) {
                Log.d(TAG, "Item: " + item.toString());
                Acteur act = (Acteur) item;
                Intent intent = new Intent(getActivity(), TmbdActivity.class);
                intent.putExtra("Acteur", act);

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        "hero")
                        .toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }


}
