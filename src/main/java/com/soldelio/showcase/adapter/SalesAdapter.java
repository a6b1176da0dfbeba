/*
 * Binds library file beans to grid cells, drawing each cell's cover, title, type, favorite mark,
 * update or new ribbon, delete icon and download overlay. The file list and the download list are
 * read at the same position, so a download list at least as long as the file list must be set
 * before the grid is drawn. Download progress comes from running tasks looked up by file id in the
 * shared ShowcaseApp.mapTask. Taps on the info area and the delete icon go to the SalesFragment
 * set as delegate, which must be set before any tap.
 */
package com.soldelio.showcase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.DownloadBean;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.bean.LibFileUpdateBean;
import com.soldelio.showcase.fragment.SalesFragment;
import com.soldelio.showcase.task.DownloadAsyncTask;
import com.soldelio.showcase.utils.BoardSizeUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.view.DownloadLayerView;
import com.soldelio.showcasecn.dev.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SalesAdapter extends ArrayAdapter<LibFileBean> {

	public interface GridViewSize {
		int WIDTH = 200;
		int HEIGHT = 260;
		int TV_WIDTH = 120;
	}

	private int mResourceId = -2457;
	private List<LibFileBean> mListLibFileBean;
	/**
	 * Read by position alongside mListLibFileBean; it starts empty, so a list with a bean for
	 * every row must be set before rows are bound.
	 */
	private List<DownloadBean> mListDownloadBean;
	private LayoutInflater mLayoutInflater;

	/**
	 * Cell size shared by every inflated cell, computed once in the constructor.
	 */
	private AbsListView.LayoutParams mGvlayoutParams;
	/**
	 * Title params for downloaded and not-downloaded rows, built lazily and then shared by all
	 * rows in that state.
	 */
	private ViewGroup.LayoutParams mTvTitleLayoutParamsShort;
	private ViewGroup.LayoutParams mTvTitleLayoutParamsLong;

	private SalesFragment mDelegate;

	/**
	 * Together with showItemShake, decides the delete icon: it shows only when clouds are hidden
	 * and shake is on.
	 */
	private boolean showClouds = true;
	
	private Set<String> mNewFileIdsSet;

	private Map<Integer, LibFileUpdateBean> mMapListLibFileUpdateBean;

	private boolean showItemShake = false;

	public SalesAdapter(final Context context, int resource) {
		super(context, resource);
		this.mResourceId = resource;
		mLayoutInflater = LayoutInflater.from(context);

		mListDownloadBean = new ArrayList<DownloadBean>();

		// Cell size scales with the board and is truncated to int: a 1180-pixel-wide board gives
		// 1180 / 5.9 = 200, an 800-pixel-high board gives 800 * 0.325 = 260.
		int gvWidth = (int) (BoardSizeUtils.mainWidth / 5.9);
		int gvHeight = (int) (BoardSizeUtils.mainHeight * 0.325f);

		mGvlayoutParams = new AbsListView.LayoutParams(gvWidth, gvHeight);
	}
	
	public void setNewFileIdsSet(Set<String> newFileIdsSet){
		this.mNewFileIdsSet = newFileIdsSet;
		// A null set becomes an empty one, so getNewFileIdsSet returns a non-null set after any
		// call here.
		if(mNewFileIdsSet==null)
			mNewFileIdsSet = new HashSet<String>();
	}
	
	public Set<String> getNewFileIdsSet(){
		return mNewFileIdsSet;
	}

	public Map<Integer, LibFileUpdateBean> getMapUpdateLibFileBeans() {
		return mMapListLibFileUpdateBean;
	}

	public void setDelegate(SalesFragment delegate) {
		this.mDelegate = delegate;
	}

	public void setMapLibFileUpdateBeans(
			Map<Integer, LibFileUpdateBean> mapLibFileUpdateBean) {
		this.mMapListLibFileUpdateBean = mapLibFileUpdateBean;
	}

	public void setListLibFileBean(List<LibFileBean> mListLibFileBean) {
		this.mListLibFileBean = mListLibFileBean;
	}

	public List<LibFileBean> getListLibFileBeans() {
		return this.mListLibFileBean;
	}

	public List<DownloadBean> getListDownLoadBeans() {
		return this.mListDownloadBean;
	}

	public void setListDownloadBean(List<DownloadBean> mListDownloadBean) {
		this.mListDownloadBean = mListDownloadBean;
	}

	public void setShowClouds(boolean isShow) {
		this.showClouds = isShow;
	}

	public void setShowItemShake(boolean showItemShake) {
		this.showItemShake = showItemShake;
	}

	public boolean getShowItemShake() {
		return showItemShake;
	}

	@Override
	public int getCount() {
		// With no list set the grid is empty instead of failing.
		return mListLibFileBean == null ? 0 : mListLibFileBean.size();
	}

	@Override
	public LibFileBean getItem(int position) {
		// Unlike getCount, this assumes the list has been set.
		return mListLibFileBean.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SalesHolder holder = null;

		if (convertView == null) {
			// Inflated without a parent, so the grid cell params are applied right after.
			convertView = mLayoutInflater.inflate(mResourceId, null);
			convertView.setLayoutParams(mGvlayoutParams);

			holder = new SalesHolder();
			holder.rlRightDetails = (RelativeLayout) convertView
					.findViewById(R.id.rl_right_details);
			holder.ivCover = (ImageView) convertView
					.findViewById(R.id.iv_right_details_cover);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_right_details_title);
			holder.tvType = (TextView) convertView
					.findViewById(R.id.tv_right_details_type);
			holder.ivRightBottomI = (ImageView) convertView
					.findViewById(R.id.iv_right_details_downloaded_i);
			holder.llRightBottomI = (LinearLayout) convertView
					.findViewById(R.id.ll_right_details_downloaded_i);
			holder.ivFav = (ImageView) convertView
					.findViewById(R.id.iv_right_details_fav_yes);
			holder.ivFileStatus = (ImageView) convertView
					.findViewById(R.id.iv_file_status);
			holder.ivItemDel = (ImageView) convertView
					.findViewById(R.id.iv_sales_item_del);

			holder.downloadLayerView = (DownloadLayerView) convertView
					.findViewById(R.id.tv_right_downloadview);
			convertView.setTag(holder);
		} else {
			// A recycled cell reuses the holder stored in its tag, so findViewById runs once per
			// inflated cell.
			holder = (SalesHolder) convertView.getTag();
		}

		LibFileBean lfb = mListLibFileBean.get(position);

		holder.tvTitle.setText(lfb.getTitle());

		String info = lfb.getInfo();
		// Only the text before the first slash is shown, e.g. "PDF/12 pages" shows "PDF"; a blank
		// info leaves the type text the recycled view already had.
		if (StringUtils.isNotBlank(info)) {
			String[] infoArray = lfb.getInfo().split("/");
			holder.tvType.setText(infoArray[0]);
		}
		// Every ".png" and ".jpg" is removed and spaces become %20 before lookup, e.g. "Spring
		// Catalog.png" becomes "Spring%20Catalog".
		String coverImageName = lfb.getCorverImage().replace(".png", "")
				.replace(".jpg", "").replace(" ", "%20");

		holder.ivCover.setImageDrawable(DrawableUtils.getInstance()
				.getDrawableByInitName(coverImageName,
						FileConsts.LIBRARY_IMG_DIR_NAME));

		// A new listener on each bind, so a recycled view reports the view and position it shows
		// now.
		holder.llRightBottomI.setOnClickListener(new IvBottomIClick(
				convertView, position));

		holder.ivRightBottomI.setImageDrawable(DrawableUtils.getInstance()
				.getDrawableByInitName("icon_i", FileConsts.SKIN_IMG_DIR_NAME));

		// The file-system check runs only while the flag is false; once the file is found the flag
		// stays set on the bean and later binds skip the check.
		if (!lfb.isDownload) {
			lfb.isDownload = FileUtils.checkFileExistingByType(
					lfb.getFileName(), lfb.getType());
		}

		if (lfb.isDownload) {
			// A downloaded file hides any download overlay left on the recycled view.
			if (holder.downloadLayerView.getVisibility() == View.VISIBLE) {
				holder.downloadLayerView.setVisibility(View.GONE);
			}
			holder.rlRightDetails.setBackgroundDrawable(DrawableUtils
					.getInstance().getDrawableByInitName("book_i",
							FileConsts.SKIN_IMG_DIR_NAME));
			holder.ivRightBottomI.setVisibility(View.VISIBLE);

			// A copy of the params of the first row bound in this state is reused for every later
			// row in that state.
			if (mTvTitleLayoutParamsShort == null) {
				mTvTitleLayoutParamsShort = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) holder.tvTitle.getLayoutParams());
				// Downloaded rows show the info icon, and their title is narrowed to TV_WIDTH
				// (120).
				mTvTitleLayoutParamsShort.width = GridViewSize.TV_WIDTH;
			}
			holder.tvTitle.setLayoutParams(mTvTitleLayoutParamsShort);
		} else {
			holder.rlRightDetails.setBackgroundDrawable(DrawableUtils
					.getInstance().getDrawableByInitName("book",
							FileConsts.SKIN_IMG_DIR_NAME));
			holder.ivRightBottomI.setVisibility(View.GONE);

			if (mTvTitleLayoutParamsLong == null) {
				mTvTitleLayoutParamsLong = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) holder.tvTitle.getLayoutParams());
				// Rows without the info icon let the title wrap its content.
				mTvTitleLayoutParamsLong.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			holder.tvTitle.setLayoutParams(mTvTitleLayoutParamsLong);
		}

		// An update ribbon wins over a new ribbon; the image follows the first or second entry of
		// LANGES, and any other language leaves the previous image in place.
		if (lfb.isUpdate) {
			if (ScUtils.LangVals.LANGES[0].equals(ScUtils.localLang)) {
				holder.ivFileStatus.setImageDrawable(DrawableUtils
						.getInstance().getDrawableByInitName(
								"ribbon_update_cn",
								FileConsts.SKIN_IMG_DIR_NAME));
			} else if (ScUtils.LangVals.LANGES[1].equals(ScUtils.localLang)) {
				holder.ivFileStatus.setImageDrawable(DrawableUtils
						.getInstance().getDrawableByInitName(
								"ribbon_update_en",
								FileConsts.SKIN_IMG_DIR_NAME));
			}
		} else if (lfb.isNew) {
			if (ScUtils.LangVals.LANGES[0].equals(ScUtils.localLang)) {
				holder.ivFileStatus.setImageDrawable(DrawableUtils
						.getInstance().getDrawableByInitName("ribbon_new_cn",
								FileConsts.SKIN_IMG_DIR_NAME));
			} else if (ScUtils.LangVals.LANGES[1].equals(ScUtils.localLang)) {
				holder.ivFileStatus.setImageDrawable(DrawableUtils
						.getInstance().getDrawableByInitName("ribbon_new_en",
								FileConsts.SKIN_IMG_DIR_NAME));
			}
		} else {
			// Clears a ribbon the recycled view may still show.
			holder.ivFileStatus.setImageDrawable(null);
		}

		// Favorite values other than 0 and 1 leave the mark as the recycled view had it.
		if (lfb.getFavorite() == 1) {
			holder.ivFav.setImageDrawable(DrawableUtils.getInstance()
					.getDrawableByInitName("btn-favAdded",
							FileConsts.SKIN_IMG_DIR_NAME));
			holder.ivFav.setVisibility(View.VISIBLE);
		} else if (lfb.getFavorite() == 0) {
			holder.ivFav.setVisibility(View.INVISIBLE);
		}

		holder.ivItemDel.setImageDrawable(DrawableUtils.getInstance()
				.getDrawableByInitName("file-del",
						FileConsts.SKIN_IMG_DIR_NAME));

		// The delete listener is bound to this row's bean.
		holder.ivItemDel.setOnClickListener(new IvDelXClick(lfb));

		if (!showClouds && showItemShake) {
			holder.ivItemDel.setVisibility(View.VISIBLE);
		} else {
			holder.ivItemDel.setVisibility(View.INVISIBLE);
		}

		// The download bean at this position is stamped with this file's id, so the overlay and
		// the task lookup below both use that id.
		DownloadBean downloadBean = mListDownloadBean.get(position);
		downloadBean.setFileId(lfb.getId());
		holder.downloadLayerView.setDownloadBean(downloadBean);
		holder.downloadLayerView.setUrlString(downloadBean.getDownloadUrl());
		holder.downloadLayerView.setTag(Integer.valueOf(lfb.getId()));

		// A running task for this file restores the overlay with its paused state and progress;
		// with no task the overlay is hidden, clearing it from recycled views.
		if (ShowcaseApp.mapTask.containsKey(downloadBean.getFileId())) {
			DownloadAsyncTask task = ShowcaseApp.mapTask.get(downloadBean
					.getFileId());
			holder.downloadLayerView.setVisibility(View.VISIBLE);
			holder.downloadLayerView.setPaused(task.isPaused());
			holder.downloadLayerView.getLibraryDownloadDetailProgressBar()
					.setProgress(task.getProgress());
		} else {
			holder.downloadLayerView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static final class SalesHolder {
		public RelativeLayout rlRightDetails;
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvType;
		public ImageView ivFav;
		public ImageView ivRightBottomI;
		public LinearLayout llRightBottomI;
		public DownloadLayerView downloadLayerView;
		public ImageView ivFileStatus;
		public ImageView ivItemDel;
	}

	/**
	 * Holds the view and position captured at bind time and forwards them to the delegate as an
	 * info-icon tap.
	 */
	private class IvBottomIClick implements View.OnClickListener {
		int pos = -2457;
		View posView;

		public IvBottomIClick(View v, int pos) {
			this.posView = v;
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			mDelegate.doShowDetailOrPlayFile(posView, pos, SalesFragment.SalsClickPostion.IV_I);
		}
	}

	public List<DownloadBean> getmListDownloadBean() {
		return mListDownloadBean;
	}

	/**
	 * Forwards the bean captured at bind time to the delegate for deletion, passing null as the
	 * second argument.
	 */
	private class IvDelXClick implements View.OnClickListener {
		LibFileBean lfb;

		public IvDelXClick(LibFileBean lfb) {
			this.lfb = lfb;
		}

		@Override
		public void onClick(View v) {
			mDelegate.doDelFile(lfb, null);
		}
	}
}
