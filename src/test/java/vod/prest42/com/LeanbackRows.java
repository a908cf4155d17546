package vod.prest42.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

import org.json.JSONArray;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import vod.prest42.com.chaines.ChaineList;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.UniversalPlayerActivity;
import vod.prest42.com.commun.tv.Fragment;
import vod.prest42.com.series.SerieList;
import vod.prest42.com.vods.CathList;
import vod.prest42.com.vods.SagaList;
import vod.prest42.com.vods.VodList;

/** The TV screens' leanback rows as the user sees them; clicks on their items and actions. */
public final class LeanbackRows {
    private LeanbackRows() {}

    /** Server state reset, alice's key stored, the static catalogue caches dropped. */
    public static void signInAlice() {
        TestSupport.control("reset");
        MyApplication.session.saveKCO(TestSupport.KCO);
        VodList.reloadList();
        SagaList.reloadList();
        CathList.reloadList();
        ChaineList.reloadList();
        SerieList.reloadList();
        Fragment.recharge = false;
    }

    /** The body of the newest request whose path holds pathPart, "" if none. */
    public static String lastBody(String pathPart) {
        JSONArray found = TestSupport.requests(pathPart);
        return found.length() == 0 ? "" : found.optJSONObject(found.length() - 1).optString("body");
    }

    /** TestSupport.waitFor, the main looper's delayed tasks included. */
    public static void idleUntil(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** "header: item, item" a row, "-" a divider, "overview: item" the details row. */
    public static List<String> rows(ObjectAdapter adapter) {
        return items(adapter).stream().map(row -> row instanceof DetailsOverviewRow ? "overview: " + title(((DetailsOverviewRow) row).getItem())
                : row instanceof ListRow ? ((ListRow) row).getHeaderItem().getName() + ": "
                + items(((ListRow) row).getAdapter()).stream().map(LeanbackRows::title).collect(Collectors.joining(", ")) : "-")
                .collect(Collectors.toList());
    }

    public static List<Object> items(ObjectAdapter adapter) {
        return ((ArrayObjectAdapter) adapter).unmodifiableList();
    }

    /** getTitle(), getName() (a season) or the text itself. */
    public static String title(Object item) {
        try {
            return item instanceof String ? (String) item : String.valueOf(item.getClass()
                    .getMethod(item.getClass().getSimpleName().equals("Saison") ? "getName" : "getTitle").invoke(item));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Item i of a row, clicked through the listener the screen set, on a card made by the row's own presenter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void click(BaseOnItemViewClickedListener listener, Object row, int i, Activity activity) {
        Object item = ((ListRow) row).getAdapter().get(i);
        Presenter.ViewHolder card = ((ListRow) row).getAdapter().getPresenter(item).onCreateViewHolder(new FrameLayout(activity));
        ListRowPresenter rowPresenter = new ListRowPresenter();
        listener.onItemClicked(card, item, rowPresenter.getRowViewHolder(rowPresenter.onCreateViewHolder(new FrameLayout(activity))), row);
    }

    /** The details row's actions, "id label1 label2" each. */
    public static List<String> actions(ObjectAdapter adapter) {
        return items(((DetailsOverviewRow) adapter.get(0)).getActionsAdapter()).stream().map(o -> (Action) o)
                .map(a -> (a.getId() + " " + a.getLabel1() + " " + (a.getLabel2() == null ? "" : a.getLabel2())).trim()).collect(Collectors.toList());
    }

    public static Action action(ObjectAdapter adapter, long id) {
        return (Action) items(((DetailsOverviewRow) adapter.get(0)).getActionsAdapter()).stream()
                .filter(a -> ((Action) a).getId() == id).findFirst().get();
    }

    /** The drawable resource of an action's icon. */
    public static int icon(ObjectAdapter adapter, long id) {
        return shadowOf(action(adapter, id).getIcon()).getCreatedFromResId();
    }

    /** A click on a details row action, through its presenter's OnActionClickedListener. */
    public static void clickAction(ObjectAdapter adapter, long id) {
        Presenter presenter = adapter.getPresenter(adapter.get(0));
        (presenter instanceof FullWidthDetailsOverviewRowPresenter ? ((FullWidthDetailsOverviewRowPresenter) presenter).getOnActionClickedListener()
                : ((DetailsOverviewRowPresenter) presenter).getOnActionClickedListener()).onActionClicked(action(adapter, id));
    }

    /** The screen the activity started last, checked; its intent. */
    public static Intent opened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The player started last, with its type, id and start time as the player reads them. */
    public static void assertPlayer(Activity from, String type, String id, long start) {
        Intent intent = opened(from, UniversalPlayerActivity.class);
        assertEquals(type + " " + id + " " + start,
                intent.getStringExtra("MEDIA_TYPE") + " " + intent.getStringExtra("MEDIA_ID") + " " + intent.getLongExtra("START_TIME", 0L));
    }
}
