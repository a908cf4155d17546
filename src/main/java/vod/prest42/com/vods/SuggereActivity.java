/*
 * Hosts the suggestion screen layout and passes speech recognition results to the leanback search
 * fragment declared in it.
 */
package vod.prest42.com.vods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.widget.SpeechRecognitionCallback;

import vod.prest42.com.R;

/*
 * Main class to show SuggereFragment.
 */


public class SuggereActivity extends Activity {
    private static boolean DEBUG = true;
    private static final int REQUEST_SPEECH = 1;
    private static final String TAG = "SuggereActivity";

    // When SearchFragment uses internal speech recognizer, the mSpeechRecognitionCallback is null.
    private static final boolean USE_INTERNAL_SPEECH_RECOGNIZER = true;
    private androidx.leanback.app.SearchFragment mFragment;
    private SpeechRecognitionCallback mSpeechRecognitionCallback;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.suggere);
        Log.v(TAG, "oncreate");
        // Looked up by the suggere_fragment id; the cast requires a leanback SearchFragment, and
        // the field is null if the layout has none.
        mFragment = (androidx.leanback.app.SearchFragment) getFragmentManager().findFragmentById(
                R.id.suggere_fragment);
        Log.i(TAG, "oncreate2");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // A recognized query is forwarded only for request code 1 with RESULT_OK, and true asks
        // the fragment to submit it directly rather than just fill the box.
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK) {
            mFragment.setSearchQuery(data, true);
        }
    }
}
