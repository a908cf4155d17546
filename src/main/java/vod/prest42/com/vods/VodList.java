/*
 * Keeps a lazily loaded, process-wide catalogue of Vod entries read from a remote JSON endpoint,
 * and serves lookups, random picks, text search and sorted copies from it. getList is the entry
 * point: it runs setupMovies only while the shared static list is null, and reloadList sets it
 * back to null so the next call fetches again. setupMovies fills each Vod field from its JSON key
 * or keeps a default. Every query method goes through getList, so the first query of any kind
 * triggers the load.
 */
package vod.prest42.com.vods;

import android.util.Log;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public final class VodList {

    /**
     * Equals the number of entries added by the last setupMovies run.
     */
    static private long count = 0;
    /**
     * Null means not loaded yet; setupMovies assigns a new empty list before the request, so the
     * field holds a partly filled list while parsing runs.
     */
    public static List<Vod> list;

    public static List<Vod> getList() {
        // Loads at most once per null state; a successful setupMovies leaves list non-null, even
        // when the response had no entries.
        if (list == null) {
            list = setupMovies();
        }
        return list;
    }

    /**
     * Does no fetch itself; the cost moves to the next getList or query call.
     */
    public static void reloadList() {
        list = null;
    }

    /**
     * Tableau d'objets Movie
     *
     * @return
     */
    public static List<Vod> setupMovies() {

        list = new ArrayList<>();
        count = 0;
        try {
            // The session KCO is appended as the only query parameter, in its raw form.
            String url = MyApplication.urlapi + "listevods/?KCO=" + MyApplication.session.getKCO();
            Log.d("MovieListVOD url : " , MyApplication.urlapi + "listevods/");

            String act =  Utils.sendHttpGETRequest(url);
            Log.d("MovieListVOD act : " , act);
            // Text that is not a JSON object makes this throw JSONException, which the catch below
            // handles.
            JSONObject poObject = new JSONObject(act);
            // A response without "liste" is not an error: the method returns an empty list and
            // count stays 0.
            if(poObject.has("liste")) {
                Log.d("MovieListVOD liste : " , "trouve");
                JSONArray actArray = poObject.getJSONArray("liste");
                if(actArray.length() != 0) {
                    for (int i = 0; i < actArray.length(); i++) {
                        JSONObject actObject = actArray.getJSONObject(i);
                        // Each field keeps these defaults when its key is absent, so a Vod built
                        // here never gets a null title, ref or description from a missing key.
                        String title = "";
                        int id = 0;
                        String poster = "";
                        String description = "";
                        String production = "";
                        Boolean isfavorit = false;
                        long tact = 0;
                        int imdbid = 0;
                        int collectionid = 0;
                        String ref = "";
                        String urlba = "";
                        if (actObject.has("title")) {
                            title = actObject.getString("title");
                        }
                        if (actObject.has("id")) {
                            id = actObject.getInt("id");
                        }
                        if (actObject.has("poster_url")) {
                            poster = actObject.getString("poster_url");
                        }
                        if (actObject.has("description")) {
                            description = actObject.getString("description");
                        }
                        // Only the exact text "1" marks a favourite; "0", "true" or any other
                        // value leaves it false.
                        if (actObject.has("is_favorit")) {
                            String isf = actObject.getString("is_favorit");
                            if(isf.equals("1")){
                                isfavorit = true;
                            }
                        }
                        if (actObject.has("tact")) {
                            tact = actObject.getLong("tact");
                        }
                        // The tmdb_id key feeds the imdbid field that MovieByImdbid, ImdbidExist
                        // and the imdbid sort rely on.
                        if (actObject.has("tmdb_id")) {
                            imdbid = actObject.getInt("tmdb_id");
                        }
                        // Null and empty values are skipped, and optInt falls back to 0 for text
                        // that is not a number: "12" gives 12, while "" or "abc" gives 0.
                        if (actObject.has("collection_id") && !actObject.isNull("collection_id") && !actObject.optString("collection_id").isEmpty()) {
                            collectionid = actObject.optInt("collection_id", 0);
                        }
                        if (actObject.has("ref")) {
                            ref = actObject.getString("ref");
                        }
                        if (actObject.has("url_1fichier_ba")) {
                            urlba = actObject.getString("url_1fichier_ba");
                        }
                        if (actObject.has("production")) {
                            production = actObject.getString("production");
                        }
                        Log.d("MovieListVods liste + : " , title + " collection : " + collectionid + " imdb : " + imdbid );
                        Vod vod = buildMovieInfo(id, title, description, production, poster, ref, imdbid, collectionid, isfavorit, tact, urlba);
                        // Set outside buildMovieInfo; optString yields "" when url_video is
                        // absent.
                        vod.setVideoUrl(actObject.optString("url_video"));
                        list.add(vod);
                        count++;
                    }
                }
            }

        } catch (JSONException e) {
            // A malformed response becomes an unchecked exception and drops the partial list, so
            // the next getList call fetches again.
            list = null;
            throw new RuntimeException(e);
        }

        return list;
    }

    /**
     * Copies every parsed field except the video URL, which the caller sets afterwards.
     */
    private static Vod buildMovieInfo(int id, String title, String description, String production, String urlJaquette, String ref, int imdbid, int collectionid, Boolean isfavorit, long tact, String urlba) {
        Vod vod = new Vod();
        vod.setId(id);
        vod.setTitle(title);
        vod.setDescription(description);
        vod.setProduction(production);
        vod.setUrlJaquette(urlJaquette);
        vod.setRef(ref);
        vod.setImdbid(imdbid);
        vod.setCollectionid(collectionid);
        vod.setIsFavorit(isfavorit);
        vod.setTact(tact);
        vod.setUrlBa(urlba);
        return vod;
    }
    /**
     * Recupére un objet Movie à partir d'un id
     * @param id
     * @return
     */
    public static Vod getMovieById(int id) {
        // Linear scan that returns the first entry with this id, or null when none matches.
        for (Vod vod : getList()) {
            if (vod.getId() == id) return vod;
        }
        return null;
    }

    public static Vod getMovieByRef(String ref) {
        for (Vod vod : getList()) {
            // A null argument matches nothing, since String.equals returns false for null.
            if (vod.getRef().equals(ref)) return vod;
        }
        return null;
    }

    /**
     * Because an absent tmdb_id defaults to 0, asking for 0 returns the first entry that had no
     * tmdb_id.
     */
    public static Vod MovieByImdbid(int imdbid) {
        for (Vod vod : getList()) {
            if (vod.getImdbid() == imdbid) return vod;
        }
        return null;
    }

    public static boolean ImdbidExist(int imdbid) {
        for (Vod vod : getList()) {
            if (vod.getImdbid() == imdbid) return true;
        }
        return false;
    }

    /**
     * True as soon as one entry is a favourite; false for an empty catalogue.
     */
    public static boolean CathFavoritExist() {
        for (Vod vod : getList()) {
            if (vod.isFavorit()) return true;
        }
        return false;
    }

    public static Vod getMovieAleatoire() {
        Random random = new Random();
        // Draws from the list's own size, loading it first if needed. nextInt throws
        // IllegalArgumentException on an empty catalogue.
        int index = random.nextInt(getList().size());
        // Uses the same list as the draw above unless reloadList runs in between.
        return getList().get(index);
    }

    public static boolean ifMovieByIdExiste(int id) {
        for (Vod vod : getList()) {
            if (vod.getId() == id) return true;
        }
        return false;
    }

    /**
     * Recherche les vods par description ou titre
     *
     * @param value
     * @return
     */
    public static ArrayList<Integer> Search(String value) {
        // The query is matched three ways: as an exact id, and as a substring of the description
        // or title.
        ArrayList<Integer> idlignes = new ArrayList<>();

        // Nine digits at most keeps parseInt in int range (999999999 is below 2147483647). Text is
        // NFD-normalised, stripped of combining marks and lower-cased on both sides, so "Été"
        // finds "ete". An empty query is contained in any text, so every entry with a non-null
        // title or description matches.
        for (Vod vod : getList()) {
            //recherche vod par id
            if (value.matches("\\d{1,9}") && vod.getId() == (Integer.parseInt(value))
                    //recherche vod par description
                    || vod.getDescription() != null && Normalizer.normalize(vod.getDescription(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase()
                            .contains(Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase())
                    //recherche vod par title
                    || vod.getTitle() != null && Normalizer.normalize(vod.getTitle(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase()
                            .contains(Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase())) {
                // Ids are returned in catalogue order; an entry is added once even when several
                // conditions match.
                idlignes.add(vod.getId());
            }
        }
        return idlignes;
    }


    // Fonction statique ou méthode d'instance pour trier la liste
    public static List<Vod> getListSortedByImdbid() {
        // Copie de la liste originale pour éviter de la modifier
        List<Vod> sortedList = new ArrayList<>(getList());

        // Tri de la liste par imdbid croissant
        Collections.sort(sortedList, new Comparator<Vod>() {
            @Override
            public int compare(Vod v1, Vod v2) {
                // Ascending, so entries whose imdbid kept the default 0 come first;
                // Collections.sort is stable, so equal ids keep catalogue order.
                return Integer.compare(v1.getImdbid(), v2.getImdbid());
            }
        });

        return sortedList;
    }

    // Fonction statique ou méthode d'instance pour trier la liste
    public static List<Vod> getListSortedByProduction() {
        // Copie de la liste originale pour éviter de la modifier
        List<Vod> sortedList = new ArrayList<>(getList());

        // Tri de la liste par production croissante
        Collections.sort(sortedList, new Comparator<Vod>() {
            @Override
            public int compare(Vod v1, Vod v2) {
                // Gérer les valeurs nulles dans "production"
                String prod1 = v1.getProduction() != null ? v1.getProduction() : "";
                String prod2 = v2.getProduction() != null ? v2.getProduction() : "";
                // A null production compares as "", which puts those entries first; case is
                // ignored, so "abc" and "ABC" are equal and keep their catalogue order.
                return prod1.compareToIgnoreCase(prod2);
            }
        });

        return sortedList;
    }

}
