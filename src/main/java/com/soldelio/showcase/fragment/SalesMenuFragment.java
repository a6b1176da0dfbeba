/*
 * Shows a category tree one level at a time as a side menu, with each row carrying a file count,
 * and passes the chosen row to the hosting MainTabActivity. initListView builds a level through
 * getSalesMenusByParentId. That level has an "all" row at index 0, then the child categories, and
 * at the top level a trailing "no category" row. Row clicks either descend into a category that
 * has children or select a row, and the back button climbs one level. In each case the shared
 * static ScUtils.listSalesCategorys is cleared and refilled, and its IDs are joined into
 * parentIdArea before onArticleSelected is called. init must run, from onActivityCreated, before
 * any public method, because those methods use the views and adapter it sets up.
 */
package com.soldelio.showcase.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.adapter.SalesMenuAdapter;
import com.soldelio.showcase.bean.LibCategoryBean;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.bean.SalesMenuBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.view.PullListView;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 侧边栏菜单Fragment.
 */
public class SalesMenuFragment extends Fragment {

	/**
	 * Parent ID 0 marks the top level, category ID 0 holds files with no category, and position 0
	 * is always the "all" row.
	 */
	private final int PARENT_ID_DEFAULT = 0, CATEGORY_ID_DEFAULT = 0, SELECTED_POS_DEFAULT = 0;
	private TextView mTvTitle;
	private Button btnBack;

	/**
	 * Index of the highlighted row in the current level; it is reset to 0 whenever the level
	 * changes.
	 */
	public int mSelectedPos = SELECTED_POS_DEFAULT;

	private SalesMenuAdapter mMenuAdapter;
	private PullListView mPullListView;
	private MainTabActivity mDelegate;
	private View mContentView;
	private Context mContext;

	public SalesMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sales_menu, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here because it needs getView() and getActivity(), and both are available by
		// this point.
		init();
	}

	private void init() {
		mContext = getActivity();
		// The host must be a MainTabActivity, otherwise this cast throws ClassCastException.
		mDelegate = (MainTabActivity) getActivity();
		mContentView = getView();

		mTvTitle = (TextView) mContentView.findViewById(R.id.tv_left_menu_title);
		btnBack = (Button) mContentView.findViewById(R.id.btn_left_menu_back);
		mPullListView = (PullListView) mContentView.findViewById(R.id.plv_left_menu);

		mMenuAdapter = new SalesMenuAdapter(mContext, R.layout.view_sales_menu_item);

		btnBack.setOnClickListener(new BackOnClick());
		mPullListView.setOnItemClickListener(new MenuItemClick());
		mPullListView.setAdapter(mMenuAdapter);
	}

	/**
	 * Rebuilds the current level so resource strings reload after a language change. The level is
	 * recovered from the parentID of row 0, the "all" row. If nothing has been loaded yet, only
	 * the title is reset.
	 */
	public void updateLang() {
		mTvTitle.setText(R.string.category);
		List<SalesMenuBean> listMenuBeans = mMenuAdapter.getListMenuBeans();
		if (listMenuBeans != null) {
			SalesMenuBean mbAll = mMenuAdapter.getListMenuBeans().get(0);
			int nowParentId = mbAll.category.getParentID();
			initListView(nowParentId, mSelectedPos);
		}
	}

	/**
	 * Sets the title to the default string or the parent's name, hides the back button at the top
	 * level, and replaces the adapter's rows.
	 */
	public void initListView(int parentId, int selectpos) {

		if (parentId == PARENT_ID_DEFAULT) {
			mTvTitle.setText(R.string.category);
		} else {
			LibCategoryBean lcb = ShowcaseDB.getCategoryById(parentId);
			mTvTitle.setText(lcb.getName());
		}
		if (parentId == PARENT_ID_DEFAULT) { // 主目录不显示返回键
			btnBack.setVisibility(View.INVISIBLE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}
		List<SalesMenuBean> lmb = getListMenuBean(parentId);
		// Selection, data and refresh happen under the same adapter lock as every other adapter
		// update in this class.
		synchronized (mMenuAdapter) {
			mMenuAdapter.setSelectPosition(selectpos);
			mMenuAdapter.setListMenuBean(lmb);
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * mapFileNum maps category ID to file count. Each row except "all", which is found by its
	 * display name, takes its count from the map. A parent row instead sums the map entries of the
	 * categories collected for it, and a leaf that is absent from the map gets 0. Row 0 then gets
	 * the total, so for leaves 3 and 5 with the map {3:2}, "all" becomes 2.
	 */
	public void updateLeftMenu(Map<Integer, Integer> mapFileNum) {
		List<SalesMenuBean> listMenuBeans = mMenuAdapter.getListMenuBeans();
		int allNum = 0;
		for (SalesMenuBean mb : listMenuBeans) {
			if (!mContext.getResources().getString(R.string.all).equals(mb.category.getName())) {
				if (mapFileNum.containsKey(mb.category.getId())) {
					mb.filesCount = mapFileNum.get(mb.category.getId());
				}
				if (mb.hasChild) {
					// Cleared so that the loop below reads only what the next call stores for this
					// row.
					ScUtils.listSalesCategorys = null;
					ScUtils.getListCatetoryBeans(mContext, mb.category.getId());
					mb.filesCount = 0; // 将其数目至0，防止起叠加作用
					for (LibCategoryBean lcb : ScUtils.listSalesCategorys) {
						if (mapFileNum.containsKey(lcb.getId())) {
							mb.filesCount += mapFileNum.get(lcb.getId());
						}
					}
				}
				// Stops an absent leaf from keeping a stale count; parent rows were already
				// recomputed above.
				if (!mapFileNum.containsKey(mb.category.getId()) && !mb.hasChild) {
					mb.filesCount = 0;
				}
				allNum += mb.filesCount;
			}
		}
		listMenuBeans.get(0).filesCount = allNum;
		synchronized (mMenuAdapter) {
			mMenuAdapter.setSelectPosition(mSelectedPos);
			mMenuAdapter.setListMenuBean(listMenuBeans);
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	private List<SalesMenuBean> getListMenuBean(int parentId) {
		List<SalesMenuBean> lmb = new ArrayList<SalesMenuBean>();
		lmb.addAll(getSalesMenusByParentId(parentId));
		return lmb;
	}

	/**
	 * 根据传递 ParentId 得到 menus
	 */
	private List<SalesMenuBean> getSalesMenusByParentId(int parentId) {
		// Any category whose ID appears in this list is marked as having children.
		List<Integer> listParentId = ShowcaseDB.getListCategoryParentId(); // 获取所有的父分类ID
		List<LibCategoryBean> listCategoryBean = ShowcaseDB.getListCategoryByParentId(parentId); // 获取该父分类下的分类
		int allFilesCount = 0;
		List<SalesMenuBean> listMenuBean = new ArrayList<SalesMenuBean>();
		for (LibCategoryBean category : listCategoryBean) {
			SalesMenuBean mb = new SalesMenuBean();
			mb.category = category;
			mb.filesCount = getSalesLibraryCount(category.getId());
			if (listParentId.contains(category.getId())) { // 判断是否为父菜单，否则为子菜单
				mb.hasChild = true;
			}
			allFilesCount += mb.filesCount;
			listMenuBean.add(mb);
		}
		// Only the top level gets a "no category" row. It has ID 0, counts the files stored under
		// category 0, and is appended last.
		if (parentId == PARENT_ID_DEFAULT) {
			// 无目录时
			SalesMenuBean mbNoCategory = new SalesMenuBean();
			mbNoCategory.category.setId(CATEGORY_ID_DEFAULT);
			mbNoCategory.category.setName(mContext.getResources().getString(R.string.no_category));
			mbNoCategory.category.setParentID(PARENT_ID_DEFAULT);
			mbNoCategory.hasChild = false;
			mbNoCategory.filesCount = getNoCategorySalesLibraryCount();
			allFilesCount += mbNoCategory.filesCount;
			listMenuBean.add(listMenuBean.size(), mbNoCategory);
		}

		// The "all" row gets no ID. Its parentID records the current level, which updateLang and
		// the click handlers read back. Its count is the sum of the rows below it, for example 4 +
		// 6 + 2 uncategorized = 12.
		SalesMenuBean mbAll = new SalesMenuBean();
		mbAll.category.setName(mContext.getResources().getString(R.string.all));
		mbAll.category.setParentID(parentId);
		mbAll.hasChild = false; // 设置为非父菜单
		mbAll.filesCount = allFilesCount;

		// Index 0 must stay the "all" row. BackOnClick also reads index 1 as a real category.
		listMenuBean.add(0, mbAll);
		return listMenuBean;
	}

	/**
	 * 根据传递的 ID 获取对应 Menu
	 */
	private SalesMenuBean getSalesMenuById(int id) {
		// Used by the back button to find the parent of the current level's parent.
		LibCategoryBean category = ShowcaseDB.getCategoryById(id);
		SalesMenuBean mb = new SalesMenuBean();
		mb.category = category;
		mb.hasChild = isThisMenuHasChild(category.getId());
		mb.filesCount = getSalesLibraryCount(category.getId());
		return mb;
	}

	private boolean isThisMenuHasChild(int parentId) {
		// A category has children when any category names it as its parent.
		List<LibCategoryBean> listMenuMode = ShowcaseDB.getListCategoryByParentId(parentId);
		if (listMenuMode.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 左边显示该分类（含所有子分类）文件的总数
	 */
	private int getSalesLibraryCount(int categoryId) {
		List<LibCategoryBean> categoryList = new ArrayList<LibCategoryBean>();
		List<LibCategoryBean> listLibCategoryBean = ShowcaseDB.getListCategoryByParentId(categoryId);

		while (listLibCategoryBean.size() > 0) {
			categoryList.addAll(listLibCategoryBean);
			String categoryIds = ScUtils.getCategoryIdArea(listLibCategoryBean);
			listLibCategoryBean = ShowcaseDB.getListCategoryByParentIds(categoryIds);
		}

		List<LibFileBean> list;
		if (categoryList.size() > 0) {
			String categoryIdArea = ScUtils.getCategoryIdArea(categoryList);
			list = ShowcaseDB.getListLibFileBean(categoryIdArea);
		} else {
			list = ShowcaseDB.getListLibFileBeans(categoryId);
		}
		return list.size();
	}

	private int getNoCategorySalesLibraryCount() {
		List<LibFileBean> list = ShowcaseDB.getListLibFileBeans(CATEGORY_ID_DEFAULT);
		return list.size();
	}

	/**
	 * Returns the row index last set by a click, or 0 after a level change.
	 */
	public int getSelectedPosition() {
		return mSelectedPos;
	}

	/**
	 * Resets to the "all" row without refreshing the adapter.
	 */
	public void initSelectPosition() {
		mSelectedPos = SELECTED_POS_DEFAULT;
	}

	private class BackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// If the host closed a popup, the click only dismisses it.
			if (mDelegate.closePopWindow()) {
				return;
			}
			if (mMenuAdapter.getListMenuBeans() != null) {
				mSelectedPos = SELECTED_POS_DEFAULT;

				// Row 1 is a real category whose parentID is the current level. That category's
				// own parentID is the level to return to: for children of 7, where 7's parent is
				// 2, the list switches to 2's children.
				SalesMenuBean mb = mMenuAdapter.getListMenuBeans().get(1);
				int nowParentId = mb.category.getParentID();

				SalesMenuBean parentMb = getSalesMenuById(nowParentId);
				int preParentId = parentMb.category.getParentID();

				initListView(preParentId, SELECTED_POS_DEFAULT);
				ScUtils.listSalesCategorys = null;
				ScUtils.getListCatetoryBeans(mContext, preParentId);

				// Read again, because initListView has replaced the list.
				SalesMenuBean mbAll = mMenuAdapter.getListMenuBeans().get(0);
				mbAll.parentIdArea = ScUtils.getCategoryIdArea(ScUtils.listSalesCategorys);

				mDelegate.onArticleSelected(mbAll);
			}
		}
	}

	private class MenuItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View item, int pos, long id) {
			if (mDelegate.closePopWindow()) { // 关闭了弹窗时不处理点击
				return;
			}

			// Cleared before either branch, so each branch rebuilds it from scratch.
			ScUtils.listSalesCategorys = null; // 链表置空数据

			SalesMenuBean mb = mMenuAdapter.getListMenuBeans().get(pos);

			// Descends into the category, selects its "all" row and sends that row with the IDs of
			// this category's collected subtree.
			if (mb.hasChild) { // 判断是否为父菜单，否则为子菜单
				Log.i("mb", "=======mb=====>>>>" + mb.filesCount);
				mSelectedPos = SELECTED_POS_DEFAULT;
				mTvTitle.setText(mb.category.getName());
				initListView(mb.category.getId(), SELECTED_POS_DEFAULT);
				ScUtils.getListCatetoryBeans(getActivity(), mb.category.getId());
				SalesMenuBean nowSelectMenuBean = mMenuAdapter.getListMenuBeans().get(SELECTED_POS_DEFAULT);
				nowSelectMenuBean.parentIdArea = ScUtils.getCategoryIdArea(ScUtils.listSalesCategorys);
				mDelegate.onArticleSelected(nowSelectMenuBean);
			} else {
				mSelectedPos = pos;
				synchronized (mMenuAdapter) {
					mMenuAdapter.setSelectPosition(pos);
					mMenuAdapter.notifyDataSetChanged();
				}
				// The row is matched by display name, so any category with this exact name takes
				// this branch. Its ID area holds only its own category.
				if (mContext.getResources().getString(R.string.no_category).equals(mb.category.getName())) {
					ScUtils.listSalesCategorys = new ArrayList<LibCategoryBean>();
					ScUtils.listSalesCategorys.add(mb.category);
					mb.parentIdArea = ScUtils.getCategoryIdArea(ScUtils.listSalesCategorys);
				} else {
					// 非无目录时
					int parentId = mb.category.getId();
					// For the "all" row, the current level's parent ID is used in place of the
					// row's own ID.
					if (mContext.getResources().getString(R.string.all).equals(mb.category.getName())) {
						parentId = mb.category.getParentID();
					}
					ScUtils.getListCatetoryBeans(getActivity(), parentId);
					ScUtils.listSalesCategorys.add(mb.category);
					mb.parentIdArea = ScUtils.getCategoryIdArea(ScUtils.listSalesCategorys);
				}

				mDelegate.onArticleSelected(mb);
			}
		}
	}
}
