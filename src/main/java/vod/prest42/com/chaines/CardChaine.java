/*
 * Shows each channel as a 200×200 ImageCardView in a Leanback row. onCreateViewHolder builds a
 * focusable card whose setSelected override recolors it each time focus changes. onBindViewHolder
 * fills the title and subtitle and has Glide load the card image. onUnbindViewHolder clears the
 * images before the view is reused. The two static color fields are shared by every presenter
 * instance, and each method rewrites them before reading them.
 */
package vod.prest42.com.chaines;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

import vod.prest42.com.R;

public class CardChaine extends Presenter {
    private static final String TAG = "CardPresenter";

    /**
     * The main image area is sized by these values for every bound card.
     */
    private static final int CARD_WIDTH = 200;
    private static final int CARD_HEIGHT = 200;
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Both static colors are set to black and gray on every call, so whatever other code stored in
     * them never affects this choice. A selected card gets gray and an unselected one gets black,
     * on the card and its info area alike.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        sDefaultBackgroundColor = Color.BLACK;
        sSelectedBackgroundColor = Color.GRAY;
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
        view.setInfoAreaBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        // The updateCardBackgroundColor call below replaces these colors before any card is shown.
        sDefaultBackgroundColor = Color.RED;
        sSelectedBackgroundColor = Color.MAGENTA;
        /*
         * This template uses a default image in res/drawable.
         */
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.movie);

        ImageCardView cardView =
                new ImageCardView(parent.getContext()) {
                    // Leanback calls setSelected as focus moves across a row, so a card turns gray
                    // when it gains focus and black when it loses it.
                    @Override
                    public void setSelected(boolean selected) {
                        updateCardBackgroundColor(this, selected);
                        super.setSelected(selected);
                    }
                };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Paints the new card in its unselected black before it is first bound.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Throws ClassCastException if the row's adapter holds anything other than a Chaine.
        Chaine chaine = (Chaine) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        sDefaultBackgroundColor = Color.RED;
        sSelectedBackgroundColor = Color.MAGENTA;
        Log.d(TAG, "onBindViewHolder");
        cardView.setTitleText(chaine.getTitle());
        cardView.setContentText(chaine.getSousTitle());
        // sDefaultBackgroundColor is red at this point, but the last updateCardBackgroundColor
        // call in this method repaints the card black.
        cardView.setBackgroundColor(sDefaultBackgroundColor);
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        // If loading fails, or the channel has no image URL, Glide shows the drawable loaded in
        // onCreateViewHolder instead.
        Glide.with(viewHolder.view.getContext())
                .load(chaine.getCardImageUrl())
                .centerCrop()
                .error(mDefaultCardImage)
                .into(cardView.getMainImageView());
        updateCardBackgroundColor(cardView, false);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Clearing both images means a recycled card does not show the previous channel's picture
        // while Glide loads the next one.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
