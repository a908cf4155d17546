package vod.prest42.com.series;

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
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public class CardSerie extends Presenter {
    private static final String TAG = "CardPresenter";

    private static final int CARD_WIDTH = 310;
    private static final int CARD_HEIGHT = 420;
    /**
     * These colors are static, so every presenter instance shares them. updateCardBackgroundColor
     * sets them to black and gray on every call.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Sets the selected state of the ImageCardView
     * @param view The CardView object to update
     * @param selected The selected state for the card
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        sDefaultBackgroundColor = Color.BLACK;
        sSelectedBackgroundColor = Color.GRAY;
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        // Both background colors should be set because the view's background is temporarily visible during animations.
        view.setBackgroundColor(color);
        view.setInfoAreaBackgroundColor(color);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        Log.d(TAG, "onCreateViewHolder");

        sDefaultBackgroundColor = Color.RED;
        sSelectedBackgroundColor = Color.MAGENTA;
        // Glide shows this drawable when a poster fails to load. It is fetched again each time a
        // view holder is created.
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.movie);

        ImageCardView cardView =
                new ImageCardView(parent.getContext()) {
                    // Overriding setSelected lets the card recolor itself as focus moves. The
                    // color changes before the base class updates its selected state.
                    @Override
                    public void setSelected(boolean selected) {
                        updateCardBackgroundColor(this, selected);
                        super.setSelected(selected);
                    }
                };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Every new card starts in the unselected color.
        updateCardBackgroundColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        sDefaultBackgroundColor = Color.RED;
        Log.d(TAG, "onBindViewHolder");
        // Three kinds of item are handled: a Serie, a Saison, and anything else. Anything else
        // becomes the "see all series" card.
        if (item instanceof Serie) {
            Serie movie = (Serie) item;
            Log.d(TAG, "CardPresenterVod MovieSerie Nom: " + movie.getTitle());
            cardView.setTitleText(movie.getTitle());
            cardView.setContentText("");
            cardView.setBackgroundColor(sDefaultBackgroundColor);
            // Series and season cards use the 310x420 portrait size. The catch-all card below
            // uses a 420x420 square.
            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
            // Glide loads the image asynchronously into the main image view. If loading fails, or
            // the cover URL is null, the default drawable is shown.
            Glide.with(viewHolder.view.getContext())
                    .load(movie.getUrlJaquette())
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .into(cardView.getMainImageView());
        } else if (item instanceof Saison) {
            Saison movie = (Saison) item;
            Log.d(TAG, "CardPresenterVod MovieSerie Nom: " + movie.getName());
            // Seasons follow the same rule: a null poster URL gets the default drawable.
            cardView.setTitleText(movie.getName());
            cardView.setContentText("");
            cardView.setBackgroundColor(sDefaultBackgroundColor);
            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
            Glide.with(viewHolder.view.getContext())
                    .load(movie.getPosterUrl())
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .into(cardView.getMainImageView());
        } else {
            Log.d(TAG, "CardPresenterVod ALL");
            // Autres cas : carte pour voir toutes les séries
            cardView.setTitleText("VOIR TOUTES LES SERIES");
            cardView.setContentText("");
            cardView.setBackgroundColor(sDefaultBackgroundColor);
            cardView.setMainImageDimensions(CARD_HEIGHT, CARD_HEIGHT);
            Glide.with(viewHolder.view.getContext())
                    .load(R.mipmap.tvseries)
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .into(cardView.getMainImageView());
        }
        // This runs last, so every bound card ends in the unselected color, whatever background
        // the branches above set.
        updateCardBackgroundColor(cardView, false);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
