/*
 * Shows one product from a list as a swipeable detail page, with price, SKU, tags, selectable
 * attributes, images, related items and controls for favorites, comparison and adding to an order.
 * The host calls initDetail with a product id and a list, and getDetailView then builds a fresh
 * page for currentIndex and places it in a ViewSwitcher. showNextProduct and showPreviousProduct
 * move currentIndex, build the neighbouring page and animate between the two. Buttons, icons,
 * badges and text views are stored in fields that each build reassigns, so the public update
 * methods act on the newest page. Favorite, comparison and order state is shared through static
 * maps in ScUtils and OrderInfoBean and through ShowcaseDB, which the page both reads and writes.
 */
package com.soldelio.showcase.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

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
import com.soldelio.showcase.bean.ProductMenuBean;
import com.soldelio.showcase.bean.ProductRelatedProductBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.BitmapUtil;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DateUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.ProductDataCache;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcase.view.RelatedMaterialsView;
import com.soldelio.showcase.view.RelatedProductsView;
import com.soldelio.showcase.view.TagView;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host must be MainTabActivity: init casts getActivity() to it, and the add-to-order path
 * writes that activity's tvOrderItemNumber badge. The suppression covers the HashMap<Integer,
 * String> used for attribute order.
 */
@SuppressLint("UseSparseArrays")
public class CatalogProductDetailFragment extends Fragment {

	/**
	 * Root view from onCreateView. doDownloadFile also uses it as the anchor when showing the file
	 * popup.
	 */
	private View contentView;

	/**
	 * Position in productList of the product shown. initDetail, relatedProductOnClick and the
	 * navigation methods set it, and each page built by getDetailView is tagged with the value it
	 * had at build time.
	 */
	public int currentIndex;

	/**
	 * List being browsed. relatedProductOnClick replaces it with a one-item list.
	 */
	private List<ProductBean> productList;

	/**
	 * Arrow buttons of the newest page, reassigned by each getDetailView call.
	 * setArrowButtonStatus sets their visibility.
	 */
	private Button btnPrevious, btnNext;

	private MainTabActivity mActivity;

	/**
	 * Receives the touches of every page, and its Gesture listener turns mostly horizontal flings
	 * into navigation.
	 */
	private GestureDetector mGestureDetector;

	private ImageView ivDetailCompare;

	/**
	 * Maps an attribute name to "Name:Value" for the current choice, e.g. "Color" -> "Color:Red".
	 * getAttributeItem fills it, and the add-to-order click reads it.
	 */
	private Map<String, String> mapAttribute;

	private Button btnBack;

	private ImageView ivViewCompare;

	private ImageView ivViewFav;

	private TextView tvTopBarTitle;

	/**
	 * True while a single related product is shown, which makes the title show the bare product
	 * name without a position count.
	 */
	private boolean isRelatedProduct;

	/**
	 * Quantity badge of the newest page, showing how many of this product are already in the
	 * order.
	 */
	private TextView tvOrderItemNumber;

	/**
	 * Holds the outgoing and incoming pages. A ViewSwitcher refuses a third child, so navigation
	 * removes older pages before adding a new one.
	 */
	private ViewSwitcher viewSwitcher;

	private Handler handler = new Handler();

	/**
	 * Image id handed to the slide show. getProductBigImage sets it to the page's main image, and
	 * a thumbnail tap sets it to the tapped image.
	 */
	public int currentImageId;

	private EditText etOrderNumber;

	private List<Drawable> nextPageThumbnailList;

	private ViewFlipper attributeViewFlipper;

	/**
	 * Maps a position in the product's listPA to the attribute name, only for attributes that got
	 * a row.
	 */
	private Map<Integer, String> mapAttributeNameSort;

	/**
	 * Title pattern: name "Chair" at index 2 of a ten-item list gives "Chair ( 3 / 10 )".
	 */
	private final String topTitle = "%s ( %d / %d )";

	private TextView tvLDesc;

	private TextView tvProductName;

	private TextView tvProductSKU;

	private TextView tvProductPrice;

	/**
	 * currentIndex before the last navigation step. The preload thread in getDetailView compares
	 * it with currentIndex to pick which neighbour to decode.
	 */
	public int oldProductIndex;

	private Drawable nextPageBigImageDrawable;

	private LinearLayout llAddOrderContainer;

	private TextView tvAddToOrder;

	private ImageView ivDetailFav;

	/**
	 * True from the start to the end of a page slide. While it is true, both navigation methods
	 * return without doing anything.
	 */
	private boolean isAnimation;

	private ScrollView mSvDesc;

	private HorizontalScrollView mHsvRelated;

	private LinearLayout llRelatedContent;

	private TextView mTvDescActive;

	private TextView mTvRelatedMaterialActive;

	private TextView mTvRelatedProductsActive;

	private ImageView mIvDesBelow;

	private ImageView mIvRelatedMaterialsBelow;

	private ImageView mIvRelatedProductsBelow;

	/**
	 * Related products of the current page. getDetailView clears it, and the first opening of the
	 * related-products tab fills it, so later tab switches reuse it.
	 */
	private List<ProductRelatedProductBean> mListRelatedProducts;

	/**
	 * Related library files of the current page, cleared and filled the same way as
	 * mListRelatedProducts.
	 */
	private List<LibFileBean> mListRelatedLibFiles;

	/**
	 * Sizes in pixels for related items. setSwitchContentView uses WIDTH as the width of each
	 * related view.
	 */
	public static interface DetaisRelatedGridSize {
		int WIDTH = 130;
		int HEIGHT = 110;
	}

	/**
	 * The layout is inflated without a parent. Views inside it are looked up later in init, once
	 * the activity exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_catalog_product_detail,
				null);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init must run before initListener, because initListener sets listeners on the views that
		// init finds.
		init();

		initListener();

	}

	/**
	 * Looks up the top-bar views, which stay the same across pages. Views that belong to a page
	 * are looked up in getDetailView.
	 */
	private void init() {
		mActivity = (MainTabActivity) getActivity();

		mGestureDetector = new GestureDetector(mActivity, new Gesture());

		btnBack = (Button) contentView.findViewById(R.id.btnBack);

		ivViewCompare = (ImageView) contentView
				.findViewById(R.id.iv_catalog_details_show_compare);
		ivViewFav = (ImageView) contentView
				.findViewById(R.id.iv_catalog_details_show_fav);
		tvTopBarTitle = (TextView) contentView.findViewById(R.id.tvTopBarTitle);
		viewSwitcher = (ViewSwitcher) contentView
				.findViewById(R.id.viewSwitcher);
	}

	/**
	 * Back returns to the catalog. The top-bar compare and favorite buttons open their screens
	 * only when the shared map has at least one entry; otherwise they show a toast.
	 */
	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.showCatalogWhenBackFromDetail();
			}
		});

		ivViewCompare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ScUtils.mapSCB.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, CompareActivity.class);
					mActivity.startActivity(intent);
				} else {
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.please_add_product_to_comparison),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		ivViewFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ScUtils.mapSFB.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, FavoriteActivity.class);
					mActivity.startActivity(intent);
				} else {
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.please_add_product_to_favorite),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Finds productId by a linear scan, stopping at the first match; if nothing matches,
	 * currentIndex keeps its earlier value. For example, ids [5, 9, 12] and productId 9 give
	 * currentIndex 1. The switcher is then emptied, one page is built, and the arrows are updated.
	 */
	public void initDetail(int productId, List<ProductBean> listSpbs) {
		Log.i("productId", "=========productId===========>>>>" + productId);
		if (listSpbs != null && listSpbs.size() > 0) {
			for (int i = 0; i < listSpbs.size(); i++) {
				ProductBean productBean = listSpbs.get(i);
				if (productBean.getProductID() == productId) {
					currentIndex = i;
					break;
				}
			}
		}
		this.productList = listSpbs;
		// Clears the flags left by an earlier slide or related-product view, so that navigation
		// works and the title shows the position count for the new list.
		this.isAnimation = false;
		this.isRelatedProduct = false;
		if (viewSwitcher.getChildCount() > 0) {
			viewSwitcher.removeAllViews();
		}
		viewSwitcher.addView(getDetailView());
		setArrowButtonStatus();
	}

	@SuppressLint("ResourceAsColor")
	private View getDetailView() {
		// The cached related lists belong to the previous page, so they are cleared and the tabs
		// query again for this product.
		mListRelatedLibFiles = null;
		mListRelatedProducts = null;

		final ProductBean productBean = productList.get(currentIndex);

		// top bar title
		if (productList.size() == 1) {
			// Only a lone related product shows its bare name. A one-item list passed to
			// initDetail still shows "( 1 / 1 )".
			if (isRelatedProduct) {
				tvTopBarTitle.setText(productBean.getProductName());
			} else {
				tvTopBarTitle.setText(String.format(topTitle,
						productBean.getProductName(), currentIndex + 1,
						productList.size()));
			}
		} else {
			tvTopBarTitle.setText(String.format(topTitle,
					productBean.getProductName(), currentIndex + 1,
					productList.size()));
		}

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_catalog_product_detail_content, null);
		view.setTag(currentIndex);

		btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
		btnNext = (Button) view.findViewById(R.id.btnNext);

		final ImageView productImageView = (ImageView) view
				.findViewById(R.id.productImageView);

		// The favorite and compare icons are stored in fields so that updateFavoriteIconStatus and
		// updateComparisonIconStatus change this page's icons.
		ivDetailFav = (ImageView) view.findViewById(R.id.iv_catalog_detail_fav);
		ivDetailCompare = (ImageView) view
				.findViewById(R.id.iv_catalog_detail_compare);
		ImageView ivDetailShare = (ImageView) view
				.findViewById(R.id.iv_catalog_detail_share);

		// check if this product is favorite.
		if (ScUtils.mapSFB.containsKey(productBean.getProductID())) {
			ivDetailFav.setImageResource(R.drawable.favorite_on);
		} else {
			ivDetailFav.setImageResource(R.drawable.favorite_off);
		}
		ivDetailFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For removal, the stored bean is read from mapSFB before the entry is removed, so
				// ShowcaseDB gets the same object that was saved. For adding, a new bean with id,
				// name and SKU goes into both the map and the database. The icon and a toast then
				// show the new state.
				Map<Integer, ProductFavoriteBean> mapSFB = ScUtils.mapSFB;
				if (mapSFB.containsKey(productBean.getProductID())) {
					List<ProductFavoriteBean> list = new ArrayList<ProductFavoriteBean>(
							1);
					list.add(mapSFB.get(Integer.valueOf(productBean
							.getProductID())));
					ShowcaseDB.removeFavoriteBean(list);
					mapSFB.remove(productBean.getProductID());
					ivDetailFav.setImageResource(R.drawable.favorite_off);
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.remove_favorite_successfully),
							Toast.LENGTH_SHORT).show();
				} else {
					ProductFavoriteBean favoriteBean = new ProductFavoriteBean();
					favoriteBean.productId = productBean.getProductID();
					favoriteBean.productName = productBean.getProductName();
					favoriteBean.productSku = productBean.getProductSKU();
					mapSFB.put(productBean.getProductID(), favoriteBean);
					List<ProductFavoriteBean> list = new ArrayList<ProductFavoriteBean>(
							1);
					list.add(favoriteBean);
					ShowcaseDB.addFavoriteBean(list);
					ivDetailFav.setImageResource(R.drawable.favorite_on);
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.add_favorite_successfully),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// check if this product is in the comparison.
		if (ScUtils.mapSCB.containsKey(productBean.getProductID())) {
			ivDetailCompare.setImageResource(R.drawable.compare_on);
		} else {
			ivDetailCompare.setImageResource(R.drawable.compare_off);
		}
		ivDetailCompare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as favorites, applied to mapSCB and the comparison table of
				// ShowcaseDB.
				Map<Integer, ProductCompareBean> mapSCB = ScUtils.mapSCB;
				if (mapSCB.containsKey(productBean.getProductID())) {
					List<ProductCompareBean> list = new ArrayList<ProductCompareBean>(
							1);
					list.add(mapSCB.get(Integer.valueOf(productBean
							.getProductID())));
					ShowcaseDB.removeCompareBean(list);
					mapSCB.remove(productBean.getProductID());
					ivDetailCompare.setImageResource(R.drawable.compare_off);
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.remove_comparison_successfully),
							Toast.LENGTH_SHORT).show();
				} else {
					ProductCompareBean compareBean = new ProductCompareBean();
					compareBean.productId = productBean.getProductID();
					compareBean.productName = productBean.getProductName();
					compareBean.productSku = productBean.getProductSKU();
					mapSCB.put(productBean.getProductID(), compareBean);
					List<ProductCompareBean> list = new ArrayList<ProductCompareBean>(
							1);
					list.add(compareBean);
					ShowcaseDB.addCompareBean(list);
					ivDetailCompare.setImageResource(R.drawable.compare_on);
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.add_comparison_successfully),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		ivDetailShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		mTvDescActive = (TextView) view.findViewById(R.id.tv_catalog_detail_des);
		mTvRelatedMaterialActive = (TextView) view
				.findViewById(R.id.tv_catalog_detail_related_material);
		mTvRelatedProductsActive = (TextView) view
				.findViewById(R.id.tv_catalog_detail_related_products);
		mIvDesBelow = (ImageView) view
				.findViewById(R.id.iv_catalog_detail_below_1);
		mIvRelatedMaterialsBelow = (ImageView) view
				.findViewById(R.id.iv_catalog_detail_below_2);
		mIvRelatedProductsBelow = (ImageView) view
				.findViewById(R.id.iv_catalog_detail_below_3);
		mSvDesc = (ScrollView) view.findViewById(R.id.sv_catalog_detail_desc);
		mHsvRelated = (HorizontalScrollView) view
				.findViewById(R.id.hsv_catalog_detail_related);
		llRelatedContent = (LinearLayout) view
				.findViewById(R.id.ll_catalog_detail_related);

		// Each tab gets its own SwitchClick carrying this page's product, so the related lists are
		// loaded for the product on this page.
		mTvDescActive.setOnClickListener(new SwitchClick(productBean));
		mTvRelatedMaterialActive.setOnClickListener(new SwitchClick(productBean));
		mTvRelatedProductsActive.setOnClickListener(new SwitchClick(productBean));

		tvAddToOrder = (TextView) view.findViewById(R.id.tvAddToOrder);

		// the description of the product.
		tvLDesc = (TextView) view.findViewById(R.id.tv_catalog_detail_l_desc);
		// Shows the short description, or the no-description string when it is null or empty.
		if (!TextUtils.isEmpty(productBean.getProductShortDesc())) {
			tvLDesc.setText(productBean.getProductShortDesc());
		} else {
			tvLDesc.setText(R.string.no_description);
		}

		// the tags of the product.
		final LinearLayout llTags = (LinearLayout) view
				.findViewById(R.id.ll_catalog_detail_tags);
		// Tags are added in order. A tag with no menu entry is skipped; none is shown when the tag
		// map is missing.
		if (!TextUtils.isEmpty(productBean.getProductTag())) {
			for (int idx = 0; idx < productBean.listTags.size(); idx++) {
				final String tag = productBean.listTags.get(idx);
				if (ScUtils.mapProductTags == null) {
					break;
				}
				final ProductMenuBean cmb = ScUtils.mapProductTags.get(tag);
				if (cmb == null) {
					continue;
				}
				TagView tagView = new TagView(mActivity);
				tagView.setTag(cmb);
				tagView.initView();
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the raw tag string to the activity, which switches back to the
						// catalog for that tag.
						mActivity.showCatalogWhenClickDetailTag(tag);
					}
				});
				llTags.addView(tagView);
			}
		}

		// keys of price,name and SKU code
		tvProductName = (TextView) view.findViewById(R.id.tvProductName);
		TextView tvProductNameValue = (TextView) view
				.findViewById(R.id.tvProductNameValue);
		tvProductSKU = (TextView) view.findViewById(R.id.tvProductSKU);
		TextView tvProductSKUValue = (TextView) view
				.findViewById(R.id.tvProductSKUValue);
		tvProductPrice = (TextView) view.findViewById(R.id.tvProductPrice);

		LinearLayout llPrice = (LinearLayout) view
				.findViewById(R.id.ll_catalog_detail_price_value);
		TextView tvProductPriceValue = (TextView) view
				.findViewById(R.id.tvProductPriceValue);
		TextView tvProductDiscountPriceValue = (TextView) view
				.findViewById(R.id.tvProductDiscountPriceValue);

		// value of price,name and SKU code
		if (productBean.priceShow) { // show price
			// The label and the value row are shown, but the value texts are filled only when sppb
			// is present; otherwise they keep whatever the layout contains.
			tvProductPrice.setVisibility(View.VISIBLE);
			llPrice.setVisibility(View.VISIBLE);
			if (productBean.sppb != null) { // current price
				if (productBean.discountActive) {
					// With a discount, initPrice is shown struck through next to the discount
					// price, each prefixed by the currency symbol, e.g. "$" plus the formatted
					// amount.
					tvProductPriceValue.setText(productBean.currencySymbol
							+ CurrencyUtils
									.getFormatCurrency(productBean.initPrice));
					// The OR adds the strike-through flag and keeps the paint's other flags. The
					// AND NOT further down clears only that flag.
					tvProductPriceValue.getPaint().setFlags(tvProductPriceValue.getPaint().getFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG); // strikethrough
					tvProductDiscountPriceValue.setText(productBean.currencySymbol
							+ CurrencyUtils.getFormatCurrency(productBean.sppb
									.getDiscountPrice()));
				} else {
					tvProductPriceValue.setText(productBean.currencySymbol
							+ CurrencyUtils
									.getFormatCurrency(productBean.initPrice));
					tvProductPriceValue.getPaint().setFlags(tvProductPriceValue.getPaint().getFlags()
							& ~Paint.STRIKE_THRU_TEXT_FLAG); // cancel
																// strikethrough
					tvProductDiscountPriceValue.setText("");
				}
			}
		} else { // don't show price
			tvProductPrice.setVisibility(View.GONE);
			llPrice.setVisibility(View.GONE);
		}
		tvProductNameValue.setText(productBean.getProductName());
		// The SKU text comes from ScUtils.getSKU, which takes the product SKU, the product id and
		// the login company id. When the result is empty, both the label and the value are hidden.
		String sku = ScUtils.getSKU(productBean.getProductSKU(),
				productBean.getProductID(), ShowcaseApp.LoginInfo.COMPANY_ID);
		if (StringUtils.isEmpty(sku)) {
			tvProductSKUValue.setText("");
			tvProductSKU.setVisibility(View.GONE);
			tvProductSKUValue.setVisibility(View.GONE);
		} else {
			tvProductSKUValue.setText(sku);
			tvProductSKU.setVisibility(View.VISIBLE);
			tvProductSKUValue.setVisibility(View.VISIBLE);
		}

		// set listener
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// onDown returns true, so the page takes the gesture from its first event and
				// later moves reach onFling.
				return mGestureDetector.onTouchEvent(event);
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPreviousProduct();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showNextProduct();
			}
		});

		productImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is handed over through the static ProductDataCache, not the intent.
				// ImageId tells the slide show which image to open first.
				ProductDataCache.productList = productList;

				Intent intent = new Intent();
				intent.setClass(mActivity, SlideShowActivity.class);
				intent.putExtra("ImageId", currentImageId);
				CatalogProductDetailFragment.this.startActivity(intent);
			}
		});

		// show field attribute
		attributeViewFlipper = (ViewFlipper) view
				.findViewById(R.id.attributeViewFlipper);
		final LinearLayout attributeContainer = (LinearLayout) view
				.findViewById(R.id.attributeContainer);
		final List<ProductAttrBean> attributeList = productList
				.get(currentIndex).listPA;
		// Rows are added only for attributes with a non-empty name and at least one selection.
		if (attributeList != null && attributeList.size() > 0) {
			mapAttributeNameSort = new HashMap<Integer, String>();
			mapAttribute = new HashMap<String, String>();
			// idx counts every attribute, including skipped ones, so the keys of
			// mapAttributeNameSort match positions in attributeList, which the add-to-order loop
			// walks.
			int idx = 0;
			for (ProductAttrBean attributeBean : attributeList) {
				String attributeName = attributeBean.getAttributeName();
				List<String> selectionList = attributeBean.getSelectionList();
				if (StringUtils.isNotEmpty(attributeName)
						&& selectionList != null && selectionList.size() > 0) {
					mapAttributeNameSort.put(idx, attributeName);
					attributeContainer.addView(getAttributeItem(attributeBean));
				}
				idx++;
			}
		}

		tvOrderItemNumber = (TextView) view.findViewById(R.id.tvOrderItemNumber);
		// The badge shows the quantity already ordered for this product id; a missing entry or
		// zero hides it.
		Long count = OrderInfoBean.globalMapProductQuntity
				.get(productBean.getProductID());
		if (count != null && count.intValue() > 0) {
			tvOrderItemNumber.setText(String.valueOf(count));
			tvOrderItemNumber.setVisibility(View.VISIBLE);
		} else {
			tvOrderItemNumber.setText("");
			tvOrderItemNumber.setVisibility(View.GONE);
		}

		// order number to add
		etOrderNumber = (EditText) view.findViewById(R.id.etOrderNumber);
		Button btnMinusOrderNumber = (Button) view
				.findViewById(R.id.btnMinusOrderNumber);
		Button btnAddOrderNumber = (Button) view
				.findViewById(R.id.btnAddOrderNumber);

		final LinearLayout llAddOrder = (LinearLayout) view
				.findViewById(R.id.ll_catalog_add_to_order);

		btnMinusOrderNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lowers the quantity by one but never below 1: "3" becomes "2" and "1" stays.
				// Text that is not a number is left as it is.
				try {
					int number = Integer.parseInt(etOrderNumber.getText().toString().trim());
					if (number > 1) {
						number -= 1;
						etOrderNumber.setText(String.valueOf(number));
					}
				} catch (Exception e) {
				}
			}
		});
		btnAddOrderNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raises the quantity by one, so "4" becomes "5". Text that is not a number is
				// reset to "1".
				try {
					int number = Integer.parseInt(etOrderNumber.getText().toString().trim());
					number += 1;
					etOrderNumber.setText(String.valueOf(number));
				} catch (Exception e) {
					etOrderNumber.setText(String.valueOf(1));
				}
			}
		});
		llAddOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default of 1 is always replaced by the parsed value. Zero, a negative number
				// or text that is not a number shows an alert and stops before anything is added.
				Long number = Long.valueOf(1);
				try {
					number = Long.parseLong(etOrderNumber.getText().toString().trim());
					if (number < 1) {
						WidgetUtils.showAlertDialog(mActivity,
								getString(R.string.invalid_input),
								getString(R.string.please_input_valid_value));
						return;
					}
				} catch (Exception e) {
					WidgetUtils.showAlertDialog(mActivity,
							getString(R.string.invalid_input),
							getString(R.string.please_input_valid_value));
					return;
				}
				// The compare key starts as the product id. For products with attributes, the
				// chosen values are appended to it in the copy built below.
				productBean.orderCompareKey = String
						.valueOf(productBean.getProductID());

				if (attributeList == null || attributeList.size() == 0) {
					// Without attributes the product itself is added. Success marks the order tab
					// as front page and requests a refresh; a currency conflict shows a toast.
					ScUtils.doAddToOrder(productBean, number,
							new ScUtils.AddOrderListener() {
								@Override
								public void successAdded() {
									MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER;
									MainTabBean.orderRefresh = 1;
								}

								@Override
								public void failByUnitNotCompare() {
									Toast.makeText(mActivity,
											R.string.currency_conflict_error,
											Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					// The order gets a copy, with the chosen values in attribute order. For
					// example, product 42 with Color=Red and Size=M gets key "42_Color:Red_Size:M"
					// and array ["Color:Red", "Size:M"].
					ProductBean orderSpb = new ProductBean(productBean);
					orderSpb.orderAttributeArr = new String[attributeList.size()];
					for (int idx = 0; idx < attributeList.size(); idx++) {
						String name = mapAttributeNameSort.get(idx);
						String value = mapAttribute.get(name);
						orderSpb.orderCompareKey += "_" + value;
						orderSpb.orderAttributeArr[idx] = value;
					}
					ScUtils.doAddToOrder(orderSpb, number,
							new ScUtils.AddOrderListener() {
								@Override
								public void successAdded() {
									MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER;
									MainTabBean.orderRefresh = 1;
								}

								@Override
								public void failByUnitNotCompare() {
									Toast.makeText(mActivity,
											R.string.currency_conflict_error,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
				// Reads the shared quantity map again after the add to refresh this page's badge.
				Long count = OrderInfoBean.globalMapProductQuntity
						.get(productBean.getProductID());
				if (count != null && count.intValue() > 0) {
					tvOrderItemNumber.setText(String.valueOf(count));
					tvOrderItemNumber.setVisibility(View.VISIBLE);
				} else {
					tvOrderItemNumber.setText("");
					// without attributes the hidden badge keeps its space
					tvOrderItemNumber.setVisibility(attributeList == null
							|| attributeList.size() == 0 ? View.INVISIBLE
							: View.GONE);
				}
				// The main tab badge shows the number of entries in globalListProducts, or is
				// hidden when that list is empty or null.
				List<ProductBean> list = OrderInfoBean.globalListProducts;
				if (list != null && list.size() > 0) {
					mActivity.tvOrderItemNumber.setText(String.valueOf(list
							.size()));
					mActivity.tvOrderItemNumber.setVisibility(View.VISIBLE);
				} else {
					mActivity.tvOrderItemNumber.setText("");
					mActivity.tvOrderItemNumber.setVisibility(View.GONE);
				}
			}
		});

		// Without a main image the default big image is shown and the image stops responding to
		// taps.
		Bitmap bitmap = getProductBigImage(currentIndex);
		if (bitmap == null) {
			// no image, so the slide show can't be opened
			productImageView.setClickable(false);
			bitmap = BitmapUtil.getInstance().getDefaultBigImage();
		} else {
			// allow opening the slide show
			productImageView.setClickable(true);
		}
		productImageView.setImageBitmap(bitmap);

		final LinearLayout thumbnailScrollViewContainer = (LinearLayout) view
				.findViewById(R.id.thumbnailScrollViewContainer);
		final List<Drawable> thumbnailList = getProductThumbnail(currentIndex);
		// Thumbnails are shown only when there are at least two. Their view tags are positions in
		// the drawable list, which match positions in listSibs.
		if (thumbnailList != null && thumbnailList.size() > 1) {
			View thumbnailItem;
			for (int i = 0; i < thumbnailList.size(); i++) {
				Drawable drawable = thumbnailList.get(i);
				thumbnailItem = getThumbnailItem(i);
				((ImageView) thumbnailItem).setImageDrawable(drawable);
				thumbnailScrollViewContainer.addView(thumbnailItem);
				thumbnailItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resets every thumbnail background to off, marks the tapped one on, and
						// shows its full image.
						int count = thumbnailScrollViewContainer
								.getChildCount();

						for (int j = 0; j < count; j++) {
							((ImageView) thumbnailScrollViewContainer
									.getChildAt(j))
									.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_off);
						}

						v.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_on);

						// The tag is used as an index into listSibs.
						int index = Integer.valueOf(v.getTag().toString());
						List<ProductImageBean> imageBeanList = productList
								.get(currentIndex).listSibs;
						ProductImageBean imageBean = imageBeanList.get(index);
						currentImageId = imageBean.getImageID();
						// getBigImageByName falls back to the default big image when decoding
						// fails.
						Bitmap bitmap = getBigImageByName(imageBean
								.getFullAddress());
						productImageView.setImageBitmap(bitmap);
					}
				});
			}
		}

		LinearLayout llAddOrderContainer = (LinearLayout) view
				.findViewById(R.id.llAddOrderContainer);
		// INVISIBLE, unlike GONE, keeps the space of the order controls in the layout.
		if (mActivity.isOrderShow()) {
			llAddOrderContainer.setVisibility(View.VISIBLE);
		} else {
			llAddOrderContainer.setVisibility(View.INVISIBLE);
		}

		// preload the big image of the product in the browsing direction
		new Thread() {
			@Override
			public void run() {
				// The thread reads the indices when it runs. Moving from 2 to 3 preloads index 4,
				// moving from 3 to 2 preloads index 1, and equal indices preload nothing.
				if (oldProductIndex < currentIndex) {
					if (currentIndex + 1 < productList.size()) { // next image
						getWillShowBigImage(currentIndex + 1);
					}
				} else if (oldProductIndex > currentIndex) {
					if (currentIndex - 1 >= 0) {
						getWillShowBigImage(currentIndex - 1);
					}
				}
			}
		}.start();
		return view;
	}

	/**
	 * Picks an image by the same rule as getProductBigImage (the first image with isDefault 1,
	 * otherwise the first image) and decodes it on the calling thread. Unlike getProductBigImage,
	 * it leaves currentImageId alone and does not keep the bitmap.
	 */
	private void getWillShowBigImage(int pageIndex) {
		// True: valid position.
		if (pageIndex <= productList.size() - 1 && pageIndex >= 0) {
			// get the list which belongs to the specific product.
			List<ProductImageBean> imageBeanList = productList.get(pageIndex).listSibs;
			ProductImageBean defaultImageBean = null;
			// while list has valid value
			if (imageBeanList != null && imageBeanList.size() > 0) {
				// get big default image
				for (ProductImageBean imageBean : imageBeanList) {
					if (imageBean.getIsDefault() == 1) {
						defaultImageBean = imageBean;
						break;
					}
				}
				// don't get default big image, show the first big image.
				if (defaultImageBean == null) {
					defaultImageBean = imageBeanList.get(0);
				}
			}

			// decode default big image
			if (defaultImageBean != null) {
				BitmapUtil.getInstance().decodeBitmapFromFile(
						defaultImageBean.getFullAddress(),
						FileConsts.PRODUCT_IMG_DIR_NAME);
			}
		}
	}

	/**
	 * Builds one attribute row that shows the first selection as the initial choice. The choice is
	 * written both to the bean and to mapAttribute, keyed by the attribute name, so two attributes
	 * with the same name share one entry.
	 */
	private View getAttributeItem(final ProductAttrBean attributeBean) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.product_attribute_item, null);
		final TextView tvName = (TextView) view.findViewById(R.id.tvName);
		final TextView tvValue = (TextView) view.findViewById(R.id.tvValue);

		tvName.setText(attributeBean.getAttributeName());
		tvValue.setText(attributeBean.getSelectionList().get(0));
		attributeBean.setSelectedValue(attributeBean.getSelectionList().get(0));
		mapAttribute.put(String.valueOf(tvName.getText()), tvName.getText()
				+ ":" + tvValue.getText());

		tvValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Child 1 of the flipper must be a ListView. showNext slides from the rows to that
				// list, and a pick slides back with showPrevious.
				ListView listview = (ListView) attributeViewFlipper
						.getChildAt(1);
				listview.setAdapter(new ProductFieldsAttributeAdapter(mActivity, attributeBean));
				attributeViewFlipper.setInAnimation(mActivity,
						R.anim.push_right_in);
				attributeViewFlipper.setOutAnimation(mActivity,
						R.anim.push_left_out);
				attributeViewFlipper.showNext();

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The picked value updates the bean, the row text and mapAttribute, in
						// that order.
						attributeBean.setSelectedValue(attributeBean
								.getSelectionList().get(position));
						tvValue.setText(attributeBean.getSelectedValue());
						attributeViewFlipper.setInAnimation(mActivity,
								R.anim.push_left_in);
						attributeViewFlipper.setOutAnimation(mActivity,
								R.anim.push_right_out);
						attributeViewFlipper.showPrevious();
						mapAttribute.put(String.valueOf(tvName.getText()),
								tvName.getText() + ":" + tvValue.getText());
					}
				});
			}
		});

		// Fixed row height of 41 pixels, since LayoutParams sizes are in pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 41);
		view.setLayoutParams(params);

		return view;
	}

	private PopupWindow makeFieldsAttributePopupWindow(final View v,
			final ProductAttrBean attributeBean) {
		View popView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_product_fields_attribute, null);
		final PopupWindow pWindow = new PopupWindow(mActivity);
		pWindow.setTouchable(true);
		pWindow.setWidth(150);
		pWindow.setHeight(100);
		pWindow.setContentView(popView);
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);

		ListView listview = (ListView) popView.findViewById(R.id.listview);

		listview.setAdapter(new ProductFieldsAttributeAdapter(mActivity, attributeBean));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				attributeBean.setSelectedValue(attributeBean.getSelectionList()
						.get(position));
				System.out.println("selected attribute value is "
						+ attributeBean.getSelectedValue());
				((TextView) v).setText(attributeBean.getSelectedValue());
				pWindow.dismiss();
			}
		});

		return pWindow;
	}

	/**
	 * Re-checks mapSFB for the current product and sets the icon of the newest page. It does
	 * nothing when no list is loaded.
	 */
	public void updateFavoriteIconStatus() {
		if (productList != null && productList.size() > 0) {
			if (ScUtils.mapSFB
					.containsKey(productList.get(currentIndex).getProductID())) {
				ivDetailFav.setImageResource(R.drawable.favorite_on);
			} else {
				ivDetailFav.setImageResource(R.drawable.favorite_off);
			}
		}
	}

	/**
	 * Same as updateFavoriteIconStatus, using mapSCB and the compare icon.
	 */
	public void updateComparisonIconStatus() {
		if (productList != null && productList.size() > 0) {
			if (ScUtils.mapSCB
					.containsKey(productList.get(currentIndex).getProductID())) {
				ivDetailCompare.setImageResource(R.drawable.compare_on);
			} else {
				ivDetailCompare.setImageResource(R.drawable.compare_off);
			}
		}
	}

	/**
	 * Shows one of three tabs. The active tab gets blue_2 text and a visible underline; the others
	 * get grey_2 text and an INVISIBLE underline. The two related tabs share one horizontal
	 * container, which is emptied and filled again on each switch.
	 */
	private void setSwitchContentView(int switchViewId, ProductBean spb) {
		if (switchViewId == R.id.tv_catalog_detail_des) {
			mSvDesc.setVisibility(View.VISIBLE);
			mHsvRelated.setVisibility(View.GONE);
			mIvDesBelow.setVisibility(View.VISIBLE);
			mTvDescActive.setTextColor(mActivity.getResources().getColor(R.color.blue_2));
			mIvRelatedMaterialsBelow.setVisibility(View.INVISIBLE);
			mTvRelatedMaterialActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			mIvRelatedProductsBelow.setVisibility(View.INVISIBLE);
			mTvRelatedProductsActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
		} else if (switchViewId == R.id.tv_catalog_detail_related_material) {// related materials
			mSvDesc.setVisibility(View.GONE);
			mHsvRelated.setVisibility(View.VISIBLE);
			mIvDesBelow.setVisibility(View.INVISIBLE);
			mTvDescActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			mIvRelatedMaterialsBelow.setVisibility(View.VISIBLE);
			mTvRelatedMaterialActive.setTextColor(mActivity.getResources().getColor(R.color.blue_2));
			mIvRelatedProductsBelow.setVisibility(View.INVISIBLE);
			mTvRelatedProductsActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			// Emptied first so that switching between the two related tabs does not stack their
			// views.
			if (llRelatedContent.getChildCount() > 0) {
				llRelatedContent.removeAllViews();
			}
			// Queried only once per page build, because getDetailView resets the cache to null.
			if (mListRelatedLibFiles == null) {
				mListRelatedLibFiles = ShowcaseDB.getListLibFiles(spb.listSprlbs);
			}
			if (mListRelatedLibFiles != null) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						DetaisRelatedGridSize.WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
				for (LibFileBean lfb : mListRelatedLibFiles) {
					// The download flag is re-checked against the files on disk every time the tab
					// opens.
					lfb.isDownload = FileUtils.checkFileExistingByType(lfb.getFileName(),
							lfb.getType());
					RelatedMaterialsView rmv = new RelatedMaterialsView(mActivity);
					rmv.setDelegate(this);
					rmv.setActivity(mActivity);
					rmv.setLibFileBean(lfb);
					rmv.initView();
					rmv.setLayoutParams(lp);
					llRelatedContent.addView(rmv);
				}
			}
		} else if (switchViewId == R.id.tv_catalog_detail_related_products) {// related products
			mSvDesc.setVisibility(View.GONE);
			mHsvRelated.setVisibility(View.VISIBLE);
			mIvDesBelow.setVisibility(View.INVISIBLE);
			mTvDescActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			mIvRelatedMaterialsBelow.setVisibility(View.INVISIBLE);
			mTvRelatedMaterialActive.setTextColor(mActivity.getResources().getColor(R.color.grey_2));
			mIvRelatedProductsBelow.setVisibility(View.VISIBLE);
			mTvRelatedProductsActive.setTextColor(mActivity.getResources().getColor(R.color.blue_2));
			if (llRelatedContent.getChildCount() > 0) {
				llRelatedContent.removeAllViews();
			}
			if (mListRelatedProducts == null) {
				mListRelatedProducts = ShowcaseDB.getListProducts(spb.sprb);
			}
			if (mListRelatedProducts != null) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						DetaisRelatedGridSize.WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
				for (ProductRelatedProductBean rpb : mListRelatedProducts) {
					// Images of the related product are looked up by its id in the shared
					// ScUtils.mapProductImages.
					rpb.listSibs = ScUtils.mapProductImages.get(rpb.id);
					RelatedProductsView rpv = new RelatedProductsView(mActivity);
					rpv.setRelatedProduct(rpb);
					rpv.initView();
					// A final copy is needed so that each listener captures its own bean.
					final ProductRelatedProductBean tempRpb = rpb;
					rpv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							relatedProductOnClick(tempRpb.id);
						}
					});
					rpv.setLayoutParams(lp);
					llRelatedContent.addView(rpv);
				}
			}
		}
	}

	/**
	 * Loads the product by id, fills in its details, and shows it alone as a one-item list:
	 * currentIndex becomes 0, the title drops the count and the arrows are hidden. If the id is
	 * not found, nothing changes.
	 */
	public void relatedProductOnClick(int productId) {
		ProductBean spb = ShowcaseDB.getProductById(productId);
		if (spb != null) {
			ProductBean spbAllInfo = ScUtils.getProductWithAllInfo(spb,
					CatalogMenuFragment.CatalogMenuType.NONE, null);
			isRelatedProduct = true;
			currentIndex = 0;
			List<ProductBean> productList = new ArrayList<ProductBean>(1);
			productList.add(spbAllInfo);
			this.productList = productList;
			if (viewSwitcher.getChildCount() > 0) {
				viewSwitcher.removeAllViews();
			}
			viewSwitcher.addView(getDetailView());
			setArrowButtonStatus();
		}
	}

	/**
	 * Sets the arrows of the newest page. For a list of 5: index 0 shows only next, index 4 only
	 * previous, index 2 both; a list of one or none hides both.
	 */
	private void setArrowButtonStatus() {
		if (productList.size() <= 1) {
			if (btnPrevious != null) {
				btnPrevious.setVisibility(View.INVISIBLE);
			}
			if (btnNext != null) {
				btnNext.setVisibility(View.INVISIBLE);
			}
		} else if (currentIndex == 0) {
			if (btnPrevious != null) {
				btnPrevious.setVisibility(View.INVISIBLE);
			}
			if (btnNext != null) {
				btnNext.setVisibility(View.VISIBLE);
			}
		} else if (currentIndex == productList.size() - 1) {
			if (btnPrevious != null) {
				btnPrevious.setVisibility(View.VISIBLE);
			}
			if (btnNext != null) {
				btnNext.setVisibility(View.INVISIBLE);
			}
		} else {
			if (btnPrevious != null) {
				btnPrevious.setVisibility(View.VISIBLE);
			}
			if (btnNext != null) {
				btnNext.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showPreviousProduct() {
		if (!isAnimation && currentIndex > 0) {
			oldProductIndex = currentIndex;
			currentIndex--;
			// Keeps only the page tagged with the index being left, so the switcher has room for
			// the new page.
			if (viewSwitcher.getChildCount() > 1) {
				for (int i = 0; i < viewSwitcher.getChildCount(); i++) {
					View page = viewSwitcher.getChildAt(i);
					if (!page.getTag().equals(currentIndex + 1)) {
						viewSwitcher.removeView(page);
					}
				}
			}
			// The new page goes in front at position 0, so showPrevious moves to it.
			viewSwitcher.addView(getDetailView(), 0);
			// The incoming page holds still while the outgoing page slides out to the right. Only
			// this slide reports start and end to the isAnimation guard.
			Animation animation = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_right_out);
			animation.setAnimationListener(new SwitcherAnimationListener());
			viewSwitcher.setInAnimation(mActivity, R.anim.hold);
			viewSwitcher.setOutAnimation(animation);
			viewSwitcher.showPrevious();
			setArrowButtonStatus();
		}
	}

	private void showNextProduct() {
		if (!isAnimation && currentIndex < productList.size() - 1) {
			oldProductIndex = currentIndex;
			currentIndex++;
			if (viewSwitcher.getChildCount() > 1) {
				for (int i = 0; i < viewSwitcher.getChildCount(); i++) {
					View page = viewSwitcher.getChildAt(i);
					// Keeps only the page tagged with the index being left, before the new page is
					// appended at the end.
					if (!page.getTag().equals(currentIndex - 1)) {
						viewSwitcher.removeView(page);
					}
				}
			}
			viewSwitcher.addView(getDetailView());
			Animation animation = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_right_in);
			animation.setAnimationListener(new SwitcherAnimationListener());
			viewSwitcher.setInAnimation(animation);
			viewSwitcher.setOutAnimation(mActivity, R.anim.hold);
			viewSwitcher.showNext();
			setArrowButtonStatus();
		}
	}

	private class SwitcherAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			isAnimation = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			isAnimation = true;
		}
	}

	private class Gesture implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true keeps the touch stream going to the detector; otherwise no fling
			// would be reported.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// The start event can be null, and no direction can be measured without it.
			if (e1 == null || e2 == null) {
				return false;
			}

			float deltaX = e2.getX() - e1.getX();
			float deltaY = e2.getY() - e1.getY();

			// Needs horizontal travel more than five times the vertical one. For example, dx -300
			// and dy 40 gives 7.5 and goes to the next product, while dx 200 and dy 50 gives 4 and
			// is ignored.
			if (Math.abs(deltaX / deltaY) <= 5) { // not a mostly horizontal fling
				return false;
			}

			if (deltaX > 0) { // swipe right
				showPreviousProduct();
			} else if (deltaX < 0) { // swipe left
				showNextProduct();
			}
			// The fling is never reported as consumed, whether or not it caused navigation.
			return false;
		}
	}

	/**
	 * Returns the main image of the product at pageIndex: the first image with isDefault 1,
	 * otherwise the first image. It returns null for an invalid index, no images, or a failed
	 * decode. It also sets currentImageId to the chosen image.
	 */
	private synchronized Bitmap getProductBigImage(int pageIndex) {
		Bitmap bitmap = null;
		// True: valid position.
		if (pageIndex <= productList.size() - 1 && pageIndex >= 0) {
			// get the list which belongs to the specific product.
			List<ProductImageBean> imageBeanList = productList.get(pageIndex).listSibs;
			ProductImageBean defaultImageBean = null;
			// while list has valid value
			if (imageBeanList != null && imageBeanList.size() > 0) {
				// get big default image
				for (ProductImageBean imageBean : imageBeanList) {
					if (imageBean.getIsDefault() == 1) {
						defaultImageBean = imageBean;
						break;
					}
				}
				// don't get default big image, show the first big image.
				if (defaultImageBean == null) {
					defaultImageBean = imageBeanList.get(0);
				}
			}
			// show default big image
			if (defaultImageBean != null) {
				currentImageId = defaultImageBean.getImageID();
				bitmap = BitmapUtil.getInstance().decodeBitmapFromFile(
						defaultImageBean.getFullAddress(), FileConsts.PRODUCT_IMG_DIR_NAME);
			}
		}
		return bitmap;
	}

	/**
	 * Returns null when the product has no images. A thumbnail that fails to load shows the default
	 * image, so list positions match positions in listSibs.
	 */
	private synchronized List<Drawable> getProductThumbnail(int pageIndex) {
		List<Drawable> thumbnailList = null;
		// True: valid position.
		if (pageIndex <= productList.size() - 1 && pageIndex >= 0) {
			// get the list which belongs to the specific product.
			List<ProductImageBean> imageBeanList = productList.get(pageIndex).listSibs;
			if (imageBeanList != null && imageBeanList.size() > 0) {
				thumbnailList = new ArrayList<Drawable>();
				for (ProductImageBean imageBean : imageBeanList) {
					// Removes ".png" and ".jpg" wherever they appear, so "chair_t.jpg" becomes
					// "chair_t", which is the name the drawable lookup takes.
					String imageName = imageBean.getThumbAddress()
							.replace(".png", "").replace(".jpg", "");
					Drawable drawable = DrawableUtils.getInstance()
							.getDrawableByInitName(imageName,
									FileConsts.PRODUCT_IMG_DIR_NAME);
					if (drawable == null) {
						drawable = DrawableUtils.getInstance().getDrawableByInitName("fileDefault",
								FileConsts.SKIN_IMG_DIR_NAME);
					}
					thumbnailList.add(drawable);
				}
			}
		}
		return thumbnailList;
	}

	/**
	 * Decodes a full-size product image by name, falling back to the default big image so the
	 * result is not null when the decode fails.
	 */
	private Bitmap getBigImageByName(String imageName) {
		Bitmap bitmap = BitmapUtil.getInstance().decodeBitmapFromFile(
				imageName, FileConsts.PRODUCT_IMG_DIR_NAME);
		if (bitmap == null) {
			bitmap = BitmapUtil.getInstance().getDefaultBigImage();
		}
		return bitmap;
	}

	/**
	 * Thumbnails are 143 by 120 dp, with a 15 dp left gap for all but the first, which starts
	 * highlighted. On a density of 2 this gives 286 by 240 pixels and a 30 pixel gap.
	 */
	private ImageView getThumbnailItem(int index) {
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();

		ImageView imageView = (ImageView) LayoutInflater.from(getActivity())
				.inflate(R.layout.product_detail_thumbnail_item, null);
		imageView.setTag(index);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 143, dm),
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						120, dm));
		if (index == 0) {
			imageView
					.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_on);
		} else {
			params.leftMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 15, dm);
			imageView
					.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_off);
		}
		imageView.setLayoutParams(params);
		return imageView;
	}

	/**
	 * Sets the labels again from resources in the current language. Each field is checked for null
	 * because the fields are set only once a page has been built. The description is re-read
	 * because its fallback is a string resource.
	 */
	public void updateLang() {
		if (tvProductName != null) {
			tvProductName.setText(R.string.product_detail_name);
		}

		if (tvProductSKU != null) {
			tvProductSKU.setText(R.string.product_detail_sku);
		}

		if (tvProductPrice != null) {
			tvProductPrice.setText(R.string.product_detail_price);
		}

		if (mTvDescActive != null) {
			mTvDescActive.setText(R.string.description);
		}

		if (mTvRelatedMaterialActive != null) {
			mTvRelatedMaterialActive.setText(R.string.related_materials);
		}

		if (mTvRelatedProductsActive != null) {
			mTvRelatedProductsActive.setText(R.string.related_products);
		}

		if (tvLDesc != null) {
			ProductBean productBean = productList.get(currentIndex);

			if (!TextUtils.isEmpty(productBean.getProductShortDesc())) {
				tvLDesc.setText(productBean.getProductShortDesc());
			} else {
				tvLDesc.setText(R.string.no_description);
			}
		}

		if (tvAddToOrder != null) {
			tvAddToOrder.setText(R.string.product_add_to_order);
		}
	}

	private final class LoadImageAndData extends Thread {
		@Override
		public void run() {
			ProductImageBean imageBean;
			final List<ProductImageBean> imageBeanList = productList
					.get(currentIndex).listSibs;
			ProductImageBean defaultImageBean = null;
			if (imageBeanList != null && imageBeanList.size() > 0) {
				for (ProductImageBean image : imageBeanList) {
					if (image.getIsDefault() == 1) {
						defaultImageBean = image;
						break;
					}
				}
				if (defaultImageBean == null) {
					defaultImageBean = imageBeanList.get(0);
				}
			}
			if (defaultImageBean != null) {
				currentImageId = defaultImageBean.getImageID();
				// get product default big image name
				String imageName = defaultImageBean.getFullAddress()
						.replace(".png", "").replace(".jpg", "");

				View view = viewSwitcher.findViewWithTag(currentIndex);
				if (view != null) {
					final ImageView productImageView = (ImageView) view
							.findViewById(R.id.productImageView);
					final Drawable drawable = DrawableUtils.getInstance()
							.getDrawableByInitName(imageName,
									FileConsts.PRODUCT_IMG_DIR_NAME);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (productImageView != null) {
								if (drawable != null) {
									productImageView.setImageDrawable(drawable);
								} else {
									productImageView
											.setImageDrawable(DrawableUtils
													.getInstance()
													.getDrawableByInitName(
															"fileDefault",
															FileConsts.SKIN_IMG_DIR_NAME));
								}
							}
						}
					});
				}
			}
			if (imageBeanList != null && imageBeanList.size() > 0) {
				List<Drawable> thumbnailList = new ArrayList<Drawable>();
				Iterator<ProductImageBean> iterator = imageBeanList.iterator();
				while (iterator.hasNext()) {
					imageBean = iterator.next();
					String imageName = imageBean.getThumbAddress()
							.replace(".png", "").replace(".jpg", "");

					Drawable drawable = DrawableUtils.getInstance()
							.getDrawableByInitName(imageName,
									FileConsts.PRODUCT_IMG_DIR_NAME);
					thumbnailList.add(drawable);
				}

				if (thumbnailList.size() > 0) {
					final List<ImageView> imageViewList = new ArrayList<ImageView>();
					ImageView imageView;

					Drawable drawable;
					DisplayMetrics dm = mActivity.getResources()
							.getDisplayMetrics();

					for (int i = 0; i < thumbnailList.size(); i++) {
						drawable = thumbnailList.get(i);
						imageView = (ImageView) LayoutInflater.from(
								getActivity()).inflate(
								R.layout.product_detail_thumbnail_item, null);
						imageView.setTag(i);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										143, dm),
								(int) TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										120, dm));
						if (i == 0) {
							imageView
									.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_on);
						} else {
							params.leftMargin = (int) TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP,
											15, dm);
							imageView
									.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_off);
						}
						imageView.setLayoutParams(params);
						imageView.setImageDrawable(drawable);
						imageViewList.add(imageView);

						imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (imageViewList.size() > 1) {
											for (ImageView view : imageViewList) {
												view.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_off);
											}

											v.setBackgroundResource(R.drawable.product_detail_thumbnail_bg_on);

											int index = Integer.valueOf(v
													.getTag().toString());
											ProductImageBean imageBean = imageBeanList
													.get(index);

											currentImageId = imageBean
													.getImageID();
											// get product big image name
											String imageName = imageBean
													.getFullAddress()
													.replace(".png", "")
													.replace(".jpg", "");

											View view = viewSwitcher
													.findViewWithTag(currentIndex);
											if (view != null) {
												ImageView productImageView = (ImageView) view
														.findViewById(R.id.productImageView);
												if (productImageView != null) {
													Drawable drawable = DrawableUtils
															.getInstance()
															.getDrawableByInitName(
																	imageName,
																	FileConsts.PRODUCT_IMG_DIR_NAME);
													if (drawable != null) {
														productImageView
																.setImageDrawable(drawable);
													} else {
														productImageView
																.setImageDrawable(DrawableUtils
																		.getInstance()
																		.getDrawableByInitName(
																				"fileDefault",
																				FileConsts.SKIN_IMG_DIR_NAME));
													}
												}
											}
										}
									}
								});
					}
					thumbnailList.clear();
					handler.post(new Runnable() {
						@Override
						public void run() {
							View view = viewSwitcher
									.findViewWithTag(currentIndex);
							if (view != null) {
								LinearLayout thumbnailScrollViewContainer = (LinearLayout) view
										.findViewById(R.id.thumbnailScrollViewContainer);
								if (thumbnailScrollViewContainer != null) {
									for (ImageView imageView : imageViewList) {
										thumbnailScrollViewContainer
												.addView(imageView);
									}
								}
							}
						}
					});
				}
			}
		}
	}

	private class LoadNextPageImage extends Thread {
		@Override
		public void run() {
		}
	}

	/**
	 * Builds a full-screen popup for a library file with its cover, title, description, info, date
	 * and one action button. The delete and favorite buttons are hidden.
	 */
	private PopupWindow popFileDetailWindow(LibFileBean lfb) {
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_file_detail_pop, null);
		String coverImage = lfb.getCorverImage();
		// The cover name loses its extension and has spaces encoded: "My Cover.png" becomes
		// "My%20Cover".
		String coverImageName = coverImage.replace(".png", "")
				.replace(".jpg", "").replace(" ", "%20");

		ImageView ivCover = (ImageView) contentView
				.findViewById(R.id.iv_left_details_cover);
		ivCover.setImageDrawable(DrawableUtils.getInstance()
				.getDrawableByInitName(coverImageName,
						FileConsts.LIBRARY_IMG_DIR_NAME));

		TextView tvDesc = (TextView) contentView
				.findViewById(R.id.tv_below_details_desc);
		String descStr = lfb.getDescription();

		// A description that is null, empty or whitespace is replaced by the no-description
		// string.
		if (StringUtils.isBlank(descStr)) {
			descStr = mActivity.getResources().getString(R.string.no_description);
		}

		tvDesc.setText(descStr);

		TextView tvTitle = (TextView) contentView
				.findViewById(R.id.tv_left_details_title);
		String titleStr = lfb.getTitle();
		tvTitle.setText(titleStr);

		TextView tvInfo = (TextView) contentView
				.findViewById(R.id.tv_left_details_info);
		TextView tvPeriod = (TextView) contentView
				.findViewById(R.id.tv_left_details_period);
		String infoStr = lfb.getInfo();
		if (StringUtils.isNotBlank(infoStr)) {
			// Info with exactly two comma parts, e.g. "PDF,12 pages", fills both info and period.
			// Any other count shows only the first part and hides the period.
			String[] info = infoStr.split(",");
			if (info.length == 2) {
				tvInfo.setText(info[0]);
				tvPeriod.setText(info[1]);
				tvPeriod.setVisibility(View.VISIBLE);
			} else {
				tvInfo.setText(info[0]);
				tvPeriod.setVisibility(View.INVISIBLE);
			}
		}

		TextView tvDate = (TextView) contentView
				.findViewById(R.id.tv_left_details_date);
		String dateStr = lfb.getDate();
		tvDate.setText(DateUtils.dateToString(dateStr));

		Button btnFunction = (Button) contentView
				.findViewById(R.id.btn_file_function);
		String fileType = lfb.getType();

		// The button appears only for files found on disk. It reads play for the video type,
		// compared without case, and view for any other type.
		if (lfb.isDownload) {
			int btnText = R.string.view;
			if (lfb.isDownload && FileConsts.ServerFileType.FILE_VIDEO.equalsIgnoreCase(fileType)) {
				btnText = R.string.play;
			}
			btnFunction.setText(btnText);
		} else {
			btnFunction.setVisibility(View.INVISIBLE);
		}

		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		final PopupWindow pWindow = new PopupWindow(mActivity);
		pWindow.setTouchable(true);
		// The popup covers the whole screen, using the display size in pixels.
		pWindow.setWidth(dm.widthPixels);
		pWindow.setHeight(dm.heightPixels);
		pWindow.setContentView(contentView);
		pWindow.setBackgroundDrawable(null);
		pWindow.setOutsideTouchable(true);

		// A tap anywhere on the popup content closes it.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pWindow.dismiss();
			}
		});

		final Button btnDelete = (Button) contentView
				.findViewById(R.id.btnDelete);
		btnDelete.setVisibility(View.INVISIBLE);
		final Button btnFavorite = (Button) contentView
				.findViewById(R.id.btnFavorite);
		btnFavorite.setVisibility(View.INVISIBLE);
		return pWindow;
	}

	/**
	 * Builds the file popup and shows it centred over the fragment's root view.
	 */
	public void doDownloadFile(LibFileBean libFile) {
		PopupWindow pWindow = popFileDetailWindow(libFile);

		pWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Refreshes the current product's quantity badge from the shared map and resets the quantity
	 * field to 1. Both steps are skipped when no page has been built yet.
	 */
	public void updateProductAfterOrderDelete() {
		if (tvOrderItemNumber != null) {
			ProductBean productBean = productList.get(currentIndex);
			int productID = productBean.getProductID();
			Long count = OrderInfoBean.globalMapProductQuntity.get(productID);
			if (count != null && count.intValue() > 0) {
				tvOrderItemNumber.setText(String.valueOf(count));
				tvOrderItemNumber.setVisibility(View.VISIBLE);
			} else {
				tvOrderItemNumber.setText("");
				tvOrderItemNumber.setVisibility(View.GONE);
			}
		}
		if (etOrderNumber != null) {
			etOrderNumber.setText(String.valueOf(1));
		}
	}

	/**
	 * Tab click handler that carries the product of the page it was made for, so the tab content
	 * is loaded for that product.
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

}
