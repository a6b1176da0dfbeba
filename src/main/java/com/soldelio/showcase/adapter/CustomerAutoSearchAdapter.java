/*
 * Backs a customer suggestion list. The constructor keeps only non-header customers, the lazily
 * created Filter narrows them to the typed text, and publishResults swaps the shown list and
 * redraws. Each row's click hands its customer id to the listener set with
 * setOnSearchEventListener; with no listener set, taps are ignored.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.soldelio.showcase.bean.CustomerBean;
import com.soldelio.showcase.utils.PinYinUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for a customer search box: the customers whose name contains the typed text, in
 * Latin letters or in the pinyin of a Chinese name. Tapping a row hands its customer id to the
 * listener.
 */
public class CustomerAutoSearchAdapter extends BaseAdapter implements Filterable {

	public interface listviewOnClickListener {
		public void doSearch(int customerId);
	}

	private LayoutInflater mLayoutInflater;
	/**
	 * Never changed after construction, and every filter run starts from it.
	 */
	private List<CustomerBean> mListAllCustomers;
	/**
	 * Starts as the same list object as mListAllCustomers and is replaced by each filter result.
	 * An empty query makes it share the full list again.
	 */
	private List<CustomerBean> mListShowCustomers;
	private listviewOnClickListener mListener;
	private Filter mFilter;

	/**
	 * The list may hold the index headers of the customer list; they are left out. The type (1 for
	 * the name and contact lists, 3 for the state list) does not change the search.
	 */
	public CustomerAutoSearchAdapter(Context context, List<CustomerBean> list, int type) {
		mLayoutInflater = LayoutInflater.from(context);
		mListAllCustomers = new ArrayList<CustomerBean>();
		if (list != null) {
			for (CustomerBean bean : list) {
				if (bean.getIsHader() == 0) {
					mListAllCustomers.add(bean);
				}
			}
		}
		mListShowCustomers = mListAllCustomers;
	}

	public void setOnSearchEventListener(listviewOnClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mListShowCustomers.size();
	}

	@Override
	public Object getItem(int position) {
		return mListShowCustomers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.customer_search_popupwindow_item, parent, false);
		}
		final CustomerBean bean = mListShowCustomers.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.typeNameTextView);
		tvName.setText(bean.getCustomerName());
		// The listener is set on every bind because a recycled row would otherwise keep the
		// previous customer's click.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.doSearch(bean.getCustomerId());
				}
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<CustomerBean> list;
					// Null, empty and whitespace-only input all show every customer.
					if (constraint == null || constraint.toString().trim().length() == 0) {
						list = mListAllCustomers;
					} else {
						// Both sides are lowercased with Locale.ENGLISH, so matching does not
						// depend on the device language. Typing "  Ab " searches for "ab" and
						// matches a name such as "Kabir".
						String text = constraint.toString().trim().toLowerCase(Locale.ENGLISH);
						list = new ArrayList<CustomerBean>();
						for (CustomerBean bean : mListAllCustomers) {
							String name = bean.getCustomerName();
							// A customer without a name can never match a non-empty query.
							if (name == null) {
								continue;
							}
							if (name.toLowerCase(Locale.ENGLISH).contains(text)
									|| PinYinUtils.getNewPinYin(name).toLowerCase(Locale.ENGLISH).contains(text)) {
								list.add(bean);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Filter calls this on the UI thread after performFiltering has run on a
					// worker thread, so the shown list only changes here.
					mListShowCustomers = (List<CustomerBean>) results.values;
					notifyDataSetChanged();
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					// The customer name is the text put into the search box when a suggestion is
					// picked.
					return ((CustomerBean) resultValue).getCustomerName();
				}
			};
		}
		return mFilter;
	}
}
