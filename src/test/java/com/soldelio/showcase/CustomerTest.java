/*
 * Drives the customer tab of MainTabActivity under Robolectric. Each test logs in through TestApp,
 * syncs, and switches to the customer tab. It then reads or clicks CustomerFragment views by id
 * and checks both the visible texts and the rows ShowcaseDB holds. The helpers share the fields
 * main and root, so customers() must run after every login or resync before v(), tap(), list() or
 * details() are used. Dialogs, toasts and started activities are read back through Robolectric
 * shadows.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.activity.SettingActivity;
import com.soldelio.showcase.bean.CustomerAttrFieldBean;
import com.soldelio.showcase.bean.CustomerBean;
import com.soldelio.showcase.bean.CustomerContactBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.fragment.CustomerFragment;
import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcasecn.dev.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer tab's jobs (list, search, view, add, edit, delete, upload) on synced data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CustomerTest {

    /**
     * Activity from the latest login. open() and the demo test reassign it, and it is used for
     * strings, settings and screenshots.
     */
    private MainTabActivity main;
    /**
     * Root view of the customer fragment, captured by customers(). Every lookup through v() starts
     * here, so it must be set before any helper that finds views by id.
     */
    private View root;

    /** Logs in, syncs and opens the customer tab. */
    private void open(String company, String account, String password) throws Exception {
        // The three strings pass straight to TestApp.login, and the activity it returns becomes
        // the shared main.
        main = TestApp.login(company, account, password);
        // The sync runs before the tab is opened, so the views looked up by customers() come after
        // the synced data is in place.
        TestApp.sync(main);
        customers();
    }

    private void customers() throws Exception {
        // Clicking the bottom bar's customer icon switches tabs. The fragment is then found by its
        // container id in the activity's fragment manager.
        main.findViewById(R.id.iv_bottom_customer).performClick();
        // The condition holds from the start, so this call waits on no particular state. The same
        // pattern follows clicks throughout this class.
        TestApp.idleUntil(() -> true);
        // A ClassCastException or NullPointerException here means the tab switch did not put a
        // CustomerFragment with a view into that container.
        root = ((CustomerFragment) main.getFragmentManager().findFragmentById(R.id.frag_main_right_curstomer)).getView();
    }

    /**
     * The cast is unchecked: the caller's target type decides T, so a wrong id or type fails with
     * ClassCastException at the caller's assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        // Searches under root only, so views in SettingActivity or in dialogs must be found on
        // their own window.
        return (T) root.findViewById(id);
    }

    /**
     * Clicks the view with this id under root, then settles. A missing id gives a
     * NullPointerException.
     */
    private void tap(int id) throws Exception {
        v(id).performClick();
        TestApp.idleUntil(() -> true);
    }

    /**
     * Flattens every text under a view into one string through LaunchMain.texts. A fresh builder
     * is used on each call, so results never accumulate between calls.
     */
    private static String texts(View view) {
        return LaunchMain.texts(view, new StringBuilder()).toString();
    }

    /**
     * Text of the customer list: group headers and customer names, each followed by a newline in
     * display order, as the assertions below expect.
     */
    private String list() {
        return texts(v(R.id.leftListView));
    }

    /**
     * Text of the detail pane under the scroll view, used to check the selected customer's labels
     * and values.
     */
    private String details() {
        return texts(v(R.id.scrollview));
    }

    /** The flat position of a customer in the list, or -1. */
    private int position(String name) {
        ExpandableListView list = v(R.id.leftListView);
        // Walks the flat positions of the expandable list, where each item is a CustomerBean.
        for (int i = 0; i < list.getCount(); i++) {
            CustomerBean bean = (CustomerBean) list.getItemAtPosition(i);
            // Entries whose getIsHader() is not 0 are group headers and are skipped. In the list
            // H, 杭州茶友会所, S…, the first customer matches at flat position 1.
            if (bean.getIsHader() == 0 && name.equals(bean.getCustomerName())) {
                // The first match wins, so with duplicate names the earliest row is returned.
                return i;
            }
        }
        // -1 means the name is not listed, which the delete test uses to confirm the row is gone.
        return -1;
    }

    private void select(String name) throws Exception {
        ExpandableListView list = v(R.id.leftListView);
        // position() returns a flat index, so headers are counted in it.
        int i = position(name);
        // Fails with the customer's name before the index arithmetic below can misbehave.
        assertTrue(name + " listed", i >= 0);
        // getChildAt indexes only the views currently laid out, so the flat position is shifted by
        // the first visible one. For example, flat 5 with first visible 3 is child 2; a row
        // scrolled out of view would give a null child.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        TestApp.idleUntil(() -> true);
    }

    /**
     * Looks up within one block because added address and contact rows reuse the same ids, and a
     * lookup from root would find only the first.
     */
    private static void type(View block, int id, String text) {
        ((EditText) block.findViewById(id)).setText(text);
    }

    /**
     * Latest AlertDialog from Robolectric's shadow. Comparing references before and after an
     * action shows whether a new dialog appeared.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Flattens the dialog's whole window, so title, message and buttons are all searched by the
     * contains checks.
     */
    private static String message(AlertDialog d) {
        return texts(d.getWindow().getDecorView());
    }

    /**
     * Scans all customers in ShowcaseDB by name. It returns null when none matches, which the
     * tests use to show a rename or delete removed the old name.
     */
    private static CustomerBean stored(String name) {
        for (CustomerBean bean : ShowcaseDB.getAllCustomer(Consts.GetCustomer.SHOWCASE_CUSTOMER_GET_ALL)) {
            if (name.equals(bean.getCustomerName())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Taps New, fills the name, phone, the custom field Industry and the main address, adds two
     * more addresses and two contacts, and taps Done.
     */
    private void addCustomer(String name) throws Exception {
        // Opens the empty new-customer form, whose views are filled directly below.
        tap(R.id.BtnAddNew);
        ((EditText) v(R.id.baseInfoNameET)).setText(name);
        ((EditText) v(R.id.baseInfoPhoneET)).setText("555 0100");
        // Custom fields are rows of this table. The row whose flattened text starts with its
        // Industry label gets Finance in its second child, which must be an EditText or the cast
        // fails.
        ViewGroup table = v(R.id.baseInfoNewTable);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (row instanceof ViewGroup && texts(row).startsWith("Industry")) {
                ((EditText) ((ViewGroup) row).getChildAt(1)).setText("Finance");
            }
        }
        ((EditText) v(R.id.addressNameET)).setText("9 Main St");
        ((EditText) v(R.id.addressCityET)).setText("Leeds");
        // Each tap of the add-address button appends a row here, so row i is filled right after
        // the i-th tap. The main address typed above is stored separately, as the city attribute
        // Leeds.
        ViewGroup addresses = v(R.id.customerAddAddressLL);
        String[] cities = { "York", "Bath" };
        // Row 0 gets 1 Side Rd in York and row 1 gets 2 Side Rd in Bath. These are the two stored
        // addresses the tests count.
        for (int i = 0; i < 2; i++) {
            tap(R.id.customerAddAddressBtn);
            type(addresses.getChildAt(i), R.id.secondAddressET, (i + 1) + " Side Rd");
            type(addresses.getChildAt(i), R.id.secondBasicET, cities[i]);
        }
        ViewGroup contacts = v(R.id.customerAddContactsLL);
        String[][] names = { { "Ann", "Lee" }, { "Bo", "Ng" } };
        // Contacts follow the same pattern: Ann Lee, then Bo Ng. The tests expect the first added
        // contact to be stored as the default.
        for (int i = 0; i < 2; i++) {
            tap(R.id.customerAddContactsBtn);
            type(contacts.getChildAt(i), R.id.contactFirstNameET, names[i][0]);
            type(contacts.getChildAt(i), R.id.contactLastNameET, names[i][1]);
        }
        // Done saves the form, and the tests read the result back from ShowcaseDB through
        // stored().
        tap(R.id.BtnDone);
    }

    @Test
    public void listGroupsByPinyinSortsAndLeavesHiddenOut() throws Exception {
        open("huaxin", "wang", "wang123");
        // The default order is by name under letter headers. Chinese names fall under the initial
        // of their pinyin, so 杭州茶友会所 sits under H.
        assertEquals("H\n杭州茶友会所\nS\n苏州雅集茶庄\nT\nTea Leaf Co\n", list());
        tap(R.id.SortContactTV);
        // Sorting by contact groups rows by contact names under their own letter headers.
        assertEquals("S\nSmith Oliver\nW\n吴 敏\nZ\n周 雅\n", list());
        tap(R.id.SortCityTV);
        // City sort uses the province or city text as the group header. The order matches the
        // initials J, L, Z of jiangsu, london, zhejiang.
        assertEquals("江苏\n苏州雅集茶庄\nLONDON\nTea Leaf Co\n浙江\n杭州茶友会所\n", list());
        // Name sort is restored so the screenshot and later checks see the default layout.
        tap(R.id.SortNameTV);
        LaunchMain.screenshot(main, "customer-list");

        select("苏州雅集茶庄");
        // Ticking hide on the selected customer removes it from the list and stores hidden 1 on id
        // 803.
        tap(R.id.hide_info_cb);
        assertEquals("H\n杭州茶友会所\nT\nTea Leaf Co\n", list());
        assertEquals(1, ShowcaseDB.getCustomerInfoById("803").getHidden());

        // For this login the show-all option is visible in settings. Ticking it restores hidden
        // customers in the same list view, with no call to customers().
        SettingActivity setting = TestApp.openSettings(main);
        View showAll = setting.findViewById(R.id.show_all_customers);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        setting.findViewById(R.id.cb_show_all_customers).performClick();
        TestApp.idleUntil(() -> true);
        assertEquals("H\n杭州茶友会所\nS\n苏州雅集茶庄\nT\nTea Leaf Co\n", list());
    }

    /** Types into the search box and waits for the suggestion rows' texts; returns the first row. */
    private static View suggest(AutoCompleteTextView search, String text, String rows) throws Exception {
        // Setting the text starts the adapter's filtering. The condition below reads the adapter
        // again until the joined row texts equal rows.
        search.setText(text);
        StringBuilder shown = new StringBuilder();
        // A one-element array, because the lambda can capture only effectively final locals. It
        // carries the first row view out of the lambda.
        View[] first = new View[1];
        TestApp.idleUntil(() -> {
            // Reset on each pass so a retry compares only the current rows. With no matches the
            // joined text is empty, which matches an expected "".
            shown.setLength(0);
            for (int i = 0; i < search.getAdapter().getCount(); i++) {
                // Rows are built fresh from the adapter with the search box's parent as container,
                // not taken from a shown dropdown.
                View row = search.getAdapter().getView(i, null, (ViewGroup) search.getParent());
                first[0] = i == 0 ? row : first[0];
                shown.append(texts(row));
            }
            return shown.toString().equals(rows);
        });
        // Null if the adapter had no rows when the condition held.
        return first[0];
    }

    @Test
    public void searchSuggestsByNameOrPinyinAndShowsThePick() throws Exception {
        open("huaxin", "wang", "wang123");
        // A local customer is added first, so the suggestions mix synced and local customers.
        addCustomer("Local Tea");
        // Tea Leaf Co stays selected so the test can show that a pick from the search replaces the
        // selection.
        select("Tea Leaf Co");
        AutoCompleteTextView search = v(R.id.act_right_details_title_filter);
        search.requestFocus();
        // An unmatched query yields no rows, and matching ignores case, since LEAF finds Tea Leaf
        // Co.
        suggest(search, "xyz", "");
        suggest(search, "LEAF", "Tea Leaf Co\n");
        // Picking the local customer shows Edit, while the synced customer picked next hides it.
        suggest(search, "LOCAL", "Local Tea\n").performClick();
        TestApp.idleUntil(() -> true);
        assertEquals(View.VISIBLE, v(R.id.BtnEdit).getVisibility());
        // The pinyin query suzhou finds the Chinese-named customer.
        View row = suggest(search, "suzhou", "苏州雅集茶庄\n");
        LaunchMain.screenshot(main, "customer-search");
        row.performClick();
        TestApp.idleUntil(() -> true);
        assertTrue(details(), details().contains("Name\n苏州雅集茶庄\n"));
        assertEquals(View.GONE, v(R.id.BtnEdit).getVisibility());

        // hiding the picked customer hides it, not the one selected before
        tap(R.id.hide_info_cb);
        assertEquals(1, ShowcaseDB.getCustomerInfoById("803").getHidden());
        assertEquals(0, ShowcaseDB.getCustomerInfoById("802").getHidden());
        // The hidden customer leaves the list, and the local one now appears under L.
        assertEquals("H\n杭州茶友会所\nL\nLocal Tea\nT\nTea Leaf Co\n", list());
    }

    @Test
    public void viewShowsFieldsAddressesContactsAndChoosesMainAddress() throws Exception {
        open("acme", "alice", "alice123");
        select("Northwind Traders");
        LaunchMain.screenshot(main, "customer-view");
        String shown = details();
        // Each value must appear somewhere in the flattened detail pane, covering base fields, a
        // custom field, both addresses and the contacts.
        for (String s : new String[] { "Northwind Traders", "+1 206 555 0199", "YES", "US98 7654 3210", "Industry",
                "Technology", "1 Harbour Way", "77 Pine St", "Portland", "Nancy", "Davolio", "Andrew", "CFO" }) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // server customers are read-only
        assertEquals(View.GONE, v(R.id.BtnEdit).getVisibility());
        assertEquals(View.GONE, v(R.id.submit_new_info_btn).getVisibility());
        // baseInfoEditTextMap is static and keyed by field row. Key 0 is the name field, which
        // stays disabled for a synced customer.
        assertFalse(CustomerFragment.baseInfoEditTextMap.get(0).isEnabled());

        ViewGroup addresses = v(R.id.customerAddAddressLL);
        // Ticking row 1 and then row 0 moves the main flag between added addresses, and the
        // top-level main-address box ends up unticked.
        addresses.getChildAt(1).findViewById(R.id.mainAddressCB).performClick();
        addresses.getChildAt(0).findViewById(R.id.mainAddressCB).performClick();
        assertFalse(((CheckBox) v(R.id.mainAddressCB)).isChecked());
        // Selecting another customer and coming back rebuilds the detail views, so the checks
        // below show that row 0 kept the main flag.
        select("Evergreen School");
        select("Northwind Traders");
        assertTrue(((CheckBox) addresses.getChildAt(0).findViewById(R.id.mainAddressCB)).isChecked());
        assertFalse(((CheckBox) addresses.getChildAt(1).findViewById(R.id.mainAddressCB)).isChecked());
        // The first mainAddressCB under root is the top-level box. Clicking it leaves the first
        // stored address of customer 701 with default 0.
        v(R.id.mainAddressCB).performClick();
        assertEquals(0, ShowcaseDB.getCustomerAddressById("701").get(0).getIsDefault());

        ViewGroup contacts = v(R.id.customerAddContactsLL);
        // Contacts behave like addresses: ticking the second main-contact box unticks the first.
        CheckBox second = contacts.getChildAt(1).findViewById(R.id.mainContactCB);
        second.performClick();
        assertTrue(second.isChecked());
        assertFalse(((CheckBox) contacts.getChildAt(0).findViewById(R.id.mainContactCB)).isChecked());
    }

    @Test
    public void addRefusesMissingNamesAndStoresAttributesAddressesContacts() throws Exception {
        open("acme", "alice", "alice123");
        // Count taken before the refused saves, to prove they stored nothing.
        int customers = ShowcaseDB.getAllCustomer(Consts.GetCustomer.SHOWCASE_CUSTOMER_GET_ALL).size();
        tap(R.id.BtnAddNew);
        LaunchMain.screenshot(main, "customer-new");
        // Done on an empty form shows the name toast and keeps the form open, so the same views
        // are filled next.
        tap(R.id.BtnDone);
        assertEquals(main.getString(R.string.customer_name_alert), ShadowToast.getTextOfLatestToast());
        ((EditText) v(R.id.baseInfoNameET)).setText("Solo Ltd");
        // A contact with only a first name is refused with customer_alert, and the count check
        // below proves nothing was stored.
        tap(R.id.customerAddContactsBtn);
        type(((ViewGroup) v(R.id.customerAddContactsLL)).getChildAt(0), R.id.contactFirstNameET, "Ann");
        tap(R.id.BtnDone);
        assertEquals(main.getString(R.string.customer_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(customers, ShowcaseDB.getAllCustomer(Consts.GetCustomer.SHOWCASE_CUSTOMER_GET_ALL).size());
        // Cancel leaves the form before the full add.
        tap(R.id.BtnCancle);

        addCustomer("3M Office");
        LaunchMain.screenshot(main, "customer-added");
        CustomerBean bean = stored("3M Office");
        // Local customers get negative ids. The first here is -10, and the next one is -11, as the
        // end of this test shows.
        assertEquals(-10, bean.getCustomerId());
        // A name starting with a digit falls under the # group at the end of the list.
        assertTrue(list().endsWith("#\n3M Office\n"));
        // Attribute 8 holds the custom Industry value, 5 the phone and 2 the main address's city.
        // The two extra addresses are separate address rows.
        assertEquals("Finance", ShowcaseDB.getCustomerAttributeById("-10", "8").get(0).getAttributeValue());
        assertEquals("555 0100", ShowcaseDB.getCustomerAttributeById("-10", "5").get(0).getAttributeValue());
        assertEquals("Leeds", ShowcaseDB.getCustomerAttributeById("-10", "2").get(0).getAttributeValue());
        assertEquals(2, ShowcaseDB.getCustomerAddressById("-10").size());
        List<CustomerContactBean> contacts = ShowcaseDB.getCustomerContactById("-10");
        assertEquals(2, contacts.size());
        assertEquals("Ann", contacts.get(0).getFirstName());
        // The first added contact is stored as the default.
        assertEquals(1, contacts.get(0).getIsDefault());
        String shown = details();
        assertTrue(shown, shown.contains("Finance") && shown.contains("Bath") && shown.contains("Ng"));
        // Local customers can be edited, unlike synced ones.
        assertEquals(View.VISIBLE, v(R.id.BtnEdit).getVisibility());

        addCustomer("Second Co");
        assertEquals(-11, stored("Second Co").getCustomerId());
    }

    @Test
    public void editChangesALocalCustomerAndAddsAContactAndAnAddress() throws Exception {
        open("acme", "alice", "alice123");
        addCustomer("Edit Me");
        // Selecting another customer and then this one makes the form load the stored local
        // customer.
        select("Northwind Traders");
        select("Edit Me");
        tap(R.id.BtnEdit);
        // Edit enables the name field at key 0 of the static map.
        EditText name = CustomerFragment.baseInfoEditTextMap.get(0);
        assertTrue(name.isEnabled());
        name.setText("Edited Co");
        ((EditText) v(R.id.addressCityET)).setText("Hull");
        ViewGroup contacts = v(R.id.customerAddContactsLL);
        // Ticking the second contact's main box makes it the default. After saving it is stored
        // first, so the order becomes Bo, Ann, Cy.
        contacts.getChildAt(1).findViewById(R.id.mainContactCB).performClick();
        tap(R.id.customerAddContactsBtn);
        type(contacts.getChildAt(2), R.id.contactFirstNameET, "Cy");
        type(contacts.getChildAt(2), R.id.contactLastNameET, "Oh");
        tap(R.id.customerAddAddressBtn);
        // Child 2 is the third address row: two from addCustomer plus this one, which gives three
        // stored addresses.
        type(((ViewGroup) v(R.id.customerAddAddressLL)).getChildAt(2), R.id.secondAddressET, "3 New Rd");
        tap(R.id.BtnDone);
        LaunchMain.screenshot(main, "customer-edited");

        // Renaming replaces the record's name instead of adding a second record, so the old name
        // finds nothing.
        assertNull(stored("Edit Me"));
        int id = stored("Edited Co").getCustomerId();
        assertEquals("Hull", ShowcaseDB.getCustomerAttributeById("" + id, "2").get(0).getAttributeValue());
        assertEquals(3, ShowcaseDB.getCustomerAddressById("" + id).size());
        List<CustomerContactBean> stored = ShowcaseDB.getCustomerContactById("" + id);
        assertEquals(3, stored.size());
        assertEquals("Bo", stored.get(0).getFirstName());
        assertEquals(1, stored.get(0).getIsDefault());
        assertEquals("Ann Cy", stored.get(1).getFirstName() + " " + stored.get(2).getFirstName());
        assertTrue(list().contains("Edited Co"));
        // Saving returns the fields to read-only.
        assertFalse(CustomerFragment.baseInfoEditTextMap.get(0).isEnabled());
    }

    /** On orbit, whose fields skip the unpublished Region, adds a customer by name alone and taps Edit. */
    private void editNew(String name) throws Exception {
        open("orbit", "sam", "sam123");
        tap(R.id.BtnAddNew);
        ((EditText) v(R.id.baseInfoNameET)).setText(name);
        // Edit is then tapped on the customer that Done just saved, which the tests read back by
        // name.
        tap(R.id.BtnDone);
        tap(R.id.BtnEdit);
    }

    @Test
    public void editReachesEveryShownFieldPastAnUnpublishedOne() throws Exception {
        editNew("Gap Test");
        Map<Integer, EditText> fields = CustomerFragment.baseInfoEditTextMap;
        assertEquals(Set.of(0, 1, 2, 3, 5), fields.keySet());   // the unpublished Region has no row
        fields.values().forEach(et -> assertTrue(et.isEnabled()));
        // Key 5 is the row after the gap left by Region, and its value lands in attribute 10, so
        // map keys are row positions, not attribute ids.
        fields.get(5).setText("TX-42");
        tap(R.id.BtnDone);
        int id = stored("Gap Test").getCustomerId();
        assertEquals("TX-42", ShowcaseDB.getCustomerAttributeById("" + id, "10").get(0).getAttributeValue());
        fields.values().forEach(et -> assertFalse(et.isEnabled()));
    }

    @Test
    public void editShowsTheActiveCheckboxAloneAndItsTapStoresNo() throws Exception {
        editNew("Box Test");
        // The checkbox map uses the same row keys, and in edit mode only row 2 shows its box.
        Map<Integer, CheckBox> boxes = CustomerFragment.baseInfoCheckBoxMap;
        boxes.forEach((i, box) -> assertEquals("row " + i, i == 2 ? View.VISIBLE : View.GONE, box.getVisibility()));
        CheckBox active = boxes.get(2);   // Active, shown as YES
        // A nonzero size proves the box is laid out, not merely marked visible.
        assertTrue(active.isShown() && active.getWidth() > 0 && active.getHeight() > 0);
        // Unticking Active and saving stores NO in attribute 6. The read-only view then shows NO
        // as text while the box is hidden.
        active.performClick();
        tap(R.id.BtnDone);
        int id = stored("Box Test").getCustomerId();
        assertEquals("NO", ShowcaseDB.getCustomerAttributeById("" + id, "6").get(0).getAttributeValue());
        EditText shown = CustomerFragment.baseInfoEditTextMap.get(2);
        assertTrue(shown.isShown() && "NO".equals(shown.getText().toString()) && !active.isShown());
    }

    @Test
    public void newFormShowsEachFieldOnceAndKeepsItsHideTickForDone() throws Exception {
        open("orbit", "sam", "sam123");   // Tax Number follows the unpublished Region
        tap(R.id.BtnAddNew);
        // Opening, cancelling and reopening checks that a second open does not add the field rows
        // twice.
        tap(R.id.BtnCancle);
        tap(R.id.BtnAddNew);
        // Splitting on the label gives two pieces only when it appears exactly once.
        assertEquals(details(), 2, details().split("Tax Number").length);
        ((EditText) v(R.id.baseInfoNameET)).setText("Hidden Co");
        // A hide tick on the new form keeps the form visible and is saved by Done as hidden 1.
        tap(R.id.hide_info_cb);
        assertEquals(View.VISIBLE, v(R.id.scrollview).getVisibility());
        tap(R.id.BtnDone);
        assertEquals(1, stored("Hidden Co").getHidden());
    }

    @Test
    public void languageSwitchRelabelsTheBankInfoLabelPastAnUnpublishedPhone() throws Exception {
        open("huaxin", "wang", "wang123");   // the seven common fields alone: Name, Active, Bank Info keep keys 0, 2, 3
        // Field 5 is Phone. It is marked unpublished and stored before the resync, and customers()
        // then rebuilds the tab without it.
        CustomerAttrFieldBean phone = ShowcaseDB.getCustomerFieldIdInfoByFieldId("5");
        phone.setPublished(0);   // as a server hiding Phone would send it
        ShowcaseDB.saveCustomerAttrFileds(List.of(phone));
        TestApp.sync(main);
        customers();
        tap(R.id.BtnAddNew);
        ((EditText) v(R.id.baseInfoNameET)).setText("Lang Test");
        tap(R.id.BtnDone);
        // The label at key 3 is read before and after the language switch, so the same map entry
        // must be relabelled rather than a neighbouring one.
        assertEquals("Bank Info", CustomerFragment.baseInfoTextViewNameMap.get(3).getText().toString());
        SettingActivity setting = TestApp.openSettings(main);
        setting.findViewById(R.id.switch_languages).performClick();
        setting.findViewById(R.id.chinese_checkbtn).performClick();
        TestApp.idleUntil(() -> true);
        assertEquals("银行账号", CustomerFragment.baseInfoTextViewNameMap.get(3).getText().toString());
    }

    @Test
    public void longPressDeletesOnlyLocalCustomers() throws Exception {
        open("acme", "alice", "alice123");
        addCustomer("Gone Soon");
        ExpandableListView list = v(R.id.leftListView);
        // Latest dialog before the long presses. A synced customer's long press must leave it the
        // same reference, so no confirmation appears.
        AlertDialog before = dialog();
        // The listener is called directly with a null view and the flat position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position("Northwind Traders"), 0);
        assertTrue(dialog() == before);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position("Gone Soon"), 0);
        AlertDialog confirm = dialog();
        assertTrue(message(confirm).contains(main.getString(R.string.customer_delete_dialog_message)));
        // In this dialog the negative button is the one that deletes.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idleUntil(() -> true);
        assertNull(stored("Gone Soon"));
        // Contacts of -10, the id the first local customer gets, are removed along with the
        // customer.
        assertTrue(ShowcaseDB.getCustomerContactById("-10").isEmpty());
        assertEquals(-1, position("Gone Soon"));
        assertTrue(position("Northwind Traders") >= 0);
    }

    @Test
    public void uploadStoresTheCustomerOnTheServerAndTakesItsIds() throws Exception {
        open("acme", "alice", "alice123");
        addCustomer("Upload Works");
        // Upload asks for confirmation first, and its negative button starts the upload.
        tap(R.id.submit_new_info_btn);
        AlertDialog ask = dialog();
        assertTrue(message(ask).contains(main.getString(R.string.customer_submit_info)));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits until the customer is stored under a positive id, the one the server returned.
        TestApp.idleUntil(() -> stored("Upload Works") != null && stored("Upload Works").getCustomerId() > 0);
        int id = stored("Upload Works").getCustomerId();
        // The local -10 record no longer exists after the upload.
        assertNull(ShowcaseDB.getCustomerInfoById("-10"));
        List<CustomerContactBean> contacts = ShowcaseDB.getCustomerContactById("" + id);
        assertEquals(2, contacts.size());
        assertTrue(contacts.get(0).getContactId() > 0);
        assertEquals(1, contacts.get(0).getIsDefault());
        assertEquals("Finance", ShowcaseDB.getCustomerAttributeById("" + id, "8").get(0).getAttributeValue());
        assertEquals(2, ShowcaseDB.getCustomerAddressById("" + id).size());
        // The stub server's state file must hold the uploaded name, an address city and a contact
        // surname as JSON strings.
        String server = new String(Files.readAllBytes(new File(TestApp.state, "state.json").toPath()), "UTF-8");
        assertTrue(server, server.contains("\"Upload Works\"") && server.contains("\"Bath\"") && server.contains("\"Ng\""));
        select("Upload Works");
        // Once uploaded, the customer is read-only like any synced one.
        assertEquals(View.GONE, v(R.id.BtnEdit).getVisibility());

        // offline: the code's message, and the customer stays local
        addCustomer("Offline Co");
        // Every network the connectivity manager reports is marked disconnected through its shadow
        // before the next upload.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        tap(R.id.submit_new_info_btn);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idleUntil(() -> true);
        // The offline message appears in a new dialog, and the customer keeps its negative local
        // id.
        assertTrue(message(dialog()).contains(main.getString(R.string.off_line_mode_sync_message)));
        assertTrue(stored("Offline Co").getCustomerId() < 0);
    }

    @Test
    public void uploadAnsweredWithoutCustomerArraysClosesTheWaitDialog() throws Exception {
        editNew("Lost Reply");
        // The path is relative to the working directory the tests run in.
        Path orbit = Paths.get("stubs/data/companies/orbit.json");
        String data = Files.readString(orbit);
        // This file is overwritten with text that is not valid JSON.
        Files.writeString(orbit, "{\"id\": \"orbit\", broken");   // the server answers with empty content
        // The finally block restores the file even when the click or the wait fails, so later
        // tests read intact data.
        try {
            tap(R.id.submit_new_info_btn);
            dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Waits until the latest dialog is a ProgressDialog that is no longer showing, meaning
            // the wait dialog was dismissed after the bad reply.
            TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Files.writeString(orbit, data);
        }
        // The failed upload leaves the customer with its local negative id.
        assertTrue(stored("Lost Reply").getCustomerId() < 0);
    }

    @Test
    public void demoCompanyGetsTheSignUpPromptOnUpload() throws Exception {
        // The demo login takes an index, and no sync runs before the tab is opened.
        main = TestApp.demoLogin(1);
        customers();
        addCustomer("Demo Buyer");
        tap(R.id.submit_new_info_btn);
        AlertDialog limited = dialog();
        // Uploading from a demo company shows the limited-function dialog instead of the upload
        // question.
        assertTrue(message(limited).contains(main.getString(R.string.function_limited_title)));
        // Its positive button starts an activity whose data must be ServerUtils.freeTrial.
        limited.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> true);
        Intent signUp = shadowOf(main).getNextStartedActivity();
        assertNotNull(signUp);
        assertEquals(ServerUtils.freeTrial, signUp.getDataString());
    }
}
