/*
 * Settings screen that shows the app version, binds two checkboxes and three spinners to values
 * held by MyApplication, and highlights whichever row has focus. onCreate finds the views, paints
 * every row translucent, then prepareFondSpinner fills the spinners: the two color spinners at
 * once from the colorSpinner0 to colorSpinner9 resources, and the background spinner only after
 * the API reports how many backgrounds exist. Each spinner writes the chosen item's id through a
 * MyApplication setter and is restored from the matching getter by position, which works because
 * item ids equal list positions. Choosing a background color also replaces this window's
 * background with an image fetched from the API.
 */
package vod.prest42.com.parametres;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public class ParametresActivity extends FragmentActivity {


    /**
     * The same object as this; the background color listener uses it for Glide.with and to replace
     * this window's background.
     */
    private Activity activity ;
    /**
     * Spinner 1 sets the background mode, spinner 2 the background color and spinner 3 the search
     * color, each saved through MyApplication as soon as an item is chosen.
     */
    private Spinner fondSpinner1;
    private Spinner fondSpinner2;
    private Spinner fondSpinner3;

    private Button colorPickerButton1;
    private Button colorPickerButton2;


    /**
     * Copies of the stored background color and search color choices, read in onCreate after
     * prepareFondSpinner has run; both start at 0.
     */
    private int def1 =0;
    private int def2 =0;

    //ligne des acteurs : si on passe le focus alors la couleur change
    private LinearLayout layoutActeurs;
    /**
     * Shows the text built from getAppVersionCode and getAppVersionVariante.
     */
    private TextView versionTextView;

    //lignes des spinners du fond et des couleurs
    //si on passe le focus alors la couleur change
    private LinearLayout layoutSpinner1;
    private LinearLayout layoutSpinner2;
    private LinearLayout layoutSpinner3;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, otherwise each lookup
        // returns null.
        setContentView(R.layout.activity_parametres);

        activity = ParametresActivity.this;

        // Récupérer les références des éléments de l'interface utilisateur
        CheckBox actActeursCheckBox = findViewById(R.id.actActeurs);
        CheckBox actCollectionsCheckBox = findViewById(R.id.actCollections);
        fondSpinner1 = findViewById(R.id.fondSpinner1);
        fondSpinner2 = findViewById(R.id.fondSpinner2);
        fondSpinner3 = findViewById(R.id.fondSpinner3);



        // Each row sits behind one field; FoncOnFocusChangeListener recolors it when its field
        // gains or loses focus.
        layoutSpinner1 = findViewById(R.id.layoutSpinner1);
        layoutSpinner2 = findViewById(R.id.layoutSpinner2);
        layoutSpinner3 = findViewById(R.id.layoutSpinner3);

        layoutActeurs = findViewById(R.id.layoutActeurs);

        versionTextView = findViewById(R.id.versionTextView);

        // Obtenir la version du code et la variante de l'application et l'afficher dans le TextView
        int versionCode = getAppVersionCode();
        String variante = getAppVersionVariante();
        // With a version code of 42 this reads "Version 42 (release)"; if the package cannot be
        // found it reads "Version -1 (release)".
        versionTextView.setText("Version " + versionCode+" (" + variante + ")");

        // Translucent white, the same value the focus listener restores when focus is lost, so
        // every row starts in its unfocused look.
        layoutSpinner1.setBackgroundColor(Color.parseColor("#5FFFFFFF"));
        layoutSpinner2.setBackgroundColor(Color.parseColor("#5FFFFFFF"));
        layoutSpinner3.setBackgroundColor(Color.parseColor("#5FFFFFFF"));
        layoutActeurs.setBackgroundColor(Color.parseColor("#5FFFFFFF"));

        // Configurer les options des Spinners
        prepareFondSpinner();

        //sauvegarde des sélections actuelles
        def1 = MyApplication.getBackgroundColorSelect();
        def2 = MyApplication.getSearchColorSelect();

        // Configurer les actions des CheckBox
        actActeursCheckBox.setChecked(MyApplication.ActiveActeurs());
        // The listener is attached only after setChecked, so restoring the stored state does not
        // write it back; every later toggle is saved at once through MyApplication.
        actActeursCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> { MyApplication.SetActiveActeurs(isChecked); });

        actCollectionsCheckBox.setChecked(MyApplication.ActiveCollections());
        actCollectionsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> { MyApplication.SetActiveCollections(isChecked); });

        //pour colorer ou decolorer les lignes selon le focus de chaque champs
        fondSpinner1.setOnFocusChangeListener(FoncOnFocusChangeListener(layoutSpinner1));
        fondSpinner2.setOnFocusChangeListener(FoncOnFocusChangeListener(layoutSpinner2));
        fondSpinner3.setOnFocusChangeListener(FoncOnFocusChangeListener(layoutSpinner3));
        // Both checkboxes share layoutActeurs; when focus moves from one to the other, the loss on
        // the first is reported before the gain on the second, so the row ends up white.
        actActeursCheckBox.setOnFocusChangeListener(FoncOnFocusChangeListener(layoutActeurs));
        actCollectionsCheckBox.setOnFocusChangeListener(FoncOnFocusChangeListener(layoutActeurs));
    }
    /**
     * Reads the installed package's versionCode from PackageManager; -1 means the app's own
     * package could not be found.
     */
    public int getAppVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1; // Retourne -1 si une exception est levée
        }
    }

    /**
     * Returns the fixed text "release" whatever build is running.
     */
    public String getAppVersionVariante() {
        // Renvoie la variante de compilation de l'application
        return "release";
    }

    // crée un View.OnFocusChangeListener personnalisé pour un linearLayout donné
    //permet de changer la couleur de la ligne selon si elle a le focus ou pas.
    private View.OnFocusChangeListener FoncOnFocusChangeListener(LinearLayout ligne)
    {
        // Each call makes a new listener that captures its own row, which lets the two checkboxes
        // share one row while each spinner gets a separate one.
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Le LinearLayout a le focus
                    Log.d("Focus", "Focus sur le LinearLayout : " + ligne);
                    // The focused row turns opaque white.
                    ligne.setBackgroundColor(Color.WHITE);
                }
                else
                {
                    // Le LinearLayout a perdu le focus
                    Log.d("Focus", "Focus perdu sur le LinearLayout : " + ligne);
                    // Back to the translucent white set in onCreate.
                    ligne.setBackgroundColor(Color.parseColor("#5FFFFFFF"));
                }
            }
        };
    }

    private void addOnFocusChangeListener(LinearLayout linearLayout) {
        // Installs a focus listener that does nothing, replacing any listener the layout already
        // had.
        linearLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }


    /**
     * Fills the three spinners, hooks each one to its MyApplication setter and restores the stored
     * choice. Spinners 2 and 3 are ready when this returns; spinner 1 is filled later, when the
     * count request answers.
     */
    private void prepareFondSpinner()
    {
        // "Automatique" with id 0 goes first, so item ids match positions once the numbered items
        // are added; the reply callback captures this list and fills it.
        List<Spinner1Item> spinnerList1 = new ArrayList<>();
        spinnerList1.add(new Spinner1Item("Automatique", 0));

        // demander le nombre de fonds à l'api
        String urlString = MyApplication.urlapi +"fondnb/?" ;
        // The reply is read on Utils' thread, so the screen opens at once, and spinner 1 is filled
        // on the UI thread when it comes. It must be a plain integer count of backgrounds.
        Utils.sendHttpGETRequestAsync(urlString, reponseserver -> runOnUiThread(() -> {
            // A count of 0 or less leaves only "Automatique". Any other text, an empty reply from
            // an unreachable server included, leaves spinner 1 empty and the saved choice as it is.
            int nbFonds;
            try {
                // parseInt also rejects surrounding spaces and a trailing newline, so the reply
                // must be digits only, with an optional sign.
                nbFonds = Integer.parseInt(reponseserver);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            // A reply of "3" adds items "1", "2" and "3" with ids 1 to 3, giving four entries with
            // Automatique at position 0.
            for (int i = 1; i <= nbFonds; i++)
            {
                spinnerList1.add(new Spinner1Item(""+i, i));
            }
            // The adapter is created only here, so spinner 1 shows no items until the reply
            // arrives.
            Spinner1Adapter adapter1 = new Spinner1Adapter(this, spinnerList1);
            fondSpinner1.setAdapter(adapter1);

            // reception action quand l'item est selectionné
            fondSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Action à effectuer lorsque l'élément est sélectionné dans le Spinner 1
                    Spinner1Item selectedItem = (Spinner1Item) parent.getItemAtPosition(position);

                    // Stores the item's id rather than its position; the two are equal in this
                    // list.
                    MyApplication.setModeBackground(selectedItem.getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // sélectionner le dernier enregistrement précedent
            fondSpinner1.setSelection(MyApplication.getModeBackground());
        }));

        //liste des couleurs
        List<Spinner2Item> spinnerList2 = new ArrayList<>();
        // Colors are looked up by name; a missing colorSpinner resource makes getIdentifier return
        // 0, and getColor then throws Resources.NotFoundException.
        int colorcustom  = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner0", "color", getPackageName()));
        // Ids 0 to 9 equal list positions, which lets setSelection take the stored id directly;
        // for example, a stored 9 selects Transparent.
        spinnerList2.add(new Spinner2Item(colorcustom, 0, "Couleur 1"));
        int colorcustom1 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner1", "color", getPackageName()));
        spinnerList2.add(new Spinner2Item(colorcustom1, 1, "Couleur 2" ));
        int colorcustom2  = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner2", "color", getPackageName()));
        spinnerList2.add(new Spinner2Item(colorcustom2, 2, "Couleur 3"));
        int colorcustom3  = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner3", "color", getPackageName()));
        spinnerList2.add(new Spinner2Item(colorcustom3, 3, "Couleur 4" ));
        int colorcustom4  = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner4", "color", getPackageName()));
        spinnerList2.add(new Spinner2Item(colorcustom4, 4, "Couleur 5"));
        int colorcustom5  = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner5", "color", getPackageName()));
        spinnerList2.add(new Spinner2Item(colorcustom5, 5, "Couleur 6"));
        int colorcustom6  = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner6", "color", getPackageName()));
        spinnerList2.add(new Spinner2Item(colorcustom6, 6, "Couleur 7" ));
        int colorcustom7  = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner7", "color", getPackageName()));
        spinnerList2.add(new Spinner2Item(colorcustom7, 7, "Couleur 8"));
        int colorcustom8  = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner8", "color", getPackageName()));
        spinnerList2.add(new Spinner2Item(colorcustom8, 8, "Couleur 9"));

        //Transparent
        int colorcustom9  = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner9", "color", getPackageName()));
        spinnerList2.add(new Spinner2Item(colorcustom9,9,"Transparent"));

        Spinner2Adapter adapter2 = new Spinner2Adapter(this, spinnerList2);
        fondSpinner2.setAdapter(adapter2);

        // Spinner also fires this once it lays out with the restored selection, so the saved
        // background image is fetched each time the screen opens, not only when the user picks a
        // color.
        fondSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Action à effectuer lorsque l'élément est sélectionné dans le Spinner 2
                Spinner2Item selectedItem = (Spinner2Item) parent.getItemAtPosition(position);

                // The chosen color id is also the id of the background image requested below; for
                // example, id 4 loads urlapi + "fond/?id=4".
                MyApplication.setBackgroundColor(selectedItem.getId()) ;


                // Remplacer la drawable de fond de l'écran
                Glide.with(activity)
                        .load(MyApplication.urlapi + "fond/?id=" + selectedItem.getId())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(new CustomTarget<Drawable>() {
                            // Glide delivers the decoded image on the main thread, and it becomes
                            // the whole window background behind this screen's layout.
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                activity.getWindow().setBackgroundDrawable(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // sélectionner le dernier enregistrement précedent
        fondSpinner2.setSelection(MyApplication.getBackgroundColorSelect());

        // Spinner 3 gets its own list and item type but the same ten colors and ids, so ids again
        // equal positions.
        List<Spinner3Item> spinnerList3 = new ArrayList<>();
        int colorcustom00 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner0", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom00, 0, "Couleur 1"));
        int colorcustom11 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner1", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom11, 1, "Couleur 2" ));
        int colorcustom22 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner2", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom22, 2, "Couleur 3"));
        int colorcustom33 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner3", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom33, 3, "Couleur 4" ));
        int colorcustom44 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner4", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom44, 4, "Couleur 5"));
        int colorcustom55 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner5", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom55, 5, "Couleur 6"));
        int colorcustom66 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner6", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom66, 6, "Couleur 7" ));
        int colorcustom77 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner7", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom77, 7, "Couleur 8"));
        int colorcustom88 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner8", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom88, 8, "Couleur 9"));

        //Transparent
        int colorcustom99 = ContextCompat.getColor(getApplicationContext(), getResources().getIdentifier("colorSpinner9", "color", getPackageName()));
        spinnerList3.add(new Spinner3Item(colorcustom99, 9, "Transparent"));

        Spinner3Adapter adapter3 = new Spinner3Adapter(this, spinnerList3);
        fondSpinner3.setAdapter(adapter3);

        fondSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Action à effectuer lorsque l'élément est sélectionné dans le Spinner 3
                Spinner3Item selectedItem = (Spinner3Item) parent.getItemAtPosition(position);

                // Only the search color id is stored; unlike spinner 2, this choice changes
                // nothing on this screen.
                MyApplication.setSearchColor(selectedItem.getId()) ;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // sélectionner le dernier enregistrement précedent
        fondSpinner3.setSelection(MyApplication.getSearchColorSelect());
    }
}
