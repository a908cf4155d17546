package vod.prest42.com.vods;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Une categorie de la page d'accueil : un titre et ses entrees {"1":{"id":..,"isCollection":0},..},
 * rangees par cle numerique croissante.
 */
public class Cath {
    private int id;
    private String title = "";
    private JSONObject list = new JSONObject();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONObject getList() {
        return list;
    }

    public void setList(JSONObject list) {
        this.list = list;
    }

    /**
     * Ajoute une vod sous la cle suivante. Le lecteur l'appelle a chaque position enregistree,
     * donc une vod deja presente n'est pas ajoutee une seconde fois.
     */
    public void addList(int vodId) {
        try {
            int next = 1;
            Iterator<String> keys = list.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject video = list.getJSONObject(key);
                if (video.getInt("id") == vodId && video.getInt("isCollection") == 0) return;
                if (key.matches("\\d+")) next = Math.max(next, Integer.parseInt(key) + 1);
            }
            JSONObject video = new JSONObject();
            video.put("id", vodId);
            video.put("isCollection", 0);
            list.put(String.valueOf(next), video);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
