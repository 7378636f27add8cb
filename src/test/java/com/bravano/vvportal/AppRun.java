package com.bravano.vvportal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.splash.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Test support: runs the app as a device would under Robolectric, against the backend stand-in
 * (stubs/server) on a free loopback port, and reads back what a screen shows.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the backend stand-in from its shipped data and points the app's host setting at it. */
    public static BackendServer startServer() throws Exception {
        BackendServer server = new BackendServer(0, Paths.get("stubs/server/data/backend.json")).start();
        LogConfig.setHost(server.host());
        return server;
    }

    /**
     * Lets the main looper and the app's worker threads run, in steps of 50 ms of both the
     * looper's clock and real time, until the condition holds or the time is up.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; waited <= timeoutMs; waited += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Launches the launcher activity with the given intent (null: a plain launcher start),
     * accepts the privacy agreement when it is asked for, and starts the activity that the
     * welcome screen routes to. Returns that activity's controller, or null if none was started.
     */
    public static ActivityController<? extends Activity> launch(Intent intent) {
        ActivityController<WelcomeActivity> welcome = intent == null
                ? Robolectric.buildActivity(WelcomeActivity.class).setup()
                : Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        WelcomeActivity activity = welcome.get();
        runUntil(() -> activity.isFinishing()
                || activity.getSupportFragmentManager().findFragmentByTag("FRAG_AGREE_PRIVACY") != null, 15000);
        Fragment agreement = activity.getSupportFragmentManager().findFragmentByTag("FRAG_AGREE_PRIVACY");
        if (agreement != null && agreement.getView() != null) {
            agreement.getView().findViewById(R.id.tv_ap_ok).performClick();
        }
        runUntil(activity::isFinishing, 15000);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return start(next);
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that show on the activity's screen, list items included, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The fragments that the activity shows, for reading which page is on screen. */
    public static List<Fragment> fragments(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
    }

    /** The number of items of every list on the screen. */
    public static List<Integer> listSizes(Activity activity) {
        List<Integer> sizes = new ArrayList<>();
        collectLists(activity.getWindow().getDecorView(), sizes);
        return sizes;
    }

    private static void collectLists(View view, List<Integer> sizes) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            sizes.add(((RecyclerView) view).getAdapter().getItemCount());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLists(group.getChildAt(i), sizes);
            }
        }
    }
}
