/*
 * Shows the company's library files in a grid, with two sources: the cloud library and the local
 * collection. Each source keeps its own SalesFileterBean holding its search text, filter and sort,
 * so switching tabs restores that tab's choices. Tab taps, search typing, the filter and sort
 * popups, favoriting and deleting all edit the active bean and then call updateGridView, which
 * reloads files from ShowcaseDB and feeds SalesAdapter. Filter, search and tab changes also
 * recount files per category on a worker thread and post the counts to the activity's left menu.
 * The zoom button or a horizontal fling slides the activity's main board by the menu width, with
 * canMoveToLeft and canMoveToRight acting as a lock. initSalesLibrary(null) must run before any
 * non-null call, because only the null branch creates the two filter beans.
 */
package com.soldelio.showcase.fragment;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.adapter.SalesAdapter;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.DownloadBean;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.bean.LibFileUpdateBean;
import com.soldelio.showcase.bean.SalesFileterBean;
import com.soldelio.showcase.bean.SalesMenuBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.task.DownloadAsyncTask;
import com.soldelio.showcase.utils.BoardSizeUtils;
import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcase.utils.DateUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcasecn.dev.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment has no explicit constructor and gets its state only through init and
 * initSalesLibrary, so this lint check is suppressed for the class.
 */
@SuppressLint("ValidFragment")
public class SalesFragment extends Fragment {

	/**
	 * Set in init by casting getActivity(). It supplies the pop window registry, the left menu
	 * update, the board views that slide, and the layout inflater.
	 */
	private MainTabActivity mActivity;
	private SalesAdapter mSalesAdapter;// 适配器
	/**
	 * Null after a reset; otherwise the last menu entry passed to initSalesLibrary, whose
	 * parentIdArea scopes both filter beans.
	 */
	private SalesMenuBean mMenuBean;// 当前刷新界面数据的menu信息
	private ImageView mIvZoom;// 放大缩小按钮

	private RelativeLayout mRlShowSales;// 显示sales library
	private RelativeLayout mRlShowCollections;// 显示my collection
	private ImageView mIvRightDetailsShowSales;// sales bg image
	private ImageView mIvSalesBg;// sales library bg image
	private ImageView mIvRightDetailsShowCollection;// collections bg image
	private TextView mTvShowLibrarys;// show librarys
	private TextView mTvShowCollections;// show collections
	private EditText mEtRightDetailsInputTitleFilter;// input search
	private ImageView mIvRightDetailsShadow;// shadow bg
	/**
	 * True shows the cloud library and false the local collection. It picks which filter bean
	 * every refresh, text change and popup choice reads and writes.
	 */
	private boolean showClouds = true;// current file type is clouds
	private Button mBtnSortBy;// sort input
	private Button mBtnFilter;// filter input
	/**
	 * Holds a string resource id rather than text, so updateLang can set the button again in the
	 * new language. The popup handlers also compare against it to skip re-selecting the current
	 * option.
	 */
	private int mSortByString = R.string.sort_by_default;// used change language
	private int mFilterString = R.string.all;// used change language
	private PopupWindow mSortPopWindow;// sort pop
	private PopupWindow mFilterPopWindow;// filter pop
	private TextView tvSortPopDefault;
	private TextView tvSortPopTitle;
	private TextView tvSortPopType;
	private TextView tvSortPopDate;
	private TextView tvFilterPopAll;
	private TextView tvFilterPopNew;
	private TextView tvFilterPopMarked;
	private TextView tvFilterPopHideDownload;
	/**
	 * Kept apart from mLocalFilterBean so each tab keeps its own title search, filter and sort.
	 * Both beans are created only by initSalesLibrary(null).
	 */
	private SalesFileterBean mCloudsFileterBean;// caches of the clouds update filters
	private SalesFileterBean mLocalFilterBean;// caches of the local update filters
	/**
	 * Set by the item click listener and cleared by the delayed runnable in the grid touch
	 * listener. While it or itemLongClick is set, that runnable leaves shake mode on.
	 */
	private boolean itemClick;// itemClick true == KEEP the listene
	private boolean itemLongClick;
	public GridView mGridView;
	/**
	 * A Handler built with no arguments posts to the Looper of the thread that constructs the
	 * fragment. updateMenu uses it to get from its worker thread back to that thread.
	 */
	private Handler mHandler = new Handler();// to use the handler to post the ui operation from thread want
	private LinearLayout llTopBarSecond;
	private RelativeLayout rlTopBarFirst;

	private LayoutInflater mLayoutInflater;
	private View contentView;
	
	/**
	 * Reasons passed to updateGridView. SALES, COLLECTION, INPUT_TITLE and FILTER also trigger a
	 * per-category recount for the menu. Only INIT resets the grid to four columns.
	 */
	public static interface GvUpdateActive {
		public static final int INIT = 0x1;// 初始化状态
		public static final int SALES = 0x2;// 点击SALES LIBRARY
		public static final int COLLECTION = 0x3;// 点击MY COLLECTION
		public static final int INPUT_TITLE = 0x4;//搜索栏输入
		public static final int FILTER = 0x5;//过滤栏改变
		public static final int SORT = 0x6;//排序栏改变
		public static final int DOWNLOAD = 0x7;
	}
	public static interface PopActive {
		public static final int NONE = -39321;
		public static final int FILTER = 0x11;
		public static final int SORT = 0x22;
	}
	/**
	 * Tells doShowDetailOrPlayFile whether the tap hit the item body or its info icon, since the
	 * two lead to different actions.
	 */
	public static interface SalsClickPostion {
		public static final int ITEM = 0x1;
		public static final int IV_I = 0x2;
	}
	/**
	 * The values stored in LibFileBean's favorite field. The favorite button in the detail popup
	 * toggles between them.
	 */
	public static interface Fav {
		public static final int NO = 0x0;
		public static final int YES = 0x1;
	}
	/**
	 * At rest exactly one of the two move flags is true. Both are false while a slide animation
	 * runs, which blocks zoom, fling and item clicks until the animation ends.
	 */
	public boolean canMoveToLeft = true;//记录是否可以左移，默认true，不可右移
	public boolean canMoveToRight = false;//记录是否可以右移，默认false，不可左移
	private int transDelta = 0;
	private final int REFRESH_DELAY = 0;
	private final int REFRESH_TIME_TRANS = 1;
	private Timer mTransTimer;
	
	/**
	 * Fed by the grid's touch listener. Only its fling callback acts, sliding the board.
	 */
	public GestureDetector mGestureDetector;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because init looks up every widget through it and doShowFileDetail
		// centres the detail popup on it.
		contentView = inflater.inflate(R.layout.fragment_sales_library, null);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs the hosting MainTabActivity, so it runs here rather than in onCreateView.
		init();
	}

	private void init() {
		// Throws ClassCastException if the fragment is hosted by any other activity.
		this.mActivity = ((MainTabActivity) getActivity());
		mLayoutInflater = mActivity.getLayoutInflater();
		// casting view
		rlTopBarFirst = (RelativeLayout) contentView
				.findViewById(R.id.rl_right_details_top_first_bar);
		// Touching either top bar ends shake mode. Returning false lets the touch still reach the
		// bar's buttons.
		rlTopBarFirst.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopShake();
				return false;
			}
		});
		llTopBarSecond = (LinearLayout) contentView
				.findViewById(R.id.ll_right_details_top_second_bar);
		llTopBarSecond.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopShake();
				return false;
			}
		});
		mIvZoom = (ImageView) this.contentView
				.findViewById(R.id.iv_right_details_zoom);
		mRlShowSales = (RelativeLayout) this.contentView
				.findViewById(R.id.rl_right_details_show_sales);
		mRlShowCollections = (RelativeLayout) this.contentView
				.findViewById(R.id.rl_right_details_show_collection);
		mIvRightDetailsShowSales = (ImageView) this.contentView
				.findViewById(R.id.iv_right_details_show_sales);
		mIvRightDetailsShowCollection = (ImageView) this.contentView
				.findViewById(R.id.iv_right_details_show_collection);
		mTvShowLibrarys = (TextView) this.contentView
				.findViewById(R.id.tv_sales_show_librarys);
		mTvShowCollections = (TextView) this.contentView
				.findViewById(R.id.tv_sales_show_collections);
		mIvRightDetailsShadow = (ImageView) this.contentView
				.findViewById(R.id.iv_right_details_separator);
		mEtRightDetailsInputTitleFilter = (EditText) this.contentView
				.findViewById(R.id.et_right_details_title_filter);
		this.mIvSalesBg = (ImageView) this.contentView
				.findViewById(R.id.iv_sales_library_bg);
		mBtnSortBy = (Button) contentView
				.findViewById(R.id.btn_sales_details_sort);
		mBtnFilter = (Button) contentView
				.findViewById(R.id.btn_sales_details_filter);

		//创建SalesAdapter控制GridView显示
		mSalesAdapter = new SalesAdapter(mActivity,
				R.layout.view_right_details_item);
		this.mSalesAdapter.setDelegate(this);

		mGridView = (GridView) this.contentView
				.findViewById(R.id.gv_right_details);
		mGridView.setSelector(R.drawable.transparent);// 把点击分割线颜色改为透明
		// set image
		this.mIvSalesBg.setImageDrawable(DrawableUtils.getInstance()
				.getDrawableByInitName("background",
						FileConsts.SKIN_IMG_DIR_NAME));
		this.mIvRightDetailsShadow.setImageDrawable(DrawableUtils.getInstance()
				.getDrawableByInitName("bg-Shadow",
						FileConsts.SKIN_IMG_DIR_NAME));

		// set listener
		mGridView.setOnItemClickListener(new GridViewItemClick());
		mGridView.setOnItemLongClickListener(new GridViewItemLongClick());
		// Each view gets its own SalesViewClick, but all of them dispatch on the view id, so one
		// instance would behave the same.
		mIvZoom.setOnClickListener(new SalesViewClick());// 给放大缩小添加监听事件
		mRlShowSales.setOnClickListener(new SalesViewClick());// 点击sales library 显示text
		mRlShowCollections.setOnClickListener(new SalesViewClick());

		mEtRightDetailsInputTitleFilter
				.addTextChangedListener(new TextChangeWatcher());// 输入监听
		// Focusing the search box ends shake mode, so typing never happens while items shake.
		mEtRightDetailsInputTitleFilter
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// 停止掉阴影效果
						stopShake();
					}
				});

		mBtnSortBy.setOnClickListener(new SalesViewClick());// 点击sort 弹出过滤POP框
		mBtnFilter.setOnClickListener(new SalesViewClick());// 同上

		mGestureDetector = new GestureDetector(mActivity, new Gesture());
		// 给整个mGridView设置touch监听事件
		this.mGridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Running the check 200 ms after ACTION_UP gives the item click and long-click
					// listeners of the same gesture time to set their flags. A release over empty
					// grid space with shake on turns shake off; a release after an item tap or
					// long press keeps it.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!itemLongClick ){
								if(!itemClick && mSalesAdapter.getShowItemShake()){
									stopShake();
								}
							}
							// Both flags are cleared once read, so the next gesture starts with
							// neither set.
							if(itemLongClick || itemClick ){
								itemLongClick = false;
								itemClick = false;
							}
						}
					}, 200);
					break;

				default:
					break;
				}
				
				// Every Gesture callback returns false, so the grid's own scrolling and item
				// clicks still run after the detector sees the event.
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Re-applies every visible label from resource ids after a language change. The popup rows are
	 * null until their popup is first built, so each is checked first.
	 */
	public void updateLang() {
		mTvShowLibrarys.setText(R.string.right_details_top_bar_sales);
		mTvShowCollections.setText(R.string.right_details_top_bar_collection);
		mEtRightDetailsInputTitleFilter.setHint(R.string.input_title);

		mBtnSortBy.setText(mSortByString);
		mBtnFilter.setText(mFilterString);
		// Lets the adapter redraw its items in the new language.
		mSalesAdapter.notifyDataSetChanged();

		if (null != tvFilterPopAll) {
			tvFilterPopAll.setText(R.string.all);
		}
		if (null != tvFilterPopHideDownload) {
			tvFilterPopHideDownload.setText(R.string.hide_downloaded);
		}
		if (null != tvFilterPopMarked) {
			tvFilterPopMarked.setText(R.string.favorites_filter);
		}
		if (null != tvFilterPopNew) {
			tvFilterPopNew.setText(R.string.new_one);
		}
		if (null != tvSortPopDate) {
			tvSortPopDate.setText(R.string.sort_by_date);
		}
		if (null != tvSortPopDefault) {
			tvSortPopDefault.setText(R.string.sort_by_default);
		}
		if (null != tvSortPopTitle) {
			tvSortPopTitle.setText(R.string.sort_by_title);
		}
		if (null != tvSortPopType) {
			tvSortPopType.setText(R.string.sort_by_type);
		}
	}

	/**
	 * A null menu resets to the cloud tab with fresh filter beans, the "all" filter and default
	 * sort. A non-null menu scopes both beans to its parentIdArea. Both paths end with an INIT
	 * refresh, except when the area is unchanged.
	 */
	public void initSalesLibrary(SalesMenuBean mb) {
		this.mMenuBean = mb;
		if(this.mMenuBean == null){
			this.showClouds = true;
			setShowingSelected();//显示选中背景
			this.mCloudsFileterBean = new SalesFileterBean();
			this.mLocalFilterBean = new SalesFileterBean();
			mFilterString = R.string.all;
			mSortByString = R.string.sort_by_default;
			mBtnFilter.setText(mFilterString);
			mBtnSortBy.setText(mSortByString);
		}
		else{
			// Selecting the same area again returns early, with no refresh and no menu recount.
			if(mCloudsFileterBean.categoryIdArea.equals(mb.parentIdArea))return;
			this.mCloudsFileterBean.categoryIdArea = mb.parentIdArea;
			this.mLocalFilterBean.categoryIdArea = mb.parentIdArea;
			// The category name is compared with the localized text of R.string.all. The init area
			// is recorded only when the stored name matches the string of the current language.
			if(mActivity.getResources().getString(R.string.all).equals(this.mMenuBean.category.getName())){//获取的是国际化的字库内容
				mCloudsFileterBean.categoryInitIdArea = mb.parentIdArea;
				this.mLocalFilterBean.categoryInitIdArea = mb.parentIdArea;
			}
		}
		
		this.updateGridView(GvUpdateActive.INIT);
	}
	
	/**
	 * Restores the cloud bean's search text, filter and sort into the widgets, then refreshes for
	 * the cloud library.
	 */
	private void doShowSalesLibrary() {
		// 是否有popWindow已经打开了，如果打开了，关闭它之后什么动作也不做
		if (mActivity.closePopWindow())
			return;

		if (mSalesAdapter.getShowItemShake()) {
			stopShake();
		}
		// Must be set before setText below. setText fires TextChangeWatcher, which writes the text
		// into whichever bean showClouds selects and refreshes the grid once before the SALES
		// refresh.
		showClouds = true;
		mEtRightDetailsInputTitleFilter.setText(mCloudsFileterBean.titleLike);
		mBtnFilter.setText(mCloudsFileterBean.filter);
		mBtnSortBy.setText(mCloudsFileterBean.sortBy);
		mFilterString = mCloudsFileterBean.filter;
		mSortByString = mCloudsFileterBean.sortBy;
		// The hide-downloaded row exists only in the cloud view. The popup shrinks from 165 to 125
		// pixels when the row is gone. The row and the popup are created together in
		// makeFilterPopupWindow, so a non-null row means the popup exists.
		if (null != tvFilterPopHideDownload) {
			tvFilterPopHideDownload.setVisibility(View.VISIBLE);
			mFilterPopWindow.setHeight(165);
		}
		setShowingSelected();// 显示选中背景
		this.updateGridView(GvUpdateActive.SALES);// 刷新界面
	}

	/**
	 * Mirrors doShowSalesLibrary for the local collection. showClouds is cleared before setText so
	 * the watcher writes into the local bean.
	 */
	private void doShowMyCollection() {
		if (mActivity.closePopWindow())
			return;

		if (mSalesAdapter.getShowItemShake()) {
			stopShake();
		}
		showClouds = false;
		mEtRightDetailsInputTitleFilter.setText(mLocalFilterBean.titleLike);
		mBtnFilter.setText(mLocalFilterBean.filter);
		mBtnSortBy.setText(mLocalFilterBean.sortBy);
		mFilterString = mLocalFilterBean.filter;
		mSortByString = mLocalFilterBean.sortBy;
		if (null != tvFilterPopHideDownload) {
			tvFilterPopHideDownload.setVisibility(View.GONE);
			mFilterPopWindow.setHeight(125);
		}
		setShowingSelected();
		updateGridView(GvUpdateActive.COLLECTION);
	}

	// 设置显示SalesLibrary 或者 mutilCollection
	private void setShowingSelected() {
		// Moves the selected-tab background to whichever tab showClouds names and clears it from
		// the other.
		if (showClouds) {
			mIvRightDetailsShowCollection.setImageDrawable(null);
			mIvRightDetailsShowSales.setImageResource(R.drawable.bg_btn_seletected);
		} else {
			mIvRightDetailsShowCollection
					.setImageResource(R.drawable.bg_btn_seletected);
			mIvRightDetailsShowSales.setImageDrawable(null);
		}
	}

	/**
	 * 按当前filterbean刷新adapter数据，必要时更新menu文件数目
	 */
	public void updateGridView(final int gvActiveFlag) {
		Map<Integer, LibFileUpdateBean> mapLibFileUpdateBeans = null;
		//缓存过滤器
		SalesFileterBean sfb = this.showClouds ? mCloudsFileterBean
				: mLocalFilterBean;

		// The update map is read fresh from the database on each refresh and also published in
		// ScUtils' static field.
		mapLibFileUpdateBeans = ShowcaseDB.getMapLibFileUpdateBeans();
		ScUtils.mapLibFileUpdateBeans = mapLibFileUpdateBeans;
		// 获得new file id
		Set<String> newFileIdsSet = (Set<String>) PreferenceHelper
				.getFromSharedPreferences(ShowcaseApp.LoginInfo.COMPANY_ID
						+ "&" + "NEW_FILES", Set.class.getName());
		// 获得当前menuid下所有的文件
		List<LibFileBean> listLibFileBeans = ShowcaseDB.getListLibFileBean(sfb,
				showClouds, mapLibFileUpdateBeans, newFileIdsSet);
		// Position i in this list describes file i in listLibFileBeans. Item clicks and the detail
		// popup rely on that by indexing both lists with the same pos.
		List<DownloadBean> listDownloadBeans = getListDownloadBeans(listLibFileBeans);

		// 如果是来自Sales、Collection、搜索输入或者Filter则updateMenu
		if (gvActiveFlag == GvUpdateActive.SALES
				|| gvActiveFlag == GvUpdateActive.INPUT_TITLE
				|| gvActiveFlag == GvUpdateActive.COLLECTION
				|| gvActiveFlag == GvUpdateActive.FILTER) {
			updateMenu(gvActiveFlag,mapLibFileUpdateBeans, newFileIdsSet);
		}

		// Uses the same lock as showShake, stopShake and downloadFiles when they change adapter
		// state.
		synchronized (this.mSalesAdapter) {
			mSalesAdapter.setShowClouds(this.showClouds);// 设置拉取数据类型==>在线库/本地库
			mSalesAdapter.setListLibFileBean(listLibFileBeans);// 设置文件数据
			mSalesAdapter.setListDownloadBean(listDownloadBeans);// 设置文件对应下载信息
			mSalesAdapter.setMapLibFileUpdateBeans(mapLibFileUpdateBeans);// 设置是否需要更新
			mSalesAdapter.setNewFileIdsSet(newFileIdsSet);// 设置new fileid
			// The adapter is attached on the first refresh only; later refreshes just swap its
			// data.
			if (null == this.mGridView.getAdapter()) {
				this.mGridView.setAdapter(mSalesAdapter);// 是否初始化
			}
			// 初始化时设置列数
			if (this.mGridView.getNumColumns() != 4
					&& gvActiveFlag == GvUpdateActive.INIT) {
				this.mGridView.setNumColumns(4);// 默认四列
			}
			this.mSalesAdapter.notifyDataSetChanged();// 刷新adapter
		}

	}

	/**
	 * 更新Menu上文件数
	 */
	@SuppressLint("UseSparseArrays")
	private void updateMenu(final int gvActiveFlag,
			final Map<Integer, LibFileUpdateBean> mapLibFileUpdateBeans,
			final Set<String> newFileIdsSet) {
		// The count query runs on a new thread. Its bean copies the active filter and title but
		// fixes sort to title and leaves category fields at new-bean defaults, so counts span
		// every category rather than the grid's area. The gvActiveFlag argument is not read.
		new Thread() {
			@Override
			public void run() {
				SalesFileterBean sfb = null;
				SalesFileterBean nowSfb = showClouds ? mCloudsFileterBean
						: mLocalFilterBean;
				sfb = new SalesFileterBean();
				sfb.sortBy = R.string.sort_by_title;
				sfb.filter = nowSfb.filter;
				sfb.titleLike = nowSfb.titleLike;
				List<LibFileBean> listLfb = ShowcaseDB.getListLibFileBean(sfb,
						showClouds, mapLibFileUpdateBeans, newFileIdsSet);
				// 每个category的文件数
				Map<Integer, Integer> mapFileNum = new HashMap<Integer, Integer>();
				for (LibFileBean lfb : listLfb) {
					if (mapFileNum.containsKey(lfb.getCategoryID())) {
						int savedNum = mapFileNum.get(lfb
								.getCategoryID());
						savedNum++;
						mapFileNum.put(lfb.getCategoryID(), savedNum);
					} else {
						mapFileNum.put(lfb.getCategoryID(), 1);
					}
				}
				final Map<Integer, Integer> tempMapFileNum = mapFileNum;
				// Posted back through mHandler because updateLeftMenu changes the activity's
				// views.
				mHandler.post(new Runnable() {
					public void run() {
						mActivity.updateLeftMenu(tempMapFileNum);
					}
				});
			}
		}.start();
	}

	/**
	 * 用户在在线库点击查看或播放
	 */
	public void doShowDetailOrPlayFile(final View view, final int pos,int clickPostion) {
		List<LibFileBean> listLfb = this.mSalesAdapter.getListLibFileBeans();
		if (null != listLfb) {
			final LibFileBean lfb = listLfb.get(pos);
			if (!lfb.isDownload) {
				// A file not yet marked downloaded is checked on disk. A positive result stays in
				// the bean, so later taps skip the check.
				lfb.isDownload = FileUtils.checkFileExistingByType(
						lfb.getFileName(), lfb.getType());
			}
			if (lfb.isDownload) {
				if (lfb.isUpdate) {
					if(clickPostion == SalsClickPostion.IV_I)doShowFileDetail(view, pos);//update 点击i框执行detail
					else if(clickPostion == SalsClickPostion.ITEM){//update 点击item执行alert会话框
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						// Not cancelable, so the dialog closes only through one of its two
						// buttons.
						builder.setCancelable(false);
						builder.setTitle(R.string.file_content_update).setMessage(R.string.has_update)
								.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// pos indexes the download list too, because
												// updateGridView builds it in the same order as the
												// file list.
												downloadFiles(mSalesAdapter.getListDownLoadBeans()
																.get(pos));
											}
										}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Cancelling the update still plays the copy already
												// on disk.
												ScUtils.doPlay(mActivity, lfb);
											}
										}).show();
					}
				} else {
					//不需要update 点击i框执行detail
					if(clickPostion == SalsClickPostion.IV_I)doShowFileDetail(view, pos);
					else if (clickPostion == SalsClickPostion.ITEM) //点击item执行play
						ScUtils.doPlay(mActivity, lfb);
				}
			} else {
				//未下载时点击item执行detail
				if(clickPostion == SalsClickPostion.ITEM)doShowFileDetail(view, pos);
			}
		}
	}

	/**
	 * 弹出文件详情
	 */
	public void doShowFileDetail(View view, int pos) {
		// 每次pop时都新建
		PopupWindow pWindow = popFileDetailWindow(// 传递file list中位置
		        view, this.mSalesAdapter.getListLibFileBeans().get(pos),
				this.mSalesAdapter.getListDownLoadBeans().get(pos));
		pWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 执行过滤操作
	 */
	private void doFilter(final View v) {
		// 是否有popWindow已经打开了，如果打开了，关闭它之后什么动作也不做
		if (mActivity.closePopWindow())
			return;

		if (mSalesAdapter.getShowItemShake()) {
			stopShake();
		}

		// Built lazily on first use and stored in the activity's mapPopWindow under
		// "SALES_GRID_FILTER". Later calls reuse it.
		if (null == mFilterPopWindow) {
			mFilterPopWindow = makeFilterPopupWindow(v);
			mActivity.mapPopWindow.put("SALES_GRID_FILTER", mFilterPopWindow);
		}
		if (!mFilterPopWindow.isShowing()) {
			int yOff = 0;
			int xOff = 0;
			// Shown directly below the filter button with no offset; a popup that is already
			// showing is left alone.
			mFilterPopWindow.showAsDropDown(v, xOff, yOff);
		}
	}

	/**
	 * 执行排序操作
	 */
	private void doSort(final View v) {
		if (mActivity.closePopWindow())
			return;

		if (mSalesAdapter.getShowItemShake()) {
			stopShake();
		}

		// Same lazy build and registration as the filter popup, under "SALES_GRID_SORT".
		if (null == mSortPopWindow) {
			mSortPopWindow = makeSortPopupWindow(v);
			mActivity.mapPopWindow.put("SALES_GRID_SORT", mSortPopWindow);
		}
		if (!mSortPopWindow.isShowing()) {
			int yOff = 0;
			int xOff = 0;
			mSortPopWindow.showAsDropDown(v, xOff, yOff);
		}
	}

	/**
	 * 执行放大缩小操作
	 */
	private void doZoom() {
		if (mActivity.closePopWindow())
			return;

		if (mSalesAdapter.getShowItemShake()) {
			stopShake();
		}

		// If neither move flag is set, a slide is running and the tap does nothing.
		if (canMoveToLeft) {
			animTransToLeft();
		} else if (canMoveToRight) {
			animTransToRight();
		}
	}

	/**
	 * 添加filter 数据源 处理FilterClickListener事件
	 */
	private PopupWindow makeFilterPopupWindow(final View v) {
		// 流程：1.获取LayoutInflater对象；2.pop对象；3.设置宽、高、背景、内容...
		final View popView = mActivity.getLayoutInflater().inflate(
				R.layout.view_pop_filter, null);
		// Width matches the anchor button's measured width. Height is 165 pixels with four rows
		// and 125 when the local view hides the hide-downloaded row.
		final PopupWindow pWindow = new PopupWindow(mActivity);// 获取到pop对象
		pWindow.setTouchable(true);
		pWindow.setWidth(v.getMeasuredWidth());
		pWindow.setHeight(165);
		pWindow.setContentView(popView);
		pWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(
				R.drawable.bg_pop_dropdown));

		tvFilterPopAll = (TextView) popView.findViewById(R.id.tv_filter_all);
		tvFilterPopNew = (TextView) popView.findViewById(R.id.tv_filter_new);
		tvFilterPopMarked = (TextView) popView.findViewById(R.id.tv_filter_marked);
		tvFilterPopHideDownload = (TextView) popView.findViewById(R.id.tv_filter_hide_downloaded);
		if(showClouds){
			tvFilterPopHideDownload.setVisibility(View.VISIBLE);
		}else{
			tvFilterPopHideDownload.setVisibility(View.GONE);
			pWindow.setHeight(125);
		}
		tvFilterPopAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing the option already in effect does nothing and leaves the popup open.
				// Otherwise the active tab's bean is updated, the grid is refreshed with a menu
				// recount, and the button label and popup are updated.
				if (mFilterString != R.string.all) {
					if (showClouds) {
						mCloudsFileterBean.filter = R.string.all;
					} else {
						mLocalFilterBean.filter = R.string.all;
					}
					updateGridView(GvUpdateActive.FILTER);

					mFilterString = R.string.all;
					mBtnFilter.setText(R.string.all);
					pWindow.dismiss();
				}
			}
		});
		tvFilterPopNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilterString != R.string.new_one) {
					if (showClouds) {
						mCloudsFileterBean.filter = R.string.new_one;
					} else {
						mLocalFilterBean.filter = R.string.new_one;
					}
					updateGridView(GvUpdateActive.FILTER);

					mFilterString = R.string.new_one;
					mBtnFilter.setText(R.string.new_one);
					pWindow.dismiss();
				}
			}
		});
		tvFilterPopMarked.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking favorites limits the grid to marked files. The FILTER refresh also
				// recounts the left menu under that filter.
				if (mFilterString != R.string.favorites_filter) {
					if (showClouds) {
						mCloudsFileterBean.filter = R.string.favorites_filter;
					} else {
						mLocalFilterBean.filter = R.string.favorites_filter;
					}
					updateGridView(GvUpdateActive.FILTER);

					mFilterString = R.string.favorites_filter;
					mBtnFilter.setText(R.string.favorites_filter);
					pWindow.dismiss();
				}
			}
		});
		tvFilterPopHideDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only reachable in the cloud view, because the row is hidden in the local one.
				if (mFilterString != R.string.hide_downloaded) {
					if (showClouds) {
						mCloudsFileterBean.filter = R.string.hide_downloaded;
					} else {
						mLocalFilterBean.filter = R.string.hide_downloaded;
					}
					updateGridView(GvUpdateActive.FILTER);
					mFilterString = R.string.hide_downloaded;
					mBtnFilter.setText(R.string.hide_downloaded);
					pWindow.dismiss();
				}
			}
		});
		return pWindow;
	}

	/**
	 * Built like the filter popup, with four fixed rows and a height of 165.
	 */
	private PopupWindow makeSortPopupWindow(final View v) {
		// 流程：1.获取LayoutInflater对象；2.pop对象；3.设置宽、高、背景、内容...
		final View popView = mActivity.getLayoutInflater().inflate(
				R.layout.view_pop_sort, null);
		final PopupWindow pWindow = new PopupWindow(mActivity);// 获取到pop对象
		pWindow.setTouchable(true);
		pWindow.setWidth(v.getMeasuredWidth());// 设置宽/高
		pWindow.setHeight(165);
		pWindow.setContentView(popView);// 设置pop加载内容
		pWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(
				R.drawable.bg_pop_dropdown));// 设置背景

		tvSortPopDefault = (TextView) popView.findViewById(R.id.tv_sort_by_default);
		tvSortPopTitle = (TextView) popView.findViewById(R.id.tv_sort_by_title);
		tvSortPopDate = (TextView) popView.findViewById(R.id.tv_sort_by_date);
		tvSortPopType = (TextView) popView.findViewById(R.id.tv_sort_by_type);
		tvSortPopDefault.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sort choices refresh with SORT, which reloads the grid but does not recount the
				// menu. The popup stays open if the chosen sort is already current.
				if (mSortByString != R.string.sort_by_default) {
					if (showClouds) {
						mCloudsFileterBean.sortBy = R.string.sort_by_default;
					} else {
						mLocalFilterBean.sortBy = R.string.sort_by_default;
					}
					updateGridView(GvUpdateActive.SORT);

					mSortByString = R.string.sort_by_default;
					mBtnSortBy.setText(R.string.sort_by_default);
					pWindow.dismiss();
				}
			}
		});
		tvSortPopTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSortByString != R.string.sort_by_title) {
					if (showClouds) {
						mCloudsFileterBean.sortBy = R.string.sort_by_title;
					} else {
						mLocalFilterBean.sortBy = R.string.sort_by_title;
					}
					updateGridView(GvUpdateActive.SORT);

					mSortByString = R.string.sort_by_title;
					mBtnSortBy.setText(R.string.sort_by_title);
					pWindow.dismiss();
				}
			}
		});
		tvSortPopDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSortByString != R.string.sort_by_date) {
					if (showClouds) {
						mCloudsFileterBean.sortBy = R.string.sort_by_date;
					} else {
						mLocalFilterBean.sortBy = R.string.sort_by_date;
					}
					updateGridView(GvUpdateActive.SORT);
					mSortByString = R.string.sort_by_date;
					mBtnSortBy.setText(R.string.sort_by_date);
					pWindow.dismiss();
				}
			}
		});
		tvSortPopType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSortByString != R.string.sort_by_type) {
					if (showClouds) {
						mCloudsFileterBean.sortBy = R.string.sort_by_type;
					} else {
						mLocalFilterBean.sortBy = R.string.sort_by_type;
					}
					updateGridView(GvUpdateActive.SORT);
					mSortByString = R.string.sort_by_type;
					mBtnSortBy.setText(R.string.sort_by_type);
					pWindow.dismiss();
				}
			}
		});
		return pWindow;
	}

	/**
	 * 创建文件详情弹出框
	 */
	private PopupWindow popFileDetailWindow(View view,
			final LibFileBean lfb, final DownloadBean dlb) {
		// 流程：1.获取LayoutInflater对象；2.pop对象；3.设置宽、高、背景、内容...
		View contentView = mLayoutInflater.inflate(
				R.layout.view_file_detail_pop, null);// 获取到Layout

		// 设置封面图片
		String coverImage = lfb.getCorverImage();
		// Derives the cover lookup name by removing ".png" and ".jpg" and encoding spaces. "Spring
		// Promo.jpg" becomes "Spring%20Promo".
		String coverImageName = coverImage.replace(".png", "")
				.replace(".jpg", "").replace(" ", "%20");// 3d cover url fmt
		ImageView ivCover = (ImageView) contentView
				.findViewById(R.id.iv_left_details_cover);
		ivCover.setImageDrawable(DrawableUtils.getInstance()
				.getDrawableByInitName(coverImageName,
						FileConsts.LIBRARY_IMG_DIR_NAME));

		// set desc
		TextView tvDesc = (TextView) contentView
				.findViewById(R.id.tv_below_details_desc);
		String descStr = lfb.getDescription();
		// A blank description falls back to the localized no-description text.
		if (StringUtils.isBlank(descStr)) {
			descStr = mActivity.getResources()
					.getString(R.string.no_description);
		}
		tvDesc.setText(descStr);
		RelativeLayout contentContainer = (RelativeLayout) contentView
				.findViewById(R.id.contentContainer);
		// 拦截点击，避免点击内容区域时关闭弹出框
		contentContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// set title
		TextView tvTitle = (TextView) contentView
				.findViewById(R.id.tv_left_details_title);
		String titleStr = lfb.getTitle();
		tvTitle.setText(titleStr);

		// set info
		TextView tvInfo = (TextView) contentView
				.findViewById(R.id.tv_left_details_info);
		TextView tvPeriod = (TextView) contentView
				.findViewById(R.id.tv_left_details_period);
		String infoStr = lfb.getInfo();
		if (StringUtils.isNotBlank(infoStr)) {
			// An info value such as "Brochure,2 weeks" splits into an info line and a visible
			// period line. With any other part count, such as "A" or "A,B,C", only the first part
			// is shown and the period is hidden. Blank info leaves both views as inflated.
			String[] info = infoStr.split(",");
			if (info.length == 2) {
				tvInfo.setText(info[0]);
				tvPeriod.setText(info[1]);
				tvPeriod.setVisibility(View.VISIBLE);
			} else {
				tvInfo.setText(info[0]);
				tvPeriod.setVisibility(View.INVISIBLE);
			}
		}

		// set date
		TextView tvDate = (TextView) contentView
				.findViewById(R.id.tv_left_details_date);
		tvDate.setText(DateUtils.dateToString(lfb.getDate()));

		// set btn
		final Button btnFunction = (Button) contentView
				.findViewById(R.id.btn_file_function);
		String fileType = lfb.getType();
		// Not downloaded gives download. Downloaded with an update gives update. A downloaded
		// video with no update gives play, and any other downloaded file gives view.
		int btnText = R.string.view;
		if (lfb.isDownload) {
			if (lfb.isUpdate) {
				btnText = R.string.update;
			} else {
				if (FileConsts.ServerFileType.FILE_VIDEO
						.equalsIgnoreCase(fileType)) {
					btnText = R.string.play;
				}
			}
		} else {
			btnText = R.string.download;
		}
		btnFunction.setText(btnText);
		// The label's resource id is kept as the tag so the click handler can tell which action
		// the button stands for.
		btnFunction.setTag(btnText);

		DisplayMetrics dm = mLayoutInflater.getContext().getResources()
				.getDisplayMetrics();
		final PopupWindow pWindow = new PopupWindow(mLayoutInflater.getContext());

		pWindow.setTouchable(true);
		// The popup covers the whole screen. Its root dismisses it on click, while
		// contentContainer swallows clicks, so only taps outside the content area close it.
		pWindow.setWidth(dm.widthPixels);// 设置宽/高
		pWindow.setHeight(dm.heightPixels);
		pWindow.setContentView(contentView);
		pWindow.setBackgroundDrawable(null);// 设置背景
		pWindow.setOutsideTouchable(true);
		//点击查看详细窗口时候，点击空白处，关闭弹出框
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pWindow.dismiss();
			}
		});

		btnFunction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Download and update both start downloadFiles. View and play both open the file
				// through ScUtils.doPlay. The popup closes in every case.
				int btnText = (Integer) v.getTag();
				if (btnText == R.string.download
						|| btnText == R.string.update) {
					downloadFiles(dlb);
				} else {
					ScUtils.doPlay(mActivity, lfb);
				}

				pWindow.dismiss();
			}
		});


		final Button btnDelete = (Button) contentView
				.findViewById(R.id.btnDelete);
		final Button btnFavorite = (Button) contentView
				.findViewById(R.id.btnFavorite);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doDelFile(lfb, pWindow);
			}
		});
		btnFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the favorite flag in memory and saves it. The icon and grid change only
				// when the save reports success.
				int favorite = lfb.getFavorite();
				if (favorite == Fav.YES) {
					lfb.setFavorite(Fav.NO);
				} else {
					lfb.setFavorite(Fav.YES);
				}
				List<LibFileBean> list = new ArrayList<LibFileBean>();
				list.add(lfb);
				boolean flag = ShowcaseDB.saveSaleLibraryFiles(list);
				
				if (flag) {
				 if(lfb.getFavorite() == Fav.YES) {
				 btnFavorite.setBackgroundDrawable(DrawableUtils
				 .getInstance().getDrawableByInitName(
				 "btn-favAdded", FileConsts.SKIN_IMG_DIR_NAME));
				 } else {
				 btnFavorite.setBackgroundDrawable(DrawableUtils
				 .getInstance().getDrawableByInitName(
				 "btn-addfav", FileConsts.SKIN_IMG_DIR_NAME));
				 }
				 // Refreshed with FILTER so the favorites filter and the menu counts reflect the
				 // new flag.
				 updateGridView(GvUpdateActive.FILTER);
				}
			}
		});

		// set gone or visible
		btnFavorite.setVisibility(View.VISIBLE);
		if (lfb.getFavorite() == Fav.YES) {
			btnFavorite.setBackgroundDrawable(DrawableUtils.getInstance()
					.getDrawableByInitName("btn-favAdded",
							FileConsts.SKIN_IMG_DIR_NAME));
		} else {
			btnFavorite.setBackgroundDrawable(DrawableUtils.getInstance()
					.getDrawableByInitName("btn-addfav",
							FileConsts.SKIN_IMG_DIR_NAME));
		}

		// Delete is offered only for files on disk. INVISIBLE keeps the button's space in the
		// layout.
		if (lfb.isDownload) {
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setBackgroundDrawable(DrawableUtils.getInstance()
					.getDrawableByInitName("btn_delete",
							FileConsts.SKIN_IMG_DIR_NAME));
		} else {
			btnDelete.setVisibility(View.INVISIBLE);
		}

		return pWindow;
	}

	/**
	 * Removes any older version first, then the current file at root/dirName(type)/fileName. A PDF
	 * entry "Guide.pdf" resolves under FILE_PDF_DIR_NAME. Only a successful delete resets the
	 * favorite, saves the bean, closes the popup and refreshes the grid; a missing file or failed
	 * delete changes nothing.
	 */
	public void doDelFile(LibFileBean lfb, PopupWindow pw) {
		delOldFile(lfb);//删除旧版本文件
		String path = FileUtils.CompanyFolderRootPath
				+ File.separator;
		String delType = lfb.getType();
		String fileName = lfb.getFileName();
		path += getDirName(delType) + File.separator + fileName;
		File file = new File(path);
		if (file.exists()) {
			boolean flag = file.delete();
			if (flag) {
				
				lfb.setFavorite(Fav.NO);
				List<LibFileBean> list = new ArrayList<LibFileBean>();
				list.add(lfb);
				ShowcaseDB.saveSaleLibraryFiles(list);
				
				if (null != pw && pw.isShowing()) {
					pw.dismiss();
				}
				updateGridView(GvUpdateActive.FILTER);
			}
		}
	}

	private void delOldFile(final LibFileBean lfb){
		if(lfb != null){
			// An entry exists only for files with a pending update. Its stored old type and name
			// locate the previous version, which is deleted if present; the delete result is
			// ignored.
			LibFileUpdateBean lfub = this.mSalesAdapter.getMapUpdateLibFileBeans().get(lfb.getId());
			if(lfub != null){
				String oldPath = FileUtils.CompanyFolderRootPath + File.separator;
				String oldDelType =lfub.getOldFileType();
				String oldFileName = lfub.getOldFileName();
				oldPath += getDirName(oldDelType) + File.separator + oldFileName;
				File oldfile = new File(oldPath);
				if (oldfile.exists()) {
					oldfile.delete();
				}
			}
		}
	}
	
	/**
	 * Maps a file type to its local folder, ignoring case. A null or unmatched type falls to
	 * FILE_OTHER_DIR_NAME, since equalsIgnoreCase(null) returns false.
	 */
	public static String getDirName(String libFileType) {
		String libFileDirName = "";
		if (Consts.FileType.VIDEO.equalsIgnoreCase(libFileType)) {
			libFileDirName = FileConsts.FILE_VIDEO_DIR_NAME;
		} else if (Consts.FileType.PDF.equalsIgnoreCase(libFileType)) {
			libFileDirName = FileConsts.FILE_PDF_DIR_NAME;
		} else if (Consts.FileType.WORD.equalsIgnoreCase(libFileType)) {
			libFileDirName = FileConsts.FILE_WORD_DIR_NAME;
		} else if (Consts.FileType.KEYNOTE.equalsIgnoreCase(libFileType)) {
			libFileDirName = FileConsts.FILE_KEYNOTE_DIR_NAME;
		} else if (Consts.FileType.EXCEL.equalsIgnoreCase(libFileType)) {
			libFileDirName = FileConsts.FILE_EXCEL_DIR_NAME;
		} else if (Consts.FileType.EPUB.equalsIgnoreCase(libFileType)) {
			libFileDirName = FileConsts.FILE_EPUB_DIR_NAME;
		} else {
			libFileDirName = FileConsts.FILE_OTHER_DIR_NAME;
		}
		return libFileDirName;
	}

	/**
	 * 根据List<LibFileBean>封装List<DownloadBean>
	 */
	private List<DownloadBean> getListDownloadBeans(
			List<LibFileBean> listLibFileBeans) {
		// Returns an empty list, never null, when no files are given. Otherwise it returns one
		// bean per file in the same order.
		List<DownloadBean> listDownloadBeans = new ArrayList<DownloadBean>();
		if (null != listLibFileBeans) {
			for (int idx = 0; idx < listLibFileBeans.size(); idx++) {
				LibFileBean lfb = listLibFileBeans.get(idx);
				DownloadBean downloadBean = new DownloadBean();

				downloadBean.setFileName(lfb.getFileName());
				downloadBean.setName(lfb.getTitle());
				downloadBean.setFileId(lfb.getId());

				String fileFolder = lfb.getType();// 存放文件的路径
				// The server path uses the raw type as the folder under the company's library URL.
				// The local save path uses the folder name from getDirName instead.
				downloadBean
						.setDownloadUrl(FileUtils.createFileDownloadUrl(
								String.format(ServerUtils.FileURL.SALSELIB,
										ShowcaseApp.LoginInfo.COMPANY_ID),
								fileFolder, lfb.getFileName()));
				downloadBean.setSavePath(FileUtils.createFileUrl(getDirName(fileFolder),
						lfb.getFileName()));

				listDownloadBeans.add(downloadBean);
			}
		}

		return listDownloadBeans;
	}

	/**
	 * 下载文件
	 */
	private void downloadFiles(DownloadBean downloadBean) {
		// Offline, the user only sees a dialog and no task is created.
		if (!ShowcaseApp.isNetworkAvailable()) {// 网络不可用
			WidgetUtils.showNoNetDialog(mActivity,
					R.string.file_downloaded_error,
					R.string.off_line_mode_sync_message, R.string.ok);
		} else {
			if (!ShowcaseApp.mapTask
					.containsKey(downloadBean.getFileId())) {
				// 如果当前文件id不存在于mapTask中，说明没有进行下载
				DownloadAsyncTask downloadTask = new DownloadAsyncTask();
				downloadTask.setDelegate(this);
				downloadTask.setDownloadBean(downloadBean);// 封装下载信息
				// The task is registered under its file id before it starts, so a second tap on
				// the same file finds the id and starts nothing.
				ShowcaseApp.mapTask
						.put(downloadBean.getFileId(),
								downloadTask);
				this.mActivity.setAsyncTask(downloadTask);
				// Notified under the adapter lock so the grid redraws now that this file has a
				// task in mapTask.
				synchronized (this.mSalesAdapter) {
					this.mSalesAdapter.notifyDataSetChanged();
				}
				// The pool is shut down once the task is handed to it, so its thread ends with the task.
				ExecutorService pool = Executors.newFixedThreadPool(5);
				downloadTask
						.executeOnExecutor(pool,
								downloadBean.getDownloadUrl());// 执行下载操作
				pool.shutdown();
			}
		}
	}
	
	// 点击事件
	private class SalesViewClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener serves the zoom icon, both tabs and both popup buttons, and dispatches
			// on view id; other ids are ignored.
			switch (v.getId()) {
			case R.id.iv_right_details_zoom:
				doZoom();
				break;
			case R.id.rl_right_details_show_sales:
				doShowSalesLibrary();
				break;
			case R.id.rl_right_details_show_collection:
				doShowMyCollection();
				break;

			case R.id.btn_sales_details_sort:
				doSort(v);
				break;
			case R.id.btn_sales_details_filter:
				doFilter(v);
				break;
			default:
				break;
			}
		}
	}

	private class GridViewItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// A tap that only closed an open popup goes no further.
			if(mActivity.closePopWindow())return;
			Log.i("canMove", "canMoveToLeft ==item=>>>" + canMoveToLeft + "  " +canMoveToRight );
			// While a slide animation runs, both move flags are false and the tap is dropped
			// without setting itemClick.
			if((canMoveToLeft || canMoveToRight )){
			// Set even in shake mode, where no action follows, so the delayed touch check keeps
			// shake on.
			itemClick = true;
			if (!mSalesAdapter.getShowItemShake())
				doShowDetailOrPlayFile(v, pos,SalsClickPostion.ITEM);
			
			
		}
		}
	}

	private class TextChangeWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Text changes before initSalesLibrary(null) creates the beans are ignored.
			if (null == s || null == mCloudsFileterBean)
				return;
			if (showClouds) {
				mCloudsFileterBean.titleLike = s.toString();
			} else {
				mLocalFilterBean.titleLike = s.toString();
			}
			// Every keystroke reloads the grid and recounts the menu.
			updateGridView(GvUpdateActive.INPUT_TITLE);
		}

		public void afterTextChanged(Editable s) {

		}
	}

	public GridView getGridView() {
		return mGridView;
	}

	public SalesAdapter getSalesAdapter() {
		return mSalesAdapter;
	}
	
	/**
	 * 手势逻辑
	 */
	
	private class Gesture implements OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			// Flings act only while the activity reports its left menu as shown, and only when
			// both events are present.
			if(!mActivity.isShowLeftMenu)return false;
			if( e1 == null   || e2 == null)return false;
			float deltaX = e2.getX() - e1.getX();
			float deltaY = e2.getY() - e1.getY();
			// The swipe must be mostly horizontal. dx=300 with dy=40 gives 7.5 and slides; dy=80
			// gives 3.75 and is ignored. dy=0 gives infinity, which passes.
			if((Math.abs(deltaX/deltaY) <= 5))return false;
			
			//为正表示右移，为负表示左移
			if(deltaX > 0)SalesFragment.this.animTransToRight();
			else if(deltaX < 0 )SalesFragment.this.animTransToLeft();
			
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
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
	/**
	 * Records the long press for the delayed touch check. Only the local collection enters shake
	 * mode. Returning false leaves the press unconsumed, so the grid can still deliver an item
	 * click on release.
	 */
	private class GridViewItemLongClick implements OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			itemLongClick = true;
			if (!showClouds) {
				showShake();
			}
			return false;
		}
	}

	/**
	 * Does nothing if shake mode is already on. Otherwise it sets the adapter flag and redraws
	 * under the adapter lock.
	 */
	public void showShake() {
		if(!mSalesAdapter.getShowItemShake()){
			synchronized (this.mSalesAdapter) {
				mSalesAdapter.setShowItemShake(true);
				mSalesAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void stopShake(){
		//关闭之前先判断是不是已经打开状态，否则刷新界面
		if(mSalesAdapter.getShowItemShake()){
			synchronized (this.mSalesAdapter) {
				mSalesAdapter.setShowItemShake(false);
				mSalesAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Slides the board left by the menu width. Board and content panel are widened by
	 * initMenuWidth before the 300 ms animation, so the board fills the space the menu leaves.
	 * With mainWidth 1000 and initMenuWidth 280, the board becomes 1280 wide and moves to x=-280.
	 */
	public void animTransToLeft(){
		if(!canMoveToLeft)return;
		canMoveToLeft = false;
		// salesMainWidth and salesX record the slid-left size and offset in BoardSizeUtils' static
		// fields.
		BoardSizeUtils.salesMainWidth = BoardSizeUtils.initMenuWidth + BoardSizeUtils.mainWidth;//设置转向后的bv框长度
		BoardSizeUtils.salesX = -BoardSizeUtils.initMenuWidth;//设置转向之后的距离初始位置的距离
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mActivity.mainBoard.getLayoutParams();
		flp.width = BoardSizeUtils.mainWidth + BoardSizeUtils.initMenuWidth;//给bv框设置长度
		mActivity.mainBoard.setLayoutParams(flp);
		
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mActivity.contentPanel.getLayoutParams();
		rlp.width = BoardSizeUtils.initContentWidth + BoardSizeUtils.initMenuWidth;//给变化的bv框下的content框设置长度
		mActivity.contentPanel.setLayoutParams(rlp);
		
		// Five columns use the extra width while the menu is hidden.
		this.mGridView.setNumColumns(5);//移动时，设置显示item列数
		this.mIvZoom.setImageResource(R.drawable.zoom_to_full);//移动时，设置按钮图标
		
		ObjectAnimator oa = ObjectAnimator.ofFloat(mActivity.mainBoard, "x", -BoardSizeUtils.initMenuWidth);
		oa.setInterpolator(new LinearInterpolator());
		oa.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Right moves are allowed only after the slide finishes, so a second tap
				// mid-animation is ignored.
				canMoveToRight = true;
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		oa.setDuration(300);
		oa.start();
	}
	
	/**
	 * Slides the board back to x=0. Columns and the icon switch at once, but the widths shrink
	 * only when the animation ends, so the board does not leave a gap while it moves.
	 */
	public void animTransToRight(){
		if(!canMoveToRight)return;
		canMoveToRight = false;
		BoardSizeUtils.salesMainWidth = BoardSizeUtils.mainWidth;//同上
		BoardSizeUtils.salesX = 0;
		this.mGridView.setNumColumns(4);
		this.mIvZoom.setImageResource(R.drawable.zoom_to_seperate);
		ObjectAnimator oa = ObjectAnimator.ofFloat(mActivity.mainBoard, "x", 0);
		oa.setInterpolator(new LinearInterpolator());
		oa.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				//打开菜单时，重置bv宽度
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mActivity.mainBoard.getLayoutParams();
				flp.width = BoardSizeUtils.mainWidth;
				mActivity.mainBoard.setLayoutParams(flp);
				
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mActivity.contentPanel.getLayoutParams();
				rlp.width = BoardSizeUtils.initContentWidth;
				mActivity.contentPanel.setLayoutParams(rlp);
				
				// Re-enables left moves only after the widths are restored.
				canMoveToLeft = true;
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		oa.setDuration(300);
		oa.start();
	}

}
