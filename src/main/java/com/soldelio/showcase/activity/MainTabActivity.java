/*
 * Runs the app's main screen: a bottom bar of seven buttons, a left menu panel shared by the sales
 * and catalog menus, and a content area whose fragments come from the layout and are looked up
 * once in init. A bottom-button tap or fragment callback first runs closePopWindow, then
 * showLeftMenu sizes and moves the main board, then showSelectedBoard records the tab in
 * MainTabBean.currentTab, highlights its button and switches fragment views. State shared with
 * other classes lives in static fields: MainTabBean holds the current tab, front pages, menu
 * status and refresh flag, ScUtils holds cached database maps, and BoardSizeUtils holds screen and
 * panel sizes. setInitSize must fill those sizes before the first showLeftMenu, which is why the
 * first board is drawn from onWindowFocusChanged.
 */
package com.soldelio.showcase.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.ConfigBean;
import com.soldelio.showcase.bean.MainTabBean;
import com.soldelio.showcase.bean.MainTabBean.OrderActive;
import com.soldelio.showcase.bean.MainTabBean.TabSwitcher;
import com.soldelio.showcase.bean.OrderBean;
import com.soldelio.showcase.bean.OrderItemBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductMenuBean;
import com.soldelio.showcase.bean.SalesMenuBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.fragment.CatalogFragment;
import com.soldelio.showcase.fragment.CatalogMenuFragment;
import com.soldelio.showcase.fragment.CatalogMenuFragment.CatalogMenuType;
import com.soldelio.showcase.fragment.CatalogProductDetailFragment;
import com.soldelio.showcase.fragment.CustomerFragment;
import com.soldelio.showcase.fragment.HomeFragment;
import com.soldelio.showcase.fragment.OrderFragment;
import com.soldelio.showcase.fragment.OrderItemDetailFragment;
import com.soldelio.showcase.fragment.OrderListFragment;
import com.soldelio.showcase.fragment.SalesFragment;
import com.soldelio.showcase.fragment.SalesMenuFragment;
import com.soldelio.showcase.fragment.SyncFragment;
import com.soldelio.showcase.utils.BoardSizeUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainTabActivity extends BaseActivity{
	
	/**
	 * The same object as this, set in init; it is the Context for dialogs, colors and the settings
	 * Intent.
	 */
	private Context mContext;
	// main pane
	public RelativeLayout mainBoard;
	/**
	 * Width of this panel is the board width minus the menu width while the menu shows, or the
	 * full screen width while it is hidden.
	 */
	public RelativeLayout contentPanel;
	/**
	 * Starts GONE; setInitSize gives it the menu width and showLeftMenu toggles it.
	 */
	private View menuPanel;
	/**
	 * Holds the last show flag passed to showLeftMenu; showCatalogProductDetail reads it to
	 * remember whether the catalog menu was open.
	 */
	public boolean isShowLeftMenu = false;
	
	// left menu
	private View mViewSalesMenu;
	/**
	 * Both menus live inside menuPanel; showLeftMenu makes one visible and hides the other for the
	 * sales and catalog tabs.
	 */
	private View mViewCatalogMenu;
	private SalesMenuFragment mFragSalesMenu;
	private CatalogMenuFragment mFragCatalogMenu;
	
	// display areas
	private ImageView ivHomeLogo;
	
    private View mViewHome;
    private HomeFragment mFragHome;
    private ImageView ivHome;
    private TextView tvHome;

	
    /**
     * The catalog tab has two views, the grid and the product detail; MainTabBean.catalogFrontPage
     * decides which one showSelectedBoard shows.
     */
    private View mViewCatalogProductDetail;
	public CatalogProductDetailFragment mFragProductDetail;
	private View mViewCatalog;
	private CatalogFragment mFragCatalog;
	private ImageView ivCatalog;
	private TextView tvCatalog;
	
	private View mViewCurstomer;
	private CustomerFragment mFragCurstomer;
	private ImageView ivCustomer;
	private TextView tvCustomer;
	
	private View mViewSales;
	private SalesFragment mFragSales;
	private ImageView ivSalesLibrary;
	private TextView tvSalesLibrary;
	
	/**
	 * Container for the three order views; within it only the one matching
	 * MainTabBean.orderFrontPage is made visible.
	 */
	private View mViewOrderContainer;
	private View mViewOrder;
	private OrderFragment mFragOrder;
	/**
	 * Item count badge on the order button; updateCatalogInfo clears and hides it.
	 */
	public TextView tvOrderItemNumber;
	
	private View mViewOrderList;
	public OrderListFragment mFragOrderList;
	
	private View mViewOrderItemDetail;
	private OrderItemDetailFragment mFragOderItemDetail;
	
	private ImageView ivQuoteOrder;
	private TextView tvQuoteOrder;
    
    private View mViewSync;
	private SyncFragment mFragSync;
	private ImageView ivSync;
	private TextView tvSync;
	
	private ImageView ivSettings;
	private TextView tvSettings;
	
	/**
	 * Outer containers of the bottom buttons; their visibility comes from the stored configuration
	 * in setTabVisble, while the inner icon and label views get the highlight and the click
	 * listeners.
	 */
	private LinearLayout llHome;
	private LinearLayout llCatalog;
	private LinearLayout llCustomer;
	private LinearLayout llSalesLibrary;
	private LinearLayout llQuoteOrder;
	private LinearLayout llSync;
	private LinearLayout llSettings;
		
	public ProductMenuBean initProductMenuBean;
	/**
	 * Makes onWindowFocusChanged draw the home board on its first call only.
	 */
	private boolean isFirstOpenMainTab = true;
	/**
	 * While true, the next showIniteSalesLibrary initializes the sales menu and library;
	 * updateAfterSyncEnd sets it back to true.
	 */
	private boolean isFirstShowSales = true;
	/**
	 * While true, the next showInitCatalog initializes the catalog menu and grid; set back to true
	 * after a sync.
	 */
	private boolean isFirstShowCatalog = true;
	/**
	 * Popups keyed by PopWindowTag names; within this class the map is only read, by
	 * closePopWindow. Putting a second popup under the same key replaces the first.
	 */
	public Map<String,PopupWindow> mapPopWindow= new HashMap<String,PopupWindow>();
	/**
	 * String keys for mapPopWindow; interface fields are implicitly public static final.
	 */
	public static interface PopWindowTag {
		String NONE="NONE";
		String CATALOG_GRID_FILTER="CATALOG_GRID_FILTER";
		String CATALOG_GRID_SORT="CATALOG_GRID_SORT";
		String SALES_GRID_FILTER="SALES_GRID_FILTER";
		String SALES_GRID_SORT="SALES_GRID_SORT";
		String ORDER_DICOUNT_POP="ORDER_DICOUNT_POP";
	}
	
	/**
	 * Built during construction on the UI thread, so runnables posted to it run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Returns true when at least one popup was showing and has been dismissed. Each show method
	 * returns early on true, so a tap with a popup open only closes the popup: with the catalog
	 * sort popup open, tapping Sync closes it and the tab stays the same; a second tap switches.
	 */
	public boolean closePopWindow(){
		boolean closeDoneOnceMore = false;
		Collection<PopupWindow> popWindows = mapPopWindow.values();  
		for (Iterator<PopupWindow> iterator = popWindows.iterator(); iterator  
		        .hasNext();) {  
			PopupWindow pw = iterator  
		            .next();  
		    if(pw.isShowing()){
		    	pw.dismiss();
		    	closeDoneOnceMore = true;
			}
		}
		return closeDoneOnceMore;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		init();
	}
	
	@Override
	public void onBackPressed(){
	}
	
	/**
	 * Resolves views and fragments, installs click listeners, applies the tab configuration,
	 * schedules the offline notice and computes panel sizes. setInitSize comes last and needs
	 * menuPanel to be resolved already.
	 */
	private void init(){
		// Registers this activity in the inherited mapActivity under the key "MainTabActivity".
		mapActivity.put("MainTabActivity", this);
		mContext = this;
		
		mainBoard= (RelativeLayout) findViewById(R.id.rl_main_tab);
		contentPanel = (RelativeLayout) findViewById(R.id.rl_main_right_detalis);
		menuPanel = findViewById(R.id.fl_left_menu);
		// The menu stays hidden until a tab that uses it is shown.
		menuPanel.setVisibility(View.GONE);
		
		mViewSalesMenu = findViewById(R.id.frag_sales_menu);
		mViewCatalogMenu = findViewById(R.id.frag_catalog_menu);
		mFragSalesMenu = (SalesMenuFragment) getFragmentManager().findFragmentById(R.id.frag_sales_menu);
		mFragCatalogMenu = (CatalogMenuFragment) getFragmentManager().findFragmentById(R.id.frag_catalog_menu);
		
		ivHomeLogo = (ImageView) findViewById(R.id.iv_bottom_goback);
		// Button images are loaded by name from the skin image directory rather than from packaged
		// drawables, so the plain and "-on" variants must both exist there.
		ivHomeLogo.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("homelogo",FileConsts.SKIN_IMG_DIR_NAME));
		
		ivHome = (ImageView) findViewById(R.id.iv_bottom_home);
		ivHome.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-home",FileConsts.SKIN_IMG_DIR_NAME));
		mViewHome = findViewById(R.id.ll_frag_home);
		mFragHome = (HomeFragment) getFragmentManager().findFragmentById(R.id.frag_main_right_home);
		
		ivCatalog = (ImageView) findViewById(R.id.iv_bottom_catalog);
		ivCatalog.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-catalog",FileConsts.SKIN_IMG_DIR_NAME));
		mViewCatalogProductDetail = findViewById(R.id.ll_frag_catalog_product_detail);
		mFragProductDetail = (CatalogProductDetailFragment) getFragmentManager().findFragmentById(R.id.frag_catalog_product_detail);
		mViewCatalog = findViewById(R.id.ll_frag_catalog);
		mFragCatalog = (CatalogFragment) getFragmentManager().findFragmentById(R.id.frag_main_right_catalog);
		
		ivCustomer = (ImageView) findViewById(R.id.iv_bottom_customer);
		ivCustomer.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-customer",FileConsts.SKIN_IMG_DIR_NAME));
		mViewCurstomer = findViewById(R.id.ll_frag_customer);
		mFragCurstomer = (CustomerFragment) getFragmentManager().findFragmentById(R.id.frag_main_right_curstomer);
		
		ivSalesLibrary = (ImageView) findViewById(R.id.iv_bottom_sales_library);
		ivSalesLibrary.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-sales",FileConsts.SKIN_IMG_DIR_NAME));
		mViewSales = findViewById(R.id.ll_frag_sales);
		mFragSales = (SalesFragment) getFragmentManager().findFragmentById(R.id.frag_main_right_sales);
		
		ivQuoteOrder = (ImageView) findViewById(R.id.iv_bottom_quote_order);
		ivQuoteOrder.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-quote",FileConsts.SKIN_IMG_DIR_NAME));
		tvOrderItemNumber = (TextView) findViewById(R.id.tvOrderItemNumber);
		mViewOrderContainer = findViewById(R.id.rl_frag_order);
		mViewOrder = findViewById(R.id.frag_main_right_order);
		mViewOrderList = findViewById(R.id.frag_main_right_order_list);
		mViewOrderItemDetail = findViewById(R.id.frag_main_right_order_item_detail);
		mFragOrder = (OrderFragment) getFragmentManager().findFragmentById(R.id.frag_main_right_order);
		mFragOrderList = (OrderListFragment) getFragmentManager().findFragmentById(R.id.frag_main_right_order_list);
		mFragOderItemDetail = (OrderItemDetailFragment) getFragmentManager().findFragmentById(R.id.frag_main_right_order_item_detail);
		
		ivSync = (ImageView) findViewById(R.id.iv_bottom_sync);
		ivSync.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-sync",FileConsts.SKIN_IMG_DIR_NAME));
		mViewSync = findViewById(R.id.ll_frag_sync);
		mFragSync = (SyncFragment) getFragmentManager().findFragmentById(R.id.frag_main_right_sync);
		
		ivSettings = (ImageView) findViewById(R.id.iv_bottom_settings);
		ivSettings.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("Icon_Settings_40x40",FileConsts.SKIN_IMG_DIR_NAME));
		
		// Each view gets its own listener instance; the listener dispatches on the view id, so an
		// icon and its label trigger the same action.
		ivHome.setOnClickListener(new BottomBtnClick());
		ivCatalog.setOnClickListener(new BottomBtnClick());
		ivCustomer.setOnClickListener(new BottomBtnClick());
		ivSalesLibrary.setOnClickListener(new BottomBtnClick());
		ivQuoteOrder.setOnClickListener(new BottomBtnClick());
		ivSync.setOnClickListener(new BottomBtnClick());
		ivSettings.setOnClickListener(new BottomBtnClick());
		
		tvHome = (TextView) findViewById(R.id.tv_bottom_home);
		tvCatalog = (TextView) findViewById(R.id.tv_bottom_catalog);
		tvCustomer = (TextView) findViewById(R.id.tv_bottom_customer);
		tvSalesLibrary = (TextView) findViewById(R.id.tv_bottom_library);
		tvQuoteOrder = (TextView) findViewById(R.id.tv_bottom_order);
		tvSync = (TextView) findViewById(R.id.tv_bottom_sync);
		tvSettings = (TextView) findViewById(R.id.tv_bottom_settings);
		
		tvHome.setOnClickListener(new BottomBtnClick());
		tvCatalog.setOnClickListener(new BottomBtnClick());
		tvCustomer.setOnClickListener(new BottomBtnClick());
		tvSalesLibrary.setOnClickListener(new BottomBtnClick());
		tvQuoteOrder.setOnClickListener(new BottomBtnClick());
		tvSync.setOnClickListener(new BottomBtnClick());
		tvSettings.setOnClickListener(new BottomBtnClick());
		
		llHome = (LinearLayout) findViewById(R.id.ll_bottom_home);
		llCatalog = (LinearLayout) findViewById(R.id.ll_bottom_catalog);
		llCustomer = (LinearLayout) findViewById(R.id.ll_bottom_customer);
		llSalesLibrary = (LinearLayout) findViewById(R.id.ll_bottom_sales_library);
		llQuoteOrder = (LinearLayout) findViewById(R.id.ll_bottom_order);
		llSync = (LinearLayout) findViewById(R.id.ll_bottom_sync);
		llSettings = (LinearLayout) findViewById(R.id.ll_bottom_settings);
		
		setTabVisble();
		toastOfflineMsg();
		setInitSize();
	}
	
	/**
	 * The "configuration" row's description is read as comma-separated flags in fixed order: home,
	 * catalog, customer, sales, order, sync. "1" shows a button and any other value hides it, so
	 * "1,0,1,1,0,1" hides catalog and order. With no row or an empty description the layout's
	 * visibility is kept. Settings is shown in every case.
	 */
	public void setTabVisble(){
		llSettings.setVisibility(View.VISIBLE);
		ConfigBean config = ShowcaseDB.getConfigByType("configuration");
		if(config!=null&&config.getDesc()!=null&&config.getDesc().length()>0){
			String[] array = config.getDesc().split(",");
			llHome.setVisibility("1".equals(array[0])?View.VISIBLE:View.GONE);
			llCatalog.setVisibility("1".equals(array[1])?View.VISIBLE:View.GONE);
			llCustomer.setVisibility("1".equals(array[2])?View.VISIBLE:View.GONE);
			llSalesLibrary.setVisibility("1".equals(array[3])?View.VISIBLE:View.GONE);
			llQuoteOrder.setVisibility("1".equals(array[4])?View.VISIBLE:View.GONE);
			llSync.setVisibility("1".equals(array[5])?View.VISIBLE:View.GONE);
		}
		// Caches the "modify_price" configuration row in ScUtils for other screens; it may be
		// null.
		ScUtils.userModifyConfigBean = ShowcaseDB.getConfigByType("modify_price");
	}
	
	/**
	 * Acts only when the launching Intent carries an "OFF_LINE_LOGIN" extra. The alert is posted
	 * 1000 ms later, and the runnable reads the extra again when it runs.
	 */
	public void toastOfflineMsg(){
		String offlineMsg = getIntent().getStringExtra("OFF_LINE_LOGIN");
		if(offlineMsg!=null){
			mHandler.postDelayed(new Runnable() {  
                @Override  
                public void run() {  
                	WidgetUtils.showAlertDialog(mContext, getString(R.string.notification), getIntent().getStringExtra("OFF_LINE_LOGIN"));  
                }  
            }, 1000);
		}
	}
	
	/**
	 * Fills the static sizes used by showLeftMenu. The content width is the screen width minus the
	 * menu width: if getInitMenuWidth gives 300 for a 1280-pixel screen, initContentWidth is 980.
	 * The sales and catalog boards both start at full screen width and x 0.
	 */
	public void setInitSize(){
		BoardSizeUtils.getDisplayMetrics(mContext);
		Log.i("initSize", "Resolutions ---->" + BoardSizeUtils.displayMetrics.widthPixels + "x" + BoardSizeUtils.displayMetrics.heightPixels);
        Log.i("initSize", "Density:" + BoardSizeUtils.displayMetrics.density + "  ;  DensityDpi:" + BoardSizeUtils.displayMetrics.densityDpi);
        
        BoardSizeUtils.mainWidth = BoardSizeUtils.displayMetrics.widthPixels;
		BoardSizeUtils.mainHeight = BoardSizeUtils.displayMetrics.heightPixels;

		BoardSizeUtils.initMenuWidth = BoardSizeUtils.getInitMenuWidth(BoardSizeUtils.mainWidth);
		BoardSizeUtils.initContentWidth = BoardSizeUtils.mainWidth-BoardSizeUtils.initMenuWidth;
		BoardSizeUtils.initX = 0f;
		
		BoardSizeUtils.salesMainWidth = BoardSizeUtils.mainWidth;
		BoardSizeUtils.salesX = BoardSizeUtils.initX;
		
		BoardSizeUtils.catalogMainWidth = BoardSizeUtils.mainWidth;
		BoardSizeUtils.catalogX = BoardSizeUtils.initX;
		
		// Gives the menu panel its computed width so it matches the width subtracted from the
		// content panel.
		ViewGroup.LayoutParams menuLp = menuPanel.getLayoutParams();
		menuLp.width = BoardSizeUtils.initMenuWidth;
		menuPanel.setLayoutParams(menuLp);
	}
	
	/**
	 * Maps both the icon id and the label id of each bottom button to one show method. Ids not
	 * listed do nothing. Home and Sync pass false, so Home is not redrawn when already active and
	 * Sync does not start syncing.
	 */
	private class BottomBtnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_bottom_home:
			case R.id.tv_bottom_home:
				showHome(false);
				break;
			case R.id.iv_bottom_catalog:
			case R.id.tv_bottom_catalog:
				showInitCatalog();
				break;
			case R.id.iv_bottom_customer:
			case R.id.tv_bottom_customer:
				showCustomer();
				break;
			case R.id.iv_bottom_sales_library:
			case R.id.tv_bottom_library:
				showIniteSalesLibrary();
				break;
			case R.id.iv_bottom_quote_order:
			case R.id.tv_bottom_order:
				showInitOrder();
				break;
			case R.id.iv_bottom_sync:
			case R.id.tv_bottom_sync:
				showSync(false);
				break;
			case R.id.iv_bottom_settings:
			case R.id.tv_bottom_settings:
				showSettings();
				break;
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(isFirstOpenMainTab){
			isFirstOpenMainTab = false;
			showHome(true);
		}	
		// needUpdate is cleared before the dialog is built, so one raised flag yields one dialog.
		if(ShowcaseApp.getInstance().needUpdate&&ShowcaseApp.getInstance().hasLoginApp){
			ShowcaseApp.getInstance().needUpdate = false;
			toastUpdateMsg();
		}
	}
	
	/**
	 * The dialog cannot be cancelled by tapping outside. Confirm calls showSync(true), which
	 * starts a sync at once; cancel only dismisses.
	 */
	protected void toastUpdateMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setCancelable(false);
		builder.setMessage(R.string.have_update);
		builder.setTitle(R.string.notification);
		builder.setNegativeButton(R.string.settings_dialog_btn_text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton(R.string.settings_dialog_btn_text_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSync(true);
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Callback for a sales menu selection; the three overloads are told apart by argument types.
	 */
	public void onArticleSelected(SalesMenuBean mb) {
		showSalesLibrary(mb);
	}
	
	/**
	 * Callback for a catalog menu selection; menuType is passed on to the grid.
	 */
	public void onArticleSelected(ProductMenuBean cmb, int menuType) {	
		showCatalog(cmb,menuType);
	}
	
	/**
	 * Callback for a product tapped in the catalog; the list is passed to the detail fragment with
	 * it.
	 */
	public void onArticleSelected(ProductBean spb, List<ProductBean> listSpbs){
		showCatalogProductDetail(spb,listSpbs);
	}
	
	/**
	 * Passes the per-key file counts to the sales menu fragment.
	 */
	public void updateLeftMenu(Map<Integer,Integer> mapFileNum){
		mFragSalesMenu.updateLeftMenu(mapFileNum);
	}
	
	/**
	 * When isFirstOpenApp is false, a tap while Home is already the current tab does nothing.
	 */
	private void showHome(boolean isFirstOpenApp){
		System.out.println("=====FileURL===>>>"+ServerUtils.FileURL.SALSELIB);
		if(closePopWindow()){return;}
		if(isFirstOpenApp||MainTabBean.currentTab!=TabSwitcher.HOME){
			showLeftMenu(false,TabSwitcher.HOME);
			showSelectedBoard(TabSwitcher.HOME);
		}
	}

	/**
	 * Does nothing when the catalog is already the current tab. Caches are filled first. On the
	 * first visit, or the first after a sync, the menu is set to category style and the grid loads
	 * with no selection. If the catalog was left on a product detail, the menu stays hidden so the
	 * detail keeps the full width.
	 */
	public void showInitCatalog() {
		if(closePopWindow()){return;}
		if(MainTabBean.currentTab!=TabSwitcher.CATALOG){
			loadNeededData(false);
			if(isFirstShowCatalog){
				isFirstShowCatalog = false;
				mFragCatalogMenu.initCatelogMenuStyle(CatalogMenuType.CATEGORY);
				mFragCatalogMenu.initCatalogMenu(0,0,CatalogMenuType.CATEGORY);
				mFragCatalog.initCatalog(null,CatalogMenuType.CATEGORY);
			}
			if(MainTabBean.catalogFrontPage==TabSwitcher.CATALOG_PRODUCT_DETAIL){
				showLeftMenu(false,TabSwitcher.CATALOG);
			}
			else{showLeftMenu(true,TabSwitcher.CATALOG);}
			showSelectedBoard(TabSwitcher.CATALOG);
		}
	}
	
	/**
	 * Loads the grid for the chosen menu entry without changing the menu's visibility.
	 */
	private void showCatalog(ProductMenuBean cmb, int menuType) {
		if(closePopWindow()){return;}
		showSelectedBoard(TabSwitcher.CATALOG);
		mFragCatalog.initCatalog(cmb,menuType);
	}
	
	/**
	 * Restores the menu state saved by showCatalogProductDetail, then clears it so the next detail
	 * visit saves a fresh one. With no saved state the menu is left as it is.
	 */
	public void showCatalogWhenBackFromDetail(){
		MainTabBean.catalogFrontPage = TabSwitcher.CATALOG;
		if("SHOW".equals(MainTabBean.catalogMenuStatus)){
			showLeftMenu(true,TabSwitcher.CATALOG);
			MainTabBean.catalogMenuStatus = null;
		}
		else if("HIDE".equals(MainTabBean.catalogMenuStatus)){
			showLeftMenu(false,TabSwitcher.CATALOG);
			MainTabBean.catalogMenuStatus = null;
		}
		showSelectedBoard(TabSwitcher.CATALOG);
	}
	
	/**
	 * Returns from the detail to the grid with the menu open and switched to tag mode for the
	 * given tag.
	 */
	public void showCatalogWhenClickDetailTag(String tag){
		MainTabBean.catalogFrontPage = TabSwitcher.CATALOG;
		showLeftMenu(true,TabSwitcher.CATALOG);
		showSelectedBoard(TabSwitcher.CATALOG);
		mFragCatalogMenu.initCatalogMenuWhenClickDetailTag(tag,CatalogMenuType.TAG);
	}
	
	/**
	 * Refreshes the catalog grid, the order list and the product detail after an order change,
	 * then clears and hides the item count badge.
	 */
	public void updateCatalogInfo() {
		mFragCatalog.InitCatalogAfterOrderSaved();
		reloadOrderList();
		mFragProductDetail.updateProductAfterOrderDelete();
		tvOrderItemNumber.setText("");
		tvOrderItemNumber.setVisibility(View.GONE);
	}
	
	/**
	 * The front page must be set before showSelectedBoard, which reads it to show the detail view.
	 * The menu state is saved only when none is saved yet, so going from one detail to another
	 * keeps the state from the grid: an open menu saves "SHOW" and coming back reopens it. The
	 * menu is then hidden.
	 */
	private void showCatalogProductDetail(ProductBean spb, List<ProductBean> listSpbs) {
		MainTabBean.catalogFrontPage = TabSwitcher.CATALOG_PRODUCT_DETAIL;
		if(MainTabBean.catalogMenuStatus==null)MainTabBean.catalogMenuStatus = isShowLeftMenu?"SHOW":"HIDE";
		showLeftMenu(false,TabSwitcher.CATALOG);
		showSelectedBoard(TabSwitcher.CATALOG);
		mFragProductDetail.initDetail(spb.getProductID(),listSpbs);
	}
	
	/**
	 * Does nothing when the sales tab is current. Unlike the catalog, the sales menu is shown on
	 * every switch.
	 */
	private void showIniteSalesLibrary() {
		if(closePopWindow()){return;}
		if(MainTabBean.currentTab!=TabSwitcher.SALES){
			loadNeededData(false);
			if(isFirstShowSales){
				isFirstShowSales = false;
				mFragSalesMenu.initSelectPosition();
				mFragSalesMenu.initListView(0,mFragSalesMenu.getSelectedPosition());
				mFragSales.initSalesLibrary(null);
			}
			showLeftMenu(true,TabSwitcher.SALES);
			showSelectedBoard(TabSwitcher.SALES);
		}
	}
	
	/**
	 * Loads the library for the chosen menu entry; the menu and board size stay as they are.
	 */
	private void showSalesLibrary(SalesMenuBean mb) {
		if(closePopWindow()){return;}
		showSelectedBoard(TabSwitcher.SALES);
		mFragSales.initSalesLibrary(mb);
	}
	
	/**
	 * Does nothing when the customer tab is current; the menu is hidden and caches are filled
	 * first.
	 */
	private void showCustomer(){
		if(closePopWindow()){return;}
		if(MainTabBean.currentTab!=TabSwitcher.CUSTOMER){
			loadNeededData(false);
			showLeftMenu(false,TabSwitcher.CUSTOMER);
			showSelectedBoard(TabSwitcher.CUSTOMER);
		}
	}
	
	/**
	 * Does nothing when the order tab is current. The order page is rebuilt only when it is the
	 * front page and a refresh was requested, for example by loadOrderCustomerDialog after a sync;
	 * the flag is cleared so this happens once. Otherwise the last shown order view returns
	 * unchanged.
	 */
	public void showInitOrder(){
		if(closePopWindow()){return;}
		if(MainTabBean.currentTab!=TabSwitcher.ORDER){
			loadNeededData(false);
			if(MainTabBean.orderFrontPage==TabSwitcher.ORDER){
				if(MainTabBean.orderRefresh==OrderActive.DO_REFRESH){
					MainTabBean.orderRefresh = OrderActive.NONE;
					mFragOrder.initOrder();
				}
			}
			showLeftMenu(false,TabSwitcher.ORDER);
			showSelectedBoard(TabSwitcher.ORDER);
		}
	}
	
	/**
	 * Unlike showInitOrder, this has no current-tab check and rebuilds the order page whenever it
	 * is the front page.
	 */
	public void showOrder() {
		if(closePopWindow()){return;}
		if(MainTabBean.orderFrontPage==TabSwitcher.ORDER){
			mFragOrder.initOrder();
		}
		showLeftMenu(false,TabSwitcher.ORDER);
		showSelectedBoard(TabSwitcher.ORDER);
	}
	
	/**
	 * Rebuilds the order page from the item detail when the order page is the front page;
	 * isRefresh is passed on to the fragment.
	 */
	public void showOrderFromItemDetail(boolean isRefresh) {
		if(closePopWindow()){return;}
		if(MainTabBean.orderFrontPage==TabSwitcher.ORDER){
			mFragOrder.initOrderFromItemDetail(isRefresh);
		}
		showLeftMenu(false,TabSwitcher.ORDER);
		showSelectedBoard(TabSwitcher.ORDER);
	}

	/**
	 * Loads the item detail for the product, its position and the order status, then shows the
	 * order tab. This method does not set orderFrontPage, so the visible order view is whichever
	 * that field already names.
	 */
	public void showOrderItemDetail(ProductBean spb,Integer pos,Integer orderStatus){
		if(closePopWindow()){return;}
		if(MainTabBean.orderFrontPage==TabSwitcher.ORDER_ITEM_DETAIL){
			mFragOderItemDetail.initItemDetail(spb,pos,orderStatus);
		}
		mFragOderItemDetail.initItemDetail(spb,pos,orderStatus);
		showLeftMenu(false,TabSwitcher.ORDER);
		showSelectedBoard(TabSwitcher.ORDER);
	}
	
	/**
	 * Sets the order page as front page before showSelectedBoard reads it, then loads the given
	 * order, its items by key and its products.
	 */
	public void showOrder(OrderBean ob,Map<String,OrderItemBean> mapOibs,List<ProductBean> listOrderProducts) {
		if(closePopWindow()){return;}
		MainTabBean.orderFrontPage = TabSwitcher.ORDER;
		mFragOrder.initOrder(ob,mapOibs,listOrderProducts);
		showLeftMenu(false,TabSwitcher.ORDER);
		showSelectedBoard(TabSwitcher.ORDER);
	}
	
	public void reloadOrderList(){
		mFragOrderList.reloadData();
	}

	/**
	 * Restores the settings button's plain look before starting an automatic sync.
	 */
	public void showSync() {
		if(closePopWindow()){return;}
		resetSettingsStaus();
		showSync(true);
	}
	
	/**
	 * An auto sync starts the sync at once; SyncFragment disables the bottom buttons once the sync
	 * really starts. The board is switched only if it isn't tab 20.
	 */
	public void showSync(boolean isAutoSync) {
		// The popup check runs before syncUpdate, so with a popup open this call only closes the
		// popup and no sync starts.
		if(closePopWindow()){return;}
		if(isAutoSync){
			mFragSync.syncUpdate();
		}
		if(MainTabBean.currentTab!=TabSwitcher.SYNC){
			showLeftMenu(false,TabSwitcher.SYNC);
			showSelectedBoard(TabSwitcher.SYNC);
		}
	}
	
	/**
	 * showSelectedBoard returns early for SETTINGS without changing MainTabBean.currentTab, so the
	 * previous tab stays current while SettingActivity is open, and tapping that tab afterwards
	 * does nothing.
	 */
	private void showSettings(){
		if(closePopWindow()){return;}
		showSelectedBoard(TabSwitcher.SETTINGS);
		Intent intent =new Intent(mContext, SettingActivity.class); 
		startActivity(intent);
	}
	
	/**
	 * With show true, the board takes the width and x stored for the sales or catalog tab, and the
	 * content panel gets that width minus the menu width: a 1280-pixel board with a 300-pixel menu
	 * leaves 980. With show false, the menu is hidden, the content panel gets the full screen
	 * width and the board moves back to initX; the board's own width is not changed.
	 */
	private void showLeftMenu(boolean show,int active){
		isShowLeftMenu = show;
		if(show){
			menuPanel.setVisibility(View.VISIBLE);
			double mainWidth = 0;
			double xPos = 0;
			if(active==TabSwitcher.SALES){
				mViewSalesMenu.setVisibility(View.VISIBLE);
				mViewCatalogMenu.setVisibility(View.GONE);
				// The cast drops any fraction of the stored width.
				mainWidth = (int)BoardSizeUtils.salesMainWidth;
				xPos = BoardSizeUtils.salesX;
			}
			else if(active==TabSwitcher.CATALOG){
				mViewCatalogMenu.setVisibility(View.VISIBLE);
				mViewSalesMenu.setVisibility(View.GONE);
				mainWidth = (int)BoardSizeUtils.catalogMainWidth;
				xPos = BoardSizeUtils.catalogX;
			}	
			
			// The cast needs the main board's parent to be a FrameLayout; any other parent would
			// throw ClassCastException here.
			FrameLayout.LayoutParams flp=(FrameLayout.LayoutParams)mainBoard.getLayoutParams();
			flp.width = (int)mainWidth;
			mainBoard.setLayoutParams(flp);
			
			RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)contentPanel.getLayoutParams();
			rlp.width = (int)(mainWidth - BoardSizeUtils.initMenuWidth);
			contentPanel.setLayoutParams(rlp);
			
			mainBoard.setX((float) xPos);
		}
		else{
			menuPanel.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)contentPanel.getLayoutParams();
			rlp.width = BoardSizeUtils.mainWidth;
			contentPanel.setLayoutParams(rlp);
			
			mainBoard.setX(BoardSizeUtils.initX);
		}
	}
	
	/**
	 * Puts back the grey label and plain icon that showSelectedBoard set for SETTINGS.
	 */
	public void resetSettingsStaus(){
    	tvSettings.setTextColor(mContext.getResources().getColor(R.color.grey_1));
    	ivSettings.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("Icon_Settings_40x40",FileConsts.SKIN_IMG_DIR_NAME));
	}
	
	/**
	 * For SETTINGS only the settings button is highlighted. For other values the tab is recorded
	 * and each board is either highlighted and shown or greyed and hidden, so one board is
	 * visible. Catalog chooses grid or detail from catalogFrontPage; order shows one of its three
	 * views from orderFrontPage, and if that field matches none of them the views keep their last
	 * visibility.
	 */
	private void showSelectedBoard(int selectedIndex){
    	if(selectedIndex==TabSwitcher.SETTINGS){
    		tvSettings.setTextColor(getResources().getColor(R.color.grayblue));
    		ivSettings.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("Icon_Settings_On_40x40",FileConsts.SKIN_IMG_DIR_NAME));
    		return;
    	}
    	
    	MainTabBean.currentTab = selectedIndex;
    	
    	if(selectedIndex==TabSwitcher.HOME){
    		tvHome.setTextColor(getResources().getColor(R.color.grayblue));
    		ivHome.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-home-on",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewHome.setVisibility(View.VISIBLE);
    	}else{
    		tvHome.setTextColor(getResources().getColor(R.color.grey_1));
    		ivHome.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-home",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewHome.setVisibility(View.GONE);
    	}
    	
    	if(selectedIndex==TabSwitcher.CATALOG){
    		tvCatalog.setTextColor(getResources().getColor(R.color.grayblue));
    		ivCatalog.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-catalog-on",FileConsts.SKIN_IMG_DIR_NAME));
    		if(MainTabBean.catalogFrontPage==TabSwitcher.CATALOG_PRODUCT_DETAIL){
    			mViewCatalog.setVisibility(View.GONE);
    			mViewCatalogProductDetail.setVisibility(View.VISIBLE);
    		}
    		else{
    			mViewCatalog.setVisibility(View.VISIBLE);
    			mViewCatalogProductDetail.setVisibility(View.GONE);
    		}
    	}else{
    		tvCatalog.setTextColor(getResources().getColor(R.color.grey_1));
    		ivCatalog.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-catalog",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewCatalog.setVisibility(View.GONE);
    		mViewCatalogProductDetail.setVisibility(View.GONE);
    	}
    	
    	if(selectedIndex==TabSwitcher.CUSTOMER){
        	tvCustomer.setTextColor(getResources().getColor(R.color.grayblue));
    		ivCustomer.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-customer-on",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewCurstomer.setVisibility(View.VISIBLE);
    	}else{
    		tvCustomer.setTextColor(getResources().getColor(R.color.grey_1));
    		ivCustomer.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-customer",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewCurstomer.setVisibility(View.GONE);
    	}
    	
    	if(selectedIndex==TabSwitcher.SALES){
    		tvSalesLibrary.setTextColor(getResources().getColor(R.color.grayblue));
    		ivSalesLibrary.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-sales-on",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewSales.setVisibility(View.VISIBLE);
    	}else{
    		tvSalesLibrary.setTextColor(getResources().getColor(R.color.grey_1));
    		ivSalesLibrary.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-sales",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewSales.setVisibility(View.GONE);
    	}
    	
    	if(selectedIndex==TabSwitcher.ORDER){
    		tvQuoteOrder.setTextColor(getResources().getColor(R.color.grayblue));
    		ivQuoteOrder.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-quote-on",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewOrderContainer.setVisibility(View.VISIBLE);
    		if(MainTabBean.orderFrontPage==TabSwitcher.ORDER){
    			mViewOrder.setVisibility(View.VISIBLE);
    			mViewOrderList.setVisibility(View.GONE);
    			mViewOrderItemDetail.setVisibility(View.GONE);
    		}
    		else if(MainTabBean.orderFrontPage==TabSwitcher.ORDER_LIST){
    			mViewOrder.setVisibility(View.GONE);
    			mViewOrderList.setVisibility(View.VISIBLE);
    			mViewOrderItemDetail.setVisibility(View.GONE);
    		}
    		else if(MainTabBean.orderFrontPage==TabSwitcher.ORDER_ITEM_DETAIL){
    			mViewOrder.setVisibility(View.GONE);
    			mViewOrderList.setVisibility(View.GONE);
    			mViewOrderItemDetail.setVisibility(View.VISIBLE);
    		}
    	}else{
    		tvQuoteOrder.setTextColor(getResources().getColor(R.color.grey_1));
    		ivQuoteOrder.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-quote",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewOrderContainer.setVisibility(View.GONE);
    	}
    	
    	if(selectedIndex==TabSwitcher.SYNC){
        	tvSync.setTextColor(getResources().getColor(R.color.grayblue));
    		ivSync.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-sync-on",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewSync.setVisibility(View.VISIBLE);
    	}else{
    		tvSync.setTextColor(getResources().getColor(R.color.grey_1));
    		ivSync.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-sync",FileConsts.SKIN_IMG_DIR_NAME));
    		mViewSync.setVisibility(View.GONE);
    	}
    	
    	
	}
	
	@Override
	public void updateLang() {
		tvHome.setText(R.string.home);
		tvCatalog.setText(R.string.catalog);
		tvCustomer.setText(R.string.customer);
		tvSalesLibrary.setText(R.string.sales_library);
		tvQuoteOrder.setText(R.string.quote_order);
		tvSync.setText(R.string.sync);
		tvSettings.setText(R.string.settings);
		
		mFragHome.updateLang();
		mFragCatalog.updateLang();
		mFragCatalogMenu.updateLang();
		mFragProductDetail.updateLang();
		mFragCurstomer.updateLang();
		mFragSalesMenu.updateLang();
		mFragSales.updateLang();
		mFragOrder.updateLang();
		mFragSync.updateLang();
		mFragOrderList.updateLang();
		mFragOrder.updateLang();
	}
	
	/**
	 * Reloads every cache, marks the catalog and sales tabs for a fresh setup on their next visit,
	 * points the catalog back to the grid and refreshes the customer list.
	 */
	public void updateAfterSyncEnd(){
		loadNeededData(true);
		isFirstShowCatalog = true;
		MainTabBean.catalogFrontPage = TabSwitcher.CATALOG;
		isFirstShowSales = true;
		mFragCurstomer.updateAfterSyncEnd();
	}
	
	/**
	 * Refreshes the customer fragment through the same method used after a sync.
	 */
	public void updateCustomerModule(){
		mFragCurstomer.updateAfterSyncEnd();
	}
	
	/**
	 * With afterSync true every cache is reloaded from the database; with false only caches that
	 * are still null are loaded, so tab switches read the database only on first use. Some calls,
	 * such as getMapCatalogMenus, have their results discarded; the lazy branch tests
	 * ScUtils.mapProductCategorys, mapProductTags and the tag maps before making them.
	 */
	public void loadNeededData(boolean afterSync) {
		if(afterSync){
			ShowcaseDB.getMapCatalogMenus();
			ShowcaseDB.getListCatalogTags();
			ScUtils.mapProductRelatedProducts = ShowcaseDB.getMapProductRelated();
			ScUtils.mapProductRelatedFiles = ShowcaseDB.getMapProductRelatedFile();
			ScUtils.mapProductPrices = ShowcaseDB.getMapShowcaseProductPrice();
			ScUtils.mapProductImages = ShowcaseDB.getMapShowcaseImage();
			ScUtils.mapPA = ShowcaseDB.getMapProductAttribute();
			ScUtils.mapProductAttrFields = ShowcaseDB.getMapProductAttrFields();
			ScUtils.mapLibFileUpdateBeans = ShowcaseDB.getMapLibFileUpdateBeans();
			ScUtils.mapSFB = ShowcaseDB.getMapFavoriteBean();
			ScUtils.mapSCB = ShowcaseDB.getMapCompareBean();
			
			ShowcaseDB.getListCatalogTags();
			ShowcaseDB.getMapProductRelatedTags();
			
			ScUtils.listCustomerFields = ShowcaseDB.getCustomerFieldIdInfo();
			ScUtils.mapCustomerAttrFields = ShowcaseDB.getMapCustomerAttrFields();
			isFirstShowCatalog = true;
			// Marks the order page for a refresh and rebuilds its customer dialog with the new
			// data.
			loadOrderCustomerDialog();
		}else{
			if(ScUtils.mapProductCategorys==null)ShowcaseDB.getMapCatalogMenus();
			if(ScUtils.mapProductTags==null)ShowcaseDB.getListCatalogTags();
			if(ScUtils.mapProductRelatedProducts == null)ScUtils.mapProductRelatedProducts = ShowcaseDB.getMapProductRelated();
			if(ScUtils.mapProductRelatedFiles == null)ScUtils.mapProductRelatedFiles = ShowcaseDB.getMapProductRelatedFile();
			if(ScUtils.mapProductPrices == null)ScUtils.mapProductPrices = ShowcaseDB.getMapShowcaseProductPrice();
			if(ScUtils.mapProductImages == null)ScUtils.mapProductImages = ShowcaseDB.getMapShowcaseImage();
			if(ScUtils.mapPA == null)ScUtils.mapPA = ShowcaseDB.getMapProductAttribute();
			if(ScUtils.mapProductAttrFields == null)ScUtils.mapProductAttrFields = ShowcaseDB.getMapProductAttrFields();
			if(ScUtils.mapLibFileUpdateBeans == null)ScUtils.mapLibFileUpdateBeans = ShowcaseDB.getMapLibFileUpdateBeans();
			if(ScUtils.mapSFB == null)ScUtils.mapSFB = ShowcaseDB.getMapFavoriteBean();
			if(ScUtils.mapSCB == null)ScUtils.mapSCB = ShowcaseDB.getMapCompareBean();
			if(ScUtils.mapProductRelatedTags == null||ScUtils.mapTagRelatedProducts == null)ShowcaseDB.getMapProductRelatedTags();
			if(ScUtils.listCustomerFields == null)ScUtils.listCustomerFields = ShowcaseDB.getCustomerFieldIdInfo();
			if(ScUtils.mapCustomerAttrFields == null)ScUtils.mapCustomerAttrFields = ShowcaseDB.getMapCustomerAttrFields();
		}
	}
	
	/**
	 * The DO_REFRESH flag is used by the next showInitOrder, while the customer dialog is rebuilt
	 * now.
	 */
	public void loadOrderCustomerDialog(){
		MainTabBean.orderRefresh = OrderActive.DO_REFRESH;
		mFragOrder.initCustomerDialog();
	}

	/**
	 * Disables both the icon and the label of every bottom button, Settings included, so no tab
	 * switch or settings screen can start until enableBottomButtons runs.
	 */
	public void disableBottomButtons() {
		tvHome.setEnabled(false);
		tvCatalog.setEnabled(false);
		tvCustomer.setEnabled(false);
		tvSalesLibrary.setEnabled(false);
		tvQuoteOrder.setEnabled(false);
		tvSync.setEnabled(false);
		tvSettings.setEnabled(false);

		ivHome.setEnabled(false);
		ivCatalog.setEnabled(false);
		ivCustomer.setEnabled(false);
		ivSalesLibrary.setEnabled(false);
		ivQuoteOrder.setEnabled(false);
		ivSync.setEnabled(false);
		ivSettings.setEnabled(false);
	}
	
	public void enableBottomButtons(){
		tvHome.setEnabled(true);
		tvCatalog.setEnabled(true);
		tvCustomer.setEnabled(true);
		tvSalesLibrary.setEnabled(true);
		tvQuoteOrder.setEnabled(true);
		tvSync.setEnabled(true);
		tvSettings.setEnabled(true);

		ivHome.setEnabled(true);
		ivCatalog.setEnabled(true);
		ivCustomer.setEnabled(true);
		ivSalesLibrary.setEnabled(true);
		ivQuoteOrder.setEnabled(true);
		ivSync.setEnabled(true);
		ivSettings.setEnabled(true);
	}
	
	/**
	 * Passes the flag to the customer fragment.
	 */
	public void checkDisplayAllCustomer(boolean isDisplayedAll){
		mFragCurstomer.checkDisplayAllCustomer(isDisplayedAll);
	}

	/**
	 * True while the order button container is VISIBLE or INVISIBLE; setTabVisble sets it to GONE
	 * when the fifth configuration flag is not "1".
	 */
	public boolean isOrderShow() {
		return View.GONE != llQuoteOrder.getVisibility();
	}
	
}
