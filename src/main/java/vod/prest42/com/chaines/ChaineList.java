/*
 * Fetches the channel list from the API, sending the session KCO, and caches it in static fields.
 * The HTTP call returns its body directly, so the first getList call blocks its thread while the
 * request and parsing run. setupChaines parses the "liste" array into Chaine objects and fills
 * listeid with their ids in the same order. reloadList only drops the cache, and the next getList
 * or getMovieById fetches again.
 */
package vod.prest42.com.chaines;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public class ChaineList {

    /**
     * Never reset, so it keeps adding across reloads: loading 5 channels twice leaves it at 10.
     */
    public static long count = 0;
    /**
     * Null means not loaded yet, or that the last parse failed.
     */
    private static List<Chaine> list = null;
    public static ArrayList<Integer> listeid = new ArrayList<>();

    /**
     * Later calls return the same list object until reloadList or a direct setupChaines call
     * replaces it.
     */
    public static List<Chaine> getList() {
        if (list == null) {
            list = setupChaines();
        }
        return list;
    }

    public static void reloadList() {
        list = null;
    }

    /**
     * Replaces both the cached list and listeid even when called directly. Bad JSON drops the
     * cached list and surfaces to the caller as a RuntimeException.
     */
    public static List<Chaine> setupChaines() {
        // Both fields are reset before the request, so a response without "liste", or with an
        // empty array, yields an empty list rather than null.
        list = new ArrayList<>();
        listeid = new ArrayList<Integer>() ;

        try {
            // The KCO travels as a query parameter, and the log line below leaves it out.
            String URL = MyApplication.urlapi + "recupchaines/?KCO=" + MyApplication.session.getKCO();
            Log.d("ChaineList url : ", MyApplication.urlapi + "recupchaines/");
            String response = Utils.sendHttpGETRequest(URL);
            Log.d("ChaineList act : ", response);
            JSONObject jsonobj = new JSONObject(response);
            if (jsonobj.has("liste")) {
                JSONArray array = jsonobj.getJSONArray("liste");
                if (array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        Log.d("WIFIBLOG", "Add chaine : " + array.getString(i));
                        JSONObject obj = array.getJSONObject(i);

                        // A missing field falls back to "" for strings and 0 for the id. Several
                        // channels without an id therefore all get id 0, and getMovieById(0)
                        // returns the first of them.
                        String title = "";
                        if (obj.has("titre")) {
                            title = obj.getString("titre");
                        }

                        String descriptionStr = "";
                        if (obj.has("soustitre")) {
                            descriptionStr = obj.getString("soustitre");
                        }

                        int id = 0;
                        if (obj.has("id")) {
                            id = obj.getInt("id");
                        }

                        String cardImageURL = "";
                        if (obj.has("url_jaquette")) {
                            cardImageURL = obj.getString("url_jaquette");
                        }

                        list.add(
                                buildMovieInfo(
                                        id,
                                        title,
                                        descriptionStr,
                                        cardImageURL));
                        listeid.add(id) ;
                        count++;
                    }
                }
            }
        } catch (JSONException e) {
            // If the third entry has a non-numeric "id", the first two channels already added are
            // dropped and getList stays null.
            list = null;
            throw new RuntimeException(e);
        }
        return list;
    }

    private static Chaine buildMovieInfo(int id,
                                         String title,
                                         String description,
                                         String cardImageUrl) {
        Chaine movie = new Chaine();
        movie.setId(id);
        movie.setTitle(title);
        movie.setSousTitle(description);
        movie.setCardImageUrl(cardImageUrl);
        return movie;
    }

    /**
     * Does a linear search and returns the first channel with a matching id, or null if none
     * matches. Because it goes through getList, it may start a network fetch.
     */
    public static Chaine getMovieById(int id) {
        for (Chaine movie : getList()) {
            if (movie.getId() == id) {
                return movie;
            }
        }
        return null;
    }

}
