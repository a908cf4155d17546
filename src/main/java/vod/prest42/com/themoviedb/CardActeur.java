package vod.prest42.com.themoviedb;

import vod.prest42.com.vods.CardVodSaga;

/**
 * Carte d'un acteur : sa photo, son nom et son role dans le film.
 */
public class CardActeur extends CardVodSaga {

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Acteur acteur = (Acteur) item;
        bindCard(viewHolder, acteur.getTitle(), acteur.getCharacter(), acteur.getUrlJaquette());
    }
}
