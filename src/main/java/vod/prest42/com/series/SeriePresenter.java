/*
 * Fills a leanback details screen's title and body with a Serie's title and description.
 */
package vod.prest42.com.series;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

public class SeriePresenter extends AbstractDetailsDescriptionPresenter {

    Serie movie;

    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        movie = (Serie) item;

        // A null item leaves both views unchanged.
        if (movie != null) {
            vh.getTitle().setText(movie.getTitle());
            vh.getBody().setText(movie.getDescription());
        }
    }
}
