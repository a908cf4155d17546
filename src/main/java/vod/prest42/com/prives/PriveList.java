/*
 * Loads the list of Prive entries from the site's recupprive endpoint, parses the JSON reply and
 * keeps the result in a static cache. getList fetches lazily on first use, and reloadList empties
 * the cache so the next getList fetches again. The two lookups search through getList, so either
 * one may trigger the request. Alongside the list it keeps the parsed ids in the same order and a
 * running count of entries.
 */
package vod.prest42.com.prives;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public class PriveList {

    /**
     * Null means not loaded; getList fills it on demand.
     */
    private static List<Prive> list;

    /**
     * Not reset by setupMovies, so it grows across loads: two loads of 3 entries leave it at 6.
     */
    public static long count = 0;

    /**
     * Ids of the loaded entries, index-aligned with the list and replaced by a fresh list on each
     * load.
     */
    public static ArrayList<Integer> listeid = new ArrayList<>();

    public static List<Prive> getList() {
        if(list == null) {
            list = setupMovies();
        }

        return list;
    }

    public static void reloadList() {
        list = null ;
    }

    public static List<Prive> setupMovies() {
        // The cache is assigned before the fetch; if parsing throws, it is dropped again so the
        // next getList call fetches anew.
        list = new ArrayList<>();
        listeid = new ArrayList<>();

        String titre, refvideo, actuelleurl ;
        int id ;
        String videoUrl ;
        String cardImageUrl ;

        try {

            // The key is sent as a query parameter of the GET URL.
            String URL = MyApplication.urlsiteweb + "&doss=utils&page=android9&ax=recupprive&key=" + MyApplication.KEY ;
            // La clé n'est pas journalisée
            Log.d("MovieListPrive url : ", MyApplication.urlsiteweb + "&doss=utils&page=android9&ax=recupprive") ;

            String act = Utils.sendHttpGETRequest(URL) ;
            Log.d("MovieListPrive act : ", act) ;

            JSONObject jsonObj = new JSONObject(act);

            // A reply without a "liste" key, or with an empty array, leaves an empty list rather
            // than null, so getList does not fetch again until reloadList is called.
            if (jsonObj.has("liste")) {

                Log.d("MovieListPrive liste : ", "trouve") ;

                JSONArray regexArray = jsonObj.getJSONArray("liste");

                if (regexArray.length() != 0) {
                    for (int i = 0; i < regexArray.length(); i++) {

                        JSONObject regexObj = regexArray.getJSONObject(i);
                        // Fields are reset for each entry, so a missing field yields "" or 0
                        // instead of the previous entry's value.
                        titre = "";
                        id = 0;
                        cardImageUrl = "";
                        refvideo = "";

                        if (regexObj.has("titre")) {
                            titre = regexObj.getString("titre");
                        }

                        if (regexObj.has("id")) {
                            id = regexObj.getInt("id");
                        }

                        if (regexObj.has("url_jaquette")) {
                            cardImageUrl = regexObj.getString("url_jaquette");
                        }

                        if (regexObj.has("url_video")) {
                            actuelleurl = regexObj.getString("url_video");
                            videoUrl = actuelleurl;
                        } else {
                            videoUrl = "";
                        }

                        if (regexObj.has("ref")) {
                            refvideo = regexObj.getString("ref");
                        }

                        Log.d("MovieListPrive liste + : ", titre) ;
                        // Entries are kept in reply order, and duplicates are kept as they come.
                        list.add(buildMovieInfo(id, titre,
                                videoUrl,
                                cardImageUrl, refvideo));
                        listeid.add(id) ;

                        count = count + 1;
                    }
                }
            }

        } catch (JSONException e) {
            list = null;
            // Parsing errors reach the caller of getList as an unchecked exception.
            throw new RuntimeException(e);
        }
        return list;
    }

    private static Prive buildMovieInfo(int id, String title,
                                          String videoUrl,
                                          String cardImageUrl, String refvideo) {
        Prive movie = new Prive();
        movie.setId(id);
        movie.setTitle(title);
        movie.setCardImageUrl(cardImageUrl);
        movie.setVideoUrl(videoUrl);
        movie.setRef(refvideo);
        return movie;
    }

    /**
     * Returns the first entry with that id, or null; entries that arrived without an id all have
     * 0.
     */
    public static Prive getMovieById(int id) {
        for (Prive movie : getList()) {
            if (movie.getId() == id) {
                return movie;
            }
        }
        return null;
    }

    public static Prive getMovieByRef(String myref) {
        for (Prive movie : getList()) {
            // Entries built here have a non-null ref that defaults to "", so getMovieByRef("")
            // matches the first entry without one.
            if (movie.getRef().equals(myref)) {
                return movie;
            }
        }
        return null;
    }
}
