/*
 * One color choice: its resolved color int, an id that is both the list position and the stored
 * choice, and its label.
 */
package vod.prest42.com.parametres;

public class Spinner2Item {

    private int couleur;
    private int id;
    private String text;

    public Spinner2Item(int couleur, int id, String text)
    {
        this.couleur = couleur;
        this.id = id;
        this.text = text;
    }

    public int getCouleur() {
        return couleur;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }


}
