/*
 * One background choice for the first settings spinner: its label, its id and a thumbnail URL
 * built from the API base plus that id.
 */
package vod.prest42.com.parametres;

import vod.prest42.com.commun.MyApplication;

// Custom classes for items
public class Spinner1Item {
    private String imageUrl;
    private String text;
    private int id;


    public Spinner1Item(String text, int id) {
        // Id 3 gives urlapi + "fond/?mini=1&id=3".
        this.imageUrl = MyApplication.urlapi+"fond/?mini=1&id="+id;
        this.text = text;
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

}
