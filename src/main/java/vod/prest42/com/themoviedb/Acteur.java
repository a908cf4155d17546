package vod.prest42.com.themoviedb;

import java.io.Serializable;

/**
 * Un acteur d'un film, d'apres themoviedb. Serializable pour etre passe entier en extra "Acteur" a
 * TmbdActivity.
 */
public class Acteur implements Serializable {
    static final long serialVersionUID = 727566175075960655L;

    /**
     * L'id de l'acteur sur themoviedb.
     */
    private int id;
    private String title = "";
    private String urlJaquette;
    private String character = "";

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

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
