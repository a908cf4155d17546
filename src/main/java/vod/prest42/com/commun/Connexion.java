/*
 * Serves as the login screen. On API 33 and later onCreate first asks for notification permission,
 * and only once per install. It then initializes Firebase and, if the session already holds a KCO,
 * goes straight to the main activity without showing a layout. Otherwise it shows the form.
 * performLogin sends the username and password as a JSON POST through Volley. On success the
 * returned "key" is saved as the session KCO; on failure the form comes back.
 */
package vod.prest42.com.commun;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.R;

public class Connexion extends FragmentActivity {

    private EditText editUser, editPass;
    private Button btnLogin;
    private ProgressBar loader;
    /** One queue for every login attempt of this screen, stopped with it. */
    private RequestQueue queue;
    /**
     * A fixed endpoint, unlike the other requests, which build on MyApplication.urlapi.
     */
    private final String API_LOGIN = "https://vod.example/wp-json/app-auth/v1/login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gestion des permissions uniquement si l'API est >= 33
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This runs before the session check, so the permission dialog can appear even when
            // the screen leaves at once for the dashboard.
            checkAndRequestNotificationPermission();
        }

        // Initialisation Firebase (reste commun à toutes les versions)
        FirebaseApp.initializeApp(this);

        // Vérification session
        if (MyApplication.session.getKCO() != null) {
            // No layout is set on this path, so the view fields stay null and performLogin is
            // never wired up.
            goToDashboard();
        } else {
            setContentView(R.layout.activity_connexion);
            editUser = findViewById(R.id.editUsername);
            editPass = findViewById(R.id.editPassword);
            btnLogin = findViewById(R.id.btnLogin);
            loader = findViewById(R.id.loader);

            btnLogin.setOnClickListener(v -> performLogin());
        }
    }

    private void checkAndRequestNotificationPermission() {
        // On utilise les préférences pour vérifier si on a déjà demandé la permission
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // Once the flag is true, the dialog is never requested again from here, even if the user
        // denied it.
        boolean alreadyAsked = prefs.getBoolean("asked_notification_permission", false);

        // Si on n'a pas eu la permission ET qu'on ne l'a jamais demandée
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (!alreadyAsked) {
                // Marquer comme "demandé" dans les préférences pour ne plus jamais le faire
                prefs.edit().putBoolean("asked_notification_permission", true).apply();

                // Lancer la demande
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }
    }

    private void performLogin() {
        // Both values are trimmed, so a field of only spaces counts as empty, and leading or
        // trailing spaces in the password are not sent.
        String user = editUser.getText().toString().trim();
        String pass = editPass.getText().toString().trim();

        if (user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, "Remplissez tous les champs", Toast.LENGTH_SHORT).show();
            return;
        }

        // Démarrer le loading
        loader.setVisibility(View.VISIBLE);
        // Hiding the button stops a second submit while the request is pending. Every path except
        // success shows it again.
        btnLogin.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", pass);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                API_LOGIN,
                new JSONObject(params),
                response -> {
                    // Volley delivers callbacks on the main thread, so views are touched here
                    // directly.
                    loader.setVisibility(View.GONE);
                    try {
                        // A body without "success" or "key" throws JSONException. The catch then
                        // restores the button without a toast.
                        if (response.getBoolean("success")) {
                            String kco = response.getString("key");
                            // The saved key becomes the session KCO that other requests, such as
                            // ChaineList's, send as a query parameter.
                            MyApplication.session.saveKCO(kco);
                            goToDashboard();
                        } else {
                            btnLogin.setVisibility(View.VISIBLE);
                            Toast.makeText(this, "Erreur de connexion", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        btnLogin.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    loader.setVisibility(View.GONE);
                    btnLogin.setVisibility(View.VISIBLE);
                    // If the error has no message, the toast reads "Erreur serveur: null".
                    Toast.makeText(this, "Erreur serveur: " + error.getMessage(), Toast.LENGTH_LONG).show();
                }
        );

        // Envoi de la requête
        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    private void goToDashboard() {
        Utils.launchMainActivity(this);
        // finish removes the login screen from the back stack, so Back does not return to it.
        finish();
    }
}
