/*
 * Stand-in for the Android system that hosts the app: there is no device here, so Robolectric is
 * the host. Host does the launcher's and the activity manager's part and no more: it starts the
 * launcher activity with the launcher intent, runs the main looper (with real time for the network
 * threads), starts the activities and services that the app itself starts, hands results back to
 * the activity that asked for them, and pauses, stops and destroys activities as the system would.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

public final class Host {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<Service> services = new ArrayList<>();

    private Host() {
    }

    /** Starts the app as the launcher does: the MAIN/LAUNCHER activity of the package. */
    public static Activity launch() {
        stack.clear();
        // a new run of the app: the services of the last one are gone with its process
        for (Service service : services) {
            service.onDestroy();
        }
        services.clear();
        results.clear();
        Application app = RuntimeEnvironment.getApplication();
        // a device has its ANDROID_ID from its first boot; Robolectric's has none
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                    Long.toHexString(new Random().nextLong() | Long.MIN_VALUE));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * Starts an activity for an intent, pausing and stopping the one below it; a singleTask
     * activity already in the task is brought back instead.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        ActivityController<? extends Activity> task = singleTaskInStack(intent);
        if (task != null) {
            // the activities above it end, and it gets the intent in onNewIntent
            boolean wasTop = task.get() == top();
            while (top() != task.get()) {
                end(stack.get(stack.size() - 1));
            }
            if (wasTop) {
                task.pause().newIntent(intent).resume();
            } else {
                task.newIntent(intent).restart().start().resume();
            }
            return (T) task.get();
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            controllerOf(below).pause().stop();
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            // one that finishes in onCreate goes on to onDestroy only, as on a device
            if (!controller.create().get().isFinishing()) {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static ActivityController<? extends Activity> singleTaskInStack(Intent intent) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            for (ActivityController<? extends Activity> c : stack) {
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && c.get().getClass().getName().equals(info.name)) {
                    return c;
                }
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The activity on top of the task. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for about the given time, following what the app starts. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; fails after the time given. */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms with " + describe());
            }
            step();
        }
    }

    /** Runs until an activity of the given class is on top, and answers it. */
    public static <T extends Activity> T runUntilShowing(final Class<T> cls, long timeoutMillis) {
        runUntil(() -> cls.isInstance(top()), timeoutMillis);
        return cls.cast(top());
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        sync();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts what the app asked to start and ends what it finished. */
    public static void sync() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        while ((started = app.getNextStartedActivity()) != null) {
            if (started.getComponent() == null || !isOwn(started.getComponent())) {
                continue; // another app's activity (browser, dialer, store): not hosted here
            }
            Activity caller = top();
            ShadowActivity.IntentForResult forResult =
                    caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            if ((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                    end(c);
                }
            }
            Activity child = start(started);
            // a negative request code (plain startActivity) asks for no result
            if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(started)) {
                results.add(new Object[] {caller, child, forResult.requestCode, started});
            }
        }
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            if (service.getComponent() != null && isOwn(service.getComponent())) {
                startService(service);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                boolean wasTop = c.get() == top();
                deliverResult(c.get());
                end(c);
                if (wasTop && top() != null) {
                    controllerOf(top()).restart().start().resume();
                }
            }
        }
    }

    private static final List<Object[]> results = new ArrayList<>();

    private static void deliverResult(Activity child) {
        for (Object[] r : new ArrayList<>(results)) {
            if (r[1] == child) {
                results.remove(r);
                ShadowActivity shadow = shadowOf(child);
                shadowOf((Activity) r[0]).receiveResult((Intent) r[3], shadow.getResultCode(), shadow.getResultIntent());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            services.add(service);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The services the app started in this run, in order. */
    public static List<Service> services() {
        return services;
    }

    private static boolean isOwn(ComponentName component) {
        return component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void end(ActivityController<? extends Activity> c) {
        stack.remove(c);
        c.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == activity) {
                return (ActivityController<Activity>) c;
            }
        }
        throw new IllegalStateException(activity + " is not hosted");
    }

    /** The fragment showing in the given container of the top activity, or null. */
    public static Fragment fragment(int containerId) {
        Activity top = top();
        return top instanceof FragmentActivity
                ? ((FragmentActivity) top).getSupportFragmentManager().findFragmentById(containerId) : null;
    }

    /** The texts of the shown text views below a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String describe() {
        Activity top = top();
        return top == null ? "no activity" : top.getClass().getSimpleName() + " on top";
    }
}
