/*
 * Shows products as fixed-size grid cells, each with name, SKU, price (the original struck through
 * when a discount is active), cover thumbnail and a badge with the quantity already in the order.
 * The cart button in each cell adds to the shared order through ScUtils.doAddToOrder. A product
 * with no attributes is added once with a quantity of 1. A product with attributes opens a
 * PopupWindow whose ViewFlipper slides from attribute rows to a choice list and back, and its add
 * button submits the typed quantity. The chosen values live in two adapter-wide maps, recreated on
 * each popup open and filled while the rows are built. After an add, the cell badge and the
 * activity's order counter are refreshed from the static OrderInfoBean state. setActivity must be
 * called before any cell is created, since getView reads the activity when it inflates a cell.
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
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.MainTabBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.ProductAttrBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.utils.BoardSizeUtils;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogAdapter extends ArrayAdapter<ProductBean>{

	/**
	 * Layout resource inflated for each new cell.
	 */
	private int mResId;
	private MainTabActivity mActivity;
	/**
	 * Maps an attribute's index in listPA to its name, for attributes that have a name and at
	 * least one choice; it is rebuilt for each popup.
	 */
	private Map<Integer, String> mapAttributeNameSort;
	/**
	 * Maps an attribute name to a "name:value" string for the current choice; the add button joins
	 * these into the order key.
	 */
	private Map<String, String> mapAttribute;
	
	private LayoutInflater mLayoutInflater;
	private List<ProductBean> mListProducts;
	private Context mContext;
	
	/**
	 * One params object shared by every cell, so all cells get the same size.
	 */
	private AbsListView.LayoutParams mGvlayoutParams;
	
	private static final class CatalogHolder {
		public TextView tvName;
		public TextView tvSku;
		public TextView tvPrice;
		public TextView tvDiscountPrice;
		public TextView tvCount;
		
		public ImageView ivGvCover;
		public ImageView ivGvDivideline;
		public ImageView ivGvShoppingcart;
	}

	public CatalogAdapter(Context context, int resource) {
		super(context, resource);
		this.mContext = context;
		this.mResId	= resource;
		mLayoutInflater = LayoutInflater.from(mContext);
		
		// Integer division truncates: a 1280 by 800 main area gives cells 213 wide and 256 high
		// (0.32 × 800).
		int gvWidth 	= BoardSizeUtils.mainWidth / 6;
		int gvHeight	= (int) (BoardSizeUtils.mainHeight * 0.32f);
		
		mGvlayoutParams = new AbsListView.LayoutParams(gvWidth, gvHeight);
	}
	
	public void setActivity(MainTabActivity activity) {
		this.mActivity = activity;
	}
	
	@Override
	public int getCount() {
		// Rows are counted from mListProducts rather than ArrayAdapter's own storage; a null list
		// gives zero rows.
		return mListProducts == null ? 0 : mListProducts.size();
	}
	
	/**
	 * Only swaps the reference; the list view redraws when the caller calls notifyDataSetChanged.
	 */
	public void setListProducts(List<ProductBean> list) {
		this.mListProducts = list;
	}
	public List<ProductBean> getListProducts() {
		return this.mListProducts;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CatalogHolder holder;

		// Inflation and the findViewById lookups run only for a new cell; a recycled cell reuses
		// the holder stored in its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mResId, null);

			// Applies the shared fixed cell size from the constructor.
			convertView.setLayoutParams(mGvlayoutParams);
			
			holder = new CatalogHolder();

			holder.tvName 		= (TextView) convertView.findViewById(R.id.tv_catalog_gv_name);
			holder.tvSku 			= (TextView) convertView.findViewById(R.id.tv_catalog_gv_sku);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_catalog_gv_price);
			holder.tvDiscountPrice = (TextView) convertView.findViewById(R.id.tv_catalog_gv_discount_price);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_catalog_gv_count);
			
			holder.ivGvCover 		= (ImageView) convertView.findViewById(R.id.iv_catalog_gv_cover);
			
			holder.ivGvDivideline  	= (ImageView) convertView.findViewById(R.id.iv_catalog_gv_divideline);
			// The divider is the same for every product, so it is set once per inflated cell
			// rather than on each bind.
			holder.ivGvDivideline.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("divideline", FileConsts.SKIN_IMG_DIR_NAME));
			
			holder.ivGvShoppingcart	= (ImageView) convertView.findViewById(R.id.iv_catalog_gv_shoppingcart);
			// The cart button carries its cell's count TextView, so a click handler can update the
			// badge of the exact cell it belongs to.
			holder.ivGvShoppingcart.setTag(holder.tvCount);
			
			// Order mode is read only at inflation; a recycled cell keeps the cart visibility
			// decided when it was created.
			if (mActivity.isOrderShow()) {
				holder.ivGvShoppingcart.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-cart", FileConsts.SKIN_IMG_DIR_NAME));
			} else {
				holder.ivGvShoppingcart.setVisibility(View.INVISIBLE);
			}
			
			convertView.setTag(holder);
			
		} else {
			holder = (CatalogHolder) convertView.getTag();
		}
		
		// position indexes mListProducts directly, so it must match getCount.
		final ProductBean spb = mListProducts.get(position);

		holder.tvName.setText(spb.getProductName());
		
		holder.tvSku.setText(ScUtils.getSKU(spb.getProductSKU(), spb.getProductID(), ShowcaseApp.LoginInfo.COMPANY_ID));
		
		
		// Quantity comes from the static order map keyed by product id; a missing or zero entry
		// hides the badge.
		Long count = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
		if (count == null || count == 0) {
			holder.tvCount.setVisibility(View.INVISIBLE);
		} else {
			holder.tvCount.setVisibility(View.VISIBLE);
			holder.tvCount.setText(String.valueOf(count));
		}
		
		// 价格
		if (spb.priceShow && spb.sppb != null) {
			if (spb.discountActive) {
				holder.tvPrice.setText(spb.currencySymbol + CurrencyUtils.getFormatCurrency(spb.initPrice));
				// Only the strike-through bit is set. The else branch clears it so a recycled
				// view does not keep the strike.
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvDiscountPrice.setVisibility(View.VISIBLE);
				holder.tvDiscountPrice.setText(spb.currencySymbol + CurrencyUtils.getFormatCurrency(spb.sppb.getDiscountPrice()));
			} else {
				holder.tvPrice.setText(spb.currencySymbol + CurrencyUtils.getFormatCurrency(spb.initPrice));
				holder.tvPrice.setPaintFlags(holder.tvPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvDiscountPrice.setVisibility(View.INVISIBLE);
				holder.tvDiscountPrice.setText("");
			}
		} else {
			holder.tvPrice.setText("");
			holder.tvDiscountPrice.setText("");
		}
		
		// cover图片, 根据第一张找Drawable;
		if (spb.listSibs != null && spb.listSibs.size() > 0) {
			// A null first entry leaves the recycled view's previous cover in place.
			ProductImageBean sib = spb.listSibs.get(0);
			if (sib != null) {
				// replace removes each ".png" or ".jpg" anywhere in the name; for example
				// "shoe_01.jpg" becomes the lookup name "shoe_01".
				String coverImageName = sib.getThumbAddress().replace(".png", "").replace(".jpg", "");
				Drawable cover = DrawableUtils.getInstance().getDrawableByInitName(coverImageName, FileConsts.PRODUCT_IMG_DIR_NAME);
				// When no product image matches, the skin's "fileDefault" image is used.
				if (cover == null) {
					cover = DrawableUtils.getInstance().getDrawableByInitName("fileDefault", FileConsts.SKIN_IMG_DIR_NAME);
				}
				holder.ivGvCover.setImageDrawable(cover);
			}
		} else {
			// A product with no images gets the skin's default cover.
			holder.ivGvCover.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("fileDefault", FileConsts.SKIN_IMG_DIR_NAME));
		}
		
		// The listener is set again on every bind, so it captures this bind's spb and position,
		// not those from when the cell was first inflated.
		holder.ivGvShoppingcart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				// While a popup is open, a tap only closes it and adds nothing.
				if (mActivity.closePopWindow()) {
					// 收起弹出项;
					return;
				}
				
				final List<ProductAttrBean> attributeList = spb.listPA;
				
				// Reset to the bare product id on each tap; in the attribute path, suffixes are
				// appended only to the copy made at add time.
				spb.orderCompareKey = String.valueOf(spb.getProductID());
				
				if (attributeList == null || attributeList.size() == 0) {
					
					// Adds one unit. A currency conflict shows a toast; success flags MainTabBean
					// to bring the order tab forward and refresh it.
					ScUtils.doAddToOrder(spb, 1L, new ScUtils.AddOrderListener() {
						
						@Override
						public void failByUnitNotCompare() {
							Toast.makeText(mContext, R.string.currency_conflict_error, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void successAdded() {
							MainTabBean.orderFrontPage 	= MainTabBean.TabSwitcher.ORDER;
							MainTabBean.orderRefresh	= MainTabBean.OrderActive.DO_REFRESH;
						}
					});
					
					// The badge is read from the order map right after doAddToOrder returns; a
					// missing entry hides it.
					if (v.getTag() != null) {
						TextView tvCount = (TextView) v.getTag();
						
						Long count = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
						if (count != null) {
							tvCount.setVisibility(View.VISIBLE);
							tvCount.setText(String.valueOf(count));
						} else {
							tvCount.setVisibility(View.INVISIBLE);
						}
					}
					
					// The activity counter shows how many entries globalListProducts holds, not
					// the summed quantity; it is hidden with GONE when the list is empty.
					List<ProductBean> list = OrderInfoBean.globalListProducts;
					if (list != null && list.size() > 0) {
						mActivity.tvOrderItemNumber.setText(String.valueOf(list.size()));
						mActivity.tvOrderItemNumber.setVisibility(View.VISIBLE);
					} else {
						mActivity.tvOrderItemNumber.setText("");
						mActivity.tvOrderItemNumber.setVisibility(View.GONE);
					}
					
				} else {
					
					// Fresh maps keep choices from an earlier popup out of this one; they must
					// exist before makeAttributePopupWindow, which fills them while building rows.
					mapAttributeNameSort = new HashMap<Integer, String>();
					mapAttribute = new HashMap<String, String>();
					
					PopupWindow pw = makeAttributePopupWindow(spb, v, position);
					pw.showAsDropDown(v);
				}
				
			}
		});
		
		return convertView;
	}

	/**
	 * Builds the attribute popup for the product at index. spb and index name the same product,
	 * since both come from one bind. The add button reads the two attribute maps that the rows
	 * fill, and the popup is dismissed after a successful add.
	 */
	private PopupWindow makeAttributePopupWindow(final ProductBean spb, final View showcartView, int index) {

		View popView = LayoutInflater.from(mContext).inflate(R.layout.view_product_attribute, null);

		final PopupWindow pWindow = new PopupWindow(mContext);

		pWindow.setTouchable(true);
		// Width and height are in pixels, so the popup keeps a fixed 400 by 240 size on any
		// screen.
		pWindow.setWidth(400);
		pWindow.setHeight(240);
		pWindow.setContentView(popView);
		pWindow.setOutsideTouchable(true);

		// Focusable so the quantity EditText can take keyboard input.
		pWindow.setFocusable(true);
		
		final ViewFlipper attributeViewFlipper = (ViewFlipper) popView.findViewById(R.id.attributeViewFlipper);
		final LinearLayout attributeContainer = (LinearLayout) popView.findViewById(R.id.attributeContainer);

		final List<ProductAttrBean> attributeList = mListProducts.get(index).listPA;
		// An attribute with no name or no choices gets no row and no entry in
		// mapAttributeNameSort. Entries keep the original list index as their key.
		for (int idx = 0; idx < attributeList.size(); idx++) {
			
			final ProductAttrBean attributeBean = attributeList.get(idx);
			
			String attributeName = attributeBean.getAttributeName();
			List<String> selectionList = attributeBean.getSelectionList();
			
			if (StringUtils.isNotEmpty(attributeName) && selectionList != null && selectionList.size() > 0) {
				mapAttributeNameSort.put(idx, attributeName);
				attributeContainer.addView(getAttributeItem(idx, attributeBean, attributeViewFlipper));
			}
		}

		final EditText etOrderNumber = (EditText) popView.findViewById(R.id.etOrderNumber);

		final LinearLayout llAddToOrder = (LinearLayout) popView.findViewById(R.id.ll_catalog_add_to_order);
		
		Button btnMinusOrderNumber = (Button) popView.findViewById(R.id.btnMinusOrderNumber);
		Button btnAddOrderNumber = (Button) popView.findViewById(R.id.btnAddOrderNumber);

		btnMinusOrderNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Decrement stops at 1; text that does not parse is ignored and left as it is.
					int number = Integer.parseInt(etOrderNumber.getText().toString().trim());
					if (number > 1) {
						number--;
						etOrderNumber.setText(String.valueOf(number));
					}
				} catch (Exception e1) {}
			}
		});

		btnAddOrderNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Text that does not parse resets the field to 1 instead of incrementing.
					int number = Integer.parseInt(etOrderNumber.getText().toString().trim());
					number++;
					etOrderNumber.setText(String.valueOf(number));
				} catch (Exception e) {
					etOrderNumber.setText(String.valueOf(1));
				}
			}
		});

		llAddToOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The quantity is parsed as a Long; a value below 1 or unparseable text shows an
				// alert and returns without adding.
				Long number = 1L;
				
				try {
					number = Long.parseLong(etOrderNumber.getText().toString().trim());
					if (number < 1) {
						WidgetUtils.showAlertDialog(mActivity, 
								mActivity.getString(R.string.invalid_input), 
								mActivity.getString(R.string.please_input_valid_value));
						return;
					}
				} catch (Exception e) {
					WidgetUtils.showAlertDialog(mActivity, 
							mActivity.getString(R.string.invalid_input), 
							mActivity.getString(R.string.please_input_valid_value));
					return;
				}

				System.out.println("spb======>>>>" + (spb.sppb == null ? null : spb.sppb.getDiscountPercentage()));
				
				// 为订单复制一个ProductBean, 并按所选属性拼接orderCompareKey;
				final ProductBean orderSpb = new ProductBean(spb);
				
				// Sized to the full attribute list and filled by index, so slot i holds the choice
				// for listPA entry i.
				orderSpb.orderAttributeArr = new String[attributeList.size()];
				for (int idx = 0; idx < attributeList.size(); idx++) {
					String name = mapAttributeNameSort.get(idx);
					String value = mapAttribute.get(name);
					// Each value is a "name:value" string; if the copy carries key "42", the
					// choices Color Red then Size M give "42_Color:Red_Size:M", so different
					// combinations are distinct order entries.
					orderSpb.orderCompareKey = orderSpb.orderCompareKey + "_" + value;
					orderSpb.orderAttributeArr[idx] = value;
				}
				
				ScUtils.doAddToOrder(orderSpb, number, new ScUtils.AddOrderListener() {
					
					@Override
					public void failByUnitNotCompare() {
						Toast.makeText(mContext, R.string.currency_conflict_error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void successAdded() {
						MainTabBean.orderFrontPage 	= MainTabBean.TabSwitcher.ORDER;
						MainTabBean.orderRefresh	= MainTabBean.OrderActive.DO_REFRESH;
					}
				});
				
				// The tag is the cell's count TextView, set in getView.
				if (showcartView.getTag() != null) {

					TextView tvCount = (TextView) showcartView.getTag();
					
					Long count = OrderInfoBean.globalMapProductQuntity.get(spb.getProductID());
					
					if (count != null) {
						tvCount.setVisibility(View.VISIBLE);
						tvCount.setText(String.valueOf(count));
						
						List<ProductBean> list = OrderInfoBean.globalListProducts;
						// The activity is fetched from BaseActivity.mapActivity here, shadowing
						// the field; the counter update is skipped when no entry exists.
						MainTabActivity mActivity = (MainTabActivity) BaseActivity.mapActivity.get("MainTabActivity");
						if (mActivity != null) {
							if (list != null && list.size() > 0) {
								mActivity.tvOrderItemNumber.setText(String.valueOf(list.size()));
								mActivity.tvOrderItemNumber.setVisibility(View.VISIBLE);
							} else {
								mActivity.tvOrderItemNumber.setText("");
								mActivity.tvOrderItemNumber.setVisibility(View.GONE);
							}
						}
						
						// The popup closes only when the order map has a count for this product;
						// otherwise it stays open and the badge is hidden.
						pWindow.dismiss();
						
					} else {
						tvCount.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		return pWindow;
	}
	
	/**
	 * Builds one attribute row showing its name and current choice. The first choice is
	 * preselected, both on the bean and in mapAttribute, so submitting without touching a row
	 * orders the first choices. The caller only passes attributes with a non-empty selection list,
	 * which get(0) relies on.
	 */
	private View getAttributeItem(int idx, final ProductAttrBean attributeBean, final ViewFlipper attributeViewFlipper) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.product_attribute_item, null);

		final TextView tvName = (TextView) view.findViewById(R.id.tvName);
		final TextView tvValue = (TextView) view.findViewById(R.id.tvValue);

		tvName.setText(attributeBean.getAttributeName());
		tvValue.setText(attributeBean.getSelectionList().get(0));

		attributeBean.setSelectedValue(attributeBean.getSelectionList().get(0));
		mapAttribute.put(String.valueOf(tvName.getText()), tvName.getText() + ":" + tvValue.getText());
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Child 1 of the flipper is taken as the choice ListView; each tap on a row gives
				// it a new adapter for this attribute.
				ListView listview = (ListView) attributeViewFlipper.getChildAt(1);
				listview.setAdapter(new ProductFieldsAttributeAdapter(mContext, attributeBean));

				attributeViewFlipper.setInAnimation(mContext, R.anim.push_right_in);
				attributeViewFlipper.setOutAnimation(mContext, R.anim.push_left_out);
				// Slides right-to-left to the choice list; picking an item slides back with the
				// reverse animations.
				attributeViewFlipper.showNext();

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						attributeBean.setSelectedValue(attributeBean.getSelectionList().get(position));
						tvValue.setText(attributeBean.getSelectedValue());

						attributeViewFlipper.setInAnimation(mContext, R.anim.push_left_in);
						attributeViewFlipper.setOutAnimation(mContext, R.anim.push_right_out);
						attributeViewFlipper.showPrevious();

						// Records the new choice only after an item is picked, keeping the
						// "name:value" form used for the order key.
						mapAttribute.put(String.valueOf(tvName.getText()), tvName.getText() + ":" + tvValue.getText());
					}
				});
			}
		});

		// Rows are 41 pixels high with 10 pixels of side padding.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 41);
		view.setLayoutParams(params);

		view.setPadding(10, 0, 10, 0);

		return view;

	}
}
