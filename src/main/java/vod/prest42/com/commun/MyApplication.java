/*
 * Holds application-wide state. On start it builds the shared SessionManager, reads the API and
 * site base URLs from resources, and loads display preferences (background mode, colours, actor
 * and collection toggles) into static fields. A lifecycle callback keeps a list of created
 * activities and reloads each window's background image from the API, keyed by the session's KCO,
 * on create, start and resume. Static getters return the cached values, and setters update both
 * field and preferences, so they rely on onCreate having set settings.
 */
package vod.prest42.com.commun;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import vod.prest42.com.R;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * These initial values are only defaults for absent preference keys; onCreate overwrites them
     * from preferences.
     */
    private static boolean Active_Collections = true;
    private static boolean Active_Acteurs = true;
    private static int modeBackground;
    private static int backgroundColor;
    private static int SearchColor;
    /**
     * Assigned in onCreate, which runs before any activity; Miseajour's API probe and every
     * background URL start from it.
     */
    public static String urlapi;
    public static String urlsite;
    private static SharedPreferences settings;
    /**
     * Activities are added on create and removed on destroy; refreshAllActivitiesBackground walks
     * this list.
     */
    private final List<Activity> activeActivities = new ArrayList<>();
    public static SessionManager session;
    private Drawable backgroundDrawable;

    @Override
    public void onCreate() {
        super.onCreate();

        session = new SessionManager(this);
        urlapi = getResources().getString(R.string.urlapi);
        urlsite = getResources().getString(R.string.urlsiteweb);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        modeBackground = settings.getInt("modeBackground", modeBackground);
        backgroundColor = settings.getInt("backgroundColor", backgroundColor);
        SearchColor = settings.getInt("SearchColor", SearchColor);
        Active_Acteurs = settings.getBoolean("Active_Acteurs", Active_Acteurs);
        Active_Collections = settings.getBoolean("Active_Collections", Active_Collections);

        // Each reload builds a URL with a fresh timestamp, so the Glide cache key differs and the
        // image is fetched again at every create, start and resume.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activeActivities.add(activity);
                setWindowBackground(activity.getWindow(), session.getKCO());
            }

            @Override public void onActivityStarted(Activity activity) {
                setWindowBackground(activity.getWindow(), session.getKCO());
            }

            @Override public void onActivityResumed(Activity activity) {
                setWindowBackground(activity.getWindow(), session.getKCO());

                Log.d("ONRESUME","2");
            }

            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {
                activeActivities.remove(activity);
            }
        });

    }

    /**
     * Finishing or destroyed activities are skipped so the window of a closing activity is not
     * touched.
     */
    public void refreshAllActivitiesBackground() {
        for (Activity activity : activeActivities) {
            if (!activity.isDestroyed() && !activity.isFinishing()) {

                setWindowBackground(activity.getWindow(), session.getKCO());
            }
        }
    }
    /**
     * Glide is tied to the application context, so the load is not cancelled with any one
     * activity; the result becomes the window background after a cross-fade, and onLoadCleared
     * leaves the last drawable in place.
     */
    public void loadBackgroundImage(String url, Window window) {
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        window.setBackgroundDrawable(resource);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {}
                });
    }

    private void setWindowBackground(Window window, String id) {
        String backgroundUrl = urlapi+"fond/?&KCO="+id+"&t="+System.currentTimeMillis();
        loadBackgroundImage(backgroundUrl, window);
    }

    /**
     * Differs from setWindowBackground: the value goes in an id parameter, and t comes from
     * DateTimeFormatterExample rather than milliseconds.
     */
    public void forceWindowBackground(Window window, String id) {
        String backgroundUrl = urlapi+"fond/?id="+id+"&t="+DateTimeFormatterExample.getCurrentDateTimeFormatted();
        loadBackgroundImage(backgroundUrl, window);
    }

    public static int getModeBackground() {
        return modeBackground;
    }

    /**
     * Writes go through apply, which persists in the background while the static field changes at
     * once.
     */
    public static void setModeBackground(int mode) {
        modeBackground = mode;
        settings.edit().putInt("modeBackground", mode).apply();
    }

    public static int getBackgroundColorSelect() {
        return backgroundColor;
    }

    public static void setBackgroundColor(int color) {
        backgroundColor = color;
        settings.edit().putInt("backgroundColor", color).apply();
    }

    public static int getSearchColorSelect() {
        return SearchColor;
    }

    public static void setSearchColor(int color) {
        SearchColor = color;
        settings.edit().putInt("SearchColor", color).apply();
    }

    public static boolean ActiveActeurs() {
        return Active_Acteurs;
    }

    public static void SetActiveActeurs(boolean active) {
        Active_Acteurs = active;
        settings.edit().putBoolean("Active_Acteurs", active).apply();
    }

    public static boolean ActiveCollections() {
        return Active_Collections;
    }

    public static void SetActiveCollections(boolean active) {
        Active_Collections = active;
        settings.edit().putBoolean("Active_Collections", active).apply();
    }

    /**
     * Builds the KCO background URL without loading it.
     */
    public static String getWindowBackground(String id) {
        return urlapi+"fond/?&KCO="+id+"&t="+DateTimeFormatterExample.getCurrentDateTimeFormatted();
    }

}
