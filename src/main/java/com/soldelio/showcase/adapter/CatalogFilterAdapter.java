/*
 * Shows products as list rows with name, SKU, price (the original struck through when a discount
 * is active) and cover thumbnail. Tapping a row passes its position to the delegate fragment's
 * onArticleSelected. setDelegate must be called before any row is tapped.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.fragment.CatalogFragment;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.List;

public class CatalogFilterAdapter extends ArrayAdapter<ProductBean>{

	/**
	 * Layout resource inflated for each new row.
	 */
	private int mResId;
	
	private List<ProductBean> mListProducts;
	/**
	 * Receives row taps; it is called without a null check.
	 */
	private CatalogFragment mDelegate;
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	private static final class CatalogFilterHolder {
		public TextView tvName;
		public TextView tvSku;
		public TextView tvPrice;
		public TextView tvDiscountPrice;
		
		public ImageView ivGvCover;
	}

	public CatalogFilterAdapter(Context context, int resource) {
		super(context, resource);
		this.mContext = context;
		this.mResId	= resource;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void setListCatalogMenus(List<ProductBean> list) {
		// Only swaps the reference; the list view redraws when notifyDataSetChanged is called.
		this.mListProducts = list;
	}
	public List<ProductBean> getListProducts() {
		return this.mListProducts;
	}
	
	public void setDelegate(CatalogFragment delegate) {
		this.mDelegate = delegate;
	}
	
	@Override
	public int getCount() {
		// Rows are counted from mListProducts rather than ArrayAdapter's own storage; a null list
		// gives zero rows.
		return mListProducts == null ? 0 : mListProducts.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CatalogFilterHolder holder;

		// Lookups run only for a new row; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mResId, null);
			
			holder = new CatalogFilterHolder();
			
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_catalog_pop_name);
			holder.tvSku = (TextView) convertView.findViewById(R.id.tv_catalog_pop_sku);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_catalog_pop_price);
			holder.tvDiscountPrice = (TextView) convertView.findViewById(R.id.tv_catalog_pop_discount_price);
			
			holder.ivGvCover = (ImageView) convertView.findViewById(R.id.iv_catalog_filter_cover);
			
			convertView.setTag(holder);
		} else {
			holder = (CatalogFilterHolder) convertView.getTag();
		}

		 // Set again on every bind, so a recycled row reports its current position rather than the
		 // one it was created for.
		 convertView.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 mDelegate.onArticleSelected(position);
			}
		 });

		ProductBean spb = mListProducts.get(position);

		holder.tvName.setText(spb.getProductName());
		
		// The SKU text is built by ScUtils.getSKU from the product's SKU, its id and the logged-in
		// company id.
		holder.tvSku.setText(ScUtils.getSKU(spb.getProductSKU(), spb.getProductID(), ShowcaseApp.LoginInfo.COMPANY_ID));
		
		// 价格
		if (spb.priceShow && spb.sppb != null) {
			if (spb.discountActive) {
				holder.tvPrice.setText(spb.currencySymbol + CurrencyUtils.getFormatCurrency(spb.initPrice));
				// Only the strike-through bit is set. The else branch clears it so a recycled
				// row does not keep the strike.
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
			// A null first image leaves the recycled cover unchanged.
			ProductImageBean sib = spb.listSibs.get(0);
			if (sib != null) {
				// replace removes each ".png" or ".jpg" anywhere in the name; for example
				// "bag.png" becomes "bag".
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
		
		return convertView;
	}
}
