package vod.prest42.com.parametres;

/**
 * Value for one spinner row. getId also selects the colorSpinner<id> colour in the adapter.
 */
public class Spinner3Item {

    private int couleur ;
    private int id ;
    private String text ;


    public Spinner3Item(int couleur,int id,String text) {
        this.couleur = couleur;
        this.id = id ;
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
