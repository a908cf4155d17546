/*
 * Drives the TV home screen with the television qualifier. openHome signs in with signInAlice,
 * builds and resumes Activity, and waits until the browse Fragment has an adapter, so each test
 * starts from built rows. The tests read that adapter through the LeanbackRows helpers to check
 * the row contents, the rebuild decided on resume, the search-orb menu with its key navigation,
 * the screen each card opens and card rebinding. The last test covers VodList reloading after a
 * refused fetch. Tests share state through statics such as Fragment.recharge and
 * MyApplication.session.
 */
package vod.prest42.com.commun.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.LeanbackRows.*;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import vod.prest42.com.R;
import vod.prest42.com.TestSupport;
import vod.prest42.com.chaines.Chaine;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.InscriptionActivity;
import vod.prest42.com.moncompte.MoncompteActivity;
import vod.prest42.com.series.SeriesDetailsActivity;
import vod.prest42.com.vods.DetailsActivity;
import vod.prest42.com.vods.SagaActivity;
import vod.prest42.com.vods.SuggereActivity;
import vod.prest42.com.vods.VodList;

/** The home rows, the search-orb menu, the cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class HomeTest {
    /**
     * Kept so that a test can pause and resume this same activity, which is when the home decides
     * whether to rebuild its rows.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    private Fragment home;

    @Before
    public void openHome() {
        signInAlice();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        home = (Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // The adapter can still be null right after setup, so every test waits for it before
        // reading any row.
        idleUntil(() -> home.getAdapter() != null);
    }

    @Test
    public void homeRowsFollowTheCatalogueAndRechargeRebuildsThemFromCache() {
        // One string per adapter entry, in adapter order, as rows() renders it. Counting the two
        // "-" entries puts Sagas at index 7, the index cardsOpenTheirScreens uses.
        assertEquals(Arrays.asList("CHAINES TV: Canal Démo, Canal Jazz", "-", "SERIES: ALL, Les Veilleurs", "-",
                "FAVORITS: Brume sur Lyon", "Reprendre: Le Dernier Phare", "Nouveautés: Le Dernier Phare, Brume sur Lyon, Coeur de Pierre",
                "Sagas: La Trilogie du Nord, Les Chroniques d'Ambre, La Trilogie du Nord : L'Éveil",
                "Policiers: Le Dernier Phare, Brume sur Lyon"), rows(home.getAdapter())); // keys "10", "9" come in that order
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        Object built = home.getAdapter();
        // assertSame checks object identity, so passing proves that no new adapter was built on
        // this resume.
        controller.pause().resume(); // within 12 h the rows stay
        assertSame(built, home.getAdapter());

        // Only the cached movie 2 loses its flag and the server is not told, so a FAVORITS row
        // missing after the rebuild can only come from the cache.
        VodList.getMovieById(2).setIsFavorit(false); // in the cache only, as the details screen does, then
        // The static flag forces a rebuild on the next resume even inside the window where the
        // rows would otherwise stay.
        Fragment.recharge = true;
        controller.pause().resume();
        assertNotSame(built, home.getAdapter());
        assertFalse(rows(home.getAdapter()).toString().contains("FAVORITS")); // rebuilt from the cache
        // The rebuild clears the flag, so later resumes keep their rows and the flag does not
        // carry into other tests.
        assertFalse(Fragment.recharge);
    }

    @Test
    public void searchOrbShowsTheMenuWhoseButtonsAndKeysWork() {
        View menu = activity.findViewById(R.id.layout_search_menu);
        View suggest = activity.findViewById(R.id.btn_menu_search);
        View account = activity.findViewById(R.id.btn_menu_moncompte);
        View add = activity.findViewById(R.id.btn_menu_addcompte);

        home.getTitleViewAdapter().getSearchAffordanceView().performClick();
        // Without this layout pass the key events below would reach no focused view.
        shadowOf(Looper.getMainLooper()).idle(); // layout: keys reach a focused view that has bounds
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Trace: focus starts on suggest. RIGHT goes to account, RIGHT to add and LEFT back to
        // account. On the fourth pass keys has no entry left, so DPAD_DOWN is sent, and that hides
        // the menu.
        List<View> focus = Arrays.asList(suggest, account, add, account);
        int[] keys = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT};
        for (int i = 0; i < focus.size(); i++) {
            assertTrue(focus.get(i).isFocused());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, i < keys.length ? keys[i] : KeyEvent.KEYCODE_DPAD_DOWN));
        }
        assertEquals(View.GONE, menu.getVisibility());

        // The buttons are clicked while the menu is GONE. performClick does not check visibility,
        // so each button still starts its screen.
        suggest.performClick();
        opened(activity, SuggereActivity.class);
        account.performClick();
        opened(activity, MoncompteActivity.class);
        add.performClick();
        opened(activity, InscriptionActivity.class);

        home.getTitleViewAdapter().getSearchAffordanceView().requestFocus(); // the orb's focus shows it too
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Back while the menu shows only hides it. The activity stays open.
        activity.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cardsOpenTheirScreens() {
        // Indices follow the same order as rows() above: 0 is the channels, 2 the series and 7 the
        // sagas.
        List<Object> rows = items(home.getAdapter());
        // Card 1 of the channel row is the second channel. It starts the player with the values
        // assertPlayer checks.
        click(home.getOnItemViewClickedListener(), rows.get(0), 1, activity);
        assertPlayer(activity, "CHAINE", "2", 0);
        // Card 0 of the series row is the ALL entry, which opens the series search screen. Card 1
        // opens the details of one series.
        click(home.getOnItemViewClickedListener(), rows.get(2), 0, activity);
        opened(activity, vod.prest42.com.series.SearchActivity.class);
        click(home.getOnItemViewClickedListener(), rows.get(2), 1, activity);
        assertEquals("Les Veilleurs", title(opened(activity, SeriesDetailsActivity.class).getSerializableExtra("Serie")));
        // The Sagas row mixes kinds. Card 0 opens SagaActivity with a Saga extra, and card 2 opens
        // DetailsActivity with a Movie extra.
        click(home.getOnItemViewClickedListener(), rows.get(7), 0, activity);
        assertEquals("La Trilogie du Nord", title(opened(activity, SagaActivity.class).getSerializableExtra("Saga")));
        click(home.getOnItemViewClickedListener(), rows.get(7), 2, activity);
        assertEquals("La Trilogie du Nord : L'Éveil", title(opened(activity, DetailsActivity.class).getSerializableExtra("Movie")));
    }

    @Test
    public void aRecycledChannelCardShowsTheNewChannelEvenWithoutImage() {
        // The row's own presenter builds a card outside any list, so recycling can be replayed by
        // hand: bind, unbind, then bind a different item.
        ListRow chaines = (ListRow) home.getAdapter().get(0);
        Presenter cards = chaines.getAdapter().getPresenter(chaines.getAdapter().get(0));
        Presenter.ViewHolder card = cards.onCreateViewHolder(new FrameLayout(activity));
        cards.onBindViewHolder(card, chaines.getAdapter().get(0));
        cards.onUnbindViewHolder(card);
        // A Chaine with a title and no image. The rebound card must show this title and not the
        // one from the earlier bind.
        Chaine sansImage = new Chaine();
        sansImage.setTitle("Canal Sans Image");
        cards.onBindViewHolder(card, sansImage);
        assertEquals("Canal Sans Image", ((ImageCardView) card.view).getTitleText());
    }

    @Test
    public void aFailedCatalogueLoadIsFetchedAgainAndARandomFilmComesFromIt() {
        // Drops the loaded catalogue so that the next getList has to fetch it.
        VodList.reloadList();
        MyApplication.session.saveKCO("KCO-INCONNU"); // refused: no catalogue
        // With an unknown key the server returns no catalogue and getList throws.
        assertThrows(RuntimeException.class, VodList::getList);
        MyApplication.session.saveKCO(TestSupport.KCO);
        // Passing needs a fresh fetch after the refusal. The size check confirms the full 6-film
        // catalogue is loaded.
        assertNotNull(VodList.getMovieAleatoire());
        assertEquals(6, VodList.getList().size());
    }
}
