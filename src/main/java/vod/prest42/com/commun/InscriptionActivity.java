/*
 * Offers a form that creates an account from a pseudo and an email. After a local check that both
 * fields are filled, performRegistration builds a JSON body with "newPseudo" and "newEmail". It
 * sends that body to the adduser endpoint with the current session KCO, using
 * Utils.sendHttpPostRequestAsync. Both callbacks switch back to the UI thread. Success shows a
 * toast and closes the activity; an error restores the button and shows a toast.
 */
package vod.prest42.com.commun;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.R;

public class InscriptionActivity extends FragmentActivity {

    private EditText editPseudo, editEmail;
    private Button btnRegister;
    private ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);

        editPseudo = findViewById(R.id.editUserNom);
        editEmail = findViewById(R.id.editEmail);
        btnRegister = findViewById(R.id.btnRegister);
        loader = findViewById(R.id.loader);

        btnRegister.setOnClickListener(v -> performRegistration());
    }

    private void performRegistration() {
        String pseudo = editPseudo.getText().toString().trim();
        String email = editEmail.getText().toString().trim();

        if (pseudo.isEmpty() || email.isEmpty()) {
            Toast.makeText(this, "Tous les champs sont obligatoires", Toast.LENGTH_SHORT).show();
            return;
        }

        loader.setVisibility(View.VISIBLE);
        // The button stays hidden until the error callback restores it; on success the activity
        // closes instead.
        btnRegister.setVisibility(View.GONE);

        // Construction de l'URL
        String URL = MyApplication.urlapi + "adduser/?KCO=" + MyApplication.session.getKCO();

        JSONObject json = new JSONObject();
        // org.json throws here only for a null key or a non-finite number, so these two string
        // puts reach the catch only in theory.
        try {
            json.put("newPseudo", pseudo);
            json.put("newEmail", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Requête POST asynchrone
        Utils.sendHttpPostRequestAsync(URL, json.toString(), new Utils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // On repasse sur le thread UI pour les Toasts et l'arrêt du loader
                runOnUiThread(() -> {
                    // showToast posts through runOnUiThread again, and on the UI thread that runs
                    // right away.
                    showToast("Inscription réussie !");
                    loader.setVisibility(View.GONE);
                    // On ferme l'activité
                    finish();
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(() -> {
                    loader.setVisibility(View.GONE);
                    btnRegister.setVisibility(View.VISIBLE);
                    showToast("Erreur lors de la création du compte.");
                });
            }
        });
    }

    private void showToast(String text) {
        // Can be called from any thread, since the toast is always posted to the UI thread.
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }
}
