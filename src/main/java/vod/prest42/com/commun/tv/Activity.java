package vod.prest42.com.commun.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import vod.prest42.com.R;
import vod.prest42.com.commun.InscriptionActivity;
import vod.prest42.com.moncompte.MoncompteActivity;
import vod.prest42.com.vods.DetailsActivity;
import vod.prest42.com.vods.SuggereActivity;
import vod.prest42.com.vods.Vod;

public class Activity extends FragmentActivity {
    private LinearLayout searchMenu;
    private boolean isMenuVisible = false;
    private vod.prest42.com.commun.tv.Activity activity;
    private View btnSearch;
    private View btnMonCompte;
    private View btnAddCompte;
    private BroadcastReceiver newContentReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        searchMenu = findViewById(R.id.layout_search_menu);

        activity = this;
        btnSearch = findViewById(R.id.btn_menu_search);
        btnMonCompte = findViewById(R.id.btn_menu_moncompte);
        btnAddCompte = findViewById(R.id.btn_menu_addcompte);

        btnSearch.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SuggereActivity.class);
            startActivity(intent);
        });

        btnMonCompte.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MoncompteActivity.class);
            startActivity(intent);
        });

        btnAddCompte.setOnClickListener(v -> {
            Intent intent = new Intent(activity, InscriptionActivity.class);
            startActivity(intent);
        });

        btnSearch.setOnKeyListener(searchKeyListener);
        btnMonCompte.setOnKeyListener(monCompteKeyListener);
        btnAddCompte.setOnKeyListener(addCompteKeyListener);

        // Configuration du BroadcastReceiver pour les notifications de nouveau contenu
        newContentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String titre = intent.getStringExtra("title");
                int filmId = intent.getIntExtra("film_id", 0);
                String message = intent.getStringExtra("message");

                // getIntExtra falls back to 0 when "film_id" is absent, so 0 means "no film". A
                // film whose id really is 0 would get the plain notification with no open button.
                if (filmId != 0) {
                    showInAppNotification(titre, message, filmId); // Appel de la version avec film_id
                } else {
                    showInAppNotification(titre, message); // Appel de la version sans film_id
                }
            }
        };

        // A missing "cathiddem" extra yields 0, which is passed to the fragment as is.
        int cathidden = getIntent().getIntExtra("cathiddem", 0);
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, so replacing it again would reset its state. commitNow applies the transaction
        // synchronously, before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_browse_fragment, Fragment.newInstance(cathidden))
                    .commitNow();
        }


    }

    public void showSearchMenu(View anchorView) {
        // The buttons are made focusable and the menu shown before requestFocus, because a hidden
        // or unfocusable view cannot take focus.
        btnSearch.setFocusable(true);
        btnMonCompte.setFocusable(true);
        btnAddCompte.setFocusable(true);
        searchMenu.setVisibility(View.VISIBLE);
        btnSearch.requestFocus(); // Focus sur le premier élément
        isMenuVisible = true;
    }


    /**
     * The search orb's size and position: its height is used both as the button height and as the
     * horizontal offset, and its width as the button width. For example height=80, width=200,
     * x=100, y=40 puts the menu at x=180, y=40 with each button 200 wide and 80 tall. Passing null
     * for any argument throws on unboxing.
     */
    public void redimSearchMenu(Integer height, Integer width, Float x, Float y) {
      Log.d("RedimSearchMenu", "height="+height+" width="+width+" x="+x+" y="+y);
        searchMenu.setX(x + height);
        searchMenu.setY(y);
        updateViewSize(btnSearch, width, height);
        updateViewSize(btnMonCompte, width, height);
        updateViewSize(btnAddCompte, width, height);
    }

    private void updateViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public void closeSearchMenu() {
        if (isMenuVisible) {
            searchMenu.setVisibility(View.GONE);
            isMenuVisible = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu and only leaves the activity when the menu is already
        // hidden.
        if (isMenuVisible) {
            searchMenu.setVisibility(View.GONE);
            isMenuVisible = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Left sends focus into the menu's first button. Down hides the menu but still returns false
     * so the event propagates.
     */
    public View.OnKeyListener searchOrbKeyListener = (v, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    btnSearch.requestFocus();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    closeSearchMenu();
                    break;

            }
        }
        return false;
    };

    private View.OnKeyListener searchKeyListener = (v, keyCode, event) -> {
        Log.d("SOUSMENU", v.getId() + " | " + v.toString());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // Returning true consumes the event, so focus goes to the given button instead of
                // wherever the system would move it.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    btnMonCompte.requestFocus();
                    return true;
                // Returning false after closing lets the key event continue, so normal D-pad focus
                // movement still happens.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    closeSearchMenu();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    closeSearchMenu();
                    break;
            }
        }
        return false;
    };

    private View.OnKeyListener monCompteKeyListener = (v, keyCode, event) -> {
        Log.d("SOUSMENU", v.getId() + " | " + v.toString());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    btnSearch.requestFocus();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    btnAddCompte.requestFocus();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    closeSearchMenu();
                    break;
            }
        }
        return false;
    };

    private View.OnKeyListener addCompteKeyListener = (v, keyCode, event) -> {
        Log.d("SOUSMENU", v.getId() + " | " + v.toString());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    btnMonCompte.requestFocus();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    closeSearchMenu();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    closeSearchMenu();
                    break;
            }
        }
        return false;
    };

    // Affiche une notification stylée, comme une push, et l'enlève après 10s.
    private void showInAppNotification(String title, String message) {
        Log.d("Demoapp Notification", "Affichage notification sans film_id");
        // This assumes the window's content view is a FrameLayout, which is what addView
        // stacks the notification on.
        final android.widget.FrameLayout rootView = findViewById(android.R.id.content);

        // Inflate le layout de la notification
        final android.view.View notificationView = getLayoutInflater().inflate(R.layout.notification, rootView, false);

        // Lier les vues et les remplir
        android.widget.TextView titleView = notificationView.findViewById(R.id.notification_titre);
        android.widget.TextView messageView = notificationView.findViewById(R.id.notification_message);
        titleView.setText(title);
        messageView.setText(message);

        // Ajouter la vue à la page
        rootView.addView(notificationView);

        // Planifier la suppression après 10 secondes (10000 ms)
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        handler.postDelayed(() -> rootView.removeView(notificationView), 10000); // 10000 ms = 10 secondes
    }

    // Affiche une notification stylée avec un bouton pour ouvrir directement le film.
    // Elle se cache après 1 minute.
    private void showInAppNotification(String title, String message, int filmId) {
        Log.d("Demoapp Notification", "Affichage notification avec film_id : " + filmId);
        final android.widget.FrameLayout rootView = findViewById(android.R.id.content);

        vod.prest42.com.vods.VodList.reloadList();
                // Inflate le layout de la nouvelle notification
                final android.view.View notificationView = getLayoutInflater().inflate(R.layout.notification_film, rootView, false);

                // Récupérer les vues et les remplir
                android.widget.TextView titleView = notificationView.findViewById(R.id.notification_titre);
                android.widget.TextView messageView = notificationView.findViewById(R.id.notification_message);
                android.widget.Button openFilmButton = notificationView.findViewById(R.id.openfilm);

                titleView.setText(title);
                messageView.setText(message);

                // Configurer le bouton "Ouvrir"
                openFilmButton.setOnClickListener(v -> {
                    Log.d("InAppNotification", "Bouton 'Ouvrir' cliqué pour le film ID: " + filmId);
                    Vod movie = vod.prest42.com.vods.VodList.getMovieById(filmId);

                    Intent intent = new Intent(this, DetailsActivity.class);
                    intent.putExtra("Movie", movie);
                    startActivity(intent);

                    // On peut fermer la notification après avoir cliqué dessus
                    rootView.removeView(notificationView);
                });

                // Ajouter la vue à la page et s'assurer que le bouton peut recevoir le focus
                rootView.addView(notificationView);
                // Focus is requested after addView, since a view must be attached to take focus.
                // This lets a D-pad user reach the open button at once.
                openFilmButton.requestFocus();

                // Animation d'apparition
                notificationView.setAlpha(0f);
                notificationView.animate()
                        .alpha(1f)
                        .setDuration(500)
                        .start();

                // Planifier la suppression après 1 minute (60000 ms)
                final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                handler.postDelayed(() -> {
                    // Animation de disparition
                    if (notificationView.getParent() != null) { // Vérifier si la vue n'a pas déjà été enlevée
                        notificationView.animate()
                                .alpha(0f)
                                .setDuration(500)
                                .withEndAction(() -> rootView.removeView(notificationView))
                                .start();
                    }
                }, 60000);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enregistrement du BroadcastReceiver
        IntentFilter filter = new IntentFilter("vod.prest42.com.NEW_CONTENT_NOTIFICATION");
        // Registered in onStart and removed in onStop, so notifications appear only while this
        // activity is visible. Broadcasts sent while it is stopped are not shown later.
        LocalBroadcastManager.getInstance(this).registerReceiver(newContentReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Désenregistrement du BroadcastReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newContentReceiver);
    }


}
