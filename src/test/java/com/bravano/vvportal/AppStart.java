/*
 * A single test that brings the whole app up and prints what it shows: the activity class, visible
 * texts and list sizes, after a further 3 s for pending work. It makes no assertions, so it passes
 * whatever the app shows.
 */
package com.bravano.vvportal;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the backend stand-in, launches the
 * launcher activity under Robolectric, lets it route on, and prints what the main screen shows.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = AppRun.startServer();
        System.out.println("backend stand-in on " + server.host());
        ActivityController<? extends Activity> main = AppRun.launch(null);
        if (main == null) {
            System.out.println("the launcher did not route on");
        } else {
            // A condition that never holds makes runUntil a plain 3 s wait.
            AppRun.runUntil(() -> false, 3000);
            System.out.println("activity: " + main.get().getClass().getName());
            System.out.println("texts:    " + AppRun.visibleTexts(main.get()));
            System.out.println("lists:    " + AppRun.listSizes(main.get()) + " items");
        }
        server.stop();
    }
}
