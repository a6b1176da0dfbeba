/*
 * Drives the settings screen through Robolectric the way a user would. Each test logs in through
 * TestApp and opens SettingActivity. It then taps views by id and reads what the windows show. The
 * tap and list helpers follow every click with TestApp.idleUntil, so work the click posted has run
 * before the next assertion. shown() flattens a window's texts into one '|'-joined string, so
 * tests can look for whole labels. Dialogs come from ShadowAlertDialog's latest dialog, and
 * started activities from the shadow's queue, which each get consumes. App-wide static state such
 * as login info, language and the login flag carries between steps, and some tests reset it
 * themselves.
 */
package com.soldelio.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldelio.showcase.activity.LoginActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.activity.SettingActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcasecn.dev.R;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen's jobs, each from the login screen as a user goes (issue 12). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsTest {

    @Test
    public void languageRelabelsOpenScreensAndIsKeptAfterRestart() throws Exception {
        // Logs in and returns the main tab screen. The login screen stays registered in
        // LoginActivity.mapActivity, so the test can later check a screen left behind the main
        // one.
        MainTabActivity main = TestApp.login("acme", "alice", "alice123");
        LoginActivity login = (LoginActivity) LoginActivity.mapActivity.get("LoginActivity");
        TestApp.sync(main);
        tap(main, R.id.iv_bottom_catalog);
        SettingActivity set = TestApp.openSettings(main);
        // Opens the language choice inside settings while the main screen is still open behind it;
        // the Chinese option then switches the app language for every open screen.
        tap(set, R.id.switch_languages);
        tap(set, R.id.chinese_checkbtn);
        LaunchMain.screenshot(main, "settings-lang-main-zh");
        // shown() starts with '|' and ends each text with '|', so this pattern matches only these
        // four whole labels in this order, not parts of longer texts.
        assertTrue(shown(set).contains("|语言|完成|English|中文|"));
        // The bottom tab labels are the first texts of the main window, so one startsWith checks
        // all seven tabs and their order at once.
        assertTrue(shown(main).startsWith("|首页|产品目录|客户|资料库|报价与订单|同步|设置|"));
        assertTrue(shown(main).contains("|按名称|"));
        tap(main, R.id.iv_bottom_customer);
        assertTrue(shown(main).contains("|新建|客户|名称|"));
        // The login screen was built before the switch and is not on top, yet its button must
        // already carry the Chinese label.
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        // Back leaves the language page for the settings list, whose language row must now name
        // the chosen language.
        set.onBackPressed();
        assertTrue(shown(set).contains("|语言|中文|"));
        tap(main, R.id.iv_bottom_sync);   // dates follow: year first in Chinese
        // The leading space and trailing '|' pin the date to the end of a text; the pattern puts
        // the two-digit year first, as Chinese dates are written.
        assertTrue(shown(main).contains(new SimpleDateFormat(" yy/MM/dd|").format(new Date())));

        // A restart: a new process has the device's language and none of the session's state.
        set.finish();
        main.finish();
        // Clearing the login flag and the in-memory language makes the next LoginActivity start as
        // in a fresh process.
        ShowcaseApp.getInstance().hasLoginApp = false;
        ScUtils.localLang = "";
        // With the device locale set to US English, a Chinese label on the new login screen can
        // only come from the kept choice.
        RuntimeEnvironment.setQualifiers("+en-rUS");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LaunchMain.screenshot(again, "settings-lang-restart");
        assertEquals("登录", ((TextView) again.findViewById(R.id.btn_login)).getText().toString());
        // localLang is filled again with "zh" from what was stored, not from the device locale.
        assertEquals("zh", ScUtils.localLang);
    }

    @Test
    public void accountPageShowsUserAndOpensCmsAfterWarningAndEditUser() throws Exception {
        MainTabActivity main = TestApp.login("acme", "alice", "alice123");
        TestApp.sync(main);
        SettingActivity set = TestApp.openSettings(main);
        tap(set, R.id.account_manage_settings);
        LaunchMain.screenshot(set, "settings-account");
        // The account page shows the company's full name and the account id as whole texts.
        assertTrue(shown(set).contains("|Acme Office Furniture|"));
        assertTrue(shown(set).contains("|alice|"));
        tap(set, R.id.opencms_layout);   // alice's user_access is 1: warned first
        AlertDialog warning = latestDialog();
        // While the warning shows, nothing has been started; the browser intent appears only after
        // the positive button.
        assertNull(shadowOf(set).getNextStartedActivity());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        Intent cms = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cms.getAction());
        // The CMS link carries the account and company ids as query parameters after
        // ServerUtils.openCms.
        assertEquals(ServerUtils.openCms + "?option=com_login&username=alice&client_id=acme", cms.getDataString());
        tap(set, R.id.edit_user);
        Intent edit = shadowOf(set).getNextStartedActivity();
        // ServerUtils.editUser is a format with three slots, filled with account, company and the
        // current language code, English in this test.
        assertEquals(String.format(ServerUtils.editUser, "alice", "acme", "en"), edit.getDataString());

        // Back from the account page returns to the settings list, from which the about page
        // opens; its first texts are its title and Done.
        set.onBackPressed();
        tap(set, R.id.about_settings);
        LaunchMain.screenshot(set, "settings-about");
        assertTrue(shown(set).startsWith("|About|Done|"));
    }

    @Test
    public void fullSyncMakesTheNextSyncFull() throws Exception {
        MainTabActivity main = TestApp.login("acme", "alice", "alice123");
        TestApp.sync(main);
        tap(main, R.id.iv_bottom_catalog);
        SettingActivity set = TestApp.openSettings(main);
        tap(set, R.id.full_sync);
        // Confirms the dialog raised by the full-sync row; the settings screen then finishes
        // itself.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        assertTrue(set.isFinishing());
        // The flag is stored per company under the company id followed by '&FULL_UPDATE'. It reads
        // TRUE from confirmation until a sync has run.
        assertEquals(Boolean.TRUE, PreferenceHelper.getFromSharedPreferences("acme&FULL_UPDATE", Boolean.class.getName()));
        // Settings closes onto the main screen's sync page, visible before the sync itself is
        // confirmed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_frag_sync).getVisibility());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the sync's own confirm
        // The sync button is enabled again only once the sync has ended; by then the full-sync
        // flag has been cleared to FALSE.
        TestApp.idleUntil(() -> main.findViewById(R.id.update_btn).isEnabled());
        assertEquals(Boolean.FALSE, PreferenceHelper.getFromSharedPreferences("acme&FULL_UPDATE", Boolean.class.getName()));
    }

    @Test
    public void showAllCustomersBringsBackHiddenOnesForThisCompany() throws Exception {
        MainTabActivity main = TestApp.login("acme", "alice", "alice123");
        TestApp.sync(main);
        tap(main, R.id.iv_bottom_customer);
        // Selecting the customer row shows its details, whose hide box takes that customer off the
        // list.
        clickRow(main, R.id.leftListView, "Evergreen School");
        ((CheckBox) main.findViewById(R.id.hide_info_cb)).performClick();
        TestApp.idleUntil(() -> true);
        assertFalse(shown(main).contains("|Evergreen School|"));
        SettingActivity set = TestApp.openSettings(main);
        CheckBox all = (CheckBox) set.findViewById(R.id.cb_show_all_customers);
        // The show-all box starts unchecked after a fresh login. Checking it lists hidden
        // customers again on the main screen behind settings, and unchecking hides them once more.
        assertFalse(all.isChecked());
        all.performClick();
        TestApp.idleUntil(() -> true);
        LaunchMain.screenshot(main, "settings-show-all-customers");
        assertTrue(shown(main).contains("|Evergreen School|"));
        all.performClick();
        TestApp.idleUntil(() -> true);
        assertFalse(shown(main).contains("|Evergreen School|"));
    }

    @Test
    public void logoutClearsTheSessionSoAnotherCompanyShowsOnlyItsOwnData() throws Exception {
        MainTabActivity main = TestApp.login("acme", "alice", "alice123");
        TestApp.sync(main);
        tap(main, R.id.iv_bottom_catalog);
        // Puts a product into the cart from its catalog tile, so the quote and order tab holds
        // data that must not reach the next company.
        clickIn(main, R.id.gv_catalog, "Mobile Pedestal", R.id.iv_catalog_gv_shoppingcart);
        tap(main, R.id.iv_bottom_quote_order);
        assertTrue(shown(main).contains("|Mobile Pedestal|"));
        SettingActivity set = TestApp.openSettings(main);
        ((CheckBox) set.findViewById(R.id.cb_show_all_customers)).performClick();
        // Show-all was checked just before; the later unchecked box for the second company shows
        // logout reset it. The logout dialog's positive button closes settings and the main
        // screen.
        tap(set, R.id.tv_log_out);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());
        // The session id is cleared to the empty string, and the login screen is the next started
        // activity.
        assertEquals("", ShowcaseApp.LoginInfo.SESSION_ID);
        Intent toLogin = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // Builds the login screen from the intent logout started, as the system would, then logs
        // in to another company through the form.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        MainTabActivity other = logIn(login, "huaxin", "wang", "wang123");
        TestApp.sync(other);
        tap(other, R.id.iv_bottom_catalog);
        LaunchMain.screenshot(other, "settings-logout-other-catalog");
        assertTrue(shown(other).contains("|洞庭碧螺春|"));
        // Neither the first company's products nor its customers appear for the second company,
        // and a new order does not carry the earlier cart item.
        assertFalse(shown(other).contains("Pedestal"));
        tap(other, R.id.iv_bottom_customer);
        assertTrue(shown(other).contains("|苏州雅集茶庄|"));
        assertFalse(shown(other).contains("Northwind"));
        tap(other, R.id.iv_bottom_quote_order);
        tap(other, R.id.btn_order_new_order);
        LaunchMain.screenshot(other, "settings-logout-other-order");
        assertFalse(shown(other).contains("Pedestal"));
        SettingActivity set2 = TestApp.openSettings(other);
        assertFalse(((CheckBox) set2.findViewById(R.id.cb_show_all_customers)).isChecked());
        tap(set2, R.id.account_manage_settings);
        assertTrue(shown(set2).contains("|wang|"));
        tap(set2, R.id.opencms_layout);   // wang's user_access is 0: no warning
        // Only the end of the link is compared; it must name the second company's account and id.
        assertTrue(shadowOf(set2).getNextStartedActivity().getDataString().endsWith("username=wang&client_id=huaxin"));
    }

    @Test
    public void status101OffersLogoutThatEndsTheProcess() throws Exception {
        MainTabActivity main = TestApp.login("acme", "alice", "alice123");
        // The same account logs in again on this device elsewhere: the app's session ends on the server.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("alice123".getBytes(StandardCharsets.UTF_8))));
        // The digest above is formatted with %032x because BigInteger drops leading zero bytes; a
        // digest starting with byte 0x0a would otherwise give 31 hex digits, not 32.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.alpha-data.example:58080/ShowcaseSaas_cn/Vendor").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Posts a login for the same account, company and this device's id straight to the
            // server stub, outside the app, so the session the app still holds ends on the server.
            out.write(("{\"root\":{\"parameters\":{\"methodName\":\"login\",\"accountId\":\"alice\",\"clientId\":\"acme\","
                    + "\"password\":\"" + md5 + "\",\"firstLogin\":\"NO\",\"version\":\"1.0\",\"deviceId\":\""
                    + ShowcaseApp.LoginInfo.DEVICE_ID + "\"}}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        tap(main, R.id.iv_bottom_sync);
        tap(main, R.id.update_btn);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> {   // the sync's first call answers 101
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The wait ends only when the latest dialog is showing and its positive button reads
            // the log-out label, which skips the sync confirm that may still be the latest dialog.
            return d.isShowing() && d.getButton(AlertDialog.BUTTON_POSITIVE) != null
                    && main.getString(R.string.log_out).contentEquals(d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        });
        AlertDialog dialog = latestDialog();
        assertEquals(main.getString(R.string.E101), shadowOf(dialog).getMessage().toString());
        // A one-element array lets the anonymous class record the exit status; -1 stays if exit is
        // never called.
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything so only exit is intercepted; checkExit records the
        // status and throws, which stops System.exit before the JVM ends.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestApp.idleUntil(() -> true);
        } catch (SecurityException expected) {
            // System.exit(2), refused so that the test JVM lives on
        } finally {
            // The previous manager is put back in finally, whether or not the click threw, so
            // later tests run without this one.
            System.setSecurityManager(before);
        }
        // Besides exiting with status 2, the log-out path has cleared the session id and login
        // flag and is finishing the main screen.
        assertEquals(2, exit[0]);
        assertEquals("", ShowcaseApp.LoginInfo.SESSION_ID);
        assertFalse(ShowcaseApp.getInstance().hasLoginApp);
        assertTrue(main.isFinishing());
    }

    @Test
    public void demoLimitsOfferTheSignUpPage() throws Exception {
        // In the demo company the full-sync row ends in the sign-up prompt that signUp checks.
        MainTabActivity main = TestApp.demoLogin(0);
        SettingActivity set = TestApp.openSettings(main);
        tap(set, R.id.full_sync);
        signUp(set);
        tap(set, R.id.account_manage_settings);   // the demo company's user, from its database
        LaunchMain.screenshot(set, "settings-demo-account");
        assertTrue(shown(set).contains("|正大福家居|") && shown(set).contains("|demo|"));
    }

    // ------------------------------------------------------------------ as a user goes

    private static void signUp(Activity a) throws Exception {
        // Expects the latest dialog to offer sign-up as its positive button. Clicking it must
        // start a VIEW intent for ServerUtils.freeTrial, read from the activity's started queue.
        AlertDialog prompt = latestDialog();
        assertEquals(a.getString(R.string.settings_dialog_btn_text_sign_up), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(ServerUtils.freeTrial, page.getDataString());
    }

    /**
     * Fills the three login fields and taps login, then waits until the login screen has started
     * an activity. peek leaves that intent queued, so get can then take it to build the main
     * screen, which is returned once its posted work has run.
     */
    private static MainTabActivity logIn(LoginActivity login, String company, String account, String password) throws Exception {
        ((TextView) login.findViewById(R.id.et_login_companyid)).setText(company);
        ((TextView) login.findViewById(R.id.et_login_username)).setText(account);
        ((TextView) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        TestApp.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TestApp.idleUntil(() -> true);
        return main;
    }

    /**
     * Idling through TestApp.idleUntil with an always-true condition runs the work the click
     * posted before the caller's next assertion.
     */
    private static void tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        TestApp.idleUntil(() -> true);
    }

    /**
     * Fails when no dialog was ever shown or the latest one is no longer showing, instead of
     * handing back a stale dialog.
     */
    private static AlertDialog latestDialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    /** Taps the row of a list that shows the text. */
    private static void clickRow(Activity a, int listId, String text) throws Exception {
        // Position and id come from the list for the found row, so the item-click listener gets
        // the same arguments as from a real tap.
        AbsListView list = (AbsListView) a.findViewById(listId);
        View row = rowWith(list, text);
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        TestApp.idleUntil(() -> true);
    }

    /** Taps a view inside the row of a list that shows the text. */
    private static void clickIn(Activity a, int listId, String text, int viewId) throws Exception {
        // Clicks a child view inside the row, such as its cart button, not the row itself.
        rowWith((AbsListView) a.findViewById(listId), text).findViewById(viewId).performClick();
        TestApp.idleUntil(() -> true);
    }

    /**
     * Only rows currently laid out as children are searched, so a row scrolled out of view is not
     * found.
     */
    private static View rowWith(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The text must be followed by a newline in the row's collected texts, so 'Floor Lamp'
            // does not match a row reading 'Floor Lamp XL'.
            if (LaunchMain.texts(row, new StringBuilder()).toString().contains(text + "\n")) {
                return row;
            }
        }
        // No matching row fails the test, naming the searched text.
        throw new AssertionError(text + " not in the list");
    }

    /** The texts on the screen, joined by '|'. */
    private static String shown(Activity a) {
        // Newlines become '|' and one '|' is put in front, so texts About and Done give
        // '|About|Done|', and any whole text can be found as '|text|'.
        return "|" + LaunchMain.texts(a.getWindow().getDecorView(), new StringBuilder()).toString().replace('\n', '|');
    }
}
