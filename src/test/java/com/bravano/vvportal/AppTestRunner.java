package com.bravano.vvportal;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric runner for the app's tests. Each test gets a new Application, as a new process
 * would, but Robolectric keeps the static state of loaded classes between tests. The app installs
 * its own EventBus default instance on start, which a device does once per process; this clears
 * the previous test's instance just before the next Application is created, and the foreground
 * tracking counters of the screens.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> bus = sandbox.getRobolectricClassLoader().loadClass("org.greenrobot.eventbus.EventBus");
        Field instance = bus.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // A new process also starts with no activity counted as started and no ad screen up, which
        // is how the screens tell that the app came to the foreground.
        Class<?> tracking = sandbox.getRobolectricClassLoader().loadClass("com.bravano.vvportal.ForegroundTrackingActivity");
        setStatic(tracking, "startedCount", 0);
        setStatic(tracking, "startedFromExternal", false);
        setStatic(tracking, "lastOrientation", -1);
        // Nor does it keep the previous process's local-broadcast receivers (its screens' receivers).
        setStatic(sandbox.getRobolectricClassLoader().loadClass(
                "androidx.localbroadcastmanager.content.LocalBroadcastManager"), "mInstance", null);
        // Nor its open databases, which are files of the previous test's Application.
        setStatic(sandbox.getRobolectricClassLoader().loadClass(
                "com.bravano.vvportal.database.helper.connection.DatabaseManager"), "instance", null);
        setStatic(sandbox.getRobolectricClassLoader().loadClass(
                "com.bravano.vvportal.database.helper.connection.CourseDatabase"), "instance", null);
        // (the statistics database keeps the statistics address of the previous test's server)
        setStatic(sandbox.getRobolectricClassLoader().loadClass(
                "com.bravano.vvportal.database.StatisticDatabase"), "instance", null);
        // Nor the reading place it last offered to turn to.
        setStatic(sandbox.getRobolectricClassLoader().loadClass(
                "com.bravano.vvportal.reader.MaterialRecordHolder"), "lastShownRecord", null);
        // Nor its last-tap times, which are on the clock that every test starts again.
        Class<?> clicks = sandbox.getRobolectricClassLoader().loadClass("com.bravano.vvportal.util.ClickGuard");
        for (String tap : new String[]{"lastFastClick", "lastDoubleClick", "lastTouchDown", "previousTouchDown"}) {
            setStatic(clicks, tap, 0L);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
