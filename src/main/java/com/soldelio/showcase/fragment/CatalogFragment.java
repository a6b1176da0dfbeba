/*
 * Shows a product catalog grid for one menu, with a sort dropdown, a filter field whose matches
 * appear in a popup list, and a zoom control or fling that slides the host activity's main board
 * sideways to widen the grid. initCatalog stores the menu bean and type, then updateGridView loads
 * products through getListSpbs (ShowcaseDB query, per-item enrichment by ScUtils, optional
 * in-memory price sort) into CatalogAdapter. Both popups are built once on first use and
 * registered in the activity's mapPopWindow, and the click handlers act only when
 * mActivity.closePopWindow() returns false. canMoveToLeft and canMoveToRight form a two-state
 * switch that gates the slide animations and grid taps.
 */
package com.soldelio.showcase.fragment;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.soldelio.showcase.activity.CompareActivity;
import com.soldelio.showcase.activity.FavoriteActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.adapter.CatalogAdapter;
import com.soldelio.showcase.adapter.CatalogFilterAdapter;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductMenuBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.BoardSizeUtils;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.view.PullListView;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Must be hosted by MainTabActivity: init casts getActivity() to it and later code reads its
 * mainBoard, contentPanel, mapPopWindow, isShowLeftMenu and initProductMenuBean.
 */
public class CatalogFragment extends Fragment {
	private View contentView;
	private MainTabActivity mActivity;
	private GridView mGridView;
	private Button mBtnSort;
	private CatalogAdapter mCatalogAdapter;
	private CatalogFilterAdapter mCatalogFilterAdapter;
	private PullListView mPopListView;
	private EditText mEtFilter;
	private TextView mTvTitle;
	private ImageView mIvZoom, mIvShowFav, mIvShowCompare;
	public GestureDetector mGestureDetector;
	/**
	 * When idle exactly one of these two flags is true, starting with the board unslid; each slide
	 * clears its own flag at once and sets the other only in onAnimationEnd, so both are false
	 * while a slide runs.
	 */
	public boolean canMoveToLeft = true;
	public boolean canMoveToRight = false;
	private PopupWindow mFilterPopWindow;
	private PopupWindow mSortPopWindow;
	private ProductMenuBean mProductMenuBean;
	private int mMenuType;
	private int transDelta = 0;
	private Timer mTransTimer;
	private final int REFRESH_DELAY = 0;
	private final int REFRESH_TIME_TRANS = 1;
	/**
	 * Holds a string resource id that serves both as the sort key passed to ShowcaseDB and as the
	 * sort button's label in updateLang; only sort_by_price also triggers an in-memory sort in
	 * getListSpbs.
	 */
	private int mSortBy = R.string.sort_by_name;//初始排序默认按名称排序

	/**
	 * These stay null until the sort popup is first built, which is why updateLang checks each
	 * one.
	 */
	private TextView tvSortPopPrice;
	private TextView tvSortPopName;
	private TextView tvSortPopSku;

	/**
	 * INIT resets the grid to 4 columns; SORT leaves the current count, which is 5 while the board
	 * is slid left.
	 */
	public interface CatalogGvUpdateActive {
		int INIT = 1;
		int SORT = 6;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_catalog, null);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because init casts the attached activity and also
		// needs contentView from onCreateView.
		init();

	}

	private void init() {
		mActivity = (MainTabActivity) getActivity();
		mIvShowFav = (ImageView) contentView.findViewById(R.id.iv_catalog_show_fav);
		mIvShowCompare = (ImageView) contentView.findViewById(R.id.iv_catalog_show_compare);
		mBtnSort = (Button) contentView.findViewById(R.id.btn_catalog_sort);
		mBtnSort.setOnClickListener(new ViewClick());
		mEtFilter = (EditText) contentView.findViewById(R.id.et_catalog_filter);
		mEtFilter.addTextChangedListener(new TextChangeWatcher());
		mTvTitle = (TextView) contentView.findViewById(R.id.tv_catalog_title);
		mIvZoom = (ImageView) contentView.findViewById(R.id.iv_catalog_zoom);
		mIvZoom.setOnClickListener(new ViewClick());
		mGestureDetector = new GestureDetector(mActivity, new Gesture());
		mCatalogAdapter = new CatalogAdapter(mActivity, R.layout.view_catalog_details_item);
		mCatalogAdapter.setActivity(mActivity);

		mCatalogFilterAdapter = new CatalogFilterAdapter(mActivity, R.layout.view_catalog_filter_item);
		mCatalogFilterAdapter.setDelegate(this);

		mGridView = (GridView) contentView.findViewById(R.id.gv_catalog);
		mGridView.setSelector(R.drawable.transparent);
		// Returns the detector's result; since every Gesture callback returns false, touches
		// normally fall through to the grid's own scrolling and item clicks.
		mGridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		mGridView.setOnItemClickListener(new GridViewItemClick());
		mIvShowCompare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comparison screen only when ScUtils.mapSCB has entries; otherwise a
				// toast asks the user to add products first.
				if (ScUtils.mapSCB.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, CompareActivity.class);
					mActivity.startActivity(intent);
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.please_add_product_to_comparison), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mIvShowFav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ScUtils.mapSFB.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(mActivity, FavoriteActivity.class);
					mActivity.startActivity(intent);
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.please_add_product_to_favorite), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Falls back first to the activity's initial menu bean and then to a new empty bean, so
	 * mProductMenuBean is non-null afterwards. The current mSortBy is reused, so a sort chosen
	 * earlier survives a menu change. The title is blanked when the name equals the localized
	 * no_category string.
	 */
	public void initCatalog(ProductMenuBean cmb, int menuType) {

		if (cmb == null) {
			cmb = mActivity.initProductMenuBean;
		}
		if(cmb == null) {
			cmb = new ProductMenuBean();
		}

		mProductMenuBean = cmb;
		mMenuType = menuType;
		if (mActivity.getResources().getString(R.string.no_category).equals(cmb.name)) {
			mTvTitle.setText("");
		} else
			mTvTitle.setText(cmb.name);
		updateGridView(CatalogGvUpdateActive.INIT, menuType, mSortBy);
	}

	/**
	 * Reloads with the stored menu type and current sort, refreshing the grid after an order is
	 * saved.
	 */
	public void InitCatalogAfterOrderSaved() {
		updateGridView(CatalogGvUpdateActive.INIT, mMenuType, mSortBy);
	}

	/**
	 * The adapter is attached to the grid on the first call only; later calls just swap its list
	 * and notify.
	 */
	public void updateGridView(int gvActiveFlag, int menuType, int sortBy) {
		List<ProductBean> listSPBs = getListSpbs(menuType, sortBy, "", false);
		if (listSPBs != null) {
			synchronized (mCatalogAdapter) {
				mCatalogAdapter.setListProducts(listSPBs);
				if (mGridView.getAdapter() == null) {
					mGridView.setAdapter(mCatalogAdapter);
				}
				// Example: after animTransToLeft the grid has 5 columns; a SORT update keeps 5,
				// while an INIT update forces 4 even though the board is still slid.
				if (mGridView.getNumColumns() != 4 && gvActiveFlag == CatalogGvUpdateActive.INIT) {
					mGridView.setNumColumns(4);
				}
				mCatalogAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Queries ShowcaseDB with the stored menu bean, the given type and sort, the text currently in
	 * mEtFilter and the isDoFilter flag, then replaces each result with
	 * ScUtils.getProductWithAllInfo. Price order comes from Collections.sort, so it relies on
	 * ProductBean's natural ordering. A null query result yields an empty list, so the method
	 * never returns null.
	 */
	private List<ProductBean> getListSpbs(int menuType, int sortBy, String filter, boolean isDoFilter) {
		List<ProductBean> listSPBs = new ArrayList<ProductBean>();
		List<ProductBean> listInitSPBs = ShowcaseDB.getListProducts(mProductMenuBean, menuType, sortBy, mEtFilter.getText().toString(), isDoFilter);

		if (listInitSPBs != null) {
			for (ProductBean spb : listInitSPBs) {
				ProductBean spbAllInfo = ScUtils.getProductWithAllInfo(spb, menuType, mProductMenuBean);
				listSPBs.add(spbAllInfo);
			}

			if (sortBy == R.string.sort_by_price) {
				Collections.sort(listSPBs);
			}
			return listSPBs;
		}
		return listSPBs;

	}

	/**
	 * The popup is a fixed 400 by 350 pixels; the list view is bound to the filter adapter only
	 * the first time, and the popup itself is built once and reused.
	 */
	private PopupWindow makeFilterPopupWindow(View v) {
		View popView = mActivity.getLayoutInflater().inflate(R.layout.view_pop_catalog_filter, null);
		PopupWindow pWindow = new PopupWindow(mActivity);
		pWindow.setTouchable(true);
		pWindow.setWidth(400);
		pWindow.setHeight(350);
		pWindow.setContentView(popView);
		pWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.searchbox_bg));
		if (mPopListView == null) {
			mPopListView = (PullListView) popView.findViewById(R.id.plv_catalog_filter);
			mPopListView.setAdapter(mCatalogFilterAdapter);
		}
		return pWindow;
	}

	/**
	 * The filter adapter receives this fragment as its delegate; pos indexes its current filtered
	 * list, and the selected product together with that whole list goes to the activity before the
	 * filter popup closes.
	 */
	public void onArticleSelected(int pos) {
		List<ProductBean> listSPBs = mCatalogFilterAdapter.getListProducts();
		if (listSPBs != null) {
			ProductBean spb = listSPBs.get(pos);
			if (spb != null) {
				mActivity.onArticleSelected(spb, listSPBs);
				if (mFilterPopWindow != null) {
					mFilterPopWindow.dismiss();
				}
			}
		}
	}

	/**
	 * The width matches the anchor button's measured width and the height is fixed at 125 pixels.
	 * Each option sets the button label, stores mSortBy so later reloads keep it, reloads with
	 * SORT and dismisses the popup.
	 */
	private PopupWindow makeSortPopupWindow(View v) {
		View popView = mActivity.getLayoutInflater().inflate(R.layout.view_pop_catalog_sort, null);
		final PopupWindow pWindow = new PopupWindow(mActivity);
		pWindow.setTouchable(true);
		pWindow.setWidth(v.getMeasuredWidth());
		pWindow.setHeight(125);
		pWindow.setContentView(popView);
		pWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_pop_dropdown));
		pWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		tvSortPopName = ((TextView) popView.findViewById(R.id.tv_catalog_sort_by_name));
		tvSortPopSku = ((TextView) popView.findViewById(R.id.tv_catalog_sort_by_sku));
		tvSortPopPrice = ((TextView) popView.findViewById(R.id.tv_catalog_sort_by_price));

		tvSortPopName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnSort.setText(R.string.sort_by_name);
				mSortBy = R.string.sort_by_name;
				updateGridView(CatalogGvUpdateActive.SORT, mMenuType, R.string.sort_by_name);
				pWindow.dismiss();
			}
		});
		tvSortPopSku.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnSort.setText(R.string.sort_by_sku);
				mSortBy = R.string.sort_by_sku;
				updateGridView(CatalogGvUpdateActive.SORT, mMenuType, R.string.sort_by_sku);
				pWindow.dismiss();
			}
		});
		tvSortPopPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnSort.setText(R.string.sort_by_price);
				mSortBy = R.string.sort_by_price;
				updateGridView(CatalogGvUpdateActive.SORT, mMenuType, R.string.sort_by_price);
				pWindow.dismiss();
			}
		});
		return pWindow;
	}

	/**
	 * Widens mainBoard and contentPanel by initMenuWidth before sliding, so the grid fills the
	 * space the menu vacates. Example: mainWidth 1000 and initMenuWidth 200 give a board 1200 wide
	 * animated to x = -200 over 300 ms, with 5 grid columns. catalogMainWidth and catalogX record
	 * the new geometry in BoardSizeUtils.
	 */
	public void animTransToLeft() {
		if (canMoveToLeft) {
			canMoveToLeft = false;
			BoardSizeUtils.catalogMainWidth = BoardSizeUtils.initMenuWidth + BoardSizeUtils.mainWidth;
			BoardSizeUtils.catalogX = -BoardSizeUtils.initMenuWidth;

			FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) mActivity.mainBoard.getLayoutParams();
			flp.width = BoardSizeUtils.mainWidth + BoardSizeUtils.initMenuWidth;
			mActivity.mainBoard.setLayoutParams(flp);

			LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mActivity.contentPanel.getLayoutParams();
			rlp.width = BoardSizeUtils.initContentWidth + BoardSizeUtils.initMenuWidth;
			mActivity.contentPanel.setLayoutParams(rlp);

			mGridView.setNumColumns(5);
			mIvZoom.setImageResource(R.drawable.zoom_to_full);

			ObjectAnimator oa = ObjectAnimator.ofFloat(mActivity.mainBoard, "x", -BoardSizeUtils.initMenuWidth);
			oa.setInterpolator(new LinearInterpolator());
			oa.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Enabling the reverse slide only here blocks a second toggle while the board
					// is still moving.
					canMoveToRight = true;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			oa.setDuration(300);
			oa.start();

		}
	}

	/**
	 * Slides the board back to x = 0 with 4 columns; the widths stay widened during the slide and
	 * shrink only in onAnimationEnd, which also re-enables the left slide.
	 */
	public void animTransToRight() {
		if (canMoveToRight) {
			canMoveToRight = false;
			BoardSizeUtils.catalogMainWidth = BoardSizeUtils.mainWidth;
			BoardSizeUtils.catalogX = 0;

			mGridView.setNumColumns(4);
			mIvZoom.setImageResource(R.drawable.zoom_to_seperate);

			ObjectAnimator oa = ObjectAnimator.ofFloat(mActivity.mainBoard, "x", 0);
			oa.setInterpolator(new LinearInterpolator());
			oa.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// restore the original widths once the board has slid back
					FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) mActivity.mainBoard.getLayoutParams();
					flp.width = BoardSizeUtils.mainWidth;
					mActivity.mainBoard.setLayoutParams(flp);

					LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) mActivity.contentPanel.getLayoutParams();
					rlp.width = BoardSizeUtils.initContentWidth;
					mActivity.contentPanel.setLayoutParams(rlp);
					canMoveToLeft = true;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			oa.setDuration(300);
			oa.start();
		}
	}

	private class ViewClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The zoom and sort controls do nothing unless closePopWindow returns false.
			if (!mActivity.closePopWindow()) {
				if (v.getId() == R.id.iv_catalog_zoom) {
					// While a slide is running both flags are false, so a zoom click is ignored.
					if (canMoveToLeft) {
						animTransToLeft();
					} else if (canMoveToRight) {
						animTransToRight();
					}
				} else if (v.getId() == R.id.btn_catalog_sort) {
					if (mSortPopWindow == null) {
						mSortPopWindow = makeSortPopupWindow(v);
						// Registered under this key in the activity's map so closePopWindow can
						// reach it.
						mActivity.mapPopWindow.put("CATALOG_GRID_SORT", mSortPopWindow);
					}
					if (!mSortPopWindow.isShowing()) {
						int xOff = 0;
						int yOff = 0;
						mSortPopWindow.showAsDropDown(v, xOff, yOff);
					}
				}
			}
		}

	}

	private class GridViewItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			if (!mActivity.closePopWindow()) {
				// Taps are ignored while a slide animation runs, when both flags are false.
				if (canMoveToLeft || canMoveToRight) {
					List<ProductBean> listSPBs = mCatalogAdapter.getListProducts();
					if (listSPBs != null) {
						ProductBean spb = listSPBs.get(pos);
						if (spb != null) {
							mActivity.onArticleSelected(spb, listSPBs);
						}
					}
				}
			}
		}

	}

	private class TextChangeWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every text change rebuilds the filtered list; the popup is created on the first
			// change and reused afterwards.
			if (s != null) {
				if (mFilterPopWindow == null) {
					mFilterPopWindow = makeFilterPopupWindow(mEtFilter);
					mActivity.mapPopWindow.put("CATALOG_GRID_FILTER", mFilterPopWindow);
				}
				if (!mFilterPopWindow.isShowing()) {
					// Called before the filter popup opens, which is the only call here whose
					// result is ignored.
					mActivity.closePopWindow();
					int yOff = 0;
					// Centers the popup under the field: a 400-pixel popup over a 300-pixel field
					// gives xOff = -(400 - 300) / 2 = -50.
					int xOff = -(mFilterPopWindow.getWidth() - mEtFilter.getWidth()) / 2;
					mFilterPopWindow.showAsDropDown(mEtFilter, xOff, yOff);
				}
				if (mCatalogFilterAdapter != null) {
					// Unlike updateGridView this passes isDoFilter as true; the query text is read
					// from mEtFilter.
					List<ProductBean> filterListSpbs = getListSpbs(mMenuType, mSortBy, s.toString(), true);
					mCatalogFilterAdapter.setListCatalogMenus(filterListSpbs);
					mCatalogFilterAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	private class Gesture implements OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings slide the board only while the activity reports isShowLeftMenu.
			if (mActivity.isShowLeftMenu) {
				if (e1 != null && e2 != null) {
					float deltaX = e2.getX() - e1.getX();
					float deltaY = e2.getY() - e1.getY();
					// only clearly horizontal flings move the board
					if (Math.abs(deltaX / deltaY) <= 5) {
						return false;
					} else if (deltaX > 0) {
						animTransToRight();
					} else if (deltaX < 0) {
						animTransToLeft();
					}

					// The fling is always reported as unhandled, so the grid still receives the
					// motion.
					return false;
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	private Handler mHandler = new Handler();

	/**
	 * Reapplies localized text after a language switch. The title is reset only when the menu name
	 * is exactly "All" or "全部". The sort button label comes from the mSortBy resource id, and the
	 * sort popup's TextViews are updated only if that popup has been built.
	 */
	public void updateLang() {
		mEtFilter.setHint(R.string.name_sku_or_tag);
		if (mProductMenuBean != null) {
			if ("All".equals(mProductMenuBean.name) || "全部".equals(mProductMenuBean.name)) {
				mTvTitle.setText(R.string.all);
			}
		}
		mBtnSort.setText(mSortBy);
		if (tvSortPopPrice != null) {
			tvSortPopPrice.setText(R.string.sort_by_price);
		}
		if (tvSortPopName != null) {
			tvSortPopName.setText(R.string.sort_by_name);
		}
		if (tvSortPopSku != null) {
			tvSortPopSku.setText(R.string.sort_by_sku);
		}
	}
}
