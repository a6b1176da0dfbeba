package com.soldelio.showcase.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcasecn.dev.R;

import java.io.File;

public class ViewDocumentActivity extends BaseActivity {

	private Button btnBack;
	private Button btnShare;
	private TextView topTitleTextView;
	private WebView webview;

	private RelativeLayout topBar;

	private LibFileBean libfileBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapActivity.put("ViewDocumentActivity", this);

		setContentView(R.layout.activity_view_document);

		initView();
		initListener();
		initData();

	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnShare = (Button) findViewById(R.id.btnShare);
		topTitleTextView = (TextView) findViewById(R.id.topTitleTextView);
		webview = (WebView) findViewById(R.id.webview);

		topBar = (RelativeLayout) findViewById(R.id.topBar);

	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		 // INVISIBLE keeps the button's space in the top bar.
		 btnShare.setVisibility(View.INVISIBLE);

		topBar.setBackgroundDrawable(DrawableUtils.getInstance().getDrawableByInitName("topbar-left-bg", FileConsts.SKIN_IMG_DIR_NAME));
		btnBack.setBackgroundDrawable(DrawableUtils.getInstance().getDrawableByInitName("Button-backward_H34", FileConsts.SKIN_IMG_DIR_NAME));

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.requestFocus();

		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Without extras or without a "LibFile" entry, libfileBean stays null and nothing is
		// loaded or titled.
		if (getIntent().getExtras() != null) {
			libfileBean = (LibFileBean) getIntent().getExtras().getSerializable("LibFile");
		}

		if (libfileBean != null) {

			String fileName = libfileBean.getFileName();

			topTitleTextView.setText(fileName);
			String fileType = libfileBean.getType();
			String path = FileUtils.CompanyFolderRootPath + File.separator;
			// Type matching ignores case. A type matching none of the four constants leaves path
			// as the root folder plus a separator, with no file name.
			if (fileType.equalsIgnoreCase(Consts.FileType.KEYNOTE)) {
				path += FileConsts.FILE_KEYNOTE_DIR_NAME + File.separator + fileName;
			} else if (fileType.equalsIgnoreCase(Consts.FileType.WORD)) {
				path += FileConsts.FILE_WORD_DIR_NAME + File.separator + fileName;
			} else if (fileType.equalsIgnoreCase(Consts.FileType.EXCEL)) {
				path += FileConsts.FILE_EXCEL_DIR_NAME + File.separator + fileName;
			} else if (fileType.equalsIgnoreCase(Consts.FileType.PDF)) {
				path += FileConsts.FILE_PDF_DIR_NAME + File.separator + fileName;
			}

			System.out.println("file path : " + path);

			webview.loadUrl("file://" + path);

		}

	}

	@Override
	public void updateLang() {

	}

}
