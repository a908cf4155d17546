/*
 * Shows a welcome notice once and then hands the user on to Connexion. On creation it reads a
 * per-SDK-version "read" flag from the default shared preferences. If the flag is set, it skips
 * the layout and forwards at once. Otherwise it shows the text, and fermer sets the flag and
 * forwards.
 */
package vod.prest42.com.commun.tv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import vod.prest42.com.R;
import vod.prest42.com.commun.Connexion;

public class MessageAccueil extends FragmentActivity {
    /**
     * The text shown in the centered message view. It is never saved, only the read flag is.
     */
    private String message = "Dans cette nouvelle version,\n" +
            "vous trouverez en beta version l'acc\u00e8s aux series.\n" +
            "Cette version est tr\u00e8s lente,\n" +
            "veuillez garder patience lors de son utilisation.\n\n" +

            "Cette version ajoute Reprendre dans les series\n" +
            "et am\u00e9liore le lecteur de serie\n\n" +
            "Ce service est en cours de d\u00e9veloppement et est \u00e0 l'essai.";
    private TextView textView;
    private LinearLayout linearLayout;
    private SharedPreferences settings;
    private int sdkVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK level is part of the preference key, so a device that moves to a new API level
        // sees the message again.
        sdkVersion = Build.VERSION.SDK_INT;
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (affichemessage()) {
            Intent intent = new Intent(this, Connexion.class);
            // New-task plus clear-task makes Connexion the root of a fresh task, so Back never
            // returns to this notice.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    // Returns true when the message for this SDK version was already read,
    // otherwise shows the message and returns false.
    private boolean affichemessage() {
        // For example, on SDK 30 the key is "messagelu30", and it defaults to unread.
        boolean lu = settings.getBoolean("messagelu" + sdkVersion, false);
        if (lu) {
            return true;
        } else {
            setContentView(R.layout.activity_message);
            textView = findViewById(R.id.centered_message);
            textView.setText(message);
            return false;
        }
    }

    public void fermer(View view) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("messagelu" + sdkVersion, true);
        // The flag is stored before forwarding, so the next launch skips the notice. apply writes
        // asynchronously.
        editor.apply();
        Intent intent = new Intent(this, Connexion.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
