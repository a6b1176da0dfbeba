/*
 * Drives the catalogue screens with Robolectric the way a user would. Each test logs in as the
 * test user, and most then sync and open the Catalog tab. From there a test clicks and taps views,
 * drains the main looper, and checks what is visible: texts, grid items, popups, started intents
 * and toasts, plus the static order and favourite/compare state. Helpers flatten a view tree's
 * text into a bar-separated string, read the names of a list's laid-out children, and build the
 * next started activity from its intent. Every expected string and order comes from the synced
 * test data.
 */
package com.soldelio.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.soldelio.showcase.activity.CompareActivity;
import com.soldelio.showcase.activity.FavoriteActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.activity.SlideShowActivity;
import com.soldelio.showcase.activity.ViewDocumentActivity;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.ProductDataCache;
import com.soldelio.showcasecn.dev.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Catalogue jobs on acme's synced data, from the Catalog tab as a user goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CatalogTest {

    /**
     * The main tab screen of the current test. login sets it, and the grid, page, title and badge
     * helpers read their views from it.
     */
    private MainTabActivity main;

    /**
     * Every catalogue test starts here. Without the clear, order lines added by an earlier test
     * would also show in the badge and count values asserted later.
     */
    private void openCatalog() throws Exception {
        OrderInfoBean.clearGlobalData();   // a new process starts with no cart; Robolectric keeps statics
        main = TestApp.login("acme", "alice", "alice123");
        TestApp.sync(main);
        // The tab click only queues work, so idle(0) runs what it posted before any test reads the
        // grid.
        main.findViewById(R.id.iv_bottom_catalog).performClick();
        idle(0);
    }

    /**
     * Advances Robolectric's paused main looper by ms milliseconds, running every task due by
     * then, then calls TestApp.idleUntil with a condition that is true at once. The 400 and 500 ms
     * waits in the tests give animations and delayed posts time to finish.
     */
    private static void idle(int ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        TestApp.idleUntil(() -> true);
    }

    /**
     * Collects the text of v and its descendants through LaunchMain.texts and turns each newline
     * into a bar. The expected strings below end each text with a bar, so a category row reads as
     * "Desks|(3)|".
     */
    private static String texts(View v) {
        return LaunchMain.texts(v, new StringBuilder()).toString().replace('\n', '|');
    }

    /**
     * getChildAt counts only visible children, so pos is shifted by the first visible position.
     * pos also serves as the row id. With nothing scrolled, tapping row 2 clicks child 2.
     */
    private static void tap(AbsListView list, int pos) throws Exception {
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        idle(0);
    }

    /**
     * Searches the whole decor view, so views in the top and bottom bars are found as well as
     * those in the content.
     */
    private static void click(Activity a, int id) throws Exception {
        click(a.getWindow().getDecorView(), id);
    }

    /**
     * Searches from root, which lets a test click views inside a popup's content view. It drains
     * the looper after the click.
     */
    private static void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        idle(0);
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.gv_catalog);
    }

    /** The product names in the grid, as shown. */
    private static List<String> names(AbsListView gv, int nameId) {
        // Reads only the children the list has laid out, which are the visible rows. With seven
        // products on this screen size all seven are laid out, as the grid child counts in the
        // tests show.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gv.getChildCount(); i++) {
            names.add(((TextView) gv.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** The product page that the detail shows now. */
    private View page() {
        // A ViewSwitcher holds two children; getCurrentView returns the one on display, so
        // assertions made after paging read the new product.
        return ((ViewSwitcher) main.findViewById(R.id.viewSwitcher)).getCurrentView();
    }

    private String title() {
        // The detail title, in the form "name ( position / count )"; for example, tapping grid
        // position 2 of 7 gives "( 3 / 7 )".
        return ((TextView) main.findViewById(R.id.tvTopBarTitle)).getText().toString();
    }

    private PopupWindow latestPopup() {
        // Robolectric's record of the last PopupWindow shown in the application. It is used for
        // popups that are not kept in mapPopWindow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String badge() {
        // The badge counts order lines, not units: after one line of quantity 2 it reads "1" while
        // the grid's count reads "2".
        return ((TextView) main.findViewById(R.id.tvOrderItemNumber)).getText().toString();
    }

    /**
     * Robolectric does not start activities by itself. The intent the screen fired is taken from
     * its shadow, its class is checked, and the activity is then built with that intent and taken
     * through setup.
     */
    private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, next).setup().get();
        idle(0);
        return a;
    }

    @Test
    public void homeShowsCompanyImageAndLink() throws Exception {
        // No sync here: the home page shows the company image and link from login alone. A click
        // on the link sends a view intent whose data is the shown text with the http scheme added
        // in front.
        main = TestApp.login("acme", "alice", "alice123");
        main.findViewById(R.id.iv_bottom_home).performClick();
        idle(0);
        assertTrue(((ImageView) main.findViewById(R.id.iv_home_main)).getDrawable() != null);
        TextView link = (TextView) main.findViewById(R.id.tv_home_company_link);
        assertEquals("www.acme-office.example", link.getText().toString());
        link.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.acme-office.example", view.getDataString());
    }

    @Test
    public void menuShowsCategoriesTagsAndTheirProducts() throws Exception {
        // Rows are name and count pairs, with a "›" after a category that has subcategories. Row 0
        // is All, and the category counts 3 + 2 + 1 + 1 add up to its 7.
        openCatalog();
        ListView menu = (ListView) main.findViewById(R.id.plv_catalog);
        assertEquals("All|(7)|Desks|(3)|›|Chairs|(2)|Storage|(1)|Uncategorized|(1)|", texts(menu));
        assertEquals(7, grid().getChildCount());
        tap(menu, 2);
        assertEquals(Arrays.asList("Ergo Mesh Chair", "人体工学休闲椅"), names(grid(), R.id.tv_catalog_gv_name));
        // A row with subcategories replaces the menu with its own level, while a row without them
        // filters the grid; row 4 here is the uncategorised product.
        tap(menu, 1);   // Desks has subcategories: drill in
        assertEquals("All|(3)|Standing Desks|(2)|Executive Desks|(1)|", texts(menu));
        assertEquals(3, grid().getChildCount());
        tap(menu, 2);
        assertEquals(Arrays.asList("Walnut Executive Desk"), names(grid(), R.id.tv_catalog_gv_name));
        click(main, R.id.iv_catalog_menu_back);
        assertEquals(7, grid().getChildCount());
        tap(menu, 2);   // the same row as before going in and back: still a real choice
        assertEquals(2, grid().getChildCount());
        tap(menu, 4);
        assertEquals(Arrays.asList("Euro Desk Lamp"), names(grid(), R.id.tv_catalog_gv_name));
        // Tag mode lists every tag with its product count, and tapping a tag filters the grid to
        // that tag's products.
        click(main, R.id.tv_catalog_menu_top_tag);
        assertEquals("Ergonomic|(2)|New|(1)|Sale|(2)|", texts(menu));
        tap(menu, 2);
        assertEquals(Arrays.asList("Ergo Mesh Chair", "Mobile Pedestal"), names(grid(), R.id.tv_catalog_gv_name));
        tap(menu, 1);
        assertEquals(Arrays.asList("Lift Standing Desk"), names(grid(), R.id.tv_catalog_gv_name));
        click(main, R.id.tv_catalog_menu_top_category);   // back to the category row picked last
        assertEquals(Arrays.asList("Euro Desk Lamp"), names(grid(), R.id.tv_catalog_gv_name));
    }

    @Test
    public void menuKeepsTheLevelAndTagItShows() throws Exception {
        // Switching to tags and back must keep the category level on show and the row picked on
        // it. A tag tapped on a detail page opens tag mode.
        openCatalog();
        ListView menu = (ListView) main.findViewById(R.id.plv_catalog);
        tap(menu, 1);   // into Desks, then to tags and back: Desks' level again
        click(main, R.id.tv_catalog_menu_top_tag);
        click(main, R.id.tv_catalog_menu_top_category);
        assertEquals("All|(3)|Standing Desks|(2)|Executive Desks|(1)|", texts(menu));
        tap(menu, 2);
        click(main, R.id.iv_catalog_menu_back);   // the top level stays after tags and back
        click(main, R.id.tv_catalog_menu_top_tag);
        click(main, R.id.tv_catalog_menu_top_category);
        assertTrue(texts(menu).startsWith("All|(7)|Desks|(3)|"));
        assertEquals(7, grid().getChildCount());

        tap(grid(), 2);   // Lift Standing Desk's tag New opens the tag list there
        ((ViewGroup) page().findViewById(R.id.ll_catalog_detail_tags)).getChildAt(1).performClick();
        idle(0);
        tap(menu, 0);   // Ergonomic, the tag row shown before
        assertEquals(2, grid().getChildCount());
    }

    @Test
    public void gridZoomsSortsAndFilters() throws Exception {
        openCatalog();
        // Each zoom click toggles the grid between 4 and 5 columns. idle(400) lets the change
        // finish before the column count is read.
        click(main, R.id.iv_catalog_zoom);
        idle(400);
        assertEquals(5, grid().getNumColumns());
        click(main, R.id.iv_catalog_zoom);
        idle(400);
        assertEquals(4, grid().getNumColumns());
        // The swipe runs from x 900 to x 400 in 40 ms with only 10 pixels of vertical drift, so it
        // counts as a leftward fling.
        long t = SystemClock.uptimeMillis();   // a fling to the left widens the grid again
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 300, 0));
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 700, 305, 0));
        grid().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 310, 0));
        idle(400);
        assertEquals(5, grid().getNumColumns());

        // The default order is by name, with the name in Chinese characters last.
        assertEquals(Arrays.asList("Ergo Mesh Chair", "Euro Desk Lamp", "Lift Standing Desk", "Mobile Pedestal",
                "Partner Desk Kit", "Walnut Executive Desk", "人体工学休闲椅"), names(grid(), R.id.tv_catalog_gv_name));
        click(main, R.id.btn_catalog_sort);
        // The screen keeps its popups in mapPopWindow by key. Picking a sort option relabels the
        // sort button and reorders the grid, here by ascending SKU.
        click(main.mapPopWindow.get("CATALOG_GRID_SORT").getContentView(), R.id.tv_catalog_sort_by_sku);
        assertEquals("By SKU", ((TextView) main.findViewById(R.id.btn_catalog_sort)).getText().toString());
        assertEquals(Arrays.asList("AC-CH-ERG", "AC-CH-LNG", "AC-ED-160", "AC-LP-EU", "AC-SD-140", "AC-SD-KIT",
                "AC-ST-CAB"), names(grid(), R.id.tv_catalog_gv_sku));
        click(main, R.id.btn_catalog_sort);
        click(main.mapPopWindow.get("CATALOG_GRID_SORT").getContentView(), R.id.tv_catalog_sort_by_price);
        // hidden price first, then by the price paid: the discounted chair before the lounge chair
        assertEquals(Arrays.asList("Partner Desk Kit", "Euro Desk Lamp", "Mobile Pedestal", "Ergo Mesh Chair",
                "人体工学休闲椅", "Lift Standing Desk", "Walnut Executive Desk"), names(grid(), R.id.tv_catalog_gv_name));

        EditText filter = (EditText) main.findViewById(R.id.et_catalog_filter);
        // The filter matches names or SKUs regardless of case: "desk" finds four names, and "sd-"
        // finds the two SKUs containing "SD-". Matches keep the price sort set above and appear in
        // a popup list; the grid underneath is unchanged.
        filter.setText("desk");
        idle(0);
        PopupWindow popup = main.mapPopWindow.get("CATALOG_GRID_FILTER");
        assertTrue(popup.isShowing());
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.plv_catalog_filter);
        assertEquals(Arrays.asList("Partner Desk Kit", "Euro Desk Lamp", "Lift Standing Desk", "Walnut Executive Desk"),
                names(rows, R.id.tv_catalog_pop_name));
        filter.setText("sd-");
        idle(0);
        assertEquals(Arrays.asList("Partner Desk Kit", "Lift Standing Desk"), names(rows, R.id.tv_catalog_pop_name));
        filter.setText("zzz");
        idle(0);
        assertEquals(0, rows.getChildCount());
        assertEquals(7, grid().getChildCount());   // the grid itself stays whole
    }

    @Test
    public void filterRowOfAHiddenPriceShowsNoPriceOfTheRowBefore() throws Exception {
        // The filter popup reuses its rows. Row 0 first shows a product with both prices, then one
        // whose price the test user cannot see; the second expected string holds only name and
        // SKU, so no price from the first product may remain.
        openCatalog();
        EditText filter = (EditText) main.findViewById(R.id.et_catalog_filter);
        filter.setText("lift");
        idle(0);
        ListView rows = (ListView) main.mapPopWindow.get("CATALOG_GRID_FILTER").getContentView().findViewById(R.id.plv_catalog_filter);
        assertEquals("Lift Standing Desk|AC-SD-140|$649.00|$549.00|", texts(rows.getChildAt(0)));
        filter.setText("partner");   // the same row, now a product whose price alice does not see
        idle(0);
        assertEquals("Partner Desk Kit|AC-SD-KIT|", texts(rows.getChildAt(0)));
    }

    @Test
    public void detailShowsTheProductAndPages() throws Exception {
        openCatalog();
        // Position 2 opens the third product. Its page lists name, SKU, list and discounted price,
        // then its tags, then the attribute rows.
        tap(grid(), 2);
        assertEquals("Lift Standing Desk ( 3 / 7 )", title());
        String shown = texts(page());
        assertTrue(shown, shown.startsWith("‹|›|Name:|Lift Standing Desk|SKU:|AC-SD-140|Price:|$649.00|$549.00|Ergonomic|New|"));
        assertTrue(shown, shown.contains("Colour|Black|›|Width|120cm|›|"));
        TextView listPrice = (TextView) page().findViewById(R.id.tvProductPriceValue);   // struck through: discounted
        assertTrue((listPrice.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(shown, shown.endsWith("Description|Related materials|Related products|Dual motor, memory presets|"));
        ViewGroup thumbs = (ViewGroup) page().findViewById(R.id.thumbnailScrollViewContainer);
        assertEquals(2, thumbs.getChildCount());
        ImageView big = (ImageView) page().findViewById(R.id.productImageView);
        // The colour of pixel (10, 10) of the large image shows whether it changed; an image
        // without a drawable counts as 0. Clicking the second thumbnail must change it.
        int firstColour = big.getDrawable() == null ? 0 : ((android.graphics.drawable.BitmapDrawable) big.getDrawable()).getBitmap().getPixel(10, 10);
        thumbs.getChildAt(1).performClick();
        idle(0);
        int secondColour = ((android.graphics.drawable.BitmapDrawable) big.getDrawable()).getBitmap().getPixel(10, 10);
        assertTrue(firstColour != secondColour);

        click(page(), R.id.btnNext);
        // Paging goes through the ViewSwitcher, and the 500 ms wait lets the switch finish before
        // title and page are read.
        idle(500);
        assertEquals("Mobile Pedestal ( 4 / 7 )", title());
        assertTrue(texts(page()).contains("Name:|Mobile Pedestal|SKU:|AC-ST-CAB|Price:|$219.00|Sale|"));
        thumbs = (ViewGroup) page().findViewById(R.id.thumbnailScrollViewContainer);   // its thumbnails are
        assertEquals(2, thumbs.getChildCount());                                       // missing: default ones
        big = (ImageView) page().findViewById(R.id.productImageView);
        thumbs.getChildAt(1).performClick();
        idle(0);
        // The large image after the second default thumbnail must read the same pixel colour as
        // the earlier product's second image.
        assertEquals(secondColour, ((android.graphics.drawable.BitmapDrawable) big.getDrawable()).getBitmap().getPixel(10, 10));
        click(page(), R.id.btnPrevious);
        idle(500);
        assertEquals("Lift Standing Desk ( 3 / 7 )", title());

        ViewGroup tags = (ViewGroup) page().findViewById(R.id.ll_catalog_detail_tags);
        // Clicking a tag on the detail page switches the menu to tag mode with that tag chosen. A
        // product opened from the resulting one-item grid is titled "( 1 / 1 )", because the
        // position counts the grid the product was opened from.
        tags.getChildAt(1).performClick();   // "New": the grid shows that tag's products
        idle(0);
        assertEquals(Arrays.asList("Lift Standing Desk"), names(grid(), R.id.tv_catalog_gv_name));
        assertTrue(texts(main.findViewById(R.id.plv_catalog)).startsWith("Ergonomic|(2)|New|(1)|"));
        tap(grid(), 0);
        assertEquals("Lift Standing Desk ( 1 / 1 )", title());
        click(main, R.id.btnBack);
        assertTrue(grid().isShown());
    }

    @Test
    public void relatedProductsAndMaterials() throws Exception {
        openCatalog();
        tap(grid(), 2);
        // Related products show name, SKU and price or prices. One opened from here has a title
        // with no "( n / m )" part.
        click(page(), R.id.tv_catalog_detail_related_products);
        ViewGroup related = (ViewGroup) page().findViewById(R.id.ll_catalog_detail_related);
        assertEquals("Ergo Mesh Chair|AC-CH-ERG|$329.00|$279.00|Mobile Pedestal|AC-ST-CAB|$219.00|", texts(related));
        related.getChildAt(1).performClick();
        idle(0);
        assertEquals("Mobile Pedestal", title());
        assertTrue(texts(page()).contains("Name:|Mobile Pedestal|SKU:|AC-ST-CAB|"));
        click(main, R.id.btnBack);

        tap(grid(), 2);
        click(page(), R.id.tv_catalog_detail_related_material);
        related = (ViewGroup) page().findViewById(R.id.ll_catalog_detail_related);
        assertEquals("Acme Catalogue 2024|Pdf|Download|Standing desk assembly|Word|Download|", texts(related));
        View pdf = related.getChildAt(0);
        // The download finishes asynchronously, so the test waits until the open label is shown.
        // The row then reads OPEN, and a click starts the document viewer with the file bean as
        // the "LibFile" extra.
        pdf.findViewById(R.id.ll_catalog_detail_material_download).performClick();
        TestApp.idleUntil(() -> pdf.findViewById(R.id.tv_catalog_detail_related_material_open).isShown());
        assertEquals("Acme Catalogue 2024|Pdf|OPEN|", texts(pdf));
        pdf.findViewById(R.id.tv_catalog_detail_related_material_open).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewDocumentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Acme Catalogue 2024", ((LibFileBean) open.getSerializableExtra("LibFile")).getTitle());
    }

    @Test
    public void favouritesAddRemoveAndOpen() throws Exception {
        openCatalog();
        click(main, R.id.iv_catalog_show_fav);
        // With no favourites, the favourites button only shows a toast.
        assertEquals("Add a product to your favorites first.", ShadowToast.getTextOfLatestToast());
        for (int pos : new int[] {3, 1, 6}) {   // Mobile Pedestal, Euro Desk Lamp, Walnut Executive Desk
            tap(grid(), pos);
            click(page(), R.id.iv_catalog_detail_fav);
            click(main, R.id.btnBack);
        }
        assertEquals(3, ShowcaseDB.getMapFavoriteBean().size());
        tap(grid(), 6);
        click(page(), R.id.iv_catalog_detail_fav);   // tapped again: no longer a favourite
        assertEquals(2, ShowcaseDB.getMapFavoriteBean().size());
        // The favourites grid lists the two kept products in the order they were added. Its cart
        // icon adds an order line, and tapping a product closes the screen and shows it in the
        // detail, positioned among the favourites.
        click(main, R.id.iv_catalog_details_show_fav);
        FavoriteActivity fav = follow(main, FavoriteActivity.class);
        GridView gv = (GridView) fav.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("Mobile Pedestal", "Euro Desk Lamp"), names(gv, R.id.tv_catalog_gv_name));
        gv.getChildAt(0).findViewById(R.id.iv_catalog_gv_shoppingcart).performClick();   // add to order
        idle(0);
        assertEquals("1", badge());
        tap(gv, 1);   // opens the product
        assertTrue(fav.isFinishing());
        assertEquals("Euro Desk Lamp ( 2 / 2 )", title());

        click(main, R.id.iv_catalog_details_show_fav);
        fav = follow(main, FavoriteActivity.class);
        GridView gv2 = (GridView) fav.findViewById(R.id.gridview);
        // The first edit click enters edit mode and relabels the button "Remove all". In edit mode
        // each item has a delete icon, and the remaining favourite is the one key left in the map.
        click(fav, R.id.editButtonContainer);
        assertEquals("Remove all", ((TextView) fav.findViewById(R.id.btnEdit)).getText().toString());
        gv2.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        idle(0);
        assertEquals(Arrays.asList("Euro Desk Lamp"), names(gv2, R.id.tv_catalog_gv_name));
        assertEquals("[307]", ShowcaseDB.getMapFavoriteBean().keySet().toString());
        click(fav, R.id.editButtonContainer);   // Remove all
        assertTrue(fav.isFinishing());
        assertTrue(ShowcaseDB.getMapFavoriteBean().isEmpty());
    }

    @Test
    public void compareAddRemoveOrderAndOpen() throws Exception {
        openCatalog();
        // Each product added shows a toast. The compare screen's expected order below is not the
        // order in which they were added.
        for (int pos : new int[] {0, 3, 5}) {   // Ergo Mesh Chair, Mobile Pedestal, Walnut Executive Desk
            tap(grid(), pos);
            click(page(), R.id.iv_catalog_detail_compare);
            assertEquals("Added to comparison.", ShadowToast.getTextOfLatestToast());
            click(main, R.id.btnBack);
        }
        tap(grid(), 3);
        click(main, R.id.iv_catalog_details_show_compare);
        CompareActivity cmp = follow(main, CompareActivity.class);
        GridView gv = (GridView) cmp.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("Walnut Executive Desk", "Ergo Mesh Chair", "Mobile Pedestal"),
                names(gv, R.id.tvProductName));
        // The compare grid has one column per product: 3 now, 2 after a delete. The right edge
        // check shows the third column is not cut off.
        assertEquals(3, gv.getNumColumns());
        assertTrue(gv.getChildAt(2).getRight() <= gv.getWidth());   // the last one whole, not cut off
        gv.getChildAt(2).findViewById(R.id.addOrderContainer).performClick();
        idle(0);
        assertEquals("1", badge());
        click(cmp, R.id.editButtonContainer);
        // The deleted product is the one open in the detail, so once the compare screen closes,
        // that page's compare icon must show the off image.
        gv.getChildAt(2).findViewById(R.id.ivDelete).performClick();   // Mobile Pedestal, shown in the detail
        idle(0);
        assertEquals(Arrays.asList("Walnut Executive Desk", "Ergo Mesh Chair"), names(gv, R.id.tvProductName));
        assertEquals(2, gv.getNumColumns());
        click(cmp, R.id.closeButtonContainer);
        assertTrue(cmp.isFinishing());
        ImageView icon = (ImageView) page().findViewById(R.id.iv_catalog_detail_compare);
        assertTrue(isOff(icon));

        click(main, R.id.iv_catalog_details_show_compare);
        cmp = follow(main, CompareActivity.class);
        // Tapping a compared product closes the screen and shows it in the detail, positioned
        // among the compared products.
        tap((GridView) cmp.findViewById(R.id.gridview), 1);
        assertTrue(cmp.isFinishing());
        assertEquals("Ergo Mesh Chair ( 2 / 2 )", title());
        click(main, R.id.iv_catalog_details_show_compare);
        cmp = follow(main, CompareActivity.class);
        click(cmp, R.id.editButtonContainer);
        click(cmp, R.id.editButtonContainer);   // Remove all
        assertTrue(cmp.isFinishing());
        assertTrue(ShowcaseDB.getMapCompareBean().isEmpty());
        icon = (ImageView) page().findViewById(R.id.iv_catalog_detail_compare);
        assertTrue(isOff(icon));
    }

    private boolean isOff(ImageView icon) {
        // Drawables loaded from the same resource share one ConstantState, so comparing states
        // tells whether the icon shows compare_off without comparing pixels.
        return icon.getDrawable().getConstantState() == main.getDrawable(R.drawable.compare_off).getConstantState();
    }

    @Test
    public void slideshowOpensOnTheTappedImage() throws Exception {
        openCatalog();
        tap(grid(), 0);   // Ergo Mesh Chair, the first slide
        click(page(), R.id.productImageView);
        SlideShowActivity show = follow(main, SlideShowActivity.class);
        TextView top = (TextView) show.findViewById(R.id.tvTopBarTitle);
        ViewGroup dots = (ViewGroup) show.findViewById(R.id.llIndicatorContainer);
        assertEquals("Ergo Mesh Chair ( 1 / 7 )", top.getText().toString());
        // The indicator dots follow the current product's images: 1 for the first product, 2 for
        // the third, which also has two thumbnails on its detail page.
        assertEquals(1, dots.getChildCount());
        click(show, R.id.btnNext);
        assertEquals("Euro Desk Lamp ( 2 / 7 )", top.getText().toString());
        click(show, R.id.btnNext);
        assertEquals("Lift Standing Desk ( 3 / 7 )", top.getText().toString());
        assertEquals(2, dots.getChildCount());
        click(show, R.id.btnPrevious);
        assertEquals("Euro Desk Lamp ( 2 / 7 )", top.getText().toString());
        ((android.support.v4.view.ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(7);   // swipe
        idle(0);
        assertEquals("Walnut Executive Desk ( 6 / 7 )", top.getText().toString());
        click(show, R.id.btnInfo);
        assertTrue(texts(latestPopup().getContentView()).contains("Walnut Executive Desk|AC-ED-160|"));
        latestPopup().dismiss();
        // Play adds an ImageSwitcher as the last child of the pager's parent. A tap on it stops
        // playing and removes it.
        click(show, R.id.btnPlay);
        ViewGroup stage = (ViewGroup) show.findViewById(R.id.viewPager).getParent();
        View player = stage.getChildAt(stage.getChildCount() - 1);
        assertTrue(player instanceof android.widget.ImageSwitcher);
        player.performClick();   // a tap stops playing
        idle(0);
        assertTrue(player.getParent() == null);
        click(show, R.id.btnClose);
        assertTrue(show.isFinishing());
        // Closing the slideshow must leave ProductDataCache.productList null.
        assertNull(ProductDataCache.productList);

        tap(grid(), 6);   // opening on a later product's image names that product's place
        click(page(), R.id.productImageView);
        show = follow(main, SlideShowActivity.class);
        assertEquals("人体工学休闲椅 ( 7 / 7 )", ((TextView) show.findViewById(R.id.tvTopBarTitle)).getText().toString());
    }

    @Test
    public void addToOrderFromGridAndDetail() throws Exception {
        openCatalog();
        // The cart icon of a product with an attribute opens a popup. Its first attribute row
        // slides the value list in as the flipper's second child, and row 1 there picks White.
        GridView gv = grid();   // Ergo Mesh Chair has a Colour: the popup asks for it and a quantity
        gv.getChildAt(0).findViewById(R.id.iv_catalog_gv_shoppingcart).performClick();
        idle(0);
        View pop = latestPopup().getContentView();
        ((ViewGroup) pop.findViewById(R.id.attributeContainer)).getChildAt(0).performClick();
        idle(400);
        tap((ListView) ((ViewGroup) pop.findViewById(R.id.attributeViewFlipper)).getChildAt(1), 1);
        idle(400);
        assertEquals("White", ((TextView) pop.findViewById(R.id.tvValue)).getText().toString());
        // The plus button raises the quantity from 1 to 2. The badge then reads 1 line, while the
        // grid count shows 2 units.
        click(pop, R.id.btnAddOrderNumber);
        click(pop, R.id.ll_catalog_add_to_order);
        assertEquals("1", badge());
        assertEquals("2", ((TextView) gv.getChildAt(0).findViewById(R.id.tv_catalog_gv_count)).getText().toString());
        gv.getChildAt(0).findViewById(R.id.iv_catalog_gv_shoppingcart).performClick();   // the other colour:
        idle(0);
        // Added again with no colour picked, the chair becomes a separate Black line. That gives 2
        // lines and 3 units.
        click(latestPopup().getContentView(), R.id.ll_catalog_add_to_order);   // its own order line
        assertEquals("2", badge());
        assertEquals("3", ((TextView) gv.getChildAt(0).findViewById(R.id.tv_catalog_gv_count)).getText().toString());

        gv.getChildAt(3).findViewById(R.id.iv_catalog_gv_shoppingcart).performClick();   // Mobile Pedestal, twice:
        gv.getChildAt(3).findViewById(R.id.iv_catalog_gv_shoppingcart).performClick();   // one line of 2
        idle(0);
        assertEquals("3", badge());
        assertEquals("2", ((TextView) gv.getChildAt(3).findViewById(R.id.tv_catalog_gv_count)).getText().toString());
        // The order takes its currency from its lines, so a product priced in another currency is
        // refused with a toast and the badge stays at 3.
        gv.getChildAt(1).findViewById(R.id.iv_catalog_gv_shoppingcart).performClick();   // priced in EUR
        idle(0);
        assertEquals("This product's currency differs from the other products in the order.", ShadowToast.getTextOfLatestToast());
        assertEquals("3", badge());

        tap(gv, 5);   // Walnut Executive Desk from its detail, 3 of them
        click(page(), R.id.btnAddOrderNumber);
        click(page(), R.id.btnAddOrderNumber);
        click(page(), R.id.ll_catalog_add_to_order);
        assertEquals("4", badge());
        assertEquals("3", ((TextView) page().findViewById(R.id.tvOrderItemNumber)).getText().toString());
        List<String> lines = new ArrayList<>();
        for (ProductBean line : OrderInfoBean.globalListProducts) {
            lines.add(line.orderCompareKey + " x" + line.quantity);
        }
        // Each line's orderCompareKey is the product key, plus "_" and name:value for each chosen
        // attribute. Equal keys add to one line's quantity, as the two taps on the pedestal did.
        assertEquals(Arrays.asList("303_Colour:White x2", "303_Colour:Black x1", "305 x2", "302_Width:120cm x3"), lines);
        assertEquals("USD", OrderInfoBean.globalUnit);

        click(main, R.id.btnBack);   // a product whose price alice does not see still counts in its own currency
        grid().getChildAt(4).findViewById(R.id.iv_catalog_gv_shoppingcart).performClick();
        idle(0);
        click(latestPopup().getContentView(), R.id.ll_catalog_add_to_order);
        assertEquals("5", badge());
    }
}
