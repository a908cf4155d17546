package vod.prest42.com.themoviedb;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import vod.prest42.com.R;
import vod.prest42.com.vods.Saga;
import vod.prest42.com.vods.SagaActivity;
import vod.prest42.com.vods.SagaFragment;

/**
 * L'ecran d'un acteur : SagaFragment le montre comme une collection, avec ses films du catalogue
 * et ceux qui n'y sont pas.
 */
public class TmbdActivity extends FragmentActivity {

    /**
     * The intent extra key of the Acteur; SagaFragment reads its presence as "show an actor".
     */
    public static final String ACTEUR = "Acteur";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // L'acteur devient la Saga que SagaFragment lit, avant super.onCreate qui peut deja
        // recreer le fragment.
        Acteur acteur = (Acteur) getIntent().getSerializableExtra(ACTEUR);
        Saga saga = new Saga();
        saga.setId(acteur.getId());
        saga.setTitle(acteur.getTitle());
        saga.setUrlJaquette(acteur.getUrlJaquette());
        saga.setDescription(acteur.getCharacter());
        getIntent().putExtra(SagaActivity.SAGA, saga);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.themoviedb_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.themoviedb_fragment, new SagaFragment())
                    .commitNow();
        }
    }

}
