/*
 * Builds a settings screen as a stack of pages inside one ViewFlipper: the main page always sits
 * at index 0, and at most one sub-page (account, about or language) is pushed at index 1 and
 * popped again on back. The main page's listeners drive the rest: they toggle a per-company
 * preference for showing all customers, push sub-pages, open confirmation dialogs for full sync or
 * logout, or show a sign-up prompt in demo mode. Closing goes through resetSettingsBtnStatus and
 * finish, which tells the MainTabActivity found in the shared mapActivity registry to reset its
 * settings state. updateLang rebuilds the main page after a language change.
 */
package com.soldelio.showcase.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.ConfigBean;
import com.soldelio.showcase.bean.LoginUserBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcase.utils.ScUtils;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcasecn.dev.R;

public class SettingActivity extends BaseActivity {
	
	/**
	 * Holds the page stack; index 0 is the main page and index 1, when present, is the only open
	 * sub-page, which is what the removeViewAt(1) calls rely on.
	 */
	private ViewFlipper viewFlipper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);
		// Registers this screen in the registry shared with other activities, the same map from
		// which MainTabActivity is later looked up.
		mapActivity.put("SettingsActivity", SettingActivity.this);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		viewFlipper.addView(getSettingMainView());
	}
	
	private void initListener() {
		
	}	
	
	private void initData() {
		
	}
	
	/**
	 * Inflates a fresh main page and wires every entry on it; updateLang calls it again so a
	 * rebuilt page picks up strings in the new language.
	 */
	private View getSettingMainView(){
		View view = LayoutInflater.from(this).inflate(R.layout.activity_setting_main, null);
		Button btnBack = (Button) view.findViewById(R.id.back_settings_btn);
	    Button btnDone = (Button) view.findViewById(R.id.close_settings_btn);
	    TextView SettingTitle = (TextView) view.findViewById(R.id.settings_item_title);
	    TextView mLanguageTextView = (TextView) view.findViewById(R.id.language);
	    TextView logoutTextView = (TextView) view.findViewById(R.id.tv_log_out);
	    LinearLayout mAccountManageLayout = (LinearLayout) view.findViewById(R.id.account_manage_settings);
	    LinearLayout mAboutLayout = (LinearLayout) view.findViewById(R.id.about_settings);
	    LinearLayout mFullSyncLayout = (LinearLayout) view.findViewById(R.id.full_sync);
	    LinearLayout mSwitchLanguageLayout = (LinearLayout) view.findViewById(R.id.switch_languages);
	    LinearLayout llShowAllCustomers = (LinearLayout) view.findViewById(R.id.show_all_customers);
	    View vShowAllCustomersShapeLine = view.findViewById(R.id.showcase_all_customer_shape_line);
	    
	    // Show all customers view
	    CheckBox cbShowAllCustomers = (CheckBox) view.findViewById(R.id.cb_show_all_customers);
	    // The preference key is scoped per company, for example "C1&SHOW_ALL_CUSTOMER", so each
	    // company keeps its own checkbox state; the checked listener below writes to the same key.
	    Boolean isDisplayedAll = (Boolean) PreferenceHelper.getFromSharedPreferences(
	    				ShowcaseApp.LoginInfo.COMPANY_ID + "&" + "SHOW_ALL_CUSTOMER", Boolean.class.getName() + "." + "showallcustomer");
	    cbShowAllCustomers.setChecked(isDisplayedAll);
	    
	    ConfigBean config = ShowcaseDB.getConfigByType("configuration");
	    // The toggle row is hidden only when a non-empty configuration description exists and its
	    // third comma-separated field is not "1": "x,y,1" keeps it visible, while "x,y,0" hides
	    // the row and its divider.
	    if(config != null && config.getDesc() != null && config.getDesc().length() > 0) {
	    	String desc = config.getDesc();
	    	if(!"1".equals(desc.split(",")[2])) {
	    		llShowAllCustomers.setVisibility(View.INVISIBLE);
	    		vShowAllCustomersShapeLine.setVisibility(View.INVISIBLE);
	    	}
	    }
	    
	    btnBack.setVisibility(View.INVISIBLE);
	    SettingTitle.setText(R.string.settings);
	    String lang = ScUtils.getLocalLang(getBaseContext(), "lang");
		// LANGES[1] is the value the English checkbox sets on the language page, so any other
		// stored value shows the Chinese label.
		mLanguageTextView.setText(ScUtils.LangVals.LANGES[1].equals(lang) ? R.string.lang_en : R.string.lang_cn);
		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSettingsBtnStatus();
				finish();
			}
		});
		cbShowAllCustomers.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Persists the new state first, then applies it through
            	// exchangeShowcaseAllCustomers.
            	PreferenceHelper.saveToSharedPreferences(ShowcaseApp.LoginInfo.COMPANY_ID + "&" + "SHOW_ALL_CUSTOMER", isChecked);
            	exchangeShowcaseAllCustomers(isChecked);
            }
        });
		mAccountManageLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Every push sets right-in/left-out slides before adding the page at index 1 and
				// showing it; back and pop use the mirrored left-in/right-out pair.
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_left_out));
				viewFlipper.addView(getSettingAccountView());
				viewFlipper.showNext();
			}
		});

		mAboutLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_left_out));
				viewFlipper.addView(getSettingAboutView());
				viewFlipper.showNext();
			}
		});
		
		mFullSyncLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Demo logins get the sign-up prompt instead of the full-sync confirmation.
				if(ShowcaseApp.getInstance().isDemoLoginApp) {
					functionLimitedFunction();
				} else {
					dialog(false);
				}
			}
		});
		
		mSwitchLanguageLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_left_out));
				viewFlipper.addView(getSettingLanguageView());
				viewFlipper.showNext();
				
				// Clearing the animations means later flipper changes, such as the main-page swap
				// in updateLang, run unanimated until a back press loads the slide pair again.
				viewFlipper.setInAnimation(null);
				viewFlipper.setOutAnimation(null);
			}
		});
		
		logoutTextView.setOnClickListener(new OnClickListener() { //log out
			
			@Override
			public void onClick(View v) {
				// The same dialog method serves both logout and full sync; the flag picks the
				// message and the confirm action.
				dialog(true);				
			} 
			
		});
		return view;
	}

	/**
	 * Shows a non-cancelable prompt for demo users: one button only dismisses it, the other
	 * dismisses it and opens the free-trial page.
	 */
	protected void functionLimitedFunction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.function_limited_title);
		builder.setMessage(R.string.fullsync_dialog_message);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.settings_dialog_btn_text_see, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.settings_dialog_btn_text_sign_up, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				signUpNow();
			}
		});
		builder.create().show();
	}

	private void signUpNow() {
		// Hands the free-trial address from ServerUtils to whatever app handles ACTION_VIEW for
		// that URI, usually a browser.
		String url = ServerUtils.freeTrial;
		Uri uri = Uri.parse(url);  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/***
	 * Display all customers action method
	 * @param isDisplayedAll
	 */
	protected void exchangeShowcaseAllCustomers(boolean isDisplayedAll) {
		displayAllCustomers(isDisplayedAll);
	}

	/**
	 * Builds the about sub-page; it has only back and done handling, and its back action pops
	 * itself from index 1.
	 */
	private View getSettingAboutView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_settings_about, null);
		Button btnBack = (Button) view.findViewById(R.id.back_settings_btn);
	    Button btnDone = (Button) view.findViewById(R.id.close_settings_btn);
	    TextView SettingTitle = (TextView) view.findViewById(R.id.settings_item_title);
	    
	    btnBack.setVisibility(View.INVISIBLE);
	    SettingTitle.setText(R.string.about);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_right_out));
				viewFlipper.showPrevious();
				// showPrevious runs first so the main page is displayed before this page is
				// removed from the stack.
				viewFlipper.removeViewAt(1);
			}
		});
		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSettingsBtnStatus();
				finish();
			}
		});
		return view;
	}

	/**
	 * Builds the account sub-page from the stored login user, wiring the CMS entry and the
	 * edit-user icon to external URLs made from that user's name and client id.
	 */
	private View getSettingAccountView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_settings_account_manager, null);
		Button btnBack = (Button) view.findViewById(R.id.back_settings_btn);
	    Button btnDone = (Button) view.findViewById(R.id.close_settings_btn);
	    TextView SettingTitle = (TextView) view.findViewById(R.id.settings_item_title);
	    TextView mCompanyNameTextView = (TextView) view.findViewById(R.id.company_name_textview);
	    TextView mUserNameTextView = (TextView) view.findViewById(R.id.username_textview);
	    LinearLayout mOpenCmsLayout = (LinearLayout) view.findViewById(R.id.opencms_layout);
	    ImageView ediUser = (ImageView) view.findViewById(R.id.edit_user);
	    
	    btnBack.setVisibility(View.INVISIBLE);
	    SettingTitle.setText(R.string.account_management);
	    
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_right_out));
				viewFlipper.showPrevious();
				viewFlipper.removeViewAt(1);
			}
		});
		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSettingsBtnStatus();
				finish();
			}
		});
		
		LoginUserBean loginUserBean = null;
		// Demo logins look the user up by the company id minus its last character, so "C12" is
		// looked up as "C1"; other logins use the id as is.
		if(ShowcaseApp.getInstance().isDemoLoginApp) {
			loginUserBean = ShowcaseDB.getLoginUser(ShowcaseApp.LoginInfo.COMPANY_ID.substring(0, ShowcaseApp.LoginInfo.COMPANY_ID.length() - 1));
		} else {
			loginUserBean = ShowcaseDB.getLoginUser(ShowcaseApp.LoginInfo.COMPANY_ID);
		}
		
		// loginUserBean is dereferenced without a null check, so a stored login user must exist
		// for the chosen id.
		mCompanyNameTextView.setText(loginUserBean.getCompanyName());
		mUserNameTextView.setText(loginUserBean.getUserName());
		
		// The URL is built once when the page is inflated; Uri.encode escapes the values, so a
		// user name "a b" is sent as "a%20b".
		final StringBuilder uri = new StringBuilder(ServerUtils.openCms);
		uri.append("?option=com_login&username=").append(Uri.encode(loginUserBean.getUserName())).append("&client_id=");
		uri.append(Uri.encode(loginUserBean.getClientId()));
		mOpenCmsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCMSAction(uri.toString());
			}
		});
		
		ediUser.setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName("btn-edit", FileConsts.SKIN_IMG_DIR_NAME));
		String lang = ScUtils.getLocalLang(getBaseContext(), "lang");
		String editLang = ScUtils.LangVals.LANGES[1].equals(lang) ? "en" : "zh";
		// The editUser template is filled positionally with the encoded user name, the encoded
		// client id and the language code, which is "en" when the stored language is LANGES[1] and
		// "zh" otherwise.
		final String url = String.format(ServerUtils.editUser, Uri.encode(loginUserBean.getUserName()), Uri.encode(loginUserBean.getClientId()), editLang);
		ediUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("----edit user url--- : " + url);
				Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(urlIntent);
			}
		});
		return view;
	}
	
	/**
	 * Builds the language sub-page with two checkboxes acting as a pair of radio buttons: each
	 * click checks one and unchecks the other before applying the language.
	 */
	private View getSettingLanguageView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_settings_language, null);
		Button btnBack = (Button) view.findViewById(R.id.back_settings_btn);
	    Button btnDone = (Button) view.findViewById(R.id.close_settings_btn);
	    TextView SettingTitle = (TextView) view.findViewById(R.id.settings_item_title);
	    final CheckBox mEnglishCheckBtn = (CheckBox) view.findViewById(R.id.english_checkbtn);
		final CheckBox mChineseCheckBtn = (CheckBox) view.findViewById(R.id.chinese_checkbtn);
	    
	    btnBack.setVisibility(View.INVISIBLE);
	    SettingTitle.setText(R.string.switch_languages);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_right_out));
				viewFlipper.showPrevious();
				viewFlipper.removeViewAt(1);
			}
		});
		btnDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSettingsBtnStatus();
				finish();
			}
		});
		
		String thisLang = ScUtils.getLocalLang(getBaseContext(), "lang");
		// Both boxes start from the stored language; a value matching neither LANGES entry leaves
		// both unchecked.
		mEnglishCheckBtn.setChecked(ScUtils.LangVals.LANGES[1].equals(thisLang));
		mChineseCheckBtn.setChecked(ScUtils.LangVals.LANGES[0].equals(thisLang));
		
		mEnglishCheckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEnglishCheckBtn.setChecked(true);
				mChineseCheckBtn.setChecked(false);
				// Sets the shared ScUtils.localLang before calling setLanguage, so other code
				// reading that field sees the new value.
				ScUtils.localLang = ScUtils.LangVals.LANGES[1];
				SettingActivity.this.setLanguage(ScUtils.localLang);
			}
		});
		
		mChineseCheckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEnglishCheckBtn.setChecked(false);
				mChineseCheckBtn.setChecked(true);
				ScUtils.localLang = ScUtils.LangVals.LANGES[0];
				SettingActivity.this.setLanguage(ScUtils.localLang);
			}
		});
		return view;
	}
	
	@Override
	public void updateLang() {
		if(viewFlipper.getChildCount() > 1) {
			View view = viewFlipper.getChildAt(1);
			Button btnBack = (Button) view.findViewById(R.id.back_settings_btn);
		    Button btnDone = (Button) view.findViewById(R.id.close_settings_btn);
		    TextView SettingTitle = (TextView) view.findViewById(R.id.settings_item_title);
		    btnBack.setText(R.string.settings);
		    btnDone.setText(R.string.done);
		    SettingTitle.setText(R.string.switch_languages);
		}
		// Replacing index 0 keeps the open sub-page at index 1, so back still pops the right view;
		// the main page is rebuilt rather than relabeled because it has many labelled rows.
		viewFlipper.removeViewAt(0);
		viewFlipper.addView(getSettingMainView(),0);
	}
	
	/**
	 * Users whose USER_ACCESS is anything other than 1 go straight to the CMS URL; for 1, a notice
	 * is shown whose positive button opens the same URL anyway.
	 */
	private void openCMSAction(final String url) {
		System.out.println("----open cms url--- : " + url);
		if(ShowcaseApp.LoginInfo.USER_ACCESS != 1){
			Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(urlIntent);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
			builder.setTitle(R.string.notification).setMessage(R.string.open_cms_error_message);
			builder.setNegativeButton(R.string.settings_dialog_btn_text_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.open_cms, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(urlIntent);
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * Shows a non-cancelable confirmation whose message and confirm action depend on isLogoutFunc;
	 * cancel only dismisses it.
	 */
	private void dialog(final boolean isLogoutFunc)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle(R.string.notification);
        
        if(isLogoutFunc){
        	 builder.setMessage(R.string.logout_dialog_message);
        }else{
	        builder.setMessage(R.string.perform_full_sync);
        }
        
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.settings_dialog_btn_text_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.settings_dialog_btn_text_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	if(isLogoutFunc){
            		// Logout runs, then the login screen starts, and only after that is the
            		// database closed; this screen is not finished here.
            		logout();
            		Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
    				startActivity(intent);
    				ShowcaseDB.closeDB();
            	}else{
            		dialog.dismiss();
            		// Sets the per-company FULL_UPDATE flag before closing, so the flag is already
            		// stored when MainTabActivity is asked to show the sync.
            		PreferenceHelper.saveToSharedPreferences(ShowcaseApp.LoginInfo.COMPANY_ID + "&" + "FULL_UPDATE", true);
            		// close Setting Activity
            		finish();
            		// tell main tab activity to show the sync
            		MainTabActivity mta = (MainTabActivity) mapActivity.get("MainTabActivity");
            		// The main tab activity may not be registered, so the sync request is skipped
            		// when the lookup returns null.
            		if (mta != null){
            			mta.showSync();
            		}
            	}
            }
        });
        builder.create().show();
    }
	
	/**
	 * Every exit path calls this before finish so the main tab activity can reset its settings
	 * state; nothing happens when it is not registered.
	 */
	private void resetSettingsBtnStatus() {
		if(mapActivity.containsKey("MainTabActivity")){
			MainTabActivity mta = (MainTabActivity) mapActivity.get("MainTabActivity");
			mta.resetSettingsStaus();
		}
	}

	@Override
	public void onBackPressed() {
		// Back pops an open sub-page with the reverse slide; only on the main page does it close
		// the screen.
		if(viewFlipper != null && viewFlipper.getChildCount() > 1) {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(SettingActivity.this,R.anim.push_right_out));
			viewFlipper.showPrevious();
			viewFlipper.removeViewAt(1);
		} else {
			resetSettingsBtnStatus();
			finish();
		}
	}
}
