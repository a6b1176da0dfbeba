/*
 * Shows one related product as a card with name, SKU, cover and price, and while a discount runs
 * it strikes through the price and shows a discount price. The caller sets the product with
 * setRelatedProduct and then calls initView, which does nothing when no product is set. The cover
 * falls back to the skin's fileDefault image when there is no image list or the thumbnail cannot
 * be found.
 */
package com.soldelio.showcase.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.bean.ProductRelatedProductBean;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.Date;

public class RelatedProductsView extends RelativeLayout{

	private TextView tvName;
	private TextView tvSku;
	private TextView tvPrice;
	private TextView tvDiscountPrice;
	private ImageView ivCover;
	
	private ProductRelatedProductBean relatedProductBean;
	public RelatedProductsView(Context context) {
		super(context);
		init(context);
	}
	
	public RelatedProductsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RelatedProductsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_catalog_product_detail_related_products, this,true);
		tvName = (TextView)findViewById(R.id.tv_catalog_detail_related_product_name);
		tvSku = (TextView)findViewById(R.id.tv_catalog_detail_related_product_sku);
		tvPrice = (TextView)findViewById(R.id.tv_catalog_detail_related_product_price);
		tvDiscountPrice = (TextView)findViewById(R.id.tv_catalog_detail_related_product_discount_price);
		ivCover = (ImageView)findViewById(R.id.iv_catalog_detail_related_product_cover);
	}
	
	public void setRelatedProduct(ProductRelatedProductBean rpb){
		this.relatedProductBean = rpb;
	}
	
	public void initView(){
		if(relatedProductBean != null){
			tvName.setText(relatedProductBean.name);
			tvSku.setText(ScUtils.getSKU(relatedProductBean.sku, relatedProductBean.id, ShowcaseApp.LoginInfo.COMPANY_ID));
			// Cleared first so a reused card does not keep a previous product's cover when the
			// first image entry is null.
			ivCover.setImageDrawable(null);
			
			if(relatedProductBean.listSibs != null && !relatedProductBean.listSibs.isEmpty()){
				// Only the first image is used; a null first entry leaves the cover blank.
				ProductImageBean sib = relatedProductBean.listSibs.get(0);
				if(sib!=null){
					// Only the extensions are stripped; unlike the materials card, spaces are left
					// as they are.
					String coverImageName = sib.getThumbAddress().replace(".png", "").replace(".jpg", "");
					Drawable cover = DrawableUtils.getInstance().getDrawableByInitName(coverImageName,
							FileConsts.PRODUCT_IMG_DIR_NAME);
					if(cover == null){
						cover = DrawableUtils.getInstance().getDrawableByInitName("fileDefault",
								FileConsts.SKIN_IMG_DIR_NAME);
					}
					ivCover.setImageDrawable(cover);
				}
			}else{
				ivCover.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("fileDefault",
						FileConsts.SKIN_IMG_DIR_NAME));
			}
			// A negative price skips the whole price section, so both price labels keep whatever
			// text they had before.
			if(relatedProductBean.price>=0){
				String currencySymbol = CurrencyUtils.getCurrencySymbol(
						relatedProductBean.currency);
				tvPrice.setText(currencySymbol + CurrencyUtils.getFormatCurrency(relatedProductBean.price));
				long nowTime = new Date().getTime();
				// The discount dates are read as seconds and turned into milliseconds to compare
				// with the clock; the 1000L keeps the product in long, so 3,000,000 seconds gives
				// 3,000,000,000 ms instead of overflowing an int.
				long startTime = relatedProductBean.discountStartDate * 1000L;
				long endTime = relatedProductBean.discountEndDate * 1000L;
				// Both bounds are exclusive, so a discount counts only strictly between start and
				// end; dates of zero give an empty window and no discount.
				if(nowTime > startTime && nowTime < endTime){
					// Adds the strike-through flag to the paint's other flags; the else branch clears it.
					tvPrice.getPaint().setFlags(tvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvDiscountPrice.setText(currencySymbol + CurrencyUtils.getFormatCurrency(relatedProductBean.discountPrice));
				}else{
					tvPrice.getPaint().setFlags(tvPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					// Empties the discount label so no earlier discount price stays visible.
					tvDiscountPrice.setText("");
				}
			}
		}
	}
}
