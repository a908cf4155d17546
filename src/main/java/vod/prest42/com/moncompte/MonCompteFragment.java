/*
 * Builds the account settings menu from the user record fetched at creation and writes each change
 * back to the server. fetchUserData loads the record into userData, and createActions turns it
 * into read-only, editable, checkbox and link actions. Edited names are saved through saveField,
 * an edited email must first pass verifyEmail, and the newsletter checkbox is saved on click. The
 * link actions open the password step, the parental step or the background grid. Each server write
 * posts one key plus "ss" to moncompte-rec and, on success, mirrors the value into userData.
 */
package vod.prest42.com.moncompte;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

public class MonCompteFragment extends GuidedStepSupportFragment {

    // IDs des actions du menu
    private static final long ID_PSEUDO = 100;
    private static final long ID_NOM = 101;
    private static final long ID_PRENOM = 102;
    private static final long ID_EMAIL = 103;
    private static final long ID_PASS_LINK = 104;
    private static final long ID_PARENTAL_LINK = 105;
    private static final long ID_NEWSLETTER = 106;
    private static final long ID_FOND_LINK = 107;

    /**
     * Null until fetchUserData succeeds; createActions, the email revert and the background link
     * all read from it.
     */
    private JSONObject userData;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("Mon Compte", "Gérez vos informations", "", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The actions are built only here, from the fetched record; if the request or the JSON
        // parse fails, the error is logged and no data actions are set.
        fetchUserData();
    }

    private void fetchUserData() {
        try {
            String url = MyApplication.urlapi + "moncompte-data/?KCO=" + MyApplication.session.getKCO();
            String response = Utils.sendHttpGETRequest(url);
            userData = new JSONObject(response);
            createActions(); // Construit les actions à partir des données reçues
        } catch (Exception e) {
            Log.e("MonCompte", "Erreur fetch", e);
        }
    }

    private void createActions() {
        List<GuidedAction> actions = new ArrayList<>();

        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_PSEUDO)
                .title("Pseudo")
                .description(userData.optString("pseudo"))
                .infoOnly(true).build()); // Non éditable

        // Editable fields start with the stored value as both the shown description and the edit
        // text; optString yields an empty string for a missing key.
        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_NOM)
                .title("Nom")
                .description(userData.optString("nom"))
                .editDescription(userData.optString("nom"))
                .descriptionEditable(true).build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_PRENOM)
                .title("Prénom")
                .description(userData.optString("prenom"))
                .editDescription(userData.optString("prenom"))
                .descriptionEditable(true).build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_EMAIL)
                .title("Email")
                .description(userData.optString("email"))
                .editDescription(userData.optString("email"))
                .descriptionEditable(true).build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_PASS_LINK)
                .title("Modifier le mot de passe").build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_PARENTAL_LINK)
                .title("Modifier le code parental").build());

        // The checkbox state comes from the boolean "newsletter" field, false when that field is
        // absent.
        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_NEWSLETTER)
                .title("Newsletter")
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(userData.optBoolean("newsletter", false)).build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_FOND_LINK)
                .title("Choisir un fond d'écran")
                .build());

        // Affichage simple du code de parrainage (non éditable)
        actions.add(new GuidedAction.Builder(getContext())
                .id(ID_PSEUDO) // Réutilise l'ID du pseudo
                .title("Code de Parrainage")
                .description(userData.optString("parainage"))
                .infoOnly(true)
                .build());

        setActions(actions);
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // ACTION_ID_CANCEL marks the close button in onGuidedActionClicked and must not clash with
        // ids 100 to 107.
        actions.add(new GuidedAction.Builder(getContext()).id(GuidedAction.ACTION_ID_CANCEL).title("Fermer").build());
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // The new text is shown at once; for the email it is only provisional, since verifyEmail
        // may put the stored address back.
        String value = action.getEditDescription().toString();
        action.setDescription(value);

        if (action.getId() == ID_NOM) {
            saveField("newlastname", value, "Nom enregistré");
        }
        else if (action.getId() == ID_PRENOM) {
            saveField("newfirstname", value, "Prénom enregistré");
        }
        else if (action.getId() == ID_EMAIL) {
            verifyEmail(value, action);
        }

        // Edits on any other id are shown but not sent to the server.
        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ID_NEWSLETTER) {
            // The server key is "newletters", and the value is "1" or "0" from the action's
            // current check state.
            saveField("newletters", action.isChecked() ? "1" : "0", "Newsletter mise à jour");
        }
        else if (action.getId() == ID_PASS_LINK) {
            // Both steps are pushed onto the parent fragment manager, whose back stack
            // MoncompteActivity pops one step at a time.
            GuidedStepSupportFragment.add(getParentFragmentManager(), new ChangePasswordFragment());
        }
        else if (action.getId() == ID_PARENTAL_LINK) {
            GuidedStepSupportFragment.add(getParentFragmentManager(), new ChangeParentalFragment());
        }
        else if (action.getId() == ID_FOND_LINK) {
            // Lancement de l'activité dédiée au LeanbackGrid pour le choix du fond
            Intent intent = new Intent(getActivity(), ChoixFondActivity.class);

            // The record stores the background as an array and only its first element is sent; "0"
            // covers a missing record and a missing or empty array. With "idFond": ["4"], the grid
            // opens focused on position 4.
            String currentFond = "0";
            if (userData != null) {
                // Récupération de l'ID du fond actuel pour le marquage initial
                JSONArray arr = userData.optJSONArray("idFond");
                if (arr != null && arr.length() > 0) {
                    currentFond = arr.optString(0, "0");
                }
            }

            intent.putExtra("CURRENT_FOND_ID", currentFond);
            startActivity(intent);
        }
        else if (action.getId() == GuidedAction.ACTION_ID_CANCEL) {
            // Fermer closes the whole activity, not just this step.
            getActivity().finish();
        }
    }

    // --- LOGIQUE MÉTIER ---

    private void verifyEmail(String email, GuidedAction originalAction) {
        // Uri.encode keeps characters of the address such as + or @ from breaking the query
        // string.
        String urlVerif = MyApplication.urlapi + "verifmail/?testMail=" + Uri.encode(email);
        Utils.sendHttpGETRequestAsync(urlVerif, response -> {
            try {
                JSONObject json = new JSONObject(response);
                String html = json.optString("html");

                // The check passes only when the returned HTML contains "green"; otherwise the
                // tags are stripped so the toast shows plain text, e.g. "<b>Adresse invalide</b>"
                // becomes "Adresse invalide".
                if (html.contains("green")) {
                    saveField("newadrsmail", email, "Email mis à jour");
                } else {
                    showToast("Erreur : " + html.replaceAll("<[^>]*>", ""));
                    // Remet l'ancienne valeur si l'email est invalide
                    getActivity().runOnUiThread(() -> {
                        // userData still holds the last saved email, because saveField updates it
                        // only after a successful write, so this restores the value shown before
                        // the edit.
                        originalAction.setDescription(userData.optString("email"));
                        notifyActionChanged(findActionPositionById(ID_EMAIL));
                    });
                }
            } catch (Exception e) { showToast("Erreur vérification"); }
        });
    }

    private void saveField(String key, String value, String msg) {
        // All writes share one endpoint and body shape: a single changed key plus "ss" set to "1".
        String url = MyApplication.urlapi + "moncompte-rec?KCO=" + MyApplication.session.getKCO();
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            json.put("ss", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.sendHttpPostRequestAsync(url, json.toString(), new Utils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The success toast and the local update follow any server response; the response
                // body is not inspected.
                showToast(msg);
                // Mettre à jour l'objet local optionnel
                try {
                    // The local key is the field read back from moncompte-data. Failures here are
                    // ignored.
                    userData.put(key.replace("newlastname", "nom").replace("newfirstname", "prenom").replace("newadrsmail", "email"), value);
                } catch (Exception e) {}
            }
            @Override
            public void onError(Exception e) { showToast("Erreur réseau"); }
        });
    }

    /**
     * Posts the toast to the UI thread so the request callbacks can call it, and drops the message
     * when the fragment is no longer attached to an activity.
     */
    private void showToast(String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            });
        }
    }
}
