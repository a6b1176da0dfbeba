/*
 * Shows one list that switches between a category tree and a flat tag list. Its rows come from
 * ScUtils caches and ShowcaseDB queries, and each choice goes to the hosting MainTabActivity
 * through onArticleSelected. init runs from onActivityCreated and must come before
 * initCatalogMenu, initCatalogMenuWhenClickDetailTag or updateLang, because those use the views
 * and adapter it sets up. mMenuType decides which mode the list and click handlers follow.
 * mSelectedCategoryPos, mSelectedTagPos and mSelectedCategory remember the last choice in each
 * mode, so the top Category and Tag tabs can restore it.
 */
package com.soldelio.showcase.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.adapter.CatalogMenuAdapter;
import com.soldelio.showcase.bean.ProductMenuBean;
import com.soldelio.showcase.bean.ProductRelatedTagBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.view.PullListView;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogMenuFragment extends Fragment {

	private View contentView;

	private MainTabActivity mActivity;

	private PullListView mPullListView;
	private CatalogMenuAdapter mCatalogMenuAdapter;

	private ImageView mIvBack;
	private TextView mTvTitle;
	private TextView mTvCategory;
	private TextView mTvTag;
	private TextView mTvCategoryBelow;
	private TextView mTvTagBelow;

	/**
	 * Last chosen category row; its parentId tells the Category tab which level to rebuild. The
	 * first top-level category build seeds it with row 0, the All row.
	 */
	private ProductMenuBean mSelectedCategory;
	/**
	 * Parent id 0 marks the top level: no back arrow, a fixed title, an added No category row, and
	 * the activity's initProductMenuBean set from row 0.
	 */
	private final int PARENT_ID_DEFAULT = 0;
	private final int SELECTED_POS_DEFAULT = 0;
	/**
	 * Each mode keeps its own selected row, so switching tabs restores the last row of the mode
	 * being reopened.
	 */
	public int mSelectedCategoryPos = 0;
	public int mSelectedTagPos = 0;

	private int mMenuType = CatalogMenuType.CATEGORY;

	/**
	 * Mode values are stored in mMenuType and passed to initCatalogMenu, initCatelogMenuStyle and
	 * onArticleSelected; TAG is also passed to ShowcaseDB.getListProducts.
	 */
	public interface CatalogMenuType {
		public static final int NONE = -39321;
		public static final int CATEGORY = 1;
		public static final int TAG = 2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because init looks up every child view from it after onActivityCreated.
		contentView = inflater.inflate(R.layout.fragment_catalog_menu, null);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// The cast requires the host to be MainTabActivity, since both click handlers call its
		// closePopWindow and onArticleSelected.
		mActivity = (MainTabActivity) getActivity();

		mCatalogMenuAdapter = new CatalogMenuAdapter(mActivity,
				R.layout.view_catalog_menu_item);

		mPullListView = (PullListView) contentView
				.findViewById(R.id.plv_catalog);
		mPullListView.setAdapter(mCatalogMenuAdapter);
		mPullListView.setOnItemClickListener(new ListViewItemClick());

		mIvBack = (ImageView) contentView
				.findViewById(R.id.iv_catalog_menu_back);
		// BtnClick tells the back arrow and the two tabs apart by view id, so one class serves all
		// three.
		mIvBack.setOnClickListener(new BtnClick());

		mTvTitle = (TextView) contentView
				.findViewById(R.id.tv_catalog_menu_title);

		mTvCategory = (TextView) contentView
				.findViewById(R.id.tv_catalog_menu_top_category);
		mTvCategory.setOnClickListener(new BtnClick());
		mTvTag = (TextView) contentView
				.findViewById(R.id.tv_catalog_menu_top_tag);
		mTvTag.setOnClickListener(new BtnClick());

		mTvCategoryBelow = (TextView) contentView
				.findViewById(R.id.tv_catalog_menu_category_below);
		mTvTagBelow = (TextView) contentView
				.findViewById(R.id.tv_catalog_menu_tag_below);
	}

	/**
	 * Rebuilds one category level, or the whole tag list in tag mode, then updates the back arrow
	 * and title and scrolls to selectpos. A nested level takes its title from the parent's name
	 * fetched from ShowcaseDB. It does not call onArticleSelected, so callers report the choice
	 * themselves.
	 */
	public void initCatalogMenu(final int parentId, final int selectpos,
			final int menuType) {
		mMenuType = menuType;
		// Any menuType other than CATEGORY records the position as a tag position.
		if (menuType == CatalogMenuType.CATEGORY) {
			mSelectedCategoryPos = selectpos;
		} else {
			mSelectedTagPos = selectpos;
		}

		if (parentId == PARENT_ID_DEFAULT) {
			mIvBack.setVisibility(View.INVISIBLE);

			if (menuType == CatalogMenuType.CATEGORY) {
				mTvTitle.setText(R.string.category);
			} else if (menuType == CatalogMenuType.TAG) {
				mTvTitle.setText(R.string.tag);
			}
		} else {
			mIvBack.setVisibility(View.VISIBLE);

			ProductMenuBean cmb = this.getProductMenuBeanById(parentId);
			mTvTitle.setText(cmb.name);
		}

		if (menuType == CatalogMenuType.CATEGORY) {
			// Position, list and refresh change together while the adapter is locked.
			synchronized (mCatalogMenuAdapter) {
				mCatalogMenuAdapter.setSelectedPostion(selectpos);
				mCatalogMenuAdapter.setListCatalogMenus(getListCatalogMenus(
						parentId));
				mCatalogMenuAdapter.notifyDataSetChanged();
			}
			// Only the first top-level build seeds mSelectedCategory, so the Category tab has a
			// level to come back to even before any tap.
			if (mSelectedCategory == null && parentId == PARENT_ID_DEFAULT) {
				List<ProductMenuBean> tempListCmbs = mCatalogMenuAdapter
						.getListCatalogMenus();
				if (tempListCmbs != null && tempListCmbs.size() != 0) {
					mSelectedCategory = tempListCmbs.get(0);
				}
			}
		} else if (menuType == CatalogMenuType.TAG) {
			synchronized (mCatalogMenuAdapter) {
				mCatalogMenuAdapter.setSelectedPostion(selectpos);
				mCatalogMenuAdapter.setListCatalogMenus(getListCatalogTags());
				mCatalogMenuAdapter.notifyDataSetChanged();
			}
		}

		// At the top level, row 0 of the list now shown goes to the activity as its initial bean:
		// the All row for categories or the first tag for tags.
		if (parentId == PARENT_ID_DEFAULT) {
			List<ProductMenuBean> tempListCmbs = mCatalogMenuAdapter
					.getListCatalogMenus();
			if (tempListCmbs != null && tempListCmbs.size() != 0) {
				mActivity.initProductMenuBean = tempListCmbs.get(0);
			}
		}

		mPullListView.setSelection(selectpos);
	}

	/**
	 * Moves the underline markers below the two tabs; any other menu type leaves them unchanged.
	 */
	public void initCatelogMenuStyle(final int menuType) {
		if (menuType == CatalogMenuType.CATEGORY) {
			mTvCategoryBelow.setVisibility(View.VISIBLE);
			mTvTagBelow.setVisibility(View.INVISIBLE);
		} else if (menuType == CatalogMenuType.TAG) {
			mTvCategoryBelow.setVisibility(View.INVISIBLE);
			mTvTagBelow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens tag mode on the row whose name equals tag, falling back to row 0 when no name matches,
	 * then notifies the activity. Example: with tags A, B, C and tag B, selectPos becomes 1. An
	 * empty or null tag returns before anything changes.
	 */
	public void initCatalogMenuWhenClickDetailTag(final String tag,
			final int menuType) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}

		// The style is always set to TAG, while mMenuType takes the caller's value.
		initCatelogMenuStyle(CatalogMenuType.TAG);
		mMenuType = menuType;

		mIvBack.setVisibility(View.INVISIBLE);
		mTvTitle.setText(R.string.tag);

		List<ProductMenuBean> listCatalogTags = getListCatalogTags();

		int selectPos = 0;
		ProductMenuBean selectCmb = listCatalogTags.get(selectPos);
		for (int idx = 0; idx < listCatalogTags.size(); idx++) {
			ProductMenuBean cmb = listCatalogTags.get(idx);
			if (tag.equals(cmb.name)) {
				selectPos = idx;
				selectCmb = cmb;
				break;
			}
		}

		synchronized (mCatalogMenuAdapter) {
			mCatalogMenuAdapter.setSelectedPostion(selectPos);
			mCatalogMenuAdapter.setListCatalogMenus(listCatalogTags);
			mCatalogMenuAdapter.notifyDataSetChanged();
		}

		mPullListView.setSelection(selectPos);
		mSelectedTagPos = selectPos;

		mActivity.onArticleSelected(selectCmb, CatalogMenuType.TAG);
	}

	/**
	 * Builds the tag rows from the shared ScUtils.listProductTags beans and fills each bean in
	 * place: the related-product id area, its products from ShowcaseDB sorted by name, and
	 * childCount. The returned list is new but holds the same bean objects, so each call
	 * overwrites their fields.
	 */
	public List<ProductMenuBean> getListCatalogTags() {
		List<ProductMenuBean> listCatalogTags = new ArrayList<ProductMenuBean>();
		for (ProductMenuBean cmb : ScUtils.listProductTags) {
			List<ProductRelatedTagBean> listRelatedProducts = ScUtils.mapTagRelatedProducts
					.get(cmb.id);

			cmb.tagProductIdArea = ScUtils
					.getTagProductIdArea(listRelatedProducts);

			cmb.listCatalogMenus = ShowcaseDB.getListProducts(cmb,
					CatalogMenuType.TAG, R.string.sort_by_name, "", false);
			// When the query returns null, childCount keeps whatever value the bean already had.
			if (cmb.listCatalogMenus != null) {
				cmb.childCount = cmb.listCatalogMenus.size();
			}

			listCatalogTags.add(cmb);
		}
		return listCatalogTags;
	}

	/**
	 * Returns one category level. Row 0 is an All row whose count and product id area combine
	 * every row below it. Next come the children of parentId in ScUtils.mapProductCategorys order,
	 * then a No category row at the top level. Example: two children with 3 and 5 products plus 2
	 * uncategorised give All a count of 10. An unknown parentId yields only the All row, plus No
	 * category at the top level.
	 */
	public List<ProductMenuBean> getListCatalogMenus(final int parentId) {
		List<ProductMenuBean> listFirstCMBS = ScUtils.mapProductCategorys
				.get(parentId);
		if (listFirstCMBS == null) {
			listFirstCMBS = new ArrayList<ProductMenuBean>();
		}

		int allNum = 0;
		List<Integer> allListProductIds = new ArrayList<Integer>();
		List<ProductMenuBean> listSecondCMBS = new ArrayList<ProductMenuBean>();
		for (ProductMenuBean cmb : listFirstCMBS) {
			List<ProductMenuBean> listChildCMBS = ScUtils.mapProductCategorys
					.get(cmb.id);
			// This method only ever sets hasChild to true and never sets it back to false.
			if (listChildCMBS != null && listChildCMBS.size() > 0) {
				cmb.hasChild = true;
			}

			// Refills the shared ScUtils.listProductChildMenus with cmb and its descendants, and
			// derives childArea from that list before the product ids for cmb are queried.
			getAllListChildCMBS(true, cmb);
			cmb.childArea = ScUtils
					.getCatalogCategoryIdArea(ScUtils.listProductChildMenus);

			List<Integer> listProductIds = ShowcaseDB
					.getListCatalogProductIds(cmb);
			cmb.childCount = listProductIds.size();
			cmb.categoryProductIdArea = ScUtils
					.getCatalogProductIdArea(listProductIds);

			// Ids are appended without removing duplicates, so a product listed under two
			// categories counts twice in All.
			allNum += cmb.childCount;
			allListProductIds.addAll(listProductIds);

			listSecondCMBS.add(cmb);
		}

		if (parentId == PARENT_ID_DEFAULT) {
			ProductMenuBean cmbNoCategory = new ProductMenuBean();
			cmbNoCategory.name = mActivity.getResources().getString(
					R.string.no_category);
			// The No category row uses the literal area "(0)" instead of a computed childArea.
			cmbNoCategory.childArea = "(0)";
			List<Integer> noCategoryListProductIds = ShowcaseDB
					.getListCatalogProductIds(cmbNoCategory);
			cmbNoCategory.childCount = noCategoryListProductIds.size();
			cmbNoCategory.categoryProductIdArea = ScUtils
					.getCatalogProductIdArea(noCategoryListProductIds);

			allNum += cmbNoCategory.childCount;
			allListProductIds.addAll(noCategoryListProductIds);

			listSecondCMBS.add(cmbNoCategory);
		}

		ProductMenuBean cmbAll = new ProductMenuBean();
		cmbAll.name = mActivity.getResources().getString(R.string.all);
		cmbAll.parentId = parentId;
		// All gets no childArea; its parentId matches this level, so restoring the Category tab
		// from it rebuilds the same list.
		cmbAll.childArea = null;
		cmbAll.childCount = allNum;
		cmbAll.categoryProductIdArea = ScUtils
				.getCatalogProductIdArea(allListProductIds);
		listSecondCMBS.add(0, cmbAll);

		return listSecondCMBS;
	}

	// Collects the category and all of its descendants into ScUtils.listProductChildMenus
	public void getAllListChildCMBS(boolean clearSave, ProductMenuBean cmb) {
		// clearSave true starts a fresh list; the recursive calls pass false so they keep
		// appending.
		if (clearSave) {
			if (ScUtils.listProductChildMenus != null) {
				ScUtils.listProductChildMenus.clear();
				ScUtils.listProductChildMenus = null;
			}
			ScUtils.listProductChildMenus = new ArrayList<ProductMenuBean>();
		}

		ScUtils.listProductChildMenus.add(cmb);
		List<ProductMenuBean> listChildCMBS = ScUtils.mapProductCategorys
				.get(cmb.id);

		// Direct children are added in one step, and recursion happens only for children that have
		// children of their own; that call adds the child again. Example: A with children B and C,
		// where B has child D, gives A, B, C, B, D.
		if (listChildCMBS != null) {
			ScUtils.listProductChildMenus.addAll(listChildCMBS);

			for (ProductMenuBean tempCmb : listChildCMBS) {
				List<ProductMenuBean> listCCMBS = ScUtils.mapProductCategorys
						.get(tempCmb.id);
				if (listCCMBS != null && listCCMBS.size() > 0) {
					getAllListChildCMBS(false, tempCmb);
				}
			}
		}
	}

	private ProductMenuBean getProductMenuBeanById(final int categoryId) {
		return ShowcaseDB.getProductMenuBeanById(categoryId);
	}

	/**
	 * Ignores a tap that only closes the activity's popup or that repeats the current row of the
	 * active mode. In category mode, a row with children drills down to that level and selects its
	 * All row, while a leaf row only moves the highlight; in tag mode the highlight moves. Each
	 * handled tap ends with onArticleSelected for the tapped bean. After a drill-down that bean is
	 * the parent row, not the new All row.
	 */
	public class ListViewItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {

			if (mActivity.closePopWindow()) {
				return;
			}

			if (mMenuType == CatalogMenuType.CATEGORY) {
				if (mSelectedCategoryPos == pos) {
					return;
				}
			} else if (mMenuType == CatalogMenuType.TAG) {
				if (mSelectedTagPos == pos) {
					return;
				}
			}

			List<ProductMenuBean> listCMBs = mCatalogMenuAdapter
					.getListCatalogMenus();
			if (listCMBs == null) {
				return;
			}

			ProductMenuBean cmb = listCMBs.get(pos);
			if (cmb == null) {
				return;
			}

			if (mMenuType == CatalogMenuType.CATEGORY) {
				if (cmb.hasChild) {
					initCatalogMenu(cmb.id, SELECTED_POS_DEFAULT, mMenuType);
					mSelectedCategoryPos = SELECTED_POS_DEFAULT;
					// After initCatalogMenu the adapter holds the child level, so row 0 here is
					// its All row.
					mSelectedCategory = mCatalogMenuAdapter.getListCatalogMenus()
							.get(SELECTED_POS_DEFAULT);
				} else {
					mSelectedCategoryPos = pos;
					mSelectedCategory = cmb;
					synchronized (mCatalogMenuAdapter) {
						mCatalogMenuAdapter.setSelectedPostion(pos);
						mCatalogMenuAdapter.notifyDataSetChanged();
					}
				}
			} else if (mMenuType == CatalogMenuType.TAG) {
				mSelectedTagPos = pos;

				synchronized (mCatalogMenuAdapter) {
					mCatalogMenuAdapter.setSelectedPostion(pos);
					mCatalogMenuAdapter.notifyDataSetChanged();
				}
			}

			mActivity.onArticleSelected(cmb, mMenuType);
		}
	}

	public class BtnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mActivity.closePopWindow()) {
				return;
			}

			// The back arrow reads row 1, the first real category after the synthetic "All" row.
			// Row 1's parent, and that parent's parent, give the level to return to. A
			// list with only "All" cannot go back.
			if (v.getId() == R.id.iv_catalog_menu_back) {
				List<ProductMenuBean> listCMBs = mCatalogMenuAdapter
						.getListCatalogMenus();
				if (listCMBs == null) {
					return;
				} else if (listCMBs.size() <= 1) {
					return;
				}

				ProductMenuBean cmb = listCMBs.get(1);
				if (cmb == null) {
					return;
				}

				int nowParentId = cmb.parentId;
				ProductMenuBean parentCmb = getProductMenuBeanById(nowParentId);
				if (parentCmb == null) {
					return;
				}

				int parentParentId = parentCmb.parentId;
				// Rebuilds the grandparent level with All selected. Example: if row 1 has parentId
				// 7 and category 7 has parentId 0, the top level is shown again.
				initCatalogMenu(parentParentId, SELECTED_POS_DEFAULT, CatalogMenuType.CATEGORY);

				List<ProductMenuBean> listNowCMBs = mCatalogMenuAdapter
						.getListCatalogMenus();
				if (listNowCMBs == null) {
					return;
				}
				ProductMenuBean cmbSelected = listNowCMBs
						.get(SELECTED_POS_DEFAULT);
				if (cmbSelected == null) {
					return;
				}
				mSelectedCategory = cmbSelected;
				mActivity.onArticleSelected(cmbSelected, CatalogMenuType.CATEGORY);

			} else if (v.getId() == R.id.tv_catalog_menu_top_category) {
				// Does nothing while already in category mode; otherwise restores the level and
				// row saved in mSelectedCategory and mSelectedCategoryPos. If no category was ever
				// chosen, nothing is rebuilt or reported.
				if (mMenuType == CatalogMenuType.CATEGORY) {
					return;
				}

				initCatelogMenuStyle(CatalogMenuType.CATEGORY);
				mMenuType = CatalogMenuType.CATEGORY;

				mTvTitle.setText(R.string.category);

				if (mSelectedCategory != null) {
					int nowParentId = mSelectedCategory.parentId;
					initCatalogMenu(nowParentId, mSelectedCategoryPos,
							mMenuType);

					List<ProductMenuBean> listNowCMBs = mCatalogMenuAdapter
							.getListCatalogMenus();
					if (listNowCMBs == null || listNowCMBs.size() == 0) {
						listNowCMBs = new ArrayList<ProductMenuBean>();
					}

					ProductMenuBean cmbSelected = null;
					// The saved position may lie past the end of the rebuilt list; then, as for a
					// null row, an empty ProductMenuBean is reported.
					if (mSelectedCategoryPos < listNowCMBs.size()) {
						cmbSelected = listNowCMBs.get(mSelectedCategoryPos);
					}

					if (cmbSelected == null) {
						cmbSelected = new ProductMenuBean();
					}
					mActivity.onArticleSelected(cmbSelected, mMenuType);
				}
			} else if (v.getId() == R.id.tv_catalog_menu_top_tag) {
				// The Tag tab restores the top-level tag list at the saved tag row, with the same
				// fallback to an empty bean.
				if (mMenuType == CatalogMenuType.TAG) {
					return;
				}

				initCatelogMenuStyle(CatalogMenuType.TAG);
				mMenuType = CatalogMenuType.TAG;

				mTvTitle.setText(R.string.tag);

				initCatalogMenu(PARENT_ID_DEFAULT, mSelectedTagPos, mMenuType);

				List<ProductMenuBean> listCMBs = mCatalogMenuAdapter
						.getListCatalogMenus();
				if (listCMBs == null || listCMBs.size() == 0) {
					listCMBs = new ArrayList<ProductMenuBean>();
				}

				ProductMenuBean cmbSelected = null;
				if (mSelectedTagPos < listCMBs.size()) {
					cmbSelected = listCMBs.get(mSelectedTagPos);
				}
				if (cmbSelected == null) {
					cmbSelected = new ProductMenuBean();
				}

				mActivity.onArticleSelected(cmbSelected, mMenuType);
			}
		}
	}

	/**
	 * Resets texts from string resources after a language change. In category mode it also
	 * rebuilds the current level so the All and No category rows get the new strings; tag rows are
	 * not rebuilt.
	 */
	public void updateLang() {
		if (mMenuType == CatalogMenuType.CATEGORY) {
			mTvTitle.setText(R.string.category);
			synchronized (mCatalogMenuAdapter) {
				mCatalogMenuAdapter.setSelectedPostion(mSelectedCategoryPos);
				// Without a saved category, the old rows stay and are only redrawn.
				if (mSelectedCategory != null) {
					mCatalogMenuAdapter.setListCatalogMenus(getListCatalogMenus(
							mSelectedCategory.parentId));
				}

				mCatalogMenuAdapter.notifyDataSetChanged();
			}
		} else if (mMenuType == CatalogMenuType.TAG) {
			mTvTitle.setText(R.string.tag);
		}
		mTvCategory.setText(R.string.category);
		mTvTag.setText(R.string.tag);
	}
}
