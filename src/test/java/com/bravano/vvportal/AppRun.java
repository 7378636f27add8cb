/*
 * Drives the app the way a user and the system would inside a Robolectric test. startServer points
 * the app's host at a local BackendServer, and launch and start create activities from the intents
 * that the previous screen recorded. runUntil is the one wait loop that every other helper uses to
 * let the main looper and real worker threads progress. The login, service and book helpers chain
 * these steps in the order a device imposes, waiting for each fragment tag to have a view before
 * touching it. The read-back helpers walk the view tree from the decor view, and the class itself
 * keeps no state.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.bookopen.LoginApi;
import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.splash.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
        // Port 0 is what yields the free port that host() then reports. The data path is relative,
        // so it resolves against the working directory, which must hold stubs/server.
        BackendServer server = new BackendServer(0, Paths.get("stubs/server/data/backend.json")).start();
        // This runs before any activity is launched, so the requests the app builds afterwards use
        // this host.
        LogConfig.setHost(server.host());
        return server;
    }

    /**
     * Lets the main looper and the app's worker threads run, in steps of 50 ms of both the
     * looper's clock and real time, until the condition holds or the time is up.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        // Each pass advances the looper's clock by 50 ms and then sleeps 50 ms of real time. A
        // timeout of 1000 ms gives 21 passes (waited 0, 50, …, 1000). A timeout below 50 still
        // makes one pass, and a negative one makes none and returns false unchecked.
        for (long waited = 0; waited <= timeoutMs; waited += 50) {
            // Idling the main looper runs the posted callbacks and delayed tasks that come due.
            // Without it, answers posted from worker threads would never be delivered.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The condition is checked only after the looper has run, so a condition already true
            // on entry still costs one 50 ms step.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Real sleep gives the app's background threads time to work, since they do not
                // follow the looper's clock.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the result is reported the
                // same as a timeout.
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
        // setup() takes the activity through create, start, resume and visible, so its routing
        // code in those steps has already run.
        ActivityController<WelcomeActivity> welcome = intent == null
                ? Robolectric.buildActivity(WelcomeActivity.class).setup()
                : Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        WelcomeActivity activity = welcome.get();
        // The welcome screen either finishes by itself or stops to show the privacy agreement.
        // Waiting for whichever comes first covers both paths.
        runUntil(() -> activity.isFinishing()
                || activity.getSupportFragmentManager().findFragmentByTag("FRAG_AGREE_PRIVACY") != null, 15000);
        Fragment agreement = activity.getSupportFragmentManager().findFragmentByTag("FRAG_AGREE_PRIVACY");
        // Tapping the agreement's OK button lets the welcome screen go on. With no agreement, or
        // one whose view is not yet created, nothing is tapped and the next wait just runs out if
        // the screen never finishes.
        if (agreement != null && agreement.getView() != null) {
            agreement.getView().findViewById(R.id.tv_ap_ok).performClick();
        }
        runUntil(activity::isFinishing, 15000);
        // getNextStartedActivity removes the intent it returns, so a later call on this shadow
        // will not see it again.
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
            // The intent must name an explicit component, since the class is loaded by the
            // component's class name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Passing the same intent keeps its extras readable through getIntent() in the started
            // activity.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown unchecked so that callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the login dialog as a guest does on the book-set main screen: the menu button, the
     * personal page, then the personal header. Returns the dialog (tag FRAG_LOGIN_DIALOG).
     */
    public static Fragment openLogin(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Each later step waits for the fragment that the previous tap adds. Fragment commits run
        // on the main looper, and only runUntil runs it here.
        activity.findViewById(R.id.btn_super_title_book_set_menu).performClick();
        runUntil(() -> fm.findFragmentByTag("TAG_FRAG_MENU") != null
                && fm.findFragmentByTag("TAG_FRAG_MENU").getView() != null, 3000);
        fm.findFragmentByTag("TAG_FRAG_MENU").getView().findViewById(R.id.btn_book_set_menu_personal).performClick();
        // The personal page is looked up before the wait below, so it must already be in the
        // manager when the menu click returns.
        Fragment personal = fm.findFragmentByTag("TAG_FRAG_PERSONAL_PAGE");
        // A second tap within ClickGuard's fast-click window would be ignored, as on a device.
        runUntil(() -> false, 600);
        personal.getView().findViewById(R.id.header_user_logo_2).performClick();
        // The dialog counts as ready only once its view exists, because callers fill in its fields
        // next.
        runUntil(() -> fm.findFragmentByTag("FRAG_LOGIN_DIALOG") != null
                && fm.findFragmentByTag("FRAG_LOGIN_DIALOG").getView() != null, 3000);
        return fm.findFragmentByTag("FRAG_LOGIN_DIALOG");
    }

    /**
     * Logs the server's user with this account in through the app's own login request, as the
     * login screen does (the password as the server stores it), and waits for the logged-in user.
     */
    public static UserInfo login(BackendServer server, String account) {
        // Every row is scanned without stopping, so if several rows share the account the last one
        // wins. The account must exist, or user stays null and the password read below fails.
        Map<String, Object> user = null;
        for (Map<String, Object> row : server.table("users")) {
            if (account.equals(row.get("account"))) {
                user = row;
            }
        }
        // The callback passes the answer to LoginApi.handleLoginResponse, as the login screen
        // does. The wait below then polls BaseApplication.instance.userInfo for a non-guest user.
        NetworkUtils.login(null, account, (String) user.get("password"), null, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                LoginApi.handleLoginResponse(params, response, account, null);
            }

            @Override
            public void onError(Throwable error) {
                throw new IllegalStateException(error);
            }
        });
        // Until then the current user may be the device's guest.
        runUntil(() -> BaseApplication.instance.userInfo != null && !BaseApplication.instance.userInfo.isGuest(), 10000);
        // After 10 s without a non-guest user this still returns whatever user is current,
        // possibly the guest or null, so callers should check it.
        return BaseApplication.instance.userInfo;
    }

    /**
     * Has the app's bindService calls for this service connect as on a device: Robolectric binds
     * with no binder of its own, so the service is created here and its binder handed over.
     */
    public static <T extends Service> T bindService(Class<T> type) {
        // setupService runs the service's create step, so onBind below is called on an initialised
        // service.
        T service = Robolectric.setupService(type);
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
        // This registers the binder for this component, so that later bindService calls hand it to
        // their ServiceConnection. It must run before the app binds.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        return service;
    }

    /**
     * Runs the intents that the app started for these IntentServices, as the system would: each
     * on a worker thread while the main looper runs (the services wait for network answers that
     * are delivered on it). Started intents of other services are dropped. Returns the intents run.
     */
    @SafeVarargs
    public static List<Intent> runStartedServices(Class<? extends IntentService>... types) {
        List<Intent> run = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns. The loop therefore drains
        // the queue, and every started intent is taken whether it is run or dropped.
        for (Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
             intent != null; intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            // An intent runs once per matching entry, so passing the same class twice would run it
            // twice.
            for (Class<? extends IntentService> type : types) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    // Only create() is called on the controller, so onStartCommand never runs and
                    // onHandleIntent is invoked directly below.
                    IntentServiceController<? extends IntentService> service = Robolectric.buildIntentService(type, intent).create();
                    // The one-element array lets the lambda hand its exception back to this
                    // thread, since a lambda cannot assign a local variable.
                    Throwable[] failure = new Throwable[1];
                    Thread worker = new Thread(() -> {
                        try {
                            // As the service's own worker thread does (the controller's handleIntent
                            // only runs on the main thread, where the network answers could not arrive).
                            java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                            // getDeclaredMethod on IntentService finds the abstract declaration,
                            // and invoke dispatches it to the subclass's override. setAccessible
                            // is needed because the method is protected.
                            handle.setAccessible(true);
                            handle.invoke(service.get(), service.getIntent());
                        } catch (Throwable e) {
                            // Through reflection the service's own exception arrives wrapped in an
                            // InvocationTargetException, so failure[0] holds the wrapper with it
                            // as the cause.
                            failure[0] = e;
                        }
                    });
                    worker.start();
                    // While waiting, runUntil keeps idling the main looper, where the service's
                    // network answers arrive. After 15 s the loop moves on even if the worker is
                    // still alive.
                    runUntil(() -> !worker.isAlive(), 15000);
                    if (failure[0] != null) {
                        throw new IllegalStateException(failure[0]);
                    }
                    // The service is destroyed only after a run without failure. A failure throws
                    // first and leaves it created.
                    service.destroy();
                    run.add(intent);
                }
            }
        }
        return run;
    }

    /**
     * Opens a book from the given screen as the app does (BookManager.openBook: the loading
     * screen downloads it when needed and starts its viewer) and starts the viewer. Returns the
     * loading screen's controller and the viewer's; the viewer's is null when none was started.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity>[] openBook(Activity from, int bookId, int bookType) {
        // openBook records the loading screen's intent on the from activity's shadow instead of
        // starting it, so it is picked up and started here.
        BookManager.getInstance().openBook(from, bookId, bookType);
        Intent loadingIntent = Shadows.shadowOf(from).getNextStartedActivity();
        if (loadingIntent == null) {
            return new ActivityController[]{null, null};
        }
        ActivityController<? extends Activity> loading = start(loadingIntent);
        // peekNextStartedActivity checks for the viewer's intent without removing it, so
        // getNextStartedActivity just below still finds it.
        runUntil(() -> loading.get().isFinishing()
                || Shadows.shadowOf(loading.get()).peekNextStartedActivity() != null, 20000);
        Intent viewerIntent = Shadows.shadowOf(loading.get()).getNextStartedActivity();
        // This is always a two-slot array, loading screen first and viewer second. The generic
        // array creation is unchecked, hence the suppressed warning.
        return new ActivityController[]{loading, viewerIntent == null ? null : start(viewerIntent)};
    }

    /** The texts that show on the activity's screen, list items included, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts that show within one view (e.g. a fragment's), in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * This is a depth-first walk in which a TextView's text comes before its children's, and a
     * view that is not VISIBLE hides its whole subtree. Texts are trimmed and blank ones skipped,
     * so "  Home " gives "Home" and "   " gives nothing. List rows count only once the
     * RecyclerView has created them as children.
     */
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
        // The cast means this works only for FragmentActivity subclasses. Any other activity
        // throws ClassCastException.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
    }

    /** The number of items of every list on the screen. */
    public static List<Integer> listSizes(Activity activity) {
        List<Integer> sizes = new ArrayList<>();
        collectLists(activity.getWindow().getDecorView(), sizes);
        return sizes;
    }

    /**
     * Unlike the text walk, this does not check visibility, so hidden lists are counted too. A
     * RecyclerView without an adapter is skipped, and nested lists each add an entry, outer list
     * first.
     */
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

    /**
     * Fills in the login dialog that is showing (tag FRAG_LOGIN_DIALOG) and taps its login button;
     * waits until the dialog has closed. Returns false if it did not.
     */
    public static boolean submitLogin(FragmentActivity activity, String account, String password) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // If the dialog does not appear within 3 s, the lookup below returns null and the getView
        // call throws.
        runUntil(() -> fm.findFragmentByTag("FRAG_LOGIN_DIALOG") != null
                && fm.findFragmentByTag("FRAG_LOGIN_DIALOG").getView() != null, 3000);
        View dialog = fm.findFragmentByTag("FRAG_LOGIN_DIALOG").getView();
        ((TextView) dialog.findViewById(R.id.et_login_account)).setText(account);
        ((TextView) dialog.findViewById(R.id.et_login_pwd)).setText(password);
        dialog.findViewById(R.id.btn_login_login).performClick();
        // Success is judged only by the dialog leaving the fragment manager. A login that keeps
        // the dialog open with an error gives false after 10 s.
        return runUntil(() -> fm.findFragmentByTag("FRAG_LOGIN_DIALOG") == null, 10000);
    }

    /**
     * Taps the text as a user would: the nearest view that holds the shown text and reacts to
     * clicks. Returns false when no such view shows.
     */
    public static boolean clickText(Activity activity, String text) {
        return clickText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text as {@link #clickText(Activity, String)} does, within one view (e.g. a fragment's). */
    public static boolean clickText(View root, String text) {
        // The walk climbs from the matching text view through its parents to the first one with a
        // click listener. For example, a label inside a clickable row taps the row.
        View view = findText(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // performClick reports whether a listener handled the click, and that becomes the result.
        return view != null && view.performClick();
    }

    /**
     * Matching is on the whole, untrimmed text, unlike visibleTexts. The first match in
     * depth-first order wins, and hidden subtrees are not searched.
     */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the last toast shown: the app's own toast layout (tv_toast) or a plain one. */
    public static String lastToast() {
        // ShadowToast gives the most recent toast of the test, and null means none was shown.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A custom toast view is read through its tv_toast child. With no view, or no such child,
        // the text that Robolectric recorded for the toast is returned.
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast);
        return text != null ? text.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }
}
