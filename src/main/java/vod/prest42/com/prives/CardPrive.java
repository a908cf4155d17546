/*
 * Builds and fills the focusable image cards of a Leanback row for Prive items. onCreateViewHolder
 * loads the two background colors into static fields and loads the fallback image before it
 * creates a card that recolors itself when its selection changes. onBindViewHolder then sets the
 * title and lets Glide load the cover, and onUnbindViewHolder drops the images when the card is
 * recycled.
 */
package vod.prest42.com.prives;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

import vod.prest42.com.R;

/**
 * Un Presenter affichent une série de fiches vidéo.
 */
public class CardPrive extends Presenter {
    private static final String TAG = "CardPresenterPrive";

    /**
     * Size in pixels passed to setMainImageDimensions for each bound card's main image.
     */
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;
    /**
     * These are static, so the colors loaded by the latest onCreateViewHolder apply to all cards
     * of all CardPrive instances.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Colors both the card and its info area so the text strip matches the frame; the colors are
     * only set once onCreateViewHolder has loaded them.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
        view.setInfoAreaBackgroundColor(color);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.default_background);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.selected_background);

        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.movie);

        ImageCardView cardView =
                new ImageCardView(parent.getContext()) {
                    @Override
                    public void setSelected(boolean selected) {
                        updateCardBackgroundColor(this, selected);
                        super.setSelected(selected);
                    }
                };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // A new card starts in the unselected color until it is first selected.
        updateCardBackgroundColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Prive Prive = (Prive) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        Log.d(TAG, "onBindViewHolder");
        // An item without an image URL gets its title and the default image.
        cardView.setTitleText(Prive.getTitle());
        cardView.setContentText("");
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        // If loading the cover URL fails, Glide shows mDefaultCardImage, and the image is cropped
        // to fill the 313 by 176 area.
        Glide.with(viewHolder.view.getContext())
                .load(Prive.getCardImageUrl())
                .centerCrop()
                .error(mDefaultCardImage)
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // On ne nettoie pas titleText et contextText (déjà mis à jour dans onBindViewHolder).
        cardView.setBadgeImage(null);
        // Clearing both images keeps a recycled card from holding or briefly showing the previous
        // item's pictures.
        cardView.setMainImage(null);
    }
}
