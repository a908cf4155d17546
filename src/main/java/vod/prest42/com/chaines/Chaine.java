/*
 * Holds one TV channel's id, title, subtitle and card image URL as plain mutable fields, read and
 * written through getters and setters, with toString dumping all four.
 */
package vod.prest42.com.chaines;

/**
 * Une chaine TV, telle que ChaineList la lit du serveur et que CardChaine l'affiche.
 */
public class Chaine {
    /**
     * Stays 0 until setId is called; nothing here checks that ids are unique.
     */
    private int id;
    private String title;
    private String sousTitle;
    private String cardImageUrl;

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

    public String getSousTitle() {
        return sousTitle;
    }

    public void setSousTitle(String sousTitle) {
        this.sousTitle = sousTitle;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    @Override
    public String toString() {
        // Strings that were never set print as null, since these fields have no default value.
        return "Chaine{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", sousTitle='" + sousTitle + '\'' +
                ", cardImageUrl='" + cardImageUrl + '\'' +
                '}';
    }
}
