package vod.prest42.com.series;

import android.util.Log;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

/**
 * Keeps one series list per process: the favourite series ("favorit") or all of them ("all"),
 * whichever setupMovies loaded last.
 */
public class SerieList {

    private static List<Serie> list;

    /**
     * With no cached list, all the series are loaded, so getMovieById finds any of them.
     */
    public static List<Serie> getList() {
        if (list == null) {
            list = setupMovies("all");
        }
        return list;
    }

    /**
     * Only drops the cache; the next getList call fetches again.
     */
    public static void reloadList() {
        list = null;
    }

    /**
     * Replaces the cached list with the series of that type ("favorit" or "all") and returns it.
     * Bad JSON surfaces to the caller as a RuntimeException.
     */
    public static List<Serie> setupMovies(String type) {
        list = new ArrayList<>();
        try {
            String url = MyApplication.urlapi + "listeseries/?type=" + type + "&KCO=" + MyApplication.session.getKCO();
            Log.d("SerieList url : ", MyApplication.urlapi + "listeseries/?type=" + type);
            String act = Utils.sendHttpGETRequest(url);
            Log.d("SerieList act : ", act);
            JSONObject poObject = new JSONObject(act);
            if (poObject.has("liste")) {
                JSONArray actArray = poObject.getJSONArray("liste");
                for (int i = 0; i < actArray.length(); i++) {
                    JSONObject actObject = actArray.getJSONObject(i);
                    Serie serie = new Serie();
                    serie.setId(actObject.has("id") ? actObject.getInt("id") : 0);
                    serie.setTitle(actObject.has("title") ? actObject.getString("title") : "");
                    serie.setUrlJaquette(actObject.has("poster_url") ? actObject.getString("poster_url") : "");
                    serie.setDescription(actObject.has("description") ? actObject.getString("description") : "");
                    serie.setRef(actObject.has("ref") ? actObject.getString("ref") : "");
                    // Only the value "1" marks a favourite.
                    serie.setIsFavorit(actObject.has("is_favorit") && actObject.getString("is_favorit").equals("1"));
                    if (actObject.has("tact")) {
                        serie.setTact(actObject.getString("tact"));
                    }
                    Log.d("SerieList liste + : ", serie.getTitle());
                    list.add(serie);
                }
            }
        } catch (JSONException e) {
            list = null;
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Returns the first series with that id, or null if none matches.
     */
    public static Serie getMovieById(int id) {
        for (Serie serie : getList()) {
            if (serie.getId() == id) return serie;
        }
        return null;
    }

    /**
     * Recherche les series par id, description ou titre, sans tenir compte des accents ni de la
     * casse.
     *
     * @param value
     * @return
     */
    public static ArrayList<Integer> Search(String value) {
        ArrayList<Integer> idlignes = new ArrayList<>();
        String cherche = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();

        for (Serie serie : getList()) {
            //recherche serie par id
            if (value.matches("\\d{1,9}") && serie.getId() == (Integer.parseInt(value))
                    //recherche serie par description
                    || serie.getDescription() != null && Normalizer.normalize(serie.getDescription(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase()
                            .contains(cherche)
                    //recherche serie par title
                    || serie.getTitle() != null && Normalizer.normalize(serie.getTitle(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase()
                            .contains(cherche)) {
                idlignes.add(serie.getId());
            }
        }
        return idlignes;
    }
}
