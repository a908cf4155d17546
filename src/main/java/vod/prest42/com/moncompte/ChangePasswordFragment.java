/*
 * Leanback guided-step form for changing the account password. It has two masked text fields and
 * Save and Cancel buttons. Save requires at least 6 characters and two matching entries. The
 * password is then posted as JSON to the account endpoint for the session's KCO. A response pops
 * the fragment off the back stack, while a network error leaves it open with a toast.
 */
package vod.prest42.com.moncompte;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public class ChangePasswordFragment extends GuidedStepSupportFragment {
    /**
     * These IDs identify the fields and the button in findActionById and onGuidedActionClicked.
     * They must differ from each other and from GuidedAction.ACTION_ID_CANCEL.
     */
    private static final long ID_PASS1 = 1;
    private static final long ID_PASS2 = 2;
    private static final long ID_VALIDATE = 3;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("Sécurité", "Modifier le mot de passe", 
                           "Saisissez votre nouveau mot de passe.", null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        
        // The typed text becomes the action's description, which onGuidedActionClicked reads back.
        // TYPE_TEXT_VARIATION_PASSWORD masks the characters.
        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_PASS1)
                .title("Nouveau mot de passe")
                .description("")
                .editInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .descriptionEditable(true)
                .build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_PASS2)
                .title("Confirmer le mot de passe")
                .description("")
                .editInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .descriptionEditable(true)
                .build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_VALIDATE)
                .title("Enregistrer")
                .build());
                
        actions.add(new GuidedAction.Builder(getContext())
                .id(GuidedAction.ACTION_ID_CANCEL)
                .title("Annuler")
                .build());
    }

    @Override
    public void onGuidedActionClicked(@NonNull GuidedAction action) {
        if (action.getId() == ID_VALIDATE) {
            // An untouched field yields the initial empty description, which fails the length
            // check below.
            String p1 = findActionById(ID_PASS1).getDescription().toString();
            String p2 = findActionById(ID_PASS2).getDescription().toString();

            // Length is checked before equality, so a short pair gets the too-short message even
            // when the entries differ: "abc" and "abd" give the length message. "abcdef" entered
            // twice passes both checks.
            if (p1.length() < 6) {
                showToast("Mot de passe trop court (min 6)");
            } else if (!p1.equals(p2)) {
                showToast("Les mots de passe ne correspondent pas");
            } else {
                savePassword(p1);
            }
        } else if (action.getId() == GuidedAction.ACTION_ID_CANCEL) {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Sends the password twice, as newpassword1 and newpassword2, with ss=1. Both fields carry the
     * same value because the confirmation was already compared locally.
     */
    private void savePassword(String pass) {
        String url = MyApplication.urlapi + "moncompte-rec/?KCO=" + MyApplication.session.getKCO();
        
        JSONObject json = new JSONObject();
        try {
            json.put("newpassword1", pass);
            json.put("newpassword2", pass);
            json.put("ss", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All UI work in both callbacks goes through runOnUiThread, so the callbacks do not need
        // to run on the main thread.
        Utils.sendHttpPostRequestAsync(url, json.toString(), new Utils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Every call to onResponse is treated as success, and the response body is not
                // read.
                showToast("Mot de passe modifié !");
                // getActivity() is null once the fragment is detached, and then the back stack is
                // left unchanged.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> getParentFragmentManager().popBackStack());
                }
            }
            @Override
            public void onError(Exception e) {
                showToast("Erreur réseau");
            }
            
        });
    }
    
    /**
     * Drops the message when the fragment has no activity.
     */
    private void showToast(String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show());
        }
    }
}
