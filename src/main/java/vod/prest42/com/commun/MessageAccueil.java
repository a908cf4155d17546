package vod.prest42.com.commun;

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

/**
 * Shows a message once per Android version, then forwards to Connexion.
 */
public class MessageAccueil extends FragmentActivity {

    private SharedPreferences settings;
    private TextView textView;
    private LinearLayout linearLayout;
    private String message = "";
    /**
     * Part of the "messagelu" key, so after an OS upgrade the message shows again.
     */
    private int sdkVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Récupérer la version d'android
        sdkVersion = Build.VERSION.SDK_INT;

        // Obtenir les préférences partagées
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Vérifier s'il faut afficher le message
        if (affichemessage()) {
            // Créer une intention pour démarrer la deuxième activité
            Intent intent = new Intent(MessageAccueil.this, Connexion.class);
            // Ajouter des indicateurs pour vider la tâche courante
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Démarrer la deuxième activité
            startActivity(intent);

            // Fermer cette activité
            finish();
        }
    }

    /**
     * Returns true when the message is not shown and the caller should move on to Connexion.
     * Returns false after displaying it.
     */
    private boolean affichemessage() {
        // Vérifier si le message a déjà été affiché
        if (settings.getBoolean("messagelu" + sdkVersion, false)) {
            return true;
        }

        //Si le message est vide ne pas l'afficher
        if (message.length() == 0) {
            return true;
        }


        // Définir le layout du message
        setContentView(R.layout.activity_message);
        // Récupérer les composants de la vue
        textView = findViewById(R.id.centered_message);

        // Définir le texte du TextView
        textView.setText(message);

        // Marquer le message comme affiché
        SharedPreferences.Editor editor = settings.edit();
        // Marked as read as soon as it is displayed, so it won't reappear even if the user never
        // closes it.
        editor.putBoolean("messagelu" + sdkVersion, true);
        editor.apply();

        return false;

    }

    /**
     * Sets the read flag again before leaving. The flags clear the task, so Back cannot return to
     * this screen.
     */
    public void fermer(View view) {
        // Marquer le message comme affiché
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("messagelu" + sdkVersion, true);
        editor.apply();


        // Créer une intention pour démarrer la deuxième activité
        Intent intent = new Intent(MessageAccueil.this, Connexion.class);
        // Ajouter des indicateurs pour vider la tâche courante
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Démarrer la deuxième activité
        startActivity(intent);

        // Fermer cette activité
        finish();
    }
}
