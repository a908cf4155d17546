package vod.prest42.com.vods;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import vod.prest42.com.R;

/**
 * DetailsActivity extends FragmentActivity, permet l'affichage du DetailsFragment. Le fragment lit
 * la vod dans l'extra "Movie" de l'intent de cette activite.
 */
public class DetailsActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Apres une recreation le fragment manager restaure DetailsFragment lui-meme.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.details_fragment, new DetailsFragment())
                    .commitNow();
        }
    }

}
