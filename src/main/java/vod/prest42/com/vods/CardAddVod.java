package vod.prest42.com.vods;

/**
 * Carte d'un film propose : titre, jaquette, et s'il est deja disponible ou a demander.
 */
public class CardAddVod extends CardVodSaga {

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        AddVod vod = (AddVod) item;
        // Le clic ouvre la fiche d'un film disponible, et demande l'ajout des autres.
        bindCard(viewHolder, vod.getTitle(), vod.ifPresent() ? "Disponible" : "A demander", vod.getUrlJaquette());
    }
}
