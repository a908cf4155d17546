/*
 * Launches UniversalPlayerActivity with MEDIA_TYPE, MEDIA_ID and START_TIME extras for films,
 * trailers, episodes and channels. It checks playback, the title, the stream request that
 * Lecture.flux exposes, the buttons and the API calls that result. Each controller is kept in
 * ecrans so tearDown can pause, stop and destroy it, and no screen stays alive into the next test.
 * enLecture and jusqua poll because the source arrives asynchronously and the player starts after
 * it.
 */
package vod.prest42.com.commun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.KCO;
import static vod.prest42.com.TestSupport.control;
import static vod.prest42.com.TestSupport.requests;
import static vod.prest42.com.commun.Lecture.flux;
import static vod.prest42.com.commun.Lecture.icone;
import static vod.prest42.com.commun.Lecture.jusqua;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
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

/** The player of films, trailers, episodes and channels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television", shadows = Lecture.ShadowAudioTrackTempsReel.class)
public class UniversalPlayerActivityTest {
    /**
     * Controllers are kept in launch order. A test that ends a screen itself removes it from the
     * list so tearDown does not destroy it twice.
     */
    private final List<ActivityController<UniversalPlayerActivity>> ecrans = new ArrayList<>();

    @Before
    public void setUp() {
        // The counts and first entries read below assume the request log and user data start from
        // this reset.
        control("reset");
        MyApplication.session.saveKCO(KCO);
    }

    @After
    public void tearDown() {
        for (ActivityController<UniversalPlayerActivity> c : ecrans) c.pause().stop().destroy();
    }

    /** Started as DetailsFragment, the JS bridge and the channel cards start it. */
    private UniversalPlayerActivity lance(String type, String id, long debut) {
        // START_TIME is in milliseconds: a start of 4000 is checked against a position between
        // 4000 and 6000.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniversalPlayerActivity.class)
                .putExtra("MEDIA_TYPE", type).putExtra("MEDIA_ID", id).putExtra("START_TIME", debut);
        // setup() runs the whole launch through resume and visible, so loading starts at once.
        ecrans.add(Robolectric.buildActivity(UniversalPlayerActivity.class, intent).setup());
        return ecrans.get(ecrans.size() - 1).get();
    }

    private static ExoPlayer lecteur(UniversalPlayerActivity a) {
        return Lecture.lecteur(a, R.id.player_view);
    }

    private static void enLecture(UniversalPlayerActivity a) {
        // Both checks are needed, because READY is also reached while paused.
        jusqua(() -> lecteur(a) != null && lecteur(a).getPlaybackState() == Player.STATE_READY && lecteur(a).isPlaying());
    }

    private static String titre(UniversalPlayerActivity a) {
        return ((TextView) a.findViewById(R.id.PlayerTitre)).getText().toString();
    }

    @Test
    public void filmRepriseAvecLaCleEtSesBoutons() throws Exception {
        UniversalPlayerActivity a = lance("VOD", "1", 4000L);
        enLecture(a);
        ExoPlayer p = lecteur(a);

        // The first /api/vod/ request asks for id 1, the MEDIA_ID that was given.
        assertEquals("1", requests("/api/vod/").getJSONObject(0).getJSONObject("query").getString("id"));
        assertEquals("Le Dernier Phare", titre(a));
        // The stream request for a film must carry the session key and the expected referer.
        JSONObject f = flux("vod");
        assertEquals(KCO, f.getString("kco"));
        assertEquals("https://cloud.videoproxy.example/", f.getString("referer"));
        long debut = p.getCurrentPosition();
        // Playback started at 4000 ms, and up to two seconds may have passed before this read.
        assertTrue(debut >= 4000 && debut < 6000);

        a.findViewById(R.id.exo_avance).performClick();
        // Forward moves at least 10 s, from about 4000 ms to at least 14000 ms.
        assertTrue(p.getCurrentPosition() >= debut + 10_000);
        a.findViewById(R.id.exo_recul).performClick();
        a.findViewById(R.id.exo_recul).performClick();
        // Two rewinds must bring the position from at least 14000 ms back under one second.
        assertTrue(p.getCurrentPosition() < 1000);

        a.findViewById(R.id.exo_play).performClick();
        assertEquals(false, p.isPlaying());
        // Pausing swaps the button to the play drawable. The second click only checks
        // playWhenReady, since buffering may delay isPlaying.
        assertEquals(R.drawable.btn_play_selector, icone(a.findViewById(R.id.exo_play)));
        a.findViewById(R.id.exo_play).performClick();
        assertTrue(p.getPlayWhenReady());

        View favori = a.findViewById(R.id.exo_favorit);
        // Film 1 starts out of the favourites, and the icon flips on click before the server
        // answers.
        assertEquals(R.drawable.btn_nofavorit_selector, icone(favori));
        favori.performClick();
        assertEquals(R.drawable.btn_yesfavorit_selector, icone(favori));
        jusqua(() -> requests("/api/favoris").length() == 1);
        JSONObject envoi = new JSONObject(requests("/api/favoris").getJSONObject(0).getString("body"));
        assertEquals("add", envoi.getString("method"));
        assertEquals("VOD", envoi.getString("type"));
        // The user's VOD favourites become [2,1], with 1 added after the 2 already stored.
        assertEquals("[2,1]", control("user?key=" + KCO).getJSONObject("favoris").getJSONArray("VOD").toString());
    }

    /**
     * The position is saved every 7 s of video, from the frame times the video renderer gives the
     * listener (the stand-in's streams are audio: Robolectric renders no frame); restart saves 0.
     */
    @Test
    public void positionEnregistreeToutesLesSeptSecondes() throws Exception {
        UniversalPlayerActivity a = lance("VOD", "1", 4000L);
        enLecture(a);
        VideoFrameMetadataListener images = Lecture.ecouteurImages(lecteur(a));
        Format format = new Format.Builder().build();
        // Frame times are in microseconds, hence ms * 1000. 11001 is saved, being 7001 after the
        // start at 4000, and 18002 is saved, being 7001 after 11001. 9000, 12000 and 18001 are
        // skipped because 18001 is exactly 7000 after 11001, so the gap must exceed 7000.
        for (long ms : new long[]{9_000, 11_001, 12_000, 18_001, 18_002}) {
            images.onVideoFrameAboutToBeRendered(ms * 1000, 0, format, null);
        }
        // Going back to the start triggers a third save with position 0.
        a.findViewById(R.id.exo_debut).performClick();
        assertTrue(lecteur(a).getCurrentPosition() < 1000);
        jusqua(() -> requests("/api/tact").length() == 3);
        JSONArray envois = requests("/api/tact");
        long[] attendus = {11_001, 18_002, 0};
        for (int i = 0; i < 3; i++) {
            JSONObject envoi = new JSONObject(envois.getJSONObject(i).getString("body"));
            assertEquals(attendus[i], envoi.getLong("tact"));
            assertEquals(1, envoi.getInt("id"));
        }
        // The stored position for film 1 ends at 0, so the last save wins.
        assertEquals(0, control("user?key=" + KCO).getJSONObject("positions").getInt("1"));
    }

    @Test
    public void episodeSuivantParSonBoutonEtEnFinDeLecture() throws Exception {
        UniversalPlayerActivity a = lance("SERIE", "111", 0L);
        enLecture(a);
        assertEquals("Les Veilleurs - Saison 1 - Épisode 1", titre(a));
        assertEquals(KCO, flux("episode").getString("kco"));
        // The next-episode button is not visible at once, hence the poll.
        jusqua(() -> a.findViewById(R.id.exo_suivant).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.exo_suivant).performClick();
        Intent suivant = shadowOf(a).getNextStartedActivity();
        assertEquals("112", suivant.getStringExtra("MEDIA_ID"));
        // The next episode is asked to start from 0.
        assertEquals(0L, suivant.getLongExtra("START_TIME", -1));
        assertTrue(a.isFinishing());

        // Starting episode 112 at 18000 ms lets playback reach its end. That finishes the screen
        // and starts 121 without any click.
        UniversalPlayerActivity b = lance("SERIE", "112", 18_000L);
        jusqua(b::isFinishing);
        assertEquals("121", shadowOf(b).getNextStartedActivity().getStringExtra("MEDIA_ID"));

        UniversalPlayerActivity dernier = lance("SERIE", "122", 18_000L);
        jusqua(dernier::isFinishing);
        // After 122 nothing is started and the next button is hidden.
        assertNull(shadowOf(dernier).getNextStartedActivity());
        assertEquals(View.GONE, dernier.findViewById(R.id.exo_suivant).getVisibility());
    }

    @Test
    public void bandeAnnonceEtChaineSansEnregistrementDePosition() throws Exception {
        UniversalPlayerActivity ba = lance("VOD-BA", "1", 0L);
        enLecture(ba);
        assertEquals("Le Dernier Phare - bande annonce", titre(ba));
        assertEquals(KCO, flux("trailer").getString("kco"));
        // Trailers get no frame listener, so no position is ever saved for them.
        assertNull(Lecture.ecouteurImages(lecteur(ba)));

        UniversalPlayerActivity chaine = lance("CHAINE", "1", 0L);
        enLecture(chaine);
        assertEquals("Canal Démo", titre(chaine));
        JSONObject f = flux("live");
        assertEquals(KCO, f.getString("kco"));
        assertEquals("https://cloud.videoproxy.example/", f.getString("referer"));
        assertNull(Lecture.ecouteurImages(lecteur(chaine)));
        // Channels show neither the favourite button nor the restart button.
        assertEquals(View.GONE, chaine.findViewById(R.id.exo_favorit).getVisibility());
        assertEquals(View.GONE, chaine.findViewById(R.id.exo_debut).getVisibility());
    }

    /** Forward beyond what is loaded (a slow line), a source the server lacks, a stream the proxy refuses. */
    @Test
    public void avanceHorsDuTamponSourceVideEtErreurDeLecture() {
        MyApplication.session.saveKCO("KCO-ERIC-3d8c");
        // Under this key film 2 loads slowly, so a 10 s forward is past the loaded part. The toast
        // appears and the position stays below position + 10000.
        UniversalPlayerActivity lent = lance("VOD", "2", 0L);
        enLecture(lent);
        long position = lecteur(lent).getCurrentPosition();
        lent.findViewById(R.id.exo_avance).performClick();
        assertEquals("⏩ Impossible d'avancer plus, la vidéo n'est pas encore chargée", ShadowToast.getTextOfLatestToast());
        assertTrue(lecteur(lent).getCurrentPosition() < position + 10_000);

        MyApplication.session.saveKCO(KCO);
        // Film 2 has no trailer source. The toast is shown and no player is ever created.
        UniversalPlayerActivity sansBa = lance("VOD-BA", "2", 0L);
        jusqua(() -> "Source vidéo vide".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(lecteur(sansBa));

        MyApplication.session.saveKCO("KCO-DORA-5a0e");
        // Under this key the stream answers with an HTTP error. The player error finishes the
        // screen and its code name is shown in the toast.
        UniversalPlayerActivity refuse = lance("VOD", "1", 0L);
        jusqua(refuse::isFinishing);
        assertEquals("Erreur de lecture: ERROR_CODE_IO_BAD_HTTP_STATUS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leftBeforeTheSourceComesMakesNoPlayer() {
        // Delaying /api/vod/ by a second leaves time to stop the screen before the source answers.
        control("slow?path=/api/vod/&seconds=1");
        UniversalPlayerActivity a = lance("VOD", "1", 0L);
        // Removed from ecrans because this test destroys the screen itself.
        ActivityController<UniversalPlayerActivity> ecran = ecrans.remove(0);
        ecran.pause().stop(); // onStop finishes the screen
        AtomicBoolean apres = new AtomicBoolean(); // AsyncTask runs its tasks in turn: the source's result is posted first
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... v) { return null; }
            @Override protected void onPostExecute(Void v) { apres.set(true); }
        }.execute();
        jusqua(apres::get);
        // When this empty task's onPostExecute has run, the source result has been delivered as
        // well, and the stopped screen must still have no player.
        assertNull(lecteur(a));
        ecran.destroy();
    }
}
