/*
 * Builds the rows of the background color spinner from Spinner2Item values. Both the closed view
 * and the drop-down rows come from initView, which reuses or inflates spinner2_item_layout, clears
 * it, then shows a swatch and the item's label. The swatch is found by name as the color resource
 * colorSpinner<id> instead of coming from the stored color int, so every item id must match an
 * existing colorSpinner resource.
 */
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import vod.prest42.com.R;

public class Spinner2Adapter extends ArrayAdapter<Spinner2Item> {

    /**
     * Kept for Glide.with; the list is also held by the ArrayAdapter base, which getItem reads.
     */
    private Context context;
    private List<Spinner2Item> spinnerItems;

    public Spinner2Adapter(Context context, List<Spinner2Item> spinnerItems) {
        super(context, 0, spinnerItems);
        this.context = context;
        this.spinnerItems = spinnerItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the view for each item in the Spinner
        return initView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Logs the recycled view and the parent for every drop-down row that is built.
        Log.d("WIFIBLOG", "position down : "+convertView+" "+parent);
        // Inflate the dropdown view for each item in the Spinner
        return initView(position, convertView, parent, true);
    }

    private View initView(int position, View convertView, ViewGroup parent, boolean isDropDown)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner2_item_layout, parent, false);
        }

        // A recycled row may still show another item's swatch and label, so both are cleared below
        // before the new item is bound.
        ImageView imageView = convertView.findViewById(R.id.spinner_image);
        LinearLayout layoutDuSpinner = convertView.findViewById(R.id.layoutDuSpinner);
        TextView textView = convertView.findViewById(R.id.spinner_text);

        // Définit une image vide (placeholder)
        imageView.setImageDrawable(null);

        // Définit le texte vide
        textView.setText("");

        // getItem reads the list passed to the constructor; a null entry leaves the swatch cleared
        // and shows "ER" as the label.
        Spinner2Item item = getItem(position);
        if (item != null) {
            // Charge la couleur correspondant à l'élément avec Glide

            if (isDropDown)
            {
                // The id picks the resource colorSpinner<id>, so id 3 uses colorSpinner3; a color
                // resource loaded as a drawable gives a plain color fill, which Glide places in
                // the image view.
                Drawable colorDrawable = getContext().getDrawable(getContext().getResources().getIdentifier("colorSpinner" + item.getId(), "color", getContext().getPackageName()));
                Glide.with(context)
                        .load(colorDrawable)
                        .into(imageView);
            }
            else
            {
                // Utilise une image de couleur par défaut pour la position spécifique
                Drawable colorDrawable = getContext().getDrawable(getContext().getResources().getIdentifier("colorSpinner" + item.getId(), "color", getContext().getPackageName()));
                Glide.with(context)
                        .load(colorDrawable)
                        .into(imageView);
            }

            // Définit le texte
            textView.setText(item.getText());
        }else{
            textView.setText("ER");
        }

        return convertView;
    }


    /**
     * Fetches the image at url with Glide and sets it as the layout's background once it is ready;
     * clearing the load leaves that background in place.
     */
    private void loadBackgroundImage(String url, LinearLayout layoutDuSpinner)
    {
        Glide.with(context)
                .load(url)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Remplacer la drawable de fond du LinearLayout
                        layoutDuSpinner.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }
}
