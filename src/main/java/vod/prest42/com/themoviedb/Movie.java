package vod.prest42.com.themoviedb;

/**
 * Un film connu de themoviedb (film d'une collection ou d'un acteur), present ou non dans le
 * catalogue.
 */
public class Movie {
    /**
     * L'id du film sur themoviedb, a comparer a Vod.getImdbid.
     */
    private int id;
    private String title = "";
    private String poster;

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

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }
}
