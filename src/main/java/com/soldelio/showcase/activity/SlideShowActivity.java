/*
 * Shows a full-screen slideshow of product images taken from the shared product cache. initData
 * flattens every product's images into one list, adding a blank placeholder for each product
 * without images. It picks the start position from the "ImageId" extra and feeds that list to a
 * ViewPager. currentImageIndex is the shared position that the pager listener, arrow buttons,
 * title, indicator dots, info popup and timed slideshow all read and write. Play lays an
 * ImageSwitcher over the pager and a Timer posts fades to the main thread; tapping the switcher
 * removes it and moves the pager to where the slideshow reached.
 */
package com.soldelio.showcase.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelio.showcase.adapter.SlideShowViewPagerAdapter;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.utils.BitmapUtil;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.ProductDataCache;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlideShowActivity extends BaseActivity {

	/**
	 * Top bar title: product name, that product's 1-based position in productList, and the product
	 * count, e.g. "Lamp ( 2 / 5 )".
	 */
	private final String				topTitle				= "%s ( %d / %d )";

	private RelativeLayout				palyContainer;

	private Button						btnPlay;
	private Button						btnClose;
	private Button						btnPrevious;
	private Button						btnNext;
	private Button						btnInfo;

	private TextView					tvTopBarTitle;

	private ViewPager					viewPager;
	private SlideShowViewPagerAdapter	adapter;

	private ImageSwitcher				imageSwicher;

	private PopupWindow					popupWindow;
	private LinearLayout				llIndicatorContainer;

	/**
	 * timer and task are non-null only while a slideshow runs; stopPlay and onDestroy cancel and
	 * null both.
	 */
	private Timer						timer;
	private TimerTask					task;

	/**
	 * Index into imageList, not productList; a product with three images spans three consecutive
	 * values.
	 */
	private int							currentImageIndex;

	private List<ProductBean>			productList;
	/**
	 * One entry per product image, or one placeholder per product without images; its order is the
	 * pager and slideshow order.
	 */
	private List<ProductImageBean>		imageList				= new ArrayList<ProductImageBean>();

	/**
	 * Built during field initialisation on the main thread, so Timer callbacks post their view
	 * work through it.
	 */
	private Handler						handler					= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_show);
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops further timer ticks from posting fades after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		super.onDestroy();
	}

	private void initView() {
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		btnPlay = (Button) this.findViewById(R.id.btnPlay);
		btnClose = (Button) this.findViewById(R.id.btnClose);
		btnPrevious = (Button) this.findViewById(R.id.btnPrevious);
		btnNext = (Button) this.findViewById(R.id.btnNext);
		btnInfo = (Button) this.findViewById(R.id.btnInfo);

		tvTopBarTitle = (TextView) this.findViewById(R.id.tvTopBarTitle);

		palyContainer = (RelativeLayout) this.findViewById(R.id.palyContainer);
		llIndicatorContainer = (LinearLayout) this.findViewById(R.id.llIndicatorContainer);
	}

	/**
	 * Each call creates a new switcher and overwrites the imageSwicher field, which stopPlay and
	 * doAlphaAnimation then use.
	 */
	private ImageSwitcher getImageSwitcher() {
		ImageSwitcher imageSwitcher = new ImageSwitcher(this);
		imageSwitcher.setBackgroundColor(this.getResources().getColor(R.color.white));
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageSwitcher.setLayoutParams(p);
		imageSwicher = imageSwitcher;

		imageSwicher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopPlay();
			}

		});

		return imageSwitcher;
	}

	/**
	 * Precondition: imageSwicher is attached to a parent, since it is removed below; it is only
	 * reached from the switcher's own click.
	 */
	private void stopPlay() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}

		// Running fades are cancelled and cleared before the switcher is detached.
		Animation inAnimation = imageSwicher.getInAnimation();
		if (inAnimation != null) {
			inAnimation.cancel();
		}

		Animation outAnimation = imageSwicher.getOutAnimation();
		if (outAnimation != null) {
			outAnimation.cancel();
		}
		imageSwicher.setInAnimation(null);
		imageSwicher.setOutAnimation(null);

		imageSwicher.clearAnimation();

		((ViewGroup) imageSwicher.getParent()).removeView(imageSwicher);
		// Jumps without smooth scrolling to the index the slideshow advanced to, so the pager
		// resumes at the last slide shown.
		viewPager.setCurrentItem(currentImageIndex, false);
	}

	private void playAction() {
		((ViewGroup) viewPager.getParent()).addView(getImageSwitcher());
		// The first child shows the current image, so play starts from where the user was.
		imageSwicher.addView(getImageSwitcherItem());

		task = new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the fade is posted to the
				// main-thread handler.
				handler.post(new Runnable() {

					@Override
					public void run() {
						doAlphaAnimation();
					}
				});
			}
		};

		timer = new Timer();
		// First fade after 5000 ms, then one every 8000 ms.
		timer.schedule(task, 5000, 8000);
	}

	private void initListener() {
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playAction();
			}
		});

		palyContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playAction();
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Clears the shared cache after finishing, so whatever opens this screen again
				// must fill it first.
				ProductDataCache.productList = null;
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bounds check keeps the index within imageList; onPageSelected then also runs for
				// the new page.
				if (currentImageIndex > 0) {
					currentImageIndex--;
					viewPager.setCurrentItem(currentImageIndex, true);
					setArrowButtonStatus();
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentImageIndex < imageList.size() - 1) {
					currentImageIndex++;
					viewPager.setCurrentItem(currentImageIndex, true);
					setArrowButtonStatus();
				}
			}
		});

		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Popup bottom edge sits on the button's top: with the button at y 700 and the
				// fixed height 220, the popup is shown at y 480.
				int[] location = new int[2];
				v.getLocationOnScreen(location);

				popupWindow = displayProductInfo(v);
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the shared index in step with swipes and button moves, then refreshes
				// title, arrows, the adapter's scale at this position, and the dots.
				currentImageIndex = position;
				resetPageStatus();
				adapter.resetScale(currentImageIndex);
				showIndicator();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initData() {
		// Assumes the launching intent carries extras; a missing "ImageId" reads as 0.
		int imageId = this.getIntent().getExtras().getInt("ImageId");
		productList = ProductDataCache.productList;

		if (productList != null) {
			for (ProductBean bean : productList) {
				List<ProductImageBean> list = bean.listSibs;
				if (list != null && list.size() > 0) {
					imageList.addAll(list);
				} else {
					// Placeholder entry so products without images still get a slide
					ProductImageBean noImageBean = new ProductImageBean();
					// Image ID 0, the product's ID as key so getCurrentProduct can map back, and
					// an empty address so getImageSwitcherItem shows the default image.
					noImageBean.setImageID(0);
					noImageBean.setKeyID(bean.getProductID());
					noImageBean.setFullAddress("");
					imageList.add(noImageBean);
				}
			}
		}

		// Takes the first entry whose ID equals imageId, which may be a placeholder since those
		// use 0; with no match the index stays 0.
		if (imageList.size() > 0) {
			int index = 0;
			for (ProductImageBean bean : imageList) {
				if (bean.getImageID() == imageId) {
					currentImageIndex = index;
					break;
				}
				index++;
			}

		}

		ProductBean productBean = getCurrentProduct();

		// Title, arrows and dots are set directly for the starting image.
		tvTopBarTitle.setText(String.format(topTitle, productBean.getProductName(), getCurrentProductIndex() + 1, productList.size()));

		adapter = new SlideShowViewPagerAdapter(this, imageList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentImageIndex);
		setArrowButtonStatus();
		showIndicator();
	}

	/**
	 * Draws one dot per image of the current product, not per imageList entry; e.g. on the second
	 * of a product's three images the dots read off, on, off.
	 */
	private void showIndicator() {
		llIndicatorContainer.removeAllViews();
		ProductBean spb = getCurrentProduct();
		List<ProductImageBean> list = spb.listSibs;

		// Rebuilds a placeholder so a product without images gets one dot, lit because both IDs
		// are 0.
		if (list == null || list.size() == 0) {
			list = new ArrayList<ProductImageBean>();
			ProductImageBean noImageBean = new ProductImageBean();
			noImageBean.setImageID(0);
			noImageBean.setKeyID(spb.getProductID());
			noImageBean.setFullAddress("");
			list.add(noImageBean);
		}

		int count = list.size();
		ProductImageBean imageBean = imageList.get(currentImageIndex);

		int indicator = 0;
		for (ProductImageBean sib : list) {
			if (sib.getImageID() == imageBean.getImageID()) {
				break;
			}
			// If no image ID matches, indicator ends equal to count and no dot is lit.
			indicator++;
		}

		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Dots are 10 by 10 pixels with a 15 pixel gap before every dot after the first.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			if (i != 0) {
				params.leftMargin = 15;
			}
			iv.setLayoutParams(params);
			if (i == indicator) {
				iv.setImageResource(R.drawable.icon_page_on);
			} else {
				iv.setImageResource(R.drawable.icon_page_off);
			}

			llIndicatorContainer.addView(iv);
		}

	}

	/**
	 * Matches the current image's key ID against product IDs; returns null when nothing matches or
	 * productList is null, and the title code dereferences the result.
	 */
	private ProductBean getCurrentProduct() {

		ProductImageBean imageBean = imageList.get(currentImageIndex);

		ProductBean productBean = null;
		if (productList != null) {
			for (ProductBean bean : productList) {
				if (bean.getProductID() == imageBean.getKeyID()) {
					productBean = bean;
					break;
				}
			}
		}
		return productBean;
	}

	/**
	 * With no match, the loop runs out and the result equals productList.size().
	 */
	private int getCurrentProductIndex() {
		int index = 0;
		ProductImageBean imageBean = imageList.get(currentImageIndex);
		if (productList != null) {
			for (ProductBean bean : productList) {
				if (bean.getProductID() == imageBean.getKeyID()) {
					break;
				}
				index++;
			}
		}
		return index;
	}

	/**
	 * INVISIBLE rather than GONE keeps the arrows' layout space. With zero or one image both
	 * arrows hide; the first image hides previous and the last hides next.
	 */
	private void setArrowButtonStatus() {
		if (imageList.size() <= 1) {
			btnPrevious.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
		} else if (currentImageIndex == 0) {
			btnPrevious.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		} else if (currentImageIndex == imageList.size() - 1) {
			btnPrevious.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
		} else {
			btnPrevious.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	private void resetPageStatus() {
		ProductBean productBean = getCurrentProduct();
		tvTopBarTitle.setText(String.format(topTitle, productBean.getProductName(), getCurrentProductIndex() + 1, productList.size()));
		setArrowButtonStatus();
	}

	/**
	 * Builds a slide for currentImageIndex; an empty address or a failed decode falls back to the
	 * default large image.
	 */
	private View getImageSwitcherItem() {
		View view = LayoutInflater.from(this).inflate(R.layout.product_image_play_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

		ProductImageBean bean = imageList.get(currentImageIndex);
		if (StringUtils.isNotEmpty(bean.getFullAddress())) {
			Bitmap bitmap = BitmapUtil.getInstance().decodeBitmapFromFile(bean.getFullAddress(), FileConsts.PRODUCT_IMG_DIR_NAME);
			if (bitmap == null) {
				bitmap = BitmapUtil.getInstance().getDefaultBigImage();
			}
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(BitmapUtil.getInstance().getDefaultBigImage());
		}
		return view;
	}

	private void doAlphaAnimation() {
		// Fresh fade animations are loaded on every tick because stopPlay cancels and clears the
		// previous ones.
		Animation alphaInAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		Animation alphaOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		alphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		imageSwicher.setInAnimation(alphaInAnimation);
		imageSwicher.setOutAnimation(alphaOutAnimation);

		// Advances and wraps from the last image to the first, e.g. with four images index 3
		// becomes 0; with an empty list neither branch runs.
		if (currentImageIndex < imageList.size() - 1) {
			currentImageIndex++;
			// Dropping the oldest child keeps at most two slides, the outgoing one and the new
			// one, so showNext fades between them.
			if (imageSwicher.getChildCount() > 1) {
				imageSwicher.removeViewAt(0);
			}
			imageSwicher.addView(getImageSwitcherItem());
			imageSwicher.showNext();
		} else if (currentImageIndex == imageList.size() - 1) {
			currentImageIndex = 0;
			if (imageSwicher.getChildCount() > 1) {
				imageSwicher.removeViewAt(0);
			}
			imageSwicher.addView(getImageSwitcherItem());
			imageSwicher.showNext();
		}
	}

	/**
	 * Builds a new popup on each click from the current product; when no product matches, the text
	 * views keep their layout defaults.
	 */
	private PopupWindow displayProductInfo(View v) {
		View popView = getLayoutInflater().inflate(R.layout.view_product_info, null);
		ProductBean product = getCurrentProduct();

		TextView tvProductNameValue = (TextView) popView.findViewById(R.id.tvProductNameValue);
		TextView tvProductSKUValue = (TextView) popView.findViewById(R.id.tvProductSKUValue);
		TextView tvProductDescValue = (TextView) popView.findViewById(R.id.tvProductDescValue);
		TextView tvProductPriceValue = (TextView) popView.findViewById(R.id.tvProductPriceValue);
		TextView tvProductDiscountPriceValue = (TextView) popView.findViewById(R.id.tvProductDiscountPriceValue);

		if (product != null) {

			tvProductNameValue.setText(product.getProductName());
			// The SKU text comes from ScUtils, using the product's SKU, its ID and the logged-in
			// company ID.
			tvProductSKUValue.setText(ScUtils.getSKU(product.getProductSKU(), product.getProductID(), ShowcaseApp.LoginInfo.COMPANY_ID));

			String desc = product.getProductShortDesc();
			if (StringUtils.isEmpty(desc)) {
				desc = getString(R.string.no_description);
			}
			tvProductDescValue.setText(desc);

			// Prices show only when priceShow is set and sppb exists; with an active discount the
			// original price is struck through beside the discount price.
			if (product.priceShow && product.sppb != null) {
				if (product.discountActive) {
					tvProductPriceValue.setText(product.currencySymbol + CurrencyUtils.getFormatCurrency(product.initPrice));
					// OR-ing keeps the paint's other flags while adding strike-through.
					tvProductPriceValue.getPaint().setFlags(tvProductPriceValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvProductDiscountPriceValue.setVisibility(View.VISIBLE);
					tvProductDiscountPriceValue.setText(product.currencySymbol + CurrencyUtils.getFormatCurrency(product.sppb.getDiscountPrice()));
				} else {
					tvProductPriceValue.setText(product.currencySymbol + CurrencyUtils.getFormatCurrency(product.initPrice));
					// The strike-through is cleared since a paint may still carry it.
					tvProductPriceValue.getPaint().setFlags(tvProductPriceValue.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					tvProductDiscountPriceValue.setVisibility(View.INVISIBLE);
					tvProductDiscountPriceValue.setText("");
				}
			} else {
				tvProductPriceValue.setText("");
				tvProductDiscountPriceValue.setText("");
			}
		}

		PopupWindow pWindow = new PopupWindow(this);

		pWindow.setTouchable(true);

		// Fixed 360 by 220 pixel size; the btnInfo handler uses this height to place the popup
		// above the button.
		pWindow.setWidth(360);
		pWindow.setHeight(220);

		pWindow.setContentView(popView);
		// Outside touches together with a background drawable let a tap outside the popup dismiss
		// it.
		pWindow.setOutsideTouchable(true);
		pWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));

		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		return pWindow;
	}
}
