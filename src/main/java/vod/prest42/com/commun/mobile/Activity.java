/*
 * Shows the site in a full-screen WebView. It loads MyApplication.urlsite with the session's KCO,
 * keeps a KCO on every in-site navigation, and sends off-site links to other apps. When an in-site
 * page finishes loading, it may inject a "Diffuser" button that calls the JSInterface bridge
 * registered as AndroidApp. Back first steps through the WebView history before leaving. Page
 * history survives recreation through saved state, and every resume after the first reloads the
 * page.
 */
package vod.prest42.com.commun.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;

public class Activity extends FragmentActivity {

    public static String urlact;

    private WebView webView;
    private String initialUrl;
    /**
     * Stays true until the first onResume has run, so that resume does not reload the page
     * onCreate has just started loading.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        hideSystemUI();

        // Needs MyApplication.session to be set before this activity is created.
        initialUrl = MyApplication.urlsite+"?KCO="+MyApplication.session.getKCO();
        Log.d("URL OPEN",initialUrl);
        webView = findViewById(R.id.viewer);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // Interface JS
        webView.addJavascriptInterface(new JSInterface(webView, this), "AndroidApp");

        // Cookies (incluant tiers)
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            // In-site links without "KCO=" are reloaded with the KCO added; returning false lets
            // the WebView load the link itself. Any other host or scheme, such as tel: or mailto:,
            // goes to ACTION_VIEW. If no app can open it, the exception is only printed, and the
            // WebView stays on the current page because true is returned.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Log pour le debug
                android.util.Log.d("OPEN URL", url);

                // 1. SI C'EST DU SITE
                if (isSiteHost(Uri.parse(url).getHost())) {

                    if (!url.contains("KCO=")) {
                        String urlWithKCO = injectKCO(url);
                        view.loadUrl(urlWithKCO);
                        return true; // On prend la main, la WebView va recharger proprement
                    }

                    return false;
                }

                // 2. SI C'EST UNE AUTRE URL : ouverture dans une application externe
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                try {
                    // A URL whose scheme java.net.URL cannot handle throws here and is only
                    // logged, so that page gets no button.
                    java.net.URL parsedUrl = new java.net.URL(url);
                    String host = parsedUrl.getHost();
                    android.util.Log.d("OPEN URL 2", host);

                    // On injecte le bouton uniquement sur votre site
                    if (isSiteHost(host)) {
                        android.util.Log.d("BOUTON","injectcustombutton");
                        injectCustomButton(view);
                    }

                } catch (Exception e) {
                    android.util.Log.e("WebViewAuth", "Erreur analyse URL", e);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // On recreation the saved pages come back; the start page loads when there are none.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(initialUrl);
        }

        // Gestion du retour
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Disabling this callback before re-dispatching lets the default Back
                    // behaviour finish the activity instead of calling this handler again.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back-forward list, which restoreState reads back in onCreate.
        webView.saveState(outState);
    }

    private void hideSystemUI() {
        // Lets content draw behind the system bars, hides the bars, and lets a swipe show them for
        // a moment.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /**
     * Matches case-insensitively on the exact domain below or any subdomain of it. A host that
     * only ends with the same letters, without the dot boundary, does not match. A null host
     * counts as off-site.
     */
    private static boolean isSiteHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.ROOT);
        return h.equals("vod-portal.example") || h.endsWith(".vod-portal.example");
    }

    /**
     * Returns the URL unchanged when there is no session, the KCO is empty, or KCO is already
     * present. Example: "/p" becomes "/p?KCO=x", "/p?a=1" becomes "/p?a=1&KCO=x", and "/p#a"
     * becomes "/p?KCO=x#a".
     */
    private String injectKCO(String url) {
        if (MyApplication.session == null) {
            return url;
        }

        String kco = MyApplication.session.getKCO();
        if (kco == null || kco.isEmpty()) {
            return url;
        }

        // This is a plain substring test, so "KCO=" anywhere in the URL counts as already present.
        if (url.contains("KCO=")) {
            return url;
        }

        return Uri.parse(url).buildUpon().appendQueryParameter("KCO", kco).build().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recharger uniquement si ce n'est pas le tout premier affichage
        if (webView != null && !isFirstLoad) {
            android.util.Log.d("WebViewAuth", "Retour du player : rechargement de la page");
            webView.reload();
        }
        isFirstLoad = false;
    }

    /**
     * A page that carries a media id (idvods, idchaine or idepisode) gets one "Diffuser" button
     * that hands the id and its type to the bridge's castUrl. Other pages get nothing.
     */
    private void injectCustomButton(WebView view) {
        Uri uri = Uri.parse(view.getUrl());
        // Keys are checked in this order and the first one present wins. A page with both idvods
        // and idepisode gets a single VOD button.
        String[][] keys = {{"idvods", "VOD"}, {"idchaine", "CHAINE"}, {"idepisode", "SERIE"}};
        for (String[] key : keys) {
            String id = uri.getQueryParameter(key[0]);
            if (id != null) {
                // JSONObject.quote turns the id into a quoted, escaped JavaScript string, so
                // quotes or backslashes in it stay inside the literal. The type comes from the
                // fixed table above.
                view.evaluateJavascript("(function(){var b=document.createElement('button');"
                        + "b.textContent='Diffuser';b.onclick=function(){AndroidApp.castUrl("
                        + org.json.JSONObject.quote(id) + ",'" + key[1] + "');};"
                        + "document.body.appendChild(b);})();", null);
                return;
            }
        }
    }
}
