/*
 * Hosts the Leanback series search fragment declared in the seriessearch layout and passes speech
 * recognition results on to it.
 */
package vod.prest42.com.series;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.widget.SpeechRecognitionCallback;

import vod.prest42.com.R;

/**
 * Activité hébergeant le fragment de recherche des séries.
 */
public class SearchActivity extends Activity {
    private static final String TAG = "SearchActivity";

    private static final boolean USE_INTERNAL_SPEECH_RECOGNIZER = true;

    private static boolean DEBUG = true;

    private static final int REQUEST_SPEECH = 1;

    private androidx.leanback.app.SearchFragment mFragment;
    private SpeechRecognitionCallback mSpeechRecognitionCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.seriessearch);

        Log.v(TAG,"oncreate");

        // The layout must declare the fragment with the id search_fragment, since onActivityResult
        // uses mFragment without a null check.
        mFragment = (androidx.leanback.app.SearchFragment) getFragmentManager().findFragmentById(R.id.search_fragment);
        Log.i(TAG,"oncreate2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode=" + requestCode +
                " resultCode=" + resultCode +
                " data=" + data);
        // Only a successful result for the speech request is used; the true flag makes the
        // fragment submit the recognised query at once rather than just fill the search box.
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK) {
            mFragment.setSearchQuery(data, true);
        }
    }
}
