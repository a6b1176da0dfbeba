/*
 * Binds compared products into fixed-width grid cells showing name, SKU, description, cover image
 * and price, with a struck-through list price beside the discount price while a discount is
 * active. Each cell's order button either adds one unit at once for a product without attributes,
 * or opens a popup where attributes and a quantity are chosen first. Both paths then refresh the
 * cell's quantity badge and the main tab's order badge from the global state in OrderInfoBean. In
 * edit mode a delete icon removes the product from the database, ScUtils.mapSCB and the list, and
 * cover or order taps only leave edit mode; otherwise a cover tap opens the product in
 * MainTabActivity and closes the compare screen. The two attribute maps are shared by the click
 * handler, the popup builder and the attribute rows, and are rebuilt on each popup open.
 */
package com.soldelio.showcase.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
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
import com.soldelio.showcase.activity.CompareActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.MainTabBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.ProductAttrBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductCompareBean;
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

@SuppressLint("UseSparseArrays") public class CompareAdapter extends ArrayAdapter<ProductBean> {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mResId;
	private List<ProductBean> mListProducts;
	
	/**
	 * Read both when a cell is bound and when it is clicked. When true, cells show the delete icon
	 * and cover or order taps call logoutEditMode instead of acting. Visible cells pick up a
	 * change only after they rebind, for example through notifyDataSetChanged.
	 */
	public boolean isEditMode = false;
	private AbsListView.LayoutParams mGvlayoutParams;
	
	/**
	 * Maps an attribute's index in listPA to its name. Only attributes with a name and at least
	 * one selection are entered, so the keys can have gaps.
	 */
	private Map<Integer, String> mapAttributeNameSort;
	/**
	 * Maps an attribute name to the "name:value" text currently chosen for it, which is what gets
	 * written into the order.
	 */
	private Map<String, String> mapAttribute;
	/**
	 * Decides whether each cell's add-to-order container is shown.
	 */
	private boolean isOrderShow;
	
	public CompareAdapter(Context context, int resId,boolean isOrderShow) {
		super(context, resId);
		this.isOrderShow=isOrderShow;
		mResId = resId;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		
		// each item takes a sixth of the main width
		int gvWidth = BoardSizeUtils.mainWidth / 6; 

		// With a mainWidth of 1200 each cell is 200 wide; integer division drops any remainder, so
		// 1205 also gives 200. The height follows the parent row.
		mGvlayoutParams = new AbsListView.LayoutParams(gvWidth, AbsListView.LayoutParams.MATCH_PARENT);
		
	}
	
	@Override
	public int getCount() {
		return mListProducts == null ? 0 : mListProducts.size();
	}
	
	public void setProductList(List<ProductBean>  listProducts){
		// The caller's list itself is kept, so removals made by the delete handler change that
		// list too.
		this.mListProducts  = listProducts;
	}
	
	public List<ProductBean> getListProducts(){
		return mListProducts;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		CatalogHolder holder;
		if(convertView == null) {
			// Inflated without a parent, so the root's XML layout params are not applied; the
			// fixed-width params set next take their place.
			convertView = mLayoutInflater.inflate(mResId, null);
			//Modify GridView width
			convertView.setLayoutParams(mGvlayoutParams);
			
			holder = new CatalogHolder();
			holder.tvName = (TextView)convertView.findViewById(R.id.tvProductName);
			holder.tvSku = (TextView)convertView.findViewById(R.id.tvProductSKU);
			holder.tvPrice = (TextView)convertView.findViewById(R.id.tvProductPrice);
			holder.tvDiscountPrice = (TextView)convertView.findViewById(R.id.tvProductDiscountPrice);
			holder.tvProductDescription = (TextView)convertView.findViewById(R.id.tvProductDescription);
			holder.ivGvCover = (ImageView)convertView.findViewById(R.id.iv_catalog_gv_cover);
			holder.ivGvDivideline = (ImageView)convertView.findViewById(R.id.iv_catalog_gv_divideline);
			// The divider image is the same for every cell, so it is set once when the cell is
			// created rather than on each bind.
			holder.ivGvDivideline.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("divideline", FileConsts.SKIN_IMG_DIR_NAME));
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			holder.addOrderContainer= (LinearLayout) convertView.findViewById(R.id.addOrderContainer);
			holder.tvOrderItemNumber= (TextView) convertView.findViewById(R.id.tvOrderItemNumber);
			convertView.setTag(holder);
		} else {
			holder = (CatalogHolder)convertView.getTag();
		}
		final ProductBean spb = mListProducts.get(position);
		holder.tvName.setText(spb.getProductName());
		// The displayed SKU is built from the product's SKU, its ID and the logged-in company ID.
		String sku=ScUtils.getSKU(spb.getProductSKU(), spb.getProductID(), ShowcaseApp.LoginInfo.COMPANY_ID);
		holder.tvSku.setText(sku);
		holder.tvProductDescription.setText(spb.getProductShortDesc());
		// Prices appear only when the product allows it and has discount data; otherwise both
		// price texts are cleared.
		if(spb.priceShow&&spb.sppb!=null){
			if(spb.discountActive){//special discount period
				holder.tvPrice.setText(spb.currencySymbol+CurrencyUtils.getFormatCurrency(spb.initPrice));
				// Only the strike-through bit is set, and the other branch clears it, so a
				// recycled cell never keeps the strike-through.
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvDiscountPrice.setVisibility(View.VISIBLE);
				holder.tvDiscountPrice.setText(spb.currencySymbol+CurrencyUtils.getFormatCurrency(spb.sppb.getDiscountPrice()));
			}else{
				holder.tvPrice.setText(spb.currencySymbol+CurrencyUtils.getFormatCurrency(spb.initPrice));
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvDiscountPrice.setVisibility(View.INVISIBLE);
				holder.tvDiscountPrice.setText("");
			}
		}
		else{
			holder.tvPrice.setText("");
			holder.tvDiscountPrice.setText("");
		}
		
		if(spb.listSibs != null && spb.listSibs.size() > 0) {
			ProductImageBean sib = spb.listSibs.get(0);
			if(sib != null) {
				// Extensions are stripped so the image is looked up by its base name, e.g.
				// "shoe_01.jpg" becomes "shoe_01". The skin's default file image is used when no
				// product drawable matches.
				String coverImageName = sib.getThumbAddress().replace(".png", "").replace(".jpg", "");
				Drawable cover = DrawableUtils.getInstance().getDrawableByInitName(coverImageName,
						FileConsts.PRODUCT_IMG_DIR_NAME);
				if(cover == null) {
					cover = DrawableUtils.getInstance().getDrawableByInitName("fileDefault", FileConsts.SKIN_IMG_DIR_NAME);
				}
				holder.ivGvCover.setImageDrawable(cover);
			}
		} else {
			holder.ivGvCover.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("fileDefault", FileConsts.SKIN_IMG_DIR_NAME));
		}
		if(isOrderShow){
			holder.addOrderContainer.setVisibility(View.VISIBLE);
		}
		else{
			holder.addOrderContainer.setVisibility(View.INVISIBLE);
		}
		final int index=position;
		// Final copies of the position and holder let the anonymous listeners below capture them.
		final CatalogHolder holder2=holder;
		holder.addOrderContainer.setOnClickListener(new View.OnClickListener() { //加入订单
			
			@Override
			public void onClick(View v) {
				if(isEditMode) {
					((CompareActivity)mContext).logoutEditMode();
				} else {
				    final List<ProductAttrBean> attributeList=spb.listPA;
				    // The compare key starts as the product ID alone; the popup path later appends
				    // the chosen attribute values to it.
				    spb.orderCompareKey=String.valueOf(spb.getProductID());
				    if (attributeList == null || attributeList.size() == 0) {
						// A product without attributes is added straight away with a quantity of
						// 1. A currency clash gives a toast, and success flags the main tab to
						// show and refresh the order page.
						ScUtils.doAddToOrder(spb, 1l, new ScUtils.AddOrderListener() {
							
							@Override
							public void failByUnitNotCompare() {
								Toast.makeText(mContext, R.string.currency_conflict_error, Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void successAdded() {
								MainTabBean.orderFrontPage=MainTabBean.TabSwitcher.ORDER;
								MainTabBean.orderRefresh=MainTabBean.OrderActive.DO_REFRESH;
							}
						});
						// The cell badge shows the product's total quantity from the global map as
						// it stands after the add call, and is hidden when the total is missing or
						// zero.
						Long count = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
						if(count != null && count.intValue() > 0) {
							holder2.tvOrderItemNumber.setVisibility(View.VISIBLE);
							holder2.tvOrderItemNumber.setText(String.valueOf(count));
						} else {
							holder2.tvOrderItemNumber.setVisibility(View.INVISIBLE);
							holder2.tvOrderItemNumber.setText("");
						}
						List<ProductBean> list = OrderInfoBean.globalListProducts;
						// The main tab badge counts the entries in the global order list, not
						// units. It is skipped when MainTabActivity is not registered in
						// mapActivity.
						MainTabActivity mActivity = (MainTabActivity)BaseActivity.mapActivity.get("MainTabActivity");
						if(mActivity != null) {
							if(list != null && list.size() > 0) {
								mActivity.tvOrderItemNumber.setText(String.valueOf(list.size()));
								mActivity.tvOrderItemNumber.setVisibility(View.VISIBLE);
							} else {
								mActivity.tvOrderItemNumber.setText("");
								mActivity.tvOrderItemNumber.setVisibility(View.GONE);
							}
						}
				    } else {
						// Fresh maps are created before the popup is built, because
						// makeAttributePopupWindow and getAttributeItem fill them for this one
						// product.
						mapAttributeNameSort=new HashMap<Integer, String>();
						mapAttribute=new HashMap<String, String>();
						PopupWindow pw=makeAttributePopupWindow(holder2.tvOrderItemNumber, index,spb);
						// The popup drops down below the order container that was tapped.
						pw.showAsDropDown(v);
				    }
				}
			}
		});
		if(isEditMode) {
			holder.ivGvCover.setEnabled(false);
			holder.addOrderContainer.setEnabled(true);
			holder.ivDelete.setVisibility(View.VISIBLE);
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {			 
					// Skips the removal when the captured index is past the end, for example in a
					// listener bound before an earlier removal shrank the list.
					if(index < mListProducts.size()) {
						Map<Integer, ProductCompareBean> mapSCB = ScUtils.mapSCB;
						List<ProductCompareBean> list = new ArrayList<ProductCompareBean>(1);
						list.add(mapSCB.get(mListProducts.get(index).getProductID()));
						// The compare entry is removed from the database first, then from the
						// in-memory map, then from the adapter's list, each keyed by the same
						// product ID.
						ShowcaseDB.removeCompareBean(list);
						mapSCB.remove(mListProducts.get(index).getProductID());
						mListProducts.remove(index);
						((CompareActivity)mContext).updateGridViewWidth();

						// Rebinding every cell also refreshes the indexes captured by the
						// remaining cells' listeners after the list has shifted.
						notifyDataSetChanged();
						Toast.makeText(mContext, mContext.getString(R.string.remove_comparison_successfully), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			holder.ivDelete.setVisibility(View.GONE);
			holder.ivGvCover.setEnabled(true);
			holder.addOrderContainer.setEnabled(true);
		}
		
		holder.ivGvCover.setOnClickListener(new View.OnClickListener() { //跳转到详情
			@Override
			public void onClick(View v) {
				if(isEditMode) {
					((CompareActivity)mContext).logoutEditMode();
				} else {
					// Opening the details needs MainTabActivity in mapActivity; without it the tap
					// does nothing and the compare screen stays open.
					BaseActivity activity = BaseActivity.mapActivity.get("MainTabActivity");
					if(activity != null) {
						MainTabActivity mainActivity = (MainTabActivity)activity;						
						mainActivity.onArticleSelected(mListProducts.get(position), mListProducts);
						((CompareActivity)mContext).finish();
					}
				}
			}
		});
		// The badge is recomputed on every bind, so a recycled cell never shows another product's
		// quantity.
		Long count = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
		if(count != null && count.intValue() > 0){
			holder.tvOrderItemNumber.setText(String.valueOf(count));
			holder.tvOrderItemNumber.setVisibility(View.VISIBLE);
		}else{
			holder.tvOrderItemNumber.setText("");
			holder.tvOrderItemNumber.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 生产属性popupwindow
	 */
	private PopupWindow makeAttributePopupWindow(final TextView tvOrderItemNumber,final int index,final ProductBean spb){
		View popView=LayoutInflater.from(mContext).inflate(R.layout.view_product_attribute, null);
		// The window has a fixed 400 by 240 size. It is focusable so the quantity field can take
		// keyboard input, and outside-touchable so a tap outside closes it.
		final PopupWindow pWindow = new PopupWindow(mContext);
		pWindow.setTouchable(true);
		pWindow.setWidth(400);
		pWindow.setHeight(240);
		pWindow.setContentView(popView);
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
	
		
		// getAttributeItem flips this to its second child, a ListView of choices, and flips back
		// once a choice is made.
		ViewFlipper attributeViewFlipper=(ViewFlipper) popView.findViewById(R.id.attributeViewFlipper);
		final LinearLayout attributeContainer = (LinearLayout) popView.findViewById(R.id.attributeContainer);
		final List<ProductAttrBean> attributeList=mListProducts.get(index).listPA;
		if(attributeList!=null&&attributeList.size()>0){
			// idx counts every entry in listPA, including skipped ones, so the keys match
			// positions in listPA. For example, [Color, unnamed, Size] stores keys 0 and 2.
			int idx=0;
			for(final ProductAttrBean attributeBean:attributeList){
	             String attributeName=attributeBean.getAttributeName();
	             List<String> selectionList=attributeBean.getSelectionList();
	             if(StringUtils.isNotEmpty(attributeName)&&selectionList!=null&&selectionList.size()>0){
	            	 mapAttributeNameSort.put(idx, attributeName);
	            	 attributeContainer.addView(getAttributeItem(attributeBean, attributeViewFlipper));
	             }
	             idx++;
			}
		}
		final EditText etOrderNumber=(EditText)popView.findViewById(R.id.etOrderNumber);
		LinearLayout llAddToOrder=(LinearLayout) popView.findViewById(R.id.ll_catalog_add_to_order);
		Button btnMinusOrderNumber=(Button) popView.findViewById(R.id.btnMinusOrderNumber);
		Button btnAddOrderNumber=(Button) popView.findViewById(R.id.btnAddOrderNumber);
		btnMinusOrderNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The quantity never drops below 1, and text that cannot be parsed is left
					// unchanged.
					int number = Integer.parseInt(etOrderNumber.getText().toString().trim());
					if(number > 1){
						number --;
						etOrderNumber.setText(String.valueOf(number));
					} 
				} catch(Exception e) {
					
				}
			}
		});
		btnAddOrderNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// For example "3" becomes "4"; text that cannot be parsed, such as "abc", is
					// reset to "1".
					int number = Integer.parseInt(etOrderNumber.getText().toString().trim());
					number ++;
					etOrderNumber.setText(String.valueOf(number));
				} catch(Exception e) {
					etOrderNumber.setText(String.valueOf(1));
				}
			}
		});
		llAddToOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Long number = 1l;
				try {
					 // A quantity below 1 or one that cannot be parsed shows an alert and returns
					 // before the dismiss call, so the popup stays open for correction.
					 number = Long.parseLong(etOrderNumber.getText().toString().trim());
					 if(number < 1l){
						 WidgetUtils.showAlertDialog(mContext, mContext.getString(R.string.invalid_input), 
								 mContext.getString(R.string.please_input_valid_value));
							return;
					 }
				} catch(Exception e) {
					 WidgetUtils.showAlertDialog(mContext, mContext.getString(R.string.invalid_input), 
							 mContext.getString(R.string.please_input_valid_value));
					return;
				}
				// The order entry is a new ProductBean built from spb, and the chosen attribute
				// values are put on it.
				final ProductBean orderSpb = new ProductBean(spb);
				orderSpb.orderAttributeArr=new String[attributeList.size()];
				int idx=0;
				// Each value is appended to the key and stored in order. For a key of "42" with
				// Color Red and Size M, this gives "42_Color:Red_Size:M" and an array of
				// "Color:Red", "Size:M".
				for(int i= 0;i< attributeList.size();i++){
					String name=mapAttributeNameSort.get(i);
					String value=mapAttribute.get(name);
					
					orderSpb.orderCompareKey= orderSpb.orderCompareKey +"_"+ value;
					
					orderSpb.orderAttributeArr[idx++]=value;
				}
				ScUtils.doAddToOrder(orderSpb, number, new ScUtils.AddOrderListener() {
					
					@Override
					public void failByUnitNotCompare() {
						Toast.makeText(mContext, R.string.currency_conflict_error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void successAdded() {
						MainTabBean.orderFrontPage=MainTabBean.TabSwitcher.ORDER;
						MainTabBean.orderRefresh=MainTabBean.OrderActive.DO_REFRESH;
					}
				});
				// As in the direct-add path, both badges are refreshed from the global order
				// state. The popup closes only after a valid quantity has been submitted.
				Long count = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
				if(count != null && count.intValue() > 0) {
					tvOrderItemNumber.setText(String.valueOf(count));
					tvOrderItemNumber.setVisibility(View.VISIBLE);
				} else {
					tvOrderItemNumber.setText("");
					tvOrderItemNumber.setVisibility(View.GONE);
				}
				List<ProductBean> list = OrderInfoBean.globalListProducts;
				MainTabActivity mActivity = (MainTabActivity)BaseActivity.mapActivity.get("MainTabActivity");
				if(mActivity != null) {
					if(list != null && list.size() > 0) {
						mActivity.tvOrderItemNumber.setText(String.valueOf(list.size()));
						mActivity.tvOrderItemNumber.setVisibility(View.VISIBLE);
					} else {
						mActivity.tvOrderItemNumber.setText("");
						mActivity.tvOrderItemNumber.setVisibility(View.GONE);
					}
				}
				pWindow.dismiss();
			}
		});
		
		return pWindow;
	}
	/**
	 *  获取产品属性 item view
	 * @param attributeBean
	 * @param attributeViewFlipper
	 */
	private View getAttributeItem(final ProductAttrBean attributeBean,final ViewFlipper attributeViewFlipper){
		View view=LayoutInflater.from(mContext).inflate(R.layout.product_attribute_item, null);
        final TextView tvName= (TextView) view.findViewById(R.id.tvName);
        final TextView tvValue= (TextView) view.findViewById(R.id.tvValue);
        tvName.setText(attributeBean.getAttributeName());
        // Each attribute starts on its first selection, which is also recorded in mapAttribute, so
        // confirming without changes orders the first option of every attribute.
        tvValue.setText(attributeBean.getSelectionList().get(0));
        attributeBean.setSelectedValue(attributeBean.getSelectionList().get(0));
        // Entries take the form "name:value", e.g. "Color:Red", keyed by the attribute name.
        mapAttribute.put(String.valueOf(tvName.getText()), tvName.getText()+":"+tvValue.getText());
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap loads this attribute's choices into the flipper's list and slides it in.
				// Picking a choice updates the selected value, the row text and the mapAttribute
				// entry, then slides back.
				final ListView listview=(ListView) attributeViewFlipper.getChildAt(1);
				listview.setAdapter(new ProductFieldsAttributeAdapter(mContext, attributeBean));
				attributeViewFlipper.setInAnimation(mContext, R.anim.push_right_in);
				attributeViewFlipper.setOutAnimation(mContext, R.anim.push_left_out);
				attributeViewFlipper.showNext();
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
						 attributeBean.setSelectedValue(attributeBean.getSelectionList().get(position));
						 tvValue.setText(attributeBean.getSelectedValue());
						 attributeViewFlipper.setInAnimation(mContext, R.anim.push_left_in);
						 attributeViewFlipper.setOutAnimation(mContext, R.anim.push_right_out);
						 attributeViewFlipper.showPrevious();
						 mapAttribute.put(String.valueOf(tvName.getText()), tvName.getText()+":"+tvValue.getText());
					}
				});
			}
		});
		// Each attribute row is 41 pixels high and fills the container's width, with 10 pixels of
		// horizontal padding.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 41);
		view.setLayoutParams(params);
		view.setPadding(10,0,10,0);
		return view;
	}
	
	/**
	 * Caches a grid cell's child views in its tag so rebinding a recycled cell needs no lookups.
	 */
	private final static class CatalogHolder {
		public TextView tvName;
		public TextView tvSku;
		public TextView tvPrice;
		public TextView tvDiscountPrice;
		public TextView tvProductDescription;
		public ImageView ivGvCover;
		public ImageView ivGvDivideline;
		public ImageView ivDelete;
		LinearLayout addOrderContainer;
		public TextView tvOrderItemNumber;
	}
	
	public interface GridViewSize {
		public final static int TV_WIDTH = 120;
		public final static int WIDTH = 220;
		public final static int HEIGHT = 240;
	}
}
