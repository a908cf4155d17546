/*
 * Stores one session value, the KCO, under key "KEY" in the default shared preferences;
 * MyApplication builds background URLs from it. A stored underscore reads back as null, like a
 * missing value. logout clears the whole default preferences file, including the display settings
 * MyApplication keeps there.
 */
package vod.prest42.com.commun;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionManager {
    private static final String PREF_NAME = "VodsPrefs";

    private static final String KEY_KCO = "KEY";

    private final SharedPreferences pref;
    /**
     * One editor is kept for the object's life and reused for every write.
     */
    private final SharedPreferences.Editor editor;

    // Constructeur
    public SessionManager(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();
    }

    public void saveKCO(String kco) {
        editor.putString(KEY_KCO, kco);
        editor.apply();
    }

    public String getKCO() {
        String result = pref.getString(KEY_KCO, null);
        if ("_".equals(result)) {
            result = null;
        }
        return result;
    }

    public void logout() {
        editor.clear();
        editor.apply();
    }

}
