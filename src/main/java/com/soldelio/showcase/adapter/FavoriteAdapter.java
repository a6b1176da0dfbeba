/*
 * Binds favorite products into fixed-size grid cells showing name, SKU, price (struck through when
 * a discount is active), cover image and an order-quantity badge. The cart icon either adds the
 * product to the order at once through ScUtils.doAddToOrder or, when the product has attributes,
 * opens a popup for picking attribute values and a quantity first. In edit mode a delete icon
 * removes the favorite from ShowcaseDB, from ScUtils.mapSFB and from the list. The popup builder
 * and its attribute rows share selections through the two attribute map fields, which each cart
 * click re-creates before the popup is built. Until setProductList is called, getCount reports no
 * rows.
 */
package com.soldelio.showcase.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.soldelio.showcase.activity.BaseActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.MainTabBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.ProductAttrBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductFavoriteBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.BoardSizeUtils;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter showing favorite products, using a static holder class for the item views.
 * 
 */
@SuppressLint("UseSparseArrays")
public class FavoriteAdapter extends ArrayAdapter<ProductBean>{
	/**
	 * Held by reference, not copied: the delete click removes entries from this same list.
	 */
	private List<ProductBean> 	mListProducts;
	/**
	 * Decides whether the cart icon is visible on every cell.
	 */
	private boolean 	isOrderShow;
	private int 		mResId;
	private Context 	mContext;
	private LayoutInflater mLayoutInflater;
	private AbsListView.LayoutParams mGvlayoutParams;
	/**
	 * Keyed by attribute name; each value has the form "name:value", later appended to the order
	 * compare key.
	 */
	private Map<String,String> mapAttribute;
	/**
	 * Maps a position in the product's listPA to that attribute's name; positions of attributes
	 * skipped by the popup builder have no entry.
	 */
	private Map<Integer,String> mapAttributeNameSort;
	/**
	 * Public and read on each bind, so a change shows only on rows bound afterwards.
	 */
	public boolean isEditMode = false;
	
	public FavoriteAdapter(Context context, int resId, boolean isOrderShow) {
		super(context, resId);
		this.isOrderShow = isOrderShow;
		this.mResId = resId;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		// A cell is a sixth of BoardSizeUtils.mainWidth wide and 34% of mainHeight tall, e.g. 1200
		// and 700 give 200 by 238; this one params object is set on every inflated cell.
		int gvWidth = (int)(BoardSizeUtils.mainWidth/6.0);
		int gvHeight = (int)(BoardSizeUtils.mainHeight*0.34f);
		mGvlayoutParams
        = new AbsListView.LayoutParams(gvWidth, gvHeight);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing before setProductList.
		return mListProducts == null? 0:mListProducts.size();
	}
	
	public void setProductList(List<ProductBean> listProducts){
		this.mListProducts = listProducts;
	}
	public List<ProductBean> getListProducts() {
    	return mListProducts;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CatalogHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the grid layout params are set explicitly on the next
			// line.
			convertView = mLayoutInflater.inflate(mResId, null);
			convertView.setLayoutParams(mGvlayoutParams);
			holder = new CatalogHolder();
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_catalog_gv_name);
			holder.tvSku = (TextView)convertView.findViewById(R.id.tv_catalog_gv_sku);
			holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_catalog_gv_price);
			holder.tvDiscountPrice = (TextView)convertView.findViewById(R.id.tv_catalog_gv_discount_price);
			holder.ivGvCover = (ImageView)convertView.findViewById(R.id.iv_catalog_gv_cover);
			holder.ivGvDivideline = (ImageView)convertView.findViewById(R.id.iv_catalog_gv_divideline);
			// Divider and cart drawables are the same for every product, so they are set only when
			// the cell is first inflated.
			holder.ivGvDivideline.setImageDrawable(
					DrawableUtils.getInstance().getDrawableByInitName(
								"divideline",
								FileConsts.SKIN_IMG_DIR_NAME));
			holder.ivGvShoppingcart = (ImageView)convertView.findViewById(R.id.iv_catalog_gv_shoppingcart);
			holder.ivGvShoppingcart.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-cart", FileConsts.SKIN_IMG_DIR_NAME));
			holder.ivDelete = (ImageView)convertView.findViewById(R.id.ivDelete);
			holder.tvOrderItemNumber = (TextView)convertView.findViewById(R.id.tvOrderItemNumber);
			convertView.setTag(holder);
		} else {
			holder = (CatalogHolder) convertView.getTag();
		}
		
		final ProductBean spb = mListProducts.get(position);
		Drawable cover;
		holder.tvName.setText(spb.getProductName());
		// The shown SKU is derived by ScUtils.getSKU from the product's SKU, its id and the
		// logged-in company id.
		String sku = ScUtils.getSKU(spb.getProductSKU(), 
				spb.getProductID(), ShowcaseApp.LoginInfo.COMPANY_ID);
		holder.tvSku.setText(sku);
		// Prices appear only when the product allows it and has price data in sppb; otherwise both
		// price texts are cleared.
		if(spb.priceShow &&(spb.sppb != null)){
			if(spb.discountActive){
				holder.tvPrice.setText(spb.currencySymbol+CurrencyUtils.getFormatCurrency(spb.initPrice));
				// Only the strike-through bit is set, and the else branch clears it, so a
				// recycled row does not keep the strike-through.
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvDiscountPrice.setVisibility(View.VISIBLE);
				holder.tvDiscountPrice.setText(spb.currencySymbol+CurrencyUtils.getFormatCurrency(spb.sppb.getDiscountPrice()));
			}else{
				holder.tvPrice.setText(spb.currencySymbol+CurrencyUtils.getFormatCurrency(spb.initPrice));
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvDiscountPrice.setVisibility(View.INVISIBLE);
				holder.tvDiscountPrice.setText("");
			}
		}else{
			holder.tvPrice.setText("");
			holder.tvDiscountPrice.setText("");
		}
		
		// The cover comes from the first image's thumb name with every ".png" and ".jpg" removed,
		// e.g. "shoe.jpg" becomes "shoe"; a missing drawable falls back to the skin's
		// "fileDefault".
		if(null != spb.listSibs && spb.listSibs.size() > 0){
			ProductImageBean sib = spb.listSibs.get(0);
			if(null != sib){
				String coverImageName = sib.getThumbAddress()
						.replace(".png", "")
						.replace(".jpg", "");
				cover = DrawableUtils.getInstance().
					getDrawableByInitName(coverImageName, 
							FileConsts.PRODUCT_IMG_DIR_NAME);
				if(cover == null) {
					cover = DrawableUtils.getInstance().
							getDrawableByInitName("fileDefault", 
									FileConsts.SKIN_IMG_DIR_NAME);
				}
				holder.ivGvCover.setImageDrawable(cover);
			}
		}else{
			holder.ivGvCover.setImageDrawable(
					DrawableUtils.getInstance().getDrawableByInitName(
							"fileDefault", FileConsts.SKIN_IMG_DIR_NAME));
		}
		if(isOrderShow){
			holder.ivGvShoppingcart.setVisibility(View.VISIBLE);
		}else {
			holder.ivGvShoppingcart.setVisibility(View.INVISIBLE);
		}
		
		// Final copies let the listeners below use this bind's position and holder.
		final int index = position;
		final CatalogHolder holder2 = holder;
		// The listener is replaced on every bind so it acts on the product now shown in this
		// recycled cell.
		holder.ivGvShoppingcart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ProductAttrBean> attributeList = spb.listPA;
				// The compare key starts as the product id; the attribute path appends the chosen
				// values to a copy of the product.
				spb.orderCompareKey = String.valueOf(spb.getProductID());
				
				// Without attributes a single unit is added immediately, with no popup.
				if(null == attributeList || attributeList.size() == 0){
					ScUtils.doAddToOrder(spb, 1L, new ScUtils.AddOrderListener() {
						
						@Override
						public void successAdded() {
							MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER;
							MainTabBean.orderRefresh = MainTabBean.OrderActive.DO_REFRESH;
						}

						@Override
						public void failByUnitNotCompare() {
							Toast.makeText(mContext, 
									R.string.currency_conflict_error, Toast.LENGTH_SHORT).show();
						}
					});
					// After the add, the cell badge is refreshed from the global per-product
					// quantity map.
					Long count = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
					if(null != count && count > 0){
						holder2.tvOrderItemNumber.setVisibility(View.VISIBLE);
						holder2.tvOrderItemNumber.setText(String.valueOf(count));
					}else{
						holder2.tvOrderItemNumber.setVisibility(View.INVISIBLE);
						holder2.tvOrderItemNumber.setText("");
					}
					// The main tab badge shows the number of entries in the global order list; it
					// is skipped when MainTabActivity is not registered in
					// BaseActivity.mapActivity.
					List<ProductBean> list = OrderInfoBean.globalListProducts;
					MainTabActivity mActivity = (MainTabActivity) BaseActivity.mapActivity.get("MainTabActivity");
					if(null != mActivity){
						if(null != list && list.size() > 0){
							mActivity.tvOrderItemNumber.setText(String.valueOf(list.size()));
							mActivity.tvOrderItemNumber.setVisibility(View.VISIBLE);
						}else{
							mActivity.tvOrderItemNumber.setText("");
					        mActivity.tvOrderItemNumber.setVisibility(View.GONE);
				}
					}
				}else{
					// Fresh maps stop selections from an earlier popup leaking in; they must exist
					// before makeAttributePopupWindow, because it and getAttributeItem write into
					// them.
					mapAttributeNameSort = new HashMap<Integer, String>();
					mapAttribute = new HashMap<String, String>();
					PopupWindow pw = makeAttributePopupWindow(holder2.tvOrderItemNumber, index, spb);
					pw.showAsDropDown(v);
				}
			}
		});
		
		// Edit mode disables the cell and cart icon and shows a delete icon instead.
		if(isEditMode){
			convertView.setEnabled(false);
			holder.ivGvShoppingcart.setEnabled(false);
			holder.ivDelete.setVisibility(View.VISIBLE);
			holder.ivDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index is checked because the list may have shrunk since this cell was
					// bound.
					if(index < mListProducts.size()){
						Map<Integer,ProductFavoriteBean> mapSFB = ScUtils.mapSFB;
						List<ProductFavoriteBean> list = new ArrayList<ProductFavoriteBean>(1);
						// The favorite bean is looked up in mapSFB by product id before the map
						// entry and list item are removed, then the grid is refreshed so positions
						// re-index.
						list.add(mapSFB.get(mListProducts.get(index).getProductID()));
						ShowcaseDB.removeFavoriteBean(list);
						mapSFB.remove(mListProducts.get(index).getProductID());
						mListProducts.remove(index);
						notifyDataSetChanged();
						Toast.makeText(mContext, mContext.getString(R.string.remove_favorite_successfully), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		}else{
			holder.ivDelete.setVisibility(View.GONE);
			convertView.setEnabled(true);
			holder.ivGvShoppingcart.setEnabled(true);
		}
		// Every bind resets the badge from the global quantity map, hiding it when the product has
		// no quantity so recycled cells lose stale counts.
		Long count = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
		if(null != count && count > 0){
			holder.tvOrderItemNumber.setText(String.valueOf(count));
			holder.tvOrderItemNumber.setVisibility(View.VISIBLE);
		}else{
			holder.tvOrderItemNumber.setText("");
			holder.tvOrderItemNumber.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Builds a 400 by 240 focusable popup whose ViewFlipper holds the attribute rows and, as its
	 * second child, a list of choices; outside touches dismiss it.
	 */
	private PopupWindow makeAttributePopupWindow(final TextView tvOrderItemNumber,
            final int index, final ProductBean spb){
		View popView = LayoutInflater.from(mContext).inflate(R.layout.view_product_attribute, null);
		final PopupWindow pWindow = new PopupWindow(mContext);
		pWindow.setTouchable(true);
		pWindow.setWidth(400);
		pWindow.setHeight(240);
		
		pWindow.setContentView(popView);
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		final ViewFlipper attributeViewFlipper = (ViewFlipper)popView.findViewById(R.id.attributeViewFlipper);
		LinearLayout attributeContainer = (LinearLayout)popView.findViewById(R.id.attributeContainer);
		final List<ProductAttrBean> attributeList = mListProducts.get(index).listPA;
		if(null != attributeList && (attributeList.size() >0)){
			// idx advances for every attribute, skipped ones included, so the keys in
			// mapAttributeNameSort match positions in attributeList.
			int idx = 0;
			for(final ProductAttrBean attributeBean: attributeList){
				String attributeName = attributeBean.getAttributeName();
				List<String> selectionList = attributeBean.getSelectionList();
				if(StringUtils.isNotEmpty(attributeName) && null != selectionList && selectionList.size() > 0){
					mapAttributeNameSort.put(idx, attributeName);
					attributeContainer.addView(getAttributeItem(attributeBean,attributeViewFlipper));
				}
				idx ++;
			}
		}
		
		final EditText etOrderNumber = (EditText)popView.findViewById(R.id.etOrderNumber);
		LinearLayout llAddToOrder = (LinearLayout)popView.findViewById(R.id.ll_catalog_add_to_order);
		Button btnMinusOrderNumber = (Button)popView.findViewById(R.id.btnMinusOrderNumber);
		Button btnAddOrderNumber = (Button)popView.findViewById(R.id.btnAddOrderNumber);
		
		// Decrement stops at 1, and non-numeric text leaves the field unchanged.
		btnMinusOrderNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					int number = Integer.parseInt(etOrderNumber.getText().toString().trim());
					if(number > 1){
						number--;
						etOrderNumber.setText(String.valueOf(number));
					}
				}catch (Exception e) {
				}
			}
		});
		
		// Unparsable text resets the field to 1; incrementing Integer.MAX_VALUE wraps to a
		// negative number, which the add button then rejects.
		btnAddOrderNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					int number = Integer.parseInt(etOrderNumber.getText().toString().trim());
					number++;
					etOrderNumber.setText(String.valueOf(number));
				}catch (Exception e) {
					etOrderNumber.setText(String.valueOf(1));
				}
			}
		});
		
		llAddToOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A quantity below 1 or an unparsable one shows an alert and keeps the popup open.
				Long number = 1L;
				try{
					number = Long.parseLong(etOrderNumber.getText().toString().trim());
					if(number < 1){
						WidgetUtils.showAlertDialog(mContext, 
								mContext.getString(R.string.invalid_input),
								mContext.getString(R.string.please_input_valid_value));
						return;
					}
				}catch (Exception e) {
					WidgetUtils.showAlertDialog(mContext, 
							mContext.getString(R.string.invalid_input),
							mContext.getString(R.string.please_input_valid_value));
					return;
				}
				
				// A copy is ordered so the attribute choices do not alter the favorite's own bean.
				ProductBean orderSpb = new ProductBean(spb);
				orderSpb.orderAttributeArr = new String[attributeList.size()];
				
				// Each chosen value is appended in attribute order; if the key starts as 42, Color
				// red and Size M give "42_Color:red_Size:M", and the values also fill
				// orderAttributeArr.
				for(int idx = 0; idx < attributeList.size(); idx ++){
					String name = mapAttributeNameSort.get(idx);
					String value = mapAttribute.get(name);
					orderSpb.orderCompareKey = orderSpb.orderCompareKey + "_" + value;
					orderSpb.orderAttributeArr[idx] = value;
				}
				
				ScUtils.doAddToOrder(orderSpb, number, new ScUtils.AddOrderListener() {
					
					@Override
					public void successAdded() {
						MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER;
						MainTabBean.orderRefresh = MainTabBean.OrderActive.DO_REFRESH;
					}

					@Override
					public void failByUnitNotCompare() {
						Toast.makeText(mContext, 
								R.string.currency_conflict_error, Toast.LENGTH_SHORT).show();
					}
				});
				
				// The cell badge is read by product id, so it sums across all attribute
				// combinations of that product.
				Long count = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
				if(null != count && count > 0){
					tvOrderItemNumber.setText(String.valueOf(count));
					tvOrderItemNumber.setVisibility(View.VISIBLE);
				}else{
					tvOrderItemNumber.setText("");
					tvOrderItemNumber.setVisibility(View.GONE);
				}
				
				List<ProductBean> list = OrderInfoBean.globalListProducts;
				MainTabActivity mActivity = (MainTabActivity) BaseActivity.mapActivity.get("MainTabActivity");
				if(null != mActivity){
					if(null != list && list.size() > 0){
						mActivity.tvOrderItemNumber.setText(String.valueOf(list.size()));
						mActivity.tvOrderItemNumber.setVisibility(View.VISIBLE);
					}else{
						mActivity.tvOrderItemNumber.setText("");
				        mActivity.tvOrderItemNumber.setVisibility(View.GONE);
				    }
				}
				
				// The popup closes once the add has been requested, whichever listener callback
				// runs.
				pWindow.dismiss();
			}
		});
		
		return pWindow;
	}
	
	/**
	 * Builds one attribute row showing the name and current value; tapping it slides the flipper
	 * to a list of choices, and picking one updates the bean, the row and mapAttribute, then
	 * slides back.
	 */
	private View getAttributeItem(final ProductAttrBean attributeBean,final ViewFlipper attributeViewFlipper){
		View view = LayoutInflater.from(mContext).inflate(R.layout.product_attribute_item, null);
		final TextView tvName = (TextView)view.findViewById(R.id.tvName);
		final TextView tvValue = (TextView)view.findViewById(R.id.tvValue);
		tvName.setText(attributeBean.getAttributeName());
		// The first choice is the default, so an attribute the user never opens still gets a value
		// in mapAttribute; the caller guarantees the selection list is not empty.
		tvValue.setText(attributeBean.getSelectionList().get(0));
		attributeBean.setSelectedValue(attributeBean.getSelectionList().get(0));
		mapAttribute.put(String.valueOf(tvName.getText()), 
				tvName.getText()+":"+tvValue.getText());
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flipper's second child must be the ListView that shows the choices.
				ListView listview = (ListView)attributeViewFlipper.getChildAt(1);
				ProductFieldsAttributeAdapter adapter = new ProductFieldsAttributeAdapter(mContext, attributeBean);
				listview.setAdapter(adapter);
				attributeViewFlipper.setInAnimation(mContext, R.anim.push_right_in);
				attributeViewFlipper.setOutAnimation(mContext, R.anim.push_left_out);
				attributeViewFlipper.showNext();
				// The item listener is set again on each open, so it always updates the row that
				// was tapped.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// The clicked row position is used directly as an index into the
						// selection list shown by the adapter.
						attributeBean.setSelectedValue(attributeBean.getSelectionList().get(position));
						tvValue.setText(attributeBean.getSelectedValue());
						attributeViewFlipper.setInAnimation(mContext, R.anim.push_left_in);
					    attributeViewFlipper.setOutAnimation(mContext, R.anim.push_right_out);
					    attributeViewFlipper.showPrevious();
					    mapAttribute.put(String.valueOf(tvName.getText()), 
									tvName.getText()+":"+tvValue.getText());
					}
				});
			}
		});
		
		// Rows fill the container's width at a fixed height of 41 pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 41);
		view.setLayoutParams(params);
		view.setPadding(10, 0, 10, 0);
		return view;
	}
	
	/**
	 * Grid view item size constants.
	 * 
	 */
	public interface CatalogGridViewSize {
		int WIDTH = 210;
		int HEIGHT = 240;
		int TV_WIDTH = 120;
	}
	
	/**
	 * Caches one cell's views; it is stored as the cell's tag at inflation and read back when the
	 * cell is recycled.
	 */
	private static final class CatalogHolder {
		public TextView tvName;
		public TextView tvSku;
		public TextView tvPrice;
		public TextView tvDiscountPrice;
		public ImageView ivGvCover;
		public ImageView ivGvDivideline;
		public ImageView ivGvShoppingcart;
		public ImageView ivDelete;
		public TextView tvOrderItemNumber;
	}
}
