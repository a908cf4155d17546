/*
 * Holds an episode's id and title, both final and set only by the constructor, so an instance
 * never changes afterwards.
 */
package vod.prest42.com.series;

/**
 * Un episode d'une saison, construit par EpisodeList.
 */
public class Episode {
    private final int id;
    private final String title;

    public Episode(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
