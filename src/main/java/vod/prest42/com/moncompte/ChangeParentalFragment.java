/*
 * Leanback guided-step form for changing the parental code. It has three masked numeric fields
 * (current, new and confirmation) plus Validate and Cancel buttons. On Validate the new code must
 * equal the confirmation. The values are then posted as JSON to the account endpoint for the
 * session's KCO. A response pops the fragment off the back stack, while a network error leaves it
 * open with a toast.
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

public class ChangeParentalFragment extends GuidedStepSupportFragment {

    /**
     * These IDs identify the fields and the button in findActionById and onGuidedActionClicked.
     * They must differ from each other and from GuidedAction.ACTION_ID_CANCEL.
     */
    private static final long ID_OLD = 1;
    private static final long ID_NEW = 2;
    private static final long ID_CONF = 3;
    private static final long ID_VALIDATE = 4;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("Code Parental", "Modifier votre code", 
                           "Laissez vide pour désactiver le code.", null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // descriptionEditable makes the description the input field, so the typed code is read
        // back with getDescription(). NUMBER_VARIATION_PASSWORD masks the digits.
        actions.add(new GuidedAction.Builder(getContext()).id(ID_OLD).title("Code actuel").description("").editInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD).descriptionEditable(true).build());
        actions.add(new GuidedAction.Builder(getContext()).id(ID_NEW).title("Nouveau code").description("").editInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD).descriptionEditable(true).build());
        actions.add(new GuidedAction.Builder(getContext()).id(ID_CONF).title("Confirmer le code").description("").editInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD).descriptionEditable(true).build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(ID_VALIDATE).title("Valider").build());
        actions.add(new GuidedAction.Builder(getContext()).id(GuidedAction.ACTION_ID_CANCEL).title("Annuler").build());
    }

    @Override
    public void onGuidedActionClicked(@NonNull GuidedAction action) {
        if (action.getId() == ID_VALIDATE) {
            // A field the user never edited returns the initial description, an empty string.
            String old = findActionById(ID_OLD).getDescription().toString();
            String newVal = findActionById(ID_NEW).getDescription().toString();
            String conf = findActionById(ID_CONF).getDescription().toString();

            // Only the new code and its confirmation are compared here; the current code goes to
            // the server unchecked. Two empty fields are equal, so an empty new code passes, which
            // the guidance text describes as turning the code off.
            if (!newVal.equals(conf)) {
                showToast("La confirmation ne correspond pas");
                return;
            }

            saveParental(old, newVal);
        } else if (action.getId() == GuidedAction.ACTION_ID_CANCEL) {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Posts newcodeP1 as the current code, newcodeP2 and newcodeP3 as the new code (already equal
     * to the confirmation), plus ss=1, to moncompte-rec with the session's KCO in the query
     * string.
     */
    private void saveParental(String old, String newVal) {
        String url = MyApplication.urlapi + "moncompte-rec/?KCO=" + MyApplication.session.getKCO();

        JSONObject json = new JSONObject();
        try {
            json.put("newcodeP1", old);
            json.put("newcodeP2", newVal);
            json.put("newcodeP3", newVal);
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
                showToast("Code parental mis à jour");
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
