/*
 * Renders each background id of the choice grid as a fixed-size thumbnail loaded from the server
 * with Glide, and cancels that load when the cell is recycled.
 */
package vod.prest42.com.moncompte;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

import vod.prest42.com.commun.DateTimeFormatterExample;
import vod.prest42.com.commun.MyApplication;

public class FondPresenter extends Presenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        // Taille pour une miniature 16:9
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(320, 180);
        imageView.setLayoutParams(layoutParams);
        imageView.setFocusable(true);
        imageView.setFocusableInTouchMode(true);
        imageView.setBackgroundColor(Color.DKGRAY);
        return new Presenter.ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // L'item est un Integer représentant l'ID du fond
        int fondId = (Integer) item;
        // Construction de l'URL pour le fond
        String urlFond = MyApplication.urlapi + "fond/?id=" + fondId + "&t=" +DateTimeFormatterExample.getCurrentDateTimeFormatted();

        // Chargement de l'image via Glide
        final ImageView imageView = (ImageView) viewHolder.view;
        // The t value in urlFond is the current formatted time, so the URL, and with it Glide's
        // cache key, changes whenever that formatted time does.
        Glide.with(imageView.getContext())
                .load(urlFond)
                .into(imageView);
    }


    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Clearing cancels any pending request for this view, so a recycled cell never shows, or
        // later receives, the image of the id it held before.
        Glide.with(viewHolder.view.getContext()).clear(viewHolder.view);
    }
}
