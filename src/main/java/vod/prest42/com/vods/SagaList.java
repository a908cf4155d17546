/*
 * Fetches the sagas (collections) from the server API for the session's KCO, keeps them in a
 * static cache and looks them up by id. getList fills the cache on first use. reloadList empties
 * it so the next getList call fetches again. getMovieById scans whatever getList returns. Each
 * JSON entry becomes a Saga through buildMovieInfo, with blank defaults for absent fields.
 */
package vod.prest42.com.vods;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public final class SagaList {
    /**
     * Shared by all callers; null means not fetched yet, cleared by reloadList, or dropped after a
     * JSON error.
     */
    private static List<Saga> list;
    private static long count;

    /**
     * Fetches only when the cache is null; later calls return the same list object until
     * reloadList clears it.
     */
    public static List<Saga> getList() {
        if (list == null) {
            list = setupMovies();
        }
        return list;
    }

    public static void reloadList() {
        list = null;

    }
    /**
     * Replaces the cached list before fetching. A response without "liste" gives an empty list,
     * and a JSON error drops it and is rethrown unchecked.
     */
    public static List<Saga> setupMovies() {

        list = new ArrayList<Saga>();


        try {
            // The request carries the session KCO, and sendHttpGETRequest returns the body as a
            // string, so this method waits for the reply.
            String urlrecup = MyApplication.urlapi+"recuplistcollectionvod/?KCO="+MyApplication.session.getKCO();
            Log.d("MovieListSaga url : ", urlrecup);
            String reponseg = Utils.sendHttpGETRequest(urlrecup);
            Log.d("MovieListSaga : ", reponseg);
            JSONObject jsonObject = new JSONObject(reponseg);


            if (jsonObject.has("liste")) {
                Log.d("MovieListSaga liste : ", "trouve");
                JSONArray collectionsArray = jsonObject.getJSONArray("liste");
                if (collectionsArray.length() != 0) {
                    for (int i = 0; i < collectionsArray.length(); i++) {
                        JSONObject collectionObject = collectionsArray.getJSONObject(i);
                        String title = collectionObject.has("title")?collectionObject.getString("title") : "";
                        // Each missing field defaults to an empty string or 0, so a saga without
                        // an id gets id 0.
                        int id = collectionObject.has("id")? collectionObject.getInt("id") : 0;
                        String imageUrl = collectionObject.has("poster_url")? collectionObject.getString("poster_url") : "";
                        String description = collectionObject.has("description")?collectionObject.getString("description"): "";
                        Log.d("MovieListSaga liste + : ", title);
                        list.add(buildMovieInfo(id, title, imageUrl, description));
                        count++;
                    }
                }

            }



        } catch (JSONException e) {
            list = null;
            throw new RuntimeException(e);
        }




        return list;

    }




    private static Saga buildMovieInfo(
            int id, String title, String urlJaquette, String description) {
        Saga collection = new Saga();
        collection.setId(id);
        collection.setTitle(title);
        collection.setUrlJaquette(urlJaquette);
        collection.setDescription(description);
        return collection;
    }

    /**
     * Linear scan that returns the first saga with a matching id, or null when none matches; it
     * can trigger a fetch through getList.
     */
    public static Saga getMovieById(int id) {
        for (Saga movie : getList()) {
            if (movie.getId() == id) {
                return movie;
            }
        }
        return null;
    }

}
