/*
 * Shows every product that has an entry in ScUtils.mapSCB as one cell of a single-row grid, and
 * lets the user open one in the main screen or remove them all. The main screen is reached through
 * BaseActivity.mapActivity under the key MainTabActivity. When it is not registered, order display
 * stays off, taps on a product do nothing and no detail icon is refreshed. The adapter's
 * isEditMode flag decides what a tap means. Outside edit mode a tap opens the product; inside it,
 * a tap on the grid or its parent only leaves edit mode.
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

import com.soldelio.showcase.adapter.CompareAdapter;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductCompareBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.fragment.CatalogMenuFragment.CatalogMenuType;
import com.soldelio.showcase.fragment.CatalogProductDetailFragment;
import com.soldelio.showcase.utils.BoardSizeUtils;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The products chosen for comparison, side by side in one scrolling row.
 */
public class CompareActivity extends BaseActivity {

	private LinearLayout editButtonContainer;
	private LinearLayout closeButtonContainer;
	private GridView gridview;
	private CompareAdapter adapter;
	private Button btnEdit;
	/**
	 * Filled once in initData, in the order ShowcaseDB.getAllProductBean returns the products. The
	 * item click reads it by position, and the remove-all step looks up each product's compare
	 * bean from it.
	 */
	private List<ProductBean> neededProductList;
	/**
	 * Stays false unless the main screen is open when initData runs.
	 */
	private boolean isOrderShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare);

		initView();
		initListener();
		// The listeners are set before initData but read adapter only when tapped, and by then
		// initData has created it.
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
				// The first tap enters edit mode and a second tap removes everything. With an
				// empty list the second tap does nothing and the screen stays open.
				if (adapter.isEditMode) {
					if (neededProductList.size() > 0) {
						// Remove all comparisons
						Map<Integer, ProductCompareBean> mapSCB = ScUtils.mapSCB;
						// The compare beans are collected from mapSCB before it is cleared, so the
						// database removal gets the same entries the in-memory map held.
						List<ProductCompareBean> list = new ArrayList<ProductCompareBean>();
						for (ProductBean productBean : neededProductList) {
							list.add(mapSCB.get(productBean.getProductID()));
						}
						ShowcaseDB.removeCompareBean(list);
						mapSCB.clear();
						Toast.makeText(CompareActivity.this, getString(R.string.remove_all_comparison_successfully), Toast.LENGTH_SHORT).show();
						// The main screen's detail fragment is told before this screen closes, so
						// its comparison icon matches the emptied map.
						updateComparisonIconStatus();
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
				updateComparisonIconStatus();
				finish();
			}
		});
	}

	private void updateComparisonIconStatus() {
		BaseActivity activity = mapActivity.get("MainTabActivity");
		if (activity != null) {
			MainTabActivity mainActivity = (MainTabActivity) activity;
			CatalogProductDetailFragment fragment = mainActivity.mFragProductDetail;
			if (fragment != null) {
				fragment.updateComparisonIconStatus();
			}
		}
	}

	private void initData() {
		BaseActivity activity = mapActivity.get("MainTabActivity");
		if (activity != null) {
			MainTabActivity mainActivity = (MainTabActivity) activity;
			isOrderShow = mainActivity.isOrderShow();
		}

		adapter = new CompareAdapter(this, R.layout.compare_item, isOrderShow);

		Map<Integer, ProductCompareBean> mapSCB = ScUtils.mapSCB;
		List<ProductBean> productList = ShowcaseDB.getAllProductBean();
		neededProductList = new ArrayList<ProductBean>();
		for (ProductBean productBean : productList) {
			if (mapSCB.containsKey(productBean.getProductID())) {
				// Each kept product is replaced by the version ScUtils.getProductWithAllInfo
				// returns, so the adapter gets the product with all its info.
				productBean = ScUtils.getProductWithAllInfo(productBean, CatalogMenuType.NONE, null);
				neededProductList.add(productBean);
			}
		}

		adapter.setProductList(neededProductList);
		gridview.setAdapter(adapter);
		gridview.setSelector(R.drawable.transparent);
		updateGridViewWidth();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (adapter.isEditMode) {
					logoutEditMode();
				} else {
					BaseActivity activity = mapActivity.get("MainTabActivity");
					if (activity != null) {
						MainTabActivity mainActivity = (MainTabActivity) activity;
						// The whole compared list goes along with the chosen product, and then
						// this screen closes.
						mainActivity.onArticleSelected(neededProductList.get(arg2), neededProductList);
						finish();
					}
				}
			}
		});

		((ViewGroup) gridview.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter.isEditMode) {
					logoutEditMode();
				}
			}
		});
	}

	/**
	 * Leaves edit mode: the delete marks go and the button reads "edit" again.
	 */
	public void logoutEditMode() {
		adapter.isEditMode = false;
		btnEdit.setText(getString(R.string.edit));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sizes the grid to one row holding every compared product, each as wide as the adapter makes
	 * its cells, so the row scrolls sideways. Called again after a product is removed.
	 */
	public void updateGridViewWidth() {
		int count = adapter.getCount();
		int itemWidth = BoardSizeUtils.mainWidth / 6;
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		// Spacing is added only between cells. For mainWidth 1200, count 3 and spacing 10, the
		// width is 3*200 + 2*10 = 620. With no products, the max keeps the spacing term at zero
		// instead of negative.
		params.width = count * itemWidth + Math.max(count - 1, 0) * gridview.getRequestedHorizontalSpacing();
		gridview.setLayoutParams(params);
		gridview.setColumnWidth(itemWidth);
		gridview.setNumColumns(count);
	}
}
