/*
 * Runs the login screen. It takes an account, company ID and password either from the three text
 * fields or from a saved shortcut tile, then logs in online, offline against a per-company local
 * database, or into a bundled demo data set. An online login moves through doRequest and callback
 * in steps: login (action 1), then configuration (7), then an optional skin download (6). Each
 * step posts the next one to the main-thread handler and the chain ends in loginSuccess and the
 * home screen. Failed requests and some server account statuses fall back to offline login. The
 * shortcut list always holds two demo entries at positions 0 and 1 ahead of the user entries; the
 * pager tiles, long-press edit mode and delete dialog all work on that list, which is persisted in
 * shared preferences.
 */
package com.soldelio.showcase.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldelio.showcase.adapter.ShortcutPageAdapter;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.ConfigBean;
import com.soldelio.showcase.bean.LoginResultBean;
import com.soldelio.showcase.bean.LoginUserBean;
import com.soldelio.showcase.bean.ShortcutBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.engine.HttpUtils;
import com.soldelio.showcase.engine.Request;
import com.soldelio.showcase.engine.Response;
import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.JSONUtils;
import com.soldelio.showcase.utils.OpenUDID;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.ShowcaseMD5;
import com.soldelio.showcase.utils.ShowcaseProgressDialog;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcase.view.ResizeLayout;
import com.soldelio.showcasecn.dev.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class LoginActivity extends BaseActivity {

    /**
     * Dialog type codes passed to dialog() and switched on by its buttons: 0 is the warning shown
     * when ticking the shortcut box would clash with a saved shortcut for the same company but
     * another account, and 1 is the confirmation before deleting a shortcut tile.
     */
    private static final int DIALOG_SHORTCUT_CHECKED = 0;
    private static final int DIALOG_SHORTCUT_DELETE = 1;

    /**
     * Set on every onCreate and never cleared in this class, so getInstance returns the most
     * recently created login screen, or null before the first one.
     */
    private static LoginActivity instance;
    private Context mContext;
    private Button mBtnCreateShortcut, mBtnLogin, btnFreeTrial;
    private AutoCompleteTextView mEtUsername, mEtPassword, mEtCompanyId;
    private TextView mTvForgotPassword, mTvCreateShortcut;
    /**
     * needCreateShortcut mirrors the create-shortcut checkbox and is read by loginSuccess;
     * isShortcutLogin records whether the last non-demo login came from a tile and decides where
     * logininRequestAction, loginResponse and offLineLogin take credentials from.
     */
    private boolean needCreateShortcut = false, isShortcutLogin = false;

    private ViewPager viewPager;
    private ViewGroup viewPoints;
    private ShortcutPageAdapter shortcutPageAdapter;

    private Animation shakeAnimation;
    /**
     * Credentials of the login in progress, built by logininRequestAction with the password
     * already hashed, or by saveShortcutAfterOfflineLogin; loginSuccess stores it as a shortcut,
     * and onPause drops it.
     */
    private ShortcutBean saveShortcutBean;
    /**
     * Last action number sent by doRequest; callback overwrites it with the usage of the response
     * it is handling before choosing a handler.
     */
    private int currentAction;
    /**
     * Filled by loginResponse on a worker thread. Actions 2, 3, 5, 6 and 7 read client ID, account
     * and session from it, so it stays null until a login response has been parsed, which is why
     * the device and version checks send nothing before that.
     */
    private LoginResultBean loginResultBean;
    /**
     * Company ID of the tile tapped last; used to find the tile's credentials, to query the
     * offline database, and as the base of the demo folder name (ID plus "_").
     */
    private String shortcutComanyID;
    /**
     * Static flag raised after a shortcut is deleted, telling the next saveShortcutBeanList() call
     * to delete the preference key left over at the old end of the list.
     */
    private static boolean isRemoved = false;
    private ResizeLayout loginLayout;

    private int totalsize;
    private final boolean isTestRunning = false;

    private LayoutInflater mLayoutInflater;
    private ArrayList<ShortcutBean> shortcutBeanList = new ArrayList<ShortcutBean>();
    private ArrayList<View> pageViews;
    /**
     * viewHolder2IndexMap is keyed by list position and rebuilt on each initShortcutContainerView;
     * the tile views carry the same position as their tag. viewHolder2StringMap is keyed by
     * company ID for the delete dialog and is not recreated on rebuild, so a company's entry is
     * overwritten by its newest holder rather than cleared.
     */
    private HashMap<Integer, ViewHolder> viewHolder2IndexMap = new HashMap<Integer, ViewHolder>();
    private HashMap<String, ViewHolder> viewHolder2StringMap = new HashMap<String, ViewHolder>();
    /**
     * Tiles per pager page; initShortcutContainerView resets it to 5 before computing the page
     * count.
     */
    private int countperpage = 5;

    /**
     * State of one shortcut tile: its inflated view, the page container, the logo or text button
     * that is visible, the delete cross, the bean it stands for, and its list position and page.
     */
    static class ViewHolder {
        View childview;
        LinearLayout parentView;//父view（LinearLayout壳子）
        FrameLayout shortcutFramelayout;//创建快捷键的外边框
        Button mButton;
        ImageView mIvCompanyLogo;
        ImageView mCrossImageView;
        ShortcutBean shortcutBean;
        boolean isAnimation;
        /**
         * isImageChecked is true while the tile is in delete (edit) mode; isButtonEnable is
         * flipped together with it, so it is false exactly while edit mode is on.
         */
        boolean isImageChecked = false;
        boolean isButtonEnable = true;
        /**
         * Page of the pager holding this tile, used after a deletion to return the pager to the
         * same page.
         */
        int pageIndex;
        /** 在创建列表时产生的索引*/
        int index;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //登陆画面内触屏
                case MessageWhat.SHOW_KEYBOARD:
                    moveUpViewLayout();
                    break;
                //处理下载皮肤图片文件
                case MessageWhat.DOWNLOAD_SKIN_FINISHED:
                    ShowcaseProgressDialog.dissmissDialog();
                    // Skin archive unpacked: close the progress dialog opened when the
                    // configuration request started and finish the online login.
                    loginSuccess();
                    break;
                case MessageWhat.DEMO_UPZIP_FINISHED:
                    ShowcaseProgressDialog.dissmissDialog();
                    // Demo folder ready, either found on disk or just unpacked by demoLogin: close
                    // any progress dialog and enter the demo.
                    demoLoginSuccess();
                    break;
                //登陆报错
                case MessageWhat.SHOW_MESSAGE:
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registers the activity under the "LoginActivity" key and as the static instance, then finds
     * the views before listeners are attached, because initListener needs the fields initView
     * sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mapActivity.put("LoginActivity", this);
        instance = this;
        initView();
        initListener();
        createShakeAnimation();
    }

    /**
     * Static access to the last created login screen; returns null until onCreate has run once.
     */
    public static LoginActivity getInstance() {
        return instance;
    }

    /**
     * Finds all views, restores the last manually used account and company ID (never the
     * password), wires the touch handling that leaves tile edit mode, and turns the
     * forgot-password text into a link.
     */
    private void initView() {
        mContext = this;
        mLayoutInflater = LayoutInflater.from(this);
        mEtUsername = (AutoCompleteTextView) findViewById(R.id.et_login_username);
        mEtPassword = (AutoCompleteTextView) findViewById(R.id.et_login_password);
        mEtCompanyId = (AutoCompleteTextView) findViewById(R.id.et_login_companyid);
        // Both keys are written by loginResponse only after a successful login typed into the
        // fields, so tile logins do not change what is prefilled here.
        String userName = (String) PreferenceHelper.getFromSharedPreferences("LAST_LOGIN_USER_ID", String.class.getName());
        String clientId = (String) PreferenceHelper.getFromSharedPreferences("LAST_LOGIN_CLIENT_ID", String.class.getName());

        if (StringUtils.isNotBlank(userName)) {
            mEtUsername.setText(userName);
        }

        if (StringUtils.isNotBlank(clientId)) {
            mEtCompanyId.setText(clientId);
        }

        mBtnCreateShortcut = (Button) findViewById(R.id.btn_login_create_shortcut);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        btnFreeTrial = (Button) findViewById(R.id.btnFreeTrial);
        mTvForgotPassword = (TextView) findViewById(R.id.tv_login_forgot_password);
        mTvCreateShortcut = (TextView) findViewById(R.id.tv_create_shortcut);
        viewPager = (ViewPager) findViewById(R.id.shortcut_viewpager);
        viewPoints = (ViewGroup) findViewById(R.id.viewGroup);
        loginLayout = (ResizeLayout) findViewById(R.id.loginLayout);
        loginLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("==============event X>" + event.getX());
                System.out.println("==============event Y>" + event.getY());
                System.out.println("==============loginLayout>" + loginLayout.getHeight());
                System.out.println("==============viewPager X>" + viewPager.getY());
                System.out.println("==============viewPager Y>" + viewPager.getY());
                // Only the touch's vertical position counts: with the pager at y 300 and 200 high,
                // touches from 300 to 500 are treated as inside and leave the tiles alone; any
                // other touch ends edit mode.
                if (event.getY() >= viewPager.getY() && event.getY() <= viewPager.getY() + viewPager.getHeight()) {

                    System.out.println("========in=======>");
                } else {
                    System.out.println("========out=======>");
                    for (Iterator<Integer> iterator = viewHolder2IndexMap.keySet().iterator(); iterator.hasNext(); ) {
                        Integer key = iterator.next();
                        ViewHolder viewHolder = viewHolder2IndexMap.get(key);
                        boolean isChecked = viewHolder.isImageChecked;
                        boolean isButtonEnable = viewHolder.isButtonEnable;

                        // Only tiles in edit mode are reset. Their isButtonEnable is false, so
                        // setEnabled(!false) re-enables whichever of button or logo is visible;
                        // the cross is hidden, the shake stops and both flags flip back to their
                        // normal values.
                        if (isChecked) {
                            if (viewHolder.mButton.getVisibility() == View.VISIBLE)
                                viewHolder.mButton.setEnabled(!isButtonEnable);


                            if (viewHolder.mIvCompanyLogo.getVisibility() == View.VISIBLE)
                                viewHolder.mIvCompanyLogo.setEnabled(!isButtonEnable);

                            viewHolder.mCrossImageView.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                            if (isChecked) {
                                viewHolder.shortcutFramelayout.clearAnimation();
                            }

                            viewHolder.isImageChecked = isChecked ? false : true;
                            viewHolder.isButtonEnable = isButtonEnable ? false : true;
                            viewHolder2IndexMap.put(key, viewHolder);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the layout's click listener
                // still runs and hides the keyboard.
                return false;
            }
        });
        loginLayout.setTarget(this);
        final String strForgotPwd = mContext.getResources().getString(R.string.forgot_password);
        SpannableString sp = new SpannableString(strForgotPwd);
        // The URL span spans the whole text and links it to the forgot-password address; the span
        // alone is not clickable, which is why the movement method is set below.
        sp.setSpan(new URLSpan(ServerUtils.forgotPassword), 0, strForgotPwd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //为 SpannableString 对象指定 URLSpan 对象，指定要链接的资源。
        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, strForgotPwd.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvForgotPassword.setText(sp);
        mTvForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());//设置可以点击，否则链接无效
        // Field listeners and autocomplete adapters are attached only after every field above has
        // been found.
        setViewOnListener();
        setAutoCompleteAdapter();
    }

    private void initListener() {
        // One listener class handles all these views and dispatches on view ID; each registration
        // gets its own instance, but the instances keep no state.
        mBtnLogin.setOnClickListener(new ViewOnClick());
        btnFreeTrial.setOnClickListener(new ViewOnClick());
        loginLayout.setOnClickListener(new ViewOnClick());
        mBtnCreateShortcut.setOnClickListener(new ViewOnClick());
        mEtUsername.setOnClickListener(new ViewOnClick());
        mEtPassword.setOnClickListener(new ViewOnClick());
        mEtCompanyId.setOnClickListener(new ViewOnClick());
    }

    private class ViewOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loginLayout:
                    btnLoginLayoutClicked();
                    break;
                // Tapping a field focuses it, opens the soft keyboard and schedules the form's
                // upward shift so the fields stay visible above it.
                case R.id.et_login_username:
                    mEtUsername.requestFocus();
                    WidgetUtils.showSoftInput(mContext, mEtUsername);
                    showKeyboard();
                    break;
                case R.id.et_login_password:
                    mEtPassword.requestFocus();
                    WidgetUtils.showSoftInput(mContext, mEtPassword);
                    showKeyboard();
                    break;
                case R.id.et_login_companyid:
                    mEtCompanyId.requestFocus();
                    WidgetUtils.showSoftInput(mContext, mEtCompanyId);
                    showKeyboard();
                    break;
                case R.id.btn_login_create_shortcut:
                    // Passes the current state; checkShortcut inverts it, so each press toggles
                    // the checkbox.
                    checkShortcut(needCreateShortcut);
                    break;
                case R.id.btn_login:
                    // A typed login is never a shortcut and never a demo login.
                    doLogin(false, false);
                    break;
                case R.id.btnFreeTrial:
                    btnFreeTrialClicked();
                    break;
            }
        }

        /**
         * Toggles the create-shortcut checkbox. When it turns on, the typed company ID is checked
         * against saved shortcuts, and a clash opens a confirm dialog instead of silently
         * replacing the saved entry later.
         */
        private void checkShortcut(boolean flag) {

            needCreateShortcut = !flag;

            if (needCreateShortcut) {
                mBtnCreateShortcut.setBackgroundResource(R.drawable.login_choose_on);

                String companyID = mEtCompanyId.getText().toString();
                String accountID = mEtUsername.getText().toString();
                String password = mEtPassword.getText().toString();
                final ShortcutBean shortcutBean = new ShortcutBean();
                shortcutBean.setAccountID(accountID);
                shortcutBean.setCompanyID(companyID);
                shortcutBean.setPassword(password);

                // Clash rule, ignoring case: a saved entry with company "c1" and account "a1"
                // clashes with typed "C1"/"b2" but not with "c1"/"A1". A blank typed company never
                // clashes, and only the first clash opens a dialog.
                for (ShortcutBean shortcut : shortcutBeanList) {
                    if (!StringUtils.isBlank(companyID) && shortcut.getCompanyID().equalsIgnoreCase(companyID)
                            && !shortcut.getAccountID().equalsIgnoreCase(accountID)) {
                        dialog(R.string.shortcut_checked_dialog_title, R.string.shortcut_checked_dialog_message,
                                R.string.shortcut_checked_dialog_replace_btn, R.string.shortcut_checked_dialog_cancel_btn, shortcutBean, DIALOG_SHORTCUT_CHECKED);
                        // The checkbox stays ticked while the dialog is open; only its cancel
                        // button unticks it, and confirming leaves it on so loginSuccess later
                        // replaces the saved entry for that company.
                        return;
                    }
                }
            } else {
                mBtnCreateShortcut.setBackgroundResource(R.drawable.login_choose_off);
                needCreateShortcut = false;
            }
        }
    }

    /**
     * Loaded once and shared by every tile's shake; fillAfter false returns each tile to its
     * resting position when the animation is cleared.
     */
    private void createShakeAnimation() {
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
        shakeAnimation.reset();
        shakeAnimation.setFillAfter(false);
    }

    /**
     * Rebuilds the tiles from preferences every time the screen comes back into view, clears the
     * password field, and fires the device-status and app-version checks in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume", "===== onResume");
        loadShortcutBeanList();
        initShortcutContainerView();
        mEtPassword.setText("");
        // Both calls send nothing until a login in this process has set hasLoginApp and
        // loginResultBean, so a fresh start makes no network call here.
        doRequest(2);
        doRequest(3);
        DrawableUtils.getInstance().resetMapDrawable();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        System.out.println("===== onPostResume");
    }

    /**
     * Unticks the checkbox and drops the pending shortcut, so returning from the home screen never
     * saves a shortcut from an earlier attempt.
     */
    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("===== onPause");
        mBtnCreateShortcut.setBackgroundResource(R.drawable.checkbox_off);
        needCreateShortcut = false;
        saveShortcutBean = null;
    }

    // 设置自动填充
    private void setAutoCompleteAdapter() {
        // Fills the account and company fields' suggestion lists from the sets loginSuccess saves.
        // The ArrayAdapter needs a String array, hence the copy; a missing or empty set leaves
        // that field without suggestions.
        Set<String> accountSet = (HashSet<String>) PreferenceHelper.getFromSharedPreferences("LOGIN_ACCOUNT_RECORD",
                Set.class.getName());
        Set<String> companySet = (HashSet<String>) PreferenceHelper.getFromSharedPreferences("LOGIN_COMPANY_RECORD",
                Set.class.getName());
        if (accountSet != null && accountSet.size() > 0) {
            String[] accountArray = new String[accountSet.size()];
            Object[] array = accountSet.toArray();
            for (int i = 0; i < array.length; i++) {
                accountArray[i] = (String) array[i];
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, accountArray);
            mEtUsername.setAdapter(adapter);
        }

        if (companySet != null && companySet.size() > 0) {
            String[] companyArray = new String[companySet.size()];
            Object[] array = companySet.toArray();
            for (int i = 0; i < array.length; i++) {
                companyArray[i] = (String) array[i];
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, companyArray);
            mEtCompanyId.setAdapter(adapter);
        }
    }

    /**
     * Inserts a shortcut as the first user entry (position 2), replacing any saved entry with the
     * same company ID, then persists all user entries. If either ID is blank nothing is inserted
     * and the list is only rewritten.
     */
    private void saveShortcutBeanList(ShortcutBean shortcutBean) {
        Log.i("test", "saveShortcutBeanList--------------------");
        final String companyID = shortcutBean.getCompanyID();
        String accountID = shortcutBean.getAccountID();
        if (!StringUtils.isBlank(companyID) && !StringUtils.isBlank(accountID)) {
            if (shortcutBeanList.size() > 0) {
                // Searching from position 2 keeps the two demo entries from ever being replaced.
                // The list always holds at least those two after loadShortcutBeanList, so
                // subList(2, size) is in range; the break matters because removing from the
                // backing list leaves the sublist view unusable for further iteration.
                for (ShortcutBean shortcut : shortcutBeanList.subList(2, shortcutBeanList.size())) {
                    if (!StringUtils.isBlank(companyID) && shortcut.getCompanyID().equalsIgnoreCase(companyID)) {
                        shortcutBeanList.remove(shortcut);
                        break;
                    }
                }
            }
            // 跳过前两个演示快捷键
            shortcutBeanList.add(2, shortcutBean);
        }

        // User entries are stored under keys 0 to n-1 plus a size key; the demo entries at
        // positions 0 and 1 are never written. Example: a list of 5 stores size 3 and keys 0, 1, 2
        // from positions 2, 3, 4.
        PreferenceHelper.saveToSharedPreferences("shortcutBeanList_size", shortcutBeanList.size() - 2);
        for (int i = 0; i < shortcutBeanList.size() - 2; i++) {
            PreferenceHelper.saveToSharedPreferences("shortcutBeanList_" + i, shortcutBeanList.get(i + 2)
                    .getShortcutBean());
        }
    }

    /**
     * Rewrites the size key and every user entry from the current list order, used after
     * reordering or deleting shortcuts.
     */
    private void saveShortcutBeanList() {
        Log.i("test", "saveShortcutBeanList====================");
        PreferenceHelper.saveToSharedPreferences("shortcutBeanList_size", shortcutBeanList.size()
                - 2);
        for (int i = 0; i < shortcutBeanList.size() - 2; i++) {
            PreferenceHelper.saveToSharedPreferences("shortcutBeanList_" + i, shortcutBeanList.get(i + 2)
                    .getShortcutBean());
        }

        // After one deletion the last old key is stale: a list of 6 had keys 0 to 3; now 5 entries
        // rewrite keys 0 to 2, and this deletes key 3, which equals the new size minus 2.
        if (isRemoved) {
            int index = shortcutBeanList.size() - 2;
            PreferenceHelper.deleteSharedPreferences("shortcutBeanList_" + index);
            isRemoved = false;
        }
    }

    //根据保存的keys生成shortcutBeanList
    private void loadShortcutBeanList() {
        // Rebuilds the in-memory list from preferences, prepending the two demo entries read from
        // keys -2 and -1.
        shortcutBeanList.clear();
        int size = (Integer) PreferenceHelper.getFromSharedPreferences("shortcutBeanList_size", Integer.class.getName());
        ShortcutBean greatSunShortCut = new ShortcutBean();
        ShortcutBean zhengdafuShortCut = new ShortcutBean();
        // Starting at -2 reads the two demo keys first. Key -2 goes in while the list is empty, so
        // at position 0; key -1 is then inserted at 0 and pushes it to 1. User keys 0 to size-1
        // follow at positions 2 onward.
        for (int i = (0 - 2); i < size; i++) {
            if (i == (-1)) {
                ShortcutBean shortcutBean = new ShortcutBean();
                shortcutBean
                        .setShortcutBean((String) PreferenceHelper.getFromSharedPreferences("shortcutBeanList_"
                                + i, String.class.getName()));
                zhengdafuShortCut = shortcutBean;
                shortcutBeanList.add(0, zhengdafuShortCut);
            } else {
                ShortcutBean shortcutBean = new ShortcutBean();
                shortcutBean
                        .setShortcutBean((String) PreferenceHelper.getFromSharedPreferences("shortcutBeanList_"
                                + i, String.class.getName()));
                shortcutBeanList.add(shortcutBean);
            }
        }
    }


    /**
     * 根据 shortcutBeanList 生成多个一字排开的parentView部件
     */
    private void initShortcutContainerView() {
        // Clears the pager and builds one horizontal row of tiles per page from shortcutBeanList,
        // then the page dots, then hands the pages to a new adapter. Must run again after any
        // change to the list, since tile tags and map keys are list positions.
        viewPager.removeAllViews();
        totalsize = shortcutBeanList.size();
        Log.i("test", "totalsize :" + totalsize);
        countperpage = 5;
        int PageCount;
        // Rounds up: 7 shortcuts give 7 / 5 = 1 with remainder 2, so 2 pages holding positions 0
        // to 4 and 5 to 6; exactly 10 gives 2 pages.
        if (totalsize % countperpage > 0) {
            PageCount = totalsize / countperpage + 1;
        } else {
            PageCount = totalsize / countperpage;
        }
        pageViews = new ArrayList<View>();
        // Recreated so positions left over from an earlier build cannot be looked up by the new
        // tiles' tags.
        viewHolder2IndexMap = new HashMap<Integer, ViewHolder>();

        //构造 PageCount个 parentView
        for (int pageNum = 0; pageNum < PageCount; pageNum++) {
            LinearLayout parentView = new LinearLayout(this);
            parentView.setOrientation(LinearLayout.HORIZONTAL);
            parentView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            parentView.setLayoutParams(params);
            //构造 parentView中的 childView
            for (int j = (pageNum * countperpage); j < ((pageNum + 1) * countperpage > totalsize ? totalsize
                    : (pageNum + 1) * countperpage); j++) {
                // j runs from pageNum * 5 up to the smaller of (pageNum + 1) * 5 and the total, so
                // the last page may hold fewer tiles.
                final ShortcutBean shortcutBean = shortcutBeanList.get(j);
                final String companyID = shortcutBean.getCompanyID();
                View childView = mLayoutInflater.inflate(R.layout.view_shortcut_item, parentView, false);

                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.childview = childView;
                viewHolder.parentView = parentView;
                viewHolder.shortcutFramelayout = (FrameLayout) childView.findViewById(R.id.shortcut_mainlayout);
                viewHolder.mButton = (Button) childView.findViewById(R.id.view_btn);
                viewHolder.mIvCompanyLogo = (ImageView) childView.findViewById(R.id.view_image_btn);

                // Positions 0 and 1 are the demo entries, whose folders are named with a trailing
                // "_" (as in demoLogin), so their logo is looked up under the ID plus "_".
                Drawable bgImage = DrawableUtils.getInstance().getHomelogoByCompanyId(j == 0 || j == 1 ? companyID + "_" : companyID, "x");
                //展示logo
                if (bgImage != null) {
                    // A stored logo shows as a stretched image and hides the text button; the logo
                    // then receives the tile's position as tag.
                    viewHolder.mIvCompanyLogo.setVisibility(View.VISIBLE);
                    viewHolder.mButton.setVisibility(View.GONE);
                    viewHolder.mIvCompanyLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHolder.mIvCompanyLogo.setImageDrawable(bgImage);
                    viewHolder.mIvCompanyLogo.setTag(j);
                    viewHolder.mIvCompanyLogo.setPadding(0, 0, 0, 0);
                } else {
                    //展示自己设计的背景图
                    if (j == 1) {
                        // Without a stored logo the two demo positions fall back to images bundled
                        // with the app, centred without stretching.
                        viewHolder.mIvCompanyLogo.setVisibility(View.VISIBLE);
                        viewHolder.mButton.setVisibility(View.GONE);
                        viewHolder.mIvCompanyLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.greatsun_logo);
                        viewHolder.mIvCompanyLogo.setImageBitmap(bitmap);
                        viewHolder.mIvCompanyLogo.setTag(j);
                        viewHolder.mIvCompanyLogo.setPadding(0, 0, 0, 0);
                    } else
                        //展示自己设计的背景图
                        if (j == 0) {
                            viewHolder.mIvCompanyLogo.setVisibility(View.VISIBLE);
                            viewHolder.mButton.setVisibility(View.GONE);
                            viewHolder.mIvCompanyLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zhengdafu_logo);
                            viewHolder.mIvCompanyLogo.setImageBitmap(bitmap);
                            viewHolder.mIvCompanyLogo.setTag(j);
                            viewHolder.mIvCompanyLogo.setPadding(0, 0, 0, 0);
                        } else {
                            // Any other shortcut without a logo becomes a text button labelled
                            // with its company ID, tagged with its position.
                            viewHolder.mIvCompanyLogo.setVisibility(View.GONE);
                            viewHolder.mButton.setVisibility(View.VISIBLE);
                            viewHolder.mButton.setText(companyID);
                            viewHolder.mButton.setTag(j);
                        }
                }
                viewHolder.mCrossImageView = (ImageView) childView.findViewById(R.id.cross_icon_image);
                viewHolder.mCrossImageView.setTag(j);
                viewHolder.shortcutBean = shortcutBean;
                viewHolder.index = j;
                viewHolder.pageIndex = pageNum;
                // Position is the key the click and cross handlers use to get back from a view's
                // tag to this holder.
                viewHolder2IndexMap.put(j, viewHolder);
                viewHolder2StringMap.put(companyID, viewHolder);
                parentView.addView(childView);

                // A long press toggles edit mode for every tile on every page, not only the
                // pressed one: the first press shows the crosses and starts the shake, the next
                // one hides them. This handler changes only the text buttons' enabled state; the
                // logo handler below changes only the logos'.
                viewHolder.mButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean isChecked;
                        boolean isButtonEnable;
                        ViewHolder viewHolder;
                        for (Iterator<Integer> iterator = viewHolder2IndexMap.keySet().iterator(); iterator.hasNext(); ) {
                            Integer key = iterator.next();
                            viewHolder = viewHolder2IndexMap.get(key);
                            isChecked = viewHolder.isImageChecked ? false : true;
                            isButtonEnable = viewHolder.isButtonEnable ? false : true;
                            viewHolder.mButton.setEnabled(isButtonEnable);
                            viewHolder.mCrossImageView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            if (isChecked) {
                                viewHolder.shortcutFramelayout.startAnimation(shakeAnimation);
                                viewHolder.isAnimation = false;
                            }
                            viewHolder.isImageChecked = isChecked;
                            viewHolder.isButtonEnable = isButtonEnable;
                            viewHolder2IndexMap.put(key, viewHolder);

                        }
                        return true;
                    }
                });

                // A tap looks up its holder by the tag; positions 0 and 1 start a demo login and
                // any other position logs in with that tile's saved credentials.
                viewHolder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder tag = viewHolder2IndexMap.get(v.getTag());
                        shortcutComanyID = tag.shortcutBean.getCompanyID();
                        final boolean isDemoLogin = tag.index < 2 ? true : false;
                        doLogin(true, isDemoLogin);
                    }
                });

                // Same edit-mode toggle as the button's long press, applied to the logo views.
                viewHolder.mIvCompanyLogo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean isChecked;
                        boolean isButtonEnable;
                        ViewHolder viewHolder;
                        for (Iterator<Integer> iterator = viewHolder2IndexMap.keySet().iterator(); iterator.hasNext(); ) {
                            Integer key = iterator.next();
                            viewHolder = viewHolder2IndexMap.get(key);
                            isChecked = viewHolder.isImageChecked ? false : true;
                            isButtonEnable = viewHolder.isButtonEnable ? false : true;
                            viewHolder.mIvCompanyLogo.setEnabled(isButtonEnable);
                            viewHolder.mCrossImageView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                            if (isChecked) {
                                viewHolder.shortcutFramelayout.startAnimation(shakeAnimation);
                                viewHolder.isAnimation = false;
                            }
                            viewHolder.isImageChecked = isChecked;
                            viewHolder.isButtonEnable = isButtonEnable;
                            viewHolder2IndexMap.put(key, viewHolder);
                        }
                        return true;
                    }
                });

                // Same login dispatch as the text button, for tiles shown as logos.
                viewHolder.mIvCompanyLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder tag = viewHolder2IndexMap.get(v.getTag());
                        shortcutComanyID = tag.shortcutBean.getCompanyID();
                        final boolean isDemoLogin = tag.index < 2 ? true : false;
                        doLogin(true, isDemoLogin);
                    }
                });

                // The cross holds the tile's position as its tag. User tiles ask for confirmation
                // before deletion; the demo tiles at 0 and 1 cannot be deleted and instead show a
                // notice after a one-second delay.
                viewHolder.mCrossImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("test", "-----------------");
                        int index = (Integer) v.getTag();
                        // 前两个演示快捷键不能删除
                        if (index != 0 && index != 1) {
                            ViewHolder tag = viewHolder2IndexMap.get(index);
                            dialog(R.string.shortcut_delete_dialog_title, R.string.shortcut_delete_dialog_message,
                                    R.string.shortcut_delete_dialog_delete_btn, R.string.shortcut_delete_dialog_cancel_btn,
                                    tag.shortcutBean, DIALOG_SHORTCUT_DELETE);

                        } else {
                            DialogRunnable dialogRunnable = new DialogRunnable();
                            handler.postDelayed(dialogRunnable, 1000);
                        }
                    }
                });
            }
            pageViews.add(parentView);
        }

        // Dots are only added when there is more than one page, with the first one shown as
        // current; with one page the list handed to the adapter is empty.
        viewPoints.removeAllViews();
        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
        //当页数大于1时显示页码点
        if (pageViews.size() > 1) {
            for (int i = 0; i < pageViews.size(); i++) {
                ImageView imageView = new ImageView(this);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(15, 15);
                imageView.setLayoutParams(layoutParams);

                if (i == 0) {
                    imageView.setBackgroundResource(R.drawable.icon_page_on);
                } else {
                    imageView.setBackgroundResource(R.drawable.icon_page_off);
                }
                imageViews.add(imageView);
                viewPoints.addView(imageView);
            }

        }
        // The adapter serves as both page source and page-change listener, and receives the dots
        // and their container.
        shortcutPageAdapter = new ShortcutPageAdapter(this, pageViews);
        viewPager.setAdapter(shortcutPageAdapter);
        viewPager.setOnPageChangeListener(shortcutPageAdapter);
        shortcutPageAdapter.setImageViews(imageViews);
        shortcutPageAdapter.setViewPoints(viewPoints);
    }

    /**
     * Each field's touch focuses it, opens the keyboard and shifts the form; returning false keeps
     * the field's own touch handling (cursor placement, suggestions). The editor action moves
     * focus username to password to company ID, where it closes the keyboard.
     */
    private void setViewOnListener() {

        mEtUsername.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEtUsername.requestFocus();
                WidgetUtils.showSoftInput(mContext, mEtUsername);
                showKeyboard();
                return false;
            }
        });

        mEtPassword.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEtPassword.requestFocus();
                WidgetUtils.showSoftInput(mContext, mEtPassword);
                showKeyboard();
                return false;
            }
        });

        mEtCompanyId.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEtCompanyId.requestFocus();
                WidgetUtils.showSoftInput(mContext, mEtCompanyId);
                showKeyboard();
                return false;
            }
        });

        // Returning true consumes any editor action, so only the focus change happens.
        mEtUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mEtPassword.requestFocus();
                return true;
            }
        });

        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mEtCompanyId.requestFocus();
                return true;
            }
        });

        mEtCompanyId.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard();
                return true;
            }
        });
    }

    /**
     * Routes a login: demo tiles go straight to demoLogin; otherwise the shortcut flag is stored
     * first, because logininRequestAction, loginResponse and offLineLogin all read it, and the
     * network state picks online or offline.
     */
    private void doLogin(boolean isShortCut, boolean isDemoLogin) {
        Log.i("test", "doLogin-----------------");
        hideKeyboard();
        if (!isDemoLogin) {
            isShortcutLogin = isShortCut;
            if (ShowcaseApp.isNetworkAvailable()) {
                doRequest(1);
            } else {
                // Status 0 means no server status, so a successful offline login shows the plain
                // offline-mode message.
                offLineLogin(0);
            }
        } else {
            // A demo login ignores the network and leaves isShortcutLogin as it was.
            demoLogin();//登录Demo数据
        }
    }

    /**
     * Opens the free-trial address with the ACTION_VIEW intent, which any installed handler for
     * that URI can serve.
     */
    private void btnFreeTrialClicked() {
        //signup for free trial
        Uri uri = Uri.parse(ServerUtils.freeTrial);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void btnLoginLayoutClicked() {
        hideKeyboard();
    }

    /**
     * Closes the soft keyboard for whichever view has focus and moves the form back down to its
     * resting position.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            WidgetUtils.hideSoftInput(this, getCurrentFocus().getWindowToken());
        }
        if (loginLayout.getTranslationY() != 0) {
            loginLayout.setTranslationY(0);
        }
    }

    /**
     * Waits 400 ms on a Timer thread, giving the keyboard time to appear, then posts SHOW_KEYBOARD
     * so the shift happens on the UI thread. Each call starts a new Timer.
     */
    private void showKeyboard() {
        if (loginLayout.getTranslationY() == 0) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = MessageWhat.SHOW_KEYBOARD;//moveUpViewLayout()
                    handler.sendMessage(message);
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 400);
        }
    }

    private void moveUpViewLayout() {
        // Checked again because several taps can each schedule a shift before the first runs; with
        // the form already at -85 pixels, later ones do nothing, so the offset never stacks.
        if (loginLayout.getTranslationY() == 0) {
            loginLayout.setTranslationY(-85);
        }
    }

    /**
     * Public reset of the form's upward shift, same as the second half of hideKeyboard.
     */
    public void onLoginViewLayout() {
        if (loginLayout.getTranslationY() != 0) {
            loginLayout.setTranslationY(0);
        }
    }

    /**
     * getRequestBody:<br/>
     * get request body(inner)
     */
    private String getRequestBody(String[] key, Object[] value) {
        // Builds {"root":{"parameters":{...}}} from matching key and value arrays, e.g. keys
        // {"methodName"} and values {"checkAppVersion"} give
        // {"root":{"parameters":{"methodName":"checkAppVersion"}}}. Null arrays, arrays of
        // different length, or a JSON error give an empty string.
        String s = "";
        if ((key == null) || (value == null) || (key.length != value.length)) {
            return s;
        }

        JSONObject parameters = new JSONObject();
        try {
            for (int i = 0; i < key.length; i++) {
                parameters.put(key[i], value[i]);
            }
            JSONObject root = new JSONObject();
            root.put("parameters", parameters);
            JSONObject body = new JSONObject();
            body.put("root", root);
            return body.toString();
        } catch (Exception e) {
        }
        return s;
    }


    /**
     * doRequest:<br/>
     * do request method
     */
    public void doRequest(int action) {
        // Starts one server action by number: 1 login, 2 device status, 3 app version, 5 sync
        // finished, 6 skin download, 7 configuration; other numbers build a request and send
        // nothing. Every sent request names this activity as delegate, so replies arrive in
        // callback with usage equal to the action number.
        currentAction = action;
        Request request = new Request();
        request.usage = action;
        // Defaults for all actions; the skin download replaces POST_STRING with GET_FILE.
        request.mode = Request.RequestMode.POST_STRING;
        request.requestLevel = Request.RequestLevel.HIGHT;
        switch (action) {
            case 1: // login
                logininRequestAction(request, isShortcutLogin);
                break;
            case 2: // check device status
                checkDeviceRequestAction(request);
                break;
            case 3: // check app version
                checkAppVersionRequestAction(request);
                break;
            case 5: // sync data finished
                syncDataFinishAction(request);
                break;
            case 6: // download skin file
                downloadFileRequestAction(request);
                break;
            case 7: // load configuration
                configRequestAction(request);
                break;
            default:
                break;
        }
        System.out.println("===== request body: " + request.requestString);
        System.out.println("===== request url: " + request.uri);
    }

    private void configRequestAction(Request request) {
        // Reads the client ID from loginResultBean, so this is only reached from a successful
        // loginResponse. The progress dialog opened here stays up through the skin step and is
        // closed by whichever step ends the chain.
        String requestBody = getRequestBody(new String[]{"methodName", "clientId"},
                new String[]{"loadConfigurationData", loginResultBean.getClientId()});

        request.uri = ServerUtils.RequestURL.CONFIG;
        request.requestString = requestBody;
        ShowcaseProgressDialog.showDialg(this, getResources().getString(R.string.sync_config_message), 0);
        request.delegate = this;
        HttpUtils.getInstance().doRequest(mContext, request);
    }

    /**
     * Static so the download request and downloadSkinFileResponse, which runs later on another
     * thread, agree on where the archive was saved.
     */
    private static String skinImgPath;//皮肤图片下载路径

    private void downloadFileRequestAction(Request request) {
        // The download URL is the skin address formatted with the client ID, and GET_FILE writes
        // the reply to fileDir instead of returning text.
        request.uri = String.format(ServerUtils.FileURL.SYNC_SKIN, loginResultBean.getClientId());
        request.mode = Request.RequestMode.GET_FILE;
        // Built from LoginInfo.COMPANY_ID, which loginResponse sets, so the archive lands in the
        // logged-in company's skin folder.
        skinImgPath = FileUtils.ShowcaseRootPath + ShowcaseApp.LoginInfo.COMPANY_ID + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.SKIN_IMG_DIR_NAME
                + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.COMMON_SKIN_NAME;
        request.fileDir = skinImgPath;
        ShowcaseProgressDialog.showDialg(this, getResources().getString(R.string.sync_skin_file), 0);
        request.delegate = this;
        HttpUtils.getInstance().doRequest(mContext, request);
    }

    private void syncDataFinishAction(Request request) {
        // Tells the server the skin sync is done, with the session, account and client from the
        // last login response.
        String requestBody = getRequestBody(new String[]{"methodName", "jsessionId", "accountId",
                        "clientId", "tableType"},
                new String[]{"syncDataFinished", loginResultBean.getSessionId(), loginResultBean.getAccount(),
                        loginResultBean.getClientId(), "skin"});
        request.uri = ServerUtils.RequestURL.SYNC_SKIN;
        request.requestString = requestBody;
        request.delegate = this;
        HttpUtils.getInstance().doRequest(mContext, request);
    }

    private void checkAppVersionRequestAction(Request request) {
        // Skipped until a login has succeeded and produced loginResultBean; it then sends the app
        // version the server reported for the vendor.
        if (ShowcaseApp.getInstance().hasLoginApp && loginResultBean != null) {
            String requestBody = getRequestBody(new String[]{"methodName", "version"},
                    new String[]{"checkAppVersion", loginResultBean.getVersion()});
            request.uri = ServerUtils.RequestURL.CHECK_APP_VERSION;
            request.requestString = requestBody;
            request.delegate = this;
            HttpUtils.getInstance().doRequest(mContext, request);
        }
    }

    private void checkDeviceRequestAction(Request request) {
        // Same precondition as the version check; the session ID goes into the URL and the
        // account, device and client IDs into the body.
        if (ShowcaseApp.getInstance().hasLoginApp && loginResultBean != null) {
            String requestBody = getRequestBody(new String[]{"methodName", "accountId",
                            "deviceId", "clientId"},
                    new String[]{"checkDeviceStatus", loginResultBean.getAccount(), loginResultBean.getDeviceId(),
                            loginResultBean.getClientId()});
            request.uri = String.format(ServerUtils.RequestURL.CHECK_DEVICE, loginResultBean.getSessionId());
            request.requestString = requestBody;
            System.out.println("===== request body: " + request.requestString);
            System.out.println("===== request url: " + request.uri);
            request.delegate = this;
            HttpUtils.getInstance().doRequest(mContext, request);
        }
    }

    /**
     * Collects credentials from the fields or from the tapped shortcut, remembers them as the
     * shortcut candidate, checks none is empty, and posts the login with the device ID, app
     * version and first-login flag.
     */
    private void logininRequestAction(Request request, boolean isShortcutLogin) {
        String accountId = null;
        String clientId = null;
        String password = null;

        if (!isShortcutLogin) {//如果不是快捷键登陆 使用输入栏内的数据
            accountId = mEtUsername.getText().toString().trim();
            clientId = mEtCompanyId.getText().toString().trim();
            password = mEtPassword.getText().toString();
            // Hashed only when not empty, so an empty password stays empty and is caught by the
            // blank check below.
            if (mEtPassword.getText().toString().length() > 0) {

                password = ShowcaseMD5.encryptMD5(mEtPassword.getText().toString());
            }
        } else {
            // Shortcut passwords are stored already hashed, so they are sent as they are. The
            // search skips the demo positions; no match leaves all three values null and the blank
            // alert appears.
            if (StringUtils.isBlank(shortcutComanyID) == false) {
                for (ShortcutBean shortcutBean : shortcutBeanList.subList(2, shortcutBeanList.size())) {
                    if (shortcutBean.getCompanyID().equals(shortcutComanyID)) {
                        accountId = shortcutBean.getAccountID();
                        clientId = shortcutComanyID;
                        password = shortcutBean.getPassword();
                        break;
                    }
                }
            }
        }

        // Built before validation, so even a rejected attempt replaces the previous candidate.
        saveShortcutBean = new ShortcutBean();
        saveShortcutBean.setAccountID(accountId);
        saveShortcutBean.setCompanyID(clientId);
        saveShortcutBean.setPassword(password);

        // StringUtils.isEmpty is true for null as well as "", so a shortcut that was not found is
        // rejected here.
        if (StringUtils.isEmpty(accountId) || StringUtils.isEmpty(clientId) || StringUtils.isEmpty(password)) {
            WidgetUtils.showAlertDialog(mContext, getResources().getString(R.string.notification),
                    getResources().getString(R.string.login_field_blank_alert));
            return;
        }

        OpenUDID.syncContext(mContext);
        String deviceId = OpenUDID.getOpenUDID();
        // A fixed placeholder keeps the request valid when no device ID can be obtained.
        if (deviceId == null) {
            deviceId = "deviceId";
        }

        // Version name of the installed package; any lookup failure leaves an empty string.
        String appVersion = "";
        try {
            String packageName = getPackageName();
            appVersion = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
        }
        System.out.println("===== appVersion: " + appVersion);

        // "YES" until loginSuccess writes "NO" under the company's file_synced key, so the server
        // is told whether this company has logged in on the device before.
        String firstTimeLogin = (String) PreferenceHelper.getFromSharedPreferences(clientId + "file_synced", String.class.getName());
        if (StringUtils.isBlank(firstTimeLogin)) {
            firstTimeLogin = "YES";
        }
        String[] keys = new String[]{"methodName", "accountId", "clientId", "password",
                "firstLogin", "version", "deviceId"};
        String[] values = new String[]{"login", accountId, clientId, password, firstTimeLogin, appVersion, deviceId};

        String requestBody = JSONUtils.getJsonToString(keys, values);

        request.uri = ServerUtils.RequestURL.LOGIN;
        request.requestString = requestBody;
        ShowcaseProgressDialog.showDialg(this, getResources().getString(R.string.login_waitting_message), 0);
        request.delegate = this;
        // Progress dialog opened here is closed by loginResponse's failure paths or by the end of
        // the configuration and skin steps.
        request.requestCode = 1;
        HttpUtils.getInstance().doRequest(mContext, request);
    }

    /**
     * callback:<br/>
     * http request callback, get response result
     */
    @Override
    public void callback(Response response) {
        // Entry point for every server reply. Successful replies are parsed and dispatched by
        // usage; failed ones for anything but the background checks 2 and 3 fall back to offline
        // login.
        System.out.println("===============get respnse=================");
        System.out.println("===== respnse code: " + response.responseCode + " response string: " + response.responseStr);
        currentAction = response.usage;
        if (response.responseCode == HttpStatus.SC_OK && response.responseStr != null) {
            JSONObject jsonObj = null;
            try {
                // The skin download's reply is a file, not JSON, so it is the one action not
                // parsed.
                if (6 != currentAction) {
                    jsonObj = new JSONObject(response.responseStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If parsing fails for other actions jsonObj stays null and no handler runs.
            if (jsonObj != null || 6 == currentAction) {
                if (1 == currentAction) {
                    loginResponse(jsonObj);
                } else if (2 == currentAction) {
                    checkDeviceResponse(jsonObj);
                } else if (3 == currentAction) {
                    checkAppVersionResponse(jsonObj);
                } else if (4 == currentAction) {
                    // demo login needs no response handling
                } else if (5 == currentAction) {
                    syncDataFinishedResponse(jsonObj);
                } else if (6 == currentAction) {
                    downloadSkinFileResponse();
                } else if (7 == currentAction) {
                    configResponse(jsonObj);
                }
            }
        } else if (2 != currentAction && 3 != currentAction) {
            // a login request failed (not a background device or version check), try offline login
            ShowcaseProgressDialog.dissmissDialog();
            // Status 0 makes a successful offline login show the plain offline message; this
            // branch is taken for failures of actions 1, 5, 6 and 7 alike.
            offLineLogin(0);
        }
    }

    /**
     * loginResponse:<br/>
     * login reponse
     */
    private void loginResponse(final JSONObject obj) {
        // Parses the login reply on a worker thread because success triggers folder, database and
        // preference work. Exceptions thrown inside run() happen on that thread and are not caught
        // by this try; every UI step is posted back through the handler.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject contentObj = obj.optJSONObject("content");
                    JSONArray resultArray = obj.optJSONArray("results");
                    // Both the content object and the results array are required; without either
                    // the thread just ends.
                    if (resultArray == null || contentObj == null) {
                        return;
                    }

                    final LoginResultBean loginResultBean = new LoginResultBean();
                    loginResultBean.setSessionId(contentObj.optString("sessionId"));

                    // dataUpdated, skinUpdated and syncAll arrive as ints, and only 1 counts as
                    // true.
                    loginResultBean.setNeedUpdateData(changeIntToBoolean(contentObj.optInt("dataUpdated")));
                    ShowcaseApp.getInstance().needUpdate = loginResultBean.isNeedUpdateData();

                    loginResultBean.setNeedUpdateSkin(changeIntToBoolean(contentObj.optInt("skinUpdated")));
                    loginResultBean.setNeedSyncAll(changeIntToBoolean(contentObj.optInt("syncAll")));

                    loginResultBean.setEmail(contentObj.optString("email"));
                    loginResultBean.setCompanyName(contentObj.optString("company_name"));
                    loginResultBean.setCompanyLink(contentObj.optString("link"));
                    loginResultBean.setUserAccess(contentObj.optInt("user_access"));

                    // Vendor fields are optional; without a vendor object account, client ID and
                    // version stay unset.
                    JSONObject vendorObj = contentObj.optJSONObject("vendor");
                    if (vendorObj != null) {
                        loginResultBean.setAccount(vendorObj.optString("account"));
                        loginResultBean.setClientId(vendorObj.optString("clientId"));
                        loginResultBean.setDeviceId(vendorObj.optString("device_id"));
                        loginResultBean.setDeviceToken(vendorObj.optString("device_token"));
                        loginResultBean.setDiscount(vendorObj.optString("discount"));
                        loginResultBean.setLocked(changeStringToBoolean(vendorObj.optString("is_locked", "N")));
                        loginResultBean.setPassword(vendorObj.optString("password"));
                        loginResultBean.setPhone(vendorObj.optString("phone"));
                        loginResultBean.setUsername(vendorObj.optString("username"));
                        loginResultBean.setVendorGroupId(vendorObj.optInt("vendor_group_id"));
                        loginResultBean.setVendorId(vendorObj.optInt("vendor_id"));
                        loginResultBean.setVendorStateId(vendorObj.optInt("vendor_state_id"));
                        loginResultBean.setVersion(vendorObj.optString("version"));
                    }
                    // Stored and copied into the app-wide login info before the status is checked,
                    // so these globals change even for a rejected login.
                    LoginActivity.this.loginResultBean = loginResultBean;
                    //临时上线状态
                    ShowcaseApp.LoginInfo.SESSION_ID = LoginActivity.this.loginResultBean.getSessionId();
                    ShowcaseApp.LoginInfo.COMPANY_ID = LoginActivity.this.loginResultBean.getClientId();
                    ShowcaseApp.LoginInfo.VENDER_ID = LoginActivity.this.loginResultBean.getVendorId();
                    ShowcaseApp.LoginInfo.PASSWORD = LoginActivity.this.loginResultBean.getPassword();
                    ShowcaseApp.LoginInfo.ACCOUNT_ID = LoginActivity.this.loginResultBean.getAccount();
                    ShowcaseApp.LoginInfo.DEVICE_ID = LoginActivity.this.loginResultBean.getDeviceId();
                    ShowcaseApp.LoginInfo.COMPANY_LINK = LoginActivity.this.loginResultBean.getCompanyLink();
                    ShowcaseApp.LoginInfo.USER_ACCESS = LoginActivity.this.loginResultBean.getUserAccess();

                    // Only the first result entry counts; its status string must parse as an int.
                    final JSONObject result = resultArray.optJSONObject(0);
                    final int status = Integer.parseInt(result.optString("status"));
                    System.out.println("====== status: " + status);

                    if (status == 200) {
                        // Creates the company's storage folder and opens its database before any
                        // user lookup.
                        FileUtils utils = FileUtils.getInstance(getApplicationContext());
                        // init sd card folder
                        utils.initCompanyFolder(LoginActivity.this.loginResultBean.getClientId());
                        // init sqlite database
                        ShowcaseDB.initDatabase(getApplicationContext(), loginResultBean.getClientId());
                        // The user saved by the last login for this company.
                        LoginUserBean currentUser = ShowcaseDB.getLoginUser(loginResultBean.getClientId());
                        // 删除不同账号的文件
                        if (currentUser != null && !currentUser.getUserName().equalsIgnoreCase(loginResultBean.getAccount())) {
                            // A different account for the same company: the database is closed,
                            // the company folder deleted and recreated with an empty database, and
                            // the company's NEW_FILES and FULL_UPDATE markers dropped, so no data
                            // from the earlier account remains.
                            ShowcaseDB.closeDB();
                            utils.deletePath(FileUtils.CompanyFolderRootPath);
                            utils.initCompanyFolder(loginResultBean.getClientId());
                            ShowcaseDB.initDatabase(getApplicationContext(), loginResultBean.getClientId());
                            PreferenceHelper.deleteSharedPreferences(loginResultBean.getClientId() + "&NEW_FILES");
                            PreferenceHelper.deleteSharedPreferences(loginResultBean.getClientId() + "&FULL_UPDATE");
                        }

                        // Only typed logins update the prefilled fields; clearing LAST_UPDATE_TIME
                        // for the company makes the next sync start from scratch.
                        if (!isShortcutLogin) {
                            PreferenceHelper.saveToSharedPreferences("LAST_LOGIN_USER_ID", loginResultBean.getAccount());
                            PreferenceHelper.saveToSharedPreferences("LAST_LOGIN_CLIENT_ID", loginResultBean.getClientId());
                            // 清除上次同步数据的时间
                            PreferenceHelper.deleteSharedPreferences("LAST_UPDATE_TIME&" + loginResultBean.getClientId());
                        }

                        // save current login user info
                        LoginUserBean loginUserBean = new LoginUserBean();
                        // convert username lowercase.
                        loginUserBean.setUserName(loginResultBean.getAccount().toLowerCase());
                        // The username was saved in lower case, which is how queryUser looks it up
                        // offline.
                        loginUserBean.setPassword(loginResultBean.getPassword());
                        loginUserBean.setClientId(loginResultBean.getClientId());
                        loginUserBean.setDeviceId(loginResultBean.getDeviceId());
                        loginUserBean.setLastLoginTime(StringUtils.formatCurrentTime());

                        loginUserBean.setEmail(loginResultBean.getEmail());
                        loginUserBean.setCompanyName(loginResultBean.getCompanyName());
                        loginUserBean.setCompanyLink(loginResultBean.getCompanyLink());
                        ShowcaseDB.saveUserInfo(loginUserBean);

                        // The configuration request is posted to the main thread because doRequest
                        // opens a progress dialog.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doRequest(7);
                            }
                        }, 300);

                        // Turns on the device and version checks run from onResume.
                        ShowcaseApp.getInstance().hasLoginApp = true;
                    } else if (status == 402 || status == 403 || status == 405) {
                        // Statuses 402, 403 and 405 still let the user in offline; offLineLogin
                        // passes the status on so gotoHomeScreen shows the matching message and
                        // marks the account expired.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShowcaseProgressDialog.dissmissDialog();
                                offLineLogin(status);
                            }
                        }, 300);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShowcaseProgressDialog.dissmissDialog();
                                // The server text is replaced by a local string named "E" plus the
                                // status when one exists, e.g. status "500" looks for E500;
                                // otherwise the server message is shown.
                                String message = result.optString("message", "");
                                String statusCode = result.optString("status", "");
                                if (StringUtils.isNotBlank(statusCode)) {
                                    int resourceId = mContext.getResources().getIdentifier(getPackageName() + ":string/" + "E" + statusCode, "string", null);
                                    if (resourceId != 0) {
                                        message = getResources().getString(resourceId);
                                    }
                                }
                                Log.i("callbacks", "===========callbacks===========>" + statusCode);
                                WidgetUtils.showAlertDialog(mContext, getResources().getString(R.string.notification), message);
                            }
                        }, 300);

                    }
                }
            }).start();
        } catch (Exception e) {
            ShowcaseProgressDialog.dissmissDialog();
            e.printStackTrace();
        }
    }

    /**
     * changeIntToBoolean:<br/>
     * convert int to boolean
     */
    private boolean changeIntToBoolean(int n) {
        // Only exactly 1 maps to true; 0, 2 or -1 all give false.
        if (n == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * changeStringToBoolean:<br/>
     * convert String to boolean, Y or N
     */
    private boolean changeStringToBoolean(String s) {
        // "Y" in either case is true; anything else, including "N", is false.
        if (s.equalsIgnoreCase("Y")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * configResponse:<br/>
     * get config resposne
     */
    private void configResponse(final JSONObject obj) {
        // Turns the configuration reply into config rows on a worker thread, saves them on status
        // 200, then either downloads the skin or finishes the login.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject contentObj = obj.optJSONObject("content");
                    JSONArray resultArray = obj.optJSONArray("results");
                    List<ConfigBean> configList = new ArrayList<ConfigBean>();

                    JSONObject configurationObj = contentObj.optJSONObject("configuration");
                    if (configurationObj != null) {
                        String configHome = configurationObj.optString("home", "");
                        String configCategory = configurationObj.optString("category", "");
                        String configSync = configurationObj.optString("sync", "");
                        String configLibrary = configurationObj.optString("library", "");
                        String configCustomer = configurationObj.optString("customer", "");
                        String configOrder = configurationObj.optString("order", "");
                        // The six section values are joined in a fixed order (home, category,
                        // customer, library, order, sync) that differs from the order they are
                        // read; missing ones become empty, e.g. only home "a" and sync "f" gives
                        // "a,,,,,f".
                        String configStr = configHome + "," + configCategory + "," + configCustomer + "," + configLibrary + "," + configOrder + "," + configSync;

                        ConfigBean configBean = new ConfigBean();
                        configBean.setType("configuration");
                        configBean.setDesc(configStr);
                        configBean.setClientId(loginResultBean.getClientId());
                        configBean.setUpdateDate(StringUtils.formatCurrentTime());
                        configList.add(configBean);
                    }

                    JSONObject appConfigObj = contentObj.optJSONObject("appConfiguration");
                    if (appConfigObj != null) {
                        // Date format defaults to "MM/dd/yy" and price modification to "1" when
                        // the server omits them.
                        String configDateFormat = appConfigObj.optString("dateformat", "MM/dd/yy");
                        ConfigBean dateFormatBean = new ConfigBean();
                        dateFormatBean.setType("date_format");
                        dateFormatBean.setDesc(configDateFormat);
                        dateFormatBean.setClientId(loginResultBean.getClientId());
                        dateFormatBean.setUpdateDate(StringUtils.formatCurrentTime());
                        configList.add(dateFormatBean);

                        String configModify = appConfigObj.optString("modifyprice", "1");
                        ConfigBean modifyPriceBean = new ConfigBean();
                        modifyPriceBean.setType("modify_price");
                        modifyPriceBean.setDesc(configModify);
                        modifyPriceBean.setClientId(loginResultBean.getClientId());
                        modifyPriceBean.setUpdateDate(StringUtils.formatCurrentTime());
                        configList.add(modifyPriceBean);
                    }

                    // Settings give two more rows, the left-panel view type and the order method,
                    // each defaulting to an empty string.
                    JSONObject settingsObj = contentObj.optJSONObject("settings");
                    if (settingsObj != null) {
                        String viewType = settingsObj.optString("view_type", "");
                        ConfigBean leftPanelBean = new ConfigBean();
                        leftPanelBean.setType("left_panel");
                        leftPanelBean.setDesc(viewType);
                        leftPanelBean.setClientId(loginResultBean.getClientId());
                        leftPanelBean.setUpdateDate(StringUtils.formatCurrentTime());
                        configList.add(leftPanelBean);

                        String orderMethod = settingsObj.optString("order_method", "");
                        ConfigBean orderMethodBean = new ConfigBean();
                        orderMethodBean.setType("order_method");
                        orderMethodBean.setDesc(orderMethod);
                        orderMethodBean.setClientId(loginResultBean.getClientId());
                        orderMethodBean.setUpdateDate(StringUtils.formatCurrentTime());
                        configList.add(orderMethodBean);
                    }


                    final JSONObject result = resultArray.optJSONObject(0);
                    final int status = Integer.parseInt(result.optString("status"));

                    // Rows are only saved on success; a failure leaves what an earlier login
                    // stored.
                    if (status == 200) {
                        ShowcaseDB.saveConfig(configList);
                        boolean existSkinFile = FileUtils.checkFileExisting(FileConsts.SKIN_IMG_DIR_NAME, FileConsts.COMMON_SKIN_NAME);
                        // Downloads the skin when no skin archive exists yet or the login reply
                        // asked for a skin update; otherwise the login finishes now.
                        if (!existSkinFile || loginResultBean.isNeedUpdateSkin()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doRequest(6);
                                }
                            }, 300);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ShowcaseProgressDialog.dissmissDialog();
                                    //判断数据库是否保存了配置数据
                                    ConfigBean configBean = ShowcaseDB.getConfigByType("configuration");
                                    // Login only finishes if a non-empty configuration row can be
                                    // read back, the same rule queryUser applies offline.
                                    if (configBean == null || configBean.getDesc() == null || configBean.getDesc().length() <= 0) {
                                        WidgetUtils.showAlertDialog(mContext, getResources().getString(R.string.notification),
                                                getResources().getString(R.string.configuration_error));
                                    } else {
                                        loginSuccess();
                                    }
                                }
                            }, 300);
                        }
                    } else {
                        // Same status-to-message mapping as loginResponse, for a rejected
                        // configuration request.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShowcaseProgressDialog.dissmissDialog();
                                String message = result.optString("message");
                                String statusCode = result.optString("status");

                                if (StringUtils.isNotBlank(statusCode)) {
                                    int resourceId = mContext.getResources().getIdentifier(getPackageName() + ":string/" + "E" + statusCode, "string", null);
                                    if (resourceId != 0) {
                                        message = getResources().getString(resourceId);
                                    }
                                }
                                WidgetUtils.showAlertDialog(mContext, getResources().getString(R.string.notification), message);
                            }
                        }, 300);
                    }
                }
            }).start();
        } catch (Exception e) {
            ShowcaseProgressDialog.dissmissDialog();
            e.printStackTrace();
        }
    }

    /**
     * checkDeviceResponse:<br/>
     * check device reposne
     */
    private void checkDeviceResponse(final JSONObject obj) {
        // Background device check: shows the server message only for statuses 11411 and 207; any
        // parse problem or missing field is logged and ignored.
        try {
            JSONObject result = obj.getJSONArray("results").getJSONObject(0);
            int status = Integer.parseInt(result.getString("status"));
            String message = result.getString("message");
            if (status == 11411 || status == 207) {
                if (message != null) {
                    WidgetUtils.showAlertDialog(mContext, getResources().getString(R.string.notification),
                            message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checkAppVersionResponse:<br/>
     * get app version response
     */
    private void checkAppVersionResponse(final JSONObject obj) {
        // Background version check: the update fields are read and logged only; the user sees an
        // alert only when the status is not 200.
        try {
            JSONObject contentObj = obj.getJSONObject("content");
            JSONArray resultArray = obj.getJSONArray("results");
            int updateStatus = contentObj.optInt("update_status", -1);
            String updateUrl = contentObj.optString("app_url", "");
            String latestVersion = contentObj.optString("latest_version", "");

            System.out.println("===== latestVersion: " + latestVersion + " updateUrl: " + updateUrl);
            JSONObject result = resultArray.getJSONObject(0);
            int status = Integer.parseInt(result.getString("status"));
            String message = result.getString("message");
            if (status != 200) {
                WidgetUtils.showAlertDialog(mContext, getResources().getString(R.string.notification),
                        message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncDataFinishedResponse(JSONObject obj) {

    }

    /**
     * loginSuccess:<br/>
     * save shortcut info and go to home page
     */
    private void loginSuccess() {

        // 保存登录成功的帐号到Preference，自动填充登录界面
        Set<String> accountSet = (HashSet<String>) PreferenceHelper.getFromSharedPreferences("LOGIN_ACCOUNT_RECORD",
                Set.class.getName());
        // Adds the account and company ID to the saved suggestion sets; sets are kept as HashSets,
        // so repeated logins add no duplicates.
        if (accountSet == null) {
            accountSet = new HashSet<String>();
        }

        accountSet.add(loginResultBean.getAccount());
        PreferenceHelper.saveToSharedPreferences("LOGIN_ACCOUNT_RECORD", accountSet);

        // 保存companyId
        Set<String> companySet = (HashSet<String>) PreferenceHelper.getFromSharedPreferences("LOGIN_COMPANY_RECORD",
                Set.class.getName());
        if (companySet == null) {
            companySet = new HashSet<String>();
        }

        companySet.add(loginResultBean.getClientId());
        PreferenceHelper.saveToSharedPreferences("LOGIN_COMPANY_RECORD", companySet);


        Log.i("test", "------------------");
        // A ticked checkbox inserts or replaces the shortcut. Without it, a saved shortcut found
        // by lastIndexOf at position 2 or later moves to position 2, so the last one used comes
        // first after the demos; the list is persisted either way.
        if (needCreateShortcut) {
            saveShortcutBeanList(saveShortcutBean);
            needCreateShortcut = false;
            mBtnCreateShortcut.setBackgroundResource(R.drawable.checkbox_off);
        } else {
            if (shortcutBeanList.lastIndexOf(saveShortcutBean) > 1) {
                shortcutBeanList.remove(shortcutBeanList.lastIndexOf(saveShortcutBean));
                shortcutBeanList.add(2, saveShortcutBean);
            }
            saveShortcutBeanList();
        }
        // From now on logins for this company send firstLogin "NO".
        PreferenceHelper.saveToSharedPreferences(loginResultBean.getClientId() + "file_synced", "NO");
        // Status 200 with the online flag means no message extra and accountExpired false.
        gotoHomeScreen(false, 200);
    }

    /**
     * Public entry to show a login error under the standard notification title.
     */
    public void loginFailedWithMessage(String message) {
        WidgetUtils.showAlertDialog(mContext, getResources().getString(R.string.notification), message);
    }

    public void whenNetworkAvailable() {
    }

    /**
     * offLineLogin:<br/>
     * off line login handle method
     */
    private void offLineLogin(int status) {
        // Gathers credentials for a local login. Tile logins take account and password from the
        // company's local user (empty strings if there is no database); typed logins are checked
        // for blanks and hashed, since the local database stores hashed passwords.
        String accountId = null;
        String clientId = null;
        String password = null;
        if (isShortcutLogin) {
            if (StringUtils.isBlank(shortcutComanyID) == false) {
                LoginUserBean tempUser = shortcutInfoQuery(shortcutComanyID);
                accountId = tempUser == null ? "" : tempUser.getUserName();
                clientId = shortcutComanyID;
                password = tempUser == null ? "" : tempUser.getPassword();

            }
        } else {
            accountId = mEtUsername.getText().toString().trim();
            clientId = mEtCompanyId.getText().toString().trim();
            password = mEtPassword.getText().toString();
            if (StringUtils.isEmpty(accountId) || StringUtils.isEmpty(clientId) || StringUtils.isEmpty(password)) {
                WidgetUtils.showAlertDialog(mContext, getResources().getString(R.string.notification),
                        getResources().getString(R.string.login_field_blank_alert));
                return;
            }

        }
        // 快捷键中保存的密码已经加密
        String mPassword;
        // The tile path already holds the stored hash, so hashing again would never match.
        if (isShortcutLogin) {
            mPassword = password;
        } else {
            mPassword = ShowcaseMD5.encryptMD5(password);
        }
        queryUser(accountId, clientId, mPassword, status);

    }

    /**
     * Logs in offline when the company's local database file exists, the hashed credentials match
     * a saved user (account compared in lower case), and a configuration row exists; otherwise an
     * alert explains why.
     */
    private void queryUser(String accountId, String clientId, String password, int status) {
        // check common db file, to check whether user can login or not
        String userPath = FileUtils.ShowcaseRootPath + clientId + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.COMMON_DB_NAME;
        File userFile = new File(userPath);
        if (userFile.exists()) {
            // query user password from db to login
            ShowcaseDB.initDatabase(mContext, clientId);
            // Lower-casing matches how loginResponse saved the username.
            LoginUserBean loginUser = ShowcaseDB.getLoginUser(accountId.toLowerCase(), password, clientId);

            if (loginUser != null) {
                // 判断是否有配置数据
                ConfigBean configBean = ShowcaseDB.getConfigByType("configuration");
                // Without configuration data the home screen cannot be set up, so a matching user
                // is still refused.
                if (configBean != null && configBean.getDesc() != null && configBean.getDesc().length() != 0) {
                    System.out.println("=======offline login successfully==========");
                    ShowcaseApp.LoginInfo.ACCOUNT_ID = accountId;
                    ShowcaseApp.LoginInfo.COMPANY_ID = clientId;
                    ShowcaseApp.LoginInfo.SESSION_ID = "";
                    ShowcaseApp.LoginInfo.PASSWORD = password;
                    ShowcaseApp.LoginInfo.DEVICE_ID = loginUser.getDeviceId();
                    // No session and access level 0 for offline use.
                    ShowcaseApp.LoginInfo.USER_ACCESS = 0;

                    ShowcaseApp.getInstance().hasLoginApp = true;
                    ShowcaseApp.getInstance().isOnline = false;
                    FileUtils.getInstance(getApplicationContext()).initCompanyFolder(clientId);
                    ShowcaseDB.initDatabase(getApplicationContext(), clientId);

                    // Every successful offline login saves or refreshes its shortcut, whether or
                    // not the checkbox was ticked.
                    saveShortcutAfterOfflineLogin();
                    gotoHomeScreen(true, status);
                } else {
                    WidgetUtils.showAlertDialog(mContext, getResources().getString(R.string.notification),
                            getResources().getString(R.string.configuration_error));
                }
            } else {
                // Looks for a string named "E" plus the status, e.g. E402 for status 402; if none
                // exists (status 0 included when no E0 string is defined) E202 is shown.
                int resourceId = mContext.getResources().getIdentifier(getPackageName() + ":string/" + "E" + status, "string", null);
                if (resourceId == 0) {
                    resourceId = R.string.E202;
                }
                String message = getResources().getString(resourceId);
                WidgetUtils.showAlertDialog(mContext, getString(R.string.notification), message);
            }
        } else {
            // if db file is not exist, show user is not exist alert
            int resourceId = mContext.getResources().getIdentifier(getPackageName() + ":string/" + "E" + status, "string", null);
            if (resourceId == 0) {
                resourceId = R.string.E202;
            }
            String message = getResources().getString(resourceId);
            WidgetUtils.showAlertDialog(mContext, getString(R.string.notification), message);
        }

    }

    private void demoLogin() {
        // The demo data lives in a folder named after the tile's company ID plus "_"; if it exists
        // it is used as is.
        String demoDirectory = FileUtils.ShowcaseRootPath + shortcutComanyID + "_";
        File file = new File(demoDirectory);
        if (file.exists() && file.isDirectory()) {
            handler.sendEmptyMessage(MessageWhat.DEMO_UPZIP_FINISHED);
        } else {
            ShowcaseProgressDialog.showDialg(this, getResources().getString(R.string.login_waitting_message), 0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String demoPath = FileUtils.ShowcaseRootPath + Consts.DemoZipFolder.DEMO;
                    String targetDir = FileUtils.ShowcaseRootPath;
                    // Unpacks the bundled demo archive into the storage root off the UI thread,
                    // then signals the handler to finish the demo login.
                    FileUtils.upZipDirFile(demoPath, targetDir);
                    handler.sendEmptyMessage(MessageWhat.DEMO_UPZIP_FINISHED);
                }
            }).start();
        }
    }

    private void demoLoginSuccess() {
        // Opens the demo folder and database under the "_" name and marks the session as demo and
        // offline with account "DEMO" and no company link.
        FileUtils.getInstance(getApplicationContext()).initCompanyFolder(shortcutComanyID + "_");
        ShowcaseDB.initDatabase(getApplicationContext(), shortcutComanyID + "_");
        ShowcaseApp.LoginInfo.COMPANY_ID = shortcutComanyID + "_";
        ShowcaseApp.getInstance().isDemoLoginApp = true;
        ShowcaseApp.LoginInfo.USER_ACCESS = 0;
        ShowcaseApp.LoginInfo.COMPANY_LINK = "";
        ShowcaseApp.LoginInfo.ACCOUNT_ID = "DEMO";

        ShowcaseApp.getInstance().hasLoginApp = true;
        ShowcaseApp.getInstance().isOnline = false;

        // Status 9999 tells gotoHomeScreen this is a demo: no message extra and the account is not
        // expired.
        gotoHomeScreen(true, 9999);
    }

    /**
     * @Title: saveShortcutAfterOfflineLogin
     * @Description: 离线登录成功后保存快捷键
     */
    private void saveShortcutAfterOfflineLogin() {
        // Builds the shortcut from the global login info that queryUser just set, so the password
        // is already hashed, stores it first among the user entries, and unticks the checkbox.
        saveShortcutBean = new ShortcutBean();
        saveShortcutBean.setAccountID(ShowcaseApp.LoginInfo.ACCOUNT_ID);
        saveShortcutBean.setCompanyID(ShowcaseApp.LoginInfo.COMPANY_ID);
        saveShortcutBean.setPassword(ShowcaseApp.LoginInfo.PASSWORD);
        saveShortcutBeanList(saveShortcutBean);
        mBtnCreateShortcut.setBackgroundResource(R.drawable.checkbox_off);
    }

    /**
     * shortcutInfoQuery:<br/>
     * check user file, and get user information for shortcut
     */
    private LoginUserBean shortcutInfoQuery(String shortcutComanyID) {

        // Returns the saved user from the company's local database, or null when that company's
        // database file does not exist.
        String userPath = FileUtils.ShowcaseRootPath + shortcutComanyID + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.COMMON_DB_NAME;
        File userFile = new File(userPath);
        LoginUserBean loginUser = null;
        if (userFile.exists()) {
            // query user password from db to login
            ShowcaseDB.initDatabase(mContext, shortcutComanyID);
            loginUser = ShowcaseDB.getLoginUser(shortcutComanyID);
        }
        return loginUser;
    }

    /**
     * downloadSkinFileResponse:<br/>
     * unzip the downloaded skin file
     */
    private void downloadSkinFileResponse() {
        // Replaces the company's skin images on a worker thread: deletes the old loose files,
        // unpacks the downloaded archive into the same folder, then signals the handler, which
        // closes the dialog and finishes the login.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("===========get skin file===============");
                    String zipFile = skinImgPath;
                    String targetDir = FileUtils.ShowcaseRootPath + ShowcaseApp.LoginInfo.COMPANY_ID + FileConsts.FOLDER_SPLIT_CHARACTER + FileConsts.SKIN_IMG_DIR_NAME;
                    //删除背景图片(除皮肤文件外的)
                    deleteDirectory(targetDir);
                    // Unpacks from skinImgPath, which is inside this same folder; deleteDirectory
                    // keeps that archive for this reason.
                    FileUtils.upZipFile(zipFile, targetDir, true);
                    handler.sendEmptyMessage(MessageWhat.DOWNLOAD_SKIN_FINISHED);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            // Only reached if starting the thread fails; the login is still finished so the user
            // is not left at the progress dialog.
            handler.sendEmptyMessage(MessageWhat.DOWNLOAD_SKIN_FINISHED);
        }
    }

    /**
     * @param sPath 要清理的目录
     */
    private void deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾,自动添加文件分隔符
        String dirPath = sPath;
        // A trailing separator is added before the File is built; a missing path or a
        // non-directory returns without deleting anything.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        //如果dir对应的文件不存在,或者不是一个目录直接退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        //删除文件夹下除皮肤文件外的所有文件(不包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            System.out.println("------" + files[i].getAbsolutePath());
            // Only plain files at the top level are deleted; subfolders and the downloaded skin
            // archive stay.
            if (files[i].isFile() && !files[i].getName().equals(FileConsts.COMMON_SKIN_NAME)) {
                //删除子文件
                files[i].delete();
            }
        }
    }

    /**
     * gotoHomeScreen:<br/>
     * goto home screen
     */
    private void gotoHomeScreen(boolean offLineLogin, int status) {
        // Opens the main tab screen. For offline logins the status picks the message passed as
        // OFF_LINE_LOGIN: 402, 403 and 405 give their own message and set accountExpired; 9999
        // (demo) gives none; any other status gives the general offline message.
        Intent intent = new Intent(mContext, MainTabActivity.class);
        if (offLineLogin) {
            if (status == 402) {
                intent.putExtra("OFF_LINE_LOGIN", getString(R.string.E402));
                ShowcaseApp.getInstance().accountExpired = true;
            } else if (status == 403) {
                intent.putExtra("OFF_LINE_LOGIN", getString(R.string.E403));
                ShowcaseApp.getInstance().accountExpired = true;
            } else if (status == 405) {
                intent.putExtra("OFF_LINE_LOGIN", getString(R.string.E405));
                ShowcaseApp.getInstance().accountExpired = true;
            } else if (status == 9999) {
                // demo login
                ShowcaseApp.getInstance().accountExpired = false;
            } else {
                intent.putExtra("OFF_LINE_LOGIN", getString(R.string.off_line_mode_message));
                ShowcaseApp.getInstance().accountExpired = false;
            }
        } else {
            ShowcaseApp.getInstance().accountExpired = false;
        }
        startActivity(intent);
    }

    @Override
    public void updateLang() {
        // Reapplies every visible text after a language change; the forgot-password link has to be
        // rebuilt because its spans belong to the old string.
        mBtnLogin.setText(R.string.login);
        btnFreeTrial.setText(R.string.free_trial);
        final String strForgotPwd = mContext.getResources().getString(R.string.forgot_password);
        SpannableString sp = new SpannableString(strForgotPwd);
        sp.setSpan(new URLSpan(ServerUtils.forgotPassword), 0, strForgotPwd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //为 SpannableString 对象指定 URLSpan 对象，指定要链接的资源。
        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, strForgotPwd.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvForgotPassword.setText(sp);
        mTvCreateShortcut.setText(R.string.create_shortcut);
        mEtUsername.setHint(R.string.username);
        mEtPassword.setHint(R.string.password);
        mEtCompanyId.setHint(R.string.companyid);
    }

    /**
     * Shows a confirm dialog whose title and message resources are formatted with the shortcut's
     * company ID. The type decides what the buttons do, and it cannot be dismissed without
     * choosing one.
     */
    public void dialog(int title, int message, int positive, int negative, final ShortcutBean shortcutBean, final int dilaogType) {
        String Title = String.format(getResources().getString(title), shortcutBean.getCompanyID());
        String Message = String.format(getResources().getString(message), shortcutBean.getCompanyID());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Message);
        builder.setTitle(Title);
        builder.setCancelable(false);

        builder.setNegativeButton(getResources().getString(negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling a clash warning unticks the checkbox so no shortcut is saved;
                // cancelling a delete only closes the dialog.
                switch (dilaogType) {
                    case DIALOG_SHORTCUT_CHECKED:
                        mBtnCreateShortcut.setBackgroundResource(R.drawable.checkbox_off);
                        needCreateShortcut = false;
                        break;
                    default:
                }
                dialog.dismiss();
            }

        });

        builder.setPositiveButton(getResources().getString(positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming a clash changes nothing now, as the checkbox stays on and
                // loginSuccess replaces the entry. Confirming a delete removes the bean, rebuilds
                // the tiles and returns to the same page.
                switch (dilaogType) {
                    case DIALOG_SHORTCUT_CHECKED:
                        break;
                    case DIALOG_SHORTCUT_DELETE:
                        ViewHolder tag = viewHolder2StringMap.get(shortcutBean.getCompanyID());
                        shortcutBeanList.remove(tag.shortcutBean);
                        isRemoved = true;
                        initShortcutContainerView();
                        viewPager.setCurrentItem(tag.pageIndex);
                        mBtnCreateShortcut.setBackgroundResource(R.drawable.checkbox_off);
                        needCreateShortcut = false;
                        break;
                }
                // Runs for both types; after a delete, isRemoved makes it also drop the stale last
                // key.
                saveShortcutBeanList();
            }
        });

        builder.create().show();
    }

    /**
     * MessageWhat:<br/>
     * handler use message to callback job
     */
    private interface MessageWhat {
        //登陆画面内触屏
        int SHOW_KEYBOARD = 1;
        //登陆报错
        int SHOW_MESSAGE = 2;
        //处理下载皮肤图片文件
        int DOWNLOAD_SKIN_FINISHED = 3;
        /**
         * Sent by demoLogin, either at once when the demo folder exists or after unpacking the
         * archive.
         */
        int DEMO_UPZIP_FINISHED = 4;
    }

    private static final class TestAccount {
        public final static String accountId = "test_user";
        public final static String clientId = "test_client";
        public final static String password = "<password>";
    }

    private class DialogRunnable implements java.lang.Runnable {
        DialogRunnable() {
            super();
        }

        @Override
        public void run() {
            // Shown when the cross on a demo tile is tapped, telling the user these tiles cannot
            // be deleted.
            WidgetUtils.showNoNetDialog(mContext, R.string.notification, R.string.demo_shortcut_deleted, R.string.ok);
        }
    }

}
