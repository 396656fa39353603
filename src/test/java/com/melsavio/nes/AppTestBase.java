/*
 * Base for Robolectric tests that drive the real app. Before each test, freshInstall resets the
 * billing store and ad fill and clears static singletons by reflection, so the run starts as a new
 * install would. launch then starts whichever activity the launcher intent names and stores it in
 * the activity field. The other helpers work on that field: they idle the main looper, poll for
 * work done on other threads, switch tabs, and read lists, rows and titles.
 */
package com.melsavio.nes;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.melsavio.nes.all.CZAllFragment;
import com.melsavio.nes.common.AdHelper;
import com.melsavio.nes.common.BillingManager;
import com.melsavio.nes.common.GameListManager;
import com.melsavio.nes.common.InputDeviceMonitor;
import com.melsavio.nes.featured.CZFeaturedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import nostalgia.appnes.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher intent, as Android does, with the process-wide singletons new.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CZNesActivity activity;

    @Before
    public void freshInstall() throws Exception {
        BillingClient.resetStore();
        // No ad fills unless a test turns fill on, as the interstitial test does.
        MobileAds.setFill(false);
        restartProcess();
    }

    /** What a new process of the app would start with: its singletons not yet made. */
    protected static void restartProcess() throws Exception {
        // Each of these classes keeps its singleton in a static field; LocalBroadcastManager names
        // that field mInstance, and the app's classes name it instance.
        for (Class<?> type : new Class<?>[]{GameListManager.class, AdHelper.class, BillingManager.class, InputDeviceMonitor.class,
                LocalBroadcastManager.class}) {
            Field instance = type.getDeclaredField(type == LocalBroadcastManager.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            // Setting the field to null drops the object that an earlier test or launch left
            // behind.
            instance.set(null, null);
        }
        // utilcode keeps each SharedPreferences it opened.
        Field preferences = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        preferences.setAccessible(true);
        ((Map<?, ?>) preferences.get(null)).clear();
    }

    @After
    public void tearDownGlide() {
        // Glide also keeps a process-wide instance, so it is torn down after each test.
        Glide.tearDown();
    }

    protected CZNesActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, the same lifecycle a real
        // launch goes through.
        activity = (CZNesActivity) Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs whatever those lifecycle steps posted to the main looper.
        idle();
        return activity;
    }

    /** Starts the app and waits until the game package task has handed its games on. */
    protected CZNesActivity launchWithGames() throws Exception {
        launch();
        // The games are handed on from work off the main thread, so launch alone can return before
        // any game is listed.
        waitFor(() -> !GameListManager.getInstance().getAllGameItems().isEmpty());
        return activity;
    }

    protected static void idle() {
        // Advances the paused main looper by 500 ms of fake time, running posted and delayed tasks
        // that fall due within that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Idles the main looper until the condition holds, for work that runs on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10-second wall-clock limit. Each pass sleeps 10 ms of real time for the other threads,
        // then idles the main looper so that the results they posted are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
        // One more idle lets work posted in reaction to the condition finish.
        idle();
    }

    protected void showTab(int index) {
        ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(index).performClick();
        // The tab click switches fragments through the looper, so the looper is idled before views
        // are looked up.
        idle();
    }

    /** The shown list of the All (1) or Featured (0) tab. */
    protected RecyclerView list(int tab) {
        showTab(tab);
        // Several fragments can be attached at once, so the one for the tab is picked by its type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CZAllFragment && tab == 1) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
            if (fragment instanceof CZFeaturedFragment && tab == 0) {
                // The featured fragment's root view is itself the RecyclerView.
                return (RecyclerView) fragment.getView();
            }
        }
        return null;
    }

    /** The row of a list at the adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        // RecyclerView only holds view holders for rows that are laid out, so an off-screen
        // position would give null without the scroll.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String title(View row) {
        return ((TextView) row.findViewById(R.id.text_title)).getText().toString();
    }
}
