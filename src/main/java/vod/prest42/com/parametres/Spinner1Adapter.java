package vod.prest42.com.parametres;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import vod.prest42.com.R;

/**
 * Shows each background choice as a thumbnail with its label, both in the closed spinner and in
 * its drop-down.
 */
public class Spinner1Adapter extends ArrayAdapter<Spinner1Item> {

    private Context context;
    private List<Spinner1Item> spinnerItems;

    public Spinner1Adapter(Context context, List<Spinner1Item> spinnerItems) {
        super(context, 0, spinnerItems);
        this.context = context;
        this.spinnerItems = spinnerItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflater la vue pour chaque élément du Spinner
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Inflater la vue déroulante pour chaque élément du Spinner
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled, so a reused view keeps its old contents until they are overwritten
        // below.
        if (convertView == null)
        {
            //transforme spinner1_item_layout.xml en un objet View qui peut être ajouté à une vue de liste ou d'autres conteneurs
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner1_item_layout, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.spinner_image);
        TextView textView = convertView.findViewById(R.id.spinner_text);

        Spinner1Item item = getItem(position);
        if (item != null) {
            // Charge l'image en fonction du lien avec Glide
            Log.d("WIFIBLOG", "Chargement de l'image depuis l'URL :"+ item.getImageUrl());

            // into(imageView) replaces any earlier load on the same view, so a recycled row does
            // not end up showing its previous thumbnail.
            Glide.with(context)
                    .load(item.getImageUrl()) // Utilisation du getter getImageUrl()
                    .into(imageView);

            // Définit le texte
            textView.setText(item.getText());
        }

        return convertView;
    }
}
