package vod.prest42.com.parametres;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import vod.prest42.com.R;

/**
 * Adapter that draws each Spinner3Item with one layout, used both for the closed spinner and for
 * its drop-down list.
 */
public class Spinner3Adapter  extends ArrayAdapter<Spinner3Item> {
    private Context context;
    private List<Spinner3Item> spinner3Items;

    public Spinner3Adapter(Context context, List<Spinner3Item> spinner3Items) {
        // Resource id 0 is passed because every row view is inflated in initView rather than by
        // ArrayAdapter.
        super(context, 0, spinner3Items);
        this.context = context;
        this.spinner3Items = spinner3Items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Log.d("WIFIBLOG","position down : "+convertView+" "+parent);
        return initView(position, convertView, parent);
    }

    /**
     * Reuses convertView when one is given. The title is reset on every call, so a recycled row
     * never shows the previous item's text.
     */
    private View initView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.spinner2_item_layout, parent, false);
        }
        ImageView thumbnailImageView = convertView.findViewById(R.id.spinner_image);
        LinearLayout layoutDuSpinner = convertView.findViewById(R.id.layoutDuSpinner);
        TextView titleTextView = convertView.findViewById(R.id.spinner_text);
        // Placeholder only; both branches below overwrite it.
        titleTextView.setText("Item NULL");
        Spinner3Item currentItem = getItem(position);
        if (currentItem != null) {
            // The item colour is looked up as a "colorSpinner<id>" colour resource
            int resourceId = getContext().getResources().getIdentifier("colorSpinner" + currentItem.getId(), "color", getContext().getPackageName());
            // For an item with id 3 the lookup above resolves colorSpinner3. That colour is loaded
            // as a drawable so Glide can show it in the thumbnail.
            Drawable drawable = getContext().getDrawable(resourceId);
            Glide.with(context)
                    .load(drawable)
                    .into(thumbnailImageView);
            titleTextView.setText(currentItem.getText());
        } else {
            titleTextView.setText("ER");
        }
        return convertView;
    }

    private void loadBackgroundImage(String imageUrl, LinearLayout layout) {
        Glide.with(context)
                .load(imageUrl)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        layout.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
