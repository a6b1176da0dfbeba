package com.soldelio.showcase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.soldelio.showcase.activity.CompareActivity;
import com.soldelio.showcase.activity.FavoriteActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.activity.SlideShowActivity;
import com.soldelio.showcasecn.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CatalogExplore {
    interface Step { void run() throws Exception; }
    static void step(String name, Step s) {
        System.out.println("==== " + name);
        try { s.run(); } catch (Throwable t) { System.out.println("!!!! " + name); t.printStackTrace(System.out); }
    }
    static String texts(Activity a) { return LaunchMain.texts(a.getWindow().getDecorView(), new StringBuilder()).toString().replace('\n', '|'); }
    static void shot(Activity a, String n) throws Exception { TestApp.idleUntil(() -> true); LaunchMain.screenshot(a, "x-" + n); System.out.println("TEXTS " + n + ": " + texts(a)); }
    static void tapItem(AbsListView l, int pos) { l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos); }

    MainTabActivity main;

    @Test
    public void explore() throws Exception {
        main = TestApp.login("acme", "alice", "alice123");
        TestApp.sync(main);
        step("menu", () -> {
            main.findViewById(R.id.iv_bottom_catalog).performClick();
            ListView menu = (ListView) main.findViewById(R.id.plv_catalog);
            tapItem(menu, 2);
            tapItem(menu, 1);
            tapItem(menu, 2);
            main.findViewById(R.id.iv_catalog_menu_back).performClick(); shot(main, "back");
            tapItem(menu, 2); shot(main, "chairs2");
            tapItem(menu, 4); shot(main, "nocat");
            tapItem(menu, 1);
            main.findViewById(R.id.tv_catalog_menu_top_tag).performClick(); shot(main, "tags");
            main.findViewById(R.id.tv_catalog_menu_top_category).performClick(); shot(main, "catback");
            main.findViewById(R.id.iv_catalog_menu_back).performClick();
            tapItem(menu, 0); shot(main, "all");
        });
        step("filter", () -> {
            EditText et = (EditText) main.findViewById(R.id.et_catalog_filter);
            et.setText("SD"); TestApp.idleUntil(() -> true);
            android.widget.PopupWindow fp = main.mapPopWindow.get("CATALOG_GRID_FILTER");
            ListView fl = (ListView) fp.getContentView().findViewById(R.id.plv_catalog_filter);
            fl.getChildAt(0).performClick(); shot(main, "fromfilter");
            main.findViewById(R.id.btnBack).performClick();
            et.setText("");
            main.closePopWindow();
        });
        step("detail", () -> {
            GridView gv = (GridView) main.findViewById(R.id.gv_catalog);
            tapItem(gv, 2); shot(main, "detail");
            ViewGroup th = (ViewGroup) main.findViewById(R.id.thumbnailScrollViewContainer);
            System.out.println("THUMBS " + th.getChildCount());
            if (th.getChildCount() > 1) { th.getChildAt(1).performClick(); shot(main, "thumb1"); }
            main.findViewById(R.id.iv_catalog_detail_fav).performClick();
            main.findViewById(R.id.iv_catalog_detail_compare).performClick();
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
            main.findViewById(R.id.btnNext).performClick(); shot(main, "next");
            main.findViewById(R.id.iv_catalog_detail_compare).performClick();
            main.findViewById(R.id.iv_catalog_detail_fav).performClick();
            main.findViewById(R.id.btnPrevious).performClick(); shot(main, "prev");
            main.findViewById(R.id.tv_catalog_detail_related_products).performClick(); shot(main, "relprod");
            main.findViewById(R.id.tv_catalog_detail_related_material).performClick(); shot(main, "relmat");
            ViewGroup rel = (ViewGroup) main.findViewById(R.id.ll_catalog_detail_related);
            rel.getChildAt(0).findViewById(R.id.ll_catalog_detail_material_download).performClick();
            TestApp.idleUntil(() -> rel.getChildAt(0).findViewById(R.id.tv_catalog_detail_related_material_open).getVisibility() == View.VISIBLE);
            shot(main, "downloaded");
            rel.getChildAt(0).findViewById(R.id.tv_catalog_detail_related_material_open).performClick();
            System.out.println("OPEN " + shadowOf(main).getNextStartedActivity() + " dlg " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        });
        step("addorder", () -> {
            main.findViewById(R.id.btnAddOrderNumber).performClick();
            main.findViewById(R.id.ll_catalog_add_to_order).performClick(); shot(main, "addorder");
        });
        step("slideshow", () -> {
            main.findViewById(R.id.productImageView).performClick();
            Intent i = shadowOf(main).getNextStartedActivity();
            System.out.println("SLIDE " + i.getExtras());
            SlideShowActivity s = Robolectric.buildActivity(SlideShowActivity.class, i).setup().get();
            shot(s, "slide");
            System.out.println("DOTS " + ((ViewGroup) s.findViewById(R.id.llIndicatorContainer)).getChildCount());
            s.findViewById(R.id.btnNext).performClick(); shot(s, "slidenext");
            s.findViewById(R.id.btnInfo).performClick(); shot(s, "slideinfo");
            s.findViewById(R.id.btnPlay).performClick(); shot(s, "slideplay");
            s.findViewById(R.id.btnClose).performClick();
            System.out.println("SLIDE finishing " + s.isFinishing());
        });
        step("tag", () -> {
            ViewGroup tags = (ViewGroup) main.findViewById(R.id.ll_catalog_detail_tags);
            System.out.println("TAGS " + tags.getChildCount());
            tags.getChildAt(0).performClick(); shot(main, "tagclick");
        });
        step("fav", () -> {
            GridView gv = (GridView) main.findViewById(R.id.gv_catalog);
            tapItem(gv, 0);
            main.findViewById(R.id.iv_catalog_detail_fav).performClick();
            main.findViewById(R.id.iv_catalog_details_show_fav).performClick();
            Intent i = shadowOf(main).getNextStartedActivity();
            FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class, i).setup().get();
            shot(f, "fav");
            f.findViewById(R.id.editButtonContainer).performClick(); shot(f, "favedit");
            GridView g = (GridView) f.findViewById(R.id.gridview);
            g.getChildAt(0).findViewById(R.id.ivDelete).performClick(); shot(f, "favdel");
            shot(main, "afterfavdel");
        });
        step("compare", () -> {
            main.findViewById(R.id.iv_catalog_detail_compare).performClick();
            main.findViewById(R.id.btnNext).performClick();
            main.findViewById(R.id.iv_catalog_detail_compare).performClick();
            main.findViewById(R.id.iv_catalog_details_show_compare).performClick();
            Intent i = shadowOf(main).getNextStartedActivity();
            CompareActivity c = Robolectric.buildActivity(CompareActivity.class, i).setup().get();
            shot(c, "cmp");
            GridView g = (GridView) c.findViewById(R.id.gridview);
            g.getChildAt(0).findViewById(R.id.addOrderContainer).performClick(); shot(c, "cmpadd");
            c.findViewById(R.id.editButtonContainer).performClick(); shot(c, "cmpedit");
            g.getChildAt(0).findViewById(R.id.ivDelete).performClick(); shot(c, "cmpdel");
            c.findViewById(R.id.closeButtonContainer).performClick();
            shot(main, "aftercmp");
        });
    }
}
