/*
 * Holds a season's id, name and poster URL as mutable fields set through setters; unset strings
 * stay null and the id stays 0 until setId runs.
 */
package vod.prest42.com.series;

/**
 * Une saison d'une serie, construite par SaisonList.
 */
public class Saison {
    private int id;
    private String name;
    private String posterUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }
}
