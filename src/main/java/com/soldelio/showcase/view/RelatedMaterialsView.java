/*
 * Shows one library file related to a product, with its title, type and cover, and either a
 * download button or a play/open button. The constructors only inflate and wire the clicks, so the
 * caller must set the file with setLibFileBean and the activity with setActivity, then call
 * initView. A download tap builds a DownloadBean from the file's id, name and type and registers a
 * new DownloadAsyncTask for it in ShowcaseApp.mapTask under the file id. It then starts the task
 * with this view as delegate, and updateDownloadStatus switches the card to its finished look.
 */
package com.soldelio.showcase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.DownloadBean;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.fragment.CatalogProductDetailFragment;
import com.soldelio.showcase.fragment.SalesFragment;
import com.soldelio.showcase.task.DownloadAsyncTask;
import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcasecn.dev.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RelatedMaterialsView extends RelativeLayout{

	private Context mContext;
	private MainTabActivity mActivity;
	private CatalogProductDetailFragment mDelegate;
	
	private LibFileBean libFile;
	
	private TextView tvTitle;
	private TextView tvType;
	private ImageView ivCover;
	private LinearLayout llDownload;
	private LinearLayout llDownloading;
	private ImageView ivDownload;
	private TextView tvPlayOrOpen;
	
	public RelatedMaterialsView(Context context) {
		super(context);
		init(context);
	}
	
	public RelatedMaterialsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RelatedMaterialsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	public void setActivity(MainTabActivity activty){
		mActivity = activty;
	}
	
	public void setDelegate(CatalogProductDetailFragment delegate){
		mDelegate = delegate;
	}
	
	public void setLibFileBean(LibFileBean lfb){
		this.libFile = lfb;
	}
	
	private void init(Context context){
		mContext = context;
		// Attaching to this layout makes the card's widgets its own children, which is why the
		// findViewById calls below need no container.
		LayoutInflater.from(context).inflate(R.layout.view_catalog_product_detail_related_materials, this,true);
		tvTitle = (TextView)findViewById(R.id.tv_catalog_detail_related_material_title);
		tvType = (TextView)findViewById(R.id.tv_catalog_detail_related_material_type);
		ivCover = (ImageView)findViewById(R.id.iv_catalog_detail_related_material_cover);
		ivDownload = (ImageView)findViewById(R.id.tv_catalog_detail_related_material_download);
		llDownloading = (LinearLayout)findViewById(R.id.ll_catalog_detail_material_downloading);
		llDownload = (LinearLayout)findViewById(R.id.ll_catalog_detail_material_download);
		tvPlayOrOpen = (TextView)findViewById(R.id.tv_catalog_detail_related_material_open);
		
		llDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doDownloadFile();
			}
		});
		
		tvPlayOrOpen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses libFile as it is at tap time; a tap before setLibFileBean passes null.
				ScUtils.doPlay(mContext,libFile);
			}
		});
	}
	
	public void initView(){
		if(libFile != null){
			// The type match ignores case, and a null type gets the open label, since
			// equalsIgnoreCase returns false for null.
			if(Consts.FileType.VIDEO.equalsIgnoreCase(libFile.getType())){
				tvPlayOrOpen.setText(R.string.play_upper);
			}else{
				tvPlayOrOpen.setText(R.string.open);
			}
			
			// Exactly one of the two controls is visible: download while the file is not stored,
			// play/open once it is.
			if(libFile.isDownload){
				llDownload.setVisibility(View.GONE);
				tvPlayOrOpen.setVisibility(View.VISIBLE);
			}else{
				llDownload.setVisibility(View.VISIBLE);
				tvPlayOrOpen.setVisibility(View.GONE);
			}
			
			tvType.setText(libFile.getType());
			tvTitle.setText(libFile.getTitle());
			// String.replace swaps every occurrence, so both extensions are removed anywhere in
			// the name and spaces become %20; for example "Spring Catalog.jpg" becomes
			// "Spring%20Catalog". The cover name must be non-null.
			String coverImageName = libFile.getCorverImage().replace(".png", "").replace(".jpg", "").replace(" ", "%20");
			ivCover.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName(coverImageName,
					FileConsts.LIBRARY_IMG_DIR_NAME));
		}
	}
	/**
	 * 下載文件
	 */
	private void doDownloadFile() {
		if (!ShowcaseApp.isNetworkAvailable()) {// 無網絡
			WidgetUtils.showNoNetDialog(mContext, R.string.file_downloaded_error,
					R.string.off_line_mode_sync_message, R.string.ok);

		} else {// 有網絡
			// The progress view appears before the duplicate check, so a second tap on a file
			// already downloading shows it without starting another task.
			llDownloading.setVisibility(View.VISIBLE);// 顯示下載顯示視圖

			DownloadBean downloadBean = new DownloadBean();// 下載文件數據封裝
			downloadBean.setFileName(this.libFile.getFileName());
			downloadBean.setName(this.libFile.getTitle());
			downloadBean.setFileId(this.libFile.getId());
			// The file type serves both as the server folder in the download URL and as the key
			// for the local directory from SalesFragment.getDirName.
			String fileFolder = this.libFile.getType();
			// 下載文件路徑
			downloadBean.setDownloadUrl(FileUtils.createFileDownloadUrl(
					String.format(ServerUtils.FileURL.SALSELIB,ShowcaseApp.LoginInfo.COMPANY_ID),
										fileFolder,this.libFile.getFileName()));
			// 文件本地存儲路徑
			downloadBean.setSavePath(FileUtils.createFileUrl(SalesFragment.getDirName(fileFolder), this.libFile.getFileName()));
			// One task per file id: the task is put in the map before it starts, so the same file
			// tapped again is skipped. mActivity must have been set, because setAsyncTask is
			// called on it.
			if (!ShowcaseApp.mapTask.containsKey(downloadBean.getFileId())) {
				DownloadAsyncTask downloadTask = new DownloadAsyncTask();
				downloadTask.setDelegate(this);
				downloadTask.setDownloadBean(downloadBean);
				ShowcaseApp.mapTask.put(downloadBean.getFileId(), downloadTask);
				mActivity.setAsyncTask(downloadTask);

				// Each download creates its own five-thread pool, so tasks do not share threads; the
				// pool is shut down once the task is handed to it, so its thread ends with the task.
				ExecutorService pool = Executors.newFixedThreadPool(5);
				downloadTask.executeOnExecutor(pool, downloadBean.getDownloadUrl());
				pool.shutdown();
			}
		}
	}
	/**
	 * 更新下載後的狀態
	 */
	public void updateDownloadStatus() {
		// Hides both download views, including the progress view, and leaves the play/open label
		// that initView chose.
		llDownloading.setVisibility(View.GONE);
		llDownload.setVisibility(View.GONE);
		tvPlayOrOpen.setVisibility(View.VISIBLE);
	}
}
