package com.daldeto.doctoreleks;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldeto.doctoreleks.activity.LicenseActivity;
import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.activity.SplashActivity;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of the Android host under Robolectric: it starts activities the way the launcher
 * and the system do, runs the services the app starts, opens the activities the app starts, hands
 * results back, and finishes what the app finishes.
 */
public class AppHost {

    /**
     * One entry of the back stack. parent and requestCode say where the result goes on close;
     * stopped records that pause() and stop() already ran, so close() and shutdown() don't run
     * them twice.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Screen parent;
        /**
         * -1 marks a screen that was not started for a result.
         */
        int requestCode = -1;
        boolean stopped;
    }

    /** Installations of this app at the portal stand-in. */
    public static final String MAIN_CAMPUS = "a3f1c2d4-5b6e-4f70-8a91-b2c3d4e5f601";
    public static final String NORTHGATE = "b4e2d3c5-6c7f-4081-9ba2-c3d4e5f6a702";

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> log = new ArrayList<>();
    /**
     * Oldest first, the top at the end. Finishing screens stay here until closeFinished() removes
     * them, which is why top() skips them.
     */
    private final List<Screen> mStack = new ArrayList<>();
    /** Background tasks handed on and not yet done; the pool's own counts miss a task a worker has taken but not yet started. */
    private final AtomicInteger mUnfinished = new AtomicInteger();
    private final ThreadPoolExecutor mBackground = counted(4);
    /** execute()'s tasks: one at a time and in order, as Android's serial executor runs them. */
    private final ThreadPoolExecutor mSerial = counted(1);
    public boolean print = false;
    /**
     * Hand-ons held while asUser() runs an action; mHolding is read and written only under the
     * lock on this list.
     */
    private final List<Runnable> mHeld = new ArrayList<>();
    private boolean mHolding;

    /**
     * A host whose app talks to the portal stand-in, with every static of the app's process reset
     * as a new process would have it.
     */
    public static AppHost withPortal() throws Exception {
        AppHost host = new AppHost();
        PortalServer portal = PortalServer.shared();
        portal.start();
        Constants.WebServerMethods.BASE_SERVER_URLS[0] = portal.baseUrl();
        // The server is shared across tests, so the calls that earlier tests made are dropped
        // here.
        portal.clearLog();
        return host;
    }

    public AppHost() throws Exception {
        // Every AsyncTask of the app runs through this executor, which sends it to one of the two
        // counted pools so settle() can wait for it.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                // as on a device, execute() runs its tasks one after another; executeOnExecutor(THREAD_POOL_EXECUTOR) does not wait
                final ThreadPoolExecutor executor = calledThroughExecute() ? mSerial : mBackground;
                Runnable handOn = new Runnable() {
                    @Override
                    public void run() {
                        executor.execute(task);
                    }
                };
                // While a user action runs, the task waits in mHeld and goes to its pool only
                // after the screens have changed.
                synchronized (mHeld) {
                    if (mHolding) {
                        mHeld.add(handOn);
                        return;
                    }
                }
                handOn.run();
            }
        });
        resetProcessState();
    }

    /**
     * True when any frame on the current stack is android.os.AsyncTask's execute.
     * executeOnExecutor ends in "Executor", so it doesn't match, while the static
     * execute(Runnable) does.
     */
    private static boolean calledThroughExecute() {
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (frame.getClassName().equals("android.os.AsyncTask") && frame.getMethodName().endsWith("execute")) {
                return true;
            }
        }
        return false;
    }

    /** A pool whose tasks count in {@link #mUnfinished} from hand-on to end. */
    private ThreadPoolExecutor counted(int threads) {
        // Core and maximum size are equal and the queue has no bound, so execute() never rejects
        // while the pool runs; tasks beyond the thread count wait in order.
        return new ThreadPoolExecutor(threads, threads, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable task) {
                // Counted before handing on, so the count is already up when a worker takes the
                // task and waitForBackground() can't see zero in between.
                mUnfinished.incrementAndGet();
                super.execute(task);
            }

            @Override
            protected void afterExecute(Runnable task, Throwable thrown) {
                // afterExecute also runs when the task threw, so a failing task still counts down.
                mUnfinished.decrementAndGet();
            }
        };
    }

    /**
     * Robolectric makes a new Application for each test but keeps the app's classes loaded, so
     * these statics would still hold an earlier test's objects. Each is set back to what the class
     * would first hold.
     */
    private void resetProcessState() throws Exception {
        // With no default instance, EventBus.getDefault() makes a fresh bus, so no subscriber from
        // an earlier test is still registered.
        setStatic("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        for (String[] field : new String[][]{
                {"com.daldeto.doctoreleks.server.ServerUrlsHolder", "sBaseServerUrl"},
                {"com.daldeto.doctoreleks.server.WebServerMethods", "sTokenHolder"},
                {"com.daldeto.doctoreleks.server.WebServerMethods", "sOkHttpClient"},
                {"com.daldeto.doctoreleks.data.UsersDatabaseHelper", "singleton"},
                {"com.daldeto.doctoreleks.data.UserInfoHolder", "sUserInfo"},
                {"com.daldeto.doctoreleks.data.SyncState", "sSyncState"},
                {"com.daldeto.doctoreleks.data.MenuProvider", "sInstance"},
                {"com.daldeto.doctoreleks.data.MenuProvider", "sMenuItems"},
                {"com.daldeto.doctoreleks.data.MenuProvider", "sUserName"},
                {"com.daldeto.doctoreleks.data.CalendarProvider", "sCalendarItems"},
                {"com.daldeto.doctoreleks.firebase.Notificator", "agreementUrl"},
                {"com.daldeto.doctoreleks.firebase.Notificator", "defaultAction"},
                {"com.daldeto.doctoreleks.firebase.Notificator", "defaultActionParams"},
                {"com.daldeto.doctoreleks.fragment.ListDataFragment", "mItemsCachedDeleteMe"},
                {"com.daldeto.doctoreleks.fragment.ListDataFragment", "CT_RIGHT_HEADER_BUTTON_ITEMS"},
                {"com.daldeto.doctoreleks.activity.ChildListDataActivity", "mActionParametersStatic"},
                {"com.daldeto.doctoreleks.utils.DialogUtils", "sProgressDialog"}}) {
            setStatic(field[0], field[1], null);
        }
        setStatic("com.daldeto.doctoreleks.data.MenuProvider", "ShowMenuOnStartup", false);
        // Points LicenseActivity at this test's application's preferences. The next line reads the
        // saved installation from them, so it must come after this one.
        setStatic("com.daldeto.doctoreleks.activity.LicenseActivity", "preferences",
                app.getSharedPreferences("LicensePreferences", Context.MODE_PRIVATE));
        Constants.INSTALLATION_ID = LicenseActivity.GetInstallationGuid();
    }

    /**
     * Static fields only. A renamed class or field throws here, so the host fails to build rather
     * than a test running on leftover state.
     */
    private static void setStatic(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Saves an installation as LicenseActivity does when the user picks it. */
    public void chooseInstallation(String guid) {
        // commit() writes before it returns, so the next screen reads the new value.
        app.getSharedPreferences("LicensePreferences", Context.MODE_PRIVATE).edit().putString("installation_guid", guid).commit();
        // The constant is read from preferences only when the host is made, so it is set here too.
        Constants.INSTALLATION_ID = guid;
    }

    /**
     * Signs in from the launcher as a returning user of the Main Campus installation who accepted
     * the agreement before, with remember-me on, and returns the main screen.
     */
    public MainActivity signIn(String login, String password) {
        chooseInstallation(MAIN_CAMPUS);
        loginPreferences().edit().putBoolean("is_first_login", true).commit();
        launch(SplashActivity.class, null);
        type(R.id.userName, login);
        type(R.id.userPassword, password);
        // Remember-me is a toggle: clicking it when it is already on would turn it off.
        if (!UserInfoHolder.getUserInfo().isRememberMe) {
            click(R.id.rememberMeContainer);
        }
        click(R.id.loginButton);
        // Throws AssertionError when login didn't end on the main screen.
        return top(MainActivity.class);
    }

    public SharedPreferences loginPreferences() {
        return app.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
    }

    /** Starts an activity as the launcher or the system does, then lets the app run. */
    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        if (intent == null) {
            // An explicit intent for the class, as the launcher sends.
            intent = new Intent(app, activityClass);
        }
        Activity launched = open(intent, null, -1);
        settle();
        // Returns the activity first opened, even if the app finished it and moved on while
        // settling.
        return activityClass.cast(launched);
    }

    /**
     * The newest screen that isn't finishing; null when the stack is empty or every screen is
     * finishing.
     */
    public Activity top() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (!mStack.get(i).activity.isFinishing()) {
                return mStack.get(i).activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> activityClass) {
        Activity top = top();
        if (!activityClass.isInstance(top)) {
            throw new AssertionError("expected " + activityClass.getSimpleName() + " on top, but it is " + (top == null ? "nothing" : top.getClass().getSimpleName()) + "; screens: " + log);
        }
        return (T) top;
    }

    public void click(int viewId) {
        final View view = top().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("no view " + top().getResources().getResourceEntryName(viewId) + " on " + top().getClass().getSimpleName());
        }
        asUser(new Runnable() {
            @Override
            public void run() {
                view.performClick();
            }
        });
    }

    /**
     * Runs what a person does, then lets the system finish and resume screens before the
     * background work it started goes on, as a device does long before a network answer comes.
     */
    public void asUser(Runnable action) {
        // Set before the action, so an AsyncTask the action starts is held rather than run at
        // once.
        synchronized (mHeld) {
            mHolding = true;
        }
        try {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
            // Finished screens close and results are delivered before any held task runs, so a
            // task's onPostExecute finds the screen a device would show by then.
            closeFinished();
        } finally {
            // Released in finally, so an action that throws doesn't leave every later task held.
            synchronized (mHeld) {
                mHolding = false;
                // Held tasks go to their pools in the order they were started.
                for (Runnable handOn : mHeld) {
                    handOn.run();
                }
                mHeld.clear();
            }
        }
        settle();
    }

    /**
     * Sets the text directly, with no focus or key events.
     */
    public void type(int viewId, String text) {
        ((TextView) top().findViewById(viewId)).setText(text);
    }

    /**
     * Taps the row of a list that shows the given text, as a finger would: on the row's clickable
     * view when it has one, else as an item click of the list.
     */
    public void tapRow(final AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows come fresh from the adapter with no view to reuse, not from the laid-out
            // children. Rows off screen are found too, and listeners set in getView are on the
            // view that is tapped.
            View row = adapter.getView(i, null, (ViewGroup) list);
            List<String> rowTexts = new ArrayList<>();
            collectTexts(row, rowTexts);
            if (rowTexts.contains(text)) {
                // Searches depth first, the row itself first; null when nothing in the row has a
                // click listener.
                final View clickable = findClickable(row);
                final View tapped = row;
                final int position = i;
                asUser(new Runnable() {
                    @Override
                    public void run() {
                        if (clickable != null) {
                            clickable.performClick();
                        } else {
                            // The id is asked of the adapter at tap time, as AdapterView does.
                            list.performItemClick(tapped, position, list.getAdapter().getItemId(position));
                        }
                    }
                });
                return;
            }
        }
        // The message lists what the top screen shows, so the rows that were there can be seen.
        throw new AssertionError("no row '" + text + "' in " + texts(top()));
    }

    public void tapRow(int listId, String text) {
        tapRow((AdapterView<?>) top().findViewById(listId), text);
    }

    private static View findClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void back() {
        asUser(new Runnable() {
            @Override
            public void run() {
                // Run as a user action, so a finish it causes closes the screen and delivers its
                // result.
                top().onBackPressed();
            }
        });
    }

    /** Turns the device: the screen on top is made again from its saved state, then the app runs. */
    public Activity rotate() {
        Screen screen = topScreen();
        // recreate() makes a new activity instance from the saved state. The next line keeps the
        // stack on it; otherwise top() and results would use the destroyed one.
        screen.controller.recreate();
        screen.activity = screen.controller.get();
        settle();
        return screen.activity;
    }

    /**
     * Lets the app run until nothing more happens: the main looper, background tasks, started
     * services, started and finished activities, and delayed posts up to two seconds ahead.
     */
    public void settle() {
        int delayedRuns = 0;
        // At most 500 rounds of work and 30 jumps of the clock, so an app that keeps posting
        // itself work can't stop settle() from returning.
        for (int round = 0; round < 500; round++) {
            if (step()) {
                continue;
            }
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            Duration next = looper.getNextScheduledTaskTime();
            long ahead = next.toMillis() - android.os.SystemClock.uptimeMillis();
            // Zero means nothing is scheduled. A post due 1500 ms ahead moves the clock 1500 ms
            // and runs; one due 2500 ms ahead is left, and settle() returns.
            if (next.toMillis() != 0 && ahead <= 2000 && delayedRuns < 30) {
                // At least 1 ms, so a post that is already due still makes the clock move.
                looper.idleFor(Duration.ofMillis(Math.max(ahead, 1)));
                delayedRuns++;
                continue;
            }
            return;
        }
    }

    private boolean step() {
        boolean did = false;
        shadowOf(Looper.getMainLooper()).idle();
        waitForBackground();
        // Idled again so that the onPostExecute posts of tasks that just ended run in this step.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowApplication application = shadowOf(app);
        Intent service;
        while ((service = application.getNextStartedService()) != null) {
            runService(service);
            did = true;
        }
        // One for-result start is taken per step. Only the first started intent that filterEquals
        // it gets the current top as parent; filterEquals compares action, data, type, component
        // and categories, but not extras.
        ShadowActivity.IntentForResult forResult = mStack.isEmpty() ? null : shadowOf(mStack.get(0).activity).getNextStartedActivityForResult();
        Intent started;
        while ((started = application.getNextStartedActivity()) != null) {
            Screen parent = null;
            int requestCode = -1;
            if (forResult != null && forResult.intent.filterEquals(started)) {
                parent = topScreen();
                requestCode = forResult.requestCode;
                forResult = null;
            }
            // Checked after the for-result match, so a for-result start aimed at another app still
            // uses up the record.
            if (startedElsewhere(started)) {
                continue;
            }
            open(started, parent, requestCode);
            did = true;
        }
        // closeFinished() is written first so that it runs even when something was opened.
        return closeFinished() || did;
    }

    private boolean closeFinished() {
        boolean did = false;
        // Top down, so a child closes and delivers its result while its finishing parent is still
        // on the stack.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen screen = mStack.get(i);
            if (screen.activity.isFinishing()) {
                close(screen);
                did = true;
            }
        }
        return did;
    }

    private void waitForBackground() {
        // Waits at most 30 seconds. Past that, or on interrupt, the step goes on with tasks still
        // running.
        long deadline = System.currentTimeMillis() + 30000;
        while (mUnfinished.get() > 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends IntentService> serviceClass = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            // The whole service lifecycle runs here, synchronously on the test thread. Only
            // IntentService classes named by component can be started.
            Robolectric.buildIntentService(serviceClass, intent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Screen topScreen() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (!mStack.get(i).activity.isFinishing()) {
                return mStack.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent, Screen parent, int requestCode) {
        Screen below = topScreen();
        // A screen is paused and stopped only once; the flag keeps close() and shutdown() from
        // doing it again.
        if (below != null && !below.stopped) {
            below.controller.pause().stop();
            below.stopped = true;
        }
        try {
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Screen screen = new Screen();
            screen.controller = Robolectric.buildActivity(activityClass, intent);
            screen.activity = screen.controller.get();
            screen.parent = parent;
            screen.requestCode = requestCode;
            // Added before setup() so the screen is on the stack during its lifecycle calls, and
            // stays there for shutdown() if setup() throws.
            mStack.add(screen);
            screen.controller.setup();
            // Runs what onCreate and onResume posted, so describe() sees the laid-out screen.
            shadowOf(Looper.getMainLooper()).idle();
            String shown = describe(screen.activity);
            log.add(screen.activity.getClass().getSimpleName());
            if (print) {
                System.out.println(shown);
            }
            return screen.activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void close(Screen screen) {
        // Removed first, so that topScreen() below no longer finds it.
        mStack.remove(screen);
        if (screen.stopped) {
            screen.controller.destroy();
        } else {
            screen.controller.pause().stop().destroy();
        }
        // A result goes to the parent only while the parent is still on the stack.
        if (screen.parent != null && mStack.contains(screen.parent)) {
            ShadowActivity child = shadowOf(screen.activity);
            shadowOf(screen.parent.activity).callOnActivityResult(screen.requestCode, child.getResultCode(), child.getResultIntent());
        }
        Screen top = topScreen();
        // A screen still finishing above it (one that finished on this result) closes first, as
        // Android resumes only the screen that ends up on top.
        if (top != null && top.stopped && !top.activity.isFinishing() && top == mStack.get(mStack.size() - 1)) {
            top.controller.restart().resume(); // restart() starts the activity itself
            top.stopped = false;
        }
    }

    /** The screen as a person sees it: activity, title and the visible texts, list rows included. */
    public static String describe(Activity activity) {
        CharSequence title = activity.getTitle();
        // When the activity has a support action bar, that bar's title is the one shown.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return "== " + activity.getClass().getSimpleName() + " | " + title + " | " + texts;
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped along with all their children; empty texts are not
        // listed.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // A list contributes every adapter row, not only the rows laid out.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collectTexts(adapter.getView(i, null, (ViewGroup) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Finishes every screen still open, so nothing of this run reaches the next test. */
    public void shutdown() {
        // Top down. A screen whose teardown throws doesn't stop the others from being destroyed.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen screen = mStack.get(i);
            try {
                if (!screen.stopped) {
                    screen.controller.pause().stop();
                }
                screen.controller.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        mStack.clear();
        // work still running would post into the next test's app
        for (ThreadPoolExecutor executor : new ThreadPoolExecutor[]{mSerial, mBackground}) {
            executor.shutdown();
            try {
                // Waits for queued as well as running tasks, up to 30 seconds per pool.
                executor.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        // Drops EventBus's static cache of subscriber methods.
        EventBus.clearCaches();
    }

    /** Intents the app started for other apps (dialler, mail, browser, viewers), oldest first. */
    public final List<Intent> elsewhere = new ArrayList<>();

    /** The device's other apps are not run here: their intents are only kept in {@link #elsewhere}. */
    private boolean startedElsewhere(Intent intent) {
        // An intent without a component counts as elsewhere, even if one of the app's own
        // activities would match it.
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return false;
        }
        elsewhere.add(intent);
        return true;
    }
}
