/*
 * Runs the Sync tab end to end against the server stub, editing the small company's JSON data file
 * between steps. changeOrbit reads the file's original text once and writes edited copies.
 * restoreData writes that original back after every test, so no edit reaches the next test. Each
 * test logs in, taps the sync button and waits with TestApp.idleUntil for progress, dialogs or a
 * given message. It then checks labels and tab contents, and that the sync button and bottom tabs
 * are enabled again. network() switches the shadowed connectivity, and some tests post a login
 * straight to the stub to end the app's session.
 */
package com.soldelio.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldelio.showcase.activity.LoginActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.activity.SettingActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcasecn.dev.R;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Sync tab against the server replacement, on the small company "orbit" (stubs/data/companies/orbit.json),
 * whose data file the tests change and restore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SyncTest {

    /**
     * A relative path, resolved against the directory the tests run in.
     */
    private static final Path ORBIT = Paths.get("stubs/data/companies/orbit.json");
    /**
     * Original file text, read on the first change and kept for the rest of the class run; null
     * means no test has changed the file yet.
     */
    private static String orbit;

    @After
    public void restoreData() throws Exception {
        // Restores after every test once the original is known, including tests that wrote the
        // file directly, so no edit leaks into the next test.
        if (orbit != null) {
            Files.writeString(ORBIT, orbit);
        }
    }

    /** Writes the company file with each {from, to} pair replaced (the server reads a changed file again). */
    private static void changeOrbit(String... pairs) throws Exception {
        // Every call starts from the original text, not from the current file, so a second call
        // drops the first call's edits unless it repeats them. Pairs come as from, to; an odd
        // count fails on the missing last to.
        if (orbit == null) {
            orbit = Files.readString(ORBIT);
        }
        String s = orbit;
        for (int i = 0; i < pairs.length; i += 2) {
            // A from text absent from the file fails the test with that text as message, so a
            // stale edit cannot pass silently; replace changes every occurrence.
            assertTrue(pairs[i], s.contains(pairs[i]));
            s = s.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(ORBIT, s);
    }

    private static List<String> shown(Activity a) {
        // Splitting on newlines gives one entry per text, so contains checks whole labels: 'Floor
        // Lamp' is not found in a list holding only 'Floor Lamp XL'.
        return Arrays.asList(LaunchMain.texts(a.getWindow().getDecorView(), new StringBuilder()).toString().split("\n"));
    }

    /**
     * Switches the main screen's bottom tab, lets posted work run and returns that screen's texts.
     */
    private static List<String> tab(MainTabActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        TestApp.idleUntil(() -> true);
        return shown(main);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the Sync tab's button; returns the dialog it shows, if any. */
    private static AlertDialog tapSync(MainTabActivity main) throws Exception {
        // Comparing the latest dialog by identity before and after the taps tells whether the sync
        // button opened a new one; null means it did not.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.iv_bottom_sync).performClick();
        TestApp.idleUntil(() -> true);
        main.findViewById(R.id.update_btn).performClick();
        TestApp.idleUntil(() -> true);
        AlertDialog after = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return after == before ? null : after;
    }

    private static void waitForDialog(AlertDialog before) throws Exception {
        // Waits for a dialog other than the given one that is showing.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Waits until an alert with this text shows (the app posts some alerts with a delay). */
    private static void waitForMessage(Activity a, int text) throws Exception {
        String want = a.getString(text);
        // Compares the whole message with the string resource, so a showing dialog with another
        // message keeps the wait going.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && want.equals(message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())));
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a missing message into the text "null" instead of failing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * The sync button and two bottom tabs all enabled is the sign, used throughout, that a sync
     * has ended and handed the screen back.
     */
    private static void assertControlsBack(MainTabActivity main) {
        assertTrue(main.findViewById(R.id.update_btn).isEnabled());
        assertTrue(main.findViewById(R.id.iv_bottom_catalog).isEnabled());
        assertTrue(main.findViewById(R.id.iv_bottom_settings).isEnabled());
    }

    private static void network(boolean on) {
        // Sets Wi-Fi and mobile together, both connected or both disconnected, so no network type
        // is left reporting a connection.
        ConnectivityManager cm = (ConnectivityManager) ShowcaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    @Test
    public void fullSyncFillsEveryTab() throws Exception {
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        // Before any sync the date label shows the default sync_update_date text; afterwards it
        // holds something else and the percent label shows the finish text.
        assertEquals(main.getString(R.string.sync_update_date), text(main, R.id.productSyncDate));
        TestApp.sync(main);
        assertEquals(main.getString(R.string.sync_finish_text), text(main, R.id.productSyncPercent));
        assertFalse(text(main, R.id.productSyncDate).equals(main.getString(R.string.sync_update_date)));
        assertControlsBack(main);
        assertTrue(tab(main, R.id.iv_bottom_catalog).containsAll(List.of("Desk Lamp", "Floor Lamp")));
        assertTrue(tab(main, R.id.iv_bottom_sales_library).contains("Orbit Leaflet"));
        assertTrue(tab(main, R.id.iv_bottom_customer).contains("Bright Hotels"));
        assertTrue(tab(main, R.id.iv_bottom_sync).contains(main.getString(R.string.sync_finish_text)));
        LaunchMain.screenshot(main, "sync-full");
        // Product images are stored in the company folder's image directory; names ending in _t
        // are thumbnails, and one of them must have been made from a full image.
        String images = FileUtils.CompanyFolderRootPath + "/" + FileConsts.PRODUCT_IMG_DIR_NAME + "/";
        assertTrue(new File(images + "or-901_t.png").isFile());
        assertTrue("thumbnail made from the full image", new File(images + "or-902_t.png").isFile());
    }

    @Test
    public void secondSyncBringsOnlyChangesAndSettingsFullSyncBringsAll() throws Exception {
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        TestApp.sync(main);
        // a changed product and a new customer; the floor lamp's name changes without a new change time
        changeOrbit("\"Desk Lamp\", \"short\": \"LED\", \"desc\": \"<p>LED desk lamp.</p>\", \"stock\": 30,\n     \"categories\": [1], \"images\": [\"or-901.png\"], \"modified\": \"2024-01-01 00:00:00\"",
                "\"Desk Lamp Pro\", \"short\": \"LED\", \"desc\": \"<p>LED desk lamp.</p>\", \"stock\": 30,\n     \"categories\": [1], \"images\": [\"or-901.png\"], \"modified\": \"2099-01-01 00:00:00\"",
                "\"Floor Lamp\"", "\"Floor Lamp XL\"",
                "  ]\n}", "  , {\"id\": 952, \"infoId\": \"OR-C002\", \"name\": \"Lumen Cafe\", \"modified\": \"2099-01-01 00:00:00\"}]\n}");
        // The desk lamp's later modified time puts it into the incremental sync, and the new
        // customer is appended by replacing the file's closing bracket. The floor lamp's rename
        // keeps its old time, so this sync leaves the old name.
        TestApp.sync(main);
        List<String> catalog = tab(main, R.id.iv_bottom_catalog);
        assertTrue(catalog.toString(), catalog.containsAll(List.of("Desk Lamp Pro", "Floor Lamp")));
        assertFalse(catalog.contains("Floor Lamp XL"));
        assertTrue(tab(main, R.id.iv_bottom_customer).containsAll(List.of("Bright Hotels", "Lumen Cafe")));

        // The settings dialog's positive button closes settings, then the main screen asks with
        // other_functions_disable; its negative button cancels and gives the controls back without
        // syncing.
        SettingActivity settings = TestApp.openSettings(main);
        settings.findViewById(R.id.full_sync).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        assertTrue(settings.isFinishing());
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.other_functions_disable), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertControlsBack(main);
        // A new tap asks again; confirming runs the full sync, which also brings the renamed floor
        // lamp.
        tapSync(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.update_btn).isEnabled());
        assertTrue(tab(main, R.id.iv_bottom_catalog).containsAll(List.of("Desk Lamp Pro", "Floor Lamp XL")));
    }

    @Test
    public void libraryMenuMarksAllAgainAfterASync() throws Exception {
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        TestApp.sync(main);
        tab(main, R.id.iv_bottom_sales_library);
        ListView menu = main.findViewById(R.id.plv_left_menu);
        // Finds the menu row labelled Leaflets by building each adapter view; -1 remains if none
        // matches, and the last match wins.
        int leaflets = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Leaflets".equals(text(menu.getAdapter().getView(i, null, menu), R.id.tv_left_menu_item_name))) {
                leaflets = i;
            }
        }
        // A null view still passes the position to the item-click listener, which marks that row.
        menu.performItemClick(null, leaflets, 0);
        assertEquals(leaflets, markedRow(menu));
        TestApp.sync(main);
        tab(main, R.id.iv_bottom_sales_library);   // the list shows all files again, and so does the menu
        // After a sync the mark is back on the first row, the one that shows all files.
        assertEquals(0, markedRow(menu));
    }

    /**
     * Returns the first row whose selection marker is visible, or -1. Rows are built from the
     * adapter, so rows off screen count too.
     */
    private static int markedRow(ListView menu) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getView(i, null, menu).findViewById(R.id.iv_menu_selected).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void neverSyncedShowsNoRecordInTheChosenLanguage() throws Exception {
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        SettingActivity settings = TestApp.openSettings(main);
        settings.findViewById(R.id.switch_languages).performClick();
        // The language is switched back in finally, so a failing assertion does not leave Chinese
        // behind for later tests; the label must then read English again.
        try {
            settings.findViewById(R.id.chinese_checkbtn).performClick();
            TestApp.idleUntil(() -> true);
            assertEquals("无记录", text(main, R.id.productSyncDate));
        } finally {
            settings.findViewById(R.id.english_checkbtn).performClick();
        }
        assertEquals("No Record", text(main, R.id.productSyncDate));
    }

    @Test
    public void stagesFollowTheCompanyConfig() throws Exception {
        // With the library and customer stages off in the company config, their progress rows are
        // hidden, while the product stage still runs and fills the catalog.
        changeOrbit("\"library\": 1", "\"library\": 0", "\"customer\": 1", "\"customer\": 0");
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        TestApp.sync(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.productContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.libraryContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.customerContainer).getVisibility());
        assertControlsBack(main);
        assertTrue(tab(main, R.id.iv_bottom_catalog).contains("Desk Lamp"));
    }

    @Test
    public void noStageEnabledStillEndsTheSync() throws Exception {
        // With these three stages off, the sync must still reach the finish text and release the
        // controls.
        changeOrbit("\"category\": 1, \"customer\": 1, \"library\": 1", "\"category\": 0, \"customer\": 0, \"library\": 0");
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        TestApp.sync(main);
        assertEquals(main.getString(R.string.sync_finish_text), text(main, R.id.productSyncPercent));
        assertControlsBack(main);
    }

    @Test
    public void expiredAccountLogsInAgainBeforeSyncing() throws Exception {
        TestApp.login("orbit", "kim", "kim123");
        changeOrbit("\"2099-12-31\"}\n  ]", "\"2020-01-01\"}\n  ]");   // kim's licence expires
        ShowcaseApp.getInstance().hasLoginApp = false;   // the app is started again
        MainTabActivity main = TestApp.login("orbit", "kim", "kim123");   // 402: offline login on the local data
        assertTrue(ShowcaseApp.getInstance().accountExpired);
        // The sync logs in again first. While the licence is expired, the E402 message shows and
        // the controls come back without a sync.
        main.findViewById(R.id.iv_bottom_sync).performClick();
        main.findViewById(R.id.update_btn).performClick();
        waitForMessage(main, R.string.E402);
        assertControlsBack(main);

        // Writing the original text directly renews the licence; the original is already cached,
        // so restoreData still restores after the test.
        Files.writeString(ORBIT, orbit);   // the licence is renewed: the re-login succeeds and the sync runs
        main.findViewById(R.id.update_btn).performClick();
        TestApp.idleUntil(() -> text(main, R.id.productSyncPercent).equals(main.getString(R.string.sync_finish_text)));
        assertTrue(tab(main, R.id.iv_bottom_catalog).contains("Floor Lamp"));
        assertEquals("the next sync asks first", main.getString(R.string.other_functions_disable), message(tapSync(main)));
    }

    @Test
    public void refusedReLoginKeepsTheAccountForTheNextTry() throws Exception {
        TestApp.login("orbit", "kim", "kim123");
        changeOrbit("\"2099-12-31\"}\n  ]", "\"2020-01-01\"}\n  ]");
        ShowcaseApp.getInstance().hasLoginApp = false;   // the app is started again
        MainTabActivity main = TestApp.login("orbit", "kim", "kim123");   // 402: offline login
        // Because changeOrbit starts from the original, the licence pair is repeated to keep it
        // expired; the second pair replaces a stored value so the server refuses the re-login.
        changeOrbit("\"2099-12-31\"}\n  ]", "\"2020-01-01\"}\n  ]", "98467a817e2ff8c8377c1bf085da7138", "0");
        main.findViewById(R.id.iv_bottom_sync).performClick();
        main.findViewById(R.id.update_btn).performClick();
        waitForMessage(main, R.string.E202);   // the re-login is refused: the password changed on the server
        // After the refusal, LoginInfo keeps the company and account, so the next tap can try
        // again with them.
        assertEquals("orbit kim", ShowcaseApp.LoginInfo.COMPANY_ID + " " + ShowcaseApp.LoginInfo.ACCOUNT_ID);

        Files.writeString(ORBIT, orbit);   // password and licence are back: the next tap logs in and syncs
        main.findViewById(R.id.update_btn).performClick();
        TestApp.idleUntil(() -> text(main, R.id.productSyncPercent).equals(main.getString(R.string.sync_finish_text)));
    }

    @Test
    public void offlineShowsItsMessageAndAMissingSessionLogsInAgain() throws Exception {
        TestApp.login("orbit", "sam", "sam123");
        // The network goes off before the restart, so the second login happens offline and leaves
        // no session id.
        network(false);
        ShowcaseApp.getInstance().hasLoginApp = false;   // the app is started again
        LoginActivity login = TestApp.typeLogin("orbit", "sam", "sam123");   // offline login: no session
        // typeLogin fills and submits the form; the wait ends once the login screen has started
        // the main screen, which is then built from that intent.
        TestApp.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TestApp.idleUntil(() -> true);
        main.findViewById(R.id.iv_bottom_sync).performClick();
        main.findViewById(R.id.update_btn).performClick();
        waitForMessage(main, R.string.off_line_mode_sync_message);
        assertControlsBack(main);

        // With the network back, the sync first logs in again, so a session id exists once it
        // finishes.
        network(true);
        main.findViewById(R.id.update_btn).performClick();
        TestApp.idleUntil(() -> text(main, R.id.productSyncPercent).equals(main.getString(R.string.sync_finish_text)));
        assertFalse(ShowcaseApp.LoginInfo.SESSION_ID.isEmpty());
        assertTrue(tab(main, R.id.iv_bottom_catalog).contains("Desk Lamp"));
    }

    @Test
    public void demoCompanyIsOfferedTheSignUp() throws Exception {
        MainTabActivity main = TestApp.demoLogin(0);
        // For the demo company the sync button shows the fullsync prompt; its positive button
        // opens the free-trial page.
        AlertDialog prompt = tapSync(main);
        assertEquals(main.getString(R.string.fullsync_dialog_message), message(prompt));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        assertEquals(ServerUtils.freeTrial, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverErrorEndsTheSyncWithItsMessage() throws Exception {
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        changeOrbit("\"price\": 49.0", "\"price\": \"n/a\"");   // the product stage fails on the server
        // A product price that is not a number and an unparsable company file both end the sync
        // with the same E404 message.
        syncFailsWith(main, R.string.E404);
        Files.writeString(ORBIT, "{\"id\": \"orbit\", broken");   // now the config stage fails
        syncFailsWith(main, R.string.E404);
    }

    /**
     * Confirms the sync, waits for the next dialog after the confirm and checks its message, then
     * waits for the sync button before checking all controls.
     */
    private static void syncFailsWith(MainTabActivity main, int text) throws Exception {
        AlertDialog confirm = tapSync(main);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(confirm);
        assertEquals(main.getString(text), message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
        TestApp.idleUntil(() -> main.findViewById(R.id.update_btn).isEnabled());
        assertControlsBack(main);
    }

    @Test
    public void status101OffersLogoutAndCancelGivesTheControlsBack() throws Exception {
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        // the same account logs in from the same device elsewhere: the app's session is replaced
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.alpha-data.example:58080/ShowcaseSaas_cn/Vendor").openConnection();
        // Posts a login for the same account and this device's id straight to the stub, replacing
        // the app's session, so the sync's first call is answered with 101.
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"root\":{\"parameters\":{\"methodName\":\"login\",\"clientId\":\"orbit\",\"accountId\":\"sam\","
                    + "\"password\":\"56a45fc5a085eb2259eb9b325c572d07\",\"firstLogin\":\"NO\",\"deviceId\":\""
                    + ShowcaseApp.LoginInfo.DEVICE_ID + "\"}}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        AlertDialog confirm = tapSync(main);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 101 dialog offers log-out as its positive button; the negative one keeps the session
        // screen and must hand the controls back.
        waitForDialog(confirm);
        AlertDialog logout = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.E101), message(logout));
        assertEquals(main.getString(R.string.log_out), logout.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        logout.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idleUntil(() -> main.findViewById(R.id.update_btn).isEnabled());
        assertControlsBack(main);
    }

    @Test
    public void networkLostBeforeTheLibraryStageGivesTheControlsBack() throws Exception {
        changeOrbit("\"category\": 1, \"customer\": 1", "\"category\": 0, \"customer\": 0");   // the library stage comes first
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        // The network goes off after the confirm dialog shows but before it is accepted, so the
        // first stage, here the library stage, fails with network_poor.
        AlertDialog confirm = tapSync(main);
        network(false);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMessage(main, R.string.network_poor);
        TestApp.idleUntil(() -> main.findViewById(R.id.update_btn).isEnabled());
        assertControlsBack(main);
    }

    @Test
    public void droppedConnectionEndsTheSync() throws Exception {
        MainTabActivity main = TestApp.login("orbit", "sam", "sam123");
        // With TestApp.stop called before the sync, the sync must end with the E999 message and
        // release the controls.
        TestApp.stop();
        syncFailsWith(main, R.string.E999);
    }
}
