package com.Cyritix.Area.nzx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import market.MarketServer;

/** Drives the app in tests as a user would: the market stand-in, the main screen, background work, taps and swipes, the next screen. */
final class AppDriver {
    private AppDriver() {
    }

    /** Starts the market stand-in, once per JVM. */
    static void market() {
        MarketServer.startOnce();
    }

    /** Runs the main looper until done holds: AsyncTask and Volley work ends on other threads. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not get there in 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until actual gives expected; if it never does, fails showing both. */
    static void awaitEquals(Object expected, Supplier<?> actual) {
        try {
            await(() -> expected.equals(actual.get()));
        } finally {
            assertEquals(expected, actual.get());
        }
    }

    /** The text that the TextView id shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the main screen as the platform does (no stand-in) and runs what it posts. */
    static ActivityController<MainActivity> main() {
        // A new process starts with these as declared; Robolectric keeps the app's statics between tests.
        MainActivity.adclick = 1;
        MyApplication.dataJustRestored = false;
        MyApplication.portfolioHasChanged = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the market stand-in and the main screen, once its list holds quotes rows. */
    static ActivityController<MainActivity> main(int quotes) {
        market();
        ActivityController<MainActivity> main = main();
        quotes(main.get(), quotes);
        return main;
    }

    /** Waits until the main list is done refreshing and holds rows quotes. */
    static void quotes(MainActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.main_list_view);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        await(() -> !swipe.isRefreshing() && list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
    }

    /** Opens the drawer, taps entry position and lets the drawer slide shut, a frame being 16 ms and a scroll step. */
    static void drawer(MainActivity activity, int position) {
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        layout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
        for (int frame = 0; frame < 60 && layout.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks position as a user does, with one selection event. Robolectric's setSelection(int) also
     * calls the listener itself, and that second fetch can land after a later pick's, or in the next test.
     */
    static void pick(Spinner spinner, int position) {
        spinner.setSelection(position, false);
    }

    /** Picks position, then lets the screen take the pick, so that a later pick is one more event. */
    static void pickNow(Spinner spinner, int position) {
        pick(spinner, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks first, then at once then, and lets the fetch of then land before the fetch of first:
     * the AsyncTasks that the picks start are held (Robolectric's executor override) and run in
     * that order, each on a thread of its own, with the screen taking each result.
     */
    static void pickTwiceOlderLandingLast(Spinner spinner, int first, int then) throws InterruptedException {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            pickNow(spinner, first);
            pickNow(spinner, then);
            for (Runnable task : new Runnable[] {held.get(1), held.get(0)}) {
                Thread worker = new Thread(task);
                worker.start();
                worker.join();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /** Starts the screen that from asked for last, as the platform would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    /** Starts the screen that from asked for last, as the platform would, and keeps its controller. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Lays the whole screen out at 480x800, so that lists bind the rows that show. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The text of the view textId in each row that a list (ListView or RecyclerView) shows. */
    static List<String> column(Activity activity, int listId, int textId) {
        layout(activity);
        ViewGroup list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Drags row position of a RecyclerView from its left edge to the right, as a finger would, and lets it settle. */
    static void swipeRight(Activity activity, int listId, int position) {
        layout(activity);
        RecyclerView list = activity.findViewById(listId);
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 15; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, 10 + step * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * 16, MotionEvent.ACTION_UP, 460, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs steps with the market stand-in answering from data, then from its own data again. */
    static void withMarketData(Path data, Runnable steps) {
        Path was = MarketServer.dataDir();
        System.setProperty("market.data", data.toString());
        try {
            steps.run();
        } finally {
            System.setProperty("market.data", was.toString());
        }
    }

    /** A pull to refresh: SwipeRefreshLayout calls its listener once its animation ends, which needs drawn frames. */
    static void pull(Activity activity, int swipeId) {
        SwipeRefreshLayout swipe = activity.findViewById(swipeId);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Text toasts had a view with android.R.id.message for apps of this target SDK; Robolectric's have none. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            FrameLayout view = new FrameLayout(context);
            view.addView(message);
            toast.setView(view);
            return toast;
        }
    }
}
