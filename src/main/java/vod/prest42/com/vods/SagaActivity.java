/*
 * Hosts SagaFragment in the saga_fragment container, adding it only on first creation; a restored
 * activity gets the fragment back from its fragment manager.
 */
package vod.prest42.com.vods;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import vod.prest42.com.R;

/**
 *SagaActivity extends FragmentActivity, permet l'affichage du SagaFragment
 */
public class SagaActivity extends FragmentActivity {

    public static final String SHARED_ELEMENT_NAME_TMBD = "hero";
    /**
     * Extra key from which SagaFragment reads the Saga.
     */
    public static final String SAGA = "Saga";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saga_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.saga_fragment, new SagaFragment())
                    .commitNow();
        }
    }

}
