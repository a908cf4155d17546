/*
 * Loads the seasons of one series from the API into a list kept in static fields, shared by every
 * caller in the process. setupSaisons, or chargeList, which just forwards to it, must run before
 * getList returns anything, and reloadList drops the list again.
 */
package vod.prest42.com.series;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

// classe de gestion des saisons d'une série

public class SaisonList {

    public int idfilm;
    private static List<Saison> list;
    private static long count;

    public static List<Saison> getList() {
        // Returns null before the first load and after reloadList.
        return list;
    }

    public static void chargeList(Integer movieId) {
        setupSaisons(movieId);
    }

    public static void reloadList() {
        // Only drops the list; the next chargeList call fetches it again.
        list = null;
    }

    public static void setupSaisons(Integer serieId) {
        // The list is replaced before the request, so if parsing fails getList returns only the
        // seasons added before the error, or none.
        list = new ArrayList<>();
        // Construire l'URL de la requête API
        String urlapi = MyApplication.urlapi + "seriessaisons/?id=" + serieId + "&KCO=" + MyApplication.session.getKCO();
        Log.d("SaisonsList url : ", urlapi);
        // Requête API
        String apidata = Utils.sendHttpGETRequest(urlapi);

        try {
            Log.d("SAISONS", apidata);

            JSONArray jsonArray = new JSONArray(apidata);
            Log.d("SAISONS", "nb : " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // optInt and optString do not throw on a missing key: an absent id becomes 0 and
                // an absent name or poster URL the empty string.
                int idcontent = jsonObject.optInt("id");
                String name = jsonObject.optString("name");
                String poster_url = jsonObject.optString("poster_url");
                Log.d("SAISONList liste + : " , name);
                // Création d'un objet Saison
                list.add(buildMovieInfo(idcontent, name,poster_url));
                count++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Saison buildMovieInfo(int id, String name, String posterUrl) {
        Saison saison = new Saison();
        saison.setId(id);
        saison.setName(name);
        saison.setPosterUrl(posterUrl);
        return saison;
    }
}
