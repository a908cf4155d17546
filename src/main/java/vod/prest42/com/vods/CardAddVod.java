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
 * Carte d'un film propose : titre, jaquette, et s'il est deja disponible ou a demander.
 */
public class CardAddVod extends Presenter {
    private static final String TAG = "CardAddVod";

    private static final int CARD_WIDTH = 310;
    private static final int CARD_HEIGHT = 420;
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
        AddVod vod = (AddVod) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        Log.d(TAG, "onBindViewHolder " + vod.getTitle());
        cardView.setTitleText(vod.getTitle());
        // Le clic ouvre la fiche d'un film disponible, et demande l'ajout des autres.
        cardView.setContentText(vod.ifPresent() ? "Disponible" : "A demander");
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        Glide.with(viewHolder.view.getContext())
                .load(vod.getUrlJaquette())
                .centerCrop()
                .error(mDefaultCardImage)
                .into(cardView.getMainImageView());
        updateCardBackgroundColor(cardView, false);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
