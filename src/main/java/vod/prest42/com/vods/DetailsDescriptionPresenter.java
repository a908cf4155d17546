package vod.prest42.com.vods;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

/**
 * Classe DetailsDescriptionPresenterclass definit le rendu des details.
 * elle se charge d afficher le titre la description etc...
 *
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        Vod movie = (Vod) item;

        // A null item leaves the title, subtitle and body as they were.
        if (movie != null) {
            vh.getTitle().setText(movie.getTitle());
            // The subtitle line shows the production field.
            vh.getSubtitle().setText(movie.getProduction());
            vh.getBody().setText(movie.getDescription());
        }
    }
}
