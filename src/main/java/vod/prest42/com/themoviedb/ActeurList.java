package vod.prest42.com.themoviedb;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

// classe de gestion des acteurs d'un film

public class ActeurList {

    /**
     * One actor list is shared across the app. Each chargeList call replaces it.
     */
    private static List<Acteur> list;

    public static List<Acteur> getList() {
        return list;
    }

    /**
     * Loads the actors of the film with this themoviedb id. A new list is created before the
     * request, so a failed request or parse leaves it empty rather than holding another film's
     * actors.
     */
    public static void chargeList(int tmdbId) {
        list = new ArrayList<>();
        String urlapi = MyApplication.urlapi + "acteurs/?id=" + tmdbId + "&KCO=" + MyApplication.session.getKCO();
        Log.d("ActeurList url : ", MyApplication.urlapi + "acteurs/?id=" + tmdbId);
        String apidata = Utils.sendHttpGETRequest(urlapi);

        try {
            JSONObject jsonObject = new JSONObject(apidata);
            if (jsonObject.has("liste")) {
                JSONArray jsonArray = jsonObject.getJSONArray("liste");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject actObject = jsonArray.getJSONObject(i);
                    Acteur acteur = new Acteur();
                    acteur.setId(actObject.optInt("id"));
                    acteur.setTitle(actObject.optString("name"));
                    acteur.setCharacter(actObject.optString("character"));
                    acteur.setUrlJaquette(actObject.optString("profile_url"));
                    Log.d("ActeurList liste + : ", acteur.getTitle());
                    list.add(acteur);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
