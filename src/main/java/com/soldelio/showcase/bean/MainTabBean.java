/*
 * Holds constants and process-wide static state for tab navigation, menu visibility and order
 * refreshing; the class is final and has no methods.
 */
package com.soldelio.showcase.bean;

public final class MainTabBean {

    public interface LeftMenuStatus {
        String SHOW = "SHOW";

        String HIDE = "HIDE";
    }

    /**
     * Holds two numberings: the _IDX values run from 0 to 6, while the page codes step by four,
     * with in-between values such as 5, 17 and 18.
     */
    public interface TabSwitcher {
        String VISIBLE_FLAG = "1";

        String CONFIG_SPLIT_FLAG = ",";

        int NONE = -39321;

        int HOME_IDX = 0;

        int CATALOG_IDX = 1;

        int CUSTOMER_IDX = 2;

        int SALES_IDX = 3;

        int ORDER_IDX = 4;

        int SYNC_IDX = 5;

        int SETTINGS_IDX = 6;

        int HOME = 0;

        int CATALOG = 4;

        int CATALOG_PRODUCT_DETAIL = 5;

        int CUSTOMER = 8;

        int SALES = 12;

        int ORDER = 16;

        int ORDER_LIST = 17;

        int ORDER_ITEM_DETAIL = 18;

        int SYNC = 20;

        int SETTINGS = 24;

    }

    public interface OrderActive {
        int NONE = 2;

        int DO_REFRESH = 1;
    }

    public static int currentTab = TabSwitcher.NONE;

    public static int catalogFrontPage = TabSwitcher.CATALOG;

    public static int orderFrontPage = TabSwitcher.ORDER_LIST;

    /**
     * The only non-static field, so each instance has its own menu status while every other value
     * is shared.
     */
    public String currentMenuStatus = null;

    public static String catalogMenuStatus = null;

    public static int orderRefresh = OrderActive.DO_REFRESH;

}
