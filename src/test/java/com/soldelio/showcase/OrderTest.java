/*
 * Exercises the order tab on data synced from the test server: building an order from the
 * catalogue, picking or typing a customer, editing quantities and discounts, then saving,
 * submitting, listing, copying, deleting, writing a PDF and opening a line's item detail. Every
 * test calls start or a demo login to set the shared main field. It then acts through small
 * helpers that tap views and drain the looper, and checks the screen text, the local database
 * through ShowcaseDB, and the test server's state file. Locally saved orders and customers have
 * negative ids and get server ids once submitted.
 */
package com.soldelio.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.CustomerBean;
import com.soldelio.showcase.bean.OrderBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.OrderItemBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcasecn.dev.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/** Orders on synced data: new order, customer, quantities and discounts, save, submit, list, copy, PDF, item detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OrderTest {

    /**
     * Set by start or demoLogin at the top of each test; every helper below reads its views from
     * it.
     */
    private MainTabActivity main;

    /**
     * All text under the decor view joined together, used to look for amounts and names anywhere
     * on screen.
     */
    private String texts() {
        return LaunchMain.texts(main.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /** A view of the order tab's item detail (the catalogue's detail page uses the same ids). */
    private View inDetail(int id) {
        // Starts from the detail title and climbs the parents until an ancestor holds the id.
        // findViewById on the whole window could return the catalogue's view with the same id
        // instead.
        View v = view(R.id.tv_order_item_detail_title);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private void tap(View v) throws Exception {
        v.performClick();
        // Drains the looper after each click, so the click's posted work is done before the next
        // step.
        TestApp.idleUntil(() -> true);
    }

    private EditText field(String tag) {
        // Order line fields carry tags made of a name and the line index, such as etCount_0, so
        // they are found by tag, not by id.
        return (EditText) main.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Types into a field, then taps the list's footer, as touching elsewhere applies the edit. */
    private void type(EditText et, String text) throws Exception {
        // A down and up touch pair gives the field the touch handling a real tap would, before its
        // text changes.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            et.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        TestApp.idleUntil(() -> true);
        et.setText(text);
        tap(footer());
    }

    private View footer() {
        ListView lv = (ListView) view(R.id.plv_new_order);
        // The footer is the last child the list has laid out, and tapping it applies the pending
        // edit.
        return lv.getChildAt(lv.getChildCount() - 1);
    }

    private PopupWindow popup() {
        // The latest popup window opened in the application, such as a line's delete menu or the
        // address form.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A long press on a row of the order list, as the list hands it to its listener. */
    private void longPress(ListView list, int pos) throws Exception {
        // Calls the listener directly with the row view, passing the position as both position and
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, listRow(pos), pos, pos);
        TestApp.idleUntil(() -> true);
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private String dialogText() {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private void start(String company, String account, String password) throws Exception {
        OrderInfoBean.clearGlobalData();      // a new process starts with no order in hand
        main = TestApp.login(company, account, password);
        TestApp.sync(main);
    }

    /** Taps the cart button of the catalogue grid's tile that shows the given product name. */
    private void addFromCatalog(String... names) throws Exception {
        for (String name : names) {
            tap(view(R.id.iv_bottom_catalog));
            GridView grid = (GridView) view(R.id.gv_catalog);
            View cart = null;
            for (int i = 0; i < grid.getChildCount(); i++) {
                View tile = grid.getChildAt(i);
                // Picks the tile whose name matches exactly; if several match, the last one found
                // wins.
                if (name.equals(((TextView) tile.findViewById(R.id.tv_catalog_gv_name)).getText().toString())) {
                    cart = tile.findViewById(R.id.iv_catalog_gv_shoppingcart);
                }
            }
            // Fails with the product name when no tile on the grid shows it.
            assertNotNull("no tile " + name, cart);
            tap(cart);
        }
        // Every call ends on the order tab, so callers continue on the order form.
        tap(view(R.id.iv_bottom_quote_order));
    }

    /** Types part of a name into the customer box and taps the first match in its drop-down. */
    private void pickCustomer(String part) throws Exception {
        AutoCompleteTextView name = (AutoCompleteTextView) view(R.id.act_neworder_customer_name);
        name.setText(part);
        // Waits until the filter has produced at least one match before tapping.
        TestApp.idleUntil(() -> name.getAdapter().getCount() > 0);
        // Taps a row view freshly built by the adapter for position 0, not a row shown in the
        // drop-down.
        tap(name.getAdapter().getView(0, null, (android.view.ViewGroup) name.getParent()));
    }

    private OrderBean onlyOrder() {
        // The empty filter returns every order in the local database, and the assert makes sure
        // exactly one exists.
        List<OrderBean> orders = ShowcaseDB.getAllOrderList("");
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private View listRow(int pos) throws Exception {
        ListView lv = (ListView) view(R.id.plv_order_list);
        // Waits until the list has laid out a row at that position, as rows appear only after the
        // adapter has been filled.
        TestApp.idleUntil(() -> lv.getChildCount() > pos);
        return lv.getChildAt(pos);
    }

    private void openList() throws Exception {
        tap(view(R.id.btn_neworder_order_list));
    }

    private JSONObject serverOrders() throws Exception {
        // The test server keeps its data in state.json, with orders keyed by company id and then
        // by order number.
        JSONObject state = new JSONObject(new String(Files.readAllBytes(new File(TestApp.state, "state.json").toPath()), "UTF-8"));
        return state.getJSONObject("orders").getJSONObject(ShowcaseApp.LoginInfo.COMPANY_ID);
    }

    private void awaitDialog(String message) throws Exception {
        // Waits for this exact message rather than any dialog, since an earlier alert can still be
        // the latest one.
        TestApp.idleUntil(() -> dialog() != null && dialog().isShowing() && message.equals(dialogText()));
    }

    // J32 new order, J33 picked customer, J34 quantity, discounts, totals, delete line
    @Test
    public void newOrderWithPickedCustomerQuantitiesDiscountsAndTotals() throws Exception {
        start("acme", "alice", "alice123");
        // Adding a product twice gives one line with quantity 2: 2 x 219 = 438 here.
        addFromCatalog("Mobile Pedestal");
        tap(footer().findViewById(R.id.tv_neworder_item_add_product_add));      // "Add products"
        assertTrue(view(R.id.gv_catalog).isShown());
        addFromCatalog("人体工学休闲椅", "Mobile Pedestal");
        String shown = texts();
        // Worked totals: the pedestal line is 2 x 219 = $438.00, and $897.00 is that plus the
        // chair's 459.
        assertTrue(shown, shown.contains("Mobile Pedestal") && shown.contains("$219.00") && shown.contains("$438.00"));
        assertTrue(shown, shown.contains("人体工学休闲椅") && shown.contains("$459.00") && shown.contains("$897.00"));
        assertFalse(((TextView) view(R.id.tv_neworder_order_time)).getText().toString().isEmpty());

        pickCustomer("North");
        assertEquals("Northwind Traders", ((TextView) view(R.id.act_neworder_customer_name)).getText().toString());
        assertFalse(((TextView) view(R.id.addressET)).getText().toString().isEmpty());

        type(field("etCount_0"), "3");                 // 3 x 219 = 657
        type(field("etDiscount_1"), "80");             // 459 -> 367.20
        shown = texts();
        // $1,116.00 is 657 + 459 at list price, while the discounted lines add up to 657 + 367.20
        // = 1,024.20.
        assertTrue(shown, shown.contains("$657.00") && shown.contains("$367.20") && shown.contains("$1,116.00"));
        type((EditText) view(R.id.et_neworder_total_discount), "50");
        // A 50 percent total discount on 1,024.20 gives 512.10.
        assertEquals("512.10", ((TextView) view(R.id.et_neworder_discount_total_value)).getText().toString());
        LaunchMain.screenshot(main, "order-new");

        tap(view(R.id.btn_neworder_save));
        OrderBean saved = onlyOrder();
        // A saved but unsent order gets a negative id and an order number that starts with the
        // account name and an underscore.
        assertTrue(saved.getOrderId() < 0);
        assertEquals("alice_", saved.getOrderNumber().substring(0, 6));
        assertEquals(701, saved.getCustomerId());
        assertEquals(1024.2, saved.getOrderTotal(), 0.001);
        assertEquals(512.1, saved.getOrderDiscount(), 0.001);
        List<OrderItemBean> items = ShowcaseDB.getOrderItemList(saved.getOrderId());
        assertEquals(2, items.size());
        assertEquals(3L, (long) items.get(0).productQuantity);
        assertEquals(367.2, items.get(1).productFinalPrice, 0.001);

        // edit, delete a line by a long press, save again
        tap(view(R.id.btn_neworder_save));
        // Tapping save on a saved order turns the form back to editing, and the button reads save
        // again.
        assertEquals(main.getString(R.string.save), ((TextView) view(R.id.btn_neworder_save)).getText().toString());
        // A long press on a line's itemized total opens the menu with the delete entry.
        main.getWindow().getDecorView().findViewWithTag("tvItemizedTotal_1").performLongClick();
        PopupWindow pop = popup();
        tap(pop.getContentView().findViewById(R.id.tvDelete));
        assertFalse(texts().contains("人体工学休闲椅"));
        tap(view(R.id.btn_neworder_save));
        // Saving again leaves only the remaining line in the database.
        assertEquals(1, ShowcaseDB.getOrderItemList(onlyOrder().getOrderId()).size());
    }

    // J33 typed customer saved as a new one, J34 modify_price 0, J39 PDF with Chinese and Latin text, open and e-mail
    @Test
    public void typedCustomerIsAddedAndPdfIsWrittenOpenedAndMailed() throws Exception {
        start("huaxin", "wang", "wang123");
        addFromCatalog("宜兴紫砂壶", "Glass Tea Set");
        // This company's configuration hides both the line discount and the total discount fields.
        assertEquals(View.GONE, field("etDiscount_0").getVisibility());
        assertEquals(View.GONE, view(R.id.et_neworder_discount_total_value).getVisibility());

        ((TextView) view(R.id.act_neworder_customer_name)).setText("西湖茶社");
        // Tapping the address opens a popup for the address details; dismissing it applies what
        // was typed.
        tap(view(R.id.addressET));
        PopupWindow pop = popup();
        ((TextView) pop.getContentView().findViewById(R.id.secondAddressET)).setText("龙井路 8 号");
        ((TextView) pop.getContentView().findViewById(R.id.secondBasicET)).setText("杭州");
        pop.dismiss();
        TestApp.idleUntil(() -> true);
        tap(view(R.id.btn_neworder_save));
        // The typed name matches no customer, so saving first asks whether to add it; the positive
        // button does.
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));     // add the new customer
        CustomerBean added = null;
        for (CustomerBean c : ShowcaseDB.getAllCustomer(0)) {
            if ("西湖茶社".equals(c.getCustomerName())) {
                added = c;
            }
        }
        assertNotNull(added);
        // Like an unsent order, a customer added on the device has a negative id.
        assertTrue(added.getCustomerId() < 0);
        OrderBean saved = onlyOrder();
        assertEquals((long) added.getCustomerId(), saved.getCustomerId());
        assertEquals("龙井路 8 号", saved.getAddress());

        tap(view(R.id.btn_neworder_view_in_pdf));
        // Waits for the list dialog offering to open or mail the PDF.
        TestApp.idleUntil(() -> dialog() != null && dialog().isShowing() && dialog().getListView() != null);
        File pdf = new File(FileUtils.getOrderPdfDir(), saved.getOrderNumber() + ".pdf");
        // Reads the text of page 1 with iText to prove that both the Chinese and the Latin text
        // were embedded.
        String pdfText = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(
                new com.itextpdf.text.pdf.PdfReader(pdf.getPath()), 1);
        assertTrue(pdfText, pdfText.contains("西湖茶社") && pdfText.contains("宜兴紫砂壶")
                && pdfText.contains("龙井路 8 号") && pdfText.contains(saved.getOrderNumber()));
        // ISO-8859-1 maps every byte to one character, so the binary PDF can be searched as text
        // without losing bytes.
        String raw = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        // Splitting on the marker gives one more piece than there are matches, hence the minus
        // one.
        assertEquals(2, raw.split("/Subtype/Image").length - 1);      // a thumbnail for each line
        // Keeps a copy of the PDF beside the screenshots.
        Files.copy(pdf.toPath(), new File("target/screenshots/order.pdf").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Item 0 of the dialog opens the PDF in a viewer.
        shadowOf(dialog()).clickOnItem(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertTrue(open.getData().getPath().endsWith(pdf.getName()));
        tap(view(R.id.btn_neworder_view_in_pdf));
        TestApp.idleUntil(() -> dialog() != null && dialog().isShowing() && dialog().getListView() != null);
        shadowOf(dialog()).clickOnItem(1);
        // Mailing starts a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/pdf", mail.getType());
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(pdf.getName()));
    }

    // J36 submit from the form, from a list row and all; J37 filters; status 101 offers logout; a dropped
    // connection and offline show their messages
    @Test
    public void submitOneFromFormOneFromListAndAll() throws Exception {
        start("acme", "alice", "alice123");
        addFromCatalog("Mobile Pedestal");
        pickCustomer("North");
        tap(view(R.id.btn_neworder_submit));
        // The submit succeeds once this message shows; the order then holds a positive server id
        // and is marked uploaded.
        awaitDialog(main.getString(R.string.order_submit_success));
        OrderBean first = onlyOrder();
        assertEquals(1, first.getUploaded());
        assertTrue(first.getOrderId() > 0);
        JSONObject stored = serverOrders().getJSONObject(first.getOrderNumber());
        // The id on the device and the id the server stored must agree.
        assertEquals((long) first.getOrderId(), stored.getInt("generateId"));
        assertEquals(701, stored.getInt("customer_id"));
        assertEquals(1, stored.getJSONObject("order_item").getJSONArray("order_items").length());
        // An uploaded order can no longer be submitted, so the submit button is hidden.
        assertEquals(View.INVISIBLE, view(R.id.btn_neworder_submit).getVisibility());

        // Two more orders are saved but not submitted, one for each customer match.
        for (String customer : new String[] {"Evergreen", "杭州"}) {
            tap(view(R.id.btn_order_new_order));
            addFromCatalog("Mobile Pedestal");
            pickCustomer(customer);
            tap(view(R.id.btn_neworder_save));
        }
        openList();
        tap(view(R.id.btn_order_un_submitted));
        // The unsubmitted filter shows the two saved orders, and the text filter then narrows them
        // to one.
        assertEquals(2, ((ListView) view(R.id.plv_order_list)).getAdapter().getCount());
        EditText filter = (EditText) view(R.id.et_order_filter);
        filter.setText("Evergreen");
        TestApp.idleUntil(() -> true);
        assertEquals(1, ((ListView) view(R.id.plv_order_list)).getAdapter().getCount());
        // Submitting from the row sends just that order.
        tap(listRow(0).findViewById(R.id.tvSubmit));
        awaitDialog(main.getString(R.string.order_submit_success));
        filter.setText("");
        tap(view(R.id.btn_order_submitted));
        // Both submitted orders show after the text filter is cleared.
        assertEquals(2, ((ListView) view(R.id.plv_order_list)).getAdapter().getCount());

        tap(view(R.id.btn_order_all));
        LaunchMain.screenshot(main, "order-list");
        // A session the server does not know makes the submit-all fail with the E101 message.
        ShowcaseApp.LoginInfo.SESSION_ID = "expired";
        tap(view(R.id.btnSubmitAll));
        awaitDialog(main.getString(R.string.E101));
        // That alert offers logout as its positive button; the negative one dismisses it.
        assertEquals(main.getString(R.string.log_out), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tap(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        TestApp.stop();   // the connection drops: the code's failure message
        tap(view(R.id.btnSubmitAll));
        awaitDialog(main.getString(R.string.order_submit_failed));
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // No active network makes the app report offline instead of trying the server.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(view(R.id.btnSubmitAll));
        awaitDialog(main.getString(R.string.off_line_mode_sync_message));
        // Only the two orders submitted earlier reached the server; each of the three failed
        // submit-all attempts added none.
        assertEquals(2, serverOrders().length());
    }

    // J36 the order's bank account and the session go to the server, not into the device log
    @Test
    public void submitKeepsBankAccountAndSessionOutOfTheLog() throws Exception {
        start("acme", "alice", "alice123");
        addFromCatalog("Mobile Pedestal");
        pickCustomer("North");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Everything printed to standard output during the submit is captured, and the original
        // stream is restored in the finally block.
        System.setOut(new PrintStream(log, true));
        try {
            tap(view(R.id.btn_neworder_submit));
            awaitDialog(main.getString(R.string.order_submit_success));
        } finally {
            System.setOut(out);
        }
        // The bank account does reach the server inside the order.
        assertEquals("US98 7654 3210", serverOrders().getJSONObject(onlyOrder().getOrderNumber()).getString("bankAccount"));
        assertFalse(log.toString().contains("US98 7654 3210"));
        assertFalse(log.toString().contains(ShowcaseApp.LoginInfo.SESSION_ID));
    }

    // J36 a demo company's submit offers the sign-up page instead
    @Test
    public void demoCompanySubmitOffersTheSignUpPage() throws Exception {
        OrderInfoBean.clearGlobalData();
        // Logs in with the first demo tile.
        main = TestApp.demoLogin(0);
        addFromCatalog("胡桃木茶几");
        pickCustomer("上海");
        tap(view(R.id.btn_neworder_submit));
        // A demo company's submit shows the limited-function dialog instead of contacting the
        // server.
        assertEquals(main.getString(R.string.function_limited_title), String.valueOf(shadowOf(dialog()).getTitle()));
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));      // "Sign up"
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(ServerUtils.freeTrial, page.getDataString());
        // The order is still saved locally but never uploaded.
        assertEquals(0, onlyOrder().getUploaded());
    }

    // J35 reopen and edit, J37 open from the list, J38 copy and delete
    @Test
    public void reopenEditCopyAndDeleteFromTheList() throws Exception {
        start("acme", "alice", "alice123");
        addFromCatalog("Mobile Pedestal");
        pickCustomer("North");
        tap(view(R.id.btn_neworder_save));
        int id = onlyOrder().getOrderId();
        openList();
        assertTrue(texts().contains("Northwind Traders"));
        ((ListView) view(R.id.plv_order_list)).performItemClick(listRow(0), 0, 0);
        TestApp.idleUntil(() -> true);
        assertEquals(main.getString(R.string.edit), ((TextView) view(R.id.btn_neworder_save)).getText().toString());
        tap(view(R.id.btn_neworder_save));
        type(field("etCount_0"), "5");
        tap(view(R.id.btn_neworder_save));
        // 5 x 219 = 1,095.00; the edit updated the existing order, since the id, customer and
        // count of one stay the same.
        assertEquals(1095.0, onlyOrder().getOrderTotal(), 0.001);
        assertEquals(701, onlyOrder().getCustomerId());
        assertEquals((long) id, onlyOrder().getOrderId());

        openList();
        ListView list = (ListView) view(R.id.plv_order_list);
        longPress(list, 0);
        tap(popup().getContentView().findViewById(R.id.tvCopy));
        List<OrderBean> orders = ShowcaseDB.getAllOrderList("");
        assertEquals(2, orders.size());
        // The list order is not assumed, so the copy is the order whose id differs from the
        // original.
        OrderBean copy = orders.get(0).getOrderId() == id ? orders.get(1) : orders.get(0);
        // The copy gets a new local id below the original's, and its lines get new ids too.
        assertTrue(copy.getOrderId() < id);
        assertEquals(5L, (long) ShowcaseDB.getOrderItemList(copy.getOrderId()).get(0).productQuantity);
        assertTrue(ShowcaseDB.getOrderItemList(copy.getOrderId()).get(0).orderItemId
                < ShowcaseDB.getOrderItemList(id).get(0).orderItemId);
        longPress(list, 0);
        // Delete asks for confirmation; afterwards both the database and the list hold one order.
        tap(popup().getContentView().findViewById(R.id.tvDelete));
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, ShowcaseDB.getAllOrderList("").size());
        assertEquals(1, list.getAdapter().getCount());
    }

    // J34 a list of more lines than the screen holds: a quantity typed before scrolling still counts, and
    // a row rebound on the way back shows its own line's details
    @Test
    public void scrollingTheLinesKeepsTypedQuantityAndEachLinesDetails() throws Exception {
        start("acme", "alice", "alice123");
        tap(view(R.id.iv_bottom_catalog));
        GridView grid = (GridView) view(R.id.gv_catalog);
        // Pedestal, lounge chair, Walnut desk, Ergo chair Black and White, Partner kit Black and Oak, Lift desk
        for (int[] line : new int[][] {{3, -1}, {6, -1}, {5, 0}, {0, 0}, {0, 1}, {4, 0}, {4, 1}, {2, 0}}) {
            tap(grid.getChildAt(line[0]).findViewById(R.id.iv_catalog_gv_shoppingcart));
            if (line[1] < 0) {   // no attributes: added at once
                continue;
            }
            View pop = popup().getContentView();
            if (line[1] > 0) {
                tap(((android.view.ViewGroup) pop.findViewById(R.id.attributeContainer)).getChildAt(0));
                // The flipper's second child is the list of choices for the first attribute.
                ListView choices = (ListView) ((android.view.ViewGroup) pop.findViewById(R.id.attributeViewFlipper)).getChildAt(1);
                TestApp.idleUntil(() -> choices.getChildCount() > line[1]);
                choices.performItemClick(choices.getChildAt(line[1]), line[1], line[1]);
            }
            tap(pop.findViewById(R.id.ll_catalog_add_to_order));
        }
        tap(view(R.id.iv_bottom_quote_order));
        ListView lines = (ListView) view(R.id.plv_new_order);
        // The footer is counted as an item, so 8 product lines remain.
        assertEquals(8, lines.getCount() - 1);
        EditText count = field("etCount_2");
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            count.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        count.setText("2");
        // Scrolls down 200 pixels so the top rows' views are recycled for lower lines before the
        // edit is applied.
        lines.scrollListBy(200);   // the first rows' views go to the lines below
        TestApp.idleUntil(() -> true);
        tap(footer());
        assertEquals("$3,300.00", ((TextView) main.getWindow().getDecorView().findViewWithTag("tvItemizedTotal_2")).getText().toString());
        lines.scrollListBy(-200);
        TestApp.idleUntil(() -> true);
        View row = lines.getChildAt(1);   // a view that showed a line with attributes
        assertEquals("人体工学休闲椅", ((TextView) row.findViewById(R.id.tv_order_item_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_order_item_details)).getText().toString());
    }

    // J40 item detail inside the order tab; the next line's detail shows its own related material
    @Test
    public void lineImageOpensItemDetailAndBack() throws Exception {
        start("huaxin", "wang", "wang123");
        addFromCatalog("勐海普洱熟茶饼", "宜兴紫砂壶");
        ListView lines = (ListView) view(R.id.plv_new_order);
        // Tapping a line's cover image opens the item detail inside the order tab.
        tap(lines.getChildAt(0).findViewById(R.id.iv_order_item_cover));
        assertEquals("勐海普洱熟茶饼", ((TextView) view(R.id.tv_order_item_detail_title)).getText().toString());
        tap(inDetail(R.id.iv_catalog_detail_fav));
        tap(inDetail(R.id.iv_catalog_detail_compare));
        // Favourite and compare each add the key 403 to their static map in ScUtils.
        assertTrue(ScUtils.mapSFB.containsKey(403) && ScUtils.mapSCB.containsKey(403));
        tap(inDetail(R.id.tv_catalog_detail_related_material));
        // The first product lists one related item; the next line's product lists none.
        assertEquals(1, ((android.view.ViewGroup) inDetail(R.id.ll_catalog_detail_related)).getChildCount());
        LaunchMain.screenshot(main, "order-item-detail");
        tap(inDetail(R.id.productImageView));
        // Tapping the main image starts the slide show activity.
        assertEquals("com.soldelio.showcase.activity.SlideShowActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(inDetail(R.id.ll_catalog_add_to_order));
        tap(inDetail(R.id.btnBack));
        assertEquals("2", field("etCount_0").getText().toString());

        tap(lines.getChildAt(1).findViewById(R.id.iv_order_item_cover));
        tap(inDetail(R.id.tv_catalog_detail_related_material));
        assertEquals(0, ((android.view.ViewGroup) inDetail(R.id.ll_catalog_detail_related)).getChildCount());
    }

    // J40 item detail: a thumbnail that fails to load keeps the others on their own images
    @Test
    public void itemDetailThumbnailOpensItsOwnImage() throws Exception {
        start("acme", "alice", "alice123");
        // Deleting the first thumbnail's file makes the detail fall back to a default image for
        // it.
        assertTrue(new File(FileUtils.CompanyFolderRootPath, "ProductImages/ac-305_t.png").delete());
        addFromCatalog("Mobile Pedestal");
        tap(((ListView) view(R.id.plv_new_order)).getChildAt(0).findViewById(R.id.iv_order_item_cover));
        android.view.ViewGroup thumbs = (android.view.ViewGroup) inDetail(R.id.thumbnailScrollViewContainer);
        assertEquals(2, thumbs.getChildCount());   // the first one's file is gone: a default one
        tap(thumbs.getChildAt(1));
        tap(inDetail(R.id.productImageView));
        // The second thumbnail passes its own image id to the slide show, so the missing first
        // file does not shift the others.
        assertEquals(3052, shadowOf(main).getNextStartedActivity().getIntExtra("ImageId", 0));
    }
}
