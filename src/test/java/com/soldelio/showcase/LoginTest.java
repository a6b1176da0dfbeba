/*
 * Drives the login screen end to end under Robolectric against the test server and the bundled
 * demo data. It covers online and offline logins, refused accounts and their fallback to stored
 * data, the demo tiles, saved shortcuts, and what the screen does when it is shown again. Each
 * test starts the environment through TestApp, acts through the private helpers at the bottom, and
 * reads results from the activities, the local database, shared preferences and the latest alert.
 * Helpers that open screens drain the main looper, so each test can assert on them straight away.
 */
package com.soldelio.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldelio.showcase.activity.LoginActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.activity.SettingActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.ConfigBean;
import com.soldelio.showcase.bean.LoginUserBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.ShowcaseMD5;
import com.soldelio.showcasecn.dev.R;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login screen's jobs, from the launcher, against the server replacement and the demo zip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginTest {

    @Test
    public void onlineLoginOpensMainScreenWithStoredUserAndAllTabs() throws Exception {
        // TestApp.login types the credentials, waits for the main screen and returns it, so the
        // database and folder checks below see what the online login stored.
        MainTabActivity main = TestApp.login("acme", "alice", "alice123");
        LaunchMain.screenshot(main, "login-online");
        LoginUserBean user = ShowcaseDB.getLoginUser("acme");
        assertEquals("alice", user.getUserName());
        // The stored password is the MD5 hash of what was typed, not the plain text; the offline
        // tests later depend on the same hash.
        assertEquals(ShowcaseMD5.encryptMD5("alice123"), user.getPassword());
        // The server's configuration gives six flags, all 1, and every bottom tab checked below is
        // visible.
        assertEquals("1,1,1,1,1,1", ShowcaseDB.getConfigByType("configuration").getDesc());
        assertTrue(new File(FileUtils.ShowcaseRootPath + "acme/SkinsImages/homelogo.png").exists());
        for (int tab : new int[] {R.id.iv_bottom_home, R.id.iv_bottom_catalog, R.id.iv_bottom_customer,
                R.id.iv_bottom_sales_library, R.id.iv_bottom_quote_order, R.id.iv_bottom_sync}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        // first login: the server has data the device never synced, so the main screen offers a sync
        main.onWindowFocusChanged(true);
        // The focus change triggers the update check, and its alert is awaited by message.
        assertEquals(text(R.string.have_update), alert());
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting the alert must reach the sync tab, where the update button shows.
        TestApp.idleUntil(() -> main.findViewById(R.id.update_btn).isShown());
    }

    @Test
    public void refusedLoginsShowTheirMessage() throws Exception {
        TestApp.start();
        // Each row holds company, account, password and the name of the expected string resource.
        // getIdentifier below looks that name up at run time, so one table covers both server
        // codes and local validation.
        String[][] cases = {{"acme", "alice", "wrong", "E202"}, {"nowhere", "alice", "alice123", "E201"},
                {"acme", "", "alice123", "login_field_blank_alert"},
                // refused accounts never logged in on this tablet: offline fallback finds no user
                {"acme", "bob", "bob123", "E402"}, {"acme", "carol", "carol123", "E403"}, {"acme", "dave", "dave123", "E405"}};
        for (String[] c : cases) {
            // Clearing the shadow's dialog list makes sure the next alert found belongs to this
            // row.
            ShadowAlertDialog.reset();
            LoginActivity login = TestApp.typeLogin(c[0], c[1], c[2]);
            assertEquals(c[3], text(login.getResources().getIdentifier(c[3], "string", login.getPackageName())), alert());
            // A refused login must not start the main screen.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void refusedAccountFallsBackToOfflineLoginWithItsStoredData() throws Exception {
        TestApp.start();
        // bob used this tablet while his licence ran; the company's config there hides Customers and Orders
        Context ctx = RuntimeEnvironment.getApplication();
        // Builds by hand the folder, database, stored user and six flags that an earlier login
        // would have left on the device. The password is hashed as the login stores it, so the
        // offline comparison can match.
        FileUtils.getInstance(ctx).initCompanyFolder("acme");
        ShowcaseDB.initDatabase(ctx, "acme");
        LoginUserBean bob = new LoginUserBean();
        bob.setUserName("bob");
        bob.setPassword(ShowcaseMD5.encryptMD5("bob123"));
        bob.setClientId("acme");
        ShowcaseDB.saveUserInfo(bob);
        ConfigBean config = new ConfigBean();
        config.setType("configuration");
        config.setDesc("1,1,0,1,0,1");
        config.setClientId("acme");
        ShowcaseDB.saveConfig(Collections.singletonList(config));

        // The server refuses this account, yet the main screen still opens from the stored data.
        MainTabActivity main = openMain(TestApp.typeLogin("acme", "bob", "bob123"));
        // The refusal marks the account expired and leaves no session, so later server calls
        // cannot pass as logged in.
        assertTrue(ShowcaseApp.getInstance().accountExpired);
        assertEquals("", ShowcaseApp.LoginInfo.SESSION_ID);
        assertEquals(text(R.string.E402), alert());
        // The flags "1,1,0,1,0,1" follow the tab order of the first test, so the third and fifth
        // tabs hide.
        assertTrue(main.findViewById(R.id.iv_bottom_catalog).isShown());
        assertFalse(main.findViewById(R.id.iv_bottom_customer).isShown());
        assertFalse(main.findViewById(R.id.iv_bottom_quote_order).isShown());
        LaunchMain.screenshot(main, "login-offline-expired");
    }

    @Test
    public void offlineLoginChecksTheStoredUser() throws Exception {
        // The online login comes first, so the device holds this account's stored user and company
        // folder before the network is cut.
        MainTabActivity online = TestApp.login("acme", "alice", "alice123");
        LoginActivity login = logout(online);
        // Going offline after logout makes every following login take the offline path.
        offline();
        // A wrong password and a company that never logged in on this device both get the same
        // refusal offline.
        String[][] refused = {{"acme", "alice", "wrong"}, {"huaxin", "wang", "wang123"}};
        for (String[] c : refused) {
            ShadowAlertDialog.reset();
            type(login, c[0], c[1], c[2]);
            assertEquals(text(R.string.E202), alert());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        ShadowAlertDialog.reset();
        type(login, "acme", "alice", "alice123");
        MainTabActivity main = openMain(login);
        // An offline login has no session and does not mark the account expired, unlike the
        // refused-account fallback above.
        assertEquals("", ShowcaseApp.LoginInfo.SESSION_ID);
        assertFalse(ShowcaseApp.getInstance().accountExpired);
        assertEquals(text(R.string.off_line_mode_message), alert());
    }

    @Test
    public void demoTilesOpenEachDemoCompanyWithDemoLimits() throws Exception {
        TestApp.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each entry pairs the company id the tile logs into (with a trailing underscore) and a
        // product name its catalogue must show.
        String[][] demos = {{"zhengdafu_", "北欧布艺沙发"}, {"greatsun_", "SunMax Mono 450"}};
        for (int i = 0; i < 2; i++) {
            tile(login, i).performClick();
            MainTabActivity main = openMain(login);
            assertEquals(demos[i][0], ShowcaseApp.LoginInfo.COMPANY_ID);
            assertTrue(ShowcaseApp.getInstance().isDemoLoginApp);
            main.findViewById(R.id.iv_bottom_catalog).performClick();
            // idleUntil with a condition that is always true just drains the pending looper work
            // once.
            TestApp.idleUntil(() -> true);
            LaunchMain.screenshot(main, "login-demo-" + i);
            assertTrue(screen(main).contains(demos[i][1]));
            main.findViewById(R.id.iv_bottom_sync).performClick();
            TestApp.idleUntil(() -> true);
            main.findViewById(R.id.update_btn).performClick();
            assertEquals(text(R.string.fullsync_dialog_message), alert());
            // The full-sync prompt is declined, so the demo data stays as it was.
            press(AlertDialog.BUTTON_NEGATIVE);
            // The next pass taps the next tile on the fresh login screen that logout returns.
            login = logout(main);
        }
    }

    @Test
    public void shortcutIsCreatedUsedOnlineAndOfflineAndDeleted() throws Exception {
        TestApp.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Pressing create-shortcut before a login makes the login save a tile for these
        // credentials.
        login.findViewById(R.id.btn_login_create_shortcut).performClick();
        type(login, "acme", "alice", "alice123");
        login = logout(openMain(login));
        LaunchMain.screenshot(login, "login-shortcuts");
        // the new tile follows the two demo tiles, which keep their keys
        assertEquals(3, ((ViewGroup) page(login)).getChildCount());
        // Demo tiles are stored under negative keys from -1 down and user tiles from 0 up. Each
        // value is account, company and password joined by '|'; the user tile holds the password's
        // MD5 hash.
        assertEquals("demo|zhengdafu|demo", PreferenceHelper.getFromSharedPreferences("shortcutBeanList_-1", String.class.getName()));
        assertEquals("alice|acme|" + ShowcaseMD5.encryptMD5("alice123"),
                PreferenceHelper.getFromSharedPreferences("shortcutBeanList_0", String.class.getName()));

        tile(login, 2).performClick();
        MainTabActivity online = openMain(login);
        // The tile's online login gets a real session, unlike the offline use just below.
        assertFalse(ShowcaseApp.LoginInfo.SESSION_ID.isEmpty());
        login = logout(online);
        offline();
        tile(login, 2).performClick();
        openMain(login);
        assertEquals("acme", ShowcaseApp.LoginInfo.COMPANY_ID);
        assertEquals("", ShowcaseApp.LoginInfo.SESSION_ID);

        // long press: tiles shake with a cross; a demo tile's cross only tells it can't be deleted
        tile(login, 2).performLongClick();
        // Child 0 is the first demo tile, so its cross is what the demo alert answers.
        View cross0 = ((ViewGroup) page(login)).getChildAt(0).findViewById(R.id.cross_icon_image);
        assertEquals(View.VISIBLE, cross0.getVisibility());
        ShadowAlertDialog.reset();
        cross0.performClick();
        assertEquals(text(R.string.demo_shortcut_deleted), alert());
        ((ViewGroup) page(login)).getChildAt(2).findViewById(R.id.cross_icon_image).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, ((ViewGroup) page(login)).getChildCount());
        // Deleting the only user tile sets the stored size back to 0 and removes its key.
        assertEquals(0, PreferenceHelper.getFromSharedPreferences("shortcutBeanList_size", Integer.class.getName()));
        assertNull(PreferenceHelper.getFromSharedPreferences("shortcutBeanList_0", String.class.getName()));
    }

    @Test
    public void shortcutOfflineWithoutItsCompanyFolderIsRefused() throws Exception {
        TestApp.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_create_shortcut).performClick();
        type(login, "acme", "alice", "alice123");
        login = logout(openMain(login));
        // Without the company folder the offline login has no local data, so the shortcut is
        // refused like a wrong password.
        FileUtils.getInstance(login).deletePath(FileUtils.ShowcaseRootPath + "acme");
        offline();
        ShadowAlertDialog.reset();
        tile(login, 2).performClick();
        assertEquals(text(R.string.E202), alert());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void shortcutOfADemoCompanyLeavesTheDemoTilesInPlace() throws Exception {
        TestApp.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_create_shortcut).performClick();
        // A shortcut made from a demo login becomes a third, user tile beside the two built-in
        // demo tiles.
        type(login, "zhengdafu", "demo", "demo");
        login = logout(openMain(login));
        tile(login, 2).performClick();
        login = logout(openMain(login));
        assertEquals(3, ((ViewGroup) page(login)).getChildCount());
        assertEquals("demo|zhengdafu|demo", PreferenceHelper.getFromSharedPreferences("shortcutBeanList_-1", String.class.getName()));
        // Both demo keys keep their values after the user tile is used, and the user tile stores
        // the hashed password.
        assertEquals("demo|greatsun|demo", PreferenceHelper.getFromSharedPreferences("shortcutBeanList_-2", String.class.getName()));
        assertEquals("demo|zhengdafu|" + ShowcaseMD5.encryptMD5("demo"),
                PreferenceHelper.getFromSharedPreferences("shortcutBeanList_0", String.class.getName()));
    }

    @Test
    public void loginScreenShownAgainChecksDeviceAndVersionAndOpensItsLinks() throws Exception {
        TestApp.start();
        // The controller is kept so the test can later pause and resume this same screen.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, "acme", "alice", "alice123");
        openMain(login);
        // the login screen comes back while logged in: both checks go out and pass quietly, and a
        // login tapped at once is not mixed up with their replies
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions thrown on threads without their own handler are collected here instead of
        // being lost, so a crash in the background replies fails the test.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ShadowAlertDialog.reset();
        // Replays the lifecycle of the screen coming back to the foreground, which sends the
        // device and version checks.
        controller.pause().stop().restart().start().resume();
        type(login, "acme", "alice", "alice123");
        assertNotNull(openMain(login));
        // Gives the background network threads time to finish before the looper is drained.
        Thread.sleep(1000);
        TestApp.idleUntil(() -> true);
        // Restores the default handler so the collecting handler does not leak into later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("[]", crashes.toString());
        // The latest dialog being the progress dialog means the checks raised no alert of their
        // own.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals("acme", ShowcaseApp.LoginInfo.COMPANY_ID);

        login.findViewById(R.id.btnFreeTrial).performClick();
        Intent trial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trial.getAction());
        assertEquals(ServerUtils.freeTrial, trial.getDataString());
        TextView forgot = (TextView) login.findViewById(R.id.tv_login_forgot_password);
        ((android.text.Spanned) forgot.getText()).getSpans(0, forgot.length(), android.text.style.URLSpan.class)[0].onClick(forgot);
        assertEquals(ServerUtils.forgotPassword, shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginScreenShownAgainWhileTheServerIsDownLogsNobodyIn() throws Exception {
        TestApp.start();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, "acme", "alice", "alice123");
        openMain(login);
        // Stopping the test server makes both checks fail on the network.
        TestApp.stop();   // the device and version checks fail: no offline login starts unasked
        ShadowAlertDialog.reset();
        controller.pause().stop().restart().start().resume();
        Thread.sleep(1000);
        TestApp.idleUntil(() -> true);
        // No alert at all, and no started activity on the next line, means a failed check neither
        // warns nor logs in offline.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginScreenShownAgainAfterADemoLoginKeepsItsTiles() throws Exception {
        TestApp.start();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        tile(login, 0).performClick();
        openMain(login);
        // no online login gave this screen a session: the device and version checks stay home
        controller.pause().stop().restart().start().resume();
        TestApp.idleUntil(() -> true);
        // The page still holds only the two demo tiles: coming back after a demo login adds and
        // removes none.
        assertEquals(2, ((ViewGroup) page(login)).getChildCount());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- as the user goes

    private static void type(LoginActivity login, String company, String account, String password) {
        ((TextView) login.findViewById(R.id.et_login_companyid)).setText(company);
        ((TextView) login.findViewById(R.id.et_login_username)).setText(account);
        ((TextView) login.findViewById(R.id.et_login_password)).setText(password);
        // Clicking the button starts the login; callers wait for its result with openMain or
        // alert.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Waits for the main screen the login screen starts, and opens it. */
    private static MainTabActivity openMain(LoginActivity login) throws Exception {
        // peek leaves the intent queued; getNextStartedActivity below consumes it, so later checks
        // see only newer starts.
        TestApp.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // Building the main screen from the started intent passes on its extras as the real launch
        // would.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        TestApp.idleUntil(() -> true);
        return main;
    }

    /** Settings, Log out, confirm: returns the login screen that opens. */
    private static LoginActivity logout(MainTabActivity main) throws Exception {
        SettingActivity settings = TestApp.openSettings(main);
        settings.findViewById(R.id.tv_log_out).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // The login screen is built from the intent the settings screen started after the logout
        // was confirmed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TestApp.idleUntil(() -> true);
        return login;
    }

    /** Taps a button of the alert on screen (its click goes through the main looper). */
    private static void press(int which) throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        // Drains the looper so the work posted by the button's click has run before the caller
        // checks anything.
        TestApp.idleUntil(() -> true);
    }

    /** The tablet loses its network. */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network the manager reports is marked disconnected, so the app's connectivity
        // checks see no network.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    private static View page(LoginActivity login) {
        // Only the pager's first page is read; every test here keeps at most three tiles on it.
        return ((ViewPager) login.findViewById(R.id.shortcut_viewpager)).getChildAt(0);
    }

    /** The shown part of tile i: the logo, or the button with the company id. */
    private static View tile(LoginActivity login, int i) {
        View item = ((ViewGroup) page(login)).getChildAt(i);
        View logo = item.findViewById(R.id.view_image_btn);
        // A tile shows either its logo or a text button with the company id; whichever is visible
        // is the one a user would tap.
        return logo.getVisibility() == View.VISIBLE ? logo : item.findViewById(R.id.view_btn);
    }

    /** The message of the alert on screen (not the progress dialog), once it shows. */
    private static String alert() throws Exception {
        // The progress dialog is skipped, so the wait ends only when a real message alert is
        // showing.
        TestApp.idleUntil(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String screen(MainTabActivity main) {
        // Collects the text of every view under the decor view, so tests can search the whole
        // screen for a string.
        return LaunchMain.texts(main.getWindow().getDecorView(), new StringBuilder()).toString();
    }
}
