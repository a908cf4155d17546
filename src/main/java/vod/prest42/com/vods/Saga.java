/*
 * Holds a film collection's id, title, poster URL and description. It is Serializable so it can
 * travel whole as an intent extra, and title and description start as empty strings rather than
 * null.
 */
package vod.prest42.com.vods;

import java.io.Serializable;

/**
 * Une collection de films. Serializable pour etre passee entiere en extra "Saga" a SagaActivity.
 */
public class Saga implements Serializable {
    /**
     * A fixed value keeps serialized instances readable after compatible changes to the fields.
     */
    static final long serialVersionUID = 727566175075960654L;

    private int id;
    private String title = "";
    private String urlJaquette;
    private String description = "";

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

    public String getUrlJaquette() {
        return urlJaquette;
    }

    public void setUrlJaquette(String urlJaquette) {
        this.urlJaquette = urlJaquette;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // The description is left out of this string.
        return "Saga{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", urlJaquette='" + urlJaquette + '\'' +
                '}';
    }
}
