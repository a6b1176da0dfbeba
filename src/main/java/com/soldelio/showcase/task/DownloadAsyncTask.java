/*
 * Downloads one file in the background into a temporary path, resuming from the byte count saved
 * in ShowcaseDB, and reports whole-percent progress to either a SalesFragment or a
 * RelatedMaterialsView. setDownloadBean must be called before execute, because doInBackground
 * reads the bean at once. pause and continued flip a volatile flag that the read loop polls. When
 * progress reaches 100 on the UI thread, the resume record is deleted, and the temporary file is
 * copied to the bean's save path and then removed. ShowcaseApp.mapTask is shared with the rest of
 * the app and keyed by file id.
 */
package com.soldelio.showcase.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.DownloadBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.engine.api.HttpsConn;
import com.soldelio.showcase.engine.api.NetConnection;
import com.soldelio.showcase.fragment.SalesFragment;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.JSONUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.view.DownloadLayerView;
import com.soldelio.showcase.view.RelatedMaterialsView;
import com.soldelio.showcasecn.dev.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {

  	private final int PROGRESS_MAX = 100;
  	private final int THREAD_SLEEP_TIME = 100;

  	private DownloadBean downloadBean;
  	private SalesFragment mDelegate;
  	private RelatedMaterialsView mViewDelegate;

  	private boolean finished = false;
  	/**
  	 * Volatile because pause and continued run on the caller's thread while doInBackground reads
  	 * the flag on the worker thread.
  	 */
  	private volatile boolean paused = false;
  	private String tempSavePath;
  	private int nowProgress = 0;

  	@Override
  	protected String doInBackground(String... params) {
  		
  		RandomAccessFile outputStream = null;
		InputStream inputStream = null;
		NetConnection conn = null;
		// 当前读取大小
		long curSize = 0;
		long startPosition = 0;
		long length = 0;
		int fileId = downloadBean.getFileId();
		tempSavePath = FileUtils.createFileUrl(FileConsts.FILE_TEMP_DOWNLOAD_DIR_NAME, downloadBean.getFileName());
		try {
			// 连接服务器
			conn = new HttpsConn();
			// 获取文件大小
			length = ((HttpsConn) conn).getContentLength(downloadBean.getDownloadUrl());

			DownloadBean bean = ShowcaseDB.getDownloadInfo(downloadBean.getFileId());
			if (bean != null && bean.getDownloadBytes() > 0) {
				// Resumes one byte before the saved count. For example, 5000 saved bytes gives a
				// start of 4999, so that byte is fetched and written again, and with a length of
				// 10000 the first progress is 4999*100/10000 = 49.
				curSize = bean.getDownloadBytes() - 1;
				startPosition = curSize;
				int progress = (int) (curSize * PROGRESS_MAX / length);
				publishProgress(progress);
			}
			
			// A record is created when none is saved for this file yet; otherwise only the saved
			// byte count is updated.
			if (bean == null) {
				saveDownloading(downloadBean.getName(), downloadBean.getDownloadUrl(), fileId, tempSavePath, downloadBean.getFileName(), startPosition, length, 1);
			}else{
				updateDownloading(curSize, fileId);
			}
			
			// A second connection fetches the stream from startPosition, and this second one is
			// the one later passed to toastServerUpdateOver.
			conn = new HttpsConn();
			// 获取远端文件流
			inputStream = ((HttpsConn) conn).syncRequestGetFile(downloadBean.getDownloadUrl(), "", startPosition);
			// 获取下载远端文件的输出流
			outputStream = new RandomAccessFile(FileUtils.createFile(tempSavePath), "rw");
			// 定位到续传位置
			outputStream.seek(startPosition);
			// 1M内存
			byte[] buf = new byte[1024 * 1024];
			int len = 0;

			// Ends on end of stream, when curSize reaches length, or when finished is already set.
			while (!finished) {
				
				// 暂停
				while (paused) {
					// Polls every 100 ms while paused; an interrupt here jumps to the empty
					// InterruptedException handler, which leaves the temporary file and the resume
					// record in place.
					Thread.sleep(THREAD_SLEEP_TIME);
				}
				
				// 读取到缓冲区
				len = inputStream.read(buf);
				// 读取到文件末尾
				if (len == -1) {
					break;
				}

				// 向文件输出流写入数据到文件
				outputStream.write(buf, 0, len);

				// Progress is computed on the total including the resumed offset; e.g. 3 MB of 12
				// MB gives 25.
				curSize += len;
				int progress = (int) (curSize * PROGRESS_MAX / length);
				publishProgress(progress);
				
				// Breaking here skips the database update, so a finished file keeps its previous
				// count until onProgressUpdate or onPostExecute deletes the record.
				if (curSize == length) {
					break;
				}
				
				// 更新数据库中的已下载大小
				updateDownloading(curSize, fileId);
			}
			
			// 未下载完成;未取消
			if (!finished) {
				finished = true;
			}
			
			inputStream.close();
			outputStream.close();

		} catch (InterruptedException e) {
		} catch (Exception e) {
			// Any other failure discards the partial file and its record, so the next run starts
			// from byte 0.
			e.printStackTrace();
			
			// 删除临时文件
			FileUtils.deleteFile(tempSavePath);
			// 删除续传下载信息
			deleteDownloading(downloadBean.getDownloadUrl(), downloadBean.getName());

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Only a download that read the whole length tells the server; a failure or an
		// interruption does not.
		if (length > 0 && curSize == length) {
			toastServerUpdateOver(conn, downloadBean.getFileId());
		}
		
  		// The URL becomes onPostExecute's result and is used there to delete the record.
  		return downloadBean.getDownloadUrl();
  	}
  	
  	private void toastServerUpdateOver(NetConnection conn, int fileId) {
  		
  		// Keys and values pair by position, so both arrays must keep the same length and order.
  		String[] postKeyList = new String[] {"methodName", "accountId", "clientId", "fileIds"};
		String[] postValueList = new String[] {"syncFileFinished", ShowcaseApp.LoginInfo.ACCOUNT_ID, ShowcaseApp.LoginInfo.COMPANY_ID, String.valueOf(fileId)};
		
		String postData = JSONUtils.getJsonToString(postKeyList, postValueList);
		String requestUrl = ServerUtils.RequestURL.SYNCSERVER;
  		
  		conn.toastServerUpdateOver(requestUrl, postData);
  	}
  	
  	
  	/**
  	 * 设置文件在界面上的管理
  	 * @param delegate
  	 */
  	public void setDelegate(SalesFragment delegate) {
  		this.mDelegate = delegate;
  	}
  	
  	
  	public void setDelegate(RelatedMaterialsView rmv) {
  		this.mViewDelegate = rmv;
  	}

  	public void pause() {
  		paused = true;
  	}

  	public void continued() {
  		paused = false;
  	}

  	@Override
  	protected void onCancelled() {
  		super.onCancelled();
  	}

  	@Override
  	protected void onPostExecute(String result) {
  		try {
  			String name = downloadBean.getName();
  			// Runs on the UI thread after doInBackground. Only a task still registered under its
  			// file id deletes its record, and setting finished first lets deleteDownloading also
  			// remove the map entry.
  			if (ShowcaseApp.mapTask.containsKey(downloadBean.getFileId()) 
  					&& ShowcaseApp.mapTask.get(downloadBean.getFileId()) != null) {
	  			
				// 标记完成
				finished = true;
				// 删除数据库中当前下载上传数据
				deleteDownloading(result, name);
  			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
  		super.onPostExecute(result);
  	}

  	@Override
  	protected void onPreExecute() {
  		super.onPreExecute();
  	}

  	@Override
  	protected void onProgressUpdate(Integer... values) {
  		super.onProgressUpdate(values);
  		// values[0] is the whole percent from 0 to 100 computed in doInBackground.
  		nowProgress = values[0];

  		if (mDelegate != null) {
  			// Grid cells are tagged with the file id, so this finds the overlay for this download,
  			// or null when no view carries that tag.
  			DownloadLayerView downloadLayerView = (DownloadLayerView) mDelegate.getGridView().findViewWithTag(downloadBean.getFileId());
  			
  			if (downloadLayerView != null && ShowcaseApp.mapTask.containsKey(downloadBean.getFileId())) {
	  			ProgressBar pb = downloadLayerView.getLibraryDownloadDetailProgressBar();
	  			pb.setProgress(nowProgress);
	  			
	  			TextView textview = downloadLayerView.getLibraryDownloadDetailInfo();
	  			String info_downloading = null;
	  			
	  			if (!paused) {
	  				info_downloading = mDelegate.getResources().getString(R.string.downloading);
		  			textview.setText(info_downloading);
	  			} else {
	  				info_downloading = mDelegate.getResources().getString(R.string.paused);
	  				textview.setText(info_downloading);
	  			}
  			}
  			
  			// 100% 下载完成
  			if (nowProgress >= PROGRESS_MAX) {

  				if (downloadLayerView != null) {
  					if (downloadLayerView.getVisibility() == View.VISIBLE) {
  						downloadLayerView.setVisibility(View.GONE);
  					}
  				}

  				try {
  					// Looks up the registered task for this file id and deletes the resume record
  					// through it before the file is copied out of the temporary folder.
  					DownloadAsyncTask dowAsyncTask = ShowcaseApp.mapTask.get(downloadBean.getFileId());
  					dowAsyncTask.deleteDownloading(downloadBean.getDownloadUrl(), downloadBean.getName());
  					
  					// 复制文件到指定路径
  					FileUtils.copyDownloadFile(tempSavePath, downloadBean.getSavePath());
  					
  					// 删除临时文件夹的下载文件
  					FileUtils.deleteFile(tempSavePath);
  				} catch (IOException e) {
  					e.printStackTrace();
  				}
  				
  				//更新（重新加载）GridView，完成下载图标闪烁
  				mDelegate.updateGridView(SalesFragment.GvUpdateActive.DOWNLOAD);
  			}
  		} else if (mViewDelegate != null) {
  			// 100% 下载完成
  			if (nowProgress >= PROGRESS_MAX) {
  				try {
  					// Same completion steps as the grid branch, after which the related-materials
  					// view refreshes its status.
  					DownloadAsyncTask dowAsyncTask = ShowcaseApp.mapTask.get(downloadBean.getFileId());
  					dowAsyncTask.deleteDownloading(downloadBean.getDownloadUrl(), downloadBean.getName());
  					
  					// 复制文件到指定路径
  					FileUtils.copyDownloadFile(tempSavePath, downloadBean.getSavePath());
  					
  					// 删除临时文件夹的下载文件
  					FileUtils.deleteFile(tempSavePath);
  				} catch (IOException e) {
  					e.printStackTrace();
  				}
  				
  				mViewDelegate.updateDownloadStatus();
  			}
  		}
  	}

  	private void saveDownloading(String name, String downloadUrl, int fileId, String tempSavePath, String fileName,
  			long pos, long length, int type) {
  		ShowcaseDB.saveDownloading(name, downloadUrl, fileId, tempSavePath, fileName, pos, length, type);
  	}

  	private void updateDownloading(long cursize, int fileId) {
  		ShowcaseDB.updateDownloading(cursize, fileId);
  	}

  	public void deleteDownloading(String downloadUrl, String name) {
  		// The map entry is removed only after the task is marked finished; Integer.valueOf makes
  		// remove take the id as a key object.
  		if (finished && ShowcaseApp.mapTask.containsKey(downloadBean.getFileId())) {
			ShowcaseApp.mapTask.remove(Integer.valueOf(downloadBean.getFileId()));
		}
  		ShowcaseDB.deleteDownloading(downloadUrl, name);
  	}

	public DownloadBean getDownloadBean() {
		return downloadBean;
	}

	public void setDownloadBean(DownloadBean downloadBean) {
		this.downloadBean = downloadBean;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Last percent received on the UI thread, 0 until the first update.
	 */
	public int getProgress() {
		return nowProgress;
	}

}
