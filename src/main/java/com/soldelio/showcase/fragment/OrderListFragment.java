/*
 * Shows the locally stored orders as a list that can be filtered and switched between all,
 * submitted and unsubmitted views, and lets the user open, copy, delete and submit orders.
 * reloadData queries ShowcaseDB with the filter text and splits the result by upload flag into
 * three lists. reloadListView then gives the list that matches currentType to the adapter. Click,
 * long-click and popup handlers turn a list position back into an order through that same
 * currentType-selected list. Submissions go through SubmitOrderApi, and its callback,
 * submitFinished, dismisses the progress dialog, updates the database and reloads.
 */
package com.soldelio.showcase.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldelio.showcase.activity.BaseActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.adapter.OrderListAdapter;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.MainTabBean;
import com.soldelio.showcase.bean.OrderBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.OrderItemBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.engine.api.SubmitOrderApi;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.ShowcaseProgressDialog;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class OrderListFragment extends Fragment implements SubmitOrderApi.SubmitOrderListener {
	/**
	 * Values for currentType, which picks the list shown in the adapter and the list used to turn
	 * row positions into orders.
	 */
	private interface ShowType {
		int ALL = 1;
		int SUBMITTED = 2;
		int UN_SUBMITTED = 3;
	}
	
	/**
	 * Set in init by casting the host activity, so this fragment only works inside a
	 * MainTabActivity.
	 */
	private MainTabActivity mActivity;
	private View contentView;
	

	// top bar
	private TextView mTvTopTitle;
	private ImageView mIvOrderListBg;
	private ImageView mIvOrderListSeperator;
	private Button mBtnNewOrder;
	
	private Button mBtnAll;
	private Button mBtnSubmitted; 
	private Button mBtnUnSubmitted;
	
	private EditText mEtFilter;
	private Button btnSubmitAll;
	
	private TextView tvOrderNumber;
	private TextView tvCustomer;
	private TextView tvPrice;
	private TextView tvOrderTime;
	private TextView tvDescription;
	
	
	
	private ImageView ivShowAll;
	private ImageView ivShowSubmitted;
	private ImageView ivShowUnSubmitted;
	
	private ListView orderListView;
	private OrderListAdapter mOrderListAdapter;
	
	/**
	 * Only changed by the three tab buttons in ViewOnClick; init starts it at ALL.
	 */
	private int currentType;
	
	/**
	 * These three lists are replaced with new instances on every reloadData call, and the adapter
	 * is handed the same list object, so positions in the adapter match indexes here until the
	 * next reload.
	 */
	private List<OrderBean> submitedOrderList;
	private List<OrderBean> unsubmitedOrderList;
	private List<OrderBean> allOrderList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout params are not applied against the
		// container.
		contentView = inflater.inflate(R.layout.fragment_order_list, null);
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs both the inflated contentView and the attached activity, so it runs here, not
		// in onCreateView.
		init();
	}

	private void init() {
		mActivity = (MainTabActivity) getActivity();
		currentType = ShowType.ALL;
		
		mTvTopTitle = (TextView) contentView.findViewById(R.id.tv_sync_top_title);
		mIvOrderListBg = (ImageView) contentView.findViewById(R.id.iv_order_list_bg);
		mIvOrderListBg.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("background", FileConsts.SKIN_IMG_DIR_NAME));
		mIvOrderListSeperator = (ImageView) contentView.findViewById(R.id.iv_order_list_separator);
		mIvOrderListSeperator.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("bg-Shadow", FileConsts.SKIN_IMG_DIR_NAME));
		mBtnNewOrder = (Button) contentView.findViewById(R.id.btn_order_new_order);
		mBtnNewOrder.setOnClickListener(new ViewOnClick());
		
		mBtnAll = (Button) contentView.findViewById(R.id.btn_order_all);
		mBtnAll.setOnClickListener(new ViewOnClick());
		mBtnSubmitted = (Button) contentView.findViewById(R.id.btn_order_submitted);
		mBtnSubmitted.setOnClickListener(new ViewOnClick());
		mBtnUnSubmitted = (Button) contentView.findViewById(R.id.btn_order_un_submitted);
		mBtnUnSubmitted.setOnClickListener(new ViewOnClick());
		mEtFilter = (EditText) contentView.findViewById(R.id.et_order_filter);
		mEtFilter.addTextChangedListener(new TextChangeWatcher());
		
		btnSubmitAll = (Button) contentView.findViewById(R.id.btnSubmitAll);
		btnSubmitAll.setOnClickListener(new ViewOnClick());
		
		tvOrderNumber = (TextView) contentView.findViewById(R.id.tvOrderNumber);
		tvCustomer = (TextView) contentView.findViewById(R.id.tvCustomer);
		tvPrice = (TextView) contentView.findViewById(R.id.tvPrice);
		tvOrderTime = (TextView) contentView.findViewById(R.id.tvOrderTime);
		tvDescription = (TextView) contentView.findViewById(R.id.tvDescription);
		
		ivShowAll = (ImageView) contentView.findViewById(R.id.ivShowAll);
		ivShowSubmitted = (ImageView) contentView.findViewById(R.id.ivShowSubmitted);
		ivShowUnSubmitted = (ImageView) contentView.findViewById(R.id.ivShowUnSubmitted);
		
		orderListView = (ListView) contentView.findViewById(R.id.plv_order_list);
		mOrderListAdapter = new OrderListAdapter(mActivity);
		orderListView.setAdapter(mOrderListAdapter);
		
		// Must come after mEtFilter, btnSubmitAll and the adapter are bound, because reloadData
		// reads the filter text and reloadListView touches the button and adapter.
		reloadData();
		
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is resolved against the list for the current tab; an out-of-range
				// position leaves order null and the tap does nothing.
				OrderBean order=null;
					if(currentType == ShowType.SUBMITTED){
						if (position >= 0  && position < submitedOrderList.size()) {
							order = submitedOrderList.get(position);
						}
					} else if(currentType == ShowType.UN_SUBMITTED){
					if (position >= 0 && position < unsubmitedOrderList.size()) {
						order = unsubmitedOrderList.get(position);
					}
				}
				else {
					if (position >= 0 && position < allOrderList.size()) {
						order = allOrderList.get(position);
					}
				}
				
				if(order!=null){
					List<OrderItemBean> orderItemList=ShowcaseDB.getOrderItemList(order.getOrderId());
					showSelectOrder(order,orderItemList);
				}	
			}
		});
		
// --------------- copy / delete operation ----------------
		orderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("----onItemLongClick----- "+position);
				
				// The popup is built fresh on each long press with the row position captured, so
				// copy or delete later resolve that index against whatever list is current at that
				// moment.
				PopupWindow pw=makeCopyDeletePopupWindow(view, position);
				// The horizontal offset comes from the x of the last ACTION_DOWN recorded by the
				// touch listener below, shifted 80 px left, so the popup appears near the finger;
				// it is raised 100 px above the row's bottom.
				pw.showAsDropDown(view, clickLocation[0] - 80, -100);
				
				return true;
			}
		});
		
		orderListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
					clickLocation[0] = (int) event.getX();
					clickLocation[1] = (int) event.getY(); 
                } 
				// Returning false lets the ListView still handle the touch, so clicks, long clicks
				// and scrolling keep working while the position is recorded.
				return false;
			}
		});
		
	}
	/**
	 * Holds the x and y of the most recent touch-down on the list, in list-view coordinates.
	 */
	private int [] clickLocation = new int[2];
	
	@SuppressLint("UseSparseArrays")
	public void showSelectOrder(OrderBean ob,List<OrderItemBean> listOrderItems){
		OrderInfoBean.clearGlobalData();
		if (listOrderItems != null) {
			List<ProductBean> listOrderProducts = new ArrayList<ProductBean>();
			Map<String, OrderItemBean> mapOibs = new HashMap<String, OrderItemBean>();
			
			for (int idx = 0; idx < listOrderItems.size(); idx++) {
				OrderItemBean oib = listOrderItems.get(idx);
				ProductBean tempSpb = ShowcaseDB.getProductById(oib.productId);
				// Each item's product is loaded by id, expanded to full info, and wrapped in a new
				// ProductBean so the quantity and discount changes below are made on the new
				// instance.
				ProductBean spbAllInfo = new ProductBean(ScUtils.getProductWithAllInfo(tempSpb, CatalogMenuFragment.CatalogMenuType.NONE, null));
				spbAllInfo.orderCompareKey = String.valueOf(spbAllInfo.getProductID());
				spbAllInfo.quantity =oib.productQuantity;
				if (spbAllInfo.sppb != null) {
					// discountActive is only switched on for a positive rate, while the percentage
					// and final price are always copied when price info exists.
					if (oib.discountRate > 0) {
						spbAllInfo.discountActive = true;
					}
					spbAllInfo.sppb.setDiscountPercentage(oib.discountRate);
					spbAllInfo.sppb.setDiscountPrice(oib.productFinalPrice);
				}

				if (!TextUtils.isEmpty(oib.productAttribute)) {
					// The compare key is the product id followed by each comma-separated
					// attribute, for example id 42 with "red,XL" gives "42_red_XL", so the same
					// product with different attributes gets different keys.
					spbAllInfo.orderAttributeArr = oib.productAttribute.split(",");
					for (int jdx = 0; jdx < spbAllInfo.orderAttributeArr.length; jdx++) {
						String attr = spbAllInfo.orderAttributeArr[jdx];
						spbAllInfo.orderCompareKey += "_" + attr;
					}
				}
				listOrderProducts.add(spbAllInfo);
				// Items that produce the same key replace earlier entries in the map, while the
				// product list keeps every item.
				mapOibs.put(spbAllInfo.orderCompareKey, oib);
			}
			
			// Sets the order tab as the front page before switching, so the activity shows the
			// order screen for this order.
			MainTabBean.orderFrontPage =MainTabBean.TabSwitcher.ORDER;
			mActivity.showOrder(ob, mapOibs, listOrderProducts);
		}
	}
	
	/**
	 * Re-applies every label from string resources after a language change; notifyDataSetChanged
	 * makes the adapter redraw rows with the new strings.
	 */
	public void updateLang() {
		mTvTopTitle.setText(R.string.quote_order_list);
		mBtnNewOrder.setText(R.string.new_order);
		mBtnAll.setText(R.string.all);
		mBtnSubmitted.setText(R.string.submitted);
		mBtnUnSubmitted.setText(R.string.un_submitted);
		btnSubmitAll.setText(R.string.submit_all);
		mEtFilter.setHint(R.string.order_input_filter_hint);
		
		tvOrderNumber.setText(R.string.order_number);
		tvCustomer.setText(R.string.customer);
		tvPrice.setText(R.string.price);
		tvOrderTime.setText(R.string.order_time);
		tvDescription.setText(R.string.note);
		
		mOrderListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows the "function limited" dialog with an option to sign up.
	 */
	protected void functionLimitedFunction() {	
		// Not cancelable, so the dialog only closes through one of its two buttons.
		AlertDialog.Builder builder  = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.function_limited_title);
		builder.setMessage(R.string.fullsync_dialog_message);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.settings_dialog_btn_text_see, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton(R.string.settings_dialog_btn_text_sign_up, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				signUpNow();
			}
		});

		builder.create().show();
	}

	private void signUpNow() {
		// Opens the free-trial address from ServerUtils with ACTION_VIEW, which normally launches
		// a browser.
		String url = ServerUtils.freeTrial;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	/**
	 * Shows the list for currentType without querying the database; call reloadData first when the
	 * underlying orders change.
	 */
	private void reloadListView() {
		// show 'btnSubmitAll' or not
		if (currentType==ShowType.ALL) {
			// Submit All is shown when at least one order is not uploaded and has a non-empty
			// customer name, the same test used to collect ids when the button is pressed.
			boolean flag=false;
			for(OrderBean order :allOrderList){
				if(order.getUploaded()==0&&StringUtils.isNotEmpty(order.getCustomerName())){
					flag=true;
					break;
				}
			}
			
			if (flag) {
				btnSubmitAll.setVisibility(View.VISIBLE);
			}else {
				btnSubmitAll.setVisibility(View.INVISIBLE);
			}
			
			mOrderListAdapter.setOrderList(allOrderList);
			mOrderListAdapter.notifyDataSetChanged();
		}
		else if (currentType==ShowType.SUBMITTED) {
			// Orders in the submitted view are all uploaded, so Submit All is always hidden there.
			btnSubmitAll.setVisibility(View.INVISIBLE);
			
			mOrderListAdapter.setOrderList(submitedOrderList);
			mOrderListAdapter.notifyDataSetChanged();
		}
		else if (currentType==ShowType.UN_SUBMITTED) {
			boolean flag=false;
			for(OrderBean order :unsubmitedOrderList){
				if(order.getUploaded()==0&&StringUtils.isNotEmpty(order.getCustomerName())){
					flag=true;
					break;
				}
			}
			if (flag) {
				btnSubmitAll.setVisibility(View.VISIBLE);
			}else {
				btnSubmitAll.setVisibility(View.INVISIBLE);
			}
			
			mOrderListAdapter.setOrderList(unsubmitedOrderList);
			mOrderListAdapter.notifyDataSetChanged();
		}
	}

	public void submitOneOrder(int orderId) {
		// The progress dialog stays up until submitFinished dismisses it.
		ShowcaseProgressDialog.showDialg(mActivity, getResources().getString(R.string.submitting_order), 0);
		List<String> orderIdList=new ArrayList<String>();
		// The API takes order ids as strings, so a single id is wrapped in a one-element list.
		orderIdList.add(String.valueOf(orderId));
		SubmitOrderApi api=new SubmitOrderApi(orderIdList);
		api.setSubmitOrderListener(this);
		api.sendRequest();
	}
	
	/**
	 * Synchronized on the fragment so two reloads cannot interleave while the three list fields
	 * are being rebuilt.
	 */
	public synchronized void reloadData() {
		submitedOrderList=new ArrayList<OrderBean>();
		unsubmitedOrderList=new ArrayList<OrderBean>();
		// The trimmed filter text is passed to the database query, so leading or trailing spaces
		// do not change the result.
		String filterString = mEtFilter.getText().toString().trim();
		allOrderList = ShowcaseDB.getAllOrderList(filterString);
			if (allOrderList.size() > 0) {
				for(OrderBean order:allOrderList){
					// Only an upload flag of exactly 1 counts as submitted; any other value puts
					// the order in the unsubmitted list.
					if(order.getUploaded()==1){
						submitedOrderList.add(order);
						
					}else{
						unsubmitedOrderList.add(order);
					}
				}
			}
		reloadListView();
	}

	private PopupWindow makeCopyDeletePopupWindow(View view,final int  index) {
		
		View popView=LayoutInflater.from(mActivity).inflate(R.layout.view_order_list_copy_delete, null);
		final PopupWindow pWindow=new PopupWindow(mActivity);
		pWindow.setTouchable(true);// 可设置是否可以触摸
		// Fixed 150 by 60 pixel size, not scaled for screen density.
		pWindow.setWidth(150);
		pWindow.setHeight(60);
		pWindow.setContentView(popView);
		// Outside-touchable together with focusable lets a tap outside the popup close it.
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		// 必须要空一个BackgroundDrawable，否则无法响应返回键
		pWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(
				R.drawable.transparent));
		
		TextView tvCopy, tvDelete;
		tvCopy=(TextView) popView.findViewById(R.id.tvCopy);
		tvDelete=(TextView) popView.findViewById(R.id.tvDelete);
		tvCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				pWindow.dismiss();
				
				// The popup is dismissed before the action runs, so it is gone even if the copy
				// fails.
				copyOrderAction(index);
				
			}
		});
		
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				pWindow.dismiss();
				
				// Delete goes through a confirmation dialog first; copy runs at once.
				dialog(index);
			}
		});
		
		return pWindow;
	}

	/**
	 * Asks for confirmation before deleting the order at the given position; the dialog can only
	 * be closed through its buttons.
	 */
	private void dialog(final int index) {
		AlertDialog.Builder builder  = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.order_deleted);
		builder.setMessage(R.string.sure_to_delete_order);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.settings_dialog_btn_text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton(R.string.settings_dialog_btn_text_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteOrderAction(index);
			}
		});

		builder.create().show();
	}
	
	/**
	 * Duplicates the order at the given position of the current list as a new, unsubmitted order
	 * with its own items. The copy only appears after a successful save, when the list is
	 * reloaded.
	 */
	private void copyOrderAction(int index) {
		OrderBean newOrder=new OrderBean();
		OrderBean oldOrder= null;
		
		if(currentType==ShowType.SUBMITTED){
			if(index >= 0 && index < submitedOrderList.size()) {
				oldOrder=submitedOrderList.get(index);
			}
		}else if(currentType==ShowType.UN_SUBMITTED) {
			if(index >= 0 && index < unsubmitedOrderList.size()) {
				oldOrder=unsubmitedOrderList.get(index);
			}
		}else {
			if(index >= 0 && index < allOrderList.size()) {
				oldOrder=allOrderList.get(index);
			}
		}
		
		if(oldOrder!=null) {
			newOrder.setAddress(oldOrder.getAddress());
			newOrder.setBankAccount(oldOrder.getBankAccount());
			// Creation and modification times are the current time in milliseconds as strings, not
			// the times of the source order.
			newOrder.setcDate(String.valueOf(System.currentTimeMillis()));
			newOrder.setCity(oldOrder.getCity());
			newOrder.setCouponCode(oldOrder.getCouponCode());
			newOrder.setCouponDiscount(oldOrder.getCouponDiscount());
			newOrder.setCustomerId(oldOrder.getCustomerId());
			newOrder.setCustomerInfoId(oldOrder.getCustomerInfoId());
			newOrder.setCustomerName(oldOrder.getCustomerName());
			newOrder.setCustomerNote(oldOrder.getCustomerNote());
			newOrder.setDiscountRat(oldOrder.getDiscountRat());
			newOrder.setIpAddress(oldOrder.getIpAddress());
			newOrder.setmDate(String.valueOf(System.currentTimeMillis()));
			newOrder.setOrderCurrency(oldOrder.getOrderCurrency());
			newOrder.setOrderDiscount(oldOrder.getOrderDiscount());
			// New local ids are negative and below every existing id. A minimum of 5 becomes -5
			// and gives -6, a minimum of -3 gives -4, and a minimum of 0 gives -1.
			int minOrderId = ShowcaseDB.getMinOrderId();
			if (minOrderId > 0) {
				minOrderId = -minOrderId;
			}
			newOrder.setOrderId(minOrderId - 1);
			// The order number is the account id, an underscore and the current time in
			// milliseconds, for example 17_1700000000000.
			newOrder.setOrderNumber(ShowcaseApp.LoginInfo.ACCOUNT_ID+"_"+System.currentTimeMillis());
			newOrder.setOrderShopping(oldOrder.getOrderShopping());
			newOrder.setOrderShoppingTax(oldOrder.getOrderShoppingTax());
			newOrder.setOrderStatus(oldOrder.getOrderStatus());
			newOrder.setOrderSubTotal(oldOrder.getOrderSubTotal());
			newOrder.setOrderTax(oldOrder.getOrderTax());
			newOrder.setOrderTaxDetail(oldOrder.getOrderTaxDetail());
			newOrder.setOrderTotal(oldOrder.getOrderTotal());
			newOrder.setPhone(oldOrder.getPhone());
			newOrder.setShipMethod(oldOrder.getShipMethod());
			newOrder.setSignature(oldOrder.getSignature());
			newOrder.setState(oldOrder.getState());
			// Reset to 0 so the copy appears in the unsubmitted view and can be submitted again.
			newOrder.setUploaded(0);
			newOrder.setVendorId(oldOrder.getVendorId());
			newOrder.setZipCode(oldOrder.getZipCode());
			
			// Item ids follow the same negative scheme as order ids.
			int minOrderItemId = ShowcaseDB.getMinOrderItemId();
			if (minOrderItemId > 0) {
				minOrderItemId = -minOrderItemId;
			}
			
			List<OrderItemBean> newOrderItemList=new ArrayList<OrderItemBean>();
			List<OrderItemBean> orderItemList=ShowcaseDB.getOrderItemList(oldOrder.getOrderId());
			if(orderItemList != null && orderItemList.size() > 0) {
				
				for(OrderItemBean orderItem:orderItemList) {
					OrderItemBean newOrderItem=new OrderItemBean();
					
					// Pre-decrement gives each item the next lower id: a minimum of 7 becomes -7,
					// so the items get -8, -9 and so on.
					newOrderItem.orderItemId=--minOrderItemId;
					// Every copied item points at the new order's id, not the source order.
					newOrderItem.orderId=newOrder.getOrderId();
					newOrderItem.customerInfoId=orderItem.customerInfoId;
					newOrderItem.vendorId=orderItem.vendorId;
					newOrderItem.productId=orderItem.productId;
					newOrderItem.orderItemSku=orderItem.orderItemSku;
					newOrderItem.orderItemName=orderItem.orderItemName;
					newOrderItem.productQuantity=orderItem.productQuantity;
					newOrderItem.productItemPrice=orderItem.productItemPrice;
					newOrderItem.productFinalPrice=orderItem.productFinalPrice;
					newOrderItem.orderItemCurrency=orderItem.orderItemCurrency;
					newOrderItem.orderItemSubtotal=orderItem.orderItemSubtotal;
					newOrderItem.orderStatus=orderItem.orderStatus;
					newOrderItem.cDate=String.valueOf(System.currentTimeMillis());
					newOrderItem.mDate=String.valueOf(System.currentTimeMillis());
					newOrderItem.productAttribute=orderItem.productAttribute;
					newOrderItem.discountRate=orderItem.discountRate;
					
					newOrderItemList.add(newOrderItem);
				}
			}
			// The order and its items are saved together; on a false result the list is left as it
			// is.
			boolean flag = ShowcaseDB.saveOrderInfo(newOrder, newOrderItemList);
			if(flag) {
				reloadData();
			}
		}
		
	}
	
	/**
	 * Resolves the position against the current tab's list, deletes that order by id and reloads;
	 * an out-of-range position does nothing.
	 */
	private void deleteOrderAction(int index) {
		OrderBean oldOrder= null;
		
		if(currentType==ShowType.SUBMITTED){
			if(index >= 0 && index < submitedOrderList.size()) {
				oldOrder=submitedOrderList.get(index);
			}
		}else if(currentType==ShowType.UN_SUBMITTED) {
			if(index >= 0 && index < unsubmitedOrderList.size()) {
				oldOrder=unsubmitedOrderList.get(index);
			}
		}else {
			if(index >= 0 && index < allOrderList.size()) {
				oldOrder=allOrderList.get(index);
			}
		}
		
		if(oldOrder!=null) {
			ShowcaseDB.deleteOrderInfo(oldOrder.getOrderId());
			reloadData();
		}
	}

	@Override
	public void submitFinished(SubmitOrderApi.SubmitResultBean bean) {
		ShowcaseProgressDialog.dissmissDialog();
		// A status of 200 with an empty or null result list closes the progress dialog and shows
		// nothing else.
		if (bean.responseCode == 200) {
			if (bean.status == 200) {
				List<SubmitOrderApi.ResultOrderBean> list=bean.resultOrderList;
				if (list!=null&&list.size()>0) {
					ShowcaseDB.updateOrderAndOrderItem(list);
					WidgetUtils.showAlertDialog(mActivity, getString(R.string.order_submit_finish), getString(R.string.order_submit_success));
					reloadData();
				}
			}else {
				// Status 101 leads to a dialog that offers to log out and close the app.
				if (bean.status == 101) {
					errorOccurWhenSync(getActivity(),getString(R.string.order_submit_failed), getString(R.string.E101));
				}else {
					WidgetUtils.showAlertDialog(mActivity, getString(R.string.notification), getString(R.string.order_submit_failed));
				}
			}
		}else if(bean.responseCode == 201){
			// Response code 201 shows the offline-mode message.
			WidgetUtils.showAlertDialog(getActivity(), getString(R.string.order_submit_failed), getActivity().getResources().getString(R.string.off_line_mode_sync_message));
		}else {
			// For any other response code the status is still checked, so a 101 status leads to
			// the same log-out dialog.
			if (bean.status == 101) {
				errorOccurWhenSync(getActivity(),getString(R.string.order_submit_failed), getString(R.string.E101));
			}else {
				WidgetUtils.showAlertDialog(mActivity, getString(R.string.notification), getString(R.string.order_submit_failed));
			}
		}
	}
	
	/**
	 * Not cancelable; the positive button logs out, closes the database and ends the process with
	 * exit status 2, and the negative button only closes the dialog.
	 */
	private void errorOccurWhenSync(Context context, String title, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((BaseActivity) getActivity()).logout();
				ShowcaseDB.closeDB();
				System.exit(2);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Reloads from the database after every edit of the filter field, one query per keystroke.
	 */
	private class TextChangeWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			reloadData();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * One listener for every button, telling them apart by view id.
	 */
	private class ViewOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == mBtnNewOrder.getId()) {
				// Clears any previously opened order and marks the next order screen as a new
				// order being created for the first time.
				OrderInfoBean.clearGlobalData();

				OrderInfoBean.globalNewOrderFirstCreate = true;
				MainTabBean.orderFrontPage=MainTabBean.TabSwitcher.ORDER;
				mActivity.showOrder();

			
			} else if (v.getId() == mBtnAll.getId()) {
				// A tab press only acts when the tab changes. It moves the indicator image and
				// redraws from the lists already loaded, without querying again.
				if (currentType != ShowType.ALL) {
					currentType = ShowType.ALL;
					ivShowAll.setVisibility(View.VISIBLE);
					ivShowSubmitted.setVisibility(View.INVISIBLE);
					ivShowUnSubmitted.setVisibility(View.INVISIBLE);
					reloadListView();
				}
			} else if (v.getId() == mBtnSubmitted.getId()) {
				if (currentType != ShowType.SUBMITTED) {
					currentType = ShowType.SUBMITTED;
					ivShowAll.setVisibility(View.INVISIBLE);
					ivShowSubmitted.setVisibility(View.VISIBLE);
					ivShowUnSubmitted.setVisibility(View.INVISIBLE);
					reloadListView();
				}
			} else if (v.getId() == mBtnUnSubmitted.getId()) {
				if (currentType != ShowType.UN_SUBMITTED) {
					currentType = ShowType.UN_SUBMITTED;
					ivShowAll.setVisibility(View.INVISIBLE);
					ivShowSubmitted.setVisibility(View.INVISIBLE);
					ivShowUnSubmitted.setVisibility(View.VISIBLE);
					reloadListView();
				}
			}else if(v.getId() ==btnSubmitAll.getId()){
				// demo logins cannot submit orders
				if (!ShowcaseApp.getInstance().isDemoLoginApp) {
					
					ShowcaseProgressDialog.showDialg(mActivity, getResources().getString(R.string.submitting_order), 0);
					List<String> orderIdList=new ArrayList<String>();
					// Ids are collected from allOrderList whichever tab is showing, using the same
					// not-uploaded-with-customer test that controls the button's visibility.
					for(OrderBean order:allOrderList){
						if(order.getUploaded()==0&&StringUtils.isNotEmpty(order.getCustomerName())){
							orderIdList.add(String.valueOf(order.getOrderId()));
						}
					}
					
					SubmitOrderApi api=new SubmitOrderApi(orderIdList);
					api.setSubmitOrderListener(mActivity.mFragOrderList);
					api.sendRequest();
				} else {
					functionLimitedFunction();
				}
			}
		}
	}
}
