/*
 * Shows a four-column grid of backgrounds, previews the focused one behind the grid and saves the
 * clicked one to the account. onCreate reads the current background id from the launching intent
 * and sets up the grid and its listeners. loadFonds then asks the server how many backgrounds
 * exist and, on the UI thread, fills the adapter with the ids 0 through that count. Focusing a
 * cell passes its id to the host ChoixFondActivity for preview. Clicking a cell runs
 * saveFondSelection, which posts the id and, once the server answers, lets the activity record it
 * and close.
 */
package vod.prest42.com.moncompte;

import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public class ChoixFondFragment extends VerticalGridSupportFragment {

    private static final int COLUMNS = 4;

    private ArrayObjectAdapter mAdapter;
    /**
     * Kept as a string because loadFonds compares it with String.valueOf of each id; a value that
     * matches no listed id leaves the focus on position 0.
     */
    private String currentFondId = "0"; // Valeur par défaut

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Choisir un fond d'écran");

        // Récupération de l'ID du fond actuel passé par l'activité
        if (getActivity() != null && getActivity().getIntent() != null) {
            currentFondId = getActivity().getIntent().getStringExtra("CURRENT_FOND_ID");
            // The extra is absent when the activity is started without it, so fall back to the
            // default background.
            if (currentFondId == null) currentFondId = "0";
        }

        // Configuration de la grille
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);

        // The adapter holds plain Integer background ids, which FondPresenter casts back and both
        // listeners check with instanceof.
        mAdapter = new ArrayObjectAdapter(new FondPresenter());
        setAdapter(mAdapter);

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Aperçu immédiat en arrière-plan lors du déplacement
                if (item instanceof Integer && getActivity() instanceof ChoixFondActivity) {
                    ((ChoixFondActivity) getActivity()).updateDisplayBackground((Integer) item);
                }
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Integer) {
                    saveFondSelection((Integer) item);
                }
            }
        });

        // Chargement asynchrone de la liste des fonds
        loadFonds();
    }

    /**
     * Récupère le nombre total de fonds disponibles via l'API.
     */
    private void loadFonds() {
        String nbFondUrl = MyApplication.urlapi + "nbfond/?";

        Utils.sendHttpGETRequestAsync(nbFondUrl, response -> {
            try {
                // The endpoint returns the count as bare text; a non-numeric body throws, the
                // exception is caught below, and the grid stays empty.
                int nbFonds = Integer.parseInt(response.trim());

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        int indexSelected = 0; // Fallback sur le fond 0 par défaut

                        // Ajout du fond par défaut (ID 0)
                        mAdapter.add(0);

                        // Ajout des fonds numérotés de 1 à N
                        for (int i = 1; i <= nbFonds; i++) {
                            mAdapter.add(i);
                            // On mémorise la position du fond déjà sélectionné par l'user
                            if (currentFondId.equals(String.valueOf(i))) {
                                // Ids are added in order starting from 0, so each id equals its
                                // adapter position: with a count of 5 and current id "3" the
                                // adapter holds 0 to 5 and position 3 gets the focus.
                                indexSelected = i;
                            }
                        }

                        // Focus automatique sur le fond actuellement possédé
                        setSelectedPosition(indexSelected);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Enregistre la sélection du nouveau fond sur le serveur.
     * @param idFond L'identifiant du fond cliqué.
     */
    private void saveFondSelection(Integer idFond) {
        String selectedId = String.valueOf(idFond);
        String url = MyApplication.urlapi + "moncompte-rec/?KCO=" + MyApplication.session.getKCO();
        // The body carries the chosen id as a string plus the "ss" flag that saveField in
        // MonCompteFragment also sends to the moncompte-rec endpoint.
        JSONObject json = new JSONObject();
        try {
            json.put("idFond", selectedId);
            json.put("ss", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.sendHttpPostRequestAsync(url, json.toString(), new Utils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Any response counts as success here, since its body is not read; the activity
                // may be gone by the time the request returns, hence the null check before
                // touching it.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getContext(), "Fond d'écran enregistré", Toast.LENGTH_SHORT).show();
                        ((ChoixFondActivity) getActivity()).saveFondSelectionApp();
                        getActivity().finish();
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // Nothing is retried and the screen stays open, so the user can click another
                // background.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getContext(), "Erreur réseau", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
}
