/*
 * Shows the user's favorite products in a grid and lets them open one in the main tab screen or
 * remove them all. initData keeps each product from ShowcaseDB whose ID is a key in ScUtils.mapSFB
 * and hands the resulting list to a FavoriteAdapter. The edit button, grid taps and taps on the
 * grid's parent all switch the adapter's isEditMode flag. The activity reaches MainTabActivity
 * through mapActivity to read whether orders show, refresh the detail fragment's favorite icon and
 * open a chosen product.
 */
package com.soldelio.showcase.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldelio.showcase.adapter.FavoriteAdapter;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductFavoriteBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.fragment.CatalogMenuFragment.CatalogMenuType;
import com.soldelio.showcase.fragment.CatalogProductDetailFragment;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends BaseActivity {

	private LinearLayout editButtonContainer;
	private LinearLayout closeButtonContainer;
	private GridView gridview;
	private FavoriteAdapter adapter;
	private Button btnEdit;
	/**
	 * Favorite products in database order, each enriched by ScUtils.getProductWithAllInfo; the
	 * grid, the item click handler and the bulk removal all read this list.
	 */
	private List<ProductBean> neededProductList;
	/**
	 * Stays false when MainTabActivity is not registered in mapActivity.
	 */
	private boolean isOrderShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);

		initView();
		initListener();
		initData();
	}

	private void initView() {
		this.editButtonContainer = (LinearLayout) this.findViewById(R.id.editButtonContainer);
		this.closeButtonContainer = (LinearLayout) this.findViewById(R.id.closeButtonContainer);
		this.gridview = (GridView) this.findViewById(R.id.gridview);
		this.btnEdit = (Button) this.findViewById(R.id.btnEdit);
	}

	private void initListener() {
		this.editButtonContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click enters edit mode and relabels the button; a click while already
				// in edit mode removes every listed favorite.
				if (adapter.isEditMode) {
					// With no favorites shown, the click does nothing and edit mode stays on.
					if (neededProductList.size() > 0) {
						// Remove all favorites
						Map<Integer, ProductFavoriteBean> mapSFB = ScUtils.mapSFB;
						List<ProductFavoriteBean> list = new ArrayList<ProductFavoriteBean>();
						for (ProductBean productBean : neededProductList) {
							// Each shown product's ID finds its favorite record in the map so the
							// database can remove that record.
							list.add(mapSFB.get(productBean.getProductID()));
						}
						ShowcaseDB.removeFavoriteBean(list);
						// Clearing the in-memory map after the database removal keeps it matching
						// the now empty favorites.
						mapSFB.clear();
						Toast.makeText(FavoriteActivity.this, getString(R.string.remove_all_favorite_successfully), Toast.LENGTH_SHORT).show();
						// Refreshes the product detail icon before finishing so it stops showing
						// the product as a favorite.
						updateFavoriteIconStatus();
						finish();
					}
				} else {
					adapter.isEditMode = true;
					btnEdit.setText(getString(R.string.remove_all));
					adapter.notifyDataSetChanged();
				}
			}
		});
		this.closeButtonContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateFavoriteIconStatus();
				finish();
			}
		});
	}

	private void updateFavoriteIconStatus() {
		// If MainTabActivity is not registered or has no detail fragment, nothing is refreshed.
		BaseActivity activity = mapActivity.get("MainTabActivity");
		if (activity != null) {
			MainTabActivity mainActivity = (MainTabActivity) activity;
			CatalogProductDetailFragment fragment = mainActivity.mFragProductDetail;
			if (fragment != null) {
				fragment.updateFavoriteIconStatus();
			}
		}
	}

	private void initData() {
		BaseActivity activity = mapActivity.get("MainTabActivity");
		if (activity != null) {
			MainTabActivity mainActivity = (MainTabActivity) activity;
			isOrderShow = mainActivity.isOrderShow();
		}

		adapter = new FavoriteAdapter(this, R.layout.favorite_item, isOrderShow);

		Map<Integer, ProductFavoriteBean> mapSFB = ScUtils.mapSFB;
		List<ProductBean> productList = ShowcaseDB.getAllProductBean();
		neededProductList = new ArrayList<ProductBean>();
		for (ProductBean productBean : productList) {
			// For example, products 1, 2 and 3 with map keys {2, 3} give a list of products 2 and
			// 3.
			if (mapSFB.containsKey(productBean.getProductID())) {
				productBean = ScUtils.getProductWithAllInfo(productBean, CatalogMenuType.NONE, null);
				neededProductList.add(productBean);
			}
		}

		adapter.setProductList(neededProductList);
		gridview.setAdapter(adapter);
		gridview.setSelector(R.drawable.transparent);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// While editing, tapping an item only leaves edit mode and does not open the
				// product.
				if (adapter.isEditMode) {
					adapter.isEditMode = false;
					btnEdit.setText(getString(R.string.edit));
					adapter.notifyDataSetChanged();
				} else {
					BaseActivity activity = mapActivity.get("MainTabActivity");
					if (activity != null) {
						MainTabActivity mainActivity = (MainTabActivity) activity;
						// The grid position indexes neededProductList, so it assumes the adapter
						// shows items in this list's order; if MainTabActivity is absent, the
						// activity stays open.
						mainActivity.onArticleSelected(neededProductList.get(arg2), neededProductList);
						finish();
					}
				}
			}
		});

		((ViewGroup) gridview.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the grid's parent cancels edit mode and has no effect outside it.
				if (adapter.isEditMode) {
					adapter.isEditMode = false;
					btnEdit.setText(getString(R.string.edit));
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
