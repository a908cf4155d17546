package vod.prest42.com.themoviedb;

import vod.prest42.com.vods.CardVodSaga;

/**
 * Carte d'un film themoviedb absent du catalogue : titre et affiche.
 */
public class CardePresenter extends CardVodSaga {

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        bindCard(viewHolder, movie.getTitle(), "", movie.getPoster());
    }
}
