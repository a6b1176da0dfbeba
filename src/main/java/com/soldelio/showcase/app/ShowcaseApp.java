/*
 * Application subclass that runs startup setup once per process and holds process-wide state. This
 * state covers login, network and update flags, the app version, a release-type code, login
 * response headers, a static task map and static login fields. onCreate stores the singleton
 * first, because isNetworkAvailable reaches the context through getInstance. It then reads the
 * version and initializes preferences before the calls that read and write them. It prepares
 * folders through FileUtils after giving it the application context, and finally writes two demo
 * shortcuts.
 */
package com.soldelio.showcase.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldelio.showcase.bean.ShortcutBean;
import com.soldelio.showcase.task.DownloadAsyncTask;
import com.soldelio.showcase.utils.Consts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ShowcaseApp extends Application {

    public boolean hasLoginApp = false;
    public boolean isDemoLoginApp = false;
    /**
     * Computed once in onCreate; later connectivity changes are not reflected unless other code
     * reassigns it.
     */
    public boolean isOnline = false;
    public boolean needUpdate = false;
    public String appVersion = null;
    public boolean accountExpired = false;

    public static final int CN_BETA = 17;
    public static final int CN_LIVE = 34;
    public static final int US_BETA = 51;
    public static final int US_LIVE = 68;
    /**
     * A static field holding one of the four codes above, starting as CN_BETA.
     */
    public static int copyType = CN_BETA;
    
    /**
     * Assigned as the first step of onCreate, and null before that.
     */
    private static ShowcaseApp instance;
    public Header[] loginResponseHeaders;
    
    /**
     * A static map that lives as long as the process; the lint suppression allows a HashMap with
     * Integer keys instead of a SparseArray.
     */
    @SuppressLint("UseSparseArrays")
	public static Map<Integer, DownloadAsyncTask> mapTask = new HashMap<Integer, DownloadAsyncTask>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        
        isOnline = isNetworkAvailable();

        getVersionNum();

        initSharedPreferences();

        checkFirstTimeUseApp();
        
        // The context must be handed over first, because the folder setup calls that follow are
        // static and take no context.
        FileUtils.getInstance(getApplicationContext());
        FileUtils.initAppFolder();
        FileUtils.initLogicDefaultFolder();
        FileUtils.initDemoFolder();
        
        initDemoShortcuts();
    }

    private void checkFirstTimeUseApp() {
        // A missing value reads as false, so the flag is set on the first launch. A non-Boolean
        // value makes the cast throw; the exception is printed and the flag is left unset.
        try {
            boolean hasUseApp = (Boolean) PreferenceHelper.getFromSharedPreferences(
                "HAS_USE_APP", Boolean.class.getName());
            if (!hasUseApp) {
                PreferenceHelper.saveToSharedPreferences("HAS_USE_APP", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the package lookup fails, the exception is swallowed and appVersion stays null.
     */
    private void getVersionNum() {
        try {
            PackageManager pManager = getPackageManager();
            PackageInfo pinfo = pManager.getPackageInfo(getPackageName(),
                PackageManager.GET_CONFIGURATIONS);
            appVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    public static ShowcaseApp getInstance() {
        return instance;
    }

    public void initSharedPreferences() {
        PreferenceHelper.getSharedPreferences(getBaseContext());
        PreferenceHelper.getEditor(getBaseContext());
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or its
     * info array is null. Because it goes through getInstance, it must not run before onCreate has
     * set the instance.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cManager = (ConnectivityManager)getInstance().getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (cManager == null) {
            result = false;
        } else {
            NetworkInfo[] info = cManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        System.out.println("======= network is available : " + result);
        return result;
    }
    
    /**
     * Static mutable fields shared by the whole process; they default to empty strings and zero
     * until other code fills them.
     */
    public final static class LoginInfo {
        public static String ACCOUNT_ID         = "";
        public static String PASSWORD          = "";
        public static String COMPANY_ID        = "";
        public static int    VENDER_ID         = 0;
        public static String DEVICE_ID         = "";

        public static String SESSION_ID        = "";
        public static String COMPANY_LINK      = "";
        public static int    USER_ACCESS       = 0;
    }
    
    /**
     * Writes to two fixed keys, "shortcutBeanList_-1" and "shortcutBeanList_-2", on every launch,
     * overwriting what was stored there before.
     */
    private void initDemoShortcuts() {
        ShortcutBean demoShortcut1 = new ShortcutBean();
        demoShortcut1.setCompanyID(Consts.DemoZhengdafu.COMPANY_ID);
        demoShortcut1.setAccountID(Consts.DemoZhengdafu.ACCOUNT_ID);
        demoShortcut1.setPassword(Consts.DemoZhengdafu.PASSWORD);
		int key = -1;
		PreferenceHelper.saveToSharedPreferences("shortcutBeanList_" + key,
            demoShortcut1.getShortcutBean());
        
        ShortcutBean demoShortcut2 = new ShortcutBean();
        demoShortcut2.setCompanyID(Consts.DemoGreatsun.COMPANY_ID);
        demoShortcut2.setAccountID(Consts.DemoGreatsun.ACCOUNT_ID);
        demoShortcut2.setPassword(Consts.DemoGreatsun.PASSWORD);
        key = -2;
        PreferenceHelper.saveToSharedPreferences("shortcutBeanList_" + key,
            demoShortcut2.getShortcutBean());
    }
}
