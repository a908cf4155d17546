/*
 * Fills a leanback details description with a saga's title, a fixed subtitle and its description;
 * a null item leaves the views untouched.
 */
package vod.prest42.com.vods;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

public class SagaPresenter extends AbstractDetailsDescriptionPresenter {

    /**
     * Holds the item from the last bind.
     */
    Saga movie;
    /**
     * "Acteur" when SagaFragment shows an actor.
     */
    String sousTitre = "Collection";

    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        movie = (Saga) item;

        if (movie != null) {
            vh.getTitle().setText(movie.getTitle());
            vh.getSubtitle().setText(sousTitre);
            vh.getBody().setText(movie.getDescription());

        }
    }
}
