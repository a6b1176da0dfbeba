/*
 * Runs the customer screen: an expandable list grouped under letter or state headers, next to a
 * detail pane that shows, creates or edits one customer's name, hidden flag, attribute fields,
 * extra addresses and contacts. Customers come from ShowcaseDB. One of three sort methods flattens
 * them into header-then-entries lists, transferData splits those into groups, and the result goes
 * to the list adapter. Detail rows are built in code and kept in static index-keyed maps, which
 * edit, save and language refresh read back. selectCustomerId and lastClick choose between the
 * create and update paths. Submit posts one customer as JSON from an AsyncTask and stores the
 * reply.
 */
package com.soldelio.showcase.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldelio.showcase.activity.BaseActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.adapter.CustomerAutoSearchAdapter;
import com.soldelio.showcase.adapter.CustomerListAdapter;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.CustomerAddressBean;
import com.soldelio.showcase.bean.CustomerAttrBean;
import com.soldelio.showcase.bean.CustomerAttrFieldBean;
import com.soldelio.showcase.bean.CustomerBean;
import com.soldelio.showcase.bean.CustomerContactBean;
import com.soldelio.showcase.bean.CustomerSearchBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.engine.api.HttpsConn;
import com.soldelio.showcase.engine.api.NetConnection;
import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcase.utils.PinYinUtils;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.ShowcaseProgressDialog;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static maps below belong to the class, not to an instance. Every click handler that rebuilds
 * the pane clears the ones it uses before filling them again, so keys from an earlier form never
 * point at views that were removed.
 */
@SuppressLint({ "UseSparseArrays", "ShowToast" }) 
public class CustomerFragment extends Fragment {
	//New add any Customer Views begin
	public static Map<Integer, View> addContactViews = new HashMap<Integer, View>();
	// Extra-address blocks, keyed the same way as the contact blocks. showCustomerAddress fills it
	// from stored addresses starting at key 0. The add-address button appends to it, and removal
	// leaves null entries.
	public static Map<Integer, View> addAddressViews = new HashMap<Integer, View>();
	// Input boxes of the custom fields in the new-customer form, keyed by their position in
	// customerFieldsList (7 and up). AddCustomerAttributeInfo reads the values back by the same
	// position.
	public static Map<Integer, EditText> editViewMap = new HashMap<Integer, EditText>();
	// Keyed by field index like editViewMap: the row added to baseInfoNewTable.
	public static Map<Integer, TableRow> tableRowMap = new HashMap<Integer, TableRow>();
	// Value boxes of the read-only detail rows. The name row is key 0, and a field at list
	// position i is stored under i-3, so position 4 becomes key 1, position 5 key 2, and so on.
	// Edit and initEditInfo depend on this mapping.
	public static Map<Integer, EditText> baseInfoEditTextMap = new HashMap<Integer, EditText>();
	// Red asterisk of each detail row, under the same keys. Edit mode shows only key 0 (the name),
	// and initEditInfo hides it again.
	public static Map<Integer, TextView> baseInfoTextViewMap = new HashMap<Integer, TextView>();
	// Label views of the detail rows, under the same keys. updateLang rewrites them by comparing
	// their current text with fixed strings.
	public static Map<Integer, TextView> baseInfoTextViewNameMap = new HashMap<Integer, TextView>();
	// Yes/no check boxes of the detail rows, under the same keys. Each stays GONE until edit mode
	// finds yes or no in the matching value box and swaps the box in.
	public static Map<Integer, CheckBox> baseInfoCheckBoxMap = new HashMap<Integer, CheckBox>();
	//New add any Customer Views End
	private ScrollView scrollView;
	// -1 means no contact block has been added since the pane was last cleared. Every reset path
	// sets it back to -1.
	private int addContactIndex = -1;
	// Last index given to an address block in the new-customer form. The add-address button puts
	// it back to -1 when the map is empty, so the first block gets 0.
	private int addAddressIndex = -1;
	// Index of the address block whose main box was checked last. Removing that block hands the
	// main flag back to cbMainAddress.
	private int checkBoxCheckIndex = 0;
	// Index of the block that carries the main-contact label. When that block is removed, the
	// first remaining block takes the label.
	private int indexMainContact = 0;
	// The fixed main address box's state as the click handler sees it. Checking any address
	// block's main box sets it to false.
	private boolean isMainAddressChecked = true;
	private MainTabActivity mActivity;
	private View view;
	private TextView btnCustomerName;
	private Button btnCancle;
	private Button btnNewAss;
	private Button btnAddAddress;
	private Button btnAddContacts;
	private Button btnDone;
	private Button BtnEdit;
	private CheckBox cbHideInfo;
	private CheckBox cbMainAddress;
	private Button btnSumbitInfo;
	private AutoCompleteTextView act_right_details_title_filter;
	private TextView tvAddNewCustomer;
	private ExpandableListView listView;
	private CustomerListAdapter listAdapter;
	private TextView btnSortName;
	private TextView btnSortContact;
	private TextView btnSortCity;
	private LinearLayout customerAddContactsLL;
	private LinearLayout customerAddAddressLL;
	// Flattened result of the last name sort: header beans (isHader 1), each followed by its
	// customers. Long click and getSearchList read it by position.
	private List<CustomerBean> customerNameListBeans;
	private List<CustomerBean> customerContactListBeans;
	private List<CustomerBean> customerStateListBeans;
	// Sort modes stored in lastSort.
	private static int SORTBYNAME = 1;
	private static int SORTBYCONTACT = 2;
	private static int SORTBYSTATE = 3;
	// Chooses which flattened list and which sort method every refresh uses. The three sort
	// headers set it.
	private int lastSort = SORTBYNAME;
	// Header beans of the current list, in display order, used as keys into childCustomerBean.
	// transferData rebuilds both, and the click and selection code index them by group and child
	// position.
	List<CustomerBean> groupTitleData=new ArrayList<CustomerBean>();
	// Customers under each header. The values are subList views of the flattened list that was
	// passed to transferData.
	private Map<CustomerBean, List<CustomerBean>> childCustomerBean=new HashMap<CustomerBean, List<CustomerBean>>();
	// NEWCUSTOMER makes Done create a customer. SHOWITEM makes Done save edits to
	// selectCustomerId.
	private int lastClick = WHICHFLAG.NEWCUSTOMER;
	// Customer shown in the detail pane, with 0 for none (the new-customer form). Negative ids
	// come from AddCustomerInfo. Only they get Edit, Submit and delete by long click.
	private int selectCustomerId = 0;
	private EditText et_right_details_title_filter;
	private ImageView imgSortName;
	private ImageView imgSortContact;
	private ImageView imgSortCity;
	private TableRow addressNameTableRow;//Street address or Company Name
	private TableRow addressCityTableRow;//City
	private TableRow addressStateTableRow;//State/Province/Region
	private TableRow addressZipCodeTableRow;//Zip Code
	private View addressCityView;//City View under Street address or Company Name
	private View addressStateView;//State View under City View
	private View addressZipCodeView;//ZipCode under  state view
	private TextView addressNameTV;//Street address or Company Name
	private TextView addressCityTV;//City
	private TextView addressStateTV;//State/Province/Region
	private TextView addressZipCodeTV;//Zip Code
	private EditText addressNameET;//Street address or Company Name
	private EditText addressCityET;//City
	private EditText addressStateET;//State/Province/Region
	private EditText addressZipCodeET;//Zip Code
	//base Info
	private TextView baseInfoNameTV;//Name
	private TextView baseInfoPhoneTV;//Phone
	private TextView baseInfoActiveTV;//Active
	private TextView baseInfoBankTV;//BankInfo
	private TableRow baseInfoNameTableRow;
	private TableRow baseInfoActiveTableRow;
	private TableRow baseInfoBankTableRow;
	private TableRow baseInfoPhoneTableRow;
	private View baseInfoNameView;
	private View baseInfoActiveView;
	private View baseInfoPhoneView;
	private EditText baseInfoNameET;
	private EditText baseInfoPhoneET;
	private EditText baseInfoBankET;
	private CheckBox baseInfoActiveCb;
	private TextView tv_sync_top_title;
	private TextView left_hide_tv;
	private TextView baseInfoTV;
	private TextView main_address_tv;
	private LinearLayout main_address_ll;
	private TextView tv_customer_detail;
	private TableLayout baseInfoTable;
	private TableLayout baseInfoNewTable;
	private List<CustomerAttrFieldBean> customerFieldsList;
	// True once any of the first four fields (address, city, state, zip) is published. When false,
	// the main address block and the add-address button are hidden.
	boolean isShowAddress = false;
	// Flag values for new-customer and show-item modes, as held in lastClick.
	public interface WHICHFLAG {
		public static final int  NEWCUSTOMER = 0;
		public static final int  SHOWITEM = 1;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. The root view is kept in view for all the lookups in init.
		view = inflater.inflate(R.layout.fragment_customer, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs the MainTabActivity and the view inflated in onCreateView, and both exist by
		// this callback.
		init();
	}

	// Looks up every widget, then loads the field definitions, fills the list sorted by name and
	// attaches the listeners. initCustomerInfo comes first so customerFieldsList is set before any
	// handler or sort reads it.
	public void init() {
		mActivity = (MainTabActivity) getActivity();
		btnCancle = (Button) view.findViewById(R.id.BtnCancle);
		btnNewAss = (Button) view.findViewById(R.id.BtnAddNew);
		btnNewAss.requestFocus();
		btnDone = (Button) view.findViewById(R.id.BtnDone);
		BtnEdit = (Button) view.findViewById(R.id.BtnEdit);
		btnSortName = (TextView) view.findViewById(R.id.SortNameTV);
		btnSortContact = (TextView) view.findViewById(R.id.SortContactTV);
		btnSortCity = (TextView) view.findViewById(R.id.SortCityTV);
		btnSumbitInfo = (Button) view.findViewById(R.id.submit_new_info_btn);
		btnAddAddress = (Button) view.findViewById(R.id.customerAddAddressBtn);
		btnAddContacts = (Button) view.findViewById(R.id.customerAddContactsBtn);
		btnCustomerName = (TextView) view.findViewById(R.id.customerBasicNameBtn);
		tv_customer_detail = (TextView) view.findViewById(R.id.tv_customer_detail);
		imgSortName = (ImageView) view.findViewById(R.id.SortNameIV);
		imgSortContact = (ImageView) view.findViewById(R.id.SortContactIV);
		imgSortCity = (ImageView) view.findViewById(R.id.SortCityIV);
		cbHideInfo= (CheckBox) view.findViewById(R.id.hide_info_cb);
		cbMainAddress= (CheckBox) view.findViewById(R.id.mainAddressCB);
		tvAddNewCustomer = (TextView) view.findViewById(R.id.addNewCustomerTV);
		customerAddAddressLL = (LinearLayout) view.findViewById(R.id.customerAddAddressLL);
		customerAddContactsLL= (LinearLayout) view.findViewById(R.id.customerAddContactsLL);
		et_right_details_title_filter= (EditText) view.findViewById(R.id.et_right_details_title_filter);
		act_right_details_title_filter= (AutoCompleteTextView) view.findViewById(R.id.act_right_details_title_filter);
		// A threshold of 0 is treated by the widget as 1, so suggestions start after the first
		// typed character.
		act_right_details_title_filter.setThreshold(0); 
		addressNameTableRow = (TableRow) view.findViewById(R.id.addressNameTableRow);
		addressCityTableRow = (TableRow) view.findViewById(R.id.addressCityTableRow);
		addressStateTableRow = (TableRow) view.findViewById(R.id.addressStateTableRow);
		addressZipCodeTableRow = (TableRow) view.findViewById(R.id.addressZipCodeTableRow);
		addressCityView = (View) view.findViewById(R.id.addressCityView);
		addressStateView = (View) view.findViewById(R.id.addressStateView);
		addressZipCodeView = (View) view.findViewById(R.id.addressZipCodeView);
		addressNameTV = (TextView) view.findViewById(R.id.addressNameTV);
		addressCityTV = (TextView) view.findViewById(R.id.addressCityTV);
		addressStateTV = (TextView) view.findViewById(R.id.addressStateTV);
		addressZipCodeTV = (TextView) view.findViewById(R.id.addressZipCodeTV);
		addressNameET = (EditText) view.findViewById(R.id.addressNameET);
		addressCityET = (EditText) view.findViewById(R.id.addressCityET);
		addressStateET = (EditText) view.findViewById(R.id.addressStateET);
		addressZipCodeET = (EditText) view.findViewById(R.id.addressZipCodeET);
		addressNameET.clearFocus();
		addressCityET.clearFocus();
		addressStateET.clearFocus();
		addressZipCodeET.clearFocus();
		baseInfoNewTable = (TableLayout) view.findViewById(R.id.baseInfoNewTable);
		baseInfoTable = (TableLayout) view.findViewById(R.id.baseInfoTable);
		baseInfoNameTableRow = (TableRow) view.findViewById(R.id.baseInfoNameTableRow);
		baseInfoActiveTableRow = (TableRow) view.findViewById(R.id.baseInfoActiveTableRow);
		baseInfoBankTableRow = (TableRow) view.findViewById(R.id.baseInfoBankTableRow);
		baseInfoPhoneTableRow= (TableRow) view.findViewById(R.id.baseInfoPhoneTableRow);
		baseInfoNameView = (View) view.findViewById(R.id.baseInfoNameView);
		baseInfoActiveView = (View) view.findViewById(R.id.baseInfoActiveView);
		baseInfoPhoneView = (View) view.findViewById(R.id.baseInfoPhoneView);
		baseInfoNameET = (EditText) view.findViewById(R.id.baseInfoNameET);
		baseInfoPhoneET = (EditText) view.findViewById(R.id.baseInfoPhoneET);
		baseInfoBankET= (EditText) view.findViewById(R.id.baseInfoBankET);
		baseInfoActiveCb = (CheckBox) view.findViewById(R.id.baseInfoActiveCb);
		baseInfoNameTV = (TextView) view.findViewById(R.id.baseInfoNameTV);
		baseInfoPhoneTV = (TextView) view.findViewById(R.id.baseInfoPhoneTV);
		baseInfoActiveTV = (TextView) view.findViewById(R.id.baseInfoActiveTV);
		baseInfoBankTV = (TextView) view.findViewById(R.id.baseInfoBankTV);
		tv_sync_top_title = (TextView) view.findViewById(R.id.tv_sync_top_title);
		left_hide_tv = (TextView) view.findViewById(R.id.left_hide_tv);
		baseInfoTV = (TextView) view.findViewById(R.id.baseInfoTV);
		main_address_tv =  (TextView) view.findViewById(R.id.main_address_tv);
		listView = (ExpandableListView) view.findViewById(R.id.leftListView);
		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		main_address_ll = (LinearLayout) view.findViewById(R.id.main_address_ll);
		// Fading edges, the scrolling cache and the cache colour hint are switched off for the
		// group list.
		listView.setVerticalFadingEdgeEnabled(false);
    	listView.setHorizontalFadingEdgeEnabled(false);
    	listView.setScrollingCacheEnabled(false);
    	listView.setCacheColorHint(0);
		// With no group indicator, headers draw without the default expand arrow. The groups are
		// expanded in code anyway.
		listView.setGroupIndicator(null);
		initCustomerInfo();
		sortByCustomerName();
		initListener();
	}
	/**
	 * Get Enable  Field Information
	 * 
	 */
	public void initCustomerInfo() {
		isShowAddress = false;
		customerFieldsList = ShowcaseDB.getCustomerFieldIdInfo();
		// The first four entries of the field list are treated as address, city, state and zip
		// here and in the form and save code. Any one of them being published turns the address
		// block on. With fewer than four fields it stays off.
		if (customerFieldsList.size() >= 4) {
			if (customerFieldsList.get(0).getPublished() == 1) {//Published == 1
				isShowAddress = true;
			}
			if (customerFieldsList.get(1).getPublished() == 1) {//Published == 1
				isShowAddress = true;
			}
			if (customerFieldsList.get(2).getPublished() == 1) {//Published == 1
				isShowAddress = true;
			}
			if (customerFieldsList.get(3).getPublished() == 1) {//Published == 1
				isShowAddress = true;
			}
		}
	}
	/**
	 * Get Position List<CustomerSearchBean>
	 * @param searchTextString
	 * @return
	 */
	public List<CustomerSearchBean> getSearchPosition(String searchTextString) {
		CustomerSearchBean bean ;
		List<CustomerSearchBean> searchBeans = new ArrayList<CustomerSearchBean>();
		// Walks groups and children in display order and records the group and child positions of
		// each customer whose lower-cased name contains the text. Header beans are skipped. A
		// match needs searchTextString to be lower case already, since only the name is lowered.
		for (int i = 0; i < groupTitleData.size(); i++) {
			// Every header has a child list, because transferData puts one entry per header.
			for (int j = 0; j < childCustomerBean.get(groupTitleData.get(i)).size(); j++) {
				CustomerBean customerBean =  childCustomerBean.get(groupTitleData.get(i)).get(j);
				if (customerBean.getIsHader() == 0) {
					if (customerBean.getCustomerName().toLowerCase().contains(searchTextString)) {
						Log.e("getSearchList==========", "" + customerBean.getCustomerName());
						bean = new CustomerSearchBean();
						bean.setGroupPosition(i);
						bean.setChildPosition(j);
						bean.setCustomerid(customerBean.getCustomerId());
						bean.setCustomerName(customerBean.getCustomerName());
						searchBeans.add(bean);
					}
				}
			}
		}
		return searchBeans;
	}
	/**
	 * Get List<CustomerBean>
	 * @param searchTextString
	 * @return
	 */
	public List<CustomerBean> getSearchList(String searchTextString) {
		List<CustomerBean> customerListBeans ;
		List<CustomerBean> searchListBeans = new ArrayList<CustomerBean>();
		// Searches the flattened list of the active sort. If that sort has not run yet, the list
		// is null and the result is empty.
		if (lastSort == SORTBYNAME) {
			customerListBeans = customerNameListBeans;
		} else if (lastSort == SORTBYCONTACT) {
			customerListBeans = customerContactListBeans;
		} else {
			customerListBeans = customerStateListBeans;
		}
		if (customerListBeans != null) {
			for (CustomerBean customerBean : customerListBeans) {
				if (customerBean.getIsHader() == 0) {
					if (customerBean.getCustomerName().toLowerCase().contains(searchTextString)) {
						Log.e("getSearchList==========", "" + customerBean.getCustomerName());
						searchListBeans .add(customerBean);
					} 
				}
			}
		}
		return searchListBeans;
	} 
	/**
	 * Click Item Init Data Of CustomerBean
	 * 
	 */
	public void itemClickInitData(String id) {
		// If the id is not in the database, the pane is left as it was.
		CustomerBean lastBean = ShowcaseDB.getCustomerInfoById(id);
		if (lastBean != null) {
			baseInfoTable.setVisibility(View.VISIBLE);
			baseInfoNewTable.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			//baseinfo
			baseInfoTable.removeAllViews();
			CustomerFragment.baseInfoEditTextMap.clear();
			CustomerFragment.baseInfoTextViewMap.clear();
			CustomerFragment.baseInfoTextViewNameMap.clear();
			CustomerFragment.baseInfoCheckBoxMap.clear();
			// The name row goes first with index 0. initEditInfo reads index 0 back to save the
			// name.
			baseInfoTable.addView(generateInfoTableRow(getResources().getString(R.string.customer_basic_name), lastBean.getCustomerName(),0));
			if (lastBean.getHidden() == 1) {
				cbHideInfo.setChecked(true);
			} else {
				cbHideInfo.setChecked(false);
			}
			// Order matters: attribute rows are appended to baseInfoTable after the name row, then
			// the address and contact blocks go into their emptied containers.
			showCustomerAttribute(id);
			customerAddContactsLL.removeAllViews();
			customerAddAddressLL.removeAllViews();
			showCustomerAddress(id);
			showCustomerContact(id);
		}
	}
	/**
	 * Show CustomerAttribute By CustomerId
	 * 
	 */
	public void showCustomerAttribute(String customerId) {
		// Cleared first, so a customer with no stored address values does not keep the previous
		// customer's text.
		addressNameET.setText("");
		addressCityET.setText("");
		addressStateET.setText("");
		addressZipCodeET.setText("");
		List<CustomerAttrBean> attributessBean = ShowcaseDB.getCustomerAttributeById(customerId);
		if (attributessBean != null && attributessBean.size() > 0) {
			for (int i = 0; i < attributessBean.size(); i++) {
				// Each stored attribute is matched to its field definition. The four address
				// fields are recognised by their stored English names, and other names are left to
				// the row loop further down.
				CustomerAttrFieldBean fieldsBean = ShowcaseDB.getCustomerFieldIdInfoByFieldId("" + attributessBean.get(i).getAttributeFieldsId());
				if (fieldsBean != null && fieldsBean.getAttributeName() != null) {
					if (fieldsBean.getAttributeName().toString().equals("Address")) {
						addressNameET.setText(attributessBean.get(i).getAttributeValue().toString());
					} else if (fieldsBean.getAttributeName().toString().equals("City")) {
						addressCityET.setText(attributessBean.get(i).getAttributeValue().toString()); 
					} else if (fieldsBean.getAttributeName().toString().equals("State/Province/Region")) {
						addressStateET.setText(attributessBean.get(i).getAttributeValue().toString());  
					} else if (fieldsBean.getAttributeName().toString().equals("Zip Code")) {
						addressZipCodeET.setText(attributessBean.get(i).getAttributeValue().toString()); 
					} 
				} 
			}
		} 
		// The pane opens read-only. Edit enables these boxes and initEditInfo disables them again.
		addressNameET.setEnabled(false);
		addressCityET.setEnabled(false);
		addressStateET.setEnabled(false);
		addressZipCodeET.setEnabled(false);
		if (!isShowAddress) {
			main_address_ll.setVisibility(View.GONE);
		} else {
			main_address_ll.setVisibility(View.VISIBLE);
		}
		// An unpublished address field hides its row together with the divider that follows it.
		// Zip comes last and has no divider.
		if (customerFieldsList.size() > 4 ) {
			if (customerFieldsList.get(0).getPublished() == 0) {
				addressNameTableRow.setVisibility(View.GONE);
				addressCityView.setVisibility(View.GONE);
			} else {
				addressNameTableRow.setVisibility(View.VISIBLE);
				addressCityView.setVisibility(View.VISIBLE);
			}
			if (customerFieldsList.get(1).getPublished() == 0) {
				addressCityTableRow.setVisibility(View.GONE);
				addressStateView.setVisibility(View.GONE);
			} else {
				addressCityTableRow.setVisibility(View.VISIBLE);
				addressStateView.setVisibility(View.VISIBLE);
			}
			if (customerFieldsList.get(2).getPublished() == 0) {
				addressStateTableRow.setVisibility(View.GONE);
				addressZipCodeView.setVisibility(View.GONE);
			} else {
				addressStateTableRow.setVisibility(View.VISIBLE);
				addressZipCodeView.setVisibility(View.VISIBLE);
			}
			if (customerFieldsList.get(3).getPublished() == 0) {//Published == 0
				addressZipCodeTableRow.setVisibility(View.GONE);
			} else {
				addressZipCodeTableRow.setVisibility(View.VISIBLE);
			}
		}
		// activeFieldId is recorded when the Active field is reached, so a customer with no stored
		// Active value still shows YES.
		int activeFieldId = -1;
		boolean isFirst = true;
		// Fields from position 4 on become rows. Phone, Active and Bank Account get label strings
		// from resources, and any other name is shown as stored.
		for (int i = 4; i < customerFieldsList.size(); i++) {
			String textInfoString = null;
			if (customerFieldsList.get(i) != null && customerFieldsList.get(i).getAttributeName() != null) {
				if (customerFieldsList.get(i).getAttributeName().equals("Phone")) {
					textInfoString = getResources().getString(R.string.customer_basic_tel);
				} else if (customerFieldsList.get(i).getAttributeName().equals("Active")) {
					activeFieldId = customerFieldsList.get(i).getAttributeFieldsId();
					textInfoString = getResources().getString(R.string.customer_basic_active);
				} else if (customerFieldsList.get(i).getAttributeName().equals("Bank Account")) {
					textInfoString = getResources().getString(R.string.customer_basic_bank_info);
				} else {
					textInfoString = customerFieldsList.get(i).getAttributeName();
				}
			} 
			Log.e("activeIdString===========", "" + activeFieldId);
			if (customerFieldsList.get(i).getPublished() == 1) {
				List<CustomerAttrBean> attributeBean = ShowcaseDB.getCustomerAttributeById(customerId,"" + customerFieldsList.get(i).getAttributeFieldsId());
				String value = "";
				if (attributeBean != null && attributeBean.size() > 0) {
					value = attributeBean.get(0).getAttributeValue().toString();
				} else if (activeFieldId != -1 && activeFieldId == customerFieldsList.get(i).getAttributeFieldsId()) {
					value = "YES";
				}
				// A divider goes before the first shown row, and after each shown row unless it is
				// at the last list position.
				if (isFirst) {
					baseInfoTable.addView(generateLineView()); 
				}
				isFirst = false;
				// Row index i-3: position 4 becomes row 1 and position 6 row 3, because row 0 is
				// the name.
				baseInfoTable.addView(generateInfoTableRow(textInfoString, value, i-3));
				if (i < customerFieldsList.size() - 1 ) {
					baseInfoTable.addView(generateLineView()); 
				}
			}
		}
	}
	/**
	 * Show Second Address  By CustomerId
	 * 
	 */
	public void showCustomerAddress(String customerId) {
		// Cleared so this customer's blocks are keyed from 0.
		addAddressViews.clear();
		if (isShowAddress) {
			List<CustomerAddressBean> addressBean = ShowcaseDB.getCustomerAddressById(customerId);
			Log.e("showCustomerAddress=888==========", "" + addressBean.size());
			if (addressBean != null && addressBean.size() > 0) {
				// Stays true only if no stored address is marked default. The fixed main address
				// box is then checked instead of any block.
				boolean isMaindAddress = true;
				for (int j = 0; j < addressBean.size(); j++) {
					View addresssView;
					addresssView = LayoutInflater.from(mActivity).inflate(R.layout.customer_add_second_address, null);
					// Each published address field shows its stored value, read-only. An
					// unpublished one hides its row and divider.
					if (customerFieldsList.size() >= 4) {
						TableRow secondAddressTableRow = (TableRow) addresssView.findViewById(R.id.secondAddressTableRow);
						TableRow secondBasicTableRow = (TableRow) addresssView.findViewById(R.id.secondBasicTableRow);
						TableRow secondProvinceTableRow = (TableRow) addresssView.findViewById(R.id.secondProvinceTableRow);
						TableRow secondZipTableRow = (TableRow) addresssView.findViewById(R.id.secondZipTableRow);
						View secondAddressView = (View) addresssView.findViewById(R.id.secondAddressView);
						View secondBasicView = (View) addresssView.findViewById(R.id.secondBasicView);
						View secondProvinceView = (View) addresssView.findViewById(R.id.secondProvinceView);
						EditText  secondAddressET = (EditText) addresssView.findViewById(R.id.secondAddressET);
						EditText secondBasicET = (EditText) addresssView.findViewById(R.id.secondBasicET);
						EditText secondProvinceET = (EditText) addresssView.findViewById(R.id.secondProvinceET);
						EditText secondZipET = (EditText) addresssView.findViewById(R.id.secondZipET);
						CheckBox mainCustomerCB = (CheckBox) addresssView.findViewById(R.id.mainAddressCB);
						Button mainAddressBtn = (Button) addresssView.findViewById(R.id.mainAddressBtn);
						// The remove button only appears in edit mode, when Edit makes it visible.
						mainAddressBtn.setVisibility(View.GONE);
						if (addressBean.get(j).getIsDefault() == 1) {
							mainCustomerCB.setChecked(true);
							isMaindAddress  = false;
						} else {
							mainCustomerCB.setChecked(false);
						}
						if (customerFieldsList.get(0).getPublished() == 0) {
							secondAddressTableRow.setVisibility(View.GONE);
							secondAddressView.setVisibility(View.GONE);
						} else {
							secondAddressET.setText(addressBean.get(j).getCustomerAddress());
							secondAddressET.setEnabled(false);
						}
						if (customerFieldsList.get(1).getPublished() == 0) {
							secondBasicTableRow.setVisibility(View.GONE);
							secondBasicView.setVisibility(View.GONE);
						} else {
							secondBasicET.setText(addressBean.get(j).getCustomerCity());
							secondBasicET.setEnabled(false);
						}
						if (customerFieldsList.get(2).getPublished() == 0) {
							secondProvinceTableRow.setVisibility(View.GONE);
							secondProvinceView.setVisibility(View.GONE);
						} else {
							secondProvinceET.setText(addressBean.get(j).getCustomerState());
							secondProvinceET.setEnabled(false);
						}
						if (customerFieldsList.get(3).getPublished() == 0) {
							secondZipTableRow.setVisibility(View.GONE);
						} else {
							secondZipET.setText(addressBean.get(j).getCustomerZipCode());
							secondZipET.setEnabled(false);
						}
					}
					customerAddAddressLL.addView(addresssView);
					addAddressViews.put(j, addresssView);
					// The three-argument listener is used because this address has a stored id.
					// Checking its main box writes the default flag to the database immediately.
					initbtnAddAddressListener(addresssView, j, addressBean.get(j).getIndexId());
				}
				if (isMaindAddress) {
					cbMainAddress.setChecked(true);
				} else {
					cbMainAddress.setChecked(false);
				}
			}
		}
	}
	/**
	 * Show CustomerContact By CustomerId
	 * 
	 */
	public void showCustomerContact(String customerId) {
		// Cleared so this customer's contacts are keyed from 0.
		addContactViews.clear();
		List<CustomerContactBean> customerContactBeans = ShowcaseDB.getCustomerContactById(customerId);
		if (customerContactBeans != null && customerContactBeans.size() > 0) {
			for (int i = 0; i < customerContactBeans.size(); i++) {
				View contactView = LayoutInflater.from(mActivity).inflate(R.layout.customer_add_contacts, null);
				Button mainContactBtn = (Button) contactView.findViewById(R.id.mainContactBtn);
				// View mode hides the remove button and the field labels. Edit shows them again.
				mainContactBtn.setVisibility(View.GONE);
				TextView customerFirstNameBtn = (TextView) contactView.findViewById(R.id.customerFirstNameBtn);
				TextView customerLastNameBtn = (TextView) contactView.findViewById(R.id.customerLastNameBtn);
				customerFirstNameBtn.setVisibility(View.GONE);
				customerLastNameBtn.setVisibility(View.GONE);
				EditText contactFirstNameET = (EditText) contactView.findViewById(R.id.contactFirstNameET);
				EditText contactLastNameET = (EditText) contactView.findViewById(R.id.contactLastNameET);
				EditText contactJobET = (EditText) contactView.findViewById(R.id.contactJobET);
				EditText contactWorkPhoneET = (EditText) contactView.findViewById(R.id.contactWorkPhoneET);
				EditText contactMobilePhoneET = (EditText) contactView.findViewById(R.id.contactMobilePhoneET);
				EditText contactEmailET = (EditText) contactView.findViewById(R.id.contactEmailET);
				EditText contactImET = (EditText) contactView.findViewById(R.id.contactImET);
				EditText contactNoteET = (EditText) contactView.findViewById(R.id.contactNoteET);
				CheckBox mainCustomerCB = (CheckBox) contactView.findViewById(R.id.mainContactCB);
				contactFirstNameET.setText(customerContactBeans.get(i).getFirstName());
				contactLastNameET.setText(customerContactBeans.get(i).getLastName());
				contactJobET.setText(customerContactBeans.get(i).getJobTitle());
				contactWorkPhoneET.setText(customerContactBeans.get(i).getWorkPhone());
				contactMobilePhoneET.setText(customerContactBeans.get(i).getMobilePhone());
				contactEmailET.setText(customerContactBeans.get(i).getEmail());
				contactImET.setText(customerContactBeans.get(i).getIm());
				contactNoteET.setText(customerContactBeans.get(i).getNote());
				contactFirstNameET.setEnabled(false);
				contactLastNameET.setEnabled(false);
				contactJobET.setEnabled(false);
				contactWorkPhoneET.setEnabled(false);
				contactMobilePhoneET.setEnabled(false);
				contactEmailET.setEnabled(false);
				contactImET.setEnabled(false);
				contactNoteET.setEnabled(false);
				if (customerContactBeans.get(i).getIsDefault() == 1) {
					mainCustomerCB.setChecked(true);
				} else {
					mainCustomerCB.setChecked(false);
				}
				addContactViews.put(i, contactView);
				// Wires the main-contact box and the remove button of this block, and sets its
				// label from the index.
				initbtnAddContactsListener(contactView, i);
				customerAddContactsLL.addView(contactView);
			}
		}
	}
	// Rebuilds the groups from a flattened list, replaces the adapter and expands every group, so
	// headers never show collapsed after a refresh.
	public void initAdapter(List<CustomerBean> customerListBeans) {
		groupTitleData.clear();
		childCustomerBean.clear();
		transferData(customerListBeans);
		listAdapter = new CustomerListAdapter(mActivity, groupTitleData, childCustomerBean);
		listView.setAdapter(listAdapter);
		if (groupTitleData.size() >  0) {
			for (int i = 0; i < groupTitleData.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}
	// Returns published customers. When the company's show-all preference is off, customers with
	// hidden != 0 are left out.
	public List<CustomerBean> isShowAllCustomer() {
		List<CustomerBean> allCustomerBeans = ShowcaseDB.getAllCustomer(Consts.GetCustomer.SHOWCASE_CUSTOMER_GET_PUBLISH);
		List<CustomerBean> customerListBeans = new ArrayList<CustomerBean>();
		boolean flag = (Boolean) PreferenceHelper.getFromSharedPreferences(ShowcaseApp.LoginInfo.COMPANY_ID + "&" + "SHOW_ALL_CUSTOMER", Boolean.class.getName() + ".showallcustomer");
		// The preference key joins the company id with SHOW_ALL_CUSTOMER, so each company has its
		// own setting.
		if (flag) {
			customerListBeans = allCustomerBeans;
		} else {
			for (int i = 0; i < allCustomerBeans.size(); i++) {
				if (allCustomerBeans.get(i).getHidden() == 0) {
					customerListBeans.add(allCustomerBeans.get(i));
				}
			}
		}
		return customerListBeans;
	}
	// Rebuilds the flattened list for the current sort and regroups it, like the sort methods, but
	// leaves the adapter and the search adapter as they are.
	public void initCustomerNewData() {
		List<String> customerIdList ;
		List<CustomerAttrBean> attributeListBeans ; 
		List<CustomerContactBean> contactListBeans;
		List<CustomerContactBean> contactBeans;
		List<CustomerAttrBean> attributeBeans ;
		List<CustomerBean> customerListLastBeans = isShowAllCustomer();
		List<CustomerBean> customerListBeans = isShowAllCustomer();
		int allCustomerSize;
		if (lastSort == SORTBYNAME) {
			if (customerListBeans != null && customerListBeans.size() > 0) {
				customerNameListBeans = sortIndex(customerListBeans);
				customerListLastBeans = customerNameListBeans;
			}
		} else {
			if (lastSort == SORTBYCONTACT) {
				customerIdList = new ArrayList<String>();
				contactListBeans = new ArrayList<CustomerContactBean>();
				allCustomerSize = customerListBeans.size();
				if (allCustomerSize > 0) {
					for (int i = 0; i< allCustomerSize; i++) {
						contactBeans = ShowcaseDB.getCustomerContactById("" + customerListBeans.get(i).getCustomerId());
						if (contactBeans != null && contactBeans.size() > 0) {
							for (int j = 0; j < contactBeans.size(); j++) {
								contactListBeans.add(contactBeans.get(j));
							}
						} else {
							customerIdList.add("" + customerListBeans.get(i).getCustomerId());
						}
					}
				}
				customerContactListBeans = sortIndexAboutContactNew(contactListBeans, customerIdList);
				customerListLastBeans = customerContactListBeans;
			} else {
				customerIdList = new ArrayList<String>();
				attributeListBeans = new ArrayList<CustomerAttrBean>();
				allCustomerSize = customerListBeans.size();
				int fieldId = 0;
				int isFieldPublish = 1;
				for (int j = 0; j < customerFieldsList.size(); j++) {
					if (customerFieldsList.get(j).getAttributeName().toString().equals("State/Province/Region")) {
						fieldId = customerFieldsList.get(j).getAttributeFieldsId();
						isFieldPublish = customerFieldsList.get(j).getPublished();
						break;
					}
				}
				if (allCustomerSize > 0) {
					for (int i = 0; i < allCustomerSize; i++) {
						attributeBeans = ShowcaseDB.getCustomerAttributeById("" + customerListBeans.get(i).getCustomerId(),"" + fieldId);
						if (attributeBeans.size() > 0) {
							if (!attributeBeans.get(0).getAttributeValue().toString().equals("") && attributeBeans.get(0).getAttributeValue().toString() != "") {
								if (isFieldPublish == 1) {
									attributeListBeans.add(attributeBeans.get(0));
								} else {
									customerIdList.add("" + customerListBeans.get(i).getCustomerId());
								}
							} else {
								customerIdList.add("" + customerListBeans.get(i).getCustomerId());
							}
						} else {
							customerIdList.add("" + customerListBeans.get(i).getCustomerId());
						}
					}
				}
				customerStateListBeans = sortIndexAboutAddressNew(attributeListBeans, customerIdList, fieldId);
				customerListLastBeans =customerStateListBeans;
			}
		}
		// Groups are rebuilt only when the list is non-empty. An empty result leaves the previous
		// groups in place.
		if (customerListLastBeans != null && customerListLastBeans.size() > 0) {
			groupTitleData.clear();
			childCustomerBean.clear();
			transferData(customerListLastBeans);
		}
		
	}
	/**
	 * Sort By CustomerName
	 * 
	 */
	public void sortByCustomerName() {
		List<CustomerBean> customerListBeans = isShowAllCustomer();
		Log.e("customerListBeans=========", "" + customerListBeans.size());
		for (int i = 0; i < customerListBeans.size(); i++) {

		}
		// With no customers the adapter is left as it was. The search adapter is still reset with
		// the last name-sorted list, which is null if none has been built yet.
		if (customerListBeans != null && customerListBeans.size() > 0) {
			customerNameListBeans = sortIndex(customerListBeans);
			if (customerNameListBeans != null && customerNameListBeans.size() > 0) {
				initAdapter(customerNameListBeans);
			}
		}
		initAutoSearchAdapter(customerNameListBeans, 1);
	}
	/**
	 * Sort By CustomerContact
	 * 
	 */
	public void sortByCustomerContact() {
		List<String> customerIdList = new ArrayList<String>();
		List<CustomerContactBean> contactListBeans = new ArrayList<CustomerContactBean>();
		// Every contact of every listed customer becomes its own entry, so a customer with three
		// contacts appears three times. Customers without contacts go to the # group.
		List<CustomerBean> customerBeans = isShowAllCustomer();
		int allCustomerSize = customerBeans.size();
		if (allCustomerSize > 0) {
			for (int i = 0; i< allCustomerSize; i++) {
				List<CustomerContactBean> contactBeans = ShowcaseDB.getCustomerContactById("" + customerBeans.get(i).getCustomerId());
				if (contactBeans != null && contactBeans.size() > 0) {
					for (int j = 0; j < contactBeans.size(); j++) {
						contactListBeans.add(contactBeans.get(j));
					}
				} else {
					customerIdList.add("" + customerBeans.get(i).getCustomerId()); 
				}
			}
		}
		// The contact list replaces customerContactListBeans, which long click and search read by
		// position.
		customerContactListBeans = sortIndexAboutContactNew(contactListBeans, customerIdList);
		initAdapter(customerContactListBeans);
		initAutoSearchAdapter(customerContactListBeans, 1);
	}
	/**
	 * Sort By NewCustomerAddress
	 * 
	 */
	public void sortByCustomerNewAddress() {
		List<String> customerIdList = new ArrayList<String>();
		List<CustomerAttrBean> attributeListBeans = new ArrayList<CustomerAttrBean>();
		List<CustomerBean> customerBeans = isShowAllCustomer();
		int allCustomerSize = customerBeans.size();
		int fieldId = 0;
		int isFieldPublish = 1;
		// The state field is found by name, either State/Province/Region or State. If neither
		// matches, fieldId stays 0 and the attribute lookups use field id 0.
		for (int j = 0; j < customerFieldsList.size(); j++) {
			if (customerFieldsList.get(j).getAttributeName().toString().equals("State/Province/Region") || customerFieldsList.get(j).getAttributeName().toString().equals("State")) {
				fieldId = customerFieldsList.get(j).getAttributeFieldsId();
				isFieldPublish = customerFieldsList.get(j).getPublished();
				break;
			}
		}
		// A customer is listed under its state only when the field is published and the stored
		// value is not empty. Every other customer goes under #.
		if (allCustomerSize > 0) {
			for (int i = 0; i < allCustomerSize; i++) {
				List<CustomerAttrBean> attributeBeans = ShowcaseDB.getCustomerAttributeById("" + customerBeans.get(i).getCustomerId(),"" + fieldId);
				if (attributeBeans != null && attributeBeans.size() > 0) {
					if (!attributeBeans.get(0).getAttributeValue().toString().equals("") && attributeBeans.get(0).getAttributeValue().toString() != "") {
						if (isFieldPublish == 1) {
							attributeListBeans.add(attributeBeans.get(0));
						} else {
							customerIdList.add("" + customerBeans.get(i).getCustomerId());
						}
					} else {
						customerIdList.add("" + customerBeans.get(i).getCustomerId());
					}
				} else {
					customerIdList.add("" + customerBeans.get(i).getCustomerId()); 
				}
			}
		}
		customerStateListBeans =sortIndexAboutAddressNew(attributeListBeans, customerIdList, fieldId);
		initAdapter(customerStateListBeans);
		initAutoSearchAdapter(customerStateListBeans, 3);
	}
	// True for an optional sign, digits and an optional dot with digits, or a dot with digits:
	// "-12.5", "+3" and ".5" match, "1." and "1e3" do not. The second branch is optional, so an
	// empty string or a lone sign also matches.
	public static boolean isNum(String s){ 
	    return s.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}
	/**
	 * Sort By CustomerContact
	 * 
	 */
	public List<CustomerBean> sortIndexAboutContactNew(List<CustomerContactBean> contactListBeans, List<String> customerIdList) {
		List<CustomerBean> listLastBeans = new ArrayList<CustomerBean>();
		List<CustomerBean> ulist = new ArrayList<CustomerBean>();
		if (contactListBeans.size() > 0) {
			for (int i = 0; i < contactListBeans.size(); i++) {
				// One display bean per contact, holding the customer id, the hidden flag from the
				// customer row when found, and the name as "Last First".
				CustomerBean customerBean = new CustomerBean();
				CustomerBean dBean = ShowcaseDB.getCustomerInfoById("" + contactListBeans.get(i).getCustomerId());
				if (dBean != null) {
					customerBean.setHidden(dBean.getHidden());
				}
				customerBean.setCustomerId(contactListBeans.get(i).getCustomerId());
				customerBean.setCustomerName(contactListBeans.get(i).getLastName() + " " + contactListBeans.get(i).getFirstName());
				ulist.add(customerBean);
			}
			int size = ulist.size();
			CustomerBean[] data = ulist.toArray(new CustomerBean[size]);
			 TreeSet<String> set = new TreeSet<String>();
			 String nameString;
		     for (CustomerBean bean : data) {
		    	 // A name that starts with a Latin letter is grouped by that letter. Any other
		    	 // name is grouped by the first letter of its PinYinUtils.getNewPinYin form,
		    	 // upper-cased. The TreeSet keeps one header per letter, in order.
		    	 if (bean.getCustomerName().matches("^[A-Za-z].*")) {
		    		 nameString =  bean.getCustomerName();
		    	 } else {
		    		 nameString = PinYinUtils.getNewPinYin(bean.getCustomerName());
		    	 }
		         set.add(String.valueOf(nameString.charAt(0)).toUpperCase());
		     }
			// Headers are copied ahead of the entries, then sorted together with SortByName. A
			// one-letter header sorts before longer names starting with that letter, for example
			// A, Adams, Allen, B, Brown.
			CustomerBean[] nData = new CustomerBean[data.length + set.size()];
			int i = 0;
			for (String string : set) {
				CustomerBean bean = new CustomerBean();
				bean.setIsHader(1);
				bean.setCustomerName(string);
				nData[i] = bean;
				i++;
			}
			// Arrays.sort on objects is stable. A name equal to its header letter compares as
			// equal but stays after the header, because the headers were copied in first.
			System.arraycopy(data, 0, nData, set.size(), data.length);
			Arrays.sort(nData, new SortByName());
			for (CustomerBean eBean : Arrays.asList(nData)) {
				listLastBeans.add(eBean);
			}
		}
		// Customers without a contact come last under a # header, in the order given and unsorted.
		// Ids no longer in the database are skipped.
		if (customerIdList.size() > 0) {
			CustomerBean numberHeaderBean = new CustomerBean();
			numberHeaderBean.setIsHader(1);
			numberHeaderBean.setCustomerName("#");
			listLastBeans.add(numberHeaderBean);
			for (int j = 0; j < customerIdList.size(); j++) {
				CustomerBean bean = ShowcaseDB.getCustomerInfoById(customerIdList.get(j));
				if (bean != null) {
					listLastBeans.add(bean);
				}
			}
		}
		return listLastBeans;
	}
	/**
	 * Sort By CustomerAddress
	 * 
	 */
	public List<CustomerBean> sortIndexAboutAddressNew(List<CustomerAttrBean> contactListBeans, List<String> customerIdList, int fieldId) {
		List<CustomerBean> listLastBeans = new ArrayList<CustomerBean>();
		List<CustomerBean> ulist = new ArrayList<CustomerBean>();
		if (contactListBeans.size() > 0) {
			for (int i = 0; i < contactListBeans.size(); i++) {
				CustomerBean customerBean = new CustomerBean();
				// Empty state values are left out before headers are built.
				if (!contactListBeans.get(i).getAttributeValue().toString().equals("") && contactListBeans.get(i).getAttributeValue().toString() != "") {
					customerBean.setCustomerId(contactListBeans.get(i).getCustomerId());
					customerBean.setCustomerName(contactListBeans.get(i).getAttributeValue());
					ulist.add(customerBean);
				}
			}
			int size = ulist.size();
			 if (size > 0) {
				CustomerBean[] data = ulist.toArray(new CustomerBean[size]);
				 TreeSet<String> set = new TreeSet<String>();
			     for (CustomerBean bean : data) {
			         // One header per distinct state, upper-cased, so "ohio" and "Ohio" share the
			         // header OHIO.
			         set.add(bean.getCustomerName().toUpperCase());
			     }
				CustomerBean[] nData = new CustomerBean[set.size()];
				int j = 0;
				for (String string : set) {
					CustomerBean bean = new CustomerBean();
					bean.setIsHader(1);
					bean.setCustomerName(string);
					nData[j] = bean;
					j++;
				}
				// Headers are sorted by SortByName. Each one is then followed by the customers
				// whose state matches it.
				Arrays.sort(nData, new SortByName());
				for (int i = 0; i < nData.length; i++) {
					CustomerBean bean = new CustomerBean();
					bean.setIsHader(1);
					bean.setCustomerName(nData[i].getCustomerName());
					listLastBeans.add(bean);
					// Each matching customer is copied from the database row, with the state
					// stored as its address. A customer id missing from the database adds nothing.
					for (int k = 0; k < ulist.size(); k++) {
						if (nData[i].getCustomerName().toString().equalsIgnoreCase(contactListBeans.get(k).getAttributeValue().toString().toUpperCase())) {
							CustomerBean dBean = ShowcaseDB.getCustomerInfoById("" + contactListBeans.get(k).getCustomerId());
							if (dBean != null) {
								CustomerBean customerBean = new CustomerBean();
								customerBean.setCustomerAddress(nData[i].getCustomerName());
								customerBean.setCustomerDiscount(dBean.getCustomerDiscount());
								customerBean.setCustomerId(dBean.getCustomerId());
								customerBean.setCustomerInfoId(dBean.getCustomerInfoId());
								customerBean.setCustomerName(dBean.getCustomerName());
								customerBean.setCustomerOldId(dBean.getCustomerOldId());
								customerBean.setCustomerPublish(dBean.getCustomerPublish());
								customerBean.setCustomerOrdering(dBean.getCustomerOrdering());
								customerBean.setHidden(dBean.getHidden());
								listLastBeans.add(customerBean);
							}
						}
					}
				}
			 }
		}
		// Same # tail as in the contact sort, for customers with no usable state.
		if (customerIdList.size() > 0) {
			CustomerBean numberHeaderBean = new CustomerBean();
			numberHeaderBean.setIsHader(1);
			numberHeaderBean.setCustomerName("#");
			listLastBeans.add(numberHeaderBean);
			for (int j = 0; j < customerIdList.size(); j++) {
				CustomerBean bean = ShowcaseDB.getCustomerInfoById(customerIdList.get(j));
				if (bean != null) {
					listLastBeans.add(bean);
				}
			}
		}
		return listLastBeans;
	}
	/**
	 * Sort By CustomerName
	 * 
	 */
	 public List<CustomerBean> sortIndex(List<CustomerBean> customerListBeans) {
		List<CustomerBean> listLastBeans = new ArrayList<CustomerBean>();
		if (customerListBeans != null && customerListBeans.size() > 0) {
			List<CustomerBean> elist = new ArrayList<CustomerBean>();
			List<CustomerBean> ulist = new ArrayList<CustomerBean>();
			String name;
			for (CustomerBean bean : customerListBeans) {
				name= bean.getCustomerName();
				// Names starting with a digit are kept apart and appended under # in their
				// incoming order. All other names get letter headers, as in the contact sort.
				if (name.matches("^[0-9].*")) {
					elist.add(bean);
				} else {
					ulist.add(bean);
				}
			}
			int size = ulist.size();
			CustomerBean[] data = ulist.toArray(new CustomerBean[size]);
			 TreeSet<String> set = new TreeSet<String>();
			 String nameString;
		     for (CustomerBean bean : data) {
		    	 if (bean.getCustomerName().matches("^[A-Za-z].*")) {
		    		 nameString =  bean.getCustomerName();
		    	 } else {
		    		 nameString = PinYinUtils.getNewPinYin(bean.getCustomerName());
		    	 }
		         set.add(String.valueOf(nameString.charAt(0)).toUpperCase());
		     }
			CustomerBean[] nData = new CustomerBean[data.length + set.size()];
			int i = 0;
			for (String string : set) {
				CustomerBean bean = new CustomerBean();
				bean.setIsHader(1);
				bean.setCustomerName(string);
				nData[i] = bean;
				i++;
			}
			// Headers go first and the names after them, so the stable sort keeps each header
			// ahead of equal names. Example: [B, C] + [Carl, Bob] sorts to B, Bob, C, Carl.
			System.arraycopy(data, 0, nData, set.size(), data.length);
			Arrays.sort(nData, new SortByName());
			for (CustomerBean eBean : Arrays.asList(nData)) {
				listLastBeans.add(eBean);
			}
			// The # group only appears when at least one name starts with a digit.
			if (elist.size() > 0) {
				CustomerBean numberHeaderBean = new CustomerBean();
				numberHeaderBean.setIsHader(1);
				numberHeaderBean.setCustomerName("#");
				listLastBeans.add(numberHeaderBean);
				for (CustomerBean eBean : elist) {
					listLastBeans.add(eBean);
				}
			}
		}
		return listLastBeans;
	}
	/**
	 * Init Data Of Customer
	 * 
	 */
	public void initData() {
		// The new-customer form starts editable.
		addressNameET.setEnabled(true);
		addressCityET.setEnabled(true);
		addressStateET.setEnabled(true);
		addressZipCodeET.setEnabled(true);
		Log.e("initData========",  ""+ customerFieldsList.size());
		// An unpublished address field hides its row and divider. A published one sets
		// isShowAddress, which the New button checks straight after this call.
		if (customerFieldsList.size() >= 4) {
			if (customerFieldsList.get(0).getPublished() == 0) {
				addressNameTableRow.setVisibility(View.GONE);
				addressCityView.setVisibility(View.GONE);
			} else {
				isShowAddress = true;
			}
			if (customerFieldsList.get(1).getPublished() == 0) {
				addressCityTableRow.setVisibility(View.GONE);
				addressStateView.setVisibility(View.GONE);
			} else {
				isShowAddress = true;
			}
			if (customerFieldsList.get(2).getPublished() == 0) {
				addressStateTableRow.setVisibility(View.GONE);
				addressZipCodeView.setVisibility(View.GONE);
			} else {
				isShowAddress = true;
			}
			if (customerFieldsList.get(3).getPublished() == 0) {
				addressZipCodeTableRow.setVisibility(View.GONE);
			} else {
				isShowAddress = true;
			}
		}
		boolean isFirst = true;
		// Positions 4, 5 and 6 are the fixed Phone, Active and Bank rows of the form. Every
		// published field after 6 is a custom field and gets a generated row.
		if (customerFieldsList.size() >= 7 ) {
			if (customerFieldsList.get(4).getPublished() == 0) {
				baseInfoPhoneTableRow.setVisibility(View.GONE);
				baseInfoPhoneView.setVisibility(View.GONE);
			} 
			if (customerFieldsList.get(5).getPublished() == 0) {
				baseInfoActiveTableRow.setVisibility(View.GONE);
				baseInfoActiveView.setVisibility(View.GONE);
			}
			if (customerFieldsList.get(6).getPublished() == 0) {
				baseInfoBankTableRow.setVisibility(View.GONE);
			}  
			if (customerFieldsList.size() > 7) {
				for (int i = 7; i < customerFieldsList.size(); i++) {
					if (customerFieldsList.get(i).getPublished() == 1) {
						if (isFirst) {
							baseInfoNewTable.addView(generateLineView());
						}
						isFirst = false;
						// Each published custom field adds a row and usually a divider to
						// baseInfoNewTable. The reset code removes every child from child 7 on,
						// the first seven children being the static rows.
						TableRow tableRow = generateTableRow(customerFieldsList.get(i).getAttributeName(), i);
						baseInfoNewTable.addView(tableRow);
						// tableRowMap keeps the row by list position. The matching input box was
						// put into editViewMap by generateEditText.
						tableRowMap.put(i, tableRow);
						if (i < customerFieldsList.size() - 1 ) {
							baseInfoNewTable.addView(generateLineView()); 
						}
					}
				}
			}
		}
	} 
	/**
	 * 
	 * @param info
	 * @param index
	 * @return generateTableRow
	 */
	private TableRow generateTableRow(String info,int index) {

		// Label and input box for one custom field of the new-customer form. index is the field's
		// list position and becomes the editViewMap key.
		TableRow tr = new TableRow(mActivity);
		android.widget.TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams();
		tableRowLayoutParams.gravity = Gravity.CENTER;
		// The row height and the widths and heights below are plain pixel values, so they do not
		// scale with screen density.
		tableRowLayoutParams.height = 50;
		tableRowLayoutParams.weight = -1;
		tr.setLayoutParams(tableRowLayoutParams);
		 
		tr.addView(generateTextView(info));
		tr.addView(generateEditText(index));
		return tr;
	}
	/**
	 * 
	 * @return generateEditText
	 */
	private EditText generateEditText(int index) {
		// Registers the box in editViewMap under index before returning, replacing any box already
		// stored under that key.
		EditText et = new EditText(mActivity);
		et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		et.setBackgroundResource(R.drawable.login_input_off);
		editViewMap.put(index, et);
		et.setTextColor(getResources().getColor(R.color.customeritemblue));
		et.setWidth(608);
		et.setPadding(5, 1, 5, 1);
		et.setHeight(52); 
		return et;
	}
	/**
	 * 
	 * @return generateTextView
	 */
	private TextView generateTextView(String text) {
		// A bold label, drawn with one bold span over the whole text.
		TextView tv = new TextView(mActivity);

		SpannableString spanStr = new SpannableString(text);
		spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
		tv.setText(spanStr);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setTextSize(17);
		tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv.setWidth(245);
		tv.setHeight(36);
		return tv;
	}
	/**
	 * 
	 * @param text
	 * @param index
	 * @return generateLLView
	 */
	private LinearLayout generateLLView(String text,int index) {

		// Label cell of a detail row: a hidden red asterisk, then the bold name. Each is stored
		// under index so edit mode and updateLang can reach them.
		LinearLayout tr = new LinearLayout(mActivity);
		tr.setGravity(Gravity.CENTER);
		tr.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv1 = new TextView(mActivity);
		tv1.setText("*");
		tv1.setTextSize(18);
		tv1.setTextColor(getResources().getColor(R.color.red));
		tv1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv1.setWidth(85);
		tv1.setHeight(50);
		// INVISIBLE, not GONE, keeps its 85-pixel width, so labels stay aligned whether or not the
		// asterisk shows.
		tv1.setVisibility(View.INVISIBLE);
		baseInfoTextViewMap.put(index, tv1);
		 
		TextView tv = new TextView(mActivity); 
		SpannableString spanStr = new SpannableString(text);
		spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
		tv.setText(spanStr);
		tv.setTextSize(17);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv.setWidth(160);
		tv.setHeight(50);
		baseInfoTextViewNameMap.put(index, tv);
		tr.addView(tv1);
		tr.addView(tv);
		return tr;
	}
	/**
	 * 
	 * @return generateTextView
	 */
	private TextView generateTextView() {
		// A 10-pixel invisible asterisk used as a spacer between label and value. It is not stored
		// in any map.
		TextView tv1 = new TextView(mActivity);
		tv1.setText("*");
		tv1.setTextSize(18);
		tv1.setTextColor(getResources().getColor(R.color.red));
		tv1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv1.setWidth(10);
		tv1.setHeight(50);
		tv1.setVisibility(View.INVISIBLE);
		return tv1;
	}
	/**
	 * 
	 * @param info
	 * @param value
	 * @param index
	 * @return generateInfoTableRow
	 */
	private TableRow generateInfoTableRow(String info,String value, int index) {
		// Each row has four cells: label block, spacer, read-only value box and a hidden yes/no
		// box. They share index, so edit mode can swap the value box for the check box.
		TableRow tr = new TableRow(mActivity);
		android.widget.TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams();
		tableRowLayoutParams.setMargins(2, 2, 2, 2);
		tableRowLayoutParams.gravity = Gravity.CENTER;
		tableRowLayoutParams.height = 50;
		tableRowLayoutParams.weight = -1;
		tr.setLayoutParams(tableRowLayoutParams);
		 
		tr.addView(generateLLView(info, index));
		tr.addView(generateTextView());
		tr.addView(generateInfoEditText(value, index));
		tr.addView(generateInfoCheckBox(value, index));
		return tr;
	}
	/**
	 * 
	 * @return generateInfoEditText
	 */
	private EditText  generateInfoEditText(String value, int index) {
		// Starts disabled. Edit enables it, and initEditInfo disables it after saving.
		EditText  et = new EditText (mActivity);
		et.setPadding(15, 1, 5, 1);
		et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		et.setTextColor(getResources().getColor(R.color.customeritemblue));
		et.setBackgroundResource(R.drawable.login_input_off);
		baseInfoEditTextMap.put(index, et);
		et.setWidth(608);
		et.setHeight(52); 
		et.setText(value);
		et.setEnabled(false);
		return et;
	}
	/**
	 * 
	 * @return generateInfoCheckBox
	 */
	private CheckBox  generateInfoCheckBox(String value, int index) {
		// Checked for any non-null value except "no" in any case, so an empty string counts as
		// checked. It stays GONE until edit mode shows it for a yes or no value.
		CheckBox checkBox = new CheckBox (mActivity);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setVisibility(View.GONE);
		if (value != null) {
			if (value.equalsIgnoreCase("no")) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			} 
		} else {
			checkBox.setChecked(false);
		}
		baseInfoCheckBoxMap.put(index, checkBox);
		return checkBox;
	}
	/**
	 * 
	 * @return generateLineView
	 */
	private View generateLineView() {
		// One-pixel grey divider placed between rows.
		TextView tv = new TextView(mActivity);
		tv.setHeight(1); 
		tv.setBackgroundColor(getResources().getColor(R.color.grayline));
		return tv;
	}

	// Attaches the list, check box and button handlers. The handlers share the screen state
	// fields, so each one resets the fields it depends on before rebuilding the pane.
	public void initListener() {

		// Delete by long click works only for local customers (negative id). The id is read from
		// the active sort's flattened list at the long-clicked position.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("onItemLongClick================", "" + position);
				int customerid;
				if (lastSort == SORTBYNAME) {
					customerid  = customerNameListBeans.get(position).getCustomerId();
				} else if (lastSort == SORTBYCONTACT) {
					customerid  = customerContactListBeans.get(position).getCustomerId();
				} else {
					customerid  = customerStateListBeans.get(position).getCustomerId();
				}
				// Server customers have non-negative ids and get no dialog.
				if (customerid < 0) {
					showDeleteLocalCustomerDialog(customerid);
				}
				return false;
			}
		});
		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The highlight is set before the pane is filled, so the row stays marked even
				// when the customer is missing from the database.
				listAdapter.setSelectedPosition(groupPosition, childPosition);
				listAdapter.notifyDataSetInvalidated();
				CustomerBean itemBean = childCustomerBean.get(groupTitleData.get(groupPosition)).get(childPosition);
				selectCustomerId = itemBean.getCustomerId();
				lastClick = WHICHFLAG.SHOWITEM;
				addContactIndex = -1;
				addAddressIndex = -1;
				indexMainContact = 0;
				customerAddContactsLL.removeAllViews();
				customerAddAddressLL.removeAllViews();
				CustomerFragment.editViewMap.clear();
				CustomerFragment.addContactViews.clear();
				CustomerFragment.addAddressViews.clear();
				btnAddContacts.setVisibility(View.GONE);
				btnAddAddress.setVisibility(View.GONE);
				btnNewAss.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				try {
					// This drops the custom-field rows the new-customer form added to
					// baseInfoNewTable, every child after the first seven.
					if (customerFieldsList.size() > 7 && baseInfoNewTable.getChildCount() > 7) {
						baseInfoNewTable.removeViews(7, baseInfoNewTable.getChildCount() - 7);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (itemBean != null) {
					// Only local customers (negative id) get Edit and Submit. Server customers are
					// view-only.
					if (itemBean.getCustomerId()  < 0) {
						btnDone.setVisibility(View.GONE);
						BtnEdit.setVisibility(View.VISIBLE);
						btnSumbitInfo.setVisibility(View.VISIBLE);
					} else {
						BtnEdit.setVisibility(View.GONE);
						btnDone.setVisibility(View.GONE);
						btnSumbitInfo.setVisibility(View.GONE);
					}
					btnCancle.setVisibility(View.GONE);
					tvAddNewCustomer.setVisibility(View.GONE);  
					itemClickInitData("" + itemBean.getCustomerId());
				}
				return false;
			}
		});
		cbHideInfo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The new-customer form (no customer selected) keeps the tick for Done.
				if (selectCustomerId == 0) {
					return;
				}
				// The hidden flag is written at once. Unchecking only writes it. Checking also
				// refreshes the list in the current sort.
				ShowcaseDB.updateCustomerInfoByID(isChecked, selectCustomerId);
				boolean flag = (Boolean) PreferenceHelper.getFromSharedPreferences(ShowcaseApp.LoginInfo.COMPANY_ID + "&" + "SHOW_ALL_CUSTOMER", Boolean.class.getName() + ".showallcustomer");
				// After hiding, the pane closes when hidden customers are not listed. Otherwise
				// the same customer is reloaded and reselected.
				if (isChecked) {
					if (lastSort == SORTBYNAME) {
						sortByCustomerName();
					} else if (lastSort == SORTBYCONTACT) {
						sortByCustomerContact();
					} else {
						sortByCustomerNewAddress();
					}
					if (!flag) {
						scrollView.setVisibility(View.GONE);
					} else {
						if (selectCustomerId != 0) {
							itemClickInitData("" + selectCustomerId); 
							setListViewSelectIndex(selectCustomerId);
						}
					}
				} 
			}
		});
		cbMainAddress.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				// The decision looks only at the first live address block, because both branches
				// of the loop break. The fixed box turns off if that block is the main one, and
				// stays on otherwise.
				if (isMainAddressChecked) {
					boolean isMainAddress = false;
					for (int i = 0; i < addAddressViews.size(); i++) {
						if (addAddressViews.get(i) == null) { 
							continue;
						} else {
							CheckBox mainCustomerCB = (CheckBox) addAddressViews.get(i).findViewById(R.id.mainAddressCB);
							if (mainCustomerCB.isChecked()) {
								isMainAddress = true;
								break;
							} else {
								isMainAddress = false;
								break;
							}
						}
					}
					if (!isMainAddress) {
						cbMainAddress.setChecked(true);
						isMainAddressChecked = true;
						for (int i = 0; i < addAddressViews.size(); i++) {
							if (addAddressViews.get(i) != null) {
								CheckBox mainCustomerCB = (CheckBox) addAddressViews.get(i).findViewById(R.id.mainAddressCB);
								mainCustomerCB.setChecked(false);
								if (selectCustomerId != 0) {
									// The block's box was just unchecked, so 0 is written for the
									// selected customer's addresses.
									ShowcaseDB.updateCustomerAddressByCustomerIDAndAddressId(mainCustomerCB.isChecked() ? 1 : 0, selectCustomerId);
								}
							}
						}
						return;
					} else {
						cbMainAddress.setChecked(false);
						isMainAddressChecked = false;
					}
				} else {
					cbMainAddress.setChecked(true);
					isMainAddressChecked = true;
					for (int i = 0; i < addAddressViews.size(); i++) {
						if (addAddressViews.get(i) != null) {
							CheckBox mainCustomerCB = (CheckBox) addAddressViews.get(i).findViewById(R.id.mainAddressCB);
							mainCustomerCB.setChecked(false);
							if (selectCustomerId != 0) {
								ShowcaseDB.updateCustomerAddressByCustomerIDAndAddressId(mainCustomerCB.isChecked() ? 1 : 0, selectCustomerId);
							}
						}
					}
				}
			}
		});
		btnCancle.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				// Leaves the new-customer form without saving: hides the form buttons, empties the
				// dynamic blocks and their maps, and trims the generated rows.
				btnCancle.setVisibility(View.GONE);
				tvAddNewCustomer.setVisibility(View.GONE);
				btnDone.setVisibility(View.GONE);
				btnAddContacts.setVisibility(View.GONE);
				btnAddAddress.setVisibility(View.GONE);
				btnCustomerName.setVisibility(View.INVISIBLE);
				btnNewAss.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				addContactIndex = -1;
				addAddressIndex = -1;
				indexMainContact = 0;
				customerAddContactsLL.removeAllViews();
				customerAddAddressLL.removeAllViews();
				CustomerFragment.editViewMap.clear();
				CustomerFragment.addContactViews.clear();
				CustomerFragment.addAddressViews.clear();
				try {
					// Without this trim, the next initData would append a second copy of every
					// custom-field row.
					if (customerFieldsList.size() > 7 && baseInfoNewTable.getChildCount() > 7) {
						baseInfoNewTable.removeViews(7, baseInfoNewTable.getChildCount() - 7);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Switches the detail pane to an empty new-customer form. selectCustomerId is set to
		// 0 and the list selection cleared, so later saves go down the create path.
		btnNewAss.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				lastClick = WHICHFLAG.NEWCUSTOMER;
				Log.e("baseInfoNewTable==============", "" + baseInfoNewTable.getChildCount());
				if (customerFieldsList.size() > 7 && baseInfoNewTable.getChildCount() > 7) {
					try {
						Log.i("nullexception", "==========nullexception===============>>>>>" + String.valueOf(customerFieldsList) + "    " + String.valueOf(baseInfoNewTable));
						baseInfoNewTable.removeViews(7, baseInfoNewTable.getChildCount() - 7);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				customerAddContactsLL.removeAllViews();
				customerAddAddressLL.removeAllViews();
				CustomerFragment.editViewMap.clear();
				CustomerFragment.addContactViews.clear();
				CustomerFragment.addAddressViews.clear();
				// The fixed fields are emptied and Active starts checked, so a new customer is
				// saved as YES unless it is unticked.
				baseInfoNameET.setText("");
				baseInfoPhoneET.setText("");
				baseInfoBankET.setText("");
				baseInfoActiveCb.setChecked(true);
				baseInfoTable.setVisibility(View.GONE);
				baseInfoNewTable.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				// initData runs after the trim, so the custom rows are added once.
				initData();
				btnNewAss.setVisibility(View.INVISIBLE);
				btnCancle.setVisibility(View.VISIBLE);
				btnDone.setVisibility(View.VISIBLE);
				btnDone.setText(getResources().getString(R.string.done));
				tvAddNewCustomer.setVisibility(View.VISIBLE);
				btnAddContacts.setVisibility(View.VISIBLE);
				btnAddAddress.setVisibility(View.VISIBLE);
				btnCustomerName.setVisibility(View.VISIBLE);
				btnSumbitInfo.setVisibility(View.INVISIBLE);
				addressNameET.setText("");
				addressCityET.setText("");
				addressStateET.setText("");
				addressZipCodeET.setText("");
				// With no published address field, both the main address block and the add-address
				// button are hidden.
				if (!isShowAddress) {
					btnAddAddress.setVisibility(View.GONE);
					main_address_ll.setVisibility(View.GONE);
				} else {
					main_address_ll.setVisibility(View.VISIBLE);
				}
				selectCustomerId = 0;
				if (listAdapter != null) {
					listAdapter.setSelectedPosition(-1, -1);
					listAdapter.notifyDataSetInvalidated();
				}
			}
		});
		BtnEdit.setOnClickListener(new OnClickListener()  {

			// Switches the shown customer to edit mode: the name asterisk shows, value boxes are
			// enabled, yes/no values are swapped for their check boxes, and contact and address
			// blocks open for editing.
			public void onClick(View v) {
				btnDone.setVisibility(View.VISIBLE);
				BtnEdit.setVisibility(View.GONE);
				btnAddContacts.setVisibility(View.VISIBLE);
				btnAddAddress.setVisibility(View.VISIBLE);
				if (!isShowAddress) {
					btnAddAddress.setVisibility(View.GONE);
				}
				//edit baseInfoEditTextMap
				if (baseInfoEditTextMap.size() > 0) {
					// Goes over the keys, which can have gaps when fields are unpublished.
					for (int i : baseInfoEditTextMap.keySet()) {
						if (i == 0) {
							TextView asteriskTV  = baseInfoTextViewMap.get(i);
							if (asteriskTV != null) {
								asteriskTV.setVisibility(View.VISIBLE);
							}
						}
						EditText et  = baseInfoEditTextMap.get(i);
						CheckBox cBox = baseInfoCheckBoxMap.get(i);
						if (et != null) {
							String activeString = et.getText().toString();
							// A value equal to yes or no in any case is edited through its check
							// box instead of the text box.
							if (activeString == "no" || activeString == "NO"   || activeString.equalsIgnoreCase("no")
									|| activeString == "yes" || activeString == "YES"   || activeString.equalsIgnoreCase("yes")) { 
								et.setVisibility(View.GONE);
								if (cBox != null) {
									cBox.setVisibility(View.VISIBLE);
								}
							}
							et.setEnabled(true);
						}
					}
				}
				//edit contact
				if (addContactViews != null && addContactViews.size() > 0) {
					for (int j = 0; j < addContactViews.size(); j++) {
						if (addContactViews.get(j) != null) {
							EditText contactFirstNameET = (EditText) addContactViews.get(j).findViewById(R.id.contactFirstNameET);
							EditText contactLastNameET = (EditText) addContactViews.get(j).findViewById(R.id.contactLastNameET);
							EditText contactJobET = (EditText) addContactViews.get(j).findViewById(R.id.contactJobET);
							EditText contactWorkPhoneET = (EditText) addContactViews.get(j).findViewById(R.id.contactWorkPhoneET);
							EditText contactMobilePhoneET = (EditText) addContactViews.get(j).findViewById(R.id.contactMobilePhoneET);
							EditText contactEmailET = (EditText) addContactViews.get(j).findViewById(R.id.contactEmailET);
							EditText contactImET = (EditText) addContactViews.get(j).findViewById(R.id.contactImET);
							EditText contactNoteET = (EditText) addContactViews.get(j).findViewById(R.id.contactNoteET);
							CheckBox mainCustomerCB = (CheckBox) addContactViews.get(j).findViewById(R.id.mainContactCB);
							Button mainContactBtn	= (Button) addContactViews.get(j).findViewById(R.id.mainContactBtn);
							TextView customerFirstNameBtn = (TextView) addContactViews.get(j).findViewById(R.id.customerFirstNameBtn);
							TextView customerLastNameBtn = (TextView) addContactViews.get(j).findViewById(R.id.customerLastNameBtn);
							mainContactBtn.setVisibility(View.VISIBLE);
							mainCustomerCB.setVisibility(View.VISIBLE);
							customerFirstNameBtn.setVisibility(View.VISIBLE);
							customerLastNameBtn.setVisibility(View.VISIBLE);
							contactFirstNameET.setEnabled(true);
							contactLastNameET.setEnabled(true);
							contactJobET.setEnabled(true);
							contactWorkPhoneET.setEnabled(true);
							contactMobilePhoneET.setEnabled(true);
							contactEmailET.setEnabled(true);
							contactImET.setEnabled(true);
							contactNoteET.setEnabled(true);
						}
					}
				}
				addressNameET.setEnabled(true);
				addressCityET.setEnabled(true);
				addressStateET.setEnabled(true);
				addressZipCodeET.setEnabled(true);
				//address
				Log.e("showAddressViews=====", "" + addAddressViews.size());
				if (addAddressViews != null && addAddressViews.size() > 0) {
					for (int n = 0; n < addAddressViews.size(); n++) {
						if (addAddressViews.get(n) != null) {
							EditText secondAddressET = (EditText) addAddressViews.get(n).findViewById(R.id.secondAddressET);
							EditText secondBasicET = (EditText) addAddressViews.get(n).findViewById(R.id.secondBasicET);
							EditText secondProvinceET = (EditText) addAddressViews.get(n).findViewById(R.id.secondProvinceET);
							EditText secondZipET = (EditText) addAddressViews.get(n).findViewById(R.id.secondZipET);
							Button mainAddressBtn	= (Button) addAddressViews.get(n).findViewById(R.id.mainAddressBtn);
							mainAddressBtn.setVisibility(View.VISIBLE);
							secondAddressET.setEnabled(true);
							secondBasicET.setEnabled(true);
							secondProvinceET.setEnabled(true);
							secondZipET.setEnabled(true);
						}
					}
				}
			} 
		});
		 
		btnDone.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				// New customer: the name must not be blank, and every contact block needs a first
				// and a last name. The first failure shows a toast and nothing is saved.
				if (lastClick == WHICHFLAG.NEWCUSTOMER) {
					if (StringUtils.isBlank(baseInfoNameET.getText().toString())) {
						Toast.makeText(mActivity, getResources().getString(R.string.customer_name_alert), Toast.LENGTH_LONG).show();
						return;
					}
					//add newContact
					if (addContactViews.size() > 0) {
						for (int i = 0; i < addContactViews.size(); i++) {
							if (addContactViews.get(i) != null) {
								EditText contactFirstNameET = (EditText) addContactViews.get(i).findViewById(R.id.contactFirstNameET);
								EditText contactLastNameET = (EditText) addContactViews.get(i).findViewById(R.id.contactLastNameET);
								if (StringUtils.isBlank(contactFirstNameET.getText().toString()) || StringUtils.isBlank(contactLastNameET.getText().toString())) {
									Toast.makeText(mActivity, getResources().getString(R.string.customer_alert), Toast.LENGTH_LONG).show();
									return;
								} 
							}
						}
					}
					// The customer row is written first, because its new negative id is the key
					// for the attributes, addresses and contacts saved after it.
					int customer_id = AddCustomerInfo();
					selectCustomerId = customer_id;
					Log.e("customer_id===========", "" + customer_id);
					AddCustomerAttributeInfo(customer_id);
					AddCustomerAddressInfo(customer_id);
					AddCustomerContactInfo(customer_id);
					itemClickInitData("" + customer_id);
					lastClick  = WHICHFLAG.SHOWITEM;
				} else {
					// Existing customer: initEditInfo writes the edited values and returns the
					// pane to view mode.
					initEditInfo();
				}
				// The list is refreshed (a new customer or a changed name) before selecting, so
				// the customer's position exists when setListViewSelectIndex looks for it.
				if (lastSort == SORTBYNAME) {
					sortByCustomerName();
				} else if (lastSort == SORTBYCONTACT) {
					sortByCustomerContact();
				} else {
					sortByCustomerNewAddress();
				}
				// If the customer is not in the refreshed list, for example because it is hidden,
				// this call hides the pane instead.
				setListViewSelectIndex(selectCustomerId);
				btnDone.setVisibility(View.GONE);
				BtnEdit.setVisibility(View.VISIBLE);
				btnCancle.setVisibility(View.GONE);
				btnCustomerName.setVisibility(View.INVISIBLE);
				tvAddNewCustomer.setVisibility(View.GONE);
				btnAddContacts.setVisibility(View.GONE);
				btnAddAddress.setVisibility(View.GONE);
				btnCustomerName.setVisibility(View.INVISIBLE);
				btnSumbitInfo.setVisibility(View.VISIBLE);
				btnNewAss.setVisibility(View.VISIBLE);
				mActivity.loadOrderCustomerDialog();
			}
		});
		
		btnAddAddress.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				View addresssView = LayoutInflater.from(mActivity).inflate(R.layout.customer_add_second_address, null);
				// In the extra block, each unpublished address field has its row and divider
				// hidden.
				if (customerFieldsList.size() > 4 ) {
					TableRow secondAddressTableRow = (TableRow) addresssView.findViewById(R.id.secondAddressTableRow);
					TableRow secondBasicTableRow = (TableRow) addresssView.findViewById(R.id.secondBasicTableRow);
					TableRow secondProvinceTableRow = (TableRow) addresssView.findViewById(R.id.secondProvinceTableRow);
					TableRow secondZipTableRow = (TableRow) addresssView.findViewById(R.id.secondZipTableRow);
					View secondAddressView = (View) addresssView.findViewById(R.id.secondAddressView);
					View secondBasicView = (View) addresssView.findViewById(R.id.secondBasicView);
					View secondProvinceView = (View) addresssView.findViewById(R.id.secondProvinceView);
					if (customerFieldsList.get(0).getPublished() == 0) {
						secondAddressTableRow.setVisibility(View.GONE);
						secondAddressView.setVisibility(View.GONE); 
					} 
					if (customerFieldsList.get(1).getPublished() == 0) {
						secondBasicTableRow.setVisibility(View.GONE);
						secondBasicView.setVisibility(View.GONE); 
					} 
					if (customerFieldsList.get(2).getPublished() == 0) {
						secondProvinceTableRow.setVisibility(View.GONE);
						secondProvinceView.setVisibility(View.GONE); 
					} 
					if (customerFieldsList.get(3).getPublished() == 0) {
						secondZipTableRow.setVisibility(View.GONE);
					}
				}
				// In the new-customer form the index restarts at 0 when the map is empty and then
				// counts up. In edit mode the map's size is the next index, because removed blocks
				// stay as null entries.
				if (lastClick == WHICHFLAG.NEWCUSTOMER) {
					if (addAddressViews.size() == 0) {
						addAddressIndex = -1;
					}
					addAddressIndex ++;
					addresssView.setTag(addAddressIndex);
					customerAddAddressLL.addView(addresssView);
					addAddressViews.put(addAddressIndex, addresssView);
					initbtnAddAddressListener(addresssView, addAddressIndex);
				} else {
					int editIndex = addAddressViews.size();
					customerAddAddressLL.addView(addresssView);
					Log.e("editIndex===============", "" + editIndex);
					addAddressViews.put(editIndex, addresssView);
					// The two-argument listener is used because this block has no stored id yet.
					// Its main flag is saved with the rest by initEditInfo or
					// AddCustomerAddressInfo.
					initbtnAddAddressListener(addresssView, editIndex);
				}
			}
		});
		
		 
		btnAddContacts.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				// Removed blocks stay as null entries, so the size is the next free index, also
				// after the stored contacts of a customer being edited.
				addContactIndex = addContactViews.size();
				View contactView = LayoutInflater.from(mActivity).inflate(R.layout.customer_add_contacts, null);
				contactView.setTag(addContactIndex);
				customerAddContactsLL.addView(contactView);
				addContactViews.put(addContactIndex, contactView);
				// Index 0 becomes the main contact and starts checked. Later blocks get the
				// secondary label.
				initbtnAddContactsListener(contactView, addContactIndex);
			}
		});
		/**
		 * CustomerName
		 */
		btnSortName.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				// Only the chosen column's arrow image stays visible. lastSort is set before
				// sorting, so later refreshes keep this order.
				imgSortName.setVisibility(View.VISIBLE);
				imgSortContact.setVisibility(View.INVISIBLE);
				imgSortCity.setVisibility(View.INVISIBLE);
				lastSort = SORTBYNAME;
				sortByCustomerName();
			}
		});
		/**
		 * CustomerContact
		 */
		btnSortContact.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				imgSortName.setVisibility(View.INVISIBLE);
				imgSortContact.setVisibility(View.VISIBLE);
				imgSortCity.setVisibility(View.INVISIBLE);
				lastSort = SORTBYCONTACT;
				sortByCustomerContact();
			}
		});
		
		/**
		 * CustomerNewAddress
		 */
		btnSortCity.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				imgSortName.setVisibility(View.INVISIBLE);
				imgSortContact.setVisibility(View.INVISIBLE);
				imgSortCity.setVisibility(View.VISIBLE);
				lastSort = SORTBYSTATE;
				sortByCustomerNewAddress();
			}
		});
		
		/**
		 * Sumbit
		 */
		btnSumbitInfo.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				// Demo logins get a limited-function dialog instead of the submit dialog.
				if(ShowcaseApp.getInstance().isDemoLoginApp){
					functionLimitedFunction();
				}else{
					showSubmitDialog();
				}
			}
		});
	}
	public void setListViewSelectIndex(int customer_id) {
		// Finds the group and child positions of customer_id and highlights them. If the id is not
		// listed, the pane is hidden together with Edit, Done and Cancel.
		int groupIndex = -1;
		int childIndex = -1;
		if (groupTitleData.size() > 0 && childCustomerBean.size() > 0) {
			for (int i = 0; i < groupTitleData.size(); i++) {
				List<CustomerBean> beans = childCustomerBean.get(groupTitleData.get(i));
				for (int j = 0; j < beans.size(); j++) {
					if(childCustomerBean.get(groupTitleData.get(i)).get(j).getCustomerId() == customer_id) {
						groupIndex = i;
						childIndex = j;
						// break only leaves the inner loop. If the id appears in several groups,
						// as in the contact sort, the match in the last of them is kept.
						break;
					}
				}
			}
		}
		if (groupIndex >= 0 && childIndex >= 0) {
			listAdapter.setSelectedPosition(groupIndex, childIndex);
			listAdapter.notifyDataSetInvalidated();
		} else {
			scrollView.setVisibility(View.INVISIBLE);
			BtnEdit.setVisibility(View.GONE);
			btnDone.setVisibility(View.GONE);
			btnCancle.setVisibility(View.GONE);
		}
	}
	public void initEditInfo() {
		//edit baseInfoEditTextMap
		if (baseInfoEditTextMap.size() > 0) {
			// Turns the pane back to read-only: hides the name asterisk, swaps yes/no check boxes
			// back to their text boxes and disables every value box.
			for (int i : baseInfoEditTextMap.keySet()) {
				if (i == 0) {
					TextView asteriskTV  = baseInfoTextViewMap.get(i);
					if (asteriskTV != null) {
						asteriskTV.setVisibility(View.INVISIBLE);
					}
				}
				EditText et  = baseInfoEditTextMap.get(i);
				CheckBox cBox = baseInfoCheckBoxMap.get(i);
				if (et != null) {
					String activeString = et.getText().toString();
					if (activeString == "no" || activeString == "NO"   || activeString.equalsIgnoreCase("no")
							|| activeString == "yes" || activeString == "YES"   || activeString.equalsIgnoreCase("yes")) {
						et.setVisibility(View.VISIBLE);
						if (cBox != null) {
							cBox.setVisibility(View.GONE);
						}
					} 
					if (et != null) {
						et.setEnabled(false);
					}
				}
			}
		}
		//edit Info
		btnDone.setVisibility(View.GONE);
		btnDone.requestFocus();
		BtnEdit.setVisibility(View.VISIBLE);
		// Nothing is written when there are no detail rows, which is the case before any customer
		// has been shown.
		if (baseInfoEditTextMap.size() > 0) {
			EditText et  = baseInfoEditTextMap.get(0);
			if (et != null) {
				// Name and hidden flag are saved together, from row 0 and the hide check box.
				if (ShowcaseDB.updateCustomerInfoByID(et.getText().toString(), cbHideInfo.isChecked(), selectCustomerId)) {
					et.setEnabled(false);
				}
			}
			String textInfoString = null;
			for (int j = 0; j < customerFieldsList.size(); j++) {
				// The first four positions are saved from the fixed address boxes, each chosen by
				// its field's stored name.
				if (j < 4) {
					if (customerFieldsList.get(j).getAttributeName().equals("Address")) {
						textInfoString = addressNameET.getText().toString();
					} else if (customerFieldsList.get(j).getAttributeName().equals("City")) {
						textInfoString = addressCityET.getText().toString();
					} else if (customerFieldsList.get(j).getAttributeName().equals("State/Province/Region")) {
						textInfoString = addressStateET.getText().toString();
					} else if (customerFieldsList.get(j).getAttributeName().equals("Zip Code")) {
						textInfoString = addressZipCodeET.getText().toString();
					}
					ShowcaseDB.updateCustomerAttributeByCustomerIDAndFieldsId(textInfoString, selectCustomerId, customerFieldsList.get(j).getAttributeFieldsId());
				} 
				addressNameET.setEnabled(false);
				addressCityET.setEnabled(false);
				addressStateET.setEnabled(false);
				addressZipCodeET.setEnabled(false);
			}
			
			String attributeString;
			for (int i = 4; i < customerFieldsList.size(); i++) {
				// Row key i-3 matches the key used when showCustomerAttribute built the row.
				// Unpublished fields have no row and are skipped.
				EditText attributeET = baseInfoEditTextMap.get(i-3);
				CheckBox cBox = baseInfoCheckBoxMap.get(i-3);
				if (attributeET != null) {
					if (ShowcaseDB.updateCustomerAttributeByCustomerIDAndFieldsId(attributeET.getText().toString(), selectCustomerId, customerFieldsList.get(i).getAttributeFieldsId())) {
						attributeET.setEnabled(false);
					}
				}
				// For Active, the check box decides: YES or NO overwrites the text just saved and
				// is also shown in the text box.
				if (customerFieldsList.get(i).getAttributeName().toString() == "Active" || customerFieldsList.get(i).getAttributeName().toString().equals("Active")) {
					if (cBox != null) {
						if (cBox.isChecked()) {
							attributeString = "YES";
						} else {
							attributeString = "NO";
						}
						if (attributeET != null) {
							attributeET.setText(attributeString);
						}
						ShowcaseDB.updateCustomerAttributeByCustomerIDAndFieldsId(attributeString, selectCustomerId, customerFieldsList.get(i).getAttributeFieldsId());
					}
				}
			}
			// Addresses are replaced, not updated: the stored ones are deleted, then every live
			// block is inserted again under selectCustomerId. A removed block is therefore simply
			// not written back.
			List<CustomerAddressBean> addressBean = ShowcaseDB.getCustomerAddressById(selectCustomerId + "");
			if (addressBean != null && addressBean.size() > 0) {
				ShowcaseDB.deleteCustomerAddressByCustomerID(selectCustomerId);
				Log.e("12345===============", "" + ShowcaseDB.getCustomerAddressById(selectCustomerId+""));
			}
			CustomerAddressBean newAddressBean ;
			List<CustomerAddressBean> addressListBeans = new ArrayList<CustomerAddressBean>();
			if (addAddressViews.size() > 0) {
				for (int i = 0; i < addAddressViews.size(); i++) {
					if (addAddressViews.get(i) != null) {
						EditText  secondAddressET = (EditText) addAddressViews.get(i).findViewById(R.id.secondAddressET);
						EditText secondBasicET = (EditText) addAddressViews.get(i).findViewById(R.id.secondBasicET);
						EditText secondProvinceET = (EditText) addAddressViews.get(i).findViewById(R.id.secondProvinceET);
						EditText secondZipET = (EditText) addAddressViews.get(i).findViewById(R.id.secondZipET);
						CheckBox mainCustomerCB = (CheckBox) addAddressViews.get(i).findViewById(R.id.mainAddressCB);
						Button mainAddressrBtn	= (Button) addAddressViews.get(i).findViewById(R.id.mainAddressBtn);
						mainAddressrBtn.setVisibility(View.GONE);
						secondAddressET.setEnabled(false);
						secondBasicET.setEnabled(false);
						secondProvinceET.setEnabled(false);
						secondZipET.setEnabled(false);
						newAddressBean = new CustomerAddressBean();
						newAddressBean.setCustomerId(selectCustomerId);
						newAddressBean.setCustomerAddress(secondAddressET.getText().toString());
						newAddressBean.setCustomerCity(secondBasicET.getText().toString());
						newAddressBean.setCustomerState(secondProvinceET.getText().toString());
						newAddressBean.setCustomerZipCode(secondZipET.getText().toString());
						newAddressBean.setIsDefault(mainCustomerCB.isChecked() ? 1 : 0);
						Log.e("addAddressViews============", "" + secondAddressET.getText().toString());
						Log.e("addAddressViews============", "" + mainCustomerCB.isChecked());
						addressListBeans.add(newAddressBean);
					}
				}
			}
			ShowcaseDB.addNewCustomerAddress(addressListBeans);

			// Contacts are replaced the same way. If no block is left, the customer ends up with
			// no contacts.
			List<CustomerContactBean> customerContactBeans = ShowcaseDB.getCustomerContactById(selectCustomerId + "");
			if (customerContactBeans != null && customerContactBeans.size() > 0) {
				ShowcaseDB.deleteCustomerContactByCustomerID(selectCustomerId);
				Log.e("567===============", "" + ShowcaseDB.getCustomerContactById(selectCustomerId+""));
			}
			if (addContactViews.size() > 0) {
				List<CustomerContactBean> contactListBeans = new ArrayList<CustomerContactBean>();
				for (int i = 0; i < addContactViews.size(); i++) {
					if (addContactViews.get(i) != null) {
						EditText contactFirstNameET = (EditText) addContactViews.get(i).findViewById(R.id.contactFirstNameET);
						EditText contactLastNameET = (EditText) addContactViews.get(i).findViewById(R.id.contactLastNameET);
						EditText contactJobET = (EditText) addContactViews.get(i).findViewById(R.id.contactJobET);
						EditText contactWorkPhoneET = (EditText) addContactViews.get(i).findViewById(R.id.contactWorkPhoneET);
						EditText contactMobilePhoneET = (EditText) addContactViews.get(i).findViewById(R.id.contactMobilePhoneET);
						EditText contactEmailET = (EditText) addContactViews.get(i).findViewById(R.id.contactEmailET);
						EditText contactImET = (EditText) addContactViews.get(i).findViewById(R.id.contactImET);
						EditText contactNoteET = (EditText) addContactViews.get(i).findViewById(R.id.contactNoteET);
						CheckBox mainCustomerCB = (CheckBox) addContactViews.get(i).findViewById(R.id.mainContactCB);
						Button mainContactBtn	= (Button) addContactViews.get(i).findViewById(R.id.mainContactBtn);
						if (mainContactBtn != null) {
							mainContactBtn.setVisibility(View.GONE); 
						}
						TextView customerFirstNameBtn = (TextView) addContactViews.get(i).findViewById(R.id.customerFirstNameBtn);
						TextView customerLastNameBtn = (TextView) addContactViews.get(i).findViewById(R.id.customerLastNameBtn);
						if (customerFirstNameBtn != null) {
							customerFirstNameBtn.setVisibility(View.GONE); 
						}
						if (customerLastNameBtn != null) {
							customerLastNameBtn.setVisibility(View.GONE); 
						}
						CustomerContactBean contactBean = new CustomerContactBean();
						contactBean.setCustomerId(selectCustomerId);
						if (contactFirstNameET != null) {
							contactBean.setFirstName(contactFirstNameET.getText().toString());
							contactFirstNameET.setEnabled(false);
						}
						if (contactLastNameET != null) {
							contactBean.setLastName(contactLastNameET.getText().toString());
							contactLastNameET.setEnabled(false);
						}
						if (contactEmailET != null) {
							contactBean.setEmail(contactEmailET.getText().toString());
							contactEmailET.setEnabled(false);
						}
						if (contactWorkPhoneET != null) {
							contactBean.setWorkPhone(contactWorkPhoneET.getText().toString());
							contactWorkPhoneET.setEnabled(false);
						}
						if (contactMobilePhoneET != null) {
							contactBean.setMobilePhone(contactMobilePhoneET.getText().toString());
							contactMobilePhoneET.setEnabled(false);
						}
						if (contactImET != null) {
							contactBean.setIm(contactImET.getText().toString());
							contactImET.setEnabled(false);
						}
						if (contactNoteET != null) {
							contactBean.setNote(contactNoteET.getText().toString());
							contactNoteET.setEnabled(false);
						}
						if (contactJobET != null) {
							contactBean.setJobTitle(contactJobET.getText().toString());
							contactJobET.setEnabled(false);
						}
						if (mainCustomerCB != null) {
							contactBean.setIsDefault(mainCustomerCB.isChecked() ? 1 : 0);
						}
						contactListBeans.add(contactBean);
					}
				}
				ShowcaseDB.addNewCustomerContact(contactListBeans);
			}
		}
	}
	public void initbtnAddContactsListener(final View llView, final int index) {
		// Wires one contact block: the label, with index 0 as main contact and checked; a check
		// box that keeps one main contact; and a remove button.
		TextView mainContactTV  = (TextView) llView.findViewById(R.id.mainContactTV);
		final CheckBox mainCustomerCB = (CheckBox) llView.findViewById(R.id.mainContactCB);
		if (index == 0) {
			mainContactTV.setText(getResources().getString(R.string.customer_mian_contacts));
			mainCustomerCB.setChecked(true);
		} else {
			mainContactTV.setText(getResources().getString(R.string.customer_mian_second_contacts));
		}
		mainCustomerCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking one block unchecks every other live block. Each of those
				// setChecked(false) calls re-enters its listener with false, which changes nothing
				// because this box is still checked.
				if (isChecked) { 
					Log.e("addContactViews.size()====", "" + addContactViews.size());
					for (int i =0; i < addContactViews.size(); i++) {
						if (addContactViews.get(i) != null) {
							CheckBox mainCustomerCB = (CheckBox) addContactViews.get(i).findViewById(R.id.mainContactCB);
							if (i == index) {
								mainCustomerCB.setChecked(true);
							} else {
								mainCustomerCB.setChecked(false);
							}
						}
					}
				} else { 
					// An uncheck is undone when no live block would stay checked, so the last
					// checked main box cannot be cleared.
					boolean isMain = false;
					for (int i = 0; i < addContactViews.size(); i++) {
						if (addContactViews.get(i) != null) {
							CheckBox mainCustomerCB = (CheckBox) addContactViews.get(i).findViewById(R.id.mainContactCB);
							if (mainCustomerCB.isChecked()) {
								isMain  = true;
								break;
							}
						}
					}
					if (!isMain) {
						mainCustomerCB.setChecked(true);
					}
				}
			}
		});
		Button mainCustomerBtn	= (Button) llView.findViewById(R.id.mainContactBtn);
		mainCustomerBtn.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				View mainContactView;
				CheckBox mainCustomerMainIndexCB = null;
				// The current main block's box is read before removal, so its checked state can
				// pass to the block that takes over.
				if (addContactViews.get(indexMainContact) != null) {
					mainContactView = addContactViews.get(indexMainContact);
					mainCustomerMainIndexCB = (CheckBox) mainContactView.findViewById(R.id.mainContactCB);
				}
				customerAddContactsLL.removeView(llView);
				// Stored as null, not removed, so later indexes and size-based loops stay valid.
				addContactViews.put(index, null);
				// If the removed block carried the main label, the first live block takes the
				// label, and also the check when the removed main box was checked.
				if (indexMainContact == index) {
					for (int i = 0; i < addContactViews.size(); i++) {
						if (addContactViews.get(i) != null) {
							indexMainContact = i;
							View addView = addContactViews.get(i);
							TextView mainContactNewTV  = (TextView) addView.findViewById(R.id.mainContactTV);
							mainContactNewTV.setText(getResources().getString(R.string.customer_mian_contacts));
							CheckBox mainCustomerNewCB = (CheckBox) addView.findViewById(R.id.mainContactCB);
							if (mainCustomerMainIndexCB != null && mainCustomerMainIndexCB.isChecked()) {
								mainCustomerNewCB.setChecked(true);
							}
							break;
						}
					}
				}
			}
		});
	}
	
	
	
	public void initbtnAddAddressListener(final View llView, final int index) {
		Button mainAddressrBtn	= (Button) llView.findViewById(R.id.mainAddressBtn);
		final CheckBox mainAddressCB = (CheckBox) llView.findViewById(R.id.mainAddressCB);
		// A click that unchecks this box is undone unless the first live block, or the fixed main
		// address box, is still checked.
		mainAddressCB.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				if (!mainAddressCB.isChecked()) {
					boolean isMainAddress = false;
					for (int i = 0; i < addAddressViews.size(); i++) {
						if (addAddressViews.get(i) == null) { 
							continue;
						} else {
							CheckBox mainCustomerCB = (CheckBox) addAddressViews.get(i).findViewById(R.id.mainAddressCB);
							if (mainCustomerCB.isChecked()) {
								isMainAddress = true;
								break;
							} else {
								isMainAddress = false;
								break;
							}
						}
					}
					if (cbMainAddress.isChecked()) {
						isMainAddress = true;
					}
					if (!isMainAddress) {
						mainAddressCB.setChecked(true);
					}
				}
			}
		});
		mainAddressCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking a block clears the fixed main box and every other block, and stores
				// this index in checkBoxCheckIndex.
				if (isChecked) {
					for (int i = 0; i < addAddressViews.size(); i++) {
						if (addAddressViews.get(i) != null) {
							CheckBox mainCustomerCB = (CheckBox) addAddressViews.get(i).findViewById(R.id.mainAddressCB);
							cbMainAddress.setChecked(false);
							isMainAddressChecked = false;
							if (i == index) { 
								mainCustomerCB.setChecked(true);
								checkBoxCheckIndex = i;
							} else {
								mainCustomerCB.setChecked(false);
							}
						}
					}
				}
			}
		});
		// Removing the block that held the main flag gives the flag back to the fixed main address
		// box.
		mainAddressrBtn.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				customerAddAddressLL.removeView(llView);
				addAddressViews.put(index, null);
				if (index == checkBoxCheckIndex) {
					cbMainAddress.setChecked(true);
				}
			}
		});
	}
	// Same as the two-argument version, except this address is already stored. Checking its main
	// box is written at once: it becomes the customer's only default address.
	public void initbtnAddAddressListener(final View llView, final int index, final int addressId) {
		Button mainAddressrBtn	= (Button) llView.findViewById(R.id.mainAddressBtn);
		final CheckBox mainAddressCB = (CheckBox) llView.findViewById(R.id.mainAddressCB);
		mainAddressCB.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				if (!mainAddressCB.isChecked()) {
					boolean isMainAddress = false;
					for (int i = 0; i < addAddressViews.size(); i++) {
						if (addAddressViews.get(i) == null) { 
							continue;
						} else {
							CheckBox mainCustomerCB = (CheckBox) addAddressViews.get(i).findViewById(R.id.mainAddressCB);
							if (mainCustomerCB.isChecked()) {
								isMainAddress = true;
								break;
							} else {
								isMainAddress = false;
								break;
							}
						}
					}
					if (cbMainAddress.isChecked()) {
						isMainAddress = true;
					}
					if (!isMainAddress) {
						mainAddressCB.setChecked(true);
					}
				}
			}
		});
		mainAddressCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					for (int i = 0; i < addAddressViews.size(); i++) {
						if (addAddressViews.get(i) != null) {
							CheckBox mainCustomerCB = (CheckBox) addAddressViews.get(i).findViewById(R.id.mainAddressCB);
							cbMainAddress.setChecked(false);
							isMainAddressChecked = false;
							if (i == index) { 
								mainCustomerCB.setChecked(true);
								checkBoxCheckIndex = i;
							} else {
								mainCustomerCB.setChecked(false);
							} 
						}
					}
					// The reset to 0 runs before this address is set to 1; in the other order the
					// reset would clear the new default as well.
					ShowcaseDB.updateCustomerAddressByCustomerIDAndAddressId(0, selectCustomerId);
					ShowcaseDB.updateCustomerAddressByCustomerIDAndAddressId(1, selectCustomerId, addressId);
				}
			}
		});
		mainAddressrBtn.setOnClickListener(new OnClickListener()  {
			public void onClick(View v) {
				customerAddAddressLL.removeView(llView);
				addAddressViews.put(index, null);
				if (index == checkBoxCheckIndex) {
					cbMainAddress.setChecked(true);
				}
			}
		});
	}
	public int AddCustomerInfo() {
		// Inserts the customer, then moves it to a negative id one below the smallest stored id.
		// The other methods here tell local customers apart by their negative ids.
		int newcustomer_id = -1;
		int oldcustomer_id = ShowcaseDB.addNewCustomer(baseInfoNameET.getText().toString(), cbHideInfo.isChecked());
		List<CustomerBean> listBeans = ShowcaseDB.getAllCustomer(Consts.GetCustomer.SHOWCASE_CUSTOMER_GET_ALL);
		if (listBeans.size() > 0) {
			int min = listBeans.get(0).getCustomerId();
			for (int i = 0; i < listBeans.size(); i++) {
				Log.e("AddCustomerInfo====customer_id=======", "" + listBeans.get(i).getCustomerId());
				if (listBeans.get(i).getCustomerId() < min) {
					min = listBeans.get(i).getCustomerId();
				}
			}
			// min >= 0 means there is no local customer yet, so numbering starts at -10. Otherwise
			// the new id is min - 1: smallest -12 gives -13.
			if (min >= 0) {
				newcustomer_id = -10;
			} else {
				newcustomer_id = min - 1;
			}
			Log.e("min===========", "" + min);
			ShowcaseDB.updateCustomer(oldcustomer_id, newcustomer_id);
		} else {
			ShowcaseDB.updateCustomer(oldcustomer_id, -10);
		}
		return newcustomer_id;
	}
	public void AddCustomerAddressInfo(int customer_id) {
		// Collects every live address block into beans for customer_id and inserts them in one
		// call. An empty list is passed when there are no blocks.
		List<CustomerAddressBean> addressListBeans = new ArrayList<CustomerAddressBean>();
		if (addAddressViews.size() > 0) {
			for (int i = 0; i < addAddressViews.size(); i++) {
				if (addAddressViews.get(i) != null) {
					EditText  secondAddressET = (EditText) addAddressViews.get(i).findViewById(R.id.secondAddressET);
					EditText secondBasicET = (EditText) addAddressViews.get(i).findViewById(R.id.secondBasicET);
					EditText secondProvinceET = (EditText) addAddressViews.get(i).findViewById(R.id.secondProvinceET);
					EditText secondZipET = (EditText) addAddressViews.get(i).findViewById(R.id.secondZipET);
					CheckBox mainCustomerCB = (CheckBox) addAddressViews.get(i).findViewById(R.id.mainAddressCB);
					CustomerAddressBean addressBean = new CustomerAddressBean();
					addressBean.setCustomerId(customer_id);
					if (secondAddressET != null) {
						addressBean.setCustomerAddress(secondAddressET.getText().toString());
					}
					if (secondBasicET != null) {
						addressBean.setCustomerCity(secondBasicET.getText().toString());
					}
					if (secondProvinceET != null) {
						addressBean.setCustomerState(secondProvinceET.getText().toString());
					}
					if (secondZipET != null) {
						addressBean.setCustomerZipCode( secondZipET.getText().toString());
					}
					if (mainCustomerCB != null) {
						addressBean.setIsDefault(mainCustomerCB.isChecked() ? 1 : 0);
					}
					addressListBeans.add(addressBean);
				}
			}
		}
		ShowcaseDB.addNewCustomerAddress(addressListBeans);
	}
	
	public void AddCustomerAttributeInfo(int customer_id) {
		// Builds one attribute per published field: positions 0 to 3 from the fixed address boxes,
		// 4 phone, 5 Active, 6 bank, and 7 onward from editViewMap.
		List<CustomerAttrBean> attributeListBeans = new ArrayList<CustomerAttrBean>();
		Log.e("customerFieldsList.size=======", "" + customerFieldsList.size());
		// Fewer than seven field definitions means no attribute is stored for the new customer.
		if (customerFieldsList.size() >= 7) {
			if (customerFieldsList.get(0).getPublished() == 1) {
				CustomerAttrBean attributeBeans = new CustomerAttrBean();
				attributeBeans.setAttributeFieldsId(customerFieldsList.get(0).getAttributeFieldsId());
				attributeBeans.setAttributeValue(addressNameET.getText().toString());
				attributeBeans.setCustomerId(customer_id);
				attributeListBeans.add(attributeBeans);
			}
			if (customerFieldsList.get(1).getPublished() == 1) {
				CustomerAttrBean attributeBeans = new CustomerAttrBean();
				attributeBeans.setAttributeFieldsId(customerFieldsList.get(1).getAttributeFieldsId());
				attributeBeans.setAttributeValue(addressCityET.getText().toString());
				attributeBeans.setCustomerId(customer_id);
				attributeListBeans.add(attributeBeans);
			}
			if (customerFieldsList.get(2).getPublished() == 1) {
				CustomerAttrBean attributeBeans = new CustomerAttrBean();
				attributeBeans.setAttributeFieldsId(customerFieldsList.get(2).getAttributeFieldsId());
				attributeBeans.setAttributeValue(addressStateET.getText().toString());
				attributeBeans.setCustomerId(customer_id);
				attributeListBeans.add(attributeBeans);
			}
			if (customerFieldsList.get(3).getPublished() == 1) {
				CustomerAttrBean attributeBeans = new CustomerAttrBean();
				attributeBeans.setAttributeFieldsId(customerFieldsList.get(3).getAttributeFieldsId());
				attributeBeans.setAttributeValue(addressZipCodeET.getText().toString());
				attributeBeans.setCustomerId(customer_id);
				attributeListBeans.add(attributeBeans);
			}
			if (customerFieldsList.get(4).getPublished() == 1) {
				CustomerAttrBean attributeBeans = new CustomerAttrBean();
				attributeBeans.setAttributeFieldsId(customerFieldsList.get(4).getAttributeFieldsId());
				attributeBeans.setAttributeValue(baseInfoPhoneET.getText().toString());
				attributeBeans.setCustomerId(customer_id);
				attributeListBeans.add(attributeBeans);
			}
			if (customerFieldsList.get(5).getPublished() == 1) {
				CustomerAttrBean attributeBeans = new CustomerAttrBean();
				attributeBeans.setAttributeFieldsId(customerFieldsList.get(5).getAttributeFieldsId());
				// Active is saved as the text YES or NO from its check box, matching what the
				// detail rows and generateInfoCheckBox read.
				if (baseInfoActiveCb.isChecked()) {
					attributeBeans.setAttributeValue("YES");
				} else {
					attributeBeans.setAttributeValue("NO");
				}
				attributeBeans.setCustomerId(customer_id);
				attributeListBeans.add(attributeBeans);
			}
			if (customerFieldsList.get(6).getPublished() == 1) {
				CustomerAttrBean attributeBeans = new CustomerAttrBean();
				attributeBeans.setAttributeFieldsId(customerFieldsList.get(6).getAttributeFieldsId());
				attributeBeans.setAttributeValue(baseInfoBankET.getText().toString());
				attributeBeans.setCustomerId(customer_id);
				attributeListBeans.add(attributeBeans);
			}
			if (customerFieldsList.size() > 7) {
				for (int i = 7; i < customerFieldsList.size(); i++) {
					// A custom field without a box in editViewMap, such as an unpublished one, is
					// not stored.
					if (editViewMap.size() > 0) {
						if (editViewMap.get(i) != null) {
							CustomerAttrBean attributeBeans = new CustomerAttrBean();
							attributeBeans.setAttributeFieldsId(customerFieldsList.get(i).getAttributeFieldsId());
							attributeBeans.setAttributeValue(editViewMap.get(i).getText().toString());
							attributeBeans.setCustomerId(customer_id);
							attributeListBeans.add(attributeBeans);
						}
					}
				}
			}
		}
		Log.e("addNewCustomerAttribute.size=======", "" + attributeListBeans.size());
		ShowcaseDB.addNewCustomerAttribute(attributeListBeans);
	}
	public void AddCustomerContactInfo(int customer_id) {
		// Reads every live contact block into a bean. The block's main box becomes isDefault 1 or
		// 0.
		List<CustomerContactBean> contactListBeans = new ArrayList<CustomerContactBean>();
		if (addContactViews.size() > 0) {
			for (int i = 0; i < addContactViews.size(); i++) {
				if (addContactViews.get(i) != null) {
					EditText contactFirstNameET = (EditText) addContactViews.get(i).findViewById(R.id.contactFirstNameET);
					EditText contactLastNameET = (EditText) addContactViews.get(i).findViewById(R.id.contactLastNameET);
					EditText contactJobET = (EditText) addContactViews.get(i).findViewById(R.id.contactJobET);
					EditText contactWorkPhoneET = (EditText) addContactViews.get(i).findViewById(R.id.contactWorkPhoneET);
					EditText contactMobilePhoneET = (EditText) addContactViews.get(i).findViewById(R.id.contactMobilePhoneET);
					EditText contactEmailET = (EditText) addContactViews.get(i).findViewById(R.id.contactEmailET);
					EditText contactImET = (EditText) addContactViews.get(i).findViewById(R.id.contactImET);
					EditText contactNoteET = (EditText) addContactViews.get(i).findViewById(R.id.contactNoteET);
					CheckBox mainCustomerCB = (CheckBox) addContactViews.get(i).findViewById(R.id.mainContactCB);
					CustomerContactBean contactBean = new CustomerContactBean();
					contactBean.setCustomerId(customer_id);
					contactBean.setFirstName(contactFirstNameET.getText().toString());
					contactBean.setLastName(contactLastNameET.getText().toString());
					contactBean.setEmail(contactEmailET.getText().toString());
					contactBean.setWorkPhone( contactWorkPhoneET.getText().toString());
					contactBean.setMobilePhone( contactMobilePhoneET.getText().toString());
					contactBean.setIm( contactImET.getText().toString());
					contactBean.setNote( contactNoteET.getText().toString());
					contactBean.setJobTitle(contactJobET.getText().toString());
					contactBean.setIsDefault(mainCustomerCB.isChecked() ? 1 : 0);
					contactListBeans.add(contactBean);
				}
			}
		}
		ShowcaseDB.addNewCustomerContact(contactListBeans);
	}
	
	public void updateAfterSyncEnd() {
		Log.e("updateAfterSyncEnd============", "");
		// Runs after a sync: reloads the field definitions, re-sorts in the current order, reloads
		// the shown customer if there is one, and reapplies the address visibility.
		customerFieldsList = ShowcaseDB.getCustomerFieldIdInfo();
		initCustomerInfo();
		if (lastSort == SORTBYNAME) {
			sortByCustomerName();
		} else if (lastSort == SORTBYCONTACT) {
			sortByCustomerContact();
		} else {
			sortByCustomerNewAddress();
		}
		// selectCustomerId 0 means the new-customer form or nothing is shown, so there is nothing
		// to reload.
		if (selectCustomerId != 0) {
			itemClickInitData("" + selectCustomerId); 
			setListViewSelectIndex(selectCustomerId);
		}
		// Both the main address block and the extra address container follow isShowAddress as
		// recomputed by initCustomerInfo.
		if (!isShowAddress) {
			main_address_ll.setVisibility(View.GONE);
			customerAddAddressLL.setVisibility(View.GONE);
		} else {
			main_address_ll.setVisibility(View.VISIBLE);
			customerAddAddressLL.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Update Language
	 * 
	 */
	public void updateLang() {
		// Reapplies resource strings to the fixed widgets, then to the generated rows and blocks
		// that init never reaches.
		tv_sync_top_title.setText(getResources().getString(R.string.customer));
		tv_sync_top_title.setText(getResources().getString(R.string.customer));
		left_hide_tv.setText(getResources().getString(R.string.customer_hide));
		baseInfoTV.setText(getResources().getString(R.string.customer_basic_info));
		main_address_tv.setText(getResources().getString(R.string.customer_main_address));
		btnSortName.setText(getResources().getString(R.string.customer_sort_name));
		btnSortContact.setText(getResources().getString(R.string.customer_sort_contact));
		btnSortCity.setText(getResources().getString(R.string.customer_sort_city));
		btnCancle.setText(getResources().getString(R.string.cancel));
		act_right_details_title_filter.setHint(getResources().getString(R.string.customer_search));
		BtnEdit.setText(getResources().getString(R.string.customer_edit));
		btnDone.setText(getResources().getString(R.string.done));
		btnSumbitInfo.setText(getResources().getString(R.string.customer_sumbit));
		tv_customer_detail.setText(getResources().getString(R.string.customer_detail));
		btnAddAddress.setText(getResources().getString(R.string.customer_add_address));
		btnAddContacts.setText(getResources().getString(R.string.customer_add_contacts));
		et_right_details_title_filter.setText(getResources().getString(R.string.customer_search));
		baseInfoNameTV.setText(getResources().getString(R.string.customer_basic_name));
		baseInfoPhoneTV.setText(getResources().getString(R.string.customer_basic_tel));
		baseInfoActiveTV.setText(getResources().getString(R.string.customer_basic_active));
		baseInfoBankTV.setText(getResources().getString(R.string.customer_basic_bank_info));
		addressNameTV.setText(getResources().getString(R.string.customer_street_address));
		addressCityTV.setText(getResources().getString(R.string.customer_basic_city));
		addressStateTV.setText(getResources().getString(R.string.customer_basic_province));
		addressZipCodeTV.setText(getResources().getString(R.string.customer_basic_zip));
		tvAddNewCustomer.setText(R.string.customer_newcustomer);
		btnNewAss.setText(R.string.customer_new);
		if (listAdapter != null) {
			listAdapter.notifyDataSetInvalidated();
		}
		// Generated labels are matched by their current text against fixed strings and replaced by
		// the matching resource. Labels that match none keep their text.
		if (baseInfoTextViewNameMap != null && baseInfoTextViewNameMap.size() > 0) {
			for (int i : baseInfoTextViewNameMap.keySet()) {
				if (baseInfoTextViewNameMap.get(i) != null) {
					Log.e("updateLang===========",""+ baseInfoTextViewNameMap.get(i).getText());
					String nameString = baseInfoTextViewNameMap.get(i).getText().toString();
					if ("Name".equals(nameString) || "\u540d\u79f0".equals(nameString)) {
						baseInfoTextViewNameMap.get(i).setText(R.string.customer_basic_name);
						Log.e("updateLang=======11111====",""+ baseInfoTextViewNameMap.get(i).getText());
					} 
					if ("Phone".equals(nameString) || "\u7535\u8bdd".equals(nameString)) {
						baseInfoTextViewNameMap.get(i).setText(R.string.customer_basic_tel);
					} 
					if ("Active".equals(nameString) || "\u6d3b\u8dc3".equals(nameString)) {
						baseInfoTextViewNameMap.get(i).setText(R.string.customer_basic_active);
					} 
					if ("Bank Info".equals(nameString) || "\u94f6\u884c\u8d26\u53f7".equals(nameString)) {
						baseInfoTextViewNameMap.get(i).setText(R.string.customer_basic_bank_info);
					} 
				}
			}
		} 
		// Every live address block has its field labels and section title reset.
		if (addAddressViews != null && addAddressViews.size() > 0) {
			for (int i = 0; i < addAddressViews.size(); i++) {
				if (addAddressViews.get(i) != null) {
					TextView left_hide_tv = (TextView) addAddressViews.get(i).findViewById(R.id.left_hide_tv);
					TextView  secondAddressTV = (TextView) addAddressViews.get(i).findViewById(R.id.secondAddressTV);
					TextView secondBasicTV = (TextView) addAddressViews.get(i).findViewById(R.id.secondBasicTV);
					TextView secondProvinceTV = (TextView) addAddressViews.get(i).findViewById(R.id.secondProvinceTV);
					TextView secondZipTV = (TextView) addAddressViews.get(i).findViewById(R.id.secondZipTV);
					if (secondAddressTV != null) {
						secondAddressTV.setText(getResources().getString(R.string.customer_street_address));
					}
					if (secondBasicTV != null) {
						secondBasicTV.setText(getResources().getString(R.string.customer_basic_city));
					}
					if (secondProvinceTV != null) {
						secondProvinceTV.setText(getResources().getString(R.string.customer_basic_province));
					}
					if (secondZipTV != null) {
						secondZipTV.setText(getResources().getString(R.string.customer_basic_zip));
					}
					if (left_hide_tv != null) {
						left_hide_tv.setText(getResources().getString(R.string.customer_second_address));
					}
				}
			}
		}
		
		if (addContactViews != null && addContactViews.size() > 0) {
			for (int i = 0; i < addContactViews.size(); i++) {
				if (addContactViews.get(i) != null) {
					TextView mainContactTV  = (TextView)addContactViews.get(i).findViewById(R.id.mainContactTV);
					// Index 0 gets the main-contact label and every other block the secondary
					// label, as in initbtnAddContactsListener.
					if (i == 0) {
						mainContactTV.setText(getResources().getString(R.string.customer_mian_contacts));
					} else {
						mainContactTV.setText(getResources().getString(R.string.customer_mian_second_contacts));
					}
					TextView contactFirstNameTV = (TextView) addContactViews.get(i).findViewById(R.id.contactFirstNameTV);
					TextView contactLastNameTV = (TextView) addContactViews.get(i).findViewById(R.id.contactLastNameTV);
					TextView contactJobTV = (TextView) addContactViews.get(i).findViewById(R.id.contactJobTV);
					TextView contactWorkPhoneTV = (TextView) addContactViews.get(i).findViewById(R.id.contactWorkPhoneTV);
					TextView contactMobilePhoneTV = (TextView) addContactViews.get(i).findViewById(R.id.contactMobilePhoneTV);
					TextView contactEmailTV = (TextView) addContactViews.get(i).findViewById(R.id.contactEmailTV);
					TextView contactImTV = (TextView) addContactViews.get(i).findViewById(R.id.contactImTV);
					TextView contactNoteTV = (TextView) addContactViews.get(i).findViewById(R.id.contactNoteTV);
					contactFirstNameTV.setText(getResources().getString(R.string.customer_name));
					contactLastNameTV.setText(getResources().getString(R.string.customer_surname));
					contactJobTV.setText(getResources().getString(R.string.customer_post));
					contactWorkPhoneTV.setText(getResources().getString(R.string.customer_work_phone));
					contactMobilePhoneTV.setText(getResources().getString(R.string.customer_phone_number));
					contactEmailTV.setText(getResources().getString(R.string.customer_email));
					contactImTV.setText(getResources().getString(R.string.customer_instant_messaging));
					contactNoteTV.setText(getResources().getString(R.string.customer_explanation));
				}
			}
		}
	}
	/**
	 * 分组and子分类
	 * @param listBeans
	 */
	private void transferData(List<CustomerBean> listBeans) {
		// Splits a flattened list into groups: each header (isHader 1) becomes a group whose
		// children are the items up to the next header. [A, Adams, Allen, B, Brown] gives A with
		// [Adams, Allen] and B with [Brown].
		if (listBeans != null && listBeans.size() > 0) {
			List<String> headerIndexList= new ArrayList<String>();
			for (int i = 0; i < listBeans.size(); i++) {
				if (listBeans.get(i).getIsHader() == 1) {
					// Header positions are kept as strings and parsed back below to set each
					// group's start.
					headerIndexList.add("" + i);
					groupTitleData.add(listBeans.get(i));
				}
			}
			for (int i = 0; i < groupTitleData.size(); i++) {
				CustomerBean customerBean = groupTitleData.get(i);
				// The last group runs to the end of the list. Items before the first header belong
				// to no group.
				int start = Integer.parseInt(headerIndexList.get(i));
				int end;
				if (i == groupTitleData.size() - 1) {
					end = listBeans.size();
				} else {
					end = Integer.parseInt(headerIndexList.get(i + 1));
				}
				// subList returns a view of listBeans. The groups reflect that list and stay valid
				// only while it is not changed structurally.
				List<CustomerBean> beans = listBeans.subList(start + 1, end);
				childCustomerBean.put(customerBean, beans);
			}
		}
	}
	/**
	 * Get Customer Json Format
	 * @param customerListBeans
	 * @return
	 */
	private String getCustomerJson(List<CustomerBean> customerListBeans, List<CustomerAddressBean> customerAddressBeanBeans, List<CustomerAttrBean> customerAttributeBeanBeans, List<CustomerContactBean> customerContactBeanBeans) {
		// Builds the request body: four arrays (customers, addresses, attributes, contacts) under
		// syncData, together with account id, method name and client id, wrapped as
		// root.parameters. Returns an empty string if any put throws.
		String jsonData = "";
		try {
			/* customerJsonArray */
			JSONArray customerJsonArray = new JSONArray();
			for (int i = 0; i < customerListBeans.size(); i++) {
				JSONObject customerUserBody = new JSONObject();
				customerUserBody.put("customer_id", customerListBeans.get(i).getCustomerId());
				customerUserBody.put("clientId", ShowcaseApp.LoginInfo.COMPANY_ID);
				customerUserBody.put("discount", customerListBeans.get(i).getCustomerDiscount());
				customerUserBody.put("customer_info_id", customerListBeans.get(i).getCustomerInfoId());
				customerUserBody.put("customer_name", customerListBeans.get(i).getCustomerName());
				customerUserBody.put("customer_ordering", customerListBeans.get(i).getCustomerOrdering());
				customerUserBody.put("customer_publish", customerListBeans.get(i).getCustomerPublish());
				customerJsonArray.put(customerUserBody);
			}
			
			/* customerAddressJsonArray */
			JSONArray customerAddressJsonArray = new JSONArray();
			for (int i = 0; i < customerAddressBeanBeans.size(); i++) {
				JSONObject customerAddress = new JSONObject();
				customerAddress.put("id", customerAddressBeanBeans.get(i).getIndexId());
				customerAddress.put("address", customerAddressBeanBeans.get(i).getCustomerAddress());
				customerAddress.put("state", customerAddressBeanBeans.get(i).getCustomerState());
				customerAddress.put("city", customerAddressBeanBeans.get(i).getCustomerCity());
				customerAddress.put("zip_code", customerAddressBeanBeans.get(i).getCustomerZipCode());
				customerAddress.put("customer_id", customerAddressBeanBeans.get(i).getCustomerId());
				customerAddressJsonArray.put(customerAddress);
			}
			
			/* customerAttributeJsonArray */
			JSONArray customerAttributeJsonArray = new JSONArray();
			for (int i = 0; i < customerAttributeBeanBeans.size(); i++) {
				JSONObject customerAttribute = new JSONObject();
				customerAttribute.put("attribute_fields_id", customerAttributeBeanBeans.get(i).getAttributeFieldsId());
				customerAttribute.put("attribute_value", customerAttributeBeanBeans.get(i).getAttributeValue());
				customerAttribute.put("attribute_id", customerAttributeBeanBeans.get(i).getAttributeId());
				customerAttribute.put("customer_id", customerAttributeBeanBeans.get(i).getCustomerId());
				customerAttributeJsonArray.put(customerAttribute);
			}
			
			/* customerContactJsonArray */
			JSONArray customerContactJsonArray = new JSONArray();
			for (int i = 0; i < customerContactBeanBeans.size(); i++) {
				JSONObject customerContact = new JSONObject();
				customerContact.put("email", customerContactBeanBeans.get(i).getEmail());
				customerContact.put("first_name", customerContactBeanBeans.get(i).getFirstName());
				customerContact.put("im", customerContactBeanBeans.get(i).getIm());
				customerContact.put("last_name", customerContactBeanBeans.get(i).getLastName());
				customerContact.put("job_title", customerContactBeanBeans.get(i).getJobTitle());
				customerContact.put("mobile_phone", customerContactBeanBeans.get(i).getMobilePhone());
				customerContact.put("work_phone", customerContactBeanBeans.get(i).getWorkPhone());
				customerContact.put("customer_id", customerContactBeanBeans.get(i).getCustomerId());
				customerContact.put("note", customerContactBeanBeans.get(i).getNote());
				customerContact.put("contact_id", customerContactBeanBeans.get(i).getContactId());
				customerContactJsonArray.put(customerContact);
			}
			
			// Consts.Customer keys name the four arrays. callback reads the reply's arrays under
			// the same keys.
			JSONObject syncDataBody = new JSONObject();
			syncDataBody.put(Consts.Customer.SHOWCASE_CUSTOMER, customerJsonArray);
			syncDataBody.put(Consts.Customer.SHOWCASE_CUSTOMER_ADDRESS, customerAddressJsonArray);
			syncDataBody.put(Consts.Customer.SHOWCASE_CUSTOMER_ATTRIBUTE, customerAttributeJsonArray);
			syncDataBody.put(Consts.Customer.SHOWCASE_CUSTOMER_CONTACTS, customerContactJsonArray);

			JSONObject body = new JSONObject();
			body.put("syncData", syncDataBody);
			body.put("accountId", ShowcaseApp.LoginInfo.ACCOUNT_ID);
			body.put("methodName", "syncData");
			body.put("clientId", ShowcaseApp.LoginInfo.COMPANY_ID);

			JSONObject paramerters = new JSONObject();
			paramerters.put("parameters", body);

			// The final shape is root, then parameters, then syncData plus account, method and
			// client fields.
			JSONObject root  = new JSONObject();
			root.put("root", paramerters);
			jsonData = root.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}
	// Parses the sync response. It stores the customer, address, attribute and contact arrays from
	// content, refreshes the list and closes the detail pane. The progress dialog is dismissed on
	// every path.
	public void callback(String responseStr) {
		List<CustomerBean> customerListBeans =  new ArrayList<CustomerBean>();
		List<CustomerAddressBean> customerAddressBeanBeans =  new ArrayList<CustomerAddressBean>();
		List<CustomerAttrBean> customerAttributeBeanBeans =  new ArrayList<CustomerAttrBean>();
		List<CustomerContactBean> customerContactBeanBeans =  new ArrayList<CustomerContactBean>();
		 JSONObject jsonObj = null;
		Log.e("customerBeanObj=========", "" + responseStr+"");
		try {
			jsonObj = new JSONObject(responseStr);
			
			// A reply without a content object only closes the progress dialog.
			JSONObject contentObj = jsonObj.optJSONObject("content");
			if (contentObj != null) {
				//customerJSON
				JSONArray customerResultArray = contentObj.optJSONArray(Consts.Customer.SHOWCASE_CUSTOMER);
				// optJSONArray returns null when the key is missing. The null call that follows
				// lands in the catch, which dismisses the dialog.
				for (int i = 0; i < customerResultArray.length(); i++) {
					JSONObject customerBeanObj = customerResultArray.optJSONObject(i);
					CustomerBean customerBean = new CustomerBean();
					// The reply's customerId is stored as the id, and preId as the old id.
					customerBean.setCustomerId(customerBeanObj.optInt("customerId"));
					customerBean.setCustomerOldId(customerBeanObj.optInt("preId"));
					customerBean.setCustomerName(customerBeanObj.optString("customerName"));
					customerBean.setCustomerInfoId(customerBeanObj.optString("customerInfoId"));
					customerBean.setCustomerDiscount(customerBeanObj.optInt("customerDiscount"));
					customerBean.setCustomerOrdering(customerBeanObj.optInt("customerOrdering"));
					customerBean.setCustomerPublish(customerBeanObj.optInt("customerPublish"));
					customerListBeans.add(customerBean);
				}
				//customerAddressJSON
				JSONArray customerAddressResultArray = contentObj.optJSONArray(Consts.Customer.SHOWCASE_CUSTOMER_ADDRESS);
				for (int i = 0; i < customerAddressResultArray.length(); i++) {
					JSONObject customerAddressBeanObj = customerAddressResultArray.optJSONObject(i);
					CustomerAddressBean addressBean = new CustomerAddressBean();
					addressBean.setIndexId(customerAddressBeanObj.optInt("id"));
					addressBean.setIndexOldId(customerAddressBeanObj.optInt("preId"));
					addressBean.setCustomerAddress(customerAddressBeanObj.optString("address"));
					addressBean.setCustomerCity(customerAddressBeanObj.optString("city"));
					addressBean.setCustomerId(customerAddressBeanObj.optInt("customerId"));
					addressBean.setCustomerState(customerAddressBeanObj.optString("state"));
					addressBean.setCustomerZipCode(customerAddressBeanObj.optString("zip_code"));
					customerAddressBeanBeans.add(addressBean);
				}
				//customerAttributeJSON
				JSONArray customerAttributeResultArray = contentObj.optJSONArray(Consts.Customer.SHOWCASE_CUSTOMER_ATTRIBUTE);
				for (int i = 0; i < customerAttributeResultArray.length(); i++) {
					JSONObject customerAttributeBeanObj = customerAttributeResultArray.optJSONObject(i);
					CustomerAttrBean attributeBean =  new CustomerAttrBean();
					attributeBean.setAttributeFieldsId(customerAttributeBeanObj.optInt("attributeFieldsId"));
					attributeBean.setAttributeId(customerAttributeBeanObj.optInt("attributeId"));
					attributeBean.setAttributeOldId(customerAttributeBeanObj.optInt("preId"));
					attributeBean.setAttributeValue(customerAttributeBeanObj.optString("attributeValue"));
					attributeBean.setCustomerId(customerAttributeBeanObj.optInt("customerId"));
					customerAttributeBeanBeans.add(attributeBean);
				}
				//customerContactsJSON
				JSONArray customerContactsResultArray = contentObj.optJSONArray(Consts.Customer.SHOWCASE_CUSTOMER_CONTACTS);
				for (int i = 0; i < customerContactsResultArray.length(); i++) {
					JSONObject customerContactsBeanObj = customerContactsResultArray.optJSONObject(i);
					CustomerContactBean contactBean =  new CustomerContactBean();
					contactBean.setContactOldId(customerContactsBeanObj.optInt("preId"));
					contactBean.setContactId(customerContactsBeanObj.optInt("contactId"));
					contactBean.setCustomerId(customerContactsBeanObj.optInt("customerId"));
					contactBean.setEmail(customerContactsBeanObj.optString("email"));
					contactBean.setFirstName(customerContactsBeanObj.optString("firstName"));
					contactBean.setIm(customerContactsBeanObj.optString("im"));
					contactBean.setJobTitle(customerContactsBeanObj.optString("jobTitle"));
					contactBean.setLastName(customerContactsBeanObj.optString("lastName"));
					contactBean.setMobilePhone(customerContactsBeanObj.optString("mobilePhone"));
					contactBean.setNote(customerContactsBeanObj.optString("note"));
					contactBean.setWorkPhone(customerContactsBeanObj.optString("workPhone"));
					customerContactBeanBeans.add(contactBean);
				}
				// Only a successful save refreshes the list in the current sort and hides the
				// pane, Edit and Done. A failed save only closes the dialog.
				boolean flag = ShowcaseDB.saveCustomerInfoFromServer(customerListBeans, customerAddressBeanBeans, customerAttributeBeanBeans, customerContactBeanBeans);
				if (flag) {
					ShowcaseProgressDialog.dissmissDialog();   
					if (lastSort == SORTBYNAME) {
						sortByCustomerName();
					} else if (lastSort == SORTBYCONTACT) {
						sortByCustomerContact();
					} else {
						sortByCustomerNewAddress();
					}
					scrollView.setVisibility(View.INVISIBLE);
					BtnEdit.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
				} else {
					ShowcaseProgressDialog.dissmissDialog();   
				}
			} else {
				ShowcaseProgressDialog.dissmissDialog();   
			}
		} catch (Exception e) {
			e.printStackTrace(); 
			ShowcaseProgressDialog.dissmissDialog();
		}
	}
	public class SyncCustomerTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Sends the selected customer, with its stored addresses, attributes and contacts, to
			// the sync address off the main thread. onPostExecute hands the reply to callback on
			// the main thread.
			String responseStr = null;
			List<CustomerBean> customerListBeans = new ArrayList<CustomerBean>();
			// Everything is read from the database, so the screen must be saved first.
			// showSubmitDialog calls initEditInfo before execute.
			CustomerBean customerBean = ShowcaseDB.getCustomerInfoById("" + selectCustomerId);
			customerListBeans.add(customerBean);
			String postData = getCustomerJson(customerListBeans, ShowcaseDB.getCustomerAddressById("" + selectCustomerId), ShowcaseDB.getCustomerAttributeById("" + selectCustomerId), ShowcaseDB.getCustomerContactById("" + selectCustomerId));
			String url = ServerUtils.RequestURL.SYNCCLIENT;
			NetConnection netConnection = new HttpsConn();
			try {
				// responseStr stays null when the post throws, and onPostExecute then only closes
				// the dialog.
				responseStr = netConnection.syncRequestPostData(url, postData);
			} catch (Exception e) {
				ShowcaseProgressDialog.dissmissDialog();
				WidgetUtils.showNoNetDialog(getActivity(),R.string.update_failed, R.string.network_poor,R.string.ok);
				e.printStackTrace();
			}
			return responseStr;
		}

		@Override
		protected void onPreExecute() {
			ShowcaseProgressDialog.showDialg(mActivity, getResources().getString(R.string.customer_submit_info_wait), 0);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply only closes the progress dialog.
			if(StringUtils.isNotEmpty(result)){
				Log.e("responseStr==============", "" + result+"");
				callback(result);
			} else {
				ShowcaseProgressDialog.dissmissDialog();
			}
			super.onPostExecute(result);
		}
	}
	class SortByName implements Comparator {
		/**
		 * Orders beans by name, ignoring case. Names that do not start with a Latin letter are
		 * compared by their PinYinUtils.getNewPinYin form, so they sort among the Latin names.
		 */
		public int compare(Object o1, Object o2) {
			String nameString1;
			String nameString2;
			CustomerBean s1 = (CustomerBean) o1;
			CustomerBean s2 = (CustomerBean) o2;
			// A single-letter header is a prefix of the names in its group, so it compares lower
			// and sorts first.
			if (s1.getCustomerName().matches("^[A-Za-z].*")) {
	    		 nameString1 =  s1.getCustomerName();
	    	 } else {
	    		 nameString1 = PinYinUtils.getNewPinYin(s1.getCustomerName());
	    	 } 
			if (s2.getCustomerName().matches("^[A-Za-z].*")) {
	    		 nameString2 =  s2.getCustomerName();
	    	 } else {
	    		 nameString2= PinYinUtils.getNewPinYin(s2.getCustomerName());
	    	 } 
			return nameString1.compareToIgnoreCase(nameString2);
		}
	}
	protected void showSubmitDialog() {
		// Asks for confirmation before submitting. Submit sits on the negative button and cancel
		// on the positive one.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(getResources().getString(R.string.customer_submit_info));
		builder.setTitle(getResources().getString(R.string.notification));
		// When offline, a notice is shown and nothing is saved or sent.
		builder.setNegativeButton(getResources().getString(R.string.customer_sumbit), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!ShowcaseApp.isNetworkAvailable()) {
					WidgetUtils.showNoNetDialog(getActivity(),R.string.submission_failed,R.string.off_line_mode_sync_message,R.string.ok);
				} else {
					// Saves pending edits to the database first, because the task reads its data
					// from there.
					initEditInfo();
					SyncCustomerTask task = new SyncCustomerTask();
					task.execute();
					((BaseActivity) getActivity()).setAsyncTask(task);
				}
			}
		});
		builder.setPositiveButton( getResources().getString(R.string.shortcut_checked_dialog_cancel_btn), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	protected void showDeleteLocalCustomerDialog(final int customerid) {
		// Asks before deleting a local customer, then refreshes the list and hides the pane.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(getResources().getString(R.string.customer_delete_dialog_message));
		// Not cancellable, so only the two buttons close the dialog.
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.notification));
		builder.setNegativeButton(getResources().getString(R.string.shortcut_delete_dialog_delete_btn), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ShowcaseDB.deleteCustomerInfoById(customerid);
				if (lastSort == SORTBYNAME) {
					sortByCustomerName();
				} else if (lastSort == SORTBYCONTACT) {
					sortByCustomerContact();
				} else {
					sortByCustomerNewAddress();
				}
				scrollView.setVisibility(View.GONE);
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.shortcut_checked_dialog_cancel_btn), new android.content.DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void initAutoSearchAdapter(List<CustomerBean> listBeans, int type) {
		// The search adapter's callback passes a customer id as position. The handler clears any
		// open form and shows that customer.
		CustomerAutoSearchAdapter searchAdapter = new CustomerAutoSearchAdapter(mActivity, listBeans, type);
		searchAdapter.setOnSearchEventListener(new CustomerAutoSearchAdapter.listviewOnClickListener() {
			@Override
			public void doSearch(int position) {
				act_right_details_title_filter.dismissDropDown();
				btnCancle.setVisibility(View.GONE);
				tvAddNewCustomer.setVisibility(View.GONE);
				btnDone.setVisibility(View.GONE);
				btnAddContacts.setVisibility(View.GONE);
				btnAddAddress.setVisibility(View.GONE);
				btnCustomerName.setVisibility(View.INVISIBLE);
				btnNewAss.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				addContactIndex = -1;
				addAddressIndex = -1;
				indexMainContact = 0;
				customerAddContactsLL.removeAllViews();
				customerAddAddressLL.removeAllViews();
				CustomerFragment.editViewMap.clear();
				CustomerFragment.addContactViews.clear();
				CustomerFragment.addAddressViews.clear();
				try {
					if (customerFieldsList.size() > 7 && baseInfoNewTable.getChildCount() > 7) {
						baseInfoNewTable.removeViews(7, baseInfoNewTable.getChildCount() - 7);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The keyboard is toggled 500 ms after the drop-down is dismissed instead of at
				// once.
				final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				 new Handler().postDelayed(new Runnable() {  
			         public void run() {  
			             imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
			         }  
			     }, 500);
					// position is used as a customer id: it becomes selectCustomerId, and a
					// negative id shows Edit and Submit.
					selectCustomerId = position;
					lastClick = WHICHFLAG.SHOWITEM;
					// Both buttons follow the same rule as a list click: visible only for local
					// customers with negative ids.
					BtnEdit.setVisibility(position < 0 ? View.VISIBLE : View.GONE);
					btnSumbitInfo.setVisibility(position < 0 ? View.VISIBLE : View.GONE);
					setListViewSelectIndex(position);
					itemClickInitData("" + (position));
			} 
		});
		act_right_details_title_filter.setAdapter(searchAdapter);
	}	
	public void  checkDisplayAllCustomer(boolean isDisplayedAll) {
		// isDisplayedAll is only logged. The refresh re-reads the preference through
		// isShowAllCustomer, and the shown customer is then reselected, or the pane is hidden if
		// it dropped out.
		Log.e("checkDisplayAllCustomer===========","" + isDisplayedAll);
		if (lastSort == SORTBYNAME) {
			sortByCustomerName();
		} else if (lastSort == SORTBYCONTACT) {
			sortByCustomerContact();
		} else {
			sortByCustomerNewAddress();
		}
		setListViewSelectIndex(selectCustomerId);
	}

	/*
	 * 功能受限
	 */
	protected void functionLimitedFunction() {
		// Shown to demo logins instead of the submit dialog. It is not cancellable, so one of the
		// two buttons must close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.function_limited_title);
		builder.setMessage(R.string.fullsync_dialog_message);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.settings_dialog_btn_text_see,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.settings_dialog_btn_text_sign_up,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The sign-up button closes the dialog, then opens the free-trial address.
						signUpNow();
					}
				});
		builder.create().show();
	}

	private void signUpNow() {
		// Opens the address with ACTION_VIEW. startActivity throws ActivityNotFoundException when
		// no app on the device can view it.
		String url = ServerUtils.freeTrial;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
}
