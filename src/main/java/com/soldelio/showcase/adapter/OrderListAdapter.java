/*
 * Shows one row per order with its number, customer, total, creation time and note, plus a submit
 * button for orders not yet uploaded. Rows come from setOrderList rather than the ArrayAdapter's
 * own list. In the demo login, submit shows a limited-function dialog; otherwise it asks the order
 * list fragment of MainTabActivity to submit that order by id. For that path, the context given to
 * the constructor must be that activity. The dialog's sign-up button opens the free-trial address
 * through an ACTION_VIEW intent.
 */
package com.soldelio.showcase.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.OrderBean;
import com.soldelio.showcase.utils.CurrencyUtils;
import com.soldelio.showcase.utils.DateUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.Date;
import java.util.List;

public class OrderListAdapter extends ArrayAdapter<Object> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<OrderBean> orderList;//数据源
	
	public OrderListAdapter(Context context) {
		super(context, 0);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Zero until setOrderList is given a non-null list.
		return orderList == null ? 0 : orderList.size();
	}
	
	public void setOrderList(List<OrderBean> orderList) {
		this.orderList = orderList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.view_order_list_item, null);
			holder = new Holder();
			
			holder.tvOrderNumber = (TextView) convertView.findViewById(R.id.tvOrderNumber);
			holder.tvCustomer = (TextView) convertView.findViewById(R.id.tvCustomer);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
			holder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
			holder.tvSubmit = (TextView) convertView.findViewById(R.id.tvSubmit);

			convertView.setTag(holder);
		}else{
			 holder = (Holder) convertView.getTag();
		}
		
		final OrderBean order = orderList.get(position);
		// An uploaded order hides submit with INVISIBLE, which keeps its space in the layout.
		// Otherwise submit is disabled and drawn at half alpha while the customer name is empty.
		// Both branches set enabled state and alpha, so a recycled row does not keep the last
		// order's state.
		if(order.getUploaded() == 1){
			holder.tvSubmit.setVisibility(View.INVISIBLE);
		}else{
			holder.tvSubmit.setVisibility(View.VISIBLE);
			if(StringUtils.isEmpty(order.getCustomerName())) {
				holder.tvSubmit.setEnabled(false);
				holder.tvSubmit.setAlpha(0.5f);
			}else{
				holder.tvSubmit.setEnabled(true);
				holder.tvSubmit.setAlpha(1.0f);
			}
		}
		holder.tvSubmit.setText(R.string.submit);
		
		// The anonymous listener captures this bind's final order, so a recycled row submits the
		// order it currently shows.
		holder.tvSubmit.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ShowcaseApp.getInstance().isDemoLoginApp){
					functionLimitedFunction();
				}else{
					((MainTabActivity)mContext).mFragOrderList.submitOneOrder(order.getOrderId());
				}
			}
		});
		
		String orderNumber = order.getOrderNumber();
		holder.tvOrderNumber.setText(orderNumber == null ? "" : orderNumber);
		
		String customerName = order.getCustomerName();
		holder.tvCustomer.setText(customerName == null ? "" : customerName);
		
		double price = order.getOrderTotal();
		String currency = order.getOrderCurrency();
		// Formats the symbol then the total to two decimals, so symbol S and a total of 12.5 show
		// as "S12.50".
		holder.tvPrice.setText(String.format("%s%.2f", CurrencyUtils.getCurrencySymbol(currency), price));
		
		String cDate = order.getcDate();
		// cDate holds epoch milliseconds as text, and the literal "null" counts as missing. Any
		// other non-numeric text makes Long.valueOf throw NumberFormatException.
		if(StringUtils.isNotEmpty(cDate)&&!"null".equals(cDate)){
			Date createDate = new Date(Long.valueOf(cDate));
			String dateStr = DateUtils.formatDate(createDate);
			holder.tvOrderTime.setText(dateStr);
		}else{
			holder.tvOrderTime.setText("");
		}
		
		String note = order.getCustomerNote();
		holder.tvNote.setText(note == null ? "" : note);
		
		return convertView;
	}

	public final class Holder{
		public TextView tvOrderNumber;
		public TextView tvCustomer;
		public TextView tvPrice;
		public TextView tvOrderTime;
		public TextView tvNote;
		public TextView tvSubmit;
	}
	
	/**
	 * 提示功能受限
	 */
	protected void functionLimitedFunction() {
		// The dialog is not cancelable, so only its two buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setTitle(R.string.function_limited_title);
    	builder.setMessage(R.string.fullsync_dialog_message);
    	builder.setCancelable(false);
    	builder.setNegativeButton(R.string.settings_dialog_btn_text_see, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	builder.setPositiveButton(R.string.settings_dialog_btn_text_sign_up, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				signUpNow();
			}
		});
    	AlertDialog dialog = builder.create();
    	dialog.show();
	}
	
	/**
	 * 打开免费试用页面
	 * */
	private void signUpNow() {
		// The free-trial address from ServerUtils is opened by whatever activity handles
		// ACTION_VIEW for it.
		String url = ServerUtils.freeTrial;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}
}
