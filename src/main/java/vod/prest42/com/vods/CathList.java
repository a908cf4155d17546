package vod.prest42.com.vods;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

/**
 * Categories de la page d'accueil, gardees dans une liste statique chargee au premier appel.
 */
public final class CathList {
    private static List<Cath> list;

    public static List<Cath> getList() {
        if (list == null) {
            list = setupCaths();
        }
        return list;
    }

    /**
     * Vide seulement le cache ; le prochain getList recharge depuis le serveur.
     */
    public static void reloadList() {
        list = null;
    }

    public static List<Cath> setupCaths() {
        list = new ArrayList<>();
        try {
            String url = MyApplication.urlapi + "listecaths/?KCO=" + MyApplication.session.getKCO();
            Log.d("CathList url : ", MyApplication.urlapi + "listecaths/");
            String response = Utils.sendHttpGETRequest(url);
            Log.d("CathList act : ", response);
            JSONObject jsonobj = new JSONObject(response);
            if (jsonobj.has("liste")) {
                JSONArray array = jsonobj.getJSONArray("liste");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Cath cath = new Cath();
                    cath.setId(obj.has("id") ? obj.getInt("id") : 0);
                    cath.setTitle(obj.has("titre") ? obj.getString("titre") : "");
                    // Une categorie vide peut arriver en tableau [] : elle reste alors vide.
                    JSONObject videos = obj.optJSONObject("liste");
                    if (videos != null) cath.setList(videos);
                    list.add(cath);
                }
            }
        } catch (JSONException e) {
            list = null;
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Premiere categorie avec cet id, ou null.
     */
    public static Cath getMovieById(int id) {
        for (Cath cath : getList()) {
            if (cath.getId() == id) return cath;
        }
        return null;
    }
}
