/*
 * Runs each older player screen in Robolectric against the test server. setUp resets the server,
 * saves the test account's key and reloads the VOD and category lists; each test then starts a
 * screen with lance and waits in enLecture until its player is ready. Checks read the proxy's
 * served streams with flux and the server's user record with control. The class shadow moves the
 * audio head with the clock, so playback positions follow real elapsed time.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vod.prest42.com.TestSupport.KCO;
import static vod.prest42.com.TestSupport.control;
import static vod.prest42.com.TestSupport.requests;
import static vod.prest42.com.commun.Lecture.flux;
import static vod.prest42.com.commun.Lecture.icone;
import static vod.prest42.com.commun.Lecture.jusqua;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vod.prest42.com.R;
import vod.prest42.com.chaines.PlayerChaine;
import vod.prest42.com.commun.tv.Fragment;
import vod.prest42.com.prives.PlayerPrive;
import vod.prest42.com.series.PlayerSerie;
import vod.prest42.com.series.SerieList;
import vod.prest42.com.vods.CathList;
import vod.prest42.com.vods.PlayerBandeannonce;
import vod.prest42.com.vods.PlayerChaineVods;
import vod.prest42.com.vods.PlayerVod;
import vod.prest42.com.vods.Vod;
import vod.prest42.com.vods.VodList;

/** The old player screens, each started by its own intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = Lecture.ShadowAudioTrackTempsReel.class)
public class AnciensLecteursTest {
    /**
     * Controllers of every screen that lance built in this test; tearDown walks this list.
     */
    private final List<ActivityController<? extends Activity>> ecrans = new ArrayList<>();
    /**
     * An empty video format passed along when a test fires frame callbacks by hand.
     */
    private final Format image = new Format.Builder().build();

    @Before
    public void setUp() {
        // Reset comes first so request counts and the user record checked later start from the
        // server's initial data.
        control("reset");
        MyApplication.session.saveKCO(KCO);
        VodList.reloadList();
        CathList.reloadList();
    }

    @After
    public void tearDown() {
        // Each screen goes through pause, stop and destroy, in the order Android's lifecycle
        // requires.
        for (ActivityController<? extends Activity> c : ecrans) c.pause().stop().destroy();
    }

    private <T extends Activity> T lance(Class<T> ecran, Intent intent) {
        // setClass changes the given intent in place to name ecran; setup then runs create, start
        // and resume.
        ActivityController<T> c = Robolectric.buildActivity(ecran, intent.setClass(RuntimeEnvironment.getApplication(), ecran)).setup();
        ecrans.add(c);
        return c.get();
    }

    private static ExoPlayer enLecture(Activity a, int vue) {
        // Fails after 20 s if the player at id vue is never in STATE_READY.
        jusqua(() -> Lecture.lecteur(a, vue) != null && Lecture.lecteur(a, vue).getPlaybackState() == Player.STATE_READY);
        return Lecture.lecteur(a, vue);
    }

    @Test
    public void playerVodRepriseVoteFavoriEtPosition() throws Exception {
        // Film 1 must resume from at least 4000 ms, the position held for it in the server's reset
        // data.
        PlayerVod a = lance(PlayerVod.class, new Intent().putExtra("Movie", VodList.getMovieById(1)));
        ExoPlayer p = enLecture(a, R.id.player_view_vod);
        assertTrue(p.getCurrentPosition() >= 4000);
        assertEquals(1, flux("vod").getInt("id"));

        a.findViewById(R.id.exo_vote).performClick();
        assertEquals(R.drawable.avote, icone(a.findViewById(R.id.exo_vote)));
        a.findViewById(R.id.exo_favorit).performClick();
        assertEquals(R.drawable.btn_yesfavorit_selector, icone(a.findViewById(R.id.exo_favorit)));
        // Frame times are in microseconds: 5_001_000 µs becomes the 5001 ms position asserted
        // below, and the two frames must yield only one /api/tact request.
        Lecture.ecouteurImages(p).onVideoFrameAboutToBeRendered(5_000_000, 0, image, null);
        Lecture.ecouteurImages(p).onVideoFrameAboutToBeRendered(5_001_000, 0, image, null);
        jusqua(() -> requests("/api/tact").length() == 1);
        JSONObject alice = control("user?key=" + KCO);
        assertEquals("[\"V-PHARE\"]", alice.getJSONArray("votes").toString());
        // Favourites are listed with film 1 after film 2.
        assertEquals("[2,1]", alice.getJSONObject("favoris").getJSONArray("VOD").toString());
        assertEquals(5001, alice.getJSONObject("positions").getInt("1"));
        assertEquals(5001, VodList.getMovieById(1).getTact());
        assertTrue(CathList.getMovieById(1000000).getList().toString().contains("\"id\":1"));
        assertTrue(Fragment.recharge);
    }

    @Test
    public void playerChaineVodsLeFilmProgrammeOuRien() throws Exception {
        // Past 15 s into the programme, the test sleeps until 20.5 s would have passed (seek_time
        // 18000 sleeps 2500 ms) and reads the programme again before the screen starts.
        JSONObject programme = new JSONObject(Utils.sendHttpGETRequest(MyApplication.urlapi + "recupvodtv/?key=" + KCO));
        if (programme.getInt("seek_time") > 15_000) {
            Thread.sleep(20_500 - programme.getInt("seek_time"));
            programme = new JSONObject(Utils.sendHttpGETRequest(MyApplication.urlapi + "recupvodtv/?key=" + KCO));
        }
        PlayerChaineVods a = lance(PlayerChaineVods.class, new Intent());
        ExoPlayer p = enLecture(a, R.id.player_view_chainevod);
        assertEquals(programme.getInt("idvod"), flux("vod").getInt("id"));
        assertTrue(p.getCurrentPosition() >= programme.getInt("seek_time"));

        // With a key the server does not know, the screen finds no film, closes itself and shows
        // the toast.
        MyApplication.session.saveKCO("KCO-INCONNU");
        PlayerChaineVods rien = lance(PlayerChaineVods.class, new Intent());
        assertTrue(rien.isFinishing());
        assertEquals("Aucune vidéo trouvée.", ShadowToast.getTextOfLatestToast());
    }

    private static String source(Activity a) {
        return Lecture.lecteur(a, R.id.player_view_serie).getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Episode 111 from uqload to its end, then by the next button voe (112), dood (121), youtube (122), the last. */
    @Test
    public void playerSerieSourcesDecodeesEtEpisodesSuivants() throws Exception {
        SerieList.setupMovies("all");
        PlayerSerie a = lance(PlayerSerie.class, new Intent().putExtra(PlayerSerie.EXTRA_EPISODE_ID, 111)
                .putExtra(PlayerSerie.EXTRA_SERIE_ID, 1).putExtra(PlayerSerie.EXTRA_SAISON_ID, 11)
                .putExtra(PlayerSerie.EXTRA_SAISON_TITLE, "Saison 1").putExtra(PlayerSerie.EXTRA_EPISODE_TITLE, "Épisode 1")
                .putExtra(PlayerSerie.ACT, 18_000L));
        enLecture(a, R.id.player_view_serie);
        JSONObject uqload = flux("episode");
        assertEquals("uqload_session=ep111; ", uqload.getString("cookie"));
        assertEquals("https://uqload.cx/", uqload.getString("referer"));
        assertEquals("https://cloud.videoproxy.example/stream/episode/111.mp4", source(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.exo_progress).getVisibility());

        // Without any click, the player must switch to the source served on port 8100, and that
        // source hides the progress bar.
        jusqua(() -> source(a).startsWith("http://cloud.videoproxy.example:8100/stream/voe"));
        assertEquals(View.GONE, a.findViewById(R.id.exo_progress).getVisibility());
        // For each later episode: wait until the next button shows and the player is ready, click,
        // then wait for that episode's URL; the first keeps its token query.
        for (String suivant : new String[]{"121.mp4?token=dood", "122.mp4"}) {
            jusqua(() -> a.findViewById(R.id.exo_suivant).getVisibility() == View.VISIBLE
                    && Lecture.lecteur(a, R.id.player_view_serie).getPlaybackState() == Player.STATE_READY);
            a.findViewById(R.id.exo_suivant).performClick();
            jusqua(() -> source(a).equals("https://cloud.videoproxy.example/stream/episode/" + suivant));
        }
        ExoPlayer p = enLecture(a, R.id.player_view_serie);
        // One frame at 5001 ms on the last episode sends one /api/tact request, after which both
        // the server and the local series record name episode 122.
        Lecture.ecouteurImages(p).onVideoFrameAboutToBeRendered(5_001_000, 0, image, null);
        jusqua(() -> requests("/api/tact").length() == 1);
        assertEquals(122, control("user?key=" + KCO).getJSONObject("serie_tact").getJSONObject("1").getInt("idepisode"));
        assertTrue(SerieList.getMovieById(1).getTact().contains("\"idepisode\":122"));

        // Seeking near the end of the last episode must make the screen close itself.
        p.seekTo(19_000);
        jusqua(a::isFinishing);
    }

    @Test
    public void lecteursDuFluxDeLeurExtra() throws Exception {
        // Each screen plays the URL of its extra; the id in that URL, such as 2 in live/2.m3u8, is
        // what the proxy records.
        enLecture(lance(PlayerChaine.class, new Intent().putExtra("urlvideochaine", "https://cloud.videoproxy.example/live/2.m3u8")), R.id.player_view_prive);
        assertEquals(2, flux("live").getInt("id"));
        assertEquals("https://cloud.videoproxy.example/", flux("live").getString("referer"));

        enLecture(lance(PlayerPrive.class, new Intent().putExtra("urlvideoprive", "https://cloud.videoproxy.example/stream/vod/3.wav")), R.id.player_view_prive);
        assertEquals(3, flux("vod").getInt("id"));

        Vod film = VodList.getMovieById(1);
        enLecture(lance(PlayerBandeannonce.class, new Intent().putExtra("urlbandeannonce", film.getUrlBa())), R.id.player_view_prive);
        assertEquals(1, flux("trailer").getInt("id"));
    }
}
