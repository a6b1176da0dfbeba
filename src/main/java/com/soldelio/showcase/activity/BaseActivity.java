package com.soldelio.showcase.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.MainTabBean;
import com.soldelio.showcase.bean.OrderInfoBean;
import com.soldelio.showcase.engine.Delegate;
import com.soldelio.showcase.engine.Response;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcase.utils.ScUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of every screen: applies the stored language, keeps the registry of open screens and the
 * running tasks, and resets the session on logout.
 */
public class BaseActivity extends Activity implements Delegate {

	/**
	 * Screens register themselves here under their own keys in onCreate, so other screens and
	 * adapters can reach them. An entry is removed when its screen is destroyed.
	 */
	public static Map<String, BaseActivity> mapActivity = new HashMap<String, BaseActivity>();

	/**
	 * Tasks handed over by any screen, so logout can cancel them wherever they were started.
	 */
	private static List<AsyncTask<?, ?, ?>> listAsyncTask = new ArrayList<AsyncTask<?, ?, ?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first call stores the device language, which then stays until the user switches it.
		ScUtils.localLang = ScUtils.getLocalLang(getBaseContext(), ScUtils.LangVals.KEY_LANG);
		// Applied before subclasses call setContentView, so their layouts inflate with the stored
		// language.
		applyLocale(getResources(), ScUtils.localLang);
	}

	@Override
	protected void onDestroy() {
		// Only this instance's own entries are removed; a newer screen registered under the same
		// key stays.
		Iterator<Map.Entry<String, BaseActivity>> iterator = mapActivity.entrySet().iterator();
		// Entries are removed through the iterator; removing them through the map while iterating
		// would throw ConcurrentModificationException. A screen registered under several keys
		// loses all of them.
		while (iterator.hasNext()) {
			if (iterator.next().getValue() == this) {
				iterator.remove();
			}
		}
		super.onDestroy();
	}

	/**
	 * Refreshes the texts of the screen after the language changed. Screens with texts override it.
	 */
	public void updateLang() {
	}

	/**
	 * Stores the language, applies it to the resources and lets every registered screen refresh
	 * its texts.
	 */
	public void setLanguage(String lang) {
		PreferenceHelper.saveToSharedPreferences(ScUtils.LangVals.KEY_LANG, lang);
		ScUtils.localLang = lang;
		// Every set of resources gets the new locale before any updateLang runs, so a screen that
		// reads another screen's strings sees the new language.
		applyLocale(getApplicationContext().getResources(), lang);
		// The loops run on a copy, so changes to mapActivity during updateLang do not disturb
		// them.
		List<BaseActivity> activities = new ArrayList<BaseActivity>(mapActivity.values());
		for (BaseActivity activity : activities) {
			applyLocale(activity.getResources(), lang);
		}
		// This screen is covered even when it is not registered.
		applyLocale(getResources(), lang);
		for (BaseActivity activity : activities) {
			activity.updateLang();
		}
	}

	private static void applyLocale(Resources resources, String lang) {
		// The configuration is copied, so the live one stays unchanged until updateConfiguration.
		// new Locale(lang) sets only the language, with no country.
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(new Locale(lang));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * Ends the session on this device (the server has no logout call): cancels the running
	 * tasks, resets the login state and the cached data, and closes the open screens except the
	 * login screen. The caller starts the login screen and closes the database.
	 */
	public void logout() {
		for (AsyncTask<?, ?, ?> task : listAsyncTask) {
			// Cancelling an already finished task has no effect; true also interrupts a task that
			// is running.
			task.cancel(true);
		}
		listAsyncTask.clear();
		ShowcaseApp.mapTask.clear();

		ShowcaseApp app = ShowcaseApp.getInstance();
		app.hasLoginApp = false;
		app.isDemoLoginApp = false;
		app.accountExpired = false;
		app.needUpdate = false;
		app.loginResponseHeaders = null;
		ShowcaseApp.LoginInfo.ACCOUNT_ID = "";
		ShowcaseApp.LoginInfo.PASSWORD = "";
		ShowcaseApp.LoginInfo.COMPANY_ID = "";
		ShowcaseApp.LoginInfo.VENDER_ID = 0;
		ShowcaseApp.LoginInfo.DEVICE_ID = "";
		ShowcaseApp.LoginInfo.SESSION_ID = "";
		ShowcaseApp.LoginInfo.COMPANY_LINK = "";
		ShowcaseApp.LoginInfo.USER_ACCESS = 0;

		OrderInfoBean.clearGlobalData();

		// MainTabActivity.loadNeededData reloads only the caches that are null, so all of them are
		// dropped for the next login, which may be another company.
		ScUtils.mapProductTags = null;
		ScUtils.listProductTags = null;
		ScUtils.listProductChildMenus = null;
		ScUtils.mapSCB = null;
		ScUtils.mapSFB = null;
		ScUtils.mapProductPrices = null;
		ScUtils.mapProductImages = null;
		ScUtils.mapPA = null;
		ScUtils.mapProductRelatedTags = null;
		ScUtils.mapProductRelatedProducts = null;
		ScUtils.mapTagRelatedProducts = null;
		ScUtils.mapProductRelatedFiles = null;
		ScUtils.mapProductCategorys = null;
		ScUtils.mapLibFileUpdateBeans = null;
		ScUtils.listCustomerFields = null;
		ScUtils.listSalesCategorys = null;
		ScUtils.mapCustomerAttrFields = null;
		ScUtils.mapProductAttrFields = null;
		ScUtils.userModifyConfigBean = null;

		MainTabBean.currentTab = MainTabBean.TabSwitcher.NONE;
		MainTabBean.catalogFrontPage = MainTabBean.TabSwitcher.CATALOG;
		MainTabBean.orderFrontPage = MainTabBean.TabSwitcher.ORDER_LIST;
		MainTabBean.catalogMenuStatus = null;
		MainTabBean.orderRefresh = MainTabBean.OrderActive.DO_REFRESH;

		// The entry is removed before finish, because finish only schedules destruction, and
		// onDestroy later finds nothing to remove. Only the entry under the key "LoginActivity"
		// stays.
		Iterator<Map.Entry<String, BaseActivity>> iterator = mapActivity.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BaseActivity> entry = iterator.next();
			if (!"LoginActivity".equals(entry.getKey())) {
				iterator.remove();
				entry.getValue().finish();
			}
		}
	}

	/**
	 * Keeps a started task so that logout can cancel it.
	 */
	public void setAsyncTask(AsyncTask<?, ?, ?> task) {
		// Finished tasks are dropped first, so the list grows only by the tasks still running.
		// Adding the same task twice is not checked.
		Iterator<AsyncTask<?, ?, ?>> iterator = listAsyncTask.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getStatus() == AsyncTask.Status.FINISHED) {
				iterator.remove();
			}
		}
		listAsyncTask.add(task);
	}

	/**
	 * Applies the "show all customers" setting to the customer list and the order's customer
	 * choice, if the main screen is open.
	 */
	protected void displayAllCustomers(boolean isDisplayedAll) {
		// Whatever is registered under this key must be a MainTabActivity, or the cast throws
		// ClassCastException.
		MainTabActivity mainActivity = (MainTabActivity) mapActivity.get("MainTabActivity");
		if (mainActivity != null) {
			mainActivity.checkDisplayAllCustomer(isDisplayedAll);
			mainActivity.loadOrderCustomerDialog();
		}
	}

	/**
	 * Empty defaults; screens that make requests override them.
	 */
	@Override
	public void doRequest(Object result) {
	}

	@Override
	public void callback(Response response) {
	}
}
