package vod.prest42.com.vods;

import java.util.Objects;

/**
 * Un film propose par la recherche sur themoviedb, present ou non dans le catalogue.
 */
public class AddVod {
    private final int imdbid;
    private final String title;
    private final String urlJaquette;
    private final String videoUrl;

    public AddVod(int imdbid, String title, String urlJaquette, String videoUrl) {
        this.imdbid = imdbid;
        this.title = title;
        this.urlJaquette = urlJaquette;
        this.videoUrl = videoUrl;
    }

    /**
     * La reponse ne porte que l'id themoviedb, qui sert donc aussi d'id de l'entree.
     */
    public int getId() {
        return imdbid;
    }

    public int getImdbid() {
        return imdbid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlJaquette() {
        return urlJaquette;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Vrai quand le film est deja au catalogue (meme id themoviedb qu'une vod de VodList).
     */
    public boolean ifPresent() {
        return VodList.ImdbidExist(imdbid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AddVod)) return false;
        AddVod that = (AddVod) o;
        return imdbid == that.imdbid && Objects.equals(title, that.title)
                && Objects.equals(urlJaquette, that.urlJaquette) && Objects.equals(videoUrl, that.videoUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(imdbid, title, urlJaquette, videoUrl);
    }

    @Override
    public String toString() {
        return "AddVod{" +
                "imdbid=" + imdbid +
                ", title='" + title + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }
}
