/*
 * Home screen of a kiosk-style launcher. It shows a list of allowed apps loaded through loader id
 * 0, keeps a lock-monitor check running every 250 ms, and covers the status bar with an invisible
 * system window. onCreate starts the monitor, adds the overlay, builds the views, starts the
 * loader and loads a properties file. onResume resets the LockMonitor flags, reloads the list and
 * registers two broadcast receivers and a service; onDestroy removes the posted callback, the
 * overlay and the receivers. A floating button opens a bottom-sheet menu whose install option
 * accepts a typed code or a QR scan that comes back through onActivityResult.
 */
package br.com.quavedex.android.launcher.views.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.apps.AppListAdapter;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.manager.ToolbarActivity;
import br.com.quavedex.android.launcher.model.AppException;
import br.com.quavedex.android.launcher.model.AppInfo;
import br.com.quavedex.android.launcher.monitor.LockMonitor;
import br.com.quavedex.android.launcher.preferences.LauncherPreferences;
import br.com.quavedex.android.launcher.receiver.CommunicationReceiver;
import br.com.quavedex.android.launcher.receiver.OnBootReceiver;
import br.com.quavedex.android.launcher.receiver.PasswordBroadcastReceiver;
import br.com.quavedex.android.launcher.service.CurrentApplicationService;
import br.com.quavedex.android.launcher.tasks.AppListLoader;
import br.com.quavedex.android.launcher.tasks.FileUtils;
import br.com.quavedex.android.launcher.tasks.UpdateChecker;
import br.com.quavedex.android.launcher.util.AndroidHelper;
import br.com.quavedex.android.launcher.util.InvisibleCustomView;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.util.PropertiesReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class HomeScreenActivity extends ToolbarActivity implements LoaderManager.LoaderCallbacks<ArrayList<AppInfo>> {

    /**
     * Cleared to false one second after every onActivityResult call; nothing in this class sets it
     * to true.
     */
    public static boolean isTemporaryUnlock = false;
    /**
     * Set to the newest instance in onCreate and never cleared, so after onDestroy it still refers
     * to the destroyed activity until another one is created.
     */
    public static HomeScreenActivity instance;
    /**
     * Recomputed on each load in onLoadFinished and read when the bottom sheet is built, so both
     * paths hide or show the install option consistently.
     */
    public static boolean isQuavedexAppsInstalled;
    /**
     * Static single instances, so the exact objects registered in registerReceivers are the ones
     * unregistered in onDestroy.
     */
    private static CommunicationReceiver communicationReceiver = new CommunicationReceiver();
    private static PasswordBroadcastReceiver passwordReceiver = new PasswordBroadcastReceiver();
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected FloatingActionButton menuButton;
    protected BottomSheetBehavior bottomSheetBehavior;
    protected BottomSheetDialog bottomSheetDialog;
    protected View installQuavedexAppsView;
    protected AppListAdapter appsAdapter;
    Logger logger = Logger.getInstance();
    /**
     * The install-data file, its folder and its stream are kept as fields so the finally block in
     * onActivityResult can close the stream whatever step failed.
     */
    File installDataFile;
    File installDataDir;
    OutputStream installDataStream;
    // Runs the lock monitor again every 250 ms
    Runnable lockMonitorRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            LockMonitor.getInstance().startCheck();
            // Reposting itself makes this a loop on the handler's thread that only stops when
            // onDestroy removes the callback; handler must already exist, which startLockMonitor
            // guarantees.
            handler.postDelayed(lockMonitorRunnable, 250);
        }
    };
    /**
     * Key looked up in the properties loaded from propertiesFileName; it is read only by
     * getDownloadUrl for the About text.
     */
    private final String downloadUrlKey = "url_download_launcher";
    private final String propertiesFileName = "launcher.properties";
    /**
     * Stays null until loadLauncherProperties succeeds; if the reader constructor throws it
     * remains null.
     */
    private PropertiesReader launcherProperties = null;
    /**
     * Created in startLockMonitor, so it is tied to the looper of the thread that ran onCreate.
     */
    private Handler handler = null;
    /**
     * Non-null means the overlay is attached; addStatusBarOverlay uses this to avoid adding a
     * second window.
     */
    private InvisibleCustomView statusBarOverlay = null;
    /**
     * Guards onDestroy, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiversRegistered = false;

    /**
     * Static, so it goes through the activity stored in the application object (set in onResume)
     * instead of this; a package with no launch intent is silently ignored.
     */
    public static void launchPackage(String packageName) {
        PackageManager pm = LauncherQuavedexApplication.getHomeScreenActivity().getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            LauncherQuavedexApplication.getHomeScreenActivity().startActivity(launchIntent);
        }
    }

    /**
     * Returns true when nothing needs asking (including a null array) and false after a request is
     * sent with request code 0. Example: with CAMERA granted and the other two denied, the request
     * array holds two entries and false is returned.
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    public static boolean requestPermissions(Activity activity, String... permissions) {
        if (permissions == null) {
            // Invalid arguments
            return true;
        }

        // Check to see if we have necessary permissions
        List<String> permissionsRequired = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked separately so only the missing ones are requested.
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                permissionsRequired.add(permission);
            }
        }

        // Ask for non granted permissions
        if (!permissionsRequired.isEmpty()) {
            String[] request = new String[permissionsRequired.size()];
            permissionsRequired.toArray(request);
            activity.requestPermissions(request, 0);

            return false;
        }

        return true;
    }

    /**
     * Failures are only logged, leaving launcherProperties null or partly loaded; nothing is
     * rethrown to onCreate.
     */
    private void loadLauncherProperties() {
        try {
            this.launcherProperties = new PropertiesReader(
                    LauncherQuavedexApplication.getInstance().getApplicationContext());
            this.launcherProperties.loadProperties(this.propertiesFileName);
        } catch (Exception e) {
            logger.logError("Fail to get Launcher Properties. " + e.getMessage());
        }
    }

    /**
     * Throws NullPointerException if the properties reader was never created; its only caller
     * catches that inside showAboutDialog.
     */
    private String getDownloadUrl() {
        return this.launcherProperties.getProperty(this.downloadUrlKey);
    }

    /**
     * Not calling super means the back key does nothing on this screen, so it cannot be left that
     * way.
     */
    public void onBackPressed() {
        // Suppress
    }

    /**
     * Order matters: the lock loop needs its handler before the first run, setupViews must create
     * appsAdapter before the loader delivers results, and properties load last, so the About
     * dialog only depends on onCreate having finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        instance = this;
        OnBootReceiver.scheduleBootAlarm(getApplicationContext());

        startLockMonitor();

        getWindow().getDecorView().setSystemUiVisibility(8);
        addStatusBarOverlay();
        setupViews();

        // Registers this activity as the callbacks for loader 0; onResume and the swipe refresh
        // restart the same id.
        getSupportLoaderManager().initLoader(0, null, this);


        checkRuntimePermissions();

        loadLauncherProperties();
    }

    /**
     * Permission answers are not acted on; checkRuntimePermissions ignores the result of its
     * request as well.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume so static helpers such as launchPackage and showErrorDialog
        // use the activity currently in front.
        LauncherQuavedexApplication.setHomeScreenActivity(this);

        // Each return to the home screen resets these three LockMonitor fields to the same values
        // before the lock loop runs again.
        LockMonitor.blockedPackage = "";
        LockMonitor.suppressed = false;
        LockMonitor.paused = true;

        // recyclerView is set in setupViews, so this is true even on the first resume and the list
        // is reloaded right after initLoader, with the spinner shown and old rows cleared first.
        if (recyclerView != null) {
            setProgressVisibility(View.VISIBLE);
            appsAdapter.clearItems();

            getSupportLoaderManager().restartLoader(0, null, this);
        }

        // addStatusBarOverlay returns early when an overlay exists, so this only adds one if an
        // earlier attempt failed or none was made.
        if (!LauncherQuavedexApplication.isBootHandled) {
            addStatusBarOverlay();
        }

        this.logger.logInfo("HOME: registerBroadcastReceiver()");
        // Receivers are registered once per instance, but the service start inside
        // registerReceivers runs on every resume.
        this.registerReceivers();

    }

    @Override
    protected void onDestroy() {
        // Stops the 250 ms loop; without it the handler would keep running the monitor after the
        // activity is gone.
        handler.removeCallbacks(lockMonitorRunnable);
        if (statusBarOverlay != null) {
            ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(statusBarOverlay);
        }
        // Skipped when registration failed or never ran, since unregistering would then throw.
        if (receiversRegistered) {
            unregisterReceiver(communicationReceiver);
            unregisterReceiver(passwordReceiver);
        }
        super.onDestroy();
    }


    /**
     * Wires the items of a freshly inflated sheet view; each handler dismisses the dialog first,
     * and its dismiss listener then clears bottomSheetDialog.
     */
    private void setupBottomSheetActions(View view) {

        view.findViewById(R.id.bs_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logInfoWithTag("MAIN", "Clicked in action settings");

                if (bottomSheetDialog != null) bottomSheetDialog.dismiss();

                // Show Settings Activity
                PasswordSettingsActivity.launch(HomeScreenActivity.this);

            }
        });

        // Exibe a opção de instalar QuavedexApps. Se estiver instalado, não exibe.
        installQuavedexAppsView = view.findViewById(R.id.bs_install_simovaapps);
        // Uses the flag from the last finished load; onLoadFinished updates this same view again
        // if a load completes while the sheet is open.
        installQuavedexAppsView.setVisibility(isQuavedexAppsInstalled ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.bs_install_simovaapps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logInfoWithTag("MAIN", "Clicked in install quavedex apps");

                // Fecha o dialog
                if (bottomSheetDialog != null) bottomSheetDialog.dismiss();

                showInstallQuavedexAppsDialog();
            }
        });

        view.findViewById(R.id.bs_close_generic_app).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logger.logInfoWithTag("MAIN", "Clicked in close apps");

                if (bottomSheetDialog != null) bottomSheetDialog.dismiss();

                Intent closeGenericApp = new Intent(HomeScreenActivity.this, CloseApplicationActivity.class);
                // Starts the close-apps screen in a new task and clears any activities stacked
                // above an existing instance of it.
                closeGenericApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(closeGenericApp);
            }
        });

        view.findViewById(R.id.bs_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logInfoWithTag("MAIN", "clicked in update launcher");

                if (bottomSheetDialog != null) bottomSheetDialog.dismiss();

                // Only exceptions thrown synchronously by checkForUpdates reach this catch and
                // produce the error alert.
                try {
                    logger.logInfoWithTag("MAIN", "Clicked in Update Launcher");
                    new UpdateChecker().checkForUpdates(HomeScreenActivity.this, false);
                } catch (Exception ex) {
                    Resources r = HomeScreenActivity.this.getResources();
                    AndroidHelper.showAlertDialog(HomeScreenActivity.this, r.getString(R.string.error_update_version));
                }
            }
        });

        view.findViewById(R.id.bs_about).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logger.logInfoWithTag("MAIN", "Clicked in about launcher");

                if (bottomSheetDialog != null) bottomSheetDialog.dismiss();
                showAboutDialog();
            }
        });

    }

    /**
     * Swipe refresh repeats the same reload sequence as onResume: show progress, clear the
     * adapter, restart loader 0; the spinner is stopped in onLoadFinished.
     */
    private void setupViews() {

        toolbar = this.findViewById(R.id.toolbar);
        swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                setProgressVisibility(View.VISIBLE);
                appsAdapter.clearItems();
                getSupportLoaderManager().restartLoader(0, null, HomeScreenActivity.this);

            }
        });

        setupToolbar(toolbar, getString(R.string.app_name), false, false);
        setProgressVisibility(View.VISIBLE);

        setupBottomSheet();

        recyclerView = findViewById(R.id.recyclerview);
        appsAdapter = new AppListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(appsAdapter);

        // The floating button with id fabdonation opens the menu.
        menuButton = findViewById(R.id.fabdonation);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });

    }

    private void setupBottomSheet() {

        // Controls the bottom sheet embedded in the layout, separate from the BottomSheetDialog
        // built in showBottomSheet.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.layoutBottomSheet));

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Forcing EXPANDED as soon as a drag starts keeps the user from dragging the sheet
                // partway or hiding it.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Toggles the embedded sheet (HIDDEN goes to EXPANDED, any other state to COLLAPSED) and then,
     * independently, builds and shows a new dialog with a freshly inflated menu each time.
     */
    private void showBottomSheet() {

        final int state = bottomSheetBehavior.getState();
        if (state == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_settings, null, false);
        setupBottomSheetActions(view);

        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);

        // Clearing the field lets the item handlers' null checks skip dismissing a dialog that is
        // already closed.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();

                bottomSheetDialog = null;

            }
        });
        bottomSheetDialog.show();

    }

    /**
     * Builds the text line by line inside one try; the first exception stops the remaining lines
     * but the dialog still opens. Example: with properties never loaded, getDownloadUrl throws, so
     * every line through the device UUID appears and the whole URL line is missing.
     */
    private void showAboutDialog() {

        Resources r = null;
        String version = "";

        StringBuilder sb = new StringBuilder();

        try {
            r = this.getResources();
            version = AndroidHelper.getAppVersionName();

            sb.append(r.getString(R.string.version) + ' ' + version + "\n");
            sb.append(r.getString(R.string.op_system) + ' ' + System.getProperty("os.version") + "\n");
            sb.append(r.getString(R.string.sdk) + ' ' + android.os.Build.VERSION.SDK_INT + "\n");
            sb.append(r.getString(R.string.device) + ' ' + Build.DEVICE + "\n");
            sb.append(r.getString(R.string.model) + ' ' + android.os.Build.MODEL);
            sb.append("\n" + r.getString(R.string.device_uuid) + ' ' + AndroidHelper.getDeviceUuid());
            sb.append("\nURL Download: " + this.getDownloadUrl());
        } catch (Exception e) {
            logger.logErrorWithTag("MAIN", "Fail to get resource in About Menu: " + e.getMessage());
        }

        LayoutInflater li = LayoutInflater.from(this);
        View contentView = li.inflate(R.layout.alert_about, null, false);

        TextView aboutText = contentView.findViewById(R.id.textAboutContent);
        // Concatenating with an empty string turns the StringBuilder into its text, even when
        // nothing was appended.
        aboutText.setText("" + sb);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(contentView);
        builder.show();

    }

    /**
     * Dialog for entering an install code; Enter or the install button installs the trimmed code,
     * and the QR button either installs the typed code or starts a scan.
     */
    private void showInstallQuavedexAppsDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_codigo_quavedex_apps);

        final EditText codeField = dialog.findViewById(R.id.edtCodigoAplicativo);

        // Posted with a short delay so it runs after dialog.show() at the end of this method, once
        // the field is on screen and can receive the keyboard.
        codeField.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(codeField, 0);
            }
        }, 50);

        Button buttonClose = dialog.findViewById(R.id.btnCodCancelar);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageButton qrCodeButton = dialog.findViewById(R.id.btnQRCode);
        // With text in the field this installs immediately like the install button; with an empty
        // field it starts a QR scan whose result arrives in onActivityResult under
        // IntentIntegrator.REQUEST_CODE. The dialog is dismissed in both cases.
        qrCodeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {

                    String code = codeField.getText().toString().trim();
                    if (code.length() > 0) {
                        // Chama o método de instalação
                        new FileUtils().installQuavedexApps(code);
                        dialog.dismiss();
                    } else {
                        // Inicia a Activity de QR-Code
                        IntentIntegrator integrator = new IntentIntegrator(
                                HomeScreenActivity.this);
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                        integrator.setPrompt(getString(R.string.prompt_qr_code_reader));
                        integrator.setBeepEnabled(true);
                        integrator.initiateScan();

                        dialog.dismiss();
                    }

                } catch (Exception ex) {
                    logger.logErrorWithTag("MAIN", "Fail HomeScreenActivity: " + ex.getMessage());
                    Resources r = HomeScreenActivity.this.getResources();
                    AndroidHelper.showLongToast(HomeScreenActivity.this, r.getString(R.string.error_to_installsimovaapps));
                }
            }

        });

        final Button installButton = dialog.findViewById(R.id.btnCodInstalar);
        // Input is trimmed first, so a field holding only spaces becomes an empty code, shows a
        // short toast and leaves the dialog open.
        installButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String code = codeField.getText().toString().trim();
                    if (code.length() > 0) {
                        // Chama o método de instalação
                        new FileUtils().installQuavedexApps(code);
                        dialog.dismiss();
                    } else {
                        AndroidHelper.showShortToast(HomeScreenActivity.this, getResources().getString(R.string.info_appcode));
                    }
                } catch (Exception ex) {
                    Resources r = HomeScreenActivity.this.getResources();
                    AndroidHelper.showLongToast(HomeScreenActivity.this, r.getString(R.string.error_to_installsimovaapps));
                }

            }
        });
        codeField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed, turning it into an install click and
                // keeping it from reaching the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    installButton.performClick();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Reads LockMonitor.whiteList each time a loader is created; restartLoader creates a new
     * loader, so whitelist changes show up on resume or refresh.
     */
    @Override
    public Loader<ArrayList<AppInfo>> onCreateLoader(int id, Bundle args) {
        return new AppListLoader(this, LockMonitor.whiteList);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AppInfo>> arrayListLoader) {
        appsAdapter.clearItems();
    }

    /**
     * Builds the displayed list: an optional pinned calling entry first, then every loaded app.
     * Example: loaded [A, B] with the calling preference true gives [Call, A, B]; with it false,
     * [A, B].
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<AppInfo>> arrayListLoader, ArrayList<AppInfo> appInfoList) {
        final ArrayList<AppInfo> newList = new ArrayList<>();

        //verificação para verificar se o simovaapps está instalado
        if (appInfoList != null && appInfoList.size() > 0) {
            // The installed flag depends only on the package name of the first entry of the loaded
            // list.
            isQuavedexAppsInstalled = appInfoList.get(0).getPackageName().equals("br.com.quavedex.xmova.android");
        } else {
            isQuavedexAppsInstalled = false;
        }
        if (installQuavedexAppsView != null) {
            installQuavedexAppsView.setVisibility(isQuavedexAppsInstalled ? View.GONE : View.VISIBLE);
        }

        // Lista de apps permitidos contém CALL?
        LauncherPreferences preferences = LauncherPreferences.getInstance();
        boolean isCallInWhiteList = preferences.getBoolean("__ANDROID_CALLING_PREFERENCES__", false);

        if (isCallInWhiteList) {
            // A synthetic entry with a null second argument and a label from resources, pinned so
            // it stays a fixed item.
            AppInfo callingApp = new AppInfo(this, null);

            callingApp.setLabel(this.getResources().getString(R.string.call));
            callingApp.setPinned(true);

            newList.add(callingApp);
        }

        newList.addAll(appInfoList);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setProgressVisibility(View.GONE);

                // Rows are only added here; the previous rows were cleared by whoever restarted
                // the loader.
                appsAdapter.addApps(newList);

                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Decodes the bytes with the platform default charset and returns true only when they parse as
     * a JSON object; a JSON array or plain text returns false.
     */
    public boolean isValidJson(byte[] jsonBytes) {
        try {
            // String that has valid JSON Object format
            new JSONObject(new String(jsonBytes));

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    public void showErrorDialog(String error) {
        // Built on the home activity stored in the application object, which may differ from this
        // instance.
        AlertDialog.Builder dialog = new AlertDialog.Builder(LauncherQuavedexApplication.getHomeScreenActivity());
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(error);
        dialog.create();
        dialog.show();
    }

    /**
     * The first run happens directly on the calling thread; every later run comes from the handler
     * created on the line before.
     */
    void startLockMonitor() {
        this.handler = new Handler();
        this.lockMonitorRunnable.run();
    }

    /**
     * Looks up the framework's status_bar_height dimension by name; if it is not found the result
     * is 0, and the overlay gets zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles three cases: a QR scan result, request code 2111 and everything else, which is
        // only logged; every case ends with the delayed unlock reset.
        switch (requestCode) {
            // Result of the QR code reader
            case IntentIntegrator.REQUEST_CODE: {
                try {
                    // The scanned text must be Base64 of a JSON object with a string field
                    // installCode; invalid Base64, non-JSON data or a missing field all end in the
                    // catch blocks, which show the wrong-code dialog.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result != null) {
                        String scannedText = result.getContents();
                        logger.logInfoWithTag("MAIN", "HomeScreenActivity - Installing QuavedexApps via QR_CODE: Code: " + scannedText);

                        if (scannedText != null && scannedText.length() > 0) {
                            byte[] jsonBytes = Base64.decode(scannedText, 0);

                            if(!this.isValidJson(jsonBytes)) {
                                logger.logInfoWithTag("MAIN", "HomeScreenActivity - Fail to install QuavedexApps via QR Code. Value is not a valid JSON.");

                                throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.wrong_code));
                            }

                            JSONObject json = new JSONObject(new String(jsonBytes));
                            // opt returns null when the key is absent, which the next check turns
                            // into the wrong-code error.
                            String installCode = (String) json.opt("installCode");

                            if(installCode == null) {
                                logger.logInfoWithTag("MAIN", "HomeScreenActivity - Fail to install QuavedexApps via QR Code. InstallCode missing in JSON.");

                                throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.wrong_code));
                            }

                            // Install runs before the file is written, so a failed install leaves
                            // no install_app_data.txt behind.
                            new FileUtils().installQuavedexApps(installCode);

                            //grava arquivo install data
                            String filePath = android.os.Environment.getExternalStorageDirectory() + "/xmova" + "/launcher";
                            installDataDir = new File(filePath);
                            // mkdirs succeeds quietly when the folders already exist.
                            installDataDir.mkdirs();

                            installDataFile = new File(installDataDir, "install_app_data.txt");

                            installDataStream = new FileOutputStream(installDataFile);
                            // Saves the raw scanned Base64 text, not the decoded JSON, and
                            // overwrites any earlier file.
                            installDataStream.write(scannedText.getBytes(), 0, scannedText.length());
                        } else {
                            logger.logInfoWithTag("MAIN", "HomeScreenActivity - Fail to install QuavedexApps via QR Code. QR_Code empty or null.");
                        }
                    }
                } catch (Exception ex) {
                    logger.logErrorWithTag("MAIN", "HomeScreenActivity - Fail to Install QuavedexApps via QR CODE: " + ex.getMessage());
                    this.showErrorDialog(LauncherQuavedexApplication.getContext().getString(R.string.wrong_code));
                    Resources r = HomeScreenActivity.this.getResources();
                    AndroidHelper.showLongToast(this, r.getString(R.string.error_to_installsimovaapps));
                } catch (AppException ex) {
                    this.showErrorDialog(LauncherQuavedexApplication.getContext().getString(R.string.wrong_code));
                    logger.logErrorWithTag("MAIN", "HomeScreenActivity - Fail: " + ex.getMessage());
                } finally {
                    // Closes the stream whatever happened above; a close failure is ignored.
                    try {
                        if (installDataStream != null) {
                            installDataStream.close();
                        }
                    } catch (IOException io) {

                    }
                }
                break;
            }
            // The log calls this a Bluetooth request. The result code is forwarded as an extra in
            // a broadcast, and the companion package's launcher activity is then started.
            case 2111:
                logger.logInfoWithTag("MAIN", "Received Bluetooth request code 2111");

                Intent bluetoothIntent = new Intent();
                bluetoothIntent.setAction("br.com.quavedex.xmova.android.communication");
                bluetoothIntent.putExtra("__COMMUNICATION_KEY__", 2111);
                bluetoothIntent.putExtra("__BLUETOOTH_TIME_ACTIVATOR__", resultCode);
                this.sendBroadcast(bluetoothIntent);

                logger.logInfoWithTag("MAIN", "Calling to open Xmova");

                PackageManager pm = getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage("br.com.quavedex.xmova.android");

                startActivity(launchIntent);
                break;

            default:
                logger.logInfoWithTag("MAIN", "HomeScreenActivity - onActivityResult called but there was no match, executing default. requestCode: " + requestCode);
                break;
        }

        // The handler uses the current thread's looper, so one second after any result the
        // temporary-unlock flag is cleared on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeScreenActivity.isTemporaryUnlock = false;
                logger.logInfoWithTag("MAIN", "Disable temporary unlock apps on using bluetooth call");
            }
        }, 1000);
    }

    // Places an invisible view over the status bar so it cannot be pulled down
    private void addStatusBarOverlay() {
        try {
            // Called from both onCreate and onResume; the early return keeps one overlay window.
            if (statusBarOverlay != null) {
                return;
            }
            Context localContext = this.getApplicationContext();
            WindowManager manager = (WindowManager) localContext.getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // A system-level window pinned to the top at full width and status-bar height, not
            // focusable so key input still reaches the activity; any failure is only logged,
            // leaving statusBarOverlay null so a later call tries again.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params.gravity = Gravity.TOP;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = this.getStatusBarHeight();
            params.format = PixelFormat.TRANSPARENT;

            // Attached through the application context's WindowManager, the same one onDestroy
            // uses to remove it.
            InvisibleCustomView alertView = new InvisibleCustomView(this);
            manager.addView(alertView, params);
            statusBarOverlay = alertView;
        }catch (Exception e) {
            logger.logErrorWithTag("MAIN", "Fail to disable collapse item: " + e.getMessage());
        }
    }

    private void registerReceivers() {

        try {
            // Each receiver listens for one custom action; the flag is set only after both
            // registrations succeed.
            if (!receiversRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("br.com.quavedex.android.launcher.communication");
                registerReceiver(communicationReceiver, filter);

                IntentFilter passwordFilter = new IntentFilter();
                passwordFilter.addAction("br.com.quavedex.android.launcher.new_pass");
                registerReceiver(passwordReceiver, passwordFilter);
                receiversRegistered = true;
            }
        } catch (Exception e) {
            logger.logErrorWithTag("MAIN", "Unable to register Broadcast Receiver: " + e);
        }

        try {
            // Runs on every call, separate from the receiver guard, so each onResume sends another
            // start request to the service.
            Intent service = new Intent(this, CurrentApplicationService.class);
            startService(service);
        } catch (Exception e) {
            this.logger.logErrorWithTag("MAIN", "Unable to start Service CurrentApplicationService: " + e);
        }

    }

    private void checkRuntimePermissions(){
        // Runtime permission requests exist only from Android M; older versions skip this.
        // Exceptions are swallowed and the return value of requestPermissions is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String[] permissions = new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };

                requestPermissions(this, permissions);
            } catch (Exception ex) {
            }
        }
    }
}
