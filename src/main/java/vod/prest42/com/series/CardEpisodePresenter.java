/*
 * Renders each Episode in a Leanback row as a fixed-size, focusable text card showing only its
 * title; the view is built once per holder and only its text changes on bind.
 */
package vod.prest42.com.series;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import vod.prest42.com.R;

public class CardEpisodePresenter extends Presenter {

    private static int CARD_WIDTH_DP = 200; // Largeur en dp
    private static int CARD_HEIGHT_DP = 50; // Hauteur en dp

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Création d'un élément TextView contenant le titre
        TextView cardView = new TextView(parent.getContext());
        // Sizes are converted from dp when the view is created, so a card is 200 by 50 dp on any
        // screen, for example 400 by 100 pixels at density 2.0.
        cardView.setLayoutParams(new ViewGroup.LayoutParams(
                convertDpToPixel(parent.getContext(), CARD_WIDTH_DP),
                convertDpToPixel(parent.getContext(), CARD_HEIGHT_DP)));

        // Both flags are set so the card can take focus from the D-pad and also in touch mode.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.default_background));
        cardView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.ic_launcher_background));
        cardView.setGravity(Gravity.CENTER_VERTICAL); // Aligner le texte verticalement au centre
        cardView.setPadding(convertDpToPixel(parent.getContext(), 8), 0, convertDpToPixel(parent.getContext(), 8), 0); // Ajouter des marges horizontales
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast assumes the row adapter holds only Episode objects; any other item type throws
        // ClassCastException here.
        Episode episode = (Episode) item;
        ((TextView) viewHolder.view).setText(episode.getTitle());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Pas de ressources spécifiques à libérer
    }

    // Méthode pour convertir dp en pixels
    private int convertDpToPixel(Context context, int dp) {
        // Math.round takes the nearest pixel, so 8 dp at density 1.5 gives 12 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

}
