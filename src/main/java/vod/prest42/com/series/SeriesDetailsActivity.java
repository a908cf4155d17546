package vod.prest42.com.series;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import vod.prest42.com.R;

/**
 * SeriesDetailsActivity extends FragmentActivity, permet l'affichage du SerieDetailsFragment. Le
 * fragment lit la serie dans l'extra "Serie" de l'intent et la barre R.id.progressBar de ce layout.
 */
public class SeriesDetailsActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first: the fragment looks up the progress bar on this activity.
        setContentView(R.layout.serie_activity);
        // Apres une recreation le fragment manager restaure SerieDetailsFragment lui-meme.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.series_fragment, new SerieDetailsFragment())
                    .commitNow();
        }
    }

}
