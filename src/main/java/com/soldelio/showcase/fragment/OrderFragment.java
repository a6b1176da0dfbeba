package com.soldelio.showcase.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.adapter.CustomerAutoSearchAdapter;
import com.soldelio.showcase.adapter.NewOrderAdapter;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.CustomerAddressBean;
import com.soldelio.showcase.bean.CustomerAttrBean;
import com.soldelio.showcase.bean.CustomerAttrFieldBean;
import com.soldelio.showcase.bean.CustomerBean;
import com.soldelio.showcase.bean.MainTabBean;
import com.soldelio.showcase.bean.OrderBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.OrderItemBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.engine.api.SubmitOrderApi;
import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DateUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.PdfCreator;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.ShowcaseProgressDialog;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcase.view.PullListView;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderFragment extends Fragment implements SubmitOrderApi.SubmitOrderListener{

	private MainTabActivity mActivity;
	private View contentView;
	/**
	 * Pending item edit, set through setItemValue together with mEtItemChanged, mItemPos and
	 * mFocusedItemView, and cleared by updateWhenItemFocusChange once the edit has been applied to
	 * that row.
	 */
	private boolean mDoItemCal = false;
	private EditText mEtItemChanged;
	private int mItemPos;
	private View mFocusedItemView;
	private EditText mEtTotalDiscount;
	private EditText mEtDiscountTotalValue;
	/**
	 * Which of the two order-wide fields, the rate or the discounted amount, changed last;
	 * calculateTotal derives the other one from it.
	 */
	private View mEtFocusedTotal;
	/**
	 * Pending order-wide edit raised by the total-field watchers; an item edit pending at the same
	 * time takes priority and this one is dropped.
	 */
	private boolean mDoTotalCal = false;
	/**
	 * Address of the chosen customer; read instead of the popup fields whenever isOldCustomer is
	 * true.
	 */
	private CustomerAddressBean mCustomerAddressBean = new CustomerAddressBean();
	/**
	 * True when the name field exactly matches a visible customer, or after a new customer has
	 * been added; decides whether address data comes from mCustomerAddressBean or from the popup
	 * fields.
	 */
	private boolean isOldCustomer = false;
	/**
	 * Customer id copied into the order on save; 0 for a fresh order and negative for customers
	 * added from this screen.
	 */
	private int customerId;
	private LayoutInflater mLayoutInflater;
	private EditText mEtAddress;
	private EditText mEtBasic;
	private EditText mEtProvince;
	private EditText mEtZipCode;
	/**
	 * Address popup, built once and then reused; set to null when the typed name matches no
	 * customer, so the next address tap builds a fresh one.
	 */
	private PopupWindow popupWindow;
	private TextView mTvTopTitle;
	private Button mBtnGoOrderList;
	private TextView mTvOrderTimeTitle;
	private TextView mTvCustomerNameTitle;
	private TextView mTvNoteTitle;
	private EditText mEtNote;
	private TextView mTvAddressTitle;
	private TextView mTvOrderTime;
	private AutoCompleteTextView mActvCustomerName;
	private TextView mTvAddress;
	private TextView mTvItemProductTitle;
	private TextView mTvItemDetailsTitle;
	private TextView mTvItemQuantityTitle;
	private TextView mTvItemPriceTitle;
	private TextView mTvItemDiscountTitle;
	private TextView mTvItemDiscountPriceTitle;
	private TextView mTvItemLizedTotalTitle;
	private PullListView mPullListView;
	private View mLvFooterView;
	private View mTvFooterAdd;
	private View mLlFooterAdd;
	private NewOrderAdapter mOrderAdapter;
	/**
	 * Working copy of the order on screen, replaced by each initOrder call; null until the first
	 * of those runs, and setViewStatus treats null as an empty order.
	 */
	private OrderInfoBean mOrderInfo;
	private ImageView mIvOrderBg;
	private ImageView mIvOrderSeperator;
	private TextView mTvOrigianlTotalTitle;
	private TextView mTvOrigianlTotalValue;
	private LinearLayout mLlTotalDiscount;
	private ImageView mIvTotalDiscount;
	private TextView mTvDiscountTotalUnit;
	private TextView mTvDiscountTotalTitle;
	private TextView mTvDiscountTotalValue;
	private Button mBtnSaveOrEdit;
	private Button mBtnSubmit;
	private Button mBtnViewInPdf;
	private TextView mPopAddressTitle;
	private TextView mPopBasicTitle;
	private TextView mPopProvinceTitle;
	private TextView mPopZipCodeTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Inflated without a parent; views are looked up and wired later in init, once
        // onActivityCreated has run and the activity is available for the cast.
        contentView = inflater.inflate(R.layout.fragment_order, null);
        return contentView;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
	}

	private void init() {
		// The host must be a MainTabActivity; any other host fails here with a ClassCastException.
		mActivity = (MainTabActivity) getActivity();
		mTvTopTitle = (TextView) contentView.findViewById(R.id.tv_neworder_top_title);
		mBtnGoOrderList = (Button) contentView.findViewById(R.id.btn_neworder_order_list);
		mBtnGoOrderList.setOnClickListener(new MyOnClick());
		mTvOrderTimeTitle = (TextView) contentView.findViewById(R.id.tv_neworder_order_time_title);
		mTvOrderTime = (TextView) contentView.findViewById(R.id.tv_neworder_order_time);
		mTvOrderTime.requestFocus();
		
		mTvCustomerNameTitle = (TextView) contentView.findViewById(R.id.tv_neworder_customer_name_title);
		mActvCustomerName = (AutoCompleteTextView) contentView.findViewById(R.id.act_neworder_customer_name);
		// A threshold this high keeps suggestions from appearing on their own; the name watcher
		// drops it to 1 once the text changes, and setRelatedInfo and setViewStatus raise it
		// again.
		mActvCustomerName.setThreshold(1000);
		mActvCustomerName.addTextChangedListener(new MyTextWatcher(mActvCustomerName.getId()));
		mActvCustomerName.setOnClickListener(new MyOnClick());
		mActvCustomerName.setOnTouchListener(new ControlOnTouch(true));
		
		mTvAddressTitle = (TextView) contentView.findViewById(R.id.tv_neworder_address_title);
		mTvAddress = (TextView) contentView.findViewById(R.id.addressET);
		mTvAddress.setOnClickListener(new MyOnClick());
		
		mTvNoteTitle = (TextView) contentView.findViewById(R.id.tv_neworder_note_title);
		mEtNote = (EditText) contentView.findViewById(R.id.et_neworder_note);
		mEtNote.addTextChangedListener(new MyTextWatcher(mEtNote.getId()));
		mEtNote.setOnTouchListener(new ControlOnTouch(true));
		
		mTvItemProductTitle = (TextView) contentView.findViewById(R.id.tv_neworder_item_product_title);
		mTvItemDetailsTitle = (TextView) contentView.findViewById(R.id.tv_neworder_item_details_title);
		mTvItemQuantityTitle = (TextView) contentView.findViewById(R.id.tv_neworder_item_quantity_title);
		mTvItemPriceTitle = (TextView) contentView.findViewById(R.id.tv_neworder_item_price_title);
		mTvItemDiscountTitle = (TextView) contentView.findViewById(R.id.tv_neworder_item_discount_title);
		mTvItemDiscountPriceTitle = (TextView) contentView.findViewById(R.id.tv_neworder_item_discount_price_title);
		mTvItemLizedTotalTitle = (TextView) contentView.findViewById(R.id.tv_neworder_itemlized_total_title);
		// The footer row and its two inner views all use MyOnClick. Taps on the two inner views
		// open the catalog. A tap on the row outside them only applies pending edits.
		mLvFooterView = mLayoutInflater.inflate(R.layout.view_neworder_item_add_products, null);
		mLvFooterView.setOnClickListener(new MyOnClick());
		mTvFooterAdd = mLvFooterView.findViewById(R.id.tv_neworder_item_add_product_add);
		mTvFooterAdd.setOnClickListener(new MyOnClick());
		mLlFooterAdd = mLvFooterView.findViewById(R.id.ll_neworder_item_add_product_add);
		mLlFooterAdd.setOnClickListener(new MyOnClick());
		ImageView ivAddProducts = (ImageView) mLvFooterView.findViewById(R.id.iv_neworder_item_add_products_add);
		ivAddProducts.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("icon-add", FileConsts.SKIN_IMG_DIR_NAME));
		
		mOrderAdapter = new NewOrderAdapter(mActivity, R.layout.view_new_order_item);
		mOrderAdapter.setDelegate(this);
		mPullListView = (PullListView) contentView.findViewById(R.id.plv_new_order);
		mPullListView.addFooterView(mLvFooterView, null, true);
		mPullListView.setAdapter(mOrderAdapter);
		
		mIvOrderBg = (ImageView) contentView.findViewById(R.id.iv_neworder_bg);
		mIvOrderBg.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("background", FileConsts.SKIN_IMG_DIR_NAME));
		mIvOrderSeperator = (ImageView) contentView.findViewById(R.id.iv_neworder_separator);
		mIvOrderSeperator.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("bg-Shadow", FileConsts.SKIN_IMG_DIR_NAME));
		
		mTvOrigianlTotalTitle = (TextView) contentView.findViewById(R.id.tv_neworder_original_total_title);
		mTvOrigianlTotalValue = (TextView) contentView.findViewById(R.id.tv_neworder_original_total_value);
		
		mLlTotalDiscount = (LinearLayout) contentView.findViewById(R.id.ll_neworder_total_discount);
		mIvTotalDiscount = (ImageView) contentView.findViewById(R.id.iv_neworder_total_discount);
		mIvTotalDiscount.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("Icon_Discount_30x30", FileConsts.SKIN_IMG_DIR_NAME));
		mEtTotalDiscount = (EditText) contentView.findViewById(R.id.et_neworder_total_discount);
		mEtTotalDiscount.addTextChangedListener(new MyTextWatcher(mEtTotalDiscount.getId()));
		mEtTotalDiscount.setOnTouchListener(new ControlOnTouch(true));
		mTvDiscountTotalUnit = (TextView) contentView.findViewById(R.id.tv_neworder_discount_total_unit);
		mTvDiscountTotalTitle = (TextView) contentView.findViewById(R.id.tv_neworder_discount_total_title);
		mTvDiscountTotalValue = (TextView) contentView.findViewById(R.id.tv_neworder_discount_total_value);
		mEtDiscountTotalValue = (EditText) contentView.findViewById(R.id.et_neworder_discount_total_value);
		mEtDiscountTotalValue.addTextChangedListener(new MyTextWatcher(mEtDiscountTotalValue.getId()));
		mEtDiscountTotalValue.setOnTouchListener(new ControlOnTouch(true));
		
		mBtnSaveOrEdit = (Button) contentView.findViewById(R.id.btn_neworder_save);
		mBtnSaveOrEdit.setOnClickListener(new MyOnClick());
		mBtnSubmit = (Button) contentView.findViewById(R.id.btn_neworder_submit);
		mBtnSubmit.setOnClickListener(new MyOnClick());
		mBtnViewInPdf = (Button) contentView.findViewById(R.id.btn_neworder_view_in_pdf);
		mBtnViewInPdf.setOnClickListener(new MyOnClick());
		
		// Loads the customer suggestions first. mOrderInfo is still null at this point, so
		// setViewStatus takes its empty-order branch and disables every input and button.
		initCustomerDialog();
		setViewStatus(ViewFlag.START);
	}
	
	/**
	 * Stage passed to setViewStatus. START has no branch of its own and acts only through the
	 * empty-order branch; when products are present it changes nothing but the suggestion
	 * threshold.
	 */
	public interface ViewFlag{
		int START = 1;
		int NEW = 2;
		int ORDER_LIST_ITEM_CLICKED = 3;
		int EIDT = 5;
		int SAVED = 6;
		int SUBMITTED = 7;
	}
	
	/**
	 * One click listener for every clickable view, dispatching on view id, so each registered view
	 * needs a distinct id. Most branches first call updateWhenItemFocusChange so pending edits are
	 * applied before acting.
	 */
	private class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == mBtnViewInPdf.getId()){
				// Pending edits are applied and the customer fields copied into mOrderInfo first,
				// so the PDF matches what is on screen.
				updateWhenItemFocusChange(false);
				initCustomerInfo();
				PdfCreator pdfCreator = new PdfCreator(mActivity);
				pdfCreator.setOrerInfo(mOrderInfo);
				pdfCreator.createPdf(new PdfCreator.PdfCreateListener() {
					
					@Override
					public void startCreate() {
						// The progress dialog opened here is closed by openPdf or failCreate;
						// endCreate leaves it as it is.
						ShowcaseProgressDialog.showDialg(mActivity, getString(R.string.creating_pdf), 0);
					}
					
					@Override
					public void openPdf(String path) {
						ShowcaseProgressDialog.dissmissDialog();
						viewPDFDialog(path);
					}
					
					@Override
					public void failCreate() {
						ShowcaseProgressDialog.dissmissDialog();
					}
					
					@Override
					public void endCreate() {
					}
				});
			}else if(v.getId() == mLlFooterAdd.getId() || v.getId() == mTvFooterAdd.getId()){
				// Pending edits are applied before switching to the catalog to pick more products.
				updateWhenItemFocusChange(false);
				mActivity.showInitCatalog();
			}else if(v.getId() == mLvFooterView.getId()){
				updateWhenItemFocusChange(false);
			}else if(v.getId() == mTvAddress.getId()){
				// A known customer's address comes from the database, so no popup is offered. A
				// new name opens the popup, and passing true keeps the keyboard up for typing.
				// With no name, the tap only applies pending edits.
				if(isOldCustomer){
					updateWhenItemFocusChange(false);
				}else if(mActvCustomerName.getText().toString().length() > 0){
					showAddressDialog(mTvAddress);
					updateWhenItemFocusChange(true);
				}else{
					updateWhenItemFocusChange(false);
				}
			}else if(v.getId() == mBtnGoOrderList.getId()){
				// An empty global product list means there are no unsaved picks, so the list opens
				// directly; otherwise the user chooses to save or discard first.
				if(OrderInfoBean.globalListProducts.size() == 0){
					MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER_LIST;
					mActivity.showOrder();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setCancelable(false);
					builder.setMessage(R.string.order_changed_message);
					builder.setTitle(R.string.order_changed);
					builder.setPositiveButton(R.string.save_y, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// doSave may stop at a new-customer prompt and finish once it is
							// answered, while showOrder below runs as soon as doSave returns.
							doSave(SaveFlag.SAVE_BEFORE_CHECK_CUSTOMER);
							MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER_LIST;
							mActivity.showOrder();
						}
					}).setNegativeButton(R.string.save_n, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Discard path: the global picks are dropped, the catalog is told to
							// refresh, and the adapter is emptied before leaving.
							OrderInfoBean.clearGlobalData();
							mActivity.updateCatalogInfo();
							synchronized (mOrderAdapter) {
								mOrderAdapter.setListProducts(null);
								mOrderAdapter.notifyDataSetChanged();
							}
							dialog.dismiss();
							MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER_LIST;
							mActivity.showOrder();
						}
					}).show();
				}
			}else if(v.getId() == mBtnSaveOrEdit.getId()){
				// The button label doubles as the mode flag, so it is compared with the current
				// language's edit and save strings; updateLang has to keep the label in step.
				if(mActivity.getResources().getString(R.string.edit).equals(mBtnSaveOrEdit.getText().toString())){
					// Switching to edit puts this order back into the global data so products
					// added from the catalog join it; the adapter gets status 0.
					mOrderInfo.status = OrderInfoBean.OrderStatus.EDIT;
					OrderInfoBean.setGlobalData(mOrderInfo);
					setViewStatus(ViewFlag.EIDT);
					synchronized (mOrderAdapter) {
						mOrderAdapter.setOrderStatus(0);
						mOrderAdapter.notifyDataSetChanged();
					}
				}else if(mActivity.getResources().getString(R.string.save).equals(mBtnSaveOrEdit.getText().toString())){
					doSave(SaveFlag.SAVE_BEFORE_CHECK_CUSTOMER);
				}
			}else if(v.getId() == mBtnSubmit.getId()){
				// Submit needs a customer name; the name watcher also disables the button while
				// the name is empty.
				if(!TextUtils.isEmpty(mActvCustomerName.getText().toString())){
					doSave(SaveFlag.SUBMIT_BEFORE_CHECK_CUSTOMER);
				}
			}else if(v.getId() == mActvCustomerName.getId()){
				// With an empty name, a tap lists every suggestion instead of waiting for typed
				// text.
				if(TextUtils.isEmpty(mActvCustomerName.getText().toString())){
					mActvCustomerName.showDropDown();
				}
			}
		}
	}
	
	/**
	 * One watcher per field, told apart by the view id given to the constructor. beforeText and
	 * afterText let the total fields ignore setText calls that leave the text unchanged.
	 */
	private class MyTextWatcher implements TextWatcher{

		private String beforeText;
		private int viewId;
		private String afterText;
		
		public MyTextWatcher(int vId){
			viewId = vId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {//监听键盘输入
			if(viewId == mActvCustomerName.getId()){
				// Any text change, typed or set by code, lowers the threshold to 1 so suggestions
				// follow typing; the submit button tracks whether a name is present.
				mActvCustomerName.setThreshold(1);
				if(s == null || TextUtils.isEmpty(s.toString())){
					ScUtils.setViewEnable(mBtnSubmit, false);
				}else{
					ScUtils.setViewEnable(mBtnSubmit, true);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {//监听输入完成
			afterText = s.toString();
			if(viewId == mActvCustomerName.getId()){
				// A name counts as known only on an exact match with a customer returned by
				// getCustomers whose getIsHader() is 0; hidden customers are absent from that list
				// unless the show-all preference is on.
				List<CustomerBean> customerBeanList = getCustomers();
				isOldCustomer = false;
				for(int i = 0; i < customerBeanList.size(); i++){//遍历客户信息表，确定客户是否为老客户
					String value = customerBeanList.get(i).getCustomerName().toString();
					if((value.equals(s.toString()) || value == s.toString())
							&&customerBeanList.get(i).getIsHader() == 0){
						isOldCustomer = true;
						break;
					}
				}
				// Any address shown is cleared and the popup dropped, so a later address tap
				// rebuilds it with empty fields.
				if(!isOldCustomer){//当前客户不是老客户
					mTvAddress.setText("");
					popupWindow = null;
				}
			}else if(viewId == mEtNote.getId()){
				// The note and popup fields are written straight into mOrderInfo on each change;
				// the popup fields are null-checked because they exist only after
				// showAddressDialog has run once.
				mOrderInfo.customerNote = s.toString();
			}else if(mEtAddress != null && viewId == mEtAddress.getId()){
				mOrderInfo.customerAddress = mEtAddress.getText().toString();
			}else if(mEtBasic != null && viewId == mEtBasic.getId()){
				mOrderInfo.customerCity = mEtBasic.getText().toString();
			}else if(mEtProvince != null && viewId == mEtProvince.getId()){
				mOrderInfo.customerProvince = mEtProvince.getText().toString();
			}else if(mEtZipCode != null && viewId == mEtZipCode.getId()){
				mOrderInfo.customerZipCode = mEtZipCode.getText().toString();
			}else if(viewId == mEtDiscountTotalValue.getId()){
				// The total fields only raise a flag here; calculateTotal runs later from
				// updateWhenItemFocusChange. Text rewritten by setTotalValue or calculateTotal
				// also raises the flag when it differs from what was there before.
				if(!beforeText.equals(afterText)){
					mDoTotalCal = true;
					mEtFocusedTotal = mEtDiscountTotalValue;
				}
			}else if(viewId == mEtTotalDiscount.getId()){
				if(!beforeText.equals(afterText)){
					mDoTotalCal = true;
					mEtFocusedTotal = mEtTotalDiscount;
				}
			}
		}
	}
	
	/**
	 * Applies pending edits when a finger lifts from a field; every use passes true, so the
	 * keyboard stays open on the field being entered.
	 */
	private class ControlOnTouch implements View.OnTouchListener{

		private boolean isEdit = false;
		
		public ControlOnTouch(boolean focusEdit) {
			isEdit = focusEdit;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				updateWhenItemFocusChange(isEdit);
			}
			// Returning false leaves the event to the view, so focus and cursor placement still
			// happen.
			return false;
		}
	}
	
	/**
	 * Builds a fresh order from the products picked in the catalog, copying
	 * OrderInfoBean.globalListProducts into the order's own list.
	 */
	public void initOrder(){
		mOrderInfo = new OrderInfoBean();
		mOrderInfo.fragListProducts.clear();
		mOrderInfo.fragListProducts.addAll(OrderInfoBean.globalListProducts);
		// setRelatedInfo must come before setViewStatus, which reads the name field to decide
		// whether submit is enabled.
		setRelatedInfo(true);
		setViewStatus(ViewFlag.NEW);
		synchronized (mOrderAdapter) {
			mOrderAdapter.setOrderStatus(OrderInfoBean.OrderStatus.UN_SAVED);
			mOrderAdapter.setListProducts(mOrderInfo.fragListProducts);
			mOrderAdapter.notifyDataSetChanged();
		}
		// false: the totals are summed from the rows rather than read from a stored order.
		setTotalValue(false);
	}
	
	/**
	 * Opens a stored order: the bean is built from the order row and its item map, and
	 * listProducts becomes the row list.
	 */
	public void initOrder(OrderBean ob, Map<String, OrderItemBean> mapOibs, List<ProductBean> listProducts){
		mOrderInfo = new OrderInfoBean(ob, mapOibs);
		mOrderInfo.fragListProducts.clear();
		mOrderInfo.fragListProducts.addAll(listProducts);
		setRelatedInfo(false);
		setViewStatus(ViewFlag.ORDER_LIST_ITEM_CLICKED);
		synchronized (mOrderAdapter) {
			mOrderAdapter.setOrderStatus(mOrderInfo.status==0?11:1);
			mOrderAdapter.setListProducts(mOrderInfo.fragListProducts);
			mOrderAdapter.notifyDataSetChanged();
		}
		// true: the totals come from the stored OrderBean rather than being summed from the rows.
		setTotalValue(true);
	}
	
	/**
	 * Refreshes the rows after a return from the item detail screen. It does nothing unless
	 * doRefresh is true and an order with a list is loaded. The view stage stays as it was; only
	 * the rows, customer fields and totals are reloaded.
	 */
	public void initOrderFromItemDetail(boolean doRefresh){
		if(mOrderInfo == null || mOrderInfo.fragListProducts == null || !doRefresh){
			return;
		}
		mOrderInfo.fragListProducts.clear();
		mOrderInfo.fragListProducts.addAll(OrderInfoBean.globalListProducts);
		setRelatedInfo(false);
		synchronized (mOrderAdapter) {
			mOrderAdapter.setOrderStatus(mOrderInfo.status==0?11:1);
			mOrderAdapter.setListProducts(mOrderInfo.fragListProducts);
			mOrderAdapter.notifyDataSetChanged();
		}
		setTotalValue(false);
	}
	
	public void setRelatedInfo(boolean isNewOrder){
		// The threshold goes back to the high value from init before the name is filled in below.
		mActvCustomerName.setThreshold(1000);
		// The order time is stamped only once; stored orders keep their own time.
		if(mOrderInfo.orderTime == null){
			Date date = new Date();
			mOrderInfo.orderTime = date.getTime();
		}
		mTvOrderTime.setText(getFormateTimeByLang());
		if(isNewOrder){
			// Customer fields are cleared only on the first build of a new order; later calls for
			// the same new order keep what was typed.
			if(OrderInfoBean.globalNewOrderFirstCreate){
				OrderInfoBean.globalNewOrderFirstCreate = false;
				customerId = 0;
				mCustomerAddressBean = new CustomerAddressBean();
				mActvCustomerName.setText("");
				mTvAddress.setText("");
				mEtNote.setText("");
				if(mEtAddress != null){
					mEtAddress.setText("");
				}
				if(mEtBasic != null){
					mEtBasic.setText("");
				}
				if(mEtProvince != null){
					mEtProvince.setText("");
				}
				if(mEtZipCode != null){
					mEtZipCode.setText("");
				}
			}
		}else{
			customerId = mOrderInfo.customerId;
			mCustomerAddressBean.setCustomerId(mOrderInfo.customerId);
			mCustomerAddressBean.setCustomerAddress(mOrderInfo.customerAddress);
			mCustomerAddressBean.setCustomerCity(mOrderInfo.customerCity);
			mCustomerAddressBean.setCustomerState(mOrderInfo.customerProvince);
			mCustomerAddressBean.setCustomerZipCode(mOrderInfo.customerZipCode);
			// The name must be set before the address: setting it runs the name watcher, which
			// clears mTvAddress when the name matches no visible customer.
			mActvCustomerName.setText(mOrderInfo.customerName);
			String customerAddr = ScUtils.getFormatAddressValue(mActivity, mOrderInfo.customerProvince,
					mOrderInfo.customerCity, mOrderInfo.customerAddress, mOrderInfo.customerZipCode);
			mTvAddress.setText(customerAddr);
			mEtNote.setText(mOrderInfo.customerNote);
			if(mEtAddress != null){
				mEtAddress.setText(mOrderInfo.customerAddress);
			}
			if(mEtBasic != null){
				mEtBasic.setText(mOrderInfo.customerCity);
			}
			if(mEtProvince != null){
				mEtProvince.setText(mOrderInfo.customerProvince);
			}
			if(mEtZipCode != null){
				mEtZipCode.setText(mOrderInfo.customerZipCode);
			}
		}
	}
	
	/**
	 * Formats orderTime for the current language. LANGES[0] gives hour:minute followed by
	 * two-digit year/month/day. LANGES[1] gives hour:minute followed by month/day/two-digit year.
	 * Other languages and a missing time give an empty string.
	 */
	public String getFormateTimeByLang() {
		if(mOrderInfo == null || mOrderInfo.orderTime == null){
			return "";
		}
		if(ScUtils.LangVals.LANGES[0].equals(ScUtils.localLang)){
			return DateUtils.getFormatTimeStr(mOrderInfo.orderTime, "HH:mm yy/MM/dd");
		}else if(ScUtils.LangVals.LANGES[1].equals(ScUtils.localLang)){
			return DateUtils.getFormatTimeStr(mOrderInfo.orderTime, "HH:mm MM/dd/yy");
		}else{
			return "";
		}
	}
	
	/**
	 * Pushes the order's customer fields back into the address bean and onto the screen, as done
	 * right after a new customer is added; the name goes in before the address for the reason
	 * noted in setRelatedInfo.
	 */
	public void setCustomerAddressBean(){
		mCustomerAddressBean.setCustomerId(mOrderInfo.customerId);
		mCustomerAddressBean.setCustomerAddress(mOrderInfo.customerAddress);
		mCustomerAddressBean.setCustomerCity(mOrderInfo.customerCity);
		mCustomerAddressBean.setCustomerState(mOrderInfo.customerProvince);
		mCustomerAddressBean.setCustomerZipCode(mOrderInfo.customerZipCode);
		mActvCustomerName.setText(mOrderInfo.customerName);
		mTvAddress.setText(getAddressValue());
		mEtNote.setText(mOrderInfo.customerNote);
	}
	
	/**
	 * Builds the address line from the bean for a known customer, or from the popup fields for a
	 * new one. Empty bean values and popup fields that do not exist yet become empty strings. The
	 * formatter receives state, city, street and zip in that order.
	 */
	public String getAddressValue(){
		String address = "";
		String city = "";
		String state = "";
		String zipcode = "";
		if(isOldCustomer){
			if(mCustomerAddressBean == null){
				return "";
			}
			if(!TextUtils.isEmpty(mCustomerAddressBean.getCustomerAddress())){
				address = mCustomerAddressBean.getCustomerAddress();
			}
			if(!TextUtils.isEmpty(mCustomerAddressBean.getCustomerCity())){
				city = mCustomerAddressBean.getCustomerCity();
			}
			if(!TextUtils.isEmpty(mCustomerAddressBean.getCustomerState())){
				state = mCustomerAddressBean.getCustomerState();
			}
			if(!TextUtils.isEmpty(mCustomerAddressBean.getCustomerZipCode())){
				zipcode = mCustomerAddressBean.getCustomerZipCode();
			}
		}else{
			if(mEtAddress != null){
				address = mEtAddress.getText().toString();
			}
			if(mEtBasic != null){
				city = mEtBasic.getText().toString();
			}
			if(mEtProvince != null){
				state = mEtProvince.getText().toString();
			}
			if(mEtZipCode != null){
				zipcode = mEtZipCode.getText().toString();
			}
		}
		return ScUtils.getFormatAddressValue(mActivity, state, city, address, zipcode);
	}
	
	/**
	 * Fills the total widgets. With no rows, every total field is blanked and no amount is
	 * changed. Otherwise the amounts are summed from the rows, or taken from the stored OrderBean
	 * when isInitFromOderList is true.
	 */
	public void setTotalValue(boolean isInitFromOderList){
		if(mOrderInfo.fragListProducts == null || mOrderInfo.fragListProducts.size() == 0){
			mTvOrigianlTotalValue.setText("");
			mEtTotalDiscount.setText("");
			mTvDiscountTotalUnit.setText("");
			mEtDiscountTotalValue.setText("");
			mTvDiscountTotalValue.setText("");
			return;
		}
		mOrderInfo.originalTotalAmount = 0d;
		mOrderInfo.originaDisTotalAmount = 0d;
		if(!isInitFromOderList){
			// Only rows with priceShow and pricing data count. Example: price 10 × 3 with no
			// discount adds 30 to both sums. Price 20 × 2 with an active discount price of 15 adds
			// 40 to the original sum and 30 to the discounted one, giving 70 and 60.
			for(ProductBean spb : mOrderInfo.fragListProducts){
				if(spb.priceShow && spb.sppb != null){
					double itemOriginalTotal = CurrencyUtils.multiply(spb.initPrice, spb.quantity);
					mOrderInfo.originalTotalAmount = CurrencyUtils.add(mOrderInfo.originalTotalAmount, itemOriginalTotal);
					double itemlizedTotal = 0d;
					if(spb.discountActive){
						itemlizedTotal = CurrencyUtils.multiply(spb.sppb.getDiscountPrice(), spb.quantity);
					}else{
						itemlizedTotal = CurrencyUtils.multiply(spb.initPrice, spb.quantity);
					}
					mOrderInfo.originaDisTotalAmount = CurrencyUtils.add(mOrderInfo.originaDisTotalAmount, itemlizedTotal);
				}
			}
			// With nothing to discount, the order-wide rate falls back to 0; otherwise the kept
			// rate is applied again to the new discounted sum.
			if(mOrderInfo.originaDisTotalAmount == 0){
				mOrderInfo.totalDiscountRats = 0d;
			}
			mOrderInfo.disTotalAmount = ScUtils.getDiscountedPriceByCopy(mOrderInfo.totalDiscountRats, mOrderInfo.originaDisTotalAmount);
		}else if(mOrderInfo.order != null){
			mOrderInfo.originalTotalAmount = mOrderInfo.order.getOrderSubTotal();
			mOrderInfo.disTotalAmount = mOrderInfo.order.getOrderDiscount();
			mOrderInfo.totalDiscountRats = mOrderInfo.order.getDiscountRat();
			double percent = ScUtils.getCalPercent(mOrderInfo.totalDiscountRats);
			mOrderInfo.originaDisTotalAmount = CurrencyUtils.div(mOrderInfo.disTotalAmount, percent);
		}
		// Writing the two total edit fields fires their watchers. The same discounted amount goes
		// to both the edit field and the plain text, and setViewStatus decides which of them
		// shows.
		mTvOrigianlTotalValue.setText(mOrderInfo.currencySymbol + CurrencyUtils.getFormatCurrency(mOrderInfo.originalTotalAmount));
		mEtTotalDiscount.setText(CurrencyUtils.getFormatNumber(mOrderInfo.totalDiscountRats));
		mTvDiscountTotalUnit.setText(mOrderInfo.currencySymbol);
		mEtDiscountTotalValue.setText(CurrencyUtils.getFormatNumber(mOrderInfo.disTotalAmount));
		mTvDiscountTotalValue.setText(CurrencyUtils.getFormatCurrency(mOrderInfo.disTotalAmount));
	}
	
	/**
	 * Two-pass save. A BEFORE_CHECK_CUSTOMER flag only gathers the customer data and hands over to
	 * insertCustomerData, which calls back with SAVE or SUBMIT, possibly after a dialog; that
	 * second pass writes the order. An order without rows is never saved.
	 */
	private void doSave(int saveFlag){
		if(mOrderInfo.fragListProducts == null || mOrderInfo.fragListProducts.size() == 0){
			return;
		}
		updateWhenItemFocusChange(false);
		if(saveFlag == SaveFlag.SAVE_BEFORE_CHECK_CUSTOMER || saveFlag == SaveFlag.SUBMIT_BEFORE_CHECK_CUSTOMER){
			initCustomerInfo();
			insertCustomerData(saveFlag);
			return;
		}
		// The first save builds the OrderBean and uses orderTime in milliseconds as the creation
		// stamp; later saves only move the modification stamp.
		if(mOrderInfo.order == null){
			mOrderInfo.order = new OrderBean();
			mOrderInfo.order.setOrderId(mOrderInfo.orderId);
			mOrderInfo.order.setOrderNumber(mOrderInfo.orderNumber);
			mOrderInfo.order.setcDate(mOrderInfo.orderTime.toString());
			mOrderInfo.order.setmDate(mOrderInfo.order.getcDate());
			mOrderInfo.order.setOrderCurrency(mOrderInfo.currencyUnit);
			mOrderInfo.order.setUploaded(0);
		}else{
			mOrderInfo.order.setmDate(String.valueOf(new Date().getTime()));
		}
		// These fields are rewritten on every save from mOrderInfo. OrderTotal receives the sum
		// after item discounts. OrderDiscount receives the amount after the order-wide rate, which
		// is the value setTotalValue later reads back as disTotalAmount.
		mOrderInfo.order.setCustomerId(mOrderInfo.customerId);
		mOrderInfo.order.setCustomerInfoId("");
		mOrderInfo.order.setVendorId(0);
		mOrderInfo.order.setOrderTotal(mOrderInfo.originaDisTotalAmount);
		mOrderInfo.order.setOrderSubTotal(mOrderInfo.originalTotalAmount);
		mOrderInfo.order.setOrderTax(0f);
		mOrderInfo.order.setOrderTaxDetail("");
		mOrderInfo.order.setOrderShopping(0f);
		mOrderInfo.order.setOrderShoppingTax(0f);
		mOrderInfo.order.setCouponDiscount(0d);
		mOrderInfo.order.setCouponCode("0");
		mOrderInfo.order.setOrderDiscount(mOrderInfo.disTotalAmount);
		mOrderInfo.order.setOrderStatus("0");
		mOrderInfo.order.setShipMethod("");
		mOrderInfo.order.setCustomerNote(mOrderInfo.customerNote);
		mOrderInfo.order.setIpAddress(ScUtils.getLocalIpAddress());
		mOrderInfo.order.setCustomerName(mOrderInfo.customerName);
		mOrderInfo.order.setDiscountRat(mOrderInfo.totalDiscountRats);
		mOrderInfo.order.setSignature("");
		
		mOrderInfo.order.setAddress(mOrderInfo.customerAddress);
		mOrderInfo.order.setCity(mOrderInfo.customerCity);
		mOrderInfo.order.setState(mOrderInfo.customerProvince);
		mOrderInfo.order.setZipCode(mOrderInfo.customerZipCode);
		mOrderInfo.order.setPhone(mOrderInfo.customerPhone);
		mOrderInfo.order.setBankAccount(mOrderInfo.customerBankAccount);
		
		// New item rows get negative ids below every stored one. Example: a minimum id of 5
		// becomes -5 and the new items get -6, -7; a minimum of -3 gives -4, -5; a minimum of 0
		// gives -1.
		int minOrderItemId = ShowcaseDB.getMinOrderItemId();
		if(minOrderItemId > 0){
			minOrderItemId = 0 - minOrderItemId;
		}
		// Stored items are keyed by orderCompareKey and reused, so a product already in the order
		// updates its row instead of adding another.
		mOrderInfo.mapOrderItems = ShowcaseDB.getMapOrderItems(mOrderInfo.orderId);
		mOrderInfo.listOrderItems = new ArrayList<OrderItemBean>();
		for(ProductBean spb : mOrderInfo.fragListProducts){
			OrderItemBean oib = mOrderInfo.mapOrderItems.get(spb.orderCompareKey);
			if(oib == null){
				oib = new OrderItemBean();
				minOrderItemId--;
				oib.orderItemId = minOrderItemId;
				oib.orderId = mOrderInfo.order.getOrderId();
				oib.customerInfoId = "";
				oib.vendorId = 0;
				oib.productId = spb.getProductID();
				oib.orderItemSku = spb.getProductSKU();
				oib.orderItemName = spb.getProductName();
				oib.productItemPrice = spb.initPrice;
				if(spb.sppb != null){
				    oib.orderItemCurrency = spb.sppb.getCurrency();
				}
				oib.orderStatus = "0";
				oib.cDate = mOrderInfo.orderTime.toString();
				oib.mDate = oib.cDate;
				oib.productAttribute = "";
				// Attributes are joined with commas and no trailing comma: Red and L become
				// "Red,L".
				if(spb.orderAttributeArr != null && spb.orderAttributeArr.length > 0){
					for(int idx = 0; idx < spb.orderAttributeArr.length; idx++){
						oib.productAttribute += spb.orderAttributeArr[idx];
						if(idx != spb.orderAttributeArr.length - 1){
							oib.productAttribute += ",";
						}
					}
				}
			}else{
				oib.mDate = String.valueOf(new Date().getTime());
			}
			// Quantity and prices are refreshed for new and reused rows alike, and rows without
			// priceShow get zeros. Example: a discount price of 15 × 2 gives a final price of 15
			// and a subtotal of 30.
			oib.productQuantity = spb.quantity;
			
			oib.productFinalPrice = 0;
			oib.orderItemSubtotal = 0d;
			oib.discountRate = 0d;
			if(spb.priceShow){
    			if(spb.discountActive){
    				oib.productFinalPrice = spb.sppb.getDiscountPrice();
    				oib.orderItemSubtotal = CurrencyUtils.multiply(spb.sppb.getDiscountPrice(), spb.quantity);
    			}else{
    				oib.productFinalPrice = spb.initPrice;
    				oib.orderItemSubtotal = CurrencyUtils.multiply(spb.initPrice, spb.quantity);
    			}
    			if(spb.sppb != null){
    			    oib.discountRate = spb.sppb.getDiscountPercentage();
    			}
			}
			mOrderInfo.listOrderItems.add(oib);
		}
		
		// On success the global picks are cleared, since the order now lives in the database, and
		// the screen locks into the saved stage. The success toast shows only for a plain save,
		// not before a submit.
		boolean flag = ShowcaseDB.saveOrderInfo(mOrderInfo.order, mOrderInfo.listOrderItems);
		if(flag){
			OrderInfoBean.clearGlobalData();
			mActivity.updateCatalogInfo();
			setViewStatus(ViewFlag.SAVED);
			mOrderInfo.status = OrderInfoBean.OrderStatus.SAVED;
			synchronized (mOrderAdapter) {
				mOrderAdapter.setOrderStatus(OrderInfoBean.OrderStatus.SAVED);
				mOrderAdapter.notifyDataSetChanged();
			}
			
			if(saveFlag == SaveFlag.SAVE){
				Toast.makeText(mActivity, R.string.save_success_message, Toast.LENGTH_SHORT).show();
			}
		}else{
			mOrderInfo.status = OrderInfoBean.OrderStatus.UN_SAVED;
			Toast.makeText(mActivity, R.string.save_fail_message, Toast.LENGTH_SHORT).show();
		}
		
		// A submit goes out only after this save succeeded; demo logins get the limitation dialog
		// instead of a request.
		if(saveFlag == SaveFlag.SUBMIT && mOrderInfo.status == OrderInfoBean.OrderStatus.SAVED){
			if(ShowcaseApp.getInstance().isDemoLoginApp){
				functionLimitedFunction();
			}else{
				doSubmitOneOrder(mOrderInfo.orderId);
			}
		}
	}
	
	/**
	 * Explains the demo limitation; the positive button opens the sign-up page, and the negative
	 * one only closes the dialog.
	 */
	protected void functionLimitedFunction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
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

	private void signUpNow(){
		// Opens ServerUtils.freeTrial in whatever app handles the link.
		String url = ServerUtils.freeTrial;
		Uri uri=Uri.parse(url) ;
		Intent intent=new Intent(Intent.ACTION_VIEW,uri) ;     
		startActivity(intent);
    }
	
	/**
	 * Copies the on-screen customer into mOrderInfo: a known customer's address from the bean, a
	 * new one's from the popup fields. Popup fields that were never built leave the previous
	 * address values in place.
	 */
	private void initCustomerInfo(){
		mOrderInfo.customerId = customerId;
		mOrderInfo.customerName = mActvCustomerName.getText().toString();
		if(isOldCustomer){
			if(mCustomerAddressBean != null){
				mOrderInfo.customerAddress = mCustomerAddressBean.getCustomerAddress();
				mOrderInfo.customerCity = mCustomerAddressBean.getCustomerCity();
				mOrderInfo.customerProvince = mCustomerAddressBean.getCustomerState();
				mOrderInfo.customerZipCode = mCustomerAddressBean.getCustomerZipCode();
			}
		}else{
			if(mEtAddress != null){
				mOrderInfo.customerAddress = mEtAddress.getText().toString();
			}
			if(mEtBasic != null){
				mOrderInfo.customerCity = mEtBasic.getText().toString();
			}
			if(mEtProvince != null){
				mOrderInfo.customerProvince = mEtProvince.getText().toString();
			}
			if(mEtZipCode != null){
				mOrderInfo.customerZipCode = mEtZipCode.getText().toString();
			}
		}
	}
	
	private void insertCustomerData(int saveFlag){
		// Maps the check flag to the real save flag: SUBMIT_BEFORE_CHECK_CUSTOMER becomes SUBMIT,
		// and anything else becomes SAVE.
		int tempSaveFlag = SaveFlag.SAVE;
		if(saveFlag == SaveFlag.SAVE_BEFORE_CHECK_CUSTOMER){
			tempSaveFlag = SaveFlag.SAVE;
		}else if(saveFlag == SaveFlag.SUBMIT_BEFORE_CHECK_CUSTOMER){
			tempSaveFlag = SaveFlag.SUBMIT;
		}
		final int nowSaveFlag = tempSaveFlag;
		// With no name, or with a known customer, the order is saved at once; an unknown name
		// first prompts whether to add it as a customer.
		if(TextUtils.isEmpty(mOrderInfo.customerName)){
			doSave(nowSaveFlag);
		}else{
			if(isOldCustomer){
				doSave(nowSaveFlag);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setCancelable(false);
				builder.setMessage(tempSaveFlag == SaveFlag.SAVE?R.string.save_order_message:R.string.submit_order_message);
				builder.setTitle(R.string.new_customer);
				builder.setPositiveButton(R.string.add_y, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Order matters here. AddNewCustomerInfo sets customerId and marks the
						// customer known. setCustomerAddressBean then shows its data.
						// initCustomerDialog reloads the suggestions so the new name is listed.
						// All of this happens before the save.
						AddNewCustomerInfo();
						setCustomerAddressBean();
						initCustomerDialog();
						doSave(nowSaveFlag);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.add_n, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining still saves, keeping the typed name with whatever customerId
						// is current.
						doSave(nowSaveFlag);
					}
				}).show();
			}
		}
		
	}
	
	/**
	 * Clears the popup fields if the popup has been built; each change also reaches mOrderInfo
	 * through their watchers.
	 */
	public void clearAdressData(){
		if(mEtAddress != null){
			mEtAddress.setText("");
		}
		if(mEtBasic != null){
			mEtBasic.setText("");
		}
		if(mEtProvince != null){
			mEtProvince.setText("");
		}
		if(mEtZipCode != null){
			mEtZipCode.setText("");
		}
	}
	
	/**
	 * Sends a single order id; the progress dialog shown here is closed in submitFinished.
	 */
	public void doSubmitOneOrder(int orderId){
		ShowcaseProgressDialog.showDialg(mActivity, getResources().getString(R.string.submitting_order), 0);
		List<String> orderIdList = new ArrayList<String>();
		orderIdList.add(String.valueOf(orderId));
		SubmitOrderApi api = new SubmitOrderApi(orderIdList);
		api.setSubmitOrderListener(OrderFragment.this);
		api.sendRequest();
	}
	
	/**
	 * Handles the server reply. HTTP 200 with status 200 and at least one result marks the order
	 * submitted, updates the stored rows and reloads the order list. A 200/200 reply with no
	 * results only closes the progress dialog. Status 101 offers logout, response code 201 shows
	 * the offline message, and anything else shows a generic failure alert.
	 */
	@Override
	public void submitFinished(SubmitOrderApi.SubmitResultBean bean) {
		ShowcaseProgressDialog.dissmissDialog();
		if(bean.responseCode == 200){
			if(bean.status == 200){
				List<SubmitOrderApi.ResultOrderBean> list = bean.resultOrderList;
				if(list != null && list.size() > 0){
					setViewStatus(ViewFlag.SUBMITTED);
					ShowcaseDB.updateOrderAndOrderItem(list);
					mActivity.reloadOrderList();
					WidgetUtils.showAlertDialog(mActivity, getString(R.string.order_submit_finish), getString(R.string.order_submit_success));
				}
			}else if(bean.status == 101){
				errorOccurWhenSync(getActivity(), getString(R.string.order_submit_failed), getString(R.string.E101));
			}else{
				WidgetUtils.showAlertDialog(mActivity, getString(R.string.notification), getString(R.string.order_submit_failed));
			}
		}else if(bean.responseCode == 201){
			WidgetUtils.showAlertDialog(getActivity(), getString(R.string.order_submit_failed), getActivity().getResources().getString(R.string.off_line_mode_sync_message));
		}else{
			if(bean.status == 101){
				errorOccurWhenSync(getActivity(), getString(R.string.order_submit_failed), getString(R.string.E101));
			}else{
				WidgetUtils.showAlertDialog(mActivity, getString(R.string.notification), getString(R.string.order_submit_failed));
			}
		}
	}
	
	/**
	 * Stores the typed name as a customer, then moves it to a negative id: -10 when the smallest
	 * id is 0 or more, otherwise one below it, so a smallest id of -12 gives -13. Only the
	 * address, city, state and zip attributes are written, matched by field name.
	 */
	public void AddNewCustomerInfo(){
		int oldCustomerId = ShowcaseDB.addNewCustomer(mOrderInfo.customerName, false);
		int minCustomerId = ShowcaseDB.getMinCustomerId();
		int newCustomerId = minCustomerId >= 0?-10:(minCustomerId-1);
		ShowcaseDB.updateCustomer(oldCustomerId, newCustomerId);
		List<CustomerAttrBean> listCustomerAttrs = new ArrayList<CustomerAttrBean>();
		for(CustomerAttrFieldBean cfb : ScUtils.listCustomerFields){
			CustomerAttrBean customerAttr = new CustomerAttrBean();
			if("Address".equals(cfb.getAttributeName())){
				customerAttr.setAttributeFieldsId(cfb.getAttributeFieldsId());
				customerAttr.setAttributeValue(mOrderInfo.customerAddress);
				customerAttr.setCustomerId(newCustomerId);
				listCustomerAttrs.add(customerAttr);
			}else if("City".equals(cfb.getAttributeName())){
				customerAttr.setAttributeFieldsId(cfb.getAttributeFieldsId());
				customerAttr.setAttributeValue(mOrderInfo.customerCity);
				customerAttr.setCustomerId(newCustomerId);
				listCustomerAttrs.add(customerAttr);
			}else if("State/Province/Region".equals(cfb.getAttributeName())){
				customerAttr.setAttributeFieldsId(cfb.getAttributeFieldsId());
				customerAttr.setAttributeValue(mOrderInfo.customerProvince);
				customerAttr.setCustomerId(newCustomerId);
				listCustomerAttrs.add(customerAttr);
			}else if("Zip Code".equals(cfb.getAttributeName())){
				customerAttr.setAttributeFieldsId(cfb.getAttributeFieldsId());
				customerAttr.setAttributeValue(mOrderInfo.customerZipCode);
				customerAttr.setCustomerId(newCustomerId);
				listCustomerAttrs.add(customerAttr);
			}
		}
		ShowcaseDB.addNewCustomerAttribute(listCustomerAttrs);
		mActivity.updateCustomerModule();
		// From here on the customer counts as known, so getAddressValue and initCustomerInfo read
		// the bean.
		customerId = newCustomerId;
		mOrderInfo.customerId = newCustomerId;
		isOldCustomer = true;
	}
	
	public List<CustomerBean> getCustomers(){
		// The show-all flag is stored per company id. When it is on, the list from the database is
		// returned as it is, hidden customers included.
		String currentKey = ShowcaseApp.LoginInfo.COMPANY_ID + "&" + "SHOW_ALL_CUSTOMER";
		String type = Boolean.class.getName() + ".showallcustomer";
		boolean showAllFlag = (Boolean) PreferenceHelper.getFromSharedPreferences(currentKey, type);//是否显示所有的客户，即包含隐藏的客户
		List<CustomerBean> listAllCustomers = ShowcaseDB.getAllCustomer(Consts.GetCustomer.SHOWCASE_CUSTOMER_GET_ALL);//所有的客户信息（包含隐藏的）
		List<CustomerBean> listNeededcustomers = new ArrayList<CustomerBean>();
		if(showAllFlag){//显示所有的客户
			listNeededcustomers = listAllCustomers;
		}else{
			for(CustomerBean scb : listAllCustomers){
				if(scb.getHidden() == 0){//是否隐藏，1表示隐藏，0表示不隐藏
					listNeededcustomers.add(scb);
				}
			}
		}
		return listNeededcustomers;
	}
	
	//添加客户姓名的下拉自动匹配
	public void initCustomerDialog(){
		// Rebuilds the suggestion adapter from getCustomers on each call, so customers added since
		// the last call are listed.
		List<CustomerBean> listCustomers = getCustomers();
		for(CustomerBean scb :listCustomers){
			Log.i("Customers", "=====>>>" + scb.getCustomerName());
		}
		Log.i("Customers", "");
		Log.i("Customers", "");
		Log.i("Customers", "");
		Log.i("Customers", "");
		CustomerAutoSearchAdapter casAdapter = new CustomerAutoSearchAdapter(mActivity, listCustomers, 1);
		casAdapter.setOnSearchEventListener(new CustomerAutoSearchAdapter.listviewOnClickListener() {
			@Override
			public void doSearch(int customerId) {
				// Runs when a suggestion is picked. Setting the name runs the name watcher, which
				// marks the customer known when the name appears in getCustomers.
				boolean isDefault = false;
				OrderFragment.this.customerId = customerId;
				CustomerBean nowScb = ShowcaseDB.getCustomerInfoById(String.valueOf(customerId));
				mActvCustomerName.setText(nowScb.getCustomerName());
				List<CustomerAddressBean> listScabs = ShowcaseDB.getCustomerAddressById(String.valueOf(customerId));
				if(listScabs != null){
					// The first address flagged as default becomes the bean, and only phone and
					// bank account are then read from the attributes. Without a default address,
					// the current bean is filled in place from the attribute fields, accepting
					// either State/Province/Region or State for the state.
					for(CustomerAddressBean scab : listScabs){
						if(scab.getIsDefault() == 1){
							isDefault = true;
							mCustomerAddressBean = scab;
							break;
						}
					}
				}
				if(isDefault){
					if(ScUtils.listCustomerFields != null){
						for(CustomerAttrFieldBean cfb : ScUtils.listCustomerFields){
							List<CustomerAttrBean> attributeBeans = ShowcaseDB.getCustomerAttributeById(
									String.valueOf(customerId), String.valueOf(cfb.getAttributeFieldsId()));
							// A field with no stored attribute yields an empty string.
							String value = "";
							if(attributeBeans != null && attributeBeans.size() > 0){
								value = attributeBeans.get(0).getAttributeValue();
							}
							if("Phone".equals(cfb.getAttributeName())){
								mOrderInfo.customerPhone = value;
							}else if("Bank Account".equals(cfb.getAttributeName())){
								mOrderInfo.customerBankAccount = value;
							}
						}
					}
				}else{
					if(ScUtils.listCustomerFields != null){
						for(CustomerAttrFieldBean cfb : ScUtils.listCustomerFields){
							List<CustomerAttrBean> attributeBeans = ShowcaseDB.getCustomerAttributeById(
									String.valueOf(customerId), String.valueOf(cfb.getAttributeFieldsId()));
							String value = "";
							if(attributeBeans != null && attributeBeans.size() > 0){
								value = attributeBeans.get(0).getAttributeValue();
							}
							if("Address".equals(cfb.getAttributeName())){
								mCustomerAddressBean.setCustomerAddress(value);
							}else if("City".equals(cfb.getAttributeName())){
								mCustomerAddressBean.setCustomerCity(value);
							}else if("State/Province/Region".equals(cfb.getAttributeName()) || "State".equals(cfb.getAttributeName())){
								mCustomerAddressBean.setCustomerState(value);
							}else if("Zip Code".equals(cfb.getAttributeName())){
								mCustomerAddressBean.setCustomerZipCode(value);
							}else if("Phone".equals(cfb.getAttributeName())){
								mOrderInfo.customerPhone = value;
							}else if("Bank Account".equals(cfb.getAttributeName())){
								mOrderInfo.customerBankAccount = value;
							}else if("Active".equals(cfb.getAttributeName())){
								mOrderInfo.customerActive = value;
							}
						}
					}
				}
				// Closes the list, shows the chosen address and moves the cursor to the end of the
				// name.
				mActvCustomerName.dismissDropDown();
				mTvAddress.setText(getAddressValue());
				CharSequence customerNameText = mActvCustomerName.getText();
				if(customerNameText instanceof Spannable){
					Spannable spanText = (Spannable)customerNameText;
					Selection.setSelection(spanText, customerNameText.length());
				}
			}
		});
		mActvCustomerName.setAdapter(casAdapter);
	}
	
	/**
	 * Shows the address popup below parentview. Each call rebinds the four popup fields and adds a
	 * watcher to each of them. When the popup is reused, the fresh inflation is dropped and the
	 * fields are taken from the popup's own view, so repeated opens stack watchers that all write
	 * the same value.
	 */
	private void showAddressDialog(View parentview){
		View view = mLayoutInflater.inflate(R.layout.customer_address_popupwindow, null);
		mPopAddressTitle = (TextView) view.findViewById(R.id.secondAddressTV);
		mEtAddress = (EditText) view.findViewById(R.id.secondAddressET);
		mEtAddress.addTextChangedListener(new MyTextWatcher(mEtAddress.getId()));
		mPopBasicTitle = (TextView) view.findViewById(R.id.secondBasicTV);
		mEtBasic = (EditText) view.findViewById(R.id.secondBasicET);
		mEtBasic.addTextChangedListener(new MyTextWatcher(mEtBasic.getId()));
		mPopProvinceTitle = (TextView) view.findViewById(R.id.secondProvinceTV);
		mEtProvince = (EditText) view.findViewById(R.id.secondProvinceET);
		mEtProvince.addTextChangedListener(new MyTextWatcher(mEtProvince.getId()));
		mPopZipCodeTitle = (TextView) view.findViewById(R.id.secondZipTV);
		mEtZipCode = (EditText) view.findViewById(R.id.secondZipET);
		mEtZipCode.addTextChangedListener(new MyTextWatcher(mEtZipCode.getId()));
		if(popupWindow==null){
		    // Fixed width of 650 pixels; the height fits the content.
		    popupWindow = new PopupWindow(view, 650, ViewGroup.LayoutParams.WRAP_CONTENT);
		    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					Log.e("popupWindow=========", "" + isOldCustomer);
					// For a new customer, closing the popup shows the typed address in the address
					// view.
					if(!isOldCustomer){
						mTvAddress.setText(getAddressValue());
					}
				}
			});
			popupWindow.setFocusable(true);
		    popupWindow.setOutsideTouchable(true);
		    // A non-null background lets taps outside the popup close it on older Android
		    // releases.
		    popupWindow.setBackgroundDrawable(new BitmapDrawable());
		    popupWindow.showAsDropDown(parentview, 0, 0);
			popupWindow.update();
		}else{
			popupWindow.showAsDropDown(parentview, 0, 0);
			if(popupWindow.getContentView() != null){
				mPopAddressTitle = (TextView) popupWindow.getContentView().findViewById(R.id.secondAddressTV);
				mEtAddress = (EditText) popupWindow.getContentView().findViewById(R.id.secondAddressET);
				mEtAddress.addTextChangedListener(new MyTextWatcher(mEtAddress.getId()));
				mPopBasicTitle = (TextView) popupWindow.getContentView().findViewById(R.id.secondBasicTV);
				mEtBasic = (EditText) popupWindow.getContentView().findViewById(R.id.secondBasicET);
				mEtBasic.addTextChangedListener(new MyTextWatcher(mEtBasic.getId()));
				mPopProvinceTitle = (TextView) popupWindow.getContentView().findViewById(R.id.secondProvinceTV);
				mEtProvince = (EditText) popupWindow.getContentView().findViewById(R.id.secondProvinceET);
				mEtProvince.addTextChangedListener(new MyTextWatcher(mEtProvince.getId()));
				mPopZipCodeTitle = (TextView) popupWindow.getContentView().findViewById(R.id.secondZipTV);
				mEtZipCode = (EditText) popupWindow.getContentView().findViewById(R.id.secondZipET);
				mEtZipCode.addTextChangedListener(new MyTextWatcher(mEtZipCode.getId()));
			}
			popupWindow.update();   
		}
	}
	
	public void editCustomerInfo(int customerId, String customerName){
		ShowcaseDB.updateCustomerInfoByID(customerName, false, customerId);
	}
	
	/**
	 * Shows the delete popup above the row unless the order is submitted. The offset is the row
	 * height plus half the popup's 60-pixel height, so an 80-pixel row gives -110.
	 */
	public void showDeletePop(View v, int pos) {
		if(mOrderInfo.status != OrderInfoBean.OrderStatus.SUBMITTED){
			PopupWindow pop = makeDeletePopupWindow(v, pos);
			pop.showAsDropDown(v, 0, -v.getHeight() - pop.getHeight()/2);
		}
	}

	/**
	 * Builds a 150×60 popup with only the delete action visible.
	 */
	private PopupWindow makeDeletePopupWindow(View view, final int pos) {
		View popView = LayoutInflater.from(mActivity).inflate(R.layout.view_order_list_copy_delete, null);
		final PopupWindow pWindow = new PopupWindow(mActivity);
		pWindow.setTouchable(true);
		pWindow.setWidth(150);
		pWindow.setHeight(60);
		pWindow.setContentView(popView);
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		pWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.transparent));
		TextView tvCopy = (TextView) popView.findViewById(R.id.tvCopy);
		tvCopy.setVisibility(View.GONE);
		TextView tvDelete = (TextView) popView.findViewById(R.id.tvDelete);
		tvDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A position past the end of the list is ignored. Stored orders in the
				// UN_SUBMITTED or SAVED stage also lose the item's database row, or the whole
				// order when the last row goes; in other stages only memory changes.
				if(pos < mOrderInfo.fragListProducts.size()){
					ProductBean spb = mOrderInfo.fragListProducts.get(pos);
					mOrderInfo.fragListProducts.remove(pos);
					// Item rows are reloaded so the removed product's stored row can be found by
					// orderCompareKey.
					mOrderInfo.mapOrderItems = ShowcaseDB.getMapOrderItems(mOrderInfo.orderId);

					OrderItemBean oib = mOrderInfo.mapOrderItems.get(spb.orderCompareKey);
					if(mOrderInfo.status == OrderInfoBean.OrderStatus.UN_SUBMITTED || mOrderInfo.status == OrderInfoBean.OrderStatus.SAVED){
						if(mOrderInfo.fragListProducts == null || mOrderInfo.fragListProducts.size() == 0){
							ShowcaseDB.deleteOrderInfo(mOrderInfo.orderId);
						}else{
							if(oib != null){
								ShowcaseDB.deleteOrderItemInfo(oib.orderItemId);
							}
						}
					}
					if(oib != null){
						mOrderInfo.mapOrderItems.remove(spb.orderCompareKey);
					}
					synchronized (mOrderAdapter) {
						mOrderAdapter.setListProducts(mOrderInfo.fragListProducts);
						mOrderAdapter.notifyDataSetChanged();
					}
					if(mOrderInfo.fragListProducts == null || mOrderInfo.fragListProducts.size() == 0){
						setViewStatus(ViewFlag.START);
					}
					// goods should be deleted from globle data
					if(OrderInfoBean.globalListProducts != null && OrderInfoBean.globalListProducts.size() > pos){
						OrderInfoBean.globalListProducts.remove(pos);
					}
					
					// related quantity informaiton also should be updated in globe data
					Long oldQuantity = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
					Long nowQuantity = 0l;
					if(oldQuantity != null){
						nowQuantity = oldQuantity - spb.quantity;
					}
					
					if(nowQuantity > 0){
						OrderInfoBean.globalMapProductQuntity.put(spb.getProductID(), nowQuantity);
					}else{
						OrderInfoBean.globalMapProductQuntity.remove(spb.getProductID());
					}
					if(OrderInfoBean.globalMapProductQuntity.size() == 0){
						OrderInfoBean.clearGlobalData();
					}
					// update the catelog information
					mActivity.updateCatalogInfo();
					setTotalValue(false);
				}
				pWindow.dismiss();
			}
		});
		return pWindow;
	}
	
	/**
	 * Opens the detail screen with a new ProductBean built from the row rather than the list
	 * element itself; changes come back through initOrderFromItemDetail, which reloads the rows
	 * from the global list.
	 */
	public void showProductDetail(int pos) {
		if(mOrderInfo.fragListProducts.size() != 0 && pos < mOrderInfo.fragListProducts.size()){
			ProductBean tempSpb = mOrderInfo.fragListProducts.get(pos);
			if(tempSpb != null){
				ProductBean spb = new ProductBean(tempSpb);
				MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER_ITEM_DETAIL;
				mActivity.showOrderItemDetail(spb, pos, mOrderInfo.status);
			}
		}
	}

	/**
	 * Records a pending item edit; nothing is computed until updateWhenItemFocusChange runs.
	 */
	public void setItemValue(boolean isDoCal, EditText etTextChanged, int pos, View itemV){
		mDoItemCal = isDoCal;
		mEtItemChanged = etTextChanged;
		mItemPos = pos;
		mFocusedItemView = itemV;
	}
	
	/**
	 * Commit point for pending edits, called from clicks, touches, saves and PDF export. The
	 * keyboard is hidden unless focusEdit is true. A pending item edit wins over a pending total
	 * edit: the typed total is dropped, and setTotalValue rewrites both total fields from the kept
	 * rate.
	 */
	public void updateWhenItemFocusChange(boolean focusEdit){
		boolean hasUpdateTotalByItem = false;
		if(!focusEdit){
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(mActivity.getCurrentFocus() != null){
				imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
			}
		}
		if(mDoItemCal){
			mDoItemCal = false;
			hasUpdateTotalByItem = true;
			updateWhenFocusChange(mFocusedItemView, mEtItemChanged, mItemPos);
		}
		if(hasUpdateTotalByItem){
			mDoTotalCal = false;
		}else if(mDoTotalCal){
			mDoTotalCal = false;
			System.out.println("=========you can do total discount calculate at here ==============");
			calculateTotal();
		}
	}
	
	/**
	 * Applies one typed value to row pos and redraws that row's fields, found by tag with the
	 * position appended. The update is skipped for saved and submitted orders, an empty list, a
	 * missing row view or any missing tagged field.
	 */
	public void updateWhenFocusChange(View itemView, EditText et, int pos){
		if(mOrderInfo.status == OrderInfoBean.OrderStatus.SAVED || 
				mOrderInfo.status == OrderInfoBean.OrderStatus.SUBMITTED || 
				mOrderInfo.fragListProducts.size() == 0 || 
				itemView == null){
			return;
		}
		Log.i("error111", "======mOrderInfo.fragListProducts======>>>>" + mOrderInfo.fragListProducts.size() + "---" + pos);
		ProductBean spb = mOrderInfo.fragListProducts.get(pos);
		if(spb == null){
			return;
		}
		EditText etCount = (EditText) itemView.findViewWithTag("etCount_" + pos);
		TextView tvCount = (TextView) itemView.findViewWithTag("tvCount_" + pos);
		EditText etDiscount = (EditText) itemView.findViewWithTag("etDiscount_" + pos);
		TextView tvDiscount = (TextView) itemView.findViewWithTag("tvDiscount_" + pos);
		EditText etDiscountPrice = (EditText) itemView.findViewWithTag("etDiscountPrice_" + pos);
		TextView tvDiscountPrice = (TextView) itemView.findViewWithTag("tvDiscountPrice_" + pos);
		TextView tvItemizedTotal = (TextView) itemView.findViewWithTag("tvItemizedTotal_" + pos);
		
		if(tvItemizedTotal == null || etDiscountPrice == null || tvDiscountPrice == null || 
				etDiscount == null || tvDiscount == null || etCount == null || tvCount == null){
			return;
		}
		String newText = et.getText().toString();
		// An empty field counts as 0.
		if(TextUtils.isEmpty(newText)){
			newText = "0";
		}
		if(("etCount_" + pos).equals(et.getTag().toString())){//Count发生改变
			// A quantity of exactly "0" becomes 1.
			if("0".equals(newText)){
				newText = "1";
			}
			spb.quantity = Long.valueOf(newText);
			etCount.setText(newText);
			tvCount.setText(newText);
		}else if(("etDiscount_" + pos).equals(et.getTag().toString())){//折扣发生改变
			// Editing the rate makes the discount price active for this row. The rate is clamped
			// to 0..100 and forced to 0 when the price is 0, so 120 becomes 100 and -5 becomes 0.
			spb.discountActive = true;
			double thusDiscount = Double.valueOf(newText);
			if(thusDiscount >= 100){
				thusDiscount = 100d;
			}
			if(spb.initPrice == 0 || thusDiscount < 0 ){
				thusDiscount = 0d;
			}
			if(spb.sppb != null){
				spb.sppb.setDiscountPercentage(thusDiscount);
				double discountedPrice = ScUtils.getDiscountedPriceByCopy(thusDiscount, spb.initPrice);
				spb.sppb.setDiscountPrice(discountedPrice);
				etDiscount.setText(CurrencyUtils.getFormatNumber(thusDiscount));
				tvDiscount.setText(CurrencyUtils.getFormatCurrency(thusDiscount));
				etDiscountPrice.setText(CurrencyUtils.getFormatNumber(discountedPrice));
				tvDiscountPrice.setText(CurrencyUtils.getFormatCurrency(discountedPrice));
			}
		}else if(("etDiscountPrice_" + pos).equals(et.getTag().toString())){//折扣后价格发生改变
			// Editing the discount price also makes it active. It is clamped to 0..initPrice, so a
			// price of 20 with 25 typed gives 20, and the rate is derived from it.
			spb.discountActive = true;
			double thusDiscountPrice = Double.valueOf(newText);
			if(thusDiscountPrice > spb.initPrice){
				thusDiscountPrice = spb.initPrice;
			}
			if(thusDiscountPrice < 0 ){
				thusDiscountPrice = 0d;
			}
			if(spb.sppb != null){
				spb.sppb.setDiscountPrice(thusDiscountPrice);
				double discount = ScUtils.getDiscountByCopy(thusDiscountPrice, spb.initPrice);
				spb.sppb.setDiscountPercentage(discount);
				etDiscount.setText(CurrencyUtils.getFormatNumber(discount));
				tvDiscount.setText(CurrencyUtils.getFormatCurrency(discount));
				etDiscountPrice.setText(CurrencyUtils.getFormatNumber(thusDiscountPrice));
				tvDiscountPrice.setText(CurrencyUtils.getFormatCurrency(thusDiscountPrice));
			}
		}
		//当Count 、折扣、折扣后价格发生改变刷新价格、折扣、折扣后价格的数据 同时更新 折扣总额 折扣率、有效订货额。
		double itemlizedTotal = 0d;
		// The itemized total uses the discount price once it is active: quantity 3 at 15 gives 45.
		if(spb.priceShow && spb.sppb != null){
			if(spb.discountActive){
				itemlizedTotal = CurrencyUtils.multiply(spb.quantity, spb.sppb.getDiscountPrice());
			}else{
				itemlizedTotal = CurrencyUtils.multiply(spb.quantity, spb.initPrice);
			}
		}
		tvItemizedTotal.setText(mOrderInfo.currencySymbol + CurrencyUtils.getFormatCurrency(itemlizedTotal));
		// The row is put back at the same position, and mirrored into the global list only while
		// globalOrderInited is set.
		mOrderInfo.fragListProducts.remove(pos);
		mOrderInfo.fragListProducts.add(pos, spb);
		if(OrderInfoBean.globalOrderInited){
			OrderInfoBean.globalListProducts.remove(pos);
			OrderInfoBean.globalListProducts.add(pos, spb);
		}
		setTotalValue(false);
	}
	
	/**
	 * Applies the last changed order-wide field, and leaves an empty field alone. A rate of 100 or
	 * more is capped at 100, and the amount is derived from the pre-rate sum. An amount at or
	 * above that sum is capped to it, so a sum of 60 with 75 typed gives 60, and the rate is
	 * derived from the amount.
	 */
	private void calculateTotal(){
		if(mOrderInfo == null || mEtFocusedTotal == null){
			return;
		}
		if(mEtFocusedTotal.getId() == mEtTotalDiscount.getId()){
			String newText = mEtTotalDiscount.getText().toString();
			if(TextUtils.isEmpty(newText)){
				return;
			}
			if(Double.valueOf(newText) >= 100){
				newText = String.valueOf(100d);
			}
			if(TextUtils.isEmpty(newText)){
				newText = "0";
			}
			mOrderInfo.totalDiscountRats = Double.valueOf(newText);
			mOrderInfo.disTotalAmount = ScUtils.getDiscountedPriceByCopy(mOrderInfo.totalDiscountRats, mOrderInfo.originaDisTotalAmount);
			mEtTotalDiscount.setText(CurrencyUtils.getFormatNumber(mOrderInfo.totalDiscountRats));
			mEtDiscountTotalValue.setText(CurrencyUtils.getFormatNumber(mOrderInfo.disTotalAmount));
			mTvDiscountTotalValue.setText(CurrencyUtils.getFormatCurrency(mOrderInfo.disTotalAmount));
		}else if(mEtFocusedTotal.getId() == mEtDiscountTotalValue.getId()){
			String newText = mEtDiscountTotalValue.getText().toString();
			if(TextUtils.isEmpty(newText)){
				return;
			}
			if(TextUtils.isEmpty(newText)){
				newText = "0";
			}
			if(Double.valueOf(newText) >= mOrderInfo.originaDisTotalAmount){
				newText = String.valueOf(mOrderInfo.originaDisTotalAmount);
			}
			mOrderInfo.disTotalAmount = Double.valueOf(newText);
			mOrderInfo.totalDiscountRats = ScUtils.getDiscountByCopy(mOrderInfo.disTotalAmount, mOrderInfo.originaDisTotalAmount);
			mEtTotalDiscount.setText(CurrencyUtils.getFormatNumber(mOrderInfo.totalDiscountRats));
			mEtDiscountTotalValue.setText(CurrencyUtils.getFormatNumber(mOrderInfo.disTotalAmount));
			mTvDiscountTotalValue.setText(CurrencyUtils.getFormatCurrency(mOrderInfo.disTotalAmount));
		}
	}
	
	/**
	 * Sets what can be edited and which buttons show for a stage. With no order or no rows,
	 * everything is locked whatever the stage. NEW and EIDT open the customer, note and footer for
	 * editing; ORDER_LIST_ITEM_CLICKED, SAVED and SUBMITTED lock them.
	 */
	private void setViewStatus(int initActive){
		mActvCustomerName.setThreshold(1000);
		if(mOrderInfo == null || mOrderInfo.fragListProducts.size() == 0){
			ScUtils.setViewEnable(mEtNote, false);
			mEtNote.setHint("");
			mEtNote.setBackgroundResource(R.color.no_background);
			ScUtils.setViewEnable(mActvCustomerName, false);
			mActvCustomerName.setBackgroundResource(R.color.no_background);
			ScUtils.setViewEnable(mTvAddress, false);
			mTvAddress.setBackgroundResource(R.color.no_background);
			if(mOrderAdapter.getListProducts() != null){
				mOrderAdapter.setListProducts(null);
				mOrderAdapter.notifyDataSetChanged();
			}
			if(mLvFooterView.getVisibility() == View.GONE){
				mLvFooterView.setVisibility(View.VISIBLE);
			}
			mTvOrigianlTotalValue.setText("");
			
			if(mLlTotalDiscount.getVisibility() == View.VISIBLE){
				mLlTotalDiscount.setVisibility(View.GONE);
			}
			mTvDiscountTotalUnit.setText("");
			mTvDiscountTotalValue.setText("");
			mEtDiscountTotalValue.setText("");
			if(mTvDiscountTotalValue.getVisibility() == View.GONE){
				mTvDiscountTotalValue.setVisibility(View.VISIBLE);
			}
			if(mEtDiscountTotalValue.getVisibility() == View.VISIBLE){
				mEtDiscountTotalValue.setVisibility(View.GONE);
			}
			
			mBtnSaveOrEdit.setText(R.string.save);
			ScUtils.setViewEnable(mBtnSaveOrEdit, false);
			ScUtils.setViewEnable(mBtnSubmit, false);
			ScUtils.setViewEnable(mBtnViewInPdf, false);
			return;
		}
		if(initActive == ViewFlag.NEW){
			ScUtils.setViewEnable(mEtNote, true);
			mEtNote.setHint(R.string.note_hint);
			mEtNote.setBackgroundResource(R.drawable.login_input_off);
			ScUtils.setViewEnable(mActvCustomerName, true);
			mActvCustomerName.setBackgroundResource(R.drawable.login_input_off);
			ScUtils.setViewEnable(mTvAddress, true);
			mTvAddress.setBackgroundResource(R.drawable.login_input_off);
			if(mLvFooterView.getVisibility() == View.GONE){
				mLvFooterView.setVisibility(View.VISIBLE);
			}
			
			// The user's modify setting picks the total widgets: "0" shows the plain discounted
			// total, "1" shows the editable rate and amount, and any other value leaves visibility
			// as it was.
			if("0".equals(ScUtils.userModifyConfigBean.getDesc())){
				if(mLlTotalDiscount.getVisibility() == View.VISIBLE){
					mLlTotalDiscount.setVisibility(View.GONE);
				}
				if(mEtDiscountTotalValue.getVisibility() == View.VISIBLE){
					mEtDiscountTotalValue.setVisibility(View.GONE);
				}
				if(mTvDiscountTotalValue.getVisibility() == View.GONE){
					mTvDiscountTotalValue.setVisibility(View.VISIBLE);
				}
			}else if("1".equals(ScUtils.userModifyConfigBean.getDesc())){
				if(mLlTotalDiscount.getVisibility() == View.GONE){
					mLlTotalDiscount.setVisibility(View.VISIBLE);
				}
				if(mEtDiscountTotalValue.getVisibility() == View.GONE){
					mEtDiscountTotalValue.setVisibility(View.VISIBLE);
				}
				if(mTvDiscountTotalValue.getVisibility() == View.VISIBLE){
					mTvDiscountTotalValue.setVisibility(View.GONE);
				}
			}
			
			mBtnSaveOrEdit.setText(R.string.save);
			ScUtils.setViewEnable(mBtnSaveOrEdit, true);
			if(mBtnSaveOrEdit.getVisibility() == View.INVISIBLE){
				mBtnSaveOrEdit.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(mActvCustomerName.getText().toString())){
				ScUtils.setViewEnable(mBtnSubmit, false);
			}else{
				ScUtils.setViewEnable(mBtnSubmit, true);
			}
			if(mBtnSubmit.getVisibility() == View.INVISIBLE){
				mBtnSubmit.setVisibility(View.VISIBLE);
			}
			ScUtils.setViewEnable(mBtnViewInPdf, true);
		}else if(initActive == ViewFlag.ORDER_LIST_ITEM_CLICKED){
			ScUtils.setViewEnable(mEtNote, false);
			mEtNote.setHint("");
			mEtNote.setBackgroundResource(R.color.no_background);
			ScUtils.setViewEnable(mActvCustomerName, false);
			mActvCustomerName.setBackgroundResource(R.color.no_background);
			ScUtils.setViewEnable(mTvAddress, false);
			mTvAddress.setBackgroundResource(R.color.no_background);
			if(mLvFooterView.getVisibility() == View.VISIBLE){
				mLvFooterView.setVisibility(View.GONE);
			}
			if(mLlTotalDiscount.getVisibility() == View.VISIBLE){
				mLlTotalDiscount.setVisibility(View.GONE);
			}
			if(mEtDiscountTotalValue.getVisibility() == View.VISIBLE){
				mEtDiscountTotalValue.setVisibility(View.GONE);
			}
			if(mTvDiscountTotalValue.getVisibility() == View.GONE){
				mTvDiscountTotalValue.setVisibility(View.VISIBLE);
			}
			// For a stored order, the buttons follow its status: a submitted order hides both, and
			// UN_SUBMITTED offers Edit and Submit; other statuses keep the previous button state.
			if(mOrderInfo.status == OrderInfoBean.OrderStatus.SUBMITTED){
				if(mBtnSaveOrEdit.getVisibility() == View.VISIBLE){
					mBtnSaveOrEdit.setVisibility(View.INVISIBLE);
				}
				if(mBtnSubmit.getVisibility() == View.VISIBLE){
					mBtnSubmit.setVisibility(View.INVISIBLE);
				}
			}else if(mOrderInfo.status == OrderInfoBean.OrderStatus.UN_SUBMITTED){
				mBtnSaveOrEdit.setText(R.string.edit);
				ScUtils.setViewEnable(mBtnSaveOrEdit, true);
				if(mBtnSaveOrEdit.getVisibility() == View.INVISIBLE){
					mBtnSaveOrEdit.setVisibility(View.VISIBLE);
				}
				if(mBtnSubmit.getVisibility() == View.INVISIBLE){
					mBtnSubmit.setVisibility(View.VISIBLE);
				}
			}
			
			ScUtils.setViewEnable(mBtnViewInPdf, true);
	 
			// Submit stays disabled without a customer name in every stage that shows the button.
			if(TextUtils.isEmpty(mActvCustomerName.getText().toString())){
				ScUtils.setViewEnable(mBtnSubmit, false);
			}
		}else if(initActive == ViewFlag.EIDT){
			ScUtils.setViewEnable(mEtNote, true);
			mEtNote.setHint(R.string.note_hint);
			mEtNote.setBackgroundResource(R.drawable.login_input_off);
			ScUtils.setViewEnable(mActvCustomerName, true);
			mActvCustomerName.setBackgroundResource(R.drawable.login_input_off);
			ScUtils.setViewEnable(mTvAddress, true);
			mTvAddress.setBackgroundResource(R.drawable.login_input_off);
			if(mLvFooterView.getVisibility() == View.GONE){
				mLvFooterView.setVisibility(View.VISIBLE);
			}
			
			System.out.println("=====modify power===>>>>" + ScUtils.userModifyConfigBean.getDesc());
			if("0".equals(ScUtils.userModifyConfigBean.getDesc())){
				if(mLlTotalDiscount.getVisibility() == View.VISIBLE){
					mLlTotalDiscount.setVisibility(View.GONE);
				}
				if(mEtDiscountTotalValue.getVisibility() == View.VISIBLE){
					mEtDiscountTotalValue.setVisibility(View.GONE);
				}
				if(mTvDiscountTotalValue.getVisibility() == View.GONE){
					mTvDiscountTotalValue.setVisibility(View.VISIBLE);
				}
			}else if("1".equals(ScUtils.userModifyConfigBean.getDesc())){
				if(mLlTotalDiscount.getVisibility() == View.GONE){
					mLlTotalDiscount.setVisibility(View.VISIBLE);
				}
				if(mEtDiscountTotalValue.getVisibility() == View.GONE){
					mEtDiscountTotalValue.setVisibility(View.VISIBLE);
				}
				if(mTvDiscountTotalValue.getVisibility() == View.VISIBLE){
					mTvDiscountTotalValue.setVisibility(View.GONE);
				}
			}
			
			ScUtils.setViewEnable(mBtnSaveOrEdit, true);
			mBtnSaveOrEdit.setText(R.string.save);
			if(mBtnSaveOrEdit.getVisibility() == View.INVISIBLE){
				mBtnSaveOrEdit.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(mActvCustomerName.getText().toString())){
				ScUtils.setViewEnable(mBtnSubmit, false);
			}else{
				ScUtils.setViewEnable(mBtnSubmit, true);
			}
			if(mBtnSubmit.getVisibility() == View.INVISIBLE){
				mBtnSubmit.setVisibility(View.VISIBLE);
			}
			ScUtils.setViewEnable(mBtnViewInPdf, true);
		}else if(initActive == ViewFlag.SAVED){
			ScUtils.setViewEnable(mEtNote, false);
			mEtNote.setHint("");
			mEtNote.setBackgroundResource(R.color.no_background);
			ScUtils.setViewEnable(mActvCustomerName, false);
			mActvCustomerName.setBackgroundResource(R.color.no_background);
			ScUtils.setViewEnable(mTvAddress, false);
			mTvAddress.setBackgroundResource(R.color.no_background);
			if(mLvFooterView.getVisibility() == View.VISIBLE){
				mLvFooterView.setVisibility(View.GONE);
			}
			if(mLlTotalDiscount.getVisibility() == View.VISIBLE){
				mLlTotalDiscount.setVisibility(View.GONE);
			}
			if(mEtDiscountTotalValue.getVisibility() == View.VISIBLE){
				mEtDiscountTotalValue.setVisibility(View.GONE);
			}
			if(mTvDiscountTotalValue.getVisibility() == View.GONE){
				mTvDiscountTotalValue.setVisibility(View.VISIBLE);
			}
			
			// After a save the left button reads Edit, which MyOnClick turns back into the edit
			// stage.
			mBtnSaveOrEdit.setText(R.string.edit);
			ScUtils.setViewEnable(mBtnSaveOrEdit, true);
			if(mBtnSaveOrEdit.getVisibility() == View.INVISIBLE){
				mBtnSaveOrEdit.setVisibility(View.VISIBLE);
			}
			if(mBtnSubmit.getVisibility() == View.INVISIBLE){
				mBtnSubmit.setVisibility(View.VISIBLE);
			}
			
			if(TextUtils.isEmpty(mActvCustomerName.getText().toString())){
				ScUtils.setViewEnable(mBtnSubmit, false);
			}else{
				ScUtils.setViewEnable(mBtnSubmit, true);
			}
			ScUtils.setViewEnable(mBtnViewInPdf, true);
		}else if(initActive == ViewFlag.SUBMITTED){
			ScUtils.setViewEnable(mEtNote, false);
			mEtNote.setHint("");
			mEtNote.setBackgroundResource(R.color.no_background);
			ScUtils.setViewEnable(mActvCustomerName, false);
			mActvCustomerName.setBackgroundResource(R.color.no_background);
			ScUtils.setViewEnable(mTvAddress, false);
			mTvAddress.setBackgroundResource(R.color.no_background);
			if(mLvFooterView.getVisibility() == View.VISIBLE){
				mLvFooterView.setVisibility(View.GONE);
			}
			if(mLlTotalDiscount.getVisibility() == View.VISIBLE){
				mLlTotalDiscount.setVisibility(View.GONE);
			}
			if(mEtDiscountTotalValue.getVisibility() == View.VISIBLE){
				mEtDiscountTotalValue.setVisibility(View.GONE);
			}
			if(mTvDiscountTotalValue.getVisibility() == View.GONE){
				mTvDiscountTotalValue.setVisibility(View.VISIBLE);
			}
			
			// A submitted order can only be viewed as a PDF.
			if(mBtnSaveOrEdit.getVisibility() == View.VISIBLE){
				mBtnSaveOrEdit.setVisibility(View.INVISIBLE);
			}
			if(mBtnSubmit.getVisibility() == View.VISIBLE){
				mBtnSubmit.setVisibility(View.INVISIBLE);
			}
			ScUtils.setViewEnable(mBtnViewInPdf, true);
		}
	}
	
	/**
	 * Error dialog whose positive button logs out, closes the database and ends the process with
	 * exit code 2.
	 */
	private void errorOccurWhenSync(Context context, String title, CharSequence message){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title);
    	builder.setMessage(message);
    	builder.setCancelable(false);
    	builder.setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mActivity.logout();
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
	 * The first two flags route through insertCustomerData, which turns them into SAVE or SUBMIT
	 * before the second pass of doSave.
	 */
	public interface SaveFlag{
		int SAVE_BEFORE_CHECK_CUSTOMER = 17;
		int SUBMIT_BEFORE_CHECK_CUSTOMER = 51;
		int SAVE = 34;
		int SUBMIT = 68;
	}
	
	/**
	 * Reapplies every label after a language change. The save/edit button keeps its mode by
	 * comparing its text with two literals, one of them "save"; any other text becomes Edit. Popup
	 * titles are updated only if the popup has been built.
	 */
	public void updateLang(){
		mTvTopTitle.setText(R.string.quote_order_list);
		mBtnGoOrderList.setText(R.string.quote_order_list);
		mTvOrderTimeTitle.setText(R.string.order_time_);
		mTvCustomerNameTitle.setText(R.string.customer_);
		mTvNoteTitle.setText(R.string.note_);
		mEtNote.setHint(R.string.note_hint);
		mTvAddressTitle.setText(R.string.address_);
		mTvOrderTime.setText(getFormateTimeByLang());
		mTvItemProductTitle.setText(R.string.product);
		mTvItemDetailsTitle.setText(R.string.details);
		mTvItemQuantityTitle.setText(R.string.quantity);
		mTvItemPriceTitle.setText(R.string.item_price);
		mTvItemDiscountTitle.setText(R.string.discount);
		mTvItemDiscountPriceTitle.setText(R.string.discounted_price);
		mTvItemLizedTotalTitle.setText(R.string.itemized_total);
		if(mTvFooterAdd != null){
			((TextView)mTvFooterAdd).setText(R.string.add_products);
		}
		mTvOrigianlTotalTitle.setText(R.string.original_total_);
		mTvDiscountTotalTitle.setText(R.string.discounted_total_);
		String saveOrEdit = mBtnSaveOrEdit.getText().toString();
		if("保存".equals(saveOrEdit) || "save".equals(saveOrEdit)){
			mBtnSaveOrEdit.setText(R.string.save);
		}else{
			mBtnSaveOrEdit.setText(R.string.edit);
		}
		mBtnSubmit.setText(R.string.submit);
		mBtnViewInPdf.setText(R.string.view_in_pdf);
		if(mPopAddressTitle != null){
			mPopAddressTitle.setText(R.string.customer_street_address);
		}
		if(mPopBasicTitle != null){
			mPopBasicTitle.setText(R.string.customer_basic_city);
		}
		if(mPopProvinceTitle != null){
			mPopProvinceTitle.setText(R.string.customer_basic_province);
		}
		if(mPopZipCodeTitle != null){
			mPopZipCodeTitle.setText(R.string.customer_basic_zip);
		}
	}
	
	private void viewPDFDialog(final String filePath) {  
		// Index 0 opens the file in a viewer app; any other choice sends it by e-mail.
		String[] array= {getString(R.string.open_with_third), getString(R.string.send_email)}; 
		new AlertDialog.Builder(mActivity).setTitle(getString(R.string.options)).setItems(array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( which == 0) {
					openWithThirdParty(filePath);
				} else {
					sendEmail(filePath);
				}
			}
		}).show();
	}
	
	private void openWithThirdParty(String filePath) {  
		 // Any exception from the launch, such as no app for PDFs, is printed and otherwise
		 // ignored.
		 try {  
		     String url = "file:///" + filePath; 
		     Intent intent = new Intent(Intent.ACTION_VIEW);  
		     intent.setDataAndType(Uri.parse(url), "application/pdf");  
		     startActivity(intent);  
		 } catch (Exception e) {  
			 e.printStackTrace();
		 }  
	}  
	
	private void sendEmail(String filePath) {  
		// Sends the PDF to a fixed recipient, with the app name as subject and the file attached
		// as a file Uri, through a chooser with an empty title.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);  
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  
				new String[] {"orders@vendor.example"});  
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  
				getString(R.string.app_name));  
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  
				getString(R.string.send_email_desc));  

		Uri myUri = Uri.parse("file://" + filePath);  
		emailIntent.putExtra(Intent.EXTRA_STREAM, myUri);  
		emailIntent.setType("application/pdf");  
		startActivity(Intent.createChooser(emailIntent, ""));
	}
}
