package com.soldelio.showcase;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldelio.showcase.activity.LoginActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.activity.SettingActivity;
import com.soldelio.showcasecn.dev.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test support: starts the server replacement (stubs/StubServer.java) once for the test JVM, with a
 * fresh state folder, unless one already listens; runs the main looper while the app's worker
 * threads finish; and goes through the login screen and the Sync tab as a user does.
 */
public final class TestApp {

    /** The server replacement's state folder (state.json), when this JVM started it. */
    public static File state;

    /**
     * Set only when this JVM started the process; stop() clears it, and the shutdown hook still
     * covers it.
     */
    private static Process server;

    private TestApp() {
    }

    /**
     * Synchronized so two callers cannot start two processes. If anything already answers on
     * 58080, nothing is started and state keeps its last value, which is null if this JVM never
     * started one.
     */
    public static synchronized void start() throws Exception {
        if (listening()) {
            return;
        }
        state = Files.createTempDirectory("stub-state").toFile();
        String java = System.getProperty("java.home") + "/bin/java";
        Process p = new ProcessBuilder(java, "stubs/StubServer.java", "stubs", state.getPath())
                .redirectErrorStream(true).start();
        // Destroys the child process when the test JVM exits, even if stop() is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        server = p;
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // Blocks until the ready line appears. If the process exits first, readLine gives null and
        // start() throws.
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("StubServer ready")) {
                // Keeps reading the child's output so it never blocks on a full pipe. Daemon, so
                // it never holds the JVM open.
                Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
                drain.setDaemon(true);
                drain.start();
                return;
            }
        }
        throw new IllegalStateException("server replacement did not start");
    }

    /** Stops the server replacement this JVM started (the next start() begins with a fresh state). */
    public static synchronized void stop() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    private static boolean listening() {
        // Any connection to the API port counts, whoever opened it.
        try (Socket s = new Socket("127.0.0.1", 58080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (worker threads post back
     * to it), at most 30 s.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass moves the looper's clock 100 ms and runs what is due. The 50 ms real sleep
            // gives worker threads time. The condition is first checked after one pass, so
            // idleUntil(() -> true) is exactly one 100 ms idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(50);
        }
    }

    /** Types the three fields on the login screen and taps Log in; returns the login screen. */
    public static LoginActivity typeLogin(String company, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_login_companyid)).setText(company);
        ((TextView) login.findViewById(R.id.et_login_username)).setText(account);
        ((TextView) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    public static MainTabActivity login(String company, String account, String password) throws Exception {
        start();
        return open(typeLogin(company, account, password));
    }

    /** Taps demo tile i (0 zhengdafu_, 1 greatsun_) on the login screen and opens the main screen it starts. */
    public static MainTabActivity demoLogin(int i) throws Exception {
        start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager pager = (ViewPager) login.findViewById(R.id.shortcut_viewpager);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(i).findViewById(R.id.view_image_btn).performClick();
        return open(login);
    }

    private static MainTabActivity open(LoginActivity login) throws Exception {
        // Peeking leaves the intent queued for getNextStartedActivity below.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        idleUntil(() -> true);
        return main;
    }

    /** Taps the Sync tab and its button, confirms, and waits until the stages are done. */
    public static void sync(MainTabActivity main) throws Exception {
        main.findViewById(R.id.iv_bottom_sync).performClick();
        idleUntil(() -> true);
        main.findViewById(R.id.update_btn).performClick();
        // Takes the latest dialog shown, so it must be the confirmation the click just opened.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done once the button is enabled again.
        idleUntil(() -> main.findViewById(R.id.update_btn).isEnabled());
    }

    /** Taps the Settings tab and opens the settings screen it starts. */
    public static SettingActivity openSettings(MainTabActivity main) throws Exception {
        main.findViewById(R.id.iv_bottom_settings).performClick();
        // Read at once, with no idle, so the tab click must start the activity synchronously.
        Intent i = shadowOf(main).getNextStartedActivity();
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, i).setup().get();
        idleUntil(() -> true);
        return set;
    }
}
