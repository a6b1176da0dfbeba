/*
 * Binds each product of an order to a list row showing name, SKU, unit price, quantity, discount,
 * discounted price, line total and cover image. Whether a field shows as an editable box or a
 * read-only label depends on the order status and on the desc of the shared modify config. Rows
 * come from the list given to setListProducts, not from the ArrayAdapter's own storage, so
 * getCount and getView read only mListProducts. Edits, finger lifts, long presses and cover clicks
 * all go to the OrderFragment given to setDelegate, which must be set before any row is touched.
 * Every bind stamps the row's current position into view tags and into fresh listener and watcher
 * objects.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.fragment.OrderFragment;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.List;

public class NewOrderAdapter extends ArrayAdapter<ProductBean> {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mResId;
	/**
	 * Boxed status compared in getView against SAVED and SUBMITTED; it holds no value until
	 * setOrderStatus is called, so that call has to come before the first bind.
	 */
	private Integer mOrderStatus;
	
	/**
	 * Kept by reference and not copied, and getListProducts hands back the same list, so changes
	 * made through it appear on the next bind.
	 */
	private List<ProductBean> mListProducts;//数据源
	private OrderFragment mDelegate;
	/**
	 * resource is the row layout that getView inflates for new rows. Nothing is added to the
	 * superclass's own list, which is why getCount is overridden.
	 */
	public NewOrderAdapter(Context context, int resource) {
		super(context, resource);
		this.mContext = context;
		this.mResId = resource;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void setOrderStatus(int orderstatus){
		mOrderStatus = orderstatus;
	}
	
	public void setListProducts(List<ProductBean> listProducts){
		mListProducts = listProducts;
	}
	
	public List<ProductBean> getListProducts(){
		return mListProducts;
	}
	
	public void setDelegate(OrderFragment delegate){
		mDelegate = delegate;
	}
	
	/**
	 * Zero before setListProducts is called or after it is given null, so the list view asks
	 * getView for no rows.
	 */
	@Override
	public int getCount() {
		return mListProducts == null ? 0 : mListProducts.size();
	}

	/**
	 * Reuses the NewOrderHolder stored on convertView when there is one; otherwise it inflates
	 * mResId and caches the looked-up views in a new holder. It then detaches the old watchers,
	 * fills every field from the product, stamps the position into tags and listeners, and
	 * attaches the watchers last so none of this bind's setText calls reach the delegate.
	 */
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		NewOrderHolder holder = null;
		if(null == convertView){
			convertView = mLayoutInflater.inflate(mResId, null);
			holder = new NewOrderHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_order_item_cover);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_order_item_name);
			holder.tvSku = (TextView) convertView.findViewById(R.id.tv_order_item_sku);
			holder.tvDetails = (TextView) convertView.findViewById(R.id.tv_order_item_details);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_order_item_order_price);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_order_item_order_count);
			holder.etCount = (EditText) convertView.findViewById(R.id.et_order_item_order_count);
			holder.etCount.clearFocus();
			holder.tvDiscount = (TextView) convertView.findViewById(R.id.tv_order_item_order_discount);
			holder.etDiscount = (EditText) convertView.findViewById(R.id.et_order_item_order_discount);
			holder.etDiscount.clearFocus();
			holder.tvDiscountPrice = (TextView) convertView.findViewById(R.id.tv_order_item_order_discount_price);
			holder.etDiscountPrice = (EditText) convertView.findViewById(R.id.et_order_item_order_discount_price);
			holder.etDiscountPrice.clearFocus();
			holder.tvCurrencyUnit = (TextView) convertView.findViewById(R.id.tv_order_item_currency_unit);
			holder.tvItemizedTotal = (TextView) convertView.findViewById(R.id.tv_order_itemized_total);
			holder.tvDiscountPercentCode = (TextView) convertView.findViewById(R.id.tv_order_item_discount_percent_code);
			convertView.setTag(holder);
		}else{
			holder = (NewOrderHolder) convertView.getTag();
		}
		ProductBean spb = mListProducts.get(position);
		// The watchers of the row's last bind come off first, so the setText calls below do not
		// report the new row's values for the position the row showed before.
		holder.etCount.removeTextChangedListener(holder.countWatcher);
		holder.etDiscount.removeTextChangedListener(holder.discountWatcher);
		holder.etDiscountPrice.removeTextChangedListener(holder.discountPriceWatcher);
		holder.tvName.setText(spb.getProductName());
		holder.tvSku.setText(ScUtils.getSKU(spb.getProductSKU(),spb.getProductID(), ShowcaseApp.LoginInfo.COMPANY_ID));
		// Quantity is editable only when the status is neither SAVED nor SUBMITTED; in those two
		// states the read-only label shows instead.
		if((mOrderStatus != OrderInfoBean.OrderStatus.SAVED) && (mOrderStatus != OrderInfoBean.OrderStatus.SUBMITTED)){
			holder.etCount.setVisibility(View.VISIBLE);
			holder.tvCount.setVisibility(View.GONE);
		}else{
			holder.etCount.setVisibility(View.GONE);
			holder.tvCount.setVisibility(View.VISIBLE);
		}
		// Both views get the quantity, so whichever one is visible is current.
		holder.etCount.setText(String.valueOf(spb.quantity));
		holder.tvCount.setText(String.valueOf(spb.quantity));
		// Price, discount and total are shown only when the product allows prices and has a
		// discount record sppb; otherwise the else branch shows the none_code placeholder and a
		// zero total.
		if(spb.priceShow&&(spb.sppb!=null)){
			holder.tvDiscountPercentCode.setVisibility(View.VISIBLE);
			holder.tvCurrencyUnit.setVisibility(View.VISIBLE);
			// A desc of "0" locks discount and discounted price to labels, and "1" makes them
			// editable under the same status rule as quantity. With a null config or any other
			// desc, these four views keep the visibility left from the row's previous bind.
			if(null != ScUtils.userModifyConfigBean){
				if("0".equals(ScUtils.userModifyConfigBean.getDesc())){
					holder.etDiscount.setVisibility(View.GONE);
					holder.tvDiscount.setVisibility(View.VISIBLE);
					holder.etDiscountPrice.setVisibility(View.GONE);
					holder.tvDiscountPrice.setVisibility(View.VISIBLE);
				}else if("1".equals(ScUtils.userModifyConfigBean.getDesc())){
					if((mOrderStatus != OrderInfoBean.OrderStatus.SAVED) && (mOrderStatus != OrderInfoBean.OrderStatus.SUBMITTED)){
						holder.etDiscount.setVisibility(View.VISIBLE);
						holder.tvDiscount.setVisibility(View.GONE);
						holder.etDiscountPrice.setVisibility(View.VISIBLE);
						holder.tvDiscountPrice.setVisibility(View.GONE);
					}else{
						holder.etDiscount.setVisibility(View.GONE);
						holder.tvDiscount.setVisibility(View.VISIBLE);
						holder.etDiscountPrice.setVisibility(View.GONE);
						holder.tvDiscountPrice.setVisibility(View.VISIBLE);
					}
				}
			}
			// The unit price always comes from initPrice, whether or not a discount is active.
			holder.tvPrice.setText(spb.currencySymbol + CurrencyUtils.getFormatCurrency(spb.initPrice));
			holder.tvCurrencyUnit.setText(spb.currencySymbol);
			double itemizedTotal = 0;
			// With an active discount, the stored percentage and discounted price fill both the
			// edit fields and the labels, and the total uses the discounted price. For example, a
			// discount price of 8.0 and quantity 3 give 24.0 before formatting.
			if(spb.discountActive){
				// Edit fields get getFormatNumber text and labels get getFormatCurrency text for
				// the same value.
				holder.etDiscount.setText(CurrencyUtils.getFormatNumber(spb.sppb.getDiscountPercentage()));
				holder.tvDiscount.setText(CurrencyUtils.getFormatCurrency(spb.sppb.getDiscountPercentage()));
				holder.etDiscountPrice.setText(CurrencyUtils.getFormatNumber(spb.sppb.getDiscountPrice()));
				holder.tvDiscountPrice.setText(CurrencyUtils.getFormatCurrency(spb.sppb.getDiscountPrice()));
				itemizedTotal = spb.sppb.getDiscountPrice() * spb.quantity;
			}else{
				// Without an active discount, the percentage is computed from initPrice against
				// itself and the discounted price equals initPrice. A unit price of 10.0 with
				// quantity 2 gives a total of 20.0.
				double discoundD = ScUtils.getDiscountByCopy(spb.initPrice, spb.initPrice);
				holder.etDiscount.setText(CurrencyUtils.getFormatNumber(discoundD));
				holder.tvDiscount.setText(CurrencyUtils.getFormatCurrency(discoundD));
				holder.etDiscountPrice.setText(CurrencyUtils.getFormatNumber(spb.initPrice));
				holder.tvDiscountPrice.setText(CurrencyUtils.getFormatCurrency(spb.initPrice));
				itemizedTotal = spb.initPrice * spb.quantity;
			}
			holder.tvItemizedTotal.setText(spb.currencySymbol + CurrencyUtils.getFormatCurrency(itemizedTotal));
		}else{
			// The discount edit fields are hidden here whatever the status or config, while
			// etCount keeps the visibility chosen above.
			holder.tvPrice.setText(R.string.none_code);
			holder.tvDiscountPercentCode.setVisibility(View.GONE);
			holder.etDiscount.setVisibility(View.GONE);
			holder.tvDiscount.setVisibility(View.VISIBLE);
			holder.tvDiscount.setText(R.string.none_code);
			holder.tvCurrencyUnit.setVisibility(View.GONE);
			holder.etDiscountPrice.setVisibility(View.GONE);
			holder.tvDiscountPrice.setVisibility(View.VISIBLE);
			holder.tvDiscountPrice.setText(R.string.none_code);
			holder.tvItemizedTotal.setText(spb.currencySymbol + CurrencyUtils.getFormatCurrency(0.0));
		}

		// An empty or null attribute list clears tvDetails, so a recycled row does not keep the
		// previous product's details.
		if(spb.orderAttributeArr!=null&&(spb.orderAttributeArr.length>0)){
			// Joins the attributes with a newline between each pair and none at the end, so
			// {"Red","XL"} becomes "Red\nXL".
			String strAttribute = "";
			for(int i=0;i<spb.orderAttributeArr.length;i++){
				strAttribute += spb.orderAttributeArr[i];
				if(i!=spb.orderAttributeArr.length-1){
					strAttribute += "\n";
				}
			}
			holder.tvDetails.setText(strAttribute);
		}else{
			holder.tvDetails.setText("");
		}
		
		if(spb.listSibs != null && spb.listSibs.size() > 0){
			// Only the first image is used.
			ProductImageBean sib = spb.listSibs.get(0);
			if(sib != null){
				// Every ".png" and ".jpg" is removed from the thumbnail address and the rest is
				// looked up in the product image directory. When that returns null, the skin
				// directory's fileDefault drawable is used.
				String imgURL = sib.getThumbAddress();
				String coverImageName = imgURL.replace(".png", "").replace(".jpg", "");
				Drawable img = DrawableUtils.getInstance().getDrawableByInitName(coverImageName, FileConsts.PRODUCT_IMG_DIR_NAME);
				if(null == img){
					img = DrawableUtils.getInstance().getDrawableByInitName("fileDefault", FileConsts.SKIN_IMG_DIR_NAME);
				}
				holder.ivCover.setImageDrawable(img);
			}
		}else{
			holder.ivCover.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("fileDefault", FileConsts.SKIN_IMG_DIR_NAME));
		}
		// A new listener is made on each bind so the click carries the position the row shows now,
		// not the one it was inflated for.
		holder.ivCover.setOnClickListener(new CoverImageOnClick(position));
		// Child views get position-stamped string tags such as "etCount_4" for row 4. The holder
		// stays on convertView's own tag, so the two kinds of tag do not collide.
		holder.etCount.setTag("etCount_" + position);
		holder.tvCount.setTag("tvCount_" + position);
		holder.etDiscount.setTag("etDiscount_" + position);
		holder.tvDiscount.setTag("tvDiscount_" + position);
		holder.etDiscountPrice.setTag("etDiscountPrice_" + position);
		holder.tvDiscountPrice.setTag("tvDiscountPrice_" + position);
		holder.tvItemizedTotal.setTag("tvItemizedTotal_" + position);
		// Long presses on the labels and the total ask the delegate to show its delete pop-up for
		// this row's position, anchored to the pressed view.
		holder.tvDetails.setOnLongClickListener(new ItemViewLongClick(position));
		holder.tvPrice.setOnLongClickListener(new ItemViewLongClick(position));
		holder.tvCount.setOnLongClickListener(new ItemViewLongClick(position));
		holder.tvDiscount.setOnLongClickListener(new ItemViewLongClick(position));
		holder.tvDiscountPrice.setOnLongClickListener(new ItemViewLongClick(position));
		holder.tvItemizedTotal.setOnLongClickListener(new ItemViewLongClick(position));
		
		// Each bind's watchers replace the last ones, so a recycled field reports changes for the
		// position it shows now.
		holder.etCount.addTextChangedListener(holder.countWatcher = new OrderItemTextWatcher(holder.etCount,position,convertView));
		holder.etDiscount.addTextChangedListener(holder.discountWatcher = new OrderItemTextWatcher(holder.etDiscount,position,convertView));
		holder.etDiscountPrice.addTextChangedListener(holder.discountPriceWatcher = new OrderItemTextWatcher(holder.etDiscountPrice,position,convertView));
		
		// Edit fields report true and labels report false to the delegate when a touch ends.
		holder.etCount.setOnTouchListener(new OrderItemOnTouch(true));
		holder.etDiscount.setOnTouchListener(new OrderItemOnTouch(true));
		holder.etDiscountPrice.setOnTouchListener(new OrderItemOnTouch(true));
		
		holder.tvDetails.setOnTouchListener(new OrderItemOnTouch(false));
		holder.tvPrice.setOnTouchListener(new OrderItemOnTouch(false));
		holder.tvCount.setOnTouchListener(new OrderItemOnTouch(false));
		holder.tvDiscount.setOnTouchListener(new OrderItemOnTouch(false));
		holder.tvDiscountPrice.setOnTouchListener(new OrderItemOnTouch(false));
		holder.tvItemizedTotal.setOnTouchListener(new OrderItemOnTouch(false));
		return convertView;
	}

	/**
	 * Caches the row's looked-up views and the watchers attached on its last bind. getView needs
	 * these watchers to remove them before rebinding.
	 */
	public final class NewOrderHolder{
		public ImageView ivCover;
		public TextView tvName;
		public TextView tvSku;
		public TextView tvDetails;
		public TextView tvPrice;
		public TextView tvCurrencyUnit;
		public TextView tvCount;
		public EditText etCount;
		public EditText etDiscount;
		public TextView tvDiscount;
		public TextView tvDiscountPrice;
		public EditText etDiscountPrice;
		public TextView tvDiscountPercentCode;
		public TextView tvItemizedTotal;
		public TextWatcher countWatcher;
		public TextWatcher discountWatcher;
		public TextWatcher discountPriceWatcher;
	}
	
	/**点击商品封面展示商品详情**/
	private class CoverImageOnClick implements View.OnClickListener{

		private int position;
		public CoverImageOnClick(int pos) {
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			// Uses the position captured at bind time, so a recycled row opens the product it
			// currently shows.
			mDelegate.showProductDetail(position);
		}
	}
	
	/**长按订单商品展示删除按钮**/
	private class ItemViewLongClick implements View.OnLongClickListener{
		public int postion;
		public ItemViewLongClick(int pos){
			postion = pos;
		}
		@Override
		public boolean onLongClick(View v) {
			mDelegate.showDeletePop(v,postion);
			// Returns false, so this listener does not consume the long press.
			return false;
		}
	}
	
	/**数量、折扣、折后价输入监控***/
	private class OrderItemTextWatcher implements TextWatcher{
		private String beforText = "";
		private String afterText = "";
		private EditText etChanged;
		private int postion;
		private View itemView;
		public OrderItemTextWatcher(EditText et,int pos,View itemV){
			etChanged = et;
			postion = pos;
			itemView = itemV;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			beforText = s.toString();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			afterText = s.toString();
			if(!beforText.equals(afterText)){
				Log.i("textChange", beforText + "    " + afterText);
				mDelegate.setItemValue(true,etChanged,postion,itemView);
			}
		}
		
	}
	
	/**
	 * Reports on each finger lift whether the touched view is an edit field (true) or a label
	 * (false).
	 */
	private class OrderItemOnTouch implements View.OnTouchListener{
		
		private boolean nowFocusEdit = false;
		public OrderItemOnTouch(boolean focusEdit) {
			nowFocusEdit = focusEdit;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				mDelegate.updateWhenItemFocusChange(nowFocusEdit);
			}
			// Returning false leaves the touch unconsumed, so the view still gets its normal touch
			// handling, such as focusing an edit field.
			return false;
		}
	}
	
}
