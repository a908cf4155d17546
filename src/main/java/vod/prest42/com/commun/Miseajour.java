/*
 * Launch gate for the app: it checks connectivity, probes the API with a HEAD request, then asks
 * an update service for the newest version code for this device's SDK level. If a newer version
 * the device can run exists, it downloads the APK with DownloadManager and polls progress every
 * second. After the completion broadcast it installs the APK if its signing certificate matches
 * the running app, and ten seconds later checks whether the installed version caught up. Otherwise
 * the task is cleared and Connexion opens. The receiver flag and progress runnable are shared by
 * maj, the download callbacks and onDestroy, which undoes both.
 */
package vod.prest42.com.commun;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.R;

public class Miseajour extends FragmentActivity {
    /**
     * Version code announced by the server, set only when the response carries a version object;
     * checkInstall reads it through getLatestVersionFromServer, and it stays 0 if maj never read
     * one.
     */
    private int dernireversion;
    /**
     * Download address taken from the server's urlapk field; it is static, so it outlives this
     * activity instance, and downloadUpdate reads it.
     */
    public static String apkUrl = "";
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue; the completion receiver and the progress poller both
     * match on it.
     */
    private long downloadId;
    /**
     * Created with the activity on the main thread, so the progress runnable posted here runs on
     * that thread and may update views.
     */
    private Handler handler = new Handler();
    private Runnable updateProgressRunnable;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;
    private TextView mTextView1;
    private TextView mTextView2;
    private String urlsiteweb;
    private TextView mTextView3;
    /**
     * 1 while onDownloadComplete is registered, 0 otherwise; onDestroy unregisters only on 1.
     */
    private int unregisterReceiverActive = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createNotificationChannel();
        checkApiAndStart();
    }

    /**
     * True only when an active network exists and reports connected; no active network gives
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reachability probe: a HEAD request to MyApplication.urlapi, run asynchronously by OkHttp.
     * Both callbacks run on an OkHttp thread, so each hops back to the UI thread before touching
     * views; a successful status goes on to the update check, while any other status or an IO
     * error shows the retry screen.
     */
    private void checkApiAndStart() {
        if (!isNetworkAvailable()) {
            showNoInternetUI();
            return;
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(MyApplication.urlapi).head().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> showNoInternetUI());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful()) {
                    runOnUiThread(() -> {
                        Log.d("INIT", "Connexion API OK");
                        lanceMajActivity();
                    });
                } else {
                    runOnUiThread(() -> showNoInternetUI());
                }
            }
        });
    }

    /**
     * maj returns true only when it has started a download; in every other case the task is
     * cleared and Connexion replaces this activity, so back cannot return here.
     */
    private void lanceMajActivity() {
        if (!maj()) {
            Intent intent = new Intent(this, Connexion.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Retry screen: button1 opens Wi-Fi settings and button2 reruns checkApiAndStart, which can
     * land here again. Both buttons are made focusable and button1 takes focus so a remote or
     * D-pad can reach them.
     */
    private void showNoInternetUI() {
        setContentView(R.layout.inactive_internet);
        ((TextView)findViewById(R.id.centered_message)).setText("Veuillez vérifier votre accès internet.");

        Button btn1 = findViewById(R.id.button1);
        Button btn2 = findViewById(R.id.button2);

        btn1.setFocusable(true);
        btn2.setFocusable(true);

        btn1.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        btn2.setOnClickListener(v -> checkApiAndStart());

        btn1.requestFocus();
    }

    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completion broadcasts for other downloads carry a different id and are ignored; a
            // broadcast without an id gives -1.
            long downloadCompletedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadCompletedId == downloadId) {
                // Attendre quelques secondes avant de lancer l'installation
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        installAPK();
                    }
                }, 3000); // Attendre 3000 millisecondes (3 secondes)
                // The poller stops as soon as the download completes, while installation waits
                // three seconds on a separate Handler.
                handler.removeCallbacks(updateProgressRunnable);
            }
        }
    };

    /**
     * Gesture listener that only logs. A fling from x=100 to x=300 logs right and consumes the
     * event; equal start and end x return false.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("BALAYAGE", "clique simple");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e2.getX() > e1.getX()) {
                Log.d("BALAYAGE", "droite");
                return true;
            } else if (e2.getX() < e1.getX()) {
                Log.d("BALAYAGE", "gauche");
                return true;
            }
            return false;
        }
    }

    /**
     * Asks the update service for the latest version code, sending this package, the device SDK
     * level and the variant. Returns true only when a newer version whose minimum SDK the device
     * meets was found and its download started. Returns false when there is no newer version, when
     * the device is too old (after a toast), and when parsing the response throws JSONException.
     */
    private boolean maj() {
        int sdkVersion = Build.VERSION.SDK_INT;

        Log.d("SDK Version de l'Appareil", String.valueOf(sdkVersion));

        // URL de l'API
        String response = Utils.sendHttpGETRequest("https://updates.example/wp-json/gestion-apk/v1/recupversion/?app=vod.prest42.com&act=" + sdkVersion + "&variante=" + this.getAppVersionVariante());

        // Analyser la réponse de l'API et convertir en objet JSON
        try {
            JSONObject jsonObject = new JSONObject(response);

            // Defaults equal the installed version code and the device SDK, so a response without
            // a version key counts as no update.
            int newVersion = this.getAppVersionCode();
            int minimumSdk = Build.VERSION.SDK_INT;
            String urlapk;

            //Gestion de la version

            if (jsonObject.has("version")) {

                // The version field is read as a string and parsed again as its own JSON object.
                jsonObject = new JSONObject(jsonObject.getString("version"));

                // Keys are read exactly as "version", "minSdK" and "urlapk"; a missing one throws
                // JSONException, which skips the rest and returns false.
                newVersion = jsonObject.getInt("version");
                minimumSdk = jsonObject.getInt("minSdK");
                urlapk = jsonObject.getString("urlapk");

                Log.d("MAJ", "nouvelle version : " + newVersion);
                Log.d("MAJ", "minimumSdk : " + minimumSdk);
                Log.d("MAJ", "urlapk : " + urlapk);

                // apkUrl and dernireversion are only ever assigned here.
                apkUrl = urlapk;
                dernireversion = newVersion;
            }
            // Vérifier si une nouvelle version est disponible
            if (newVersion > this.getAppVersionCode()) {

                // Vérifier la version SDK de l'appareil
                if (sdkVersion >= minimumSdk) {

                    // The update screen replaces whatever was shown; the progress bar stays hidden
                    // and progress appears as text in ligne3.
                    setContentView(R.layout.activity_maj);
                    progressBar = findViewById(R.id.progressBarMaj);
                    progressBar.setVisibility(View.INVISIBLE);
                    linearLayout = findViewById(R.id.AfficheMaj);
                    linearLayout.setVisibility(View.VISIBLE);
                    mTextView1 = findViewById(R.id.ligne1);
                    mTextView2 = findViewById(R.id.ligne2);
                    mTextView3 = findViewById(R.id.ligne3);

                    mTextView1.setText("Mise à jour disponible : " + newVersion);
                    mTextView2.setText("Lancement de la mise à jour.....");

                    // The flag is set and the receiver registered before downloadUpdate queues the
                    // file, so the completion broadcast has a receiver waiting and onDestroy knows
                    // to unregister it.
                    unregisterReceiverActive = 1;
                    // From API 33 the form taking an export flag is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(onDownloadComplete,
                                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                                Context.RECEIVER_EXPORTED);
                    } else {
                        registerReceiver(onDownloadComplete,
                                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    }


                    downloadUpdate();
                    return true;
                } else {
                    // The device is below the required SDK, so only a toast is shown; the method
                    // then returns false and Connexion opens with the installed version.
                    Toast.makeText(this, "Appareil obsolette, ne peut etre mise à jour, des disfonctionnement peuvent arriver.", Toast.LENGTH_LONG).show();
                }
            } else {
                return false;
            }
            return false;

        } catch (JSONException e) {
            // Gérer les exceptions JSON
            System.out.println("ERREUR MAJ : "+e);
        }
        return false;
    }

    /**
     * Creates "default_channel", the id MyFirebaseMessagingService posts to; creating it again on
     * later launches does not add a second channel.
     */
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                "default_channel",
                "Notifications Générales",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Canal utilisé pour les alertes GPS");

        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Installed version code, read from the int versionCode field; -1 if the package lookup fails,
     * which any positive server version exceeds.
     */
    public int getAppVersionCode() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sent to the update service as the variante parameter; always "release".
     */
    public String getAppVersionVariante() {
        return "release";
    }

    /**
     * Queues apkUrl with DownloadManager into app-update.apk in this app's external Downloads
     * folder, the same path installAPK reads. A file left from an earlier run is deleted first so
     * installAPK only finds the new download.
     */
    private void downloadUpdate() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle("Téléchargement de mise à jour");
        request.setDescription("Téléchargement en cours...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Stocker l'APK téléchargé dans le répertoire externe spécifique à l'application
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-update.apk");

        if (file.exists()) {
            file.delete();
            Log.d("wifiblog", "supprimer la version precedente");
            file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-update.apk");
        }
        Log.d("wifiblog", String.valueOf(Uri.fromFile(file)));
        request.setDestinationUri(Uri.fromFile(file));

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The id is stored before startProgressUpdate, whose query filters on it.
        downloadId = downloadManager.enqueue(request);
        mTextView2.setText("Téléchargement de la mise à jour.............");
        startProgressUpdate();
    }

    /**
     * Polls the download once per second on the main-thread handler and writes a percentage to
     * ligne3. It reschedules itself each time, so only the completion receiver or onDestroy stops
     * it.
     */
    private void startProgressUpdate() {
        updateProgressRunnable = new Runnable() {
            @Override
            public void run() {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);

                if (cursor.moveToFirst()) {
                    int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // Nothing is shown until a total size above 0 is reported. E.g. 3,500,000 of
                    // 14,000,000 bytes gives 350,000,000 / 14,000,000 = 25%; multiplying by 100L
                    // keeps the product in long, so files over about 21 MB do not overflow int.
                    if (bytesTotal > 0) {
                        int progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                        mTextView3.setText("Progression : " + progress + "%");
                    }
                }

                cursor.close();
                handler.postDelayed(this, 1000); // Répétition chaque seconde
            }
        };

        handler.post(updateProgressRunnable);
    }

    /**
     * Three outcomes for app-update.apk. If it is present but not signed like this app, it is
     * deleted and Connexion opens. If it is present and matches, it goes to the system package
     * installer through a FileProvider content URI and checkInstall is scheduled. If it is absent,
     * Connexion opens.
     */
    private void installAPK() {
        // Mise à jour du texte
        mTextView2.setText("Installation de la mise à jour .................");

        // Fichier APK téléchargé dans le répertoire spécifique à l'application
        File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-update.apk");

        if (apkFile.exists() && !isSignedLikeThisApp(apkFile)) {
            Log.e("wifiblog", "APK non signé par le même certificat que l'application");
            apkFile.delete();
            mTextView2.setText("APK invalide.");

            Intent intent = new Intent(this, Connexion.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (apkFile.exists()) {

            Log.d("wifiblog", "trouvé");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A content URI from the vod.prest42.com.fileprovider authority, with a read grant,
            // lets the installer read a file in this app's storage.
            Uri apkUri = FileProvider.getUriForFile(this, "vod.prest42.com.fileprovider", apkFile);

            Log.d("wifiblog",String.valueOf(apkUri));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Accorder les permissions d'URI

            // If no activity handles the install intent, only a toast is shown; checkInstall still
            // runs and, ten seconds later, finds the old version and opens Connexion.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("wifiblog", "Activity not found for intent: " + intent.toString());
                Toast.makeText(this, "Impossible d'installer l'application.", Toast.LENGTH_SHORT).show();
            }

            // Planifier une vérification de l'installation après quelques secondes
            checkInstall();
        } else {
            Log.e("wifiblog", "APK non trouvé");
            mTextView2.setText("APK non trouvé.");

            Intent intent = new Intent(this, Connexion.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * True only when the archive parses, declares this app's package name and has signers matching
     * the installed app. From API 28, every current signer of the archive must be one of the
     * installed package's signing certificates; below that, the archive's signature set must equal
     * the installed set. A failed package lookup gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (archive == null || !getPackageName().equals(archive.packageName) || archive.signingInfo == null) {
                    return false;
                }
                Signature[] signers = archive.signingInfo.getApkContentsSigners();
                if (signers == null || signers.length == 0) {
                    return false;
                }
                for (Signature signer : signers) {
                    // Signer bytes are passed as a raw X.509 certificate.
                    if (!pm.hasSigningCertificate(getPackageName(), signer.toByteArray(), PackageManager.CERT_INPUT_RAW_X509)) {
                        return false;
                    }
                }
                return true;
            }
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Set comparison ignores order and duplicates, and Signature equality compares the
            // encoded bytes.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ten seconds after the installer starts, the installed version code is read. If it is still
     * below the announced version, the update counts as failed and Connexion opens. Otherwise this
     * activity restarts and checks again.
     */
    private void checkInstall() {

        // Appelez la méthode de vérification après un délai de 10 secondes
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("wifiblog", "Vérification de l'installation...");

                // Obtenez votre version actuelle de l'application
                final int newVersionCode = getAppVersionCode();

                // E.g. announced 42: if 41 is still installed, the update failed; if 42 is
                // installed, Miseajour restarts, and its maj then finds no newer version and goes
                // on to Connexion.
                if (newVersionCode < getLatestVersionFromServer()) {
                    Log.e("wifiblog", "L'installation a échoué, la version est toujours ancienne.");
                    Toast.makeText(Miseajour.this, "Échec de la mise à jour de l'application.", Toast.LENGTH_SHORT).show();

                    // Redémarrer l'activité de connexion
                    Intent intent = new Intent(Miseajour.this, Connexion.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish(); // Ferme cette activité
                } else {
                    Log.d("wifiblog", "Mise à jour réussie");
                    Toast.makeText(Miseajour.this, "Mise à jour réussie.", Toast.LENGTH_SHORT).show();

                    // Relancer l'activité de mise à jour
                    Intent intent = new Intent(Miseajour.this, Miseajour.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish(); // Ferme cette activité
                }
            }
        }, 10000); // Délai de 10 secondes
    }

    /**
     * No request is made; it returns the version recorded by maj, or 0 if maj never read one.
     */
    private int getLatestVersionFromServer() {
        // Dernière version annoncée par le serveur lors de la vérification
        return dernireversion;
    }

    /**
     * Stops the progress poller and unregisters the receiver at most once; an
     * IllegalArgumentException from unregistering is caught and logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null && updateProgressRunnable != null) {
            handler.removeCallbacks(updateProgressRunnable);
        }
        // Vérifier si le receiver a été enregistré avant de le désinscrire
        if (unregisterReceiverActive == 1) {
            try {
                unregisterReceiver(onDownloadComplete);
            } catch (IllegalArgumentException e) {
                Log.e("MAJ", "Le récepteur n'était pas enregistré");
            }
            unregisterReceiverActive = 0; // Réinitialiser l'indicateur
        }
    }
}
