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
        Vod Movie = (Vod) item;

        // A null item leaves the title, subtitle and body as they were.
        if (Movie != null) {
            vh.getTitle().setText(Movie.getTitle());
            // The subtitle line shows the production field.
            vh.getSubtitle().setText(Movie.getProduction());
            vh.getBody().setText(Movie.getDescription());
        }
    }
}
