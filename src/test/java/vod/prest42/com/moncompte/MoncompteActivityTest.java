/*
 * Drives the account screen, a leanback guided step, against the test server. setUp resets the
 * server, signs in with CAROL and opens MoncompteActivity, and each test then clicks or edits
 * actions by id. row scrolls the actions or buttons grid to an action and returns its view holder,
 * and click and edit build on it. carol reads one field of the account back from the server, so
 * each assertion checks what was actually stored. ChoixFondActivityTest reuses the same static
 * helpers.
 */
package vod.prest42.com.moncompte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.control;
import static vod.prest42.com.TestSupport.waitFor;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.leanback.widget.VerticalGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vod.prest42.com.commun.MyApplication;

/** Mon compte, and its password and parental code steps, as carol. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class MoncompteActivityTest {
    /**
     * The session key of the test account. carol() also passes it to the control endpoint to read
     * that account.
     */
    static final String CAROL = "KCO-CAROL-9e1b";

    private MoncompteActivity activity;

    @Before
    public void setUp() {
        control("reset");
        MyApplication.session.saveKCO(CAROL);
        activity = Robolectric.setupActivity(MoncompteActivity.class);
    }

    @Test
    public void fieldsShownEditsPostedNewsletterToggledAndClose() {
        GuidedStepSupportFragment f = step();
        // Ids 101, 102 and 103 edit nom, prenom and email, as the server reads below show. Id 106
        // toggles newsletter.
        assertEquals("carol", f.findActionById(100).getDescription());
        assertEquals("Petit", f.findActionById(101).getDescription());
        assertEquals("carol@vod.example", f.findActionById(103).getDescription());
        assertFalse(f.findActionById(106).isChecked());

        edit(f, 101, "Dupont");
        // The save is asynchronous, so the test waits for the toast before reading the server.
        waitFor(() -> "Nom enregistré".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Dupont", carol("nom"));
        assertEquals("Dupont", f.findActionById(101).getDescription());
        edit(f, 102, "Caro");
        waitFor(() -> "Caro".equals(carol("prenom")));

        edit(f, 103, "caro@vod.example");
        waitFor(() -> "Email mis à jour".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("caro@vod.example", carol("email"));
        // An address already used by another account is refused. After the error toast the
        // description goes back to the last saved address, and the server keeps that address too.
        edit(f, 103, "alice@vod.example");
        waitFor(() -> "Erreur : Adresse déjà utilisée".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "caro@vod.example".contentEquals(f.findActionById(103).getDescription()));
        assertEquals("caro@vod.example", carol("email"));

        // Each click flips the checkbox and sends the new state, so two clicks give true, then
        // false.
        click(f, 106);
        waitFor(() -> "true".equals(carol("newsletter")));
        click(f, 106);
        waitFor(() -> "false".equals(carol("newsletter")));

        // Clicking action -5 finishes the activity.
        click(f, -5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordAndParentalCodeChecksThenSaveAndBack() {
        // Action 104 opens ChangePasswordFragment. There, 1 and 2 are the two fields and 3
        // submits.
        click(step(), 104);
        GuidedStepSupportFragment pass = step();
        assertTrue(pass instanceof ChangePasswordFragment);
        // The checks run on the device in order: length first, since 5 characters is below the
        // minimum of 6, then equality. Neither check waits for the server, so the toast is read at
        // once.
        edit(pass, 1, "abc12");
        edit(pass, 2, "abc12");
        click(pass, 3);
        assertEquals("Mot de passe trop court (min 6)", ShadowToast.getTextOfLatestToast());
        edit(pass, 1, "secret99");
        click(pass, 3);
        assertEquals("Les mots de passe ne correspondent pas", ShadowToast.getTextOfLatestToast());
        edit(pass, 2, "secret99");
        click(pass, 3);
        // A valid submit saves on the server and pops back to MonCompteFragment.
        waitFor(() -> step() instanceof MonCompteFragment);
        assertEquals("secret99", carol("password"));
        assertEquals("Mot de passe modifié !", ShadowToast.getTextOfLatestToast());

        // Action 105 opens the parental code step, with fields 1 to 3 and submit 4. A confirmation
        // in field 3 that differs from field 2 is refused without a wait.
        click(step(), 105);
        GuidedStepSupportFragment code = step();
        edit(code, 1, "4321");
        edit(code, 2, "1111");
        edit(code, 3, "2222");
        click(code, 4);
        assertEquals("La confirmation ne correspond pas", ShadowToast.getTextOfLatestToast());
        edit(code, 3, "1111");
        click(code, 4);
        waitFor(() -> step() instanceof MonCompteFragment);
        // The value stored is the one typed in field 2.
        assertEquals("1111", carol("parental"));
        assertEquals("Code parental mis à jour", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromAStepReturnsToTheAccountMenuThenCloses() {
        click(step(), 104);
        assertTrue(step() instanceof ChangePasswordFragment);
        // Back from a sub-step pops to MonCompteFragment. Idling lets the fragment transaction
        // finish before step() is read.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step() instanceof MonCompteFragment);
        assertFalse(activity.isFinishing());
        // Back on the root step closes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private GuidedStepSupportFragment step() {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    /**
     * The field must exist in the server record. opt gives null for a missing key, and toString
     * would then throw.
     */
    static String carol(String field) {
        return control("user?key=" + CAROL).opt(field).toString();
    }

    /** The row (or button) of an action, brought into view. */
    static GuidedActionsStylist.ViewHolder row(GuidedStepSupportFragment f, long id) {
        // A negative position means the id is not among the main actions, so it is looked up among
        // the button actions, which have their own stylist and grid.
        int pos = f.findActionPositionById(id);
        GuidedActionsStylist stylist = pos >= 0 ? f.getGuidedActionsStylist() : f.getGuidedButtonActionsStylist();
        pos = pos >= 0 ? pos : f.findButtonActionPositionById(id);
        VerticalGridView grid = stylist.getActionsGridView();
        // Selecting the position scrolls it into view. After idling, the holder exists, which
        // findViewHolderForAdapterPosition needs for a row that was off screen.
        grid.setSelectedPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return (GuidedActionsStylist.ViewHolder) grid.findViewHolderForAdapterPosition(pos);
    }

    static void click(GuidedStepSupportFragment f, long id) {
        row(f, id).itemView.performClick();
        // Idles so the click's work on the main thread is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the field's editor as a click does, types the text and confirms with the IME. */
    static void edit(GuidedStepSupportFragment f, long id, String text) {
        GuidedActionsStylist.ViewHolder vh = row(f, id);
        // Only a row not yet editing is clicked, so edit works whether or not the row is already
        // open.
        if (!vh.isInEditing()) {
            vh.itemView.performClick();
        }
        TextView field = vh.getEditableDescriptionView();
        field.setText(text);
        // The IME next action commits the typed text as the keyboard would, and that commit is
        // what triggers the save.
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
