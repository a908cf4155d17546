/*
 * Holds one series as shown in lists and details: id, title, cover URL, reference, description,
 * favourite flag and a tact string. It is Serializable so it can pass between activities as an
 * Intent extra, and update() refreshes the favourite flag and tact from the API for the stored id.
 */
package vod.prest42.com.series;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public class Serie implements Serializable {
    // On déclare ce numéro pour que le serializable puisse le comprendre quand l'objet Serie est envoyé à une autre activité
    // via Intent.putExtra
    static final long serialVersionUID = 727566175075960653L;
    private int id;
    private String title;
    private String UrlJaquette;
    private String Ref;
    private boolean isFavorit = false;
    /**
     * Defaults to "0", which isTact treats as unset.
     */
    private String tact = "0";
    private String description;


    public void setTact(String datact) {
        tact = datact;
        Log.d("PLAYERSERIE", "Enregistre : " + datact );
    }

    public String getTact() {
        return tact;
    }

    /**
     * True only when tact holds a real value: null, the empty string, "0" and the text "null" all
     * count as unset, so "12" gives true and "null" gives false.
     */
    public boolean isTact () {
        if ((tact != "0") && (tact !=null) && (!tact.isEmpty()) && (!tact.equals("null")) && (!tact.equals("0"))){
            return true;
        } else {
            return false;
        }
    }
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

    public String getRef() {
        return Ref;
    }
    public void setRef(String ref) { this.Ref = ref; }

    public String getUrlJaquette() {
        return UrlJaquette;
    }

    public void setUrlJaquette(String urlJaquette) {
        UrlJaquette = urlJaquette;
    }
    public boolean isFavorit() {
        return isFavorit;
    }

    public void setIsFavorit(boolean favorit) {
        isFavorit = favorit;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void update() {
        try {
            // The request uses the stored id, so setId must have been called first.
            String urlapi = MyApplication.urlapi + "serie/?KCO=" + MyApplication.session.getKCO() + "&id=" + id;
            String apidata = Utils.sendHttpGETRequest(urlapi);
            // Analyse the response
            JSONObject object = new JSONObject(apidata);
            // The server's flag replaces the local one. An absent key leaves it in place.
            if (object.has("isFavoritInt")) {
                // Only the integer 1 marks a favourite; 0 or any other number clears the flag.
                isFavorit = object.getInt("isFavoritInt") == 1;
            }
            if (object.has("tact")) {
                tact = object.getString("tact");
            }
        } catch (JSONException e) {
            // A malformed reply is rethrown unchecked and propagates to the caller; a field
            // already updated before the error keeps its new value.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // The text starts with "MovieVod" and leaves out the description, favourite flag and tact.
        return "MovieVod{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", UrlJaquette='" + UrlJaquette + '\'' +
                ", Ref='" + Ref + '\'' +
                '}';
    }

}
