/*
 * Shows one product from an order in detail inside MainTabActivity: large image with a thumbnail
 * strip, name, SKU, price with an optional discount, selectable attributes, and description,
 * related-material and related-product tabs, plus favourite and compare toggles. The framework
 * inflates the layout, then onActivityCreated binds the view fields in init. The host must then
 * call initItemDetail, which fills the views for one product and attaches all listeners, and it
 * may be called again to show another product. The favourite and compare toggles keep the shared
 * ScUtils maps and ShowcaseDB in step. Add-to-order builds a key from the product ID and the
 * chosen attribute values, hands it to ScUtils.doAddToOrder, then refreshes the quantity badges
 * from OrderInfoBean's global state.
 */
package com.soldelio.showcase.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.soldelio.showcase.activity.CompareActivity;
import com.soldelio.showcase.activity.FavoriteActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.activity.SlideShowActivity;
import com.soldelio.showcase.adapter.ProductFieldsAttributeAdapter;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.bean.MainTabBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.ProductAttrBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductCompareBean;
import com.soldelio.showcase.bean.ProductFavoriteBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.bean.ProductRelatedProductBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.BitmapUtil;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.ProductDataCache;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcase.view.RelatedMaterialsView;
import com.soldelio.showcase.view.RelatedProductsView;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class OrderItemDetailFragment extends Fragment {

	/**
	 * Host activity, cast in init; listeners use it as context, to switch back to the order view
	 * and to update its own order badge.
	 */
	private MainTabActivity mActivity;
	
	private View contentView;
	
	private Button btnBack;
	private ImageView ivViewCompare;
	private ImageView ivViewFav;
	private TextView tvItemDetailTitle;
	private Button btnPrevious;
	private Button btnNext;
	private ImageView ivProductImage;
	/**
	 * ID of the image currently in the large view; set from the chosen image in getProductBigImage
	 * and from thumbnail taps, and passed to SlideShowActivity as the "ImageId" extra.
	 */
	public int currentImageId;
	
	private ImageView ivDetailFav;
	private ImageView ivDetailCompare;
	private ImageView ivDetailShare;
	
	/**
	 * The three tab labels, each with an underline image below it; setSwitchContentView colours
	 * the active label blue_2 and the others grey_2, and shows only the active underline.
	 */
	private TextView mTvDescActive;
	private TextView mTvRelatedMaterialActive;
	private TextView mTvRelatedProductsActive;
	private ImageView mIvDesBelow;
	private ImageView mIvRelatedMaterialsBelow;
	private ImageView mIvRelatedProductsBelow;
	
	/**
	 * The description tab uses mSvDesc, while both related tabs share mHsvRelated and refill the
	 * same llRelatedContent.
	 */
	private ScrollView mSvDesc;
	private HorizontalScrollView mHsvRelated;
	private LinearLayout llRelatedContent;
	
	private TextView tvAddToOrder;
	
	private TextView tvLDesc;
	
	private ProductBean mProduct;
	private TextView tvProductName;
	private TextView tvProductNameValue;
	private TextView tvProductSKU;
	private TextView tvProductSKUValue;
	private TextView tvProductPrice;
	private LinearLayout llPrice; //the price linearlayout
	private TextView tvProductPriceValue; //Price
	private TextView tvProductDiscountPriceValue; //discount price
	private ViewFlipper attributeViewFlipper;
	/**
	 * Holds one row per usable attribute, built by getAttributeItem and rebuilt on each
	 * initItemDetail call.
	 */
	LinearLayout attributeContainer;
	private LinearLayout llAddOrder;
	private LinearLayout llAddOrderContainer;
	/**
	 * Order status passed to initItemDetail; EDIT and UN_SAVED enable the add-to-order area and
	 * choose the editable return path of the back button.
	 */
	private int mOrderStatus;
	private EditText etOrderNumber;
	private Button btnAddOrderNumber;
	private Button btnMinusOrderNumber;
	
	/**
	 * Lists cached for the related tabs; null means not yet loaded for the current product, and
	 * initItemDetail resets both to null.
	 */
	private List<LibFileBean> mListRelatedLibFiles;
	private List<ProductRelatedProductBean>mListRelatedProducts;
	
	/**
	 * mapAttributeNameSort maps an attribute's position in listPA to its name; mapAttribute maps
	 * that name to a "name:value" string for the current selection, for example "Color" to
	 * "Color:Red".
	 */
	private Map<Integer, String> mapAttributeNameSort;
	private Map<String, String> mapAttribute;
	
	//order number
	private TextView tvOrderItemNumber;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_order_item_detail, null);
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here because it needs both the inflated contentView and the host activity;
		// initItemDetail relies on the fields init sets, so it has to be called after this.
		init();
	}
	
	LinearLayout thumbnailScrollViewContainer;
	
	private void init() {
		mActivity = (MainTabActivity) getActivity();
		
		btnBack = (Button)contentView.findViewById(R.id.btnBack);
		
		ivViewCompare = (ImageView) contentView.findViewById(R.id.iv_catalog_details_show_compare);
		ivViewFav = (ImageView) contentView.findViewById(R.id.iv_catalog_details_show_fav);
		tvItemDetailTitle = (TextView) contentView.findViewById(R.id.tv_order_item_detail_title);
		
		btnPrevious = (Button)contentView.findViewById(R.id.btnPrevious);
		// Previous and next are hidden on this screen, and no listeners are attached to them here.
		btnPrevious.setVisibility(View.INVISIBLE);
		btnNext = (Button)contentView.findViewById(R.id.btnNext);
		btnNext.setVisibility(View.INVISIBLE);
		ivProductImage = (ImageView)contentView.findViewById(R.id.productImageView);
		
		ivDetailFav = (ImageView)contentView.findViewById(R.id.iv_catalog_detail_fav);
		ivDetailCompare = (ImageView)contentView.findViewById(R.id.iv_catalog_detail_compare);
		ivDetailShare = (ImageView)contentView.findViewById(R.id.iv_catalog_detail_share);
		
		mTvDescActive = (TextView)contentView.findViewById(R.id.tv_catalog_detail_des);
		mTvRelatedMaterialActive = (TextView)contentView.findViewById(R.id.tv_catalog_detail_related_material);
		mTvRelatedProductsActive = (TextView)contentView.findViewById(R.id.tv_catalog_detail_related_products);
		
		mIvDesBelow = (ImageView)contentView.findViewById(R.id.iv_catalog_detail_below_1);
		mIvRelatedMaterialsBelow = (ImageView)contentView.findViewById(R.id.iv_catalog_detail_below_2);
		mIvRelatedProductsBelow = (ImageView)contentView.findViewById(R.id.iv_catalog_detail_below_3);
		
		mSvDesc = (ScrollView)contentView.findViewById(R.id.sv_catalog_detail_desc);
		mHsvRelated = (HorizontalScrollView)contentView.findViewById(R.id.hsv_catalog_detail_related);
		llRelatedContent = (LinearLayout)contentView.findViewById(R.id.ll_catalog_detail_related);
		
		tvAddToOrder = (TextView)contentView.findViewById(R.id.tvAddToOrder);
		
		tvLDesc = (TextView)contentView.findViewById(R.id.tv_catalog_detail_l_desc);
		
		tvProductName = (TextView)contentView.findViewById(R.id.tvProductName);
		tvProductNameValue = (TextView)contentView.findViewById(R.id.tvProductNameValue);
		
		tvProductSKU = (TextView)contentView.findViewById(R.id.tvProductSKU);
		tvProductSKUValue = (TextView)contentView.findViewById(R.id.tvProductSKUValue);
		
		tvProductPrice = (TextView)contentView.findViewById(R.id.tvProductPrice);
		llPrice = (LinearLayout) contentView.findViewById(R.id.ll_catalog_detail_price_value);
		tvProductPriceValue = (TextView)contentView.findViewById(R.id.tvProductPriceValue);
		tvProductDiscountPriceValue = (TextView)contentView.findViewById(R.id.tvProductDiscountPriceValue);
		
		attributeViewFlipper = (ViewFlipper) contentView.findViewById(R.id.attributeViewFlipper);
		attributeContainer = (LinearLayout) contentView.findViewById(R.id.attributeContainer);
		llAddOrder = (LinearLayout)contentView.findViewById(R.id.ll_catalog_add_to_order);
		etOrderNumber = (EditText)contentView.findViewById(R.id.etOrderNumber);
		btnMinusOrderNumber = (Button)contentView.findViewById(R.id.btnMinusOrderNumber);
		btnAddOrderNumber = (Button)contentView.findViewById(R.id.btnAddOrderNumber);
		
		tvOrderItemNumber = (TextView)contentView.findViewById(R.id.tvOrderItemNumber);
		llAddOrderContainer = (LinearLayout)contentView.findViewById(R.id.llAddOrderContainer);
	}

	/**
	 * Fills every view for spb and attaches the listeners, replacing any from an earlier call;
	 * orderStatus decides whether the add-to-order controls are shown.
	 */
	public void initItemDetail(final ProductBean spb, Integer pos, Integer orderStatus) {
		mProduct = spb;
		mOrderStatus = orderStatus;
		// Clearing the caches makes the related tabs reload for this product instead of reusing
		// the previous product's lists.
		mListRelatedLibFiles = null;
		mListRelatedProducts = null;
		tvItemDetailTitle.setText(mProduct.getProductName());
		
		//fav
		if(ScUtils.mapSFB.containsKey(mProduct.getProductID())) {
			ivDetailFav.setImageResource(R.drawable.favorite_on);
		} else {
			ivDetailFav.setImageResource(R.drawable.favorite_off);
		}
		// The toggle reads ScUtils.mapSFB at click time rather than when it is attached. Removal
		// fetches the stored bean before dropping it from the map, because the database removal
		// takes that bean. Adding builds a new bean from the product's ID, name and SKU and stores
		// it in the map and then in the database.
		ivDetailFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<Integer, ProductFavoriteBean> mapSFB = ScUtils.mapSFB;
				if(mapSFB.containsKey(mProduct.getProductID())) {
					List<ProductFavoriteBean> temp_list_fav = new ArrayList<ProductFavoriteBean>(1);
					temp_list_fav.add(mapSFB.get(mProduct.getProductID()));
					ShowcaseDB.removeFavoriteBean(temp_list_fav);
					mapSFB.remove(mProduct.getProductID());
					ivDetailFav.setImageResource(R.drawable.favorite_off);
					Toast.makeText(mActivity, mActivity.getString(R.string.remove_favorite_successfully), Toast.LENGTH_SHORT).show();
				} else {
					ProductFavoriteBean pfb = new ProductFavoriteBean();
					pfb.productId = mProduct.getProductID();
					pfb.productName = mProduct.getProductName();
					pfb.productSku = mProduct.getProductSKU();
					mapSFB.put(mProduct.getProductID(), pfb);
					List<ProductFavoriteBean> temp_list_fav = new ArrayList<ProductFavoriteBean>(1);
					temp_list_fav.add(pfb);
					ShowcaseDB.addFavoriteBean(temp_list_fav);
					ivDetailFav.setImageResource(R.drawable.favorite_on);
					Toast.makeText(mActivity, mActivity.getString(R.string.add_favorite_successfully), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//compare
		if(ScUtils.mapSCB.containsKey(mProduct.getProductID())) {
			ivDetailCompare.setImageResource(R.drawable.compare_on);
		} else {
			ivDetailCompare.setImageResource(R.drawable.compare_off);
		}
		// Same toggle pattern as favourites, working on ScUtils.mapSCB and the compare table.
		ivDetailCompare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<Integer, ProductCompareBean> mapSCB = ScUtils.mapSCB;
				if(mapSCB.containsKey(mProduct.getProductID())) {
					List<ProductCompareBean> temp_list_com = new ArrayList<ProductCompareBean>(1);
					temp_list_com.add(mapSCB.get(mProduct.getProductID()));
					ShowcaseDB.removeCompareBean(temp_list_com);
					mapSCB.remove(mProduct.getProductID());
					ivDetailCompare.setImageResource(R.drawable.compare_off);
					Toast.makeText(mActivity, mActivity.getString(R.string.remove_comparison_successfully), Toast.LENGTH_SHORT).show();
				} else {
					ProductCompareBean pcb = new ProductCompareBean();
					pcb.productId = mProduct.getProductID();
					pcb.productName = mProduct.getProductName();
					pcb.productSku = mProduct.getProductSKU();
					mapSCB.put(mProduct.getProductID(), pcb);
					List<ProductCompareBean> temp_list_com = new ArrayList<ProductCompareBean>(1);
					temp_list_com.add(pcb);
					ShowcaseDB.addCompareBean(temp_list_com);
					ivDetailCompare.setImageResource(R.drawable.compare_on);
					Toast.makeText(mActivity, mActivity.getString(R.string.add_comparison_successfully), Toast.LENGTH_SHORT).show();
				}
			} 
		});
		
		//share
		ivDetailShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// A null or empty short description falls back to the no_description string.
		if(!TextUtils.isEmpty(mProduct.getProductShortDesc())) {
			tvLDesc.setText(mProduct.getProductShortDesc());
		} else {
			tvLDesc.setText(R.string.no_description);
		}
		
		// With priceShow false both the label and the value row are hidden. When it is true, the
		// texts are only rewritten when sppb is non-null; the regular price comes from initPrice
		// and the discount price from sppb.
		if(mProduct.priceShow) {
			//if show the price
			tvProductPrice.setVisibility(View.VISIBLE);
			llPrice.setVisibility(View.VISIBLE);
			
			if(mProduct.sppb != null) {
				if(mProduct.discountActive) {
					tvProductPriceValue.setText(mProduct.currencySymbol + CurrencyUtils.getFormatCurrency(mProduct.initPrice));
					// With an active discount, the original price is struck through and the
					// discount price is shown beside it. The strike-through is cleared otherwise, because
					// the TextView is reused between products.
					tvProductPriceValue.getPaint().setFlags(tvProductPriceValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvProductDiscountPriceValue.setText(mProduct.currencySymbol + CurrencyUtils.getFormatCurrency(mProduct.sppb.getDiscountPrice()));
				} else{
					tvProductPriceValue.setText(mProduct.currencySymbol + CurrencyUtils.getFormatCurrency(mProduct.initPrice));
					tvProductPriceValue.getPaint().setFlags(tvProductPriceValue.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					// Clearing the discount text keeps the previous product's discount from
					// staying on screen.
					tvProductDiscountPriceValue.setText("");
				}		
			}
		}else {
			tvProductPrice.setVisibility(View.GONE);
			llPrice.setVisibility(View.GONE);
		}
		
		tvProductNameValue.setText(mProduct.getProductName());
		
		// The displayed SKU comes from ScUtils.getSKU using the product SKU, the product ID and
		// the logged-in company ID; an empty result hides both the label and the value.
		String sku = ScUtils.getSKU(mProduct.getProductSKU(), mProduct.getProductID(), ShowcaseApp.LoginInfo.COMPANY_ID);
		if(StringUtils.isEmpty(sku)) {
			tvProductSKUValue.setText("");
			tvProductSKU.setVisibility(View.GONE);
			tvProductSKUValue.setVisibility(View.GONE);
		} else {
			tvProductSKUValue.setText(sku);
			tvProductSKU.setVisibility(View.VISIBLE);
			tvProductSKUValue.setVisibility(View.VISIBLE);
		}
		// Each tab gets its own SwitchClick bound to this product; the ID of the tapped view
		// selects which tab opens.
		mTvDescActive.setOnClickListener(new SwitchClick(mProduct));
		mTvRelatedMaterialActive.setOnClickListener(new SwitchClick(mProduct));
		mTvRelatedProductsActive.setOnClickListener(new SwitchClick(mProduct));
		
		//set the attributes
		attributeContainer.removeAllViews();
		// Rows were cleared first so that repeated calls do not stack attribute rows.
		List<ProductAttrBean> listPA = mProduct.listPA;
		if(listPA != null && listPA.size() > 0) {
			mapAttributeNameSort = new HashMap<Integer, String>();
			mapAttribute = new HashMap<String, String>();
			// i counts every entry of listPA, including entries skipped for a blank name or an
			// empty selection list, so the keys are positions in listPA. For example, [Color,
			// blank, Size] gives keys 0 and 2.
			int i = 0;
			for(final ProductAttrBean attributeBean : listPA) {
				String attributeName = attributeBean.getAttributeName();
				List<String> temp_selection_list = attributeBean.getSelectionList();
				if(StringUtils.isNotEmpty(attributeName) && temp_selection_list != null && temp_selection_list.size() > 0) {
					mapAttributeNameSort.put(i, attributeName);
					// getAttributeItem also stores the first selection in mapAttribute, so an
					// order can be added without the user picking anything.
					attributeContainer.addView(getAttributeItem(attributeBean));
				}
				i++;
			}
		}
		
		// getProductBigImage also sets currentImageId. A null result, meaning no images or a
		// failed decode, shows the default image and makes the view non-clickable.
		Bitmap img = getProductBigImage();
		if (img == null) {
			ivProductImage.setClickable(false);
			img = BitmapUtil.getInstance().getDefaultBigImage();
		} else {
			ivProductImage.setClickable(true);		
		}
		ivProductImage.setImageBitmap(img);
		
		// The thumbnail container is looked up here rather than in init, and it is cleared so that
		// thumbnails from a previous product do not pile up.
		thumbnailScrollViewContainer = (LinearLayout)contentView.findViewById(R.id.thumbnailScrollViewContainer);
		thumbnailScrollViewContainer.removeAllViews();
		List<Drawable> listDa = getProductThumbnail();		

		// The strip is only built for two or more images, since a single image has nothing to
		// switch to.
		if (listDa!=null && listDa.size() > 1) {
			
			// Thumbnail j comes from listSibs entry j, because getProductThumbnail keeps the list
			// order. Tag j, set in getThumbnailItem, lets the listener map the tap back to that
			// entry.
			for (int j=0; j < listDa.size(); j++) {
				Drawable thumbnail = listDa.get(j);
				ImageView ivThumbnail = getThumbnailItem(j);
				ivThumbnail.setImageDrawable(thumbnail);
				thumbnailScrollViewContainer.addView(ivThumbnail);
				ivThumbnail.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						// Every thumbnail is reset to the off background before the tapped one is
						// highlighted, so exactly one stays marked.
						int size = thumbnailScrollViewContainer.getChildCount();
						for (int i = 0; i < size; i++) {
							ImageView ivTemp = (ImageView)thumbnailScrollViewContainer.getChildAt(i);
							ivTemp.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_off);
						}
						
						v.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_on);
						
						int index = (Integer)v.getTag();
						List<ProductImageBean> listImage = mProduct.listSibs;
						ProductImageBean imageBean = listImage.get(index);
						currentImageId = imageBean.getImageID();
						// Loads the full-size file rather than the thumbnail; a missing file falls
						// back to the default big image.
						ivProductImage.setImageBitmap(getBigImageByName(imageBean.getFullAddress()));
					}			
				});
			}
		}
		
		ivProductImage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// SlideShowActivity gets a fresh one-product list in ProductDataCache, replacing
				// whatever was there, and currentImageId as the ImageId extra.
				ProductDataCache.productList = new ArrayList<ProductBean>();
				ProductDataCache.productList.add(mProduct);				
				Intent intent = new Intent();
				intent.setClass(mActivity, SlideShowActivity.class);
				intent.putExtra("ImageId", currentImageId);
				OrderItemDetailFragment.this.startActivity(intent);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Marks the order tab as the front page before returning. The flag passed is true
				// only for EDIT and UN_SAVED orders.
				MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER;
				if(mOrderStatus == OrderInfoBean.OrderStatus.EDIT || mOrderStatus == OrderInfoBean.OrderStatus.UN_SAVED) {
					mActivity.showOrderFromItemDetail(true);
				} else {
					mActivity.showOrderFromItemDetail(false);
				}
			}
		});
		ivViewCompare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the compare screen only when the compare map holds at least one product;
				// otherwise a toast asks the user to add one.
				if(ScUtils.mapSCB.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, CompareActivity.class);
					mActivity.startActivity(intent);
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.please_add_product_to_comparison), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ivViewFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Same rule for favourites: the screen opens only when mapSFB is non-empty.
				if(ScUtils.mapSFB.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, FavoriteActivity.class);
					mActivity.startActivity(intent);
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.please_add_product_to_favorite), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//hide or show the container
		if(orderStatus == OrderInfoBean.OrderStatus.EDIT || orderStatus == OrderInfoBean.OrderStatus.UN_SAVED) {
			// Uses the orderStatus parameter, which has the same value stored in mOrderStatus
			// above.
			llAddOrderContainer.setVisibility(View.VISIBLE);
		} else {
			llAddOrderContainer.setVisibility(View.GONE);
		}
		
		btnMinusOrderNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Decrement stops at 1: "5" becomes "4" and "1" stays "1". Text that does not
					// parse is left unchanged, because the exception is swallowed.
					int i = Integer.parseInt(etOrderNumber.getText().toString().trim());
					if(i > 1) {
						etOrderNumber.setText(String.valueOf((i - 1)));
					}
				} catch (Exception e) {
				}
			}
		});
		
		btnAddOrderNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Increment: "3" becomes "4", and anything that does not parse, including
					// empty text, resets the field to 1.
					int i = Integer.parseInt(etOrderNumber.getText().toString().trim());
					etOrderNumber.setText(String.valueOf((i + 1)));
				} catch (Exception e) {
					etOrderNumber.setText(String.valueOf(1));
				}
			}
		});
		
		llAddOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The quantity is parsed as a long. Values below 1, or text that does not parse,
				// show the invalid-input alert and return before the order is touched; the initial
				// 1 is replaced by the parsed value on success.
				Long o_number = Long.valueOf(1L);
				
				try {
					o_number = Long.parseLong(etOrderNumber.getText().toString().trim());
					if(o_number < 1) {
						WidgetUtils.showAlertDialog(mActivity, getString(R.string.invalid_input), getString(R.string.please_input_valid_value));
						return;
					}
				} catch (Exception e) {
					WidgetUtils.showAlertDialog(mActivity, getString(R.string.invalid_input), getString(R.string.please_input_valid_value));
					return;
				}
				
				//init for the attribute
				ProductBean product = mProduct;
				// product refers to the same object as mProduct, so the key and attribute array
				// are written onto the shown product. The key is the product ID followed by "_"
				// and the "name:value" for each listPA position: ID 42 with Color Red and Size M
				// gives "42_Color:Red_Size:M", and orderAttributeArr becomes ["Color:Red",
				// "Size:M"].
				product.orderCompareKey = String.valueOf(product.getProductID());
				if(product.listPA != null && product.listPA.size() > 0) {
					product.orderAttributeArr = new String[product.listPA.size()];
					for(int k = 0; k < product.listPA.size(); k++) {
						String name = mapAttributeNameSort.get(k);
						String value = mapAttribute.get(name);
						product.orderCompareKey += ("_" + value);
						product.orderAttributeArr[k] = value;
					}
				}
				// On a currency conflict only a toast is shown; on success the order tab is set as
				// the front page and orderRefresh is set to 1.
				final ScUtils.AddOrderListener aol = new ScUtils.AddOrderListener() {
					
					@Override
					public void failByUnitNotCompare() {
						//show the not compare message
						Toast.makeText(mActivity, R.string.currency_conflict_error, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void successAdded() {
						MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER;
						MainTabBean.orderRefresh = 1;
					}
				};
				ScUtils.doAddToOrder(product, o_number, aol);
				
				//reset the count
				Long order_number = OrderInfoBean.globalMapProductQuntity.get(mProduct.getProductID());
				if(order_number != null && order_number.intValue() > 0) {
					tvOrderItemNumber.setText(String.valueOf(order_number));
					tvOrderItemNumber.setVisibility(View.VISIBLE);
				} else {
					tvOrderItemNumber.setText("");
					tvOrderItemNumber.setVisibility(View.GONE);
				}
				//reset the title
				List<ProductBean> templist  = OrderInfoBean.globalListProducts;
				// The activity's badge shows the number of entries in globalListProducts, and it
				// is hidden when that list is null or empty.
				if(templist != null && templist.size() > 0) {
					mActivity.tvOrderItemNumber.setText(String.valueOf(templist.size()));
					mActivity.tvOrderItemNumber.setVisibility(View.VISIBLE);
				} else {
					mActivity.tvOrderItemNumber.setText("");
					mActivity.tvOrderItemNumber.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Switches tabs by the tapped view's ID; an ID that matches none of the three labels changes
	 * nothing.
	 */
	private void setSwitchContentView(int switchViewId, final ProductBean spb) {
		if (switchViewId == R.id.tv_catalog_detail_des) {
			
			mSvDesc.setVisibility(View.VISIBLE);
			mHsvRelated.setVisibility(View.GONE);
			
			mIvDesBelow.setVisibility(View.VISIBLE);
			mTvDescActive.setTextColor(mActivity.getResources().getColor(R.color.blue_2));
			mIvRelatedMaterialsBelow.setVisibility(View.INVISIBLE);
			mTvRelatedMaterialActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			mIvRelatedProductsBelow.setVisibility(View.INVISIBLE);
			mTvRelatedProductsActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			
		} else if (switchViewId == R.id.tv_catalog_detail_related_material) {
			
			mSvDesc.setVisibility(View.GONE);
			mHsvRelated.setVisibility(View.VISIBLE);
			
			mIvDesBelow.setVisibility(View.INVISIBLE);
			mTvDescActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			mIvRelatedMaterialsBelow.setVisibility(View.VISIBLE);
			mTvRelatedMaterialActive.setTextColor(mActivity.getResources().getColor(R.color.blue_2));
			mIvRelatedProductsBelow.setVisibility(View.INVISIBLE);
			mTvRelatedProductsActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			
			// The related area is shared by both related tabs, so it is emptied before being
			// refilled.
			if(llRelatedContent.getChildCount() > 0) {
				llRelatedContent.removeAllViews();
			}
			
			// Related files are loaded once per product shown. Later tab switches reuse the list.
			if(mListRelatedLibFiles == null) {
				// Related files are looked up from the product's listSprlbs.
				mListRelatedLibFiles = ShowcaseDB.getListLibFiles(spb.listSprlbs);
			}
			
			if(mListRelatedLibFiles != null) {
				// One LayoutParams object is shared by all tiles: a fixed width from
				// CatalogProductDetailFragment.DetaisRelatedGridSize.WIDTH and full height.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CatalogProductDetailFragment.DetaisRelatedGridSize.WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
				for(LibFileBean lfb : mListRelatedLibFiles) {
					// The download flag is re-checked against disk on each display, so it reflects
					// the files present now rather than when the list was cached.
					lfb.isDownload = FileUtils.checkFileExistingByType(lfb.getFileName(), lfb.getType());
					RelatedMaterialsView rmv = new RelatedMaterialsView(mActivity);
					rmv.setActivity(mActivity);
					rmv.setLibFileBean(lfb);
					rmv.initView();
					rmv.setLayoutParams(lp);
					llRelatedContent.addView(rmv);
				}
			}
			
		} else if (switchViewId == R.id.tv_catalog_detail_related_products) {
			
			mSvDesc.setVisibility(View.GONE);
			mHsvRelated.setVisibility(View.VISIBLE);
			
			mIvDesBelow.setVisibility(View.INVISIBLE);
			mTvDescActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			mIvRelatedMaterialsBelow.setVisibility(View.INVISIBLE);
			mTvRelatedMaterialActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			mIvRelatedProductsBelow.setVisibility(View.VISIBLE);
			mTvRelatedProductsActive.setTextColor(mActivity.getResources().getColor(R.color.blue_2));
			
			if(llRelatedContent.getChildCount() > 0) {
				llRelatedContent.removeAllViews();
			}
			
			//for the related product info
			if(mListRelatedProducts == null) {
				// Related products are looked up from the product's sprb.
				mListRelatedProducts = ShowcaseDB.getListProducts(spb.sprb);
			}
			
			if(mListRelatedProducts != null) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CatalogProductDetailFragment.DetaisRelatedGridSize.WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
				for(ProductRelatedProductBean rpb : mListRelatedProducts) {
					// Each related product's images are taken from ScUtils.mapProductImages by its
					// ID before its view is built.
					rpb.listSibs = ScUtils.mapProductImages.get(rpb.id);
					RelatedProductsView rpv = new RelatedProductsView(mActivity);
					rpv.setRelatedProduct(rpb);
					rpv.initView();
					rpv.setLayoutParams(lp);
					llRelatedContent.addView(rpv);
				}
			}
		}
	}
	
	/**
	 * Keeps the product it was created with and passes it, together with the tapped view's ID, to
	 * setSwitchContentView.
	 */
	private class SwitchClick implements View.OnClickListener {

		private ProductBean productBean;
		
		public SwitchClick(ProductBean spb) {
			productBean = spb;
		}
		
		@Override
		public void onClick(View v) {
			setSwitchContentView(v.getId(), productBean);
		}		
	}
	
	/**
	 * get the view for the attribute
	 */
	private View getAttributeItem(final ProductAttrBean attributeBean) {
		
		// The selection list must be non-empty; initItemDetail only calls this for attributes that
		// meet that rule.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.product_attribute_item, null);
		final TextView tvName = (TextView)view.findViewById(R.id.tvName);
		final TextView tvValue = (TextView)view.findViewById(R.id.tvValue);
		
		tvName.setText(attributeBean.getAttributeName());
		tvValue.setText(attributeBean.getSelectionList().get(0));
		
		// The first value is shown, stored as the selected value, and recorded in mapAttribute as
		// the default choice.
		attributeBean.setSelectedValue(attributeBean.getSelectionList().get(0));
		mapAttribute.put(String.valueOf(tvName.getText()), tvName.getText() + ":" + tvValue.getText());
		
		tvValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				
				// Child 1 of the flipper is expected to be a ListView. Its adapter is rebuilt on
				// each tap for this attribute, and its item listener is replaced with one bound to
				// this row.
				ListView listview = (ListView)attributeViewFlipper.getChildAt(1);
				
				listview.setAdapter(new ProductFieldsAttributeAdapter(mActivity, attributeBean));
				
				attributeViewFlipper.setInAnimation(mActivity, R.anim.push_right_in);
				attributeViewFlipper.setOutAnimation(mActivity, R.anim.push_left_out);
				
				// showNext slides to the value list; picking an item slides back with the mirrored
				// animations.
				attributeViewFlipper.showNext();
				
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {					
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {					
						
						// The tapped row's position is used as an index into the same
						// selection list the adapter was built from.
						attributeBean.setSelectedValue(attributeBean.getSelectionList().get(position));
						tvValue.setText(attributeBean.getSelectedValue());
						
						attributeViewFlipper.setInAnimation(mActivity, R.anim.push_left_in);
						attributeViewFlipper.setOutAnimation(mActivity, R.anim.push_right_out);
						
						attributeViewFlipper.showPrevious();
						
						// Overwrites this attribute's entry with the new pair; choosing "L" for
						// Size stores "Size:L" under "Size".
						mapAttribute.put(String.valueOf(tvName.getText()), tvName.getText() + ":" + tvValue.getText());
					}				
				});
			}
		});		
		
		// The height 41 is in raw pixels, because LayoutParams takes pixels; the thumbnail sizes,
		// by contrast, are converted from dp.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 41);
		
		view.setLayoutParams(params);
		
		return view;
	}
	
	/**
	 * Get the image of one product
	 */
	private synchronized Bitmap getProductBigImage() {
		// Picks the first image whose isDefault is 1, or else the first image. currentImageId is
		// set before decoding, so it keeps that ID even when decoding returns null.
		List<ProductImageBean> listImage = mProduct.listSibs;
		if (listImage != null && listImage.size() > 0) {
			ProductImageBean imageBean = null;
			for (ProductImageBean image : listImage) {
				if (image.getIsDefault() == 1) {
					imageBean = image;
					break;
				}
			}
			if (imageBean == null) {
				imageBean = listImage.get(0);
			}
			if (imageBean != null) {
				currentImageId = imageBean.getImageID();
				Bitmap img = BitmapUtil.getInstance().decodeBitmapFromFile(imageBean.getFullAddress(), FileConsts.PRODUCT_IMG_DIR_NAME);
				if (img != null) {
					return img;
				}
			}
		} 
		
		return null;
	}
	
	/**
	 * One way to get the thumbnail of one product
	 */
	private synchronized List<Drawable> getProductThumbnail() {
		
		// Returns one drawable per listSibs entry, in the same order, or null when there are no
		// images, which skips the thumbnail strip.
		List<ProductImageBean> listImage = mProduct.listSibs;

		if (listImage != null && listImage.size() > 0) {
			List<Drawable> listDrawable = new ArrayList<Drawable>();
			
			for(ProductImageBean im : listImage) {
				// Removes ".png" and ".jpg" wherever they occur, so "thumbs/a.png" becomes
				// "thumbs/a". That name is looked up in the product image directory, with
				// "fileDefault" from the skin directory used when the lookup returns null.
				String imagePath = im.getThumbAddress().replace(".png", "").replace(".jpg", "");
				Drawable thumbnail = DrawableUtils.getInstance().getDrawableByInitName(imagePath, FileConsts.PRODUCT_IMG_DIR_NAME );
				if(thumbnail == null) {
					thumbnail = DrawableUtils.getInstance().getDrawableByInitName("fileDefault", FileConsts.SKIN_IMG_DIR_NAME);
				}
				listDrawable.add(thumbnail);
			}
			
			return listDrawable;

		} 				
		
		return null;
	}
	
	private ImageView getThumbnailItem(int index) {
		
		// Sizes are given in dp and converted with the display density and truncated: at density
		// 2.0, 143x120 dp becomes 286x240 px and the 15 dp gap becomes 30 px.
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		
		ImageView imageView = (ImageView)LayoutInflater.from(getActivity()).inflate(R.layout.product_detail_thumbnail_item, null);
		imageView.setTag(index);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 143, dm), 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, dm));
		
		// The first thumbnail starts highlighted to match the large image shown by default; later
		// ones get a left margin and the off background.
		if(index == 0) {
			imageView.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_on);
		} else {
			params.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
			imageView.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_off);
		}
		
		imageView.setLayoutParams(params);
		
		return imageView;
	}
	
	private Bitmap getBigImageByName(String name) {
		
		// Decodes the named file from the product image directory and substitutes the default big
		// image when decoding returns null.
		Bitmap bm = BitmapUtil.getInstance().decodeBitmapFromFile(name, FileConsts.PRODUCT_IMG_DIR_NAME);
		
		if(bm == null) {
			bm = BitmapUtil.getInstance().getDefaultBigImage();
		}
		
		return bm;
	}
}
