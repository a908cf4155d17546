package vod.prest42.com.commun;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Stores a key passed in the "key" extra of the start intent.
 */
public class MajCleService extends Service {
    private SharedPreferences settings;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Récupérer la clé transmise par l'intention
        String newKey = intent.getStringExtra("key");

        // Mettre à jour la clé
        MajCle(newKey);
        // One-shot work: the service ends once the key is stored.
        stopSelf(startId);

        // START_NOT_STICKY : le service ne redémarre pas automatiquement
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Le service n'est pas lié
        return null;
    }

    /**
     * Writes to the default shared preferences under "KEY". A missing extra passes null, which
     * removes the entry. apply() writes asynchronously.
     */
    public void MajCle(String newKey) {
        // Enregistrer la clé dans les préférences partagées
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY", newKey);
        editor.apply();
        Log.d("MajCleService", "Mise à jour de la clé");
    }
}
