/*
 * Builds focusable leanback image cards and binds a Vod (title, production, poster) or a Saga
 * (title, the word Collection, poster) to them. bindCard sets the text, the fixed 310x420 image
 * size and the Glide image load, and subclasses reuse it for their own item types. Cards are gray
 * while selected and black otherwise. onCreateViewHolder has to run before bindCard, because it
 * loads the fallback image that Glide shows when a load fails.
 */
package vod.prest42.com.vods;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

import vod.prest42.com.R;

/**
 * Carte d'une vod ou d'une saga : titre et jaquette. Les rangees d'accueil melangent les deux.
 */
public class CardVodSaga extends Presenter {
    private static final String TAG = "CardVodSaga";

    private static final int CARD_WIDTH = 310;
    private static final int CARD_HEIGHT = 420;
    /**
     * One drawable for every card of this presenter; it is reloaded on each onCreateViewHolder
     * call and stays null until the first one.
     */
    private Drawable mDefaultCardImage;

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? Color.GRAY : Color.BLACK;
        view.setBackgroundColor(color);
        view.setInfoAreaBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.movie);

        ImageCardView cardView =
                new ImageCardView(parent.getContext()) {
                    // Overriding setSelected lets focus changes recolor both the card body and its
                    // info area.
                    @Override
                    public void setSelected(boolean selected) {
                        updateCardBackgroundColor(this, selected);
                        super.setSelected(selected);
                    }
                };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        String title;
        String content;
        String url;
        if (item instanceof Vod) {
            Vod vod = (Vod) item;
            title = vod.getTitle();
            content = vod.getProduction();
            url = vod.getUrlJaquette();
        } else if (item instanceof Saga) {
            Saga saga = (Saga) item;
            title = saga.getTitle();
            content = "Collection";
            url = saga.getUrlJaquette();
        } else {
            // Une entree introuvable dans VodList/SagaList arrive ici en null.
            return;
        }
        // Vod and Saga items differ only in which fields feed the title, subtitle and image.
        bindCard(viewHolder, title, content, url);
    }

    /**
     * Titre, sous-titre et jaquette d'une carte ; les cartes des acteurs, des films themoviedb et
     * des films proposes s'en servent aussi.
     */
    protected void bindCard(ViewHolder viewHolder, String title, String content, String url) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        Log.d(TAG, "onBindViewHolder " + title);
        cardView.setTitleText(title);
        cardView.setContentText(content);
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        // A URL that fails to load shows the default movie drawable; centerCrop fills the whole
        // 310x420 image area.
        Glide.with(viewHolder.view.getContext())
                .load(url)
                .centerCrop()
                .error(mDefaultCardImage)
                .into(cardView.getMainImageView());
        // Each bind ends with the unselected black color, whatever state the reused view had.
        updateCardBackgroundColor(cardView, false);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Clearing the badge and main image on unbind drops the previous item's pictures before
        // the view is bound again.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
