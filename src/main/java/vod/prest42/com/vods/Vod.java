/*
 * Holds one film's catalogue data as a serializable bean, so it can be passed between screens as
 * an intent extra. Plain getters and setters cover the fields. MajMenu refreshes the favorite flag
 * and the Tact value from the server for this film's id, and toString gives a one-line dump for
 * logs.
 */
package vod.prest42.com.vods;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public class Vod implements Serializable {
    /**
     * Fixed so serialized instances stay readable after the class changes; changing it makes older
     * serialized forms fail to load.
     */
    static final long serialVersionUID = 727566175075960653L;

    private int id;
    private String title = "";
    private String description = "";
    private String UrlBa = "";
    private String Ref = "";
    private String UrlVideo = "";
    private String Production = "";
    /**
     * Unlike the other strings this one starts as null, so toString prints "null" until it is set.
     */
    private String UrlJaquette;
    /**
     * Defaults to 0, so inCollection(0) holds for any film whose collection id was never set.
     */
    private int collectionid = 0;
    private long Tact = 0;
    private boolean isFavorit = false;
    private boolean isVote = false;
    private int imdbid = 0;
    public long getTact() {
        return Tact;
    }
    public void setTact(long Tact){
        this.Tact = Tact;
    }
    public int getId() {
        return id;
    }
    public void setId(int id){
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title){
        this.title = title;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public String getProduction() {
        return Production;
    }
    public void setProduction(String Production){
        this.Production = Production;
    }
    public void setImdbid(int id){
        this.imdbid = id;
    }
    public int getImdbid() {
        return imdbid;
    }
    public int getCollectionid() {
        return collectionid;
    }

    public void setCollectionid(int id){
        this.collectionid = id;
    }
    public boolean inCollection(int id) {
        return collectionid == id;
    }
    public String getVideoUrl() {
        return UrlVideo;
    }
    public void setVideoUrl(String URL){
        this.UrlVideo = URL;
    }
    public String getUrlBa() {
        return UrlBa;
    }
    public void setUrlBa(String UrlBa){
        this.UrlBa = UrlBa;
    }
    public String getRef() {
        return Ref;
    }
    public void setRef(String Ref){
        this.Ref = Ref;
    }
    public String getUrlJaquette() {
        return UrlJaquette;
    }
    public void setUrlJaquette(String UrlJaquette){
        this.UrlJaquette = UrlJaquette;
    }

    public boolean isVote() {
        return isVote;
    }

    public boolean isFavorit() {
        return isFavorit;
    }


    public void setIsVote(boolean isVote) {
        this.isVote = isVote;
    }
    public void setIsFavorit(boolean isFavorit) {
        this.isFavorit = isFavorit;
    }


    /**
     * Waits on a GET to the vod endpoint with the session KCO and this id, then updates two fields
     * from the JSON reply; a JSON parse error is rethrown unchecked.
     */
    public void MajMenu() {




        try {
            String urlrecup = MyApplication.urlapi+"vod/?KCO="+MyApplication.session.getKCO()+"&id="+this.id;
            Log.d("MovieListVOD url : ", urlrecup);
            String reponseg = Utils.sendHttpGETRequest(urlrecup);
            Log.d("MovieListVOD act : ", reponseg);
            JSONObject jsonObject = new JSONObject(reponseg);
            // The server's flag replaces the local one. A missing field leaves the current value
            // unchanged.
            if(jsonObject.has("isFavoritInt"))this.isFavorit = jsonObject.getInt("isFavoritInt") == 1;
            // tActe arrives as a string and is parsed to a long, so "1500" sets Tact to 1500. A
            // non-numeric string throws NumberFormatException, which the JSONException catch does
            // not handle.
            if(jsonObject.has("tActe"))this.Tact = Long.parseLong(jsonObject.getString("tActe"));


        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


    }

    @Override
    public String toString() {
        // The vote flag is printed as "1" or "0"; isFavorit, Tact and imdbid are left out.
        String vote;
        if (isVote)
            vote = "1";
        else vote = "0";
        return "MovieVod{" +
                "id=" + id +
                ", title='" + title + "'" +
                ", vote='" + vote + "'" +
                ", description='" + description + "'" +
                ", Production='" + Production + "'" +
                ", UrlVideo='" + UrlVideo + "'" +
                ", UrlJaquette='" + UrlJaquette + "'" +
                ", UrlBa='" + UrlBa + "'" +
                ", Ref='" + Ref + "'" +
                ", collectionid='" + collectionid +  "'" +
                '}';
    }
}
