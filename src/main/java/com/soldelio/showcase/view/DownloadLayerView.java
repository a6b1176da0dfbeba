/*
 * Shows one download's state as a tappable row with a status image and a downloading or paused
 * label, and a tap pauses or resumes the matching DownloadAsyncTask. The row finds that task in
 * the shared ShowcaseApp.mapTask by the bean's file id. Before drawing or toggling, it copies the
 * task's bean and paused flag, so the task, not this view, holds the real state. Child widgets
 * exist only after onFinishInflate has run initView, and setPaused and the tap handlers need them,
 * so that order must hold.
 */
package com.soldelio.showcase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.DownloadBean;
import com.soldelio.showcase.task.DownloadAsyncTask;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcasecn.dev.R;

public class DownloadLayerView extends FrameLayout implements View.OnClickListener{

	
	private Context context;
	
	private ProgressBar libraryDownloadDetailProgressBar;
	
	private TextView libraryDownloadDetailInfo;
	
	private RelativeLayout libraryDownloadDetailContainer;
	
	private ImageView libraryDownloadDetailBackground;
	
	private String urlString = "";
	
	/**
	 * Local copy of the task's paused flag, refreshed from mapTask in initView and onClick; it
	 * stays false when no task is registered for the file.
	 */
	private boolean paused = false;
	
	private DownloadBean downloadBean;
	
	public DownloadLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Requires a non-null bean, because its download URL is read at once; the position argument is
	 * not stored.
	 */
	public DownloadLayerView(Context context,DownloadBean downloadBean , int position){
		super(context);
		this.context = context;
		this.downloadBean = downloadBean;
		urlString = downloadBean.getDownloadUrl();
	}
	
	/**
	 * Passing null selects the (Context, AttributeSet) constructor, so no bean is set and
	 * setDownloadBean must be called before a tap.
	 */
	public DownloadLayerView(Context context){
		this(context,null);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.initView();
	}
	
	
	public void invalidate() {
		super.invalidate();
		Log.i("test", "-----------");
		Log.i("test", "urlString :" + urlString);
	}
	
	/**
	 * The row layout is inflated without a parent and then added to this frame; the image and
	 * label set here are applied again by setPaused at the end.
	 */
	private void initView() {
		View container = LayoutInflater.from(context).inflate(R.layout.view_download_list_item, null);
		libraryDownloadDetailContainer = (RelativeLayout) container.findViewById(R.id.libraryDownloadDetailContainer);
		libraryDownloadDetailContainer.setOnClickListener(this);
		libraryDownloadDetailBackground = (ImageView) container.findViewById(R.id.libraryDownloadDetailBackground);
		libraryDownloadDetailInfo = (TextView) container.findViewById(R.id.libraryDownloadDetailInfo);
		libraryDownloadDetailProgressBar = (ProgressBar)container.findViewById(R.id.libraryDownloadDetailProgressBar);
		
		libraryDownloadDetailBackground.setBackgroundDrawable(DrawableUtils.getInstance().getDrawableByInitName(
				"book_download", FileConsts.SKIN_IMG_DIR_NAME));
		
		libraryDownloadDetailInfo.setText(getContext()
				.getResources().getString(R.string.downloading));
		
		addView(container);
		
		// If a task for this file is already registered, its bean and paused flag replace the
		// local ones, so a row rebuilt while its download is paused shows paused instead of the
		// default.
		if(downloadBean!=null && ShowcaseApp.mapTask.containsKey(downloadBean.getFileId())){
			DownloadAsyncTask asyncTask = ShowcaseApp.mapTask.get(downloadBean.getFileId());
			downloadBean = asyncTask.getDownloadBean();
			paused = asyncTask.isPaused();
		}
		setPaused(paused);
	}
	
	

	@Override
	public void onClick(View v) {
		// State is read from the task again on each tap, so a pause or resume made elsewhere is
		// seen; downloadBean must be non-null, as getFileId is called without a check.
		if(ShowcaseApp.mapTask.containsKey(downloadBean.getFileId())){
			DownloadAsyncTask asyncTask = ShowcaseApp.mapTask.get(downloadBean.getFileId());
			downloadBean  = asyncTask.getDownloadBean();
			paused = asyncTask.isPaused();
		}
		// The toggle never writes the paused field itself, so the next tap resumes only if the
		// task then reports isPaused as true; with no task in the map, paused stays false and
		// every tap pauses.
		if(paused){
			resumeDownload();
		}else{
			pauseDownload();
		}
	}
	
	/**
	 * 暂停下载
	 */
	private void pauseDownload(){
		// The image and label change first and stay changed even when no task is registered; the
		// null check covers a key mapped to null.
		libraryDownloadDetailBackground.setBackgroundDrawable(DrawableUtils
				.getInstance().getDrawableByInitName("book_paused", FileConsts.SKIN_IMG_DIR_NAME));
		libraryDownloadDetailInfo.setText(getContext()
				.getResources().getString(R.string.paused));
		if(ShowcaseApp.mapTask.containsKey(downloadBean.getFileId())){
			DownloadAsyncTask downloadTask = ShowcaseApp.mapTask.get(downloadBean.getFileId());
			if(downloadTask != null){
				downloadTask.pause();
			}
		}
	}
	
	/**
	 * 繼續下載
	 */
	private void resumeDownload(){
		// Same order as pauseDownload: the row switches to the downloading look, then the task, if
		// present, is told to continue.
		libraryDownloadDetailBackground.setBackgroundDrawable(DrawableUtils.getInstance().getDrawableByInitName(
				"book_download", FileConsts.SKIN_IMG_DIR_NAME));
		libraryDownloadDetailInfo.setText(getContext()
				.getResources().getString(R.string.downloading));
		if(ShowcaseApp.mapTask.containsKey(downloadBean.getFileId())){
			DownloadAsyncTask downloadTask = ShowcaseApp.mapTask.get(downloadBean.getFileId());
			if(downloadTask != null){
				downloadTask.continued();
			}
		}
	}
	
	public String getUrlString() {
		return urlString;
	}
	
	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public DownloadBean getDownloadBean() {
		return downloadBean;
	}

	/**
	 * Replaces the bean used for the task lookup by file id; urlString is not updated from it.
	 */
	public void setDownloadBean(DownloadBean downloadBean) {
		this.downloadBean = downloadBean;
	}

	public TextView getLibraryDownloadDetailInfo() {
		return libraryDownloadDetailInfo;
	}

	public void setLibraryDownloadDetailInfo(TextView libraryDownloadDetailInfo) {
		this.libraryDownloadDetailInfo = libraryDownloadDetailInfo;
	}

	public ProgressBar getLibraryDownloadDetailProgressBar() {
		return libraryDownloadDetailProgressBar;
	}

	public void setLibraryDownloadDetailProgressBar(
			ProgressBar libraryDownloadDetailProgressBar) {
		this.libraryDownloadDetailProgressBar = libraryDownloadDetailProgressBar;
	}

	public RelativeLayout getLibraryDownloadDetailContainer() {
		return libraryDownloadDetailContainer;
	}

	public void setLibraryDownloadDetailContainer(
			RelativeLayout libraryDownloadDetailContainer) {
		this.libraryDownloadDetailContainer = libraryDownloadDetailContainer;
	}

	public ImageView getLibraryDownloadDetailBackground() {
		return libraryDownloadDetailBackground;
	}

	public void setLibraryDownloadDetailBackground(
			ImageView libraryDownloadDetailBackground) {
		this.libraryDownloadDetailBackground = libraryDownloadDetailBackground;
	}
	public boolean isPaused() {
		return paused;
	}

	/**
	 * Only repaints: true shows the book_paused skin image and paused label, false the
	 * book_download image and downloading label; the paused field and the task are left unchanged.
	 */
	public void setPaused(boolean paused) {
		if(paused){
			libraryDownloadDetailBackground.setBackgroundDrawable(DrawableUtils
					.getInstance().getDrawableByInitName("book_paused", FileConsts.SKIN_IMG_DIR_NAME));
			libraryDownloadDetailInfo.setText(getContext()
					.getResources().getString(R.string.paused));
		}else{
			libraryDownloadDetailBackground.setBackgroundDrawable(DrawableUtils.getInstance().getDrawableByInitName(
					"book_download", FileConsts.SKIN_IMG_DIR_NAME));
			libraryDownloadDetailInfo.setText(getContext()
					.getResources().getString(R.string.downloading));
		}
	}
}
