/*
 * Runs a manual, staged synchronisation of the company's product, sales-library and customer data
 * with the sync server, and shows its progress on screen. A click on the update button goes to
 * syncUpdate, which may first log in again or stop because the device is offline, then shows a
 * confirmation dialog, then calls startSync. SyncConfigTask fetches the configuration and starts
 * the first enabled stage. Each stage starts the next through the main-thread Handler, in the
 * order SyncProductTask, DownloadImageTask, SyncLibraryTask, SyncCustomerTask and finally syncEnd;
 * the needShow flags, read from a stored configuration row, decide which stages run. The tasks
 * share the download counters and elapsed time that feed the remaining-time label, and exceptions
 * caught in a stage end in breakSync, sometimes after a dialog, which resets the labels and gives
 * the buttons back.
 */
package com.soldelio.showcase.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelio.showcase.activity.BaseActivity;
import com.soldelio.showcase.activity.MainTabActivity;
import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.bean.ConfigBean;
import com.soldelio.showcase.bean.CustomerAddressBean;
import com.soldelio.showcase.bean.CustomerAttrBean;
import com.soldelio.showcase.bean.CustomerAttrFieldBean;
import com.soldelio.showcase.bean.CustomerBean;
import com.soldelio.showcase.bean.CustomerContactBean;
import com.soldelio.showcase.bean.LibCategoryBean;
import com.soldelio.showcase.bean.LibFileBean;
import com.soldelio.showcase.bean.LibFileUpdateBean;
import com.soldelio.showcase.bean.LibrarySyncResultBean;
import com.soldelio.showcase.bean.LoginResultBean;
import com.soldelio.showcase.bean.LoginUserBean;
import com.soldelio.showcase.bean.ProductAttrBean;
import com.soldelio.showcase.bean.ProductAttrFieldBean;
import com.soldelio.showcase.bean.ProductBean;
import com.soldelio.showcase.bean.ProductCategoryBean;
import com.soldelio.showcase.bean.ProductCategoryXrefBean;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.bean.ProductPriceBean;
import com.soldelio.showcase.bean.ProductRelatedFileBean;
import com.soldelio.showcase.bean.ProductRelatedSkuBean;
import com.soldelio.showcase.bean.ProductRelatedTagBean;
import com.soldelio.showcase.bean.ProductTagBean;
import com.soldelio.showcase.db.ShowcaseDB;
import com.soldelio.showcase.engine.api.HttpsConn;
import com.soldelio.showcase.engine.api.NetConnection;
import com.soldelio.showcase.engine.api.ParseJSON;
import com.soldelio.showcase.utils.DateUtils;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcase.utils.FileUtils;
import com.soldelio.showcase.utils.JSONUtils;
import com.soldelio.showcase.utils.PreferenceHelper;
import com.soldelio.showcase.utils.ServerUtils;
import com.soldelio.showcase.utils.StringUtils;
import com.soldelio.showcase.utils.WidgetUtils;
import com.soldelio.showcasecn.dev.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lifecycle sets the fragment up in three steps: onCreate builds the JSON parser, onCreateView
 * inflates the layout, and onActivityCreated loads the last sync time and then calls initData and
 * initView. initView finds every view through getActivity().findViewById, so the inflated layout
 * must already be part of the activity's view tree by the time onActivityCreated runs.
 */
public class SyncFragment extends Fragment {

    /**
     * The field is static, so every instance of this fragment sees the same value. A value of 0
     * means no sync has been recorded for the company. It is loaded from the preference key
     * "LAST_UPDATE_TIME&" plus the company id, and syncEnd writes it back. checkFullUpdate and
     * saveDataToDB both treat 0 as the first sync.
     */
    private static long lastUpdateTime = 0;
    /**
     * SyncLibraryTask fills this list and libCategoryBeanList from the server reply before it
     * calls saveDataToDB. saveDataToDB writes both lists to the database and uses this one to find
     * files that were renamed or newly published.
     */
    private List<LibFileBean> libFileBeanList;
    private List<LibCategoryBean> libCategoryBeanList;
    /**
     * Holds the library files as they stood in the database before the current sync overwrote
     * them. saveDataToDB reads it before saving, so it can compare old file names with new ones.
     */
    private List<LibFileBean> oldlibFileBeanList;
    /**
     * Created in onCreate and used only by doRequestForResult to turn the library sync reply into
     * a LibrarySyncResultBean.
     */
    private ParseJSON parseJson;

    /**
     * The Handler is bound to the Looper of the thread that constructs the fragment. Every post
     * from the background tasks relies on that thread being the UI thread, both to touch views and
     * to call AsyncTask.execute for the next stage.
     */
    private Handler handler = new Handler();

    /**
     * initData copies these three values from ShowcaseApp.LoginInfo, and the request bodies are
     * built from the copies. Some URLs and preference keys read ShowcaseApp.LoginInfo.COMPANY_ID
     * directly instead, so the two sources can differ after autoLogin rewrites the global login
     * info.
     */
    private String deviceId = "";
    private String accountId;
    private String companyId;

    private TextView tvSyncTopTitle;
    private TextView tvRemainTime;
    private Button updateBtn;
    private LinearLayout llUpdateStaus;
    private TextView productTitle;
    private ProgressBar productProgressBar;
    private TextView productSyncStatus;
    private TextView productSyncDate;
    private TextView productSyncPercent;

    private TextView libraryTitle;
    private ProgressBar libraryProgressBar;
    private TextView librarySyncStatus;
    private TextView librarySyncDate;
    private TextView librarySyncPercent;

    private TextView customerTitle;
    private ProgressBar customerProgressBar;
    private TextView customerSyncStatus;
    private TextView customerSyncDate;
    private TextView customerSyncPercent;

    private RelativeLayout productContainer;
    private RelativeLayout libraryContainer;
    private RelativeLayout customerContainer;

    /**
     * DownloadImageTask adds the library file count and the number of missing product images to
     * this total. SyncLibraryTask sets it to the library file count only when the product stage is
     * off, because in that case nothing else has counted the files.
     */
    private int downloadTotalCount; //download files' count, update when parse download url info
    /**
     * Increases by one for every download attempt, whether it succeeded or not. setRemainTime
     * divides by this value, so it is always incremented before setRemainTime is called.
     */
    private int downloadFinishedCount; //download finished, update each file download finished
    /**
     * The total time in milliseconds spent on downloads during this sync. Together with the two
     * counters it gives the average time per file used for the estimate.
     */
    private long hasUsedTime;
    /**
     * The last estimate, in whole minutes. setRemainTime updates the label only when a new
     * estimate differs from this value, and updateLang reuses it when the language changes.
     */
    private long remainMinutes; // minutes

    // configuration
    private boolean needShowProduct;
    /**
     * When there is no configuration row, or its description is empty, all three flags stay false.
     * initView then hides every section, and SyncConfigTask goes straight to syncEnd.
     */
    private boolean needShowLibrary;
    private boolean needShowCustomer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parser is created here rather than in the field declaration; doRequestForResult
        // needs it, and that method runs only after a sync has started.
        parseJson = new ParseJSON();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sync, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The stored value is cast to Long and later compared with 0, so the preference helper
        // must return a non-null Long for this key.
        lastUpdateTime = (Long) PreferenceHelper.getFromSharedPreferences("LAST_UPDATE_TIME&" + ShowcaseApp.LoginInfo.COMPANY_ID, Long.class.getName());
        // initData must run before initView, because initView uses the needShow flags that
        // initData sets to choose which sections are visible.
        initData();
        initView();
    }

    public void initData() {
        deviceId = ShowcaseApp.LoginInfo.DEVICE_ID;
        accountId = ShowcaseApp.LoginInfo.ACCOUNT_ID;
        companyId = ShowcaseApp.LoginInfo.COMPANY_ID;

        // The configuration description is a comma-separated list. Index 1 controls products,
        // index 2 customers and index 3 the library, and only the exact text "1" means the section
        // is shown. For example, "x,1,0,1" turns on products and the library but not customers.
        // The description needs at least four entries, or the array access throws.
        ConfigBean config = ShowcaseDB.getConfigByType("configuration");
        if (config != null && StringUtils.isNotEmpty(config.getDesc())) {
            String[] array = config.getDesc().split(",");
            String visiable = "1";
            needShowProduct = visiable.equals(array[1]);
            needShowLibrary = visiable.equals(array[3]);
            needShowCustomer = visiable.equals(array[2]);
        }

    }

    public void initView() {
        // Each view is looked up through the host activity rather than through the fragment's own
        // view; this works because the fragment's layout is attached to that activity.
        updateBtn = (Button) getActivity().findViewById(R.id.update_btn);
        tvRemainTime = (TextView) getActivity().findViewById(R.id.update_text);

        tvSyncTopTitle = (TextView) getActivity().findViewById(R.id.tv_sync_page_top_title);
        llUpdateStaus = (LinearLayout) getActivity().findViewById(R.id.ll_update_status);

        productTitle = (TextView) getActivity().findViewById(R.id.productTitle);
        productProgressBar = (ProgressBar) getActivity().findViewById(R.id.productProgressBar);
        productSyncStatus = (TextView) getActivity().findViewById(R.id.productSyncStatus);
        productSyncDate = (TextView) getActivity().findViewById(R.id.productSyncDate);
        productSyncPercent = (TextView) getActivity().findViewById(R.id.productSyncPercent);

        libraryTitle = (TextView) getActivity().findViewById(R.id.libraryTitle);
        libraryProgressBar = (ProgressBar) getActivity().findViewById(R.id.libraryProgressBar);
        librarySyncStatus = (TextView) getActivity().findViewById(R.id.librarySyncStatus);
        librarySyncDate = (TextView) getActivity().findViewById(R.id.librarySyncDate);
        librarySyncPercent = (TextView) getActivity().findViewById(R.id.librarySyncPercent);

        customerTitle = (TextView) getActivity().findViewById(R.id.customerTitle);
        customerProgressBar = (ProgressBar) getActivity().findViewById(R.id.customerProgressBar);
        customerSyncStatus = (TextView) getActivity().findViewById(R.id.customerSyncStatus);
        customerSyncDate = (TextView) getActivity().findViewById(R.id.customerSyncDate);
        customerSyncPercent = (TextView) getActivity().findViewById(R.id.customerSyncPercent);

        productContainer = (RelativeLayout) getActivity().findViewById(R.id.productContainer);
        libraryContainer = (RelativeLayout) getActivity().findViewById(R.id.libraryContainer);
        customerContainer = (RelativeLayout) getActivity().findViewById(R.id.customerContainer);

        // A hidden section collapses with GONE. The sync stages check the same flags to decide
        // which stages run.
        productContainer.setVisibility(needShowProduct? View.VISIBLE: View.GONE);
        libraryContainer.setVisibility(needShowLibrary? View.VISIBLE: View.GONE);
        customerContainer.setVisibility(needShowCustomer? View.VISIBLE: View.GONE);

        // The status row that shows the remaining time is hidden until startSync shows it.
        // breakSync and syncEnd hide it again.
        llUpdateStaus.setVisibility(View.INVISIBLE);

        // The percent labels stay invisible until a stage's onPreExecute shows its own label.
        productSyncPercent.setVisibility(View.INVISIBLE);
        librarySyncPercent.setVisibility(View.INVISIBLE);
        customerSyncPercent.setVisibility(View.INVISIBLE);

        // In the demo login the button opens the sign-up dialog and no sync starts. Otherwise
        // syncUpdate runs its checks before any request is sent.
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShowcaseApp.getInstance().isDemoLoginApp) {
                    functionLimitedFunction();
                } else {
                    syncUpdate();
                }
            }
        });

        // With a stored time of 0 the date labels keep the text from the layout, which updateLang
        // then handles.
        if (lastUpdateTime != 0) {
            productSyncDate.setText(DateUtils.getDateStr(lastUpdateTime));
            librarySyncDate.setText(DateUtils.getDateStr(lastUpdateTime));
            customerSyncDate.setText(DateUtils.getDateStr(lastUpdateTime));
        }
    }

    /**
     * Shows a non-cancellable dialog in demo mode. The negative button only closes the dialog, and
     * the positive button closes it and opens the sign-up page through signUpNow.
     */
    private void functionLimitedFunction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

    /**
     * showMessage uses this dialog for server status 101. The dialog cannot be dismissed by
     * tapping outside it, so the user must choose either to log out or to cancel.
     */
    private void errorOccurWhenSync(Context context, String title, CharSequence message)
    {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.log_out,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The logout path does not return to the sync screen: the activity logs out,
                    // the database is closed and the process exits.
                    dialog.dismiss();
                    ((BaseActivity)getActivity()).logout();
                    ShowcaseDB.closeDB();
                    // System.exit ends the whole process with status 2, so nothing after this call
                    // runs.
                    System.exit(2);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel gives the controls back without the generic error alert, because this
                    // dialog has already shown the server's message.
                    dialog.dismiss();
                    breakSync(false);
                }
            });
            builder.create().show();
    }

    /**
     * Opens the free-trial address in whatever app handles ACTION_VIEW for that URI, usually a
     * browser.
     */
    private void signUpNow() {
        String url = ServerUtils.freeTrial;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Prepares the screen and state for a new pass, then starts the chain with the configuration
     * request. It touches views, so it must run on the UI thread; both callers call it from a
     * dialog click or a Handler post.
     */
    private void startSync() {
        llUpdateStaus.setVisibility(View.VISIBLE);
        updateBtn.setEnabled(false);
        // Uses the remainMinutes value left from the last pass until the first download of this
        // pass gives a new estimate.
        updateRemainTimeView();
        productProgressBar.setProgress(0);
        libraryProgressBar.setProgress(0);
        customerProgressBar.setProgress(0);
        productSyncPercent.setVisibility(View.INVISIBLE);
        productSyncPercent.setText(getActivity().getString(R.string.sync_check_text));
        librarySyncPercent.setVisibility(View.INVISIBLE);
        librarySyncPercent.setText(getActivity().getString(R.string.sync_check_text));
        customerSyncPercent.setVisibility(View.INVISIBLE);
        customerSyncPercent.setText(getActivity().getString(R.string.sync_check_text));

        // Resetting the counters here keeps an earlier pass from skewing this pass's
        // remaining-time estimate.
        downloadFinishedCount = 0;
        downloadTotalCount = 0;
        hasUsedTime = 0;
        getConfigData();

    }

    private void getConfigData() {
        // AsyncTask.execute must be called on the UI thread, and startSync runs there. The task is
        // also handed to the activity through setAsyncTask.
        SyncConfigTask syncConfigTask = new SyncConfigTask();
        syncConfigTask.execute();
        ((BaseActivity) getActivity()).setAsyncTask(syncConfigTask);
    }

    /**
     * start sync
     */
    public void syncUpdate() {
        // if account expired, check network and auto login
        if (ShowcaseApp.getInstance().accountExpired) {
            // if network is not available, show message
            if (!ShowcaseApp.isNetworkAvailable()) {
                // This branch covers an expired account while the device is offline. If the
                // launching intent carried an OFF_LINE_LOGIN extra, that text is the message;
                // otherwise the generic offline-sync message is used. The dialog is posted with a
                // delay of one second.
                if (getActivity().getIntent().getStringExtra("OFF_LINE_LOGIN") != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WidgetUtils.showAlertDialog(getActivity(), getString(R.string.sync_offline_notification), getActivity().getIntent().getStringExtra("OFF_LINE_LOGIN"));
                        }
                    }, 1000);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WidgetUtils.showAlertDialog(getActivity(), getString(R.string.sync_offline_notification), getActivity().getResources().getString(R.string.off_line_mode_sync_message));
                        }
                    }, 1000);
                }
                // An expired account never syncs offline; the method stops here and shows only the
                // message.
                return;
            }

            // When the account has expired and the network is up, autoLogin runs first. If it
            // succeeds, autoLoginSuccess starts the sync directly, without the confirmation dialog
            // below.
            autoLogin();
            return;
        }

        // if session id empty, check network and auto login
        if (StringUtils.isBlank(ShowcaseApp.LoginInfo.SESSION_ID)) {
            // if network is not available, show message
            if (!ShowcaseApp.isNetworkAvailable()) {
                // A blank session id while offline gets the same delayed offline message, but
                // without the intent-extra variant.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WidgetUtils.showAlertDialog(getActivity(), getString(R.string.sync_offline_notification), getActivity().getResources().getString(R.string.off_line_mode_sync_message));
                    }
                }, 1000);
                return;
            }

            // A blank session id is handled like an expired account: autoLogin must succeed before
            // any sync request is sent.
            autoLogin();
            return;
        }

        // This check is reached only with a valid session and an account that has not expired.
        if (!ShowcaseApp.isNetworkAvailable()) {
            WidgetUtils.showNoNetDialog(getActivity(), R.string.update_failed, R.string.off_line_mode_sync_message, R.string.ok);
            return;
        }

        // The user must confirm, because the bottom buttons stay disabled for the whole sync.
        // Cancel leaves everything untouched.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getText(R.string.other_functions_disable));
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The bottom buttons are disabled before startSync, so the user cannot leave the
                // screen once the first request has gone out.
                disableOtherFunctions();
                startSync();
            }
        });
        builder.create().show();
    }

    private void disableOtherFunctions() {
        // The cast requires the host activity to be MainTabActivity; any other host throws
        // ClassCastException here.
        MainTabActivity activity = (MainTabActivity) getActivity();
        activity.disableBottomButtons();
    }

    private void enableOtherFunctions() {
        MainTabActivity activity = (MainTabActivity) getActivity();
        activity.enableBottomButtons();
    }

    /**
     * Re-applies every label after a language change. Static titles are set from resources, and
     * dynamic labels are translated only when they still hold one of their known default texts.
     */
    public void updateLang() {
        tvSyncTopTitle.setText(R.string.sync);
        // The stored remainMinutes value is formatted into the update_time_status_text resource,
        // so the label keeps its number after the language switch.
        tvRemainTime.setText(String.format(getActivity().getResources().getString(R.string.update_time_status_text), remainMinutes));
        updateBtn.setText(R.string.update_btn_text);
        productTitle.setText(R.string.sync_product);
        libraryTitle.setText(R.string.sync_salesLibrary);
        customerTitle.setText(R.string.sync_customer);

        productSyncStatus.setText(R.string.sync_update_title);
        librarySyncStatus.setText(R.string.sync_update_title);
        customerSyncStatus.setText(R.string.sync_update_title);

        // A stored time of 0 keeps the "no record" text, which is translated below.
        if (lastUpdateTime != 0) {
            productSyncDate.setText(DateUtils.getDateStr(lastUpdateTime));
            librarySyncDate.setText(DateUtils.getDateStr(lastUpdateTime));
            customerSyncDate.setText(DateUtils.getDateStr(lastUpdateTime));
        }

        // Each date label is compared with two fixed literals. When one matches, the label still
        // holds the default text and is reset from the sync_update_date resource in the current
        // language. A label that shows a real date never matches.
        if ("无记录".equals(productSyncDate.getText()) || "No Record".equals(productSyncDate.getText())) {
            productSyncDate.setText(R.string.sync_update_date);
        }
        if ("无记录".equals(librarySyncDate.getText()) || "No Record".equals(librarySyncDate.getText())) {
            librarySyncDate.setText(R.string.sync_update_date);
        }
        if ("无记录".equals(customerSyncDate.getText()) || "No Record".equals(customerSyncDate.getText())) {
            customerSyncDate.setText(R.string.sync_update_date);
        }

        // The same method is used for the finish text that syncEnd writes, so a completed sync
        // keeps a correctly translated label.
        if ("完成".equals(productSyncPercent.getText()) || "Completed".equals(productSyncPercent.getText())) {
            productSyncPercent.setText(R.string.sync_finish_text);
        }
        if ("完成".equals(librarySyncPercent.getText()) || "Completed".equals(librarySyncPercent.getText())) {
            librarySyncPercent.setText(R.string.sync_finish_text);
        }
        if ("完成".equals(customerSyncPercent.getText()) || "Completed".equals(customerSyncPercent.getText())) {
            customerSyncPercent.setText(R.string.sync_finish_text);
        }
    }

    /**
     * Saves the library reply, then records what changed in it. It must run after libFileBeanList
     * and libCategoryBeanList are set, and the old file list must be read before the save
     * overwrites it.
     */
    public void saveDataToDB() {
        oldlibFileBeanList = ShowcaseDB.getAllSaleLibraryFiles();
        // The time is read again from preferences instead of trusting the static field, so the
        // first-sync test uses the stored value for the current company.
        lastUpdateTime = (Long) PreferenceHelper.getFromSharedPreferences("LAST_UPDATE_TIME&" + ShowcaseApp.LoginInfo.COMPANY_ID, Long.class.getName());
        boolean isFirstTimeSync = false;

        // On the first sync every file is new, so no file is marked as new. The new-file set is
        // built only on later syncs.
        if (lastUpdateTime == 0) {
            isFirstTimeSync = true;
        }
        // Both maps are keyed by file id. A SparseArray returns null for an id it does not hold,
        // and the loop below relies on that to spot new files.
        SparseArray<String> downloadedFileNameSparseArray = new SparseArray<String>();
        SparseArray<String> downloadedFileTypeSparseArray = new SparseArray<String>();
        for (LibFileBean libFileBean : oldlibFileBeanList) {
            String oldFileName = libFileBean.getFileName();
            String oldFileType = libFileBean.getType();
            downloadedFileNameSparseArray.put(libFileBean.getId(), oldFileName);
            downloadedFileTypeSparseArray.put(libFileBean.getId(), oldFileType);
        }
        // This save must come after the snapshot above; otherwise the old names would already be
        // replaced and no rename could be detected.
        ShowcaseDB.saveSaleLibraryCategory(libCategoryBeanList);
        ShowcaseDB.saveSaleLibraryFiles(libFileBeanList);

        List<LibFileUpdateBean> libFileUpdateBeanList = null;
        Set<String> newFileIds = null;  // add saving the new file ids which is published
        for (LibFileBean bean : libFileBeanList) {
            // If the id was not in the old list, both values are null.
            String oldFileName = downloadedFileNameSparseArray.get(bean.getId());
            String oldFileType = downloadedFileTypeSparseArray.get(bean.getId());
            // record the old filename and filetype of files whose name has changed
            if (StringUtils.isNotBlank(oldFileName) && !oldFileName.equals(bean.getFileName())) {
                if (libFileUpdateBeanList == null) {
                    libFileUpdateBeanList = new ArrayList<>();
                }

                LibFileUpdateBean updateBean = new LibFileUpdateBean();
                updateBean.setFileId(bean.getId());
                updateBean.setOldFileName(oldFileName);
                updateBean.setOldFileType(oldFileType);
                libFileUpdateBeanList.add(updateBean);
            }

            // A file counts as new only when this is not the first sync, its id had no old name,
            // and it is published (1). Unpublished new files are not marked.
            if (!isFirstTimeSync && StringUtils.isBlank(oldFileName) &&
                    bean.getPublished() == 1) { // save the new file id which is published
                if (newFileIds == null) {
                    newFileIds = new HashSet<>();
                }

                newFileIds.add(String.valueOf(bean.getId()));
            }
        }

        // The set is written to preferences only when at least one file is new. Otherwise the key
        // is left as it was, and the local empty set is not used afterwards.
        if (newFileIds == null) {
            newFileIds = new HashSet<>();
        } else {
            PreferenceHelper.saveToSharedPreferences(ShowcaseApp.LoginInfo.COMPANY_ID+"&"+"NEW_FILES", newFileIds);
        }

        // The rename list is created only when a rename is found, so the null check also covers a
        // sync with no renames.
        if (libFileUpdateBeanList != null && libFileUpdateBeanList.size() > 0) {
            ShowcaseDB.saveSaleLibraryFilesUpdate(libFileUpdateBeanList);
        }

    }

    /**
     * Always asks for a full file sync ("isFull" is "true"), whatever checkFullUpdate says. The
     * reply is parsed into file and category lists. Network or parse errors are thrown to the
     * caller. SyncLibraryTask uses the result; DownloadImageTask uses only its file count.
     */
    public LibrarySyncResultBean doRequestForResult(NetConnection netConnection) throws Exception {
        String[] keys = new String[] { "accountId", "methodName", "deviceId",
                "clientId", "syncType", "isFull" };
        String[] values = new String[] { accountId, "syncData", deviceId,
                companyId, "file", "true" };

        String postData = JSONUtils.getJsonToString(keys, values);
        String url = ServerUtils.RequestURL.SYNCSERVER;
        String result = netConnection.syncRequestPostData(url, postData);
        // Logs the raw reply and the request body.
        Log.i("responseStrssss", "=====resultssss===>>>>" + result);
        Log.i("Sync postData", postData);
        return parseJson.parseJSONOfLibraryFiles(result);
    }

    /**
     * The last step of a successful pass. It runs on the UI thread, because it is called only from
     * Handler posts or from those chains.
     */
    private void syncEnd() {
        if(updateBtn != null)
            updateBtn.setEnabled(true);

        if(llUpdateStaus != null)
            llUpdateStaus.setVisibility(View.INVISIBLE);
        // Clearing the FULL_UPDATE flag and storing a non-zero time means the next call to
        // checkFullUpdate returns false, so later product and customer syncs are incremental.
        PreferenceHelper.saveToSharedPreferences(ShowcaseApp.LoginInfo.COMPANY_ID+"&"+"FULL_UPDATE", false);
        hasUsedTime = 0;
        long date = DateUtils.getCurrentDate();
        // The current time is stored under the company key and also copied to the static field, so
        // updateLang and the next saveDataToDB see it without reading preferences again.
        PreferenceHelper.saveToSharedPreferences("LAST_UPDATE_TIME&" + ShowcaseApp.LoginInfo.COMPANY_ID, date);
        lastUpdateTime = date;
        if(librarySyncDate != null){
            librarySyncDate.setText(DateUtils.getDateStr(date));
        }
        if(productSyncDate != null){
            productSyncDate.setText(DateUtils.getDateStr(date));
        }
        if(customerSyncDate != null){
            customerSyncDate.setText(DateUtils.getDateStr(date));
        }
        if(productSyncPercent != null){
            productSyncPercent.setText(getActivity().getResources().getString(
                    R.string.sync_finish_text));
        }
        if(librarySyncPercent != null){
            librarySyncPercent.setText(getActivity().getResources().getString(
                    R.string.sync_finish_text));
        }
        if(customerSyncPercent != null){
            customerSyncPercent.setText(getActivity().getResources().getString(
                    R.string.sync_finish_text));
        }
        // The activity is told the sync has ended, and then the bottom buttons that syncUpdate or
        // autoLoginSuccess disabled are enabled again.
        MainTabActivity activity = (MainTabActivity) getActivity();
        activity.updateAfterSyncEnd();
        enableOtherFunctions();
    }

    /**
     * Resets the screen after a failed or cancelled pass. The work is posted to the Handler, so
     * background threads can call this method. When isShowAlert is true it first shows the generic
     * E999 message.
     */
    private void breakSync(final boolean isShowAlert) {
        Log.i("init breakSync", "init breakSync");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("breakSync", "breakSync");
                // The bottom buttons are enabled again only when the view references exist.
                if (updateBtn != null) {
                    updateBtn.setEnabled(true);
                    enableOtherFunctions();
                }
                if (llUpdateStaus != null)
                    llUpdateStaus.setVisibility(View.INVISIBLE);
                if (isShowAlert) {
                    WidgetUtils.showAlertDialog(getActivity(), getString(R.string.notification), getString(R.string.E999));
                }
                llUpdateStaus.setVisibility(View.INVISIBLE);
                productProgressBar.setProgress(0);
                libraryProgressBar.setProgress(0);
                customerProgressBar.setProgress(0);
                productSyncPercent.setVisibility(View.INVISIBLE);
                productSyncPercent.setText(getActivity().getString(R.string.sync_check_text));
                librarySyncPercent.setVisibility(View.INVISIBLE);
                librarySyncPercent.setText(getActivity().getString(R.string.sync_check_text));
                customerSyncPercent.setVisibility(View.INVISIBLE);
                customerSyncPercent.setText(getActivity().getString(R.string.sync_check_text));
                // The counters are cleared, so a later pass starts its estimate from zero.
                downloadFinishedCount = 0;
                downloadTotalCount = 0;
                hasUsedTime = 0;
            }
        });
    }

    /**
     * Estimates the remaining minutes as average milliseconds per finished download, times the
     * downloads left, divided by 60000. For example, 12000 ms over 4 finished with 24 in total
     * gives 12000/4=3000, 3000*20=60000, then 60000/60000=1 minute. Integer division truncates, so
     * anything under a minute becomes 0. It runs on background threads and posts the label update
     * only when the value changes.
     */
    private void setRemainTime() {
        long minutes = hasUsedTime / downloadFinishedCount
                * (downloadTotalCount - downloadFinishedCount)
                / (1000 * 60);
        if (minutes != remainMinutes) {
            remainMinutes = minutes;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateRemainTimeView();
                }
            });
        }
    }

    /**
     * Picks the plural text for more than one minute, the singular text for exactly one, and the
     * "less than a minute" text for 0 or below.
     */
    private void updateRemainTimeView() {
        String status;

        if (remainMinutes > 1) {
            status = getString(R.string.time_remaining) + " " + remainMinutes + " " + getString(R.string.minutes);
        } else if (remainMinutes == 1) {
            status = getString(R.string.time_remaining) + " " + remainMinutes + " " + getString(R.string.minute);
        } else {
            status = getString(R.string.time_remaining) + " " + getString(R.string.less_than_a_minute);
        }

        tvRemainTime.setText(status);

    }

    /**
     * Tells the server that one table type has finished syncing. The stages call it with "product"
     * (after the images), "file" and "customer".
     */
    private void callServerSyncFinish(String type) {
        String[] keys = new String[] { "methodName", "accountId",
                "clientId","tableType" };
        String[] values = new String[] { "syncDataFinished", accountId, companyId,type};

        String postData = JSONUtils.getJsonToString(keys, values);
        String requestUrl = ServerUtils.RequestURL.SYNCSERVER;
        System.out.println("---------request sync "+ type +" finished -----\n "
                + requestUrl + "\n" + postData);
        HttpsConn httpsConn = new HttpsConn();
        httpsConn.toastServerUpdateOver(requestUrl,postData);
    }

    /**
     * Sends the same finish notice for "file", "customer" and "product" in that order, each
     * through a new HttpsConn. The netConnection argument plays no part in the body.
     */
    @Deprecated
    public void toastServerUpdateOver(NetConnection netConnection){
        List<String> postList = new ArrayList<>();
        postList.add("file");
        postList.add("customer");
        postList.add("product");
        for(String type : postList){
            String[] keys = new String[] { "methodName", "accountId",
                    "clientId","tableType" };
            String[] values = new String[] { "syncDataFinished", accountId, companyId,type};

            String postData = JSONUtils.getJsonToString(keys, values);
            String requestUrl = ServerUtils.RequestURL.SYNCSERVER;
            System.out.println("---------request sync "+ type +" finished -----\n "
                    + requestUrl + "\n" + postData);
            HttpsConn httpsConn = new HttpsConn();
            httpsConn.toastServerUpdateOver(requestUrl,postData);
        }

    }

    /**
     * A full sync is needed on the first sync (stored time 0) or when the company's FULL_UPDATE
     * flag is set. A flag that was never stored reads as false.
     */
    private boolean checkFullUpdate() {
        boolean needFullUpdate = (Boolean) PreferenceHelper.getFromSharedPreferences(companyId + "&" + "FULL_UPDATE", Boolean.class.getName());
        return (lastUpdateTime == 0 || needFullUpdate);
    }

    /**
     * check error code and show it when error occur
     * @param result
     */
    private void showMessage(JSONObject result){
        // When the fragment is detached, nothing is shown and breakSync is not called.
        if(getActivity() != null) {
            String msg = result.optString("message", "");
            final String statusCode = result.optString("status", "");
            if (StringUtils.isNotBlank(statusCode)) {
                // The message text is looked up by name, "E" plus the status, in the app's string
                // resources. For example, status "404" selects the string resource E404, and its
                // text replaces the server's own message.
                int messageId = getActivity().getResources().getIdentifier(getActivity().getPackageName() + ":string/E" + statusCode, "string", null);
                msg = getResources().getString(messageId);
            }

            final String message = msg;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Status 101 opens the log-out-or-cancel dialog, which handles the controls
                    // itself. Any other status shows a plain alert and then gives the controls
                    // back with breakSync(false).
                    if (statusCode.equalsIgnoreCase("101")) {
                        errorOccurWhenSync(getActivity(), getString(R.string.notification),message);
                    } else {
                        WidgetUtils.showAlertDialog(getActivity(), getString(R.string.notification), message);
                        breakSync(false);
                    }
                }
            });
        }
    }

    /**
     * Unpacks the product reply by position: 0 products, 1 categories, 2 attribute fields, 3
     * product-file links, 4 tags, 5 product-tag links. Slots past the end of the array stay null
     * and are skipped. The nested lists inside each product are flattened into separate row lists,
     * and each non-empty list is saved.
     */
    private void parseProductData(JSONArray contentArray){

        int len = contentArray.length();
        JSONArray jsonProducts = null;
        JSONArray jsonCategorys = null;
        JSONArray jsonAttribute = null;
        JSONArray jsonProdutRelatedFile = null;
        JSONArray jsonProductTag = null;
        JSONArray jsonProductRelateTag = null;

        if(len > 0){
            jsonProducts = contentArray.optJSONArray(0);
        }
        if(len > 1){
            jsonCategorys = contentArray.optJSONArray(1);
        }
        if(len > 2){
            jsonAttribute = contentArray.optJSONArray(2);
        }
        if(len > 3){
            jsonProdutRelatedFile = contentArray.optJSONArray(3);
        }

        if(len > 4){
            jsonProductTag = contentArray.optJSONArray(4);
        }

        if(len > 5){
            jsonProductRelateTag = contentArray.optJSONArray(5);
        }

        List<ProductBean> productList = new ArrayList<ProductBean>();
        List<ProductAttrBean> productAttrList = new ArrayList<ProductAttrBean>();
        List<ProductCategoryXrefBean> productCategoryXrefList = new ArrayList<ProductCategoryXrefBean>();
        List<ProductPriceBean> productPriceList = new ArrayList<ProductPriceBean>();
        List<ProductRelatedSkuBean> productRelatedList = new ArrayList<ProductRelatedSkuBean>();
        List<ProductImageBean> imageList = new ArrayList<ProductImageBean>();
        List<ProductCategoryBean> categoryList = new ArrayList<ProductCategoryBean>();
        List<ProductAttrFieldBean> productAttrFieldBeanList = new ArrayList<ProductAttrFieldBean>();
        List<ProductRelatedFileBean> productRelatedFileBeanList = new ArrayList<ProductRelatedFileBean>();
        List<ProductTagBean> productTagBeanList = new ArrayList<ProductTagBean>();
        List<ProductRelatedTagBean> productRelatedTagBeanList = new ArrayList<ProductRelatedTagBean>();

        int i;
        int j;

        // Each product yields one product row, one price row and one related-SKU row, plus any
        // number of attribute, category-link and image rows.
        if(jsonProducts != null && jsonProducts.length() > 0){
            for (i = 0; i < jsonProducts.length(); i++) {
                JSONObject object = jsonProducts.optJSONObject(i);
                // Logs every product object in full.
                Log.i("product_tag",object.toString());
                ProductBean bean = getProductBean(object);
                productList.add(bean);

                JSONArray attrsArray = object.optJSONArray("attributes");
                if(attrsArray != null && attrsArray.length() > 0){
                    for(j = 0; j < attrsArray.length();j++){
                        JSONObject attrObject = attrsArray.optJSONObject(j);
                        ProductAttrBean attrBean = getProductAttrBean(attrObject);
                        // The nested attribute objects do not carry the product id, so it is
                        // copied from the parent product.
                        attrBean.setProductID(object.optInt("productID"));
                        productAttrList.add(attrBean);
                    }
                }

                JSONArray categoryArray = object.optJSONArray("productParentList");
                if(categoryArray != null && categoryArray.length() > 0) {
                    for (j = 0; j < categoryArray.length(); j++) {
                        // Parent categories come as id strings. A value that is not a number makes
                        // parseInt throw, and SyncProductTask's catch then ends the pass with
                        // breakSync(true).
                        String xrefString = categoryArray.optString(j);
                        ProductCategoryXrefBean xrefBean = new ProductCategoryXrefBean();
                        xrefBean.setProductID(object.optInt("productID"));
                        xrefBean.setCategoryId(Integer.parseInt(xrefString.toString()));
                        productCategoryXrefList.add(xrefBean);
                    }
                }

                // The price and related-SKU rows are built from the product object itself, not
                // from a nested array.
                ProductPriceBean priceBean = getProductPriceBean(object);
                productPriceList.add(priceBean);

                ProductRelatedSkuBean relatedBean = getProductRelatedBean(object);
                productRelatedList.add(relatedBean);

                JSONArray imageArray = object.optJSONArray("images");
                if(imageArray != null && imageArray.length()>0){
                    for(j = 0;j < imageArray.length();j++){
                        JSONObject imageObject = imageArray.optJSONObject(j);
                        ProductImageBean imageBean = getImageBean(imageObject);
                        imageList.add(imageBean);
                    }
                }

            }

        }

        // The top-level lists from slots 1 to 5 map one element to one row and do not depend on
        // the products.
        if(jsonCategorys != null && jsonCategorys.length() > 0){
            for(i = 0;i< jsonCategorys.length();i++){
                JSONObject object = jsonCategorys.optJSONObject(i);
                ProductCategoryBean bean = getCategoryBean(object);
                categoryList.add(bean);
            }
        }

        if(jsonAttribute != null && jsonAttribute.length()>0){
            for(i=0;i<jsonAttribute.length();i++){
                JSONObject object = jsonAttribute.optJSONObject(i);
                ProductAttrFieldBean bean = getFieldProductAttrBean(object);
                productAttrFieldBeanList.add(bean);
            }
        }

        if(jsonProdutRelatedFile != null && jsonProdutRelatedFile.length() >0){
            for(i=0;i< jsonProdutRelatedFile.length();i++){
                JSONObject object = jsonProdutRelatedFile.optJSONObject(i);
                ProductRelatedFileBean bean = getProductRelatedFileBean(object);
                productRelatedFileBeanList.add(bean);
            }
        }

        if(jsonProductTag != null && jsonProductTag.length()>0){
            for(i=0;i< jsonProductTag.length();i++){
                JSONObject object = jsonProductTag.optJSONObject(i);
                ProductTagBean bean = getTagBean(object);
                productTagBeanList.add(bean);
            }
        }

        if(jsonProductRelateTag != null && jsonProductRelateTag.length()>0){
            for(i=0;i< jsonProductRelateTag.length();i++){
                JSONObject object = jsonProductRelateTag.optJSONObject(i);
                ProductRelatedTagBean bean = getProductRelatedTagBean(object);
                productRelatedTagBeanList.add(bean);
            }
        }

        // No save call is made for a list that is empty, so when a reply has no rows of a kind,
        // that kind's save method is not called at all.
        if(productList.size() > 0){
            ShowcaseDB.saveProduct(productList);
        }

        if(productAttrList.size() > 0){
            ShowcaseDB.saveProductAttribute(productAttrList);
        }

        if(productCategoryXrefList.size() > 0){
            ShowcaseDB.saveProductCategoryXref(productCategoryXrefList);
        }

        if(productPriceList.size() > 0){
            ShowcaseDB.saveProductPrice(productPriceList);
        }

        if(productRelatedList.size() > 0){
            ShowcaseDB.saveProductRelated(productRelatedList);
        }

        if(imageList.size() > 0){
            ShowcaseDB.saveImage(imageList);
        }

        if(categoryList.size() > 0){
            ShowcaseDB.saveCategory(categoryList);
        }

        if(productAttrFieldBeanList.size() > 0){
            ShowcaseDB.saveProductAttrFields(productAttrFieldBeanList);
        }

        if(productRelatedFileBeanList.size() > 0){
            ShowcaseDB.saveProductRelatedFile(productRelatedFileBeanList);
        }

        if(productTagBeanList.size() > 0){
            ShowcaseDB.saveProductTag(productTagBeanList);
        }

        if(productRelatedTagBeanList.size() > 0){
            ShowcaseDB.saveProductRelatedTag(productRelatedTagBeanList);
        }

    }

    /**
     * Missing keys do not throw here: optInt gives 0 and optString gives an empty string.
     */
    private ProductBean getProductBean(JSONObject object){
        ProductBean bean = new ProductBean();
        bean.setProductBuy(object.optInt("productBuy"));
        bean.setProductDesc(object.optString("productDesc"));
        bean.setProductID(object.optInt("productID"));
        bean.setProductName(object.optString("productName"));
        bean.setProductOrdering(object.optInt("productOrdering"));
        bean.setProductSKU(object.optString("productSKU"));
        bean.setProductSale(object.optInt("productSale"));
        bean.setProductShortDesc(object.optString("productShortDesc"));
        bean.setProductStock(object.optInt("productStock"));
        bean.setPublish(object.optInt("publish"));
        bean.setProductTag(object.optString("productTag"));
        return bean;
    }

    private ProductAttrBean getProductAttrBean(JSONObject object){
        ProductAttrBean bean = new ProductAttrBean();
        bean.setAttributeId(object.optInt("attributeId"));
        bean.setAttributeFieldsId(object.optInt("attributeFieldsId"));
        bean.setAttributeValue(object.optString("attributeValue"));
        bean.setDefaultValue(object.optString("defaultValue"));

        return bean;
    }

    /**
     * The key names mix camelCase and snake_case, matching the reply as read here. A missing price
     * or discount gives NaN from optDouble, and a missing date gives 0 from optLong.
     */
    private ProductPriceBean getProductPriceBean(JSONObject object){
        ProductPriceBean bean = new ProductPriceBean();
        bean.setPriceID(object.optInt("priceID"));
        bean.setProductID(object.optInt("productID"));
        bean.setVendorGroupIdList(object.optString("vendor_group_id_list"));
        bean.setVendorStateIdList(object.optString("vendor_state_id_list"));
        bean.setVendorIdList(object.optString("vendor_id_list"));
        bean.setCustomerIdList(object.optString("customer_id_list"));
        bean.setPrice(object.optDouble("price"));
        bean.setCurrency(object.optString("currency"));
        bean.setDiscountPrice(object.optDouble("discountPrice"));
        bean.setDiscountIdentifier(object.optString("discountIdentifier"));
        bean.setDiscountStartDate(object.optLong("discountStartDate"));
        bean.setDiscountEndDate(object.optLong("discountEndDate"));
        bean.setDiscountPublish(object.optInt("discountPublish"));
        bean.setTierStartDate(object.optLong("tierStartDate"));
        bean.setTierEndDate(object.optLong("tierEndDate"));
        bean.setTierQuantityPrice(object.optString("tierQuantityPrice"));
        bean.setTierPublish(object.optInt("tierPublish"));
        bean.setDiscountPercentage(object.optDouble("discount_percentage"));
        return bean;
    }

    private ProductRelatedSkuBean getProductRelatedBean(JSONObject object){
        ProductRelatedSkuBean bean = new ProductRelatedSkuBean();
        bean.setProductID(object.optInt("productID"));
        bean.setRelatedSKUList(object.optString("relatedSKUList"));
        return bean;
    }

    private ProductImageBean getImageBean(JSONObject object){
        ProductImageBean bean = new ProductImageBean();
        bean.setImageID(object.optInt("imageID"));
        bean.setKeyID(object.optInt("keyID"));
        bean.setKeyType(object.optString("keyType"));
        bean.setThumbAddress(object.optString("thumbAddress"));
        bean.setFullAddress(object.optString("fullAddress"));
        bean.setIsDefault(object.optInt("isDefault"));
        bean.setImageShortDesc(object.optString("imageShortDesc"));
        bean.setImageDesc(object.optString("imageDesc"));
        bean.setImagePublish(object.optInt("imagePublish"));
        bean.setImageOrdering(object.optInt("imageOrdering"));
        return bean;
    }

    private ProductCategoryBean getCategoryBean(JSONObject object){
        ProductCategoryBean bean = new ProductCategoryBean();
        bean.setCategoryID(object.optInt("categoryID"));
        bean.setCategoryName(object.optString("categoryName"));
        bean.setCategoryCode(object.optString("categoryCode"));
        bean.setCategoryType(object.optString("categoryType"));
        bean.setCategoryPublish(object.optInt("categoryPublish"));
        bean.setCategoryOrdering(object.optInt("categoryOrdering"));
        bean.setCategoryParentID(object.optInt("categoryParentID"));
        return bean;
    }


    private ProductTagBean getTagBean(JSONObject object){
        ProductTagBean bean = new ProductTagBean();
        bean.setId(object.optInt("id"));
        bean.setTagName(object.optString("tagName"));
        return bean;
    }

    private ProductRelatedTagBean getProductRelatedTagBean(JSONObject object){
        ProductRelatedTagBean bean = new ProductRelatedTagBean();
        bean.setTagId(object.optInt("tagId"));
        bean.setProductId(object.optInt("productId"));
        return bean;
    }


    /**
     * The attribute names and descriptions are saved as rows separate from the per-product values
     * built by getProductAttrBean.
     */
    private ProductAttrFieldBean getFieldProductAttrBean(JSONObject object){
        ProductAttrFieldBean bean = new ProductAttrFieldBean();
        bean.setAttributeFieldsId(object.optInt("attributeFieldsId"));
        bean.setAttributeName(object.optString("attributeName"));
        bean.setDescription(object.optString("description"));
        bean.setAttributeValue(object.optString("attributeValue"));
        bean.setDisplay(object.optInt("display"));
        bean.setPublished(object.optInt("published"));
        return bean;
    }

    private ProductRelatedFileBean getProductRelatedFileBean(JSONObject object){
        ProductRelatedFileBean bean = new ProductRelatedFileBean();
        bean.setProductId(object.optInt("productId"));
        bean.setProductSku(object.optString("productSku"));
        bean.setFileId(object.optInt("fileId"));
        return bean;
    }

    /**
     * Unpacks the customer reply by position: 0 customers, 1 attribute fields, 2 addresses, 3
     * contacts. Missing slots are skipped. The attribute values nested in each customer are
     * flattened into their own list, and each non-empty list is saved.
     */
    private void parseCustomerData(JSONArray contentArray) {
        int len = contentArray.length();
        JSONArray jsonCustomers = null;
        JSONArray jsonAttribute = null;
        JSONArray jsonAddress = null;
        JSONArray jsonContact = null;
        if(len > 0){
            jsonCustomers = contentArray.optJSONArray(0);
        }
        if(len > 1){
            jsonAttribute = contentArray.optJSONArray(1);
        }
        if(len > 2){
            jsonAddress = contentArray.optJSONArray(2);
        }
        if(len > 3){
            jsonContact = contentArray.optJSONArray(3);
        }

        List<CustomerBean> customerList = new ArrayList<CustomerBean>();
        List<CustomerAttrBean> customerAttributeList = new ArrayList<CustomerAttrBean>();
        List<CustomerAttrFieldBean> customerAttrFieldBeanList = new ArrayList<CustomerAttrFieldBean>();
        List<CustomerAddressBean> customerAddressList = new ArrayList<CustomerAddressBean>();
        List<CustomerContactBean> customerContactList = new ArrayList<CustomerContactBean>();

        int i,j;
        if(jsonCustomers != null && jsonCustomers.length() > 0){
            for (i = 0; i < jsonCustomers.length(); i++) {
                JSONObject object = jsonCustomers.optJSONObject(i);
                CustomerBean bean = getCustomerBean(object);
                customerList.add(bean);

                JSONArray attributeArray = object.optJSONArray("attributes");
                if(attributeArray != null && attributeArray.length() > 0){
                    for(j = 0; j < attributeArray.length(); j++){
                        JSONObject attributeObject = attributeArray.optJSONObject(j);
                        CustomerAttrBean attributebean = getCustomerAttributeBean(attributeObject);
                        // The nested attribute objects do not carry the customer id, so it is
                        // copied from the parent customer.
                        attributebean.setCustomerId(object.optInt("customerId"));
                        customerAttributeList.add(attributebean);
                    }
                }

            }
        }

        if(jsonAttribute != null && jsonAttribute.length()>0){
            for(i=0;i< jsonAttribute.length();i++){
                JSONObject object = jsonAttribute.optJSONObject(i);
                CustomerAttrFieldBean bean = getFieldCustomerAttributeBean(object);
                customerAttrFieldBeanList.add(bean);
            }
        }

        if(jsonAddress != null && jsonAddress.length()>0){
            for(i=0;i< jsonAddress.length();i++){
                JSONObject object = jsonAddress.optJSONObject(i);
                CustomerAddressBean bean = getCustomerAddressBean(object);
                customerAddressList.add(bean);
            }
        }

        if(jsonContact != null && jsonContact.length() > 0){
            for(i=0;i< jsonContact.length();i++){
                JSONObject object = jsonContact.optJSONObject(i);
                CustomerContactBean bean = getCustomerContactBean(object);
                customerContactList.add(bean);
            }
        }

        // As with products, an empty list leads to no save call.
        if(customerList.size() > 0){
            ShowcaseDB.saveCustomer(customerList);
        }

        if(customerAttributeList.size() > 0){
            ShowcaseDB.saveCustomerAttribute(customerAttributeList);
        }

        if(customerAttrFieldBeanList.size() > 0){
            ShowcaseDB.saveCustomerAttrFileds(customerAttrFieldBeanList);
        }

        if(customerAddressList.size() > 0){
            ShowcaseDB.saveCustomerAddress(customerAddressList);
        }

        if(customerContactList.size() > 0){
            ShowcaseDB.saveCustomerContact(customerContactList);
        }

    }

    private CustomerBean getCustomerBean(JSONObject object){
        CustomerBean bean = new CustomerBean();
        bean.setCustomerId(object.optInt("customerId"));
        bean.setCustomerInfoId(object.optString("customerInfoId"));
        bean.setCustomerName(object.optString("customerName"));
        bean.setCustomerPublish(object.optInt("customerPublish"));
        bean.setCustomerOrdering(object.optInt("customerOrdering"));
        bean.setCustomerDiscount(object.optInt("customerDiscount"));
        return bean;
    }

    private CustomerAttrBean getCustomerAttributeBean(JSONObject object){
        CustomerAttrBean bean = new CustomerAttrBean();
        bean.setAttributeId(object.optInt("attributeId"));
        bean.setAttributeFieldsId(object.optInt("attributeFieldsId"));
        bean.setAttributeValue(object.optString("attributeValue"));
        return bean;
    }

    private CustomerAttrFieldBean getFieldCustomerAttributeBean(JSONObject object){
        CustomerAttrFieldBean bean = new CustomerAttrFieldBean();
        bean.setAttributeFieldsId(object.optInt("attributeFieldsId"));
        bean.setAttributeName(object.optString("attributeName"));
        bean.setDescription(object.optString("description"));
        bean.setDataType(object.optString("data_type"));
        bean.setSelectionList(object.optString("selection_list"));
        bean.setDisplay(object.optInt("display"));
        bean.setPublished(object.optInt("published"));
        return bean;
    }

    private CustomerAddressBean getCustomerAddressBean(JSONObject object){
        CustomerAddressBean bean = new CustomerAddressBean();
        // The address's own "id" is stored as the index id, while customerId links the address to
        // its customer.
        bean.setIndexId(object.optInt("id"));
        bean.setCustomerId(object.optInt("customerId"));
        bean.setCustomerAddress(object.optString("address"));
        bean.setCustomerCity(object.optString("city"));
        bean.setCustomerState(object.optString("state"));
        bean.setCustomerZipCode(object.optString("zip_code"));
        return bean;
    }

    private CustomerContactBean getCustomerContactBean(JSONObject object){
        CustomerContactBean bean = new CustomerContactBean();
        bean.setCustomerId(object.optInt("customerId"));
        bean.setContactId(object.optInt("contactId"));
        bean.setFirstName(object.optString("firstName"));
        bean.setLastName(object.optString("lastName"));
        bean.setJobTitle(object.optString("jobTitle"));
        bean.setWorkPhone(object.optString("workPhone"));
        bean.setMobilePhone(object.optString("mobilePhone"));
        bean.setEmail(object.optString("email"));
        bean.setIm(object.optString("im"));
        bean.setNote(object.optString("note"));
        return bean;
    }


    /**
     * Saves the sales-library files and downloads each file's cover image. It then starts the
     * customer stage or ends the sync. Progress runs from 30 to 100 as covers finish.
     */
    private class SyncLibraryTask extends AsyncTask<String, Integer, String> {
        private boolean isRunning = true;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // isRunning is checked only once, at the start of doInBackground, so a cancel after
            // that point does not stop the download loop.
            isRunning = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (librarySyncPercent != null) {
                librarySyncPercent.setVisibility(View.VISIBLE);
            }

            if (libraryProgressBar != null) {
                libraryProgressBar.setProgress(0);
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // When the task was cancelled before it ran, nothing is done and null is returned.
                if (isRunning) {
                    NetConnection netConnection = new HttpsConn();
                    libraryProgressBar.setMax(100);
                    // The network is checked again here, because the stages before this one may
                    // have taken some time.
                    if (ShowcaseApp.isNetworkAvailable()) {
                        LibrarySyncResultBean syncResult = doRequestForResult(netConnection);
                        libFileBeanList = syncResult.getLibFileBeanList();
                        libCategoryBeanList = syncResult.getLibCategoryBeanList();
                        saveDataToDB();

                        // With no files the bar jumps straight to 100. The loop below then does
                        // nothing, and the stage finishes normally.
                        if (libFileBeanList == null || libFileBeanList.size() == 0) {
                            publishProgress(100);
                        }
                        // When the product stage ran, DownloadImageTask has already added the
                        // library file count to the total, so it is set here only when that stage
                        // was skipped.
                        if (!needShowProduct) {
                            downloadTotalCount = libFileBeanList.size();
                        }

                        // Both times are set around each download, so the time spent on every file
                        // is added to hasUsedTime.
                        long downloadStartTime = 0, downloadEndTime = 0;
                        for (int i = 0; i < libFileBeanList.size(); i++) {
                            //download cover image
                            String requestUrl = String.format(ServerUtils.FileURL.SALSELIB_COVER_IMAGE, ShowcaseApp.LoginInfo.COMPANY_ID) + libFileBeanList.get(i).getCorverImage().replaceAll("\\s+", "%20");
                            // The local cover path is the company's library image folder plus the
                            // cover name, with whitespace runs replaced by %20. This is the same
                            // form as the URL.
                            String libraryImgFolder = FileUtils.ShowcaseRootPath + ShowcaseApp.LoginInfo.COMPANY_ID + "/" + FileConsts.LIBRARY_IMG_DIR_NAME;
                            String libraryImgFile = libraryImgFolder + "/" + libFileBeanList.get(i).getCorverImage().replaceAll("\\s+", "%20");

                            //set remaining time property
                            downloadStartTime = System.currentTimeMillis();
                            // The path check comes first, so a cover name that resolves outside
                            // the folder sends no request and counts as not downloaded.
                            boolean downloaded = isInsideFolder(libraryImgFolder, libraryImgFile)
                                    && ((HttpsConn) netConnection).syncRequestGetFile(requestUrl, libraryImgFile);
                            downloadEndTime = System.currentTimeMillis();
                            // Failed downloads count as finished too, so the estimate keeps
                            // moving.
                            downloadFinishedCount++;
                            hasUsedTime += downloadEndTime - downloadStartTime;
                            setRemainTime();
                            if (downloaded) {
                                // Progress for file i is (i+1)*70/size+30. With 4 files, the first
                                // gives 70/4=17, plus 30 is 47; the last gives 100.
                                publishProgress((i + 1) * 70 / libFileBeanList.size() + 30);
                            } else {
                                // A single failed cover is skipped while the network is up. If the
                                // network is gone, a delayed dialog is shown, the bar resets to 0
                                // and the loop stops; the stage still reports "file" finished and
                                // goes on with the chain.
                                if (!ShowcaseApp.isNetworkAvailable()) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            WidgetUtils.showNoNetDialog(getActivity(), R.string.update_failed, R.string.network_poor, R.string.ok);
                                        }
                                    }, 1000);
                                    publishProgress(0);
                                    break;
                                }
                            }
                        }
                        callServerSyncFinish("file");
                        // The next stage is started from the Handler, because AsyncTask.execute
                        // must be called on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (librarySyncPercent != null) {
                                    librarySyncPercent.setText("100%");
                                }
                                if (libraryProgressBar != null) {
                                    libraryProgressBar.setProgress(100);
                                }

                                // The customer stage is the last one that can run, so without it
                                // the sync ends here.
                                if (needShowCustomer) {
                                    SyncCustomerTask syncCustomerTask = new SyncCustomerTask();
                                    syncCustomerTask.execute();
                                } else {
                                    syncEnd();
                                }
                            }
                        });

                    } else {
                        // Called from the background thread; breakSync gives the controls back.
                        WidgetUtils.showNoNetDialog(getActivity(), R.string.update_failed, R.string.network_poor, R.string.ok);
                        breakSync(false);
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("!!!!!!!!!!!!!!!", "------------------------------------");
                // Any exception, including one from doRequestForResult, ends the pass with the
                // generic E999 alert.
                breakSync(true);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the value passed to publishProgress.
            libraryProgressBar.setProgress(values[0]);
            librarySyncPercent.setText(values[0] + "%");
            super.onProgressUpdate(values);
        }


    }

    /**
     * Syncs customer data and then always ends the pass. isFull comes from checkFullUpdate, so the
     * first sync or a set FULL_UPDATE flag asks for a full customer sync.
     */
    public class SyncCustomerTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (customerSyncPercent != null) {
                customerSyncPercent.setVisibility(View.VISIBLE);
            }

            if (customerProgressBar != null) {
                customerProgressBar.setProgress(0);
            }
        }

        /* customer start******************/
        @Override
        protected String doInBackground(String... params) {
            try {
                String[] keys = new String[]{"accountId","methodName", "deviceId",
                        "clientId", "syncType", "isFull"};
                String[] values = new String[]{accountId,"syncData", deviceId,
                        companyId, "customer", checkFullUpdate() ? "true" : "false"};

                String postData = JSONUtils.getJsonToString(keys, values);
                String url = ServerUtils.RequestURL.SYNCSERVER;
                NetConnection connection = new HttpsConn();
                String responseStr = connection.syncRequestPostData(url, postData);
                // An empty reply ends the pass with the generic alert.
                if (StringUtils.isNotEmpty(responseStr)) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    JSONArray contentArray = jsonObject.optJSONArray("content");
                    JSONArray resultArray = jsonObject.optJSONArray("results");
                    // Only the first element of "results" is read, and its "status" must parse as
                    // an integer; text that is not a number goes to the catch.
                    JSONObject result = resultArray.optJSONObject(0);
                    int status = Integer.parseInt(result.optString("status"));
                    if (status == 200) {
                        // parse data
                        parseCustomerData(contentArray);
                        // The server is told the customer sync finished only after the rows are
                        // saved. Labels and syncEnd follow on the UI thread.
                        callServerSyncFinish("customer");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (customerSyncPercent != null) {
                                    customerSyncPercent.setText("100%");
                                }
                                if (customerProgressBar != null) {
                                    customerProgressBar.setProgress(100);
                                }

                                syncEnd();
                            }
                        });
                    } else {
                        showMessage(result);
                    }

                } else {
                    breakSync(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                breakSync(true);
            }
            return null;
        }

    }

    /**
     * Downloads the product images and then starts the library or customer stage, or ends the
     * sync. It first asks for the library file list only to add its size to downloadTotalCount, so
     * the estimate covers both stages.
     */
    public class DownloadImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                //add the library files to the total download count
                LibrarySyncResultBean syncResult = doRequestForResult(new HttpsConn());
                if (syncResult.getLibFileBeanList() != null)
                    downloadTotalCount += syncResult.getLibFileBeanList().size();
            } catch (Exception e) {
                // A failure while counting is only logged, and the image download goes on with a
                // smaller total.
                try {
                    e.printStackTrace();
                    //count error, continue
                } catch (Exception e1) {
                    e1.printStackTrace();
                    breakSync(true);
                    return null;
                }
            }
            try {
                //get image list
                List<ProductImageBean> list = ShowcaseDB.getAllShowcaseImages();
                //download image
                List<String> imageList = new ArrayList<>();
                // Images are stored in the company folder under the product image directory.
                // filePath is a format that appends an image address, for example folder + "/" +
                // "x.jpg".
                String productImgFolder = FileUtils.CompanyFolderRootPath
                        + "/" + FileConsts.PRODUCT_IMG_DIR_NAME;
                String filePath = productImgFolder
                        + "/%s";
                if (list != null && list.size() > 0) {
                    for (ProductImageBean b : list) {
                        // The full image and the thumbnail are checked separately. Each is queued
                        // only when its path resolves inside the image folder and the file does
                        // not exist yet, so images already on disk are not downloaded again.
                        String full_filePath = String.format(filePath, b.getFullAddress());
                        if (StringUtils.isNotEmpty(full_filePath) && isInsideFolder(productImgFolder, full_filePath)
                                && !new File(full_filePath).exists()) {
                            imageList.add(b.getFullAddress());
                        }
                        String thumb_filePath = String.format(filePath, b.getThumbAddress());
                        if (StringUtils.isNotEmpty(thumb_filePath) && isInsideFolder(productImgFolder, thumb_filePath)
                                && !new File(thumb_filePath).exists()) {
                            imageList.add(b.getThumbAddress());
                        }
                    }
                }
                System.out.println("image count : "+imageList.size());
                // The number of missing images is added to the library count added above.
                downloadTotalCount += imageList.size();
                System.out.println("download total count : "+downloadTotalCount);
                if (imageList.size() > 0) {
                    NetConnection netConnection = new HttpsConn();
                    String url;
                    long startTime, endTime;
                    int code;
                    int count = 0;
                    int percent;
                    for (String s : imageList) {
                        startTime = System.currentTimeMillis();
                        // The URL is filled with the company id and the address, with whitespace
                        // runs replaced by %20. The file is saved under the unmodified address.
                        url = String.format(ServerUtils.FileURL.PRODUCT_IMAGE_URL,
                                ShowcaseApp.LoginInfo.COMPANY_ID,
                                s.replaceAll("\\s+", "%20"));
                        //download the image
                        code = ((HttpsConn) netConnection).syncProductImage(url,
                                String.format(filePath, s));
                        // A 404 for a thumbnail is handled by looking up the image whose thumb
                        // address matches and building the thumbnail from its full image. A
                        // full-image 404 finds no matching thumb and is skipped.
                        if (code == HttpStatus.SC_NOT_FOUND) {
                            String fullName = null;
                            //generate the thumb image from the full image when the server doesn't have it
                            for (ProductImageBean bean : list) {
                                if (bean.getThumbAddress().equals(s)) {
                                    fullName = bean.getFullAddress();
                                    break;
                                }
                            }

                            // The thumbnail is generated only when a full name was found and its
                            // path stays inside the image folder.
                            if (StringUtils.isNotEmpty(fullName)
                                    && isInsideFolder(productImgFolder, String.format(filePath, fullName))) {
                                DrawableUtils.generateThumbImage(fullName, s);
                                System.out.println("--------get thumbnail image by full image----------- "+fullName+"  "+s);
                            }
                        }
                        endTime = System.currentTimeMillis();
                        // As in the library stage, every attempt counts towards the estimate.
                        downloadFinishedCount++;
                        hasUsedTime += endTime - startTime;
                        setRemainTime();
                        count++;
                        // The percent is computed in floating point and then truncated. With 8
                        // images after 3, 100/8*3 = 37.5 gives 37.
                        percent = (int) (100.0F / imageList.size() * count);
                        // A post is made only when the percent differs from the bar's current
                        // value, which avoids posting the same value for every image.
                        if (productProgressBar != null && productProgressBar.getProgress() != percent) {
                            final int finalPercent = percent;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (productSyncPercent != null) {
                                        productSyncPercent.setText(String.valueOf(finalPercent) + "%");
                                    }
                                    if (productProgressBar != null) {
                                        productProgressBar.setProgress(finalPercent);
                                    }
                                }
                            });
                        }
                    }
                }
                // The product table is reported finished only after its images, not when the
                // product rows are saved.
                callServerSyncFinish("product");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (productSyncPercent != null) {
                            productSyncPercent.setText("100%");
                        }
                        if (productProgressBar != null) {
                            productProgressBar.setProgress(100);
                        }
                        // The next enabled stage follows the fixed order, library and then
                        // customer, before syncEnd.
                        if (needShowLibrary) {
                            SyncLibraryTask syncLibraryTask = new SyncLibraryTask();
                            syncLibraryTask.execute();
                        } else if (needShowCustomer) {
                            SyncCustomerTask syncCustomerTask = new SyncCustomerTask();
                            syncCustomerTask.execute();
                        } else {
                            syncEnd();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // An exception while reading or downloading images ends the pass with the generic
                // alert.
                breakSync(true);

                return null;
            }
            return null;
        }
    }

    /**
     * Requests and saves the product rows. It then resets the product bar to 0 and starts
     * DownloadImageTask, so the same bar then shows image progress. isFull follows
     * checkFullUpdate.
     */
    public class SyncProductTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (productSyncPercent != null) {
                productSyncPercent.setVisibility(View.VISIBLE);
            }

            if (productProgressBar != null) {
                productProgressBar.setProgress(0);
            }
        }

        /* Product start******************/
        @Override
        protected String doInBackground(String... params) {
            try {
                String[] keys = new String[]{"accountId","methodName", "deviceId",
                        "clientId", "syncType", "isFull"};
                String[] values = new String[]{accountId,"syncData", deviceId,
                        companyId, "product", checkFullUpdate() ? "true" : "false"};

                String postData = JSONUtils.getJsonToString(keys, values);
                String url = ServerUtils.RequestURL.SYNCSERVER;
                NetConnection connection = new HttpsConn();
                String responseStr = connection.syncRequestPostData(url, postData);
                if (StringUtils.isNotEmpty(responseStr)) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    JSONArray contentArray = jsonObject.optJSONArray("content");
                    JSONArray resultArray = jsonObject.optJSONArray("results");
                    JSONObject result = resultArray.optJSONObject(0);
                    int status = Integer.parseInt(result.optString("status"));
                    if (status == 200) {
                        // The rows are saved on this background thread before the image stage
                        // starts, so DownloadImageTask reads the new images from the database.
                        parseProductData(contentArray);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (productSyncPercent != null) {
                                    productSyncPercent.setText("0%");
                                }
                                if (productProgressBar != null) {
                                    productProgressBar.setProgress(0);
                                }
                                DownloadImageTask downloadImageTask = new DownloadImageTask();
                                downloadImageTask.execute();
                            }
                        });
                    } else{
                        // On a non-200 status no further stage is started; showMessage gives the
                        // controls back (for 101 when the user picks cancel).
                        showMessage(result);
                    }
                } else {
                    // An empty reply ends the pass with the generic alert.
                    breakSync(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                breakSync(true);
            }
            return null;
        }

    }

    /**
     * Loads the company configuration and starts the first enabled stage. Parsing runs on a
     * separate thread, so doInBackground returns as soon as the reply arrives.
     */
    public class SyncConfigTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String[] keys = new String[]{"methodName", "clientId"};
                String[] values = new String[]{"loadConfigurationData", companyId};

                String postData = JSONUtils.getJsonToString(keys, values);
                String url = ServerUtils.RequestURL.CONFIG;
                NetConnection connection = new HttpsConn();
                // The reply is final so the parsing thread below can read it.
                final String responseStr = connection.syncRequestPostData(url, postData);
                if (StringUtils.isNotEmpty(responseStr)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                JSONObject contentObj = jsonObject.optJSONObject("content");
                                JSONArray resultArray = jsonObject.optJSONArray("results");
                                List<ConfigBean> configList = new ArrayList<>();
                                // The appConfiguration object becomes two configuration rows:
                                // date_format (default "MM/dd/yy") and modify_price (default "1").
                                // Without the object, the list stays empty.
                                JSONObject appConfigObj = contentObj.optJSONObject("appConfiguration");
                                if (appConfigObj != null) {
                                    String dateformat = appConfigObj.optString("dateformat", "MM/dd/yy");
                                    ConfigBean bean = new ConfigBean();
                                    bean.setType("date_format");
                                    bean.setDesc(dateformat);
                                    bean.setClientId(companyId);
                                    bean.setUpdateDate(StringUtils.formatCurrentTime());
                                    configList.add(bean);
                                    String modifyprice = appConfigObj.optString("modifyprice", "1");
                                    ConfigBean modifyPriceConfig = new ConfigBean();
                                    modifyPriceConfig.setType("modify_price");
                                    modifyPriceConfig.setDesc(modifyprice);
                                    modifyPriceConfig.setClientId(companyId);
                                    modifyPriceConfig.setUpdateDate(StringUtils.formatCurrentTime());
                                    configList.add(modifyPriceConfig);
                                }
                                // A reply without "content" or "results" throws in this thread,
                                // and the catch ends the pass with the generic alert.
                                JSONObject result = resultArray.optJSONObject(0);
                                int status = Integer.parseInt(result.optString("status"));
                                // Starts the first enabled stage. If no section is enabled,
                                // the sync ends here.
                                if (status == 200) {
                                    // Configuration is saved only on status 200, before any stage
                                    // starts.
                                    ShowcaseDB.saveConfig(configList);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only this first stage task is handed to the activity
                                            // through setAsyncTask. The later stages are started
                                            // by the stages themselves.
                                            if (needShowProduct) {
                                                SyncProductTask syncProductTask = new SyncProductTask();
                                                syncProductTask.execute();
                                                ((BaseActivity) getActivity()).setAsyncTask(syncProductTask);
                                            } else if (needShowLibrary) {
                                                SyncLibraryTask syncLibraryTask = new SyncLibraryTask();
                                                syncLibraryTask.execute();
                                                ((BaseActivity) getActivity()).setAsyncTask(syncLibraryTask);
                                            } else if (needShowCustomer) {
                                                SyncCustomerTask syncCustomerTask = new SyncCustomerTask();
                                                syncCustomerTask.execute();
                                                ((BaseActivity) getActivity()).setAsyncTask(syncCustomerTask);
                                            } else {
                                                syncEnd();
                                            }
                                        }
                                    });
                                } else {
                                    // The alert is shown on the main thread, and the controls are given back.
                                    Context c = getActivity().getBaseContext();
                                    // As in showMessage, a non-blank status replaces the server's
                                    // text with the string resource named "E" plus the status.
                                    String msg = result.optString("message");
                                    String statusCode = result.optString("status");
                                    if (StringUtils.isNotBlank(statusCode)) {
                                        int messageId = c.getResources().getIdentifier(getActivity().getPackageName() + ":string/E" + statusCode, "string", null);
                                        msg = getResources().getString(messageId);
                                    }

                                    final String message = msg;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WidgetUtils.showAlertDialog(getActivity(), getResources().getString(R.string.notification), message);
                                        }
                                    });
                                    // breakSync posts its reset to the Handler, so it runs after
                                    // the alert has been posted.
                                    breakSync(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                breakSync(true);
                            }

                        }
                    }).start();
                } else {
                    // An empty configuration reply ends the pass with the generic alert.
                    breakSync(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                breakSync(true);
            }
            return null;
        }
    }


    /**
     * auto login when login info are exists
     */
    public void autoLogin() {
        // Logs in again on a new thread using the stored credentials. On success it updates the
        // global login info and starts the sync; on failure it shows a message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the package info lookup fails, the version sent is "1.0".
                String version = "1.0";
                try {
                    String pkName = getActivity().getPackageName();
                    version = getActivity().getPackageManager().getPackageInfo(pkName, 0).versionName;
                } catch (Exception e) {
                    version = "1.0";
                }

                // "firstLogin" is "NO", and the credentials come from ShowcaseApp.LoginInfo, not
                // from this fragment's copied fields.
                String[] keys = new String[]{"methodName", "accountId",
                        "clientId", "password", "firstLogin", "version", "deviceId"};
                String[] values = new String[]{"login", ShowcaseApp.LoginInfo.ACCOUNT_ID,
                        ShowcaseApp.LoginInfo.COMPANY_ID, ShowcaseApp.LoginInfo.PASSWORD, "NO", version, ShowcaseApp.LoginInfo.DEVICE_ID};
                String postData = JSONUtils.getJsonToString(keys, values);
                String responseStr = null;

                try {
                    responseStr = new HttpsConn().syncRequestPostData(ServerUtils.RequestURL.LOGIN, postData);
                    // A null or empty reply shows the can_not_verify_account message.
                    if (responseStr != null && responseStr.length() > 0) {

                        JSONObject jsonObject = new JSONObject(responseStr);
                        JSONObject contentObj = jsonObject.optJSONObject("content");
                        JSONArray resultArray = jsonObject.optJSONArray("results");
                        // Both "results" and "content" must be present, or the login is treated as
                        // unverifiable.
                        if (resultArray != null && contentObj != null) {

                            LoginResultBean loginResultBean = new LoginResultBean();

                            loginResultBean.setSessionId(contentObj.optString("sessionId"));
                            loginResultBean.setNeedUpdateData(changeIntToBoolean(
                                    contentObj.optInt("dataUpdated")
                            ));
                            // The global needUpdate flag is set from dataUpdated before the status
                            // is checked, so it changes even when the login fails.
                            ShowcaseApp.getInstance().needUpdate = loginResultBean.isNeedUpdateData();
                            loginResultBean.setNeedUpdateSkin(changeIntToBoolean(
                                    contentObj.optInt("skinUpdated")
                            ));
                            loginResultBean.setNeedSyncAll(changeIntToBoolean(
                                    contentObj.optInt("syncAll")
                            ));
                            loginResultBean.setEmail(contentObj.optString("email"));
                            loginResultBean.setCompanyName(contentObj.optString("company_name"));
                            loginResultBean.setCompanyLink(contentObj.optString("link"));
                            loginResultBean.setUserAccess(contentObj.optInt("user_access"));

                            JSONObject vendorObj = contentObj.optJSONObject("vendor");
                            if (vendorObj != null) {

                                loginResultBean.setAccount(vendorObj.optString("account"));
                                loginResultBean.setClientId(vendorObj
                                        .optString("clientId"));
                                loginResultBean.setDeviceId(vendorObj
                                        .optString("device_id"));
                                loginResultBean.setDeviceToken(vendorObj
                                        .optString("device_token"));
                                loginResultBean.setDiscount(vendorObj
                                        .optString("discount"));
                                // The lock flag defaults to "N", which changeStringToBoolean turns
                                // into false.
                                loginResultBean.setLocked(changeStringToBoolean(vendorObj
                                        .optString("is_locked", "N")));
                                loginResultBean.setPassword(vendorObj
                                        .optString("password"));
                                loginResultBean.setPhone(vendorObj.optString("phone"));
                                loginResultBean.setUsername(vendorObj
                                        .optString("username"));
                                loginResultBean.setVendorGroupId(vendorObj
                                        .optInt("vendor_group_id"));
                                loginResultBean.setVendorId(vendorObj
                                        .optInt("vendor_id"));
                                loginResultBean.setVendorStateId(vendorObj
                                        .optInt("vendor_state_id"));
                                loginResultBean.setVersion(vendorObj
                                        .optString("version"));
                            }

                            JSONObject result = resultArray.optJSONObject(0);
                            int status = Integer.parseInt(result.optString("status"));
                            System.out.println("====== status: "+status);
                            // Only status 200 saves the user and changes the global login state;
                            // any other status is turned into a message.
                            if (status == 200) {
                                LoginUserBean userBean = new LoginUserBean();
                                // The user record is built from the vendor fields, so the stored
                                // user name is the account in lower case.
                                userBean.setUserName(loginResultBean.getAccount()
                                        .toLowerCase());
                                userBean.setPassword(loginResultBean.getPassword());
                                userBean.setClientId(loginResultBean.getClientId());
                                userBean.setDeviceId(loginResultBean.getDeviceId());
                                userBean.setLastLoginTime(StringUtils
                                        .formatCurrentTime());
                                userBean.setEmail(loginResultBean.getEmail());
                                userBean.setCompanyName(loginResultBean
                                        .getCompanyName());
                                userBean.setCompanyLink(loginResultBean
                                        .getCompanyLink());
                                ShowcaseDB.saveUserInfo(userBean);
                                // The global login info changes only on success, after the vendor has been read.
                                ShowcaseApp.LoginInfo.SESSION_ID = loginResultBean.getSessionId();
                                // These fields now follow the server reply, but this fragment's
                                // companyId, accountId and deviceId keep the values copied in
                                // initData.
                                ShowcaseApp.LoginInfo.COMPANY_ID = loginResultBean.getClientId();
                                ShowcaseApp.LoginInfo.PASSWORD = loginResultBean.getPassword();
                                ShowcaseApp.LoginInfo.ACCOUNT_ID = loginResultBean.getAccount();
                                ShowcaseApp.LoginInfo.DEVICE_ID = loginResultBean.getDeviceId();
                                ShowcaseApp.LoginInfo.COMPANY_LINK = loginResultBean.getCompanyLink();
                                ShowcaseApp.LoginInfo.VENDER_ID = loginResultBean.getVendorId();
                                ShowcaseApp.LoginInfo.USER_ACCESS = loginResultBean.getUserAccess();
                                ShowcaseApp.getInstance().hasLoginApp = true;
                                // Clearing accountExpired means the next syncUpdate skips the
                                // login step.
                                ShowcaseApp.getInstance().accountExpired = false;
                                autoLoginSuccess();
                            } else {
                                String msg = result.optString("message", "");
                                final String statusCode = result.optString("status", "");
                                if (StringUtils.isNotBlank(statusCode)) {
                                    // The failure text is the string resource named "E" plus the
                                    // status, as in showMessage.
                                    int messageId = getActivity().getResources().getIdentifier(getActivity().getPackageName() + ":string/E" + statusCode, "string", null);
                                    msg = getResources().getString(messageId);
                                }
                                autoLoginFailed(msg);
                            }
                        } else {
                            autoLoginFailed(getString(R.string.can_not_verify_account));
                        }
                    } else {
                        autoLoginFailed(getString(R.string.can_not_verify_account));
                    }

                } catch (Exception e) {
                    // Exceptions here are only printed, so no message is shown and the sync does
                    // not start.
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Runs the same steps as the confirmation dialog's OK button, but without asking, because the
     * user already pressed update.
     */
    private void autoLoginSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                disableOtherFunctions();
                startSync();
            }
        });
    }

    /**
     * The alert is posted to the UI thread, since autoLogin calls this from its background thread.
     */
    private void autoLoginFailed(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WidgetUtils.showAlertDialog(getActivity(), getString(R.string.notification), message);
            }
        });
    }


    /**
     * Only 1 maps to true; 0 and every other value map to false.
     */
    private boolean changeIntToBoolean(int result) {
        return result == 1 ? true : false;
    }

    /**
     * "Y" in either case gives true; any other text gives false.
     */
    private boolean changeStringToBoolean(String result) {
        return result.equalsIgnoreCase("Y") ? true : false;
    }

    /**
     * Returns true only when the canonical form of path lies strictly below the canonical folder.
     * Canonical paths resolve ".." and symbolic links first. The separator is appended, so for
     * folder "/d/img" the path "/d/img2/x" is rejected, and the folder itself also returns false.
     * An IOException returns false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
