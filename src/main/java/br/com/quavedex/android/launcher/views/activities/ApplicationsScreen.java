/*
 * Shows the installed apps in a list that a loader fills, starting from the lock monitor's white
 * list. The adapter's items are written back to that white list when the user presses back or
 * picks the save menu item. One menu item switches the loader between all apps and its default set
 * and forces a reload. Another puts a numeric password in front of a support upload: on a match
 * with a network available, a background task zips the log directory, streams the zip by chunked
 * HTTP POST to a URL read from a properties file, shows progress and then deletes the zip.
 */
package br.com.quavedex.android.launcher.views.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.apps.AppListAdapter;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.manager.ToolbarActivity;
import br.com.quavedex.android.launcher.model.AppInfo;
import br.com.quavedex.android.launcher.monitor.LockMonitor;
import br.com.quavedex.android.launcher.receiver.PasswordBroadcastReceiver;
import br.com.quavedex.android.launcher.tasks.AppListLoader;
import br.com.quavedex.android.launcher.util.AndroidHelper;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.util.PropertiesReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ApplicationsScreen extends ToolbarActivity implements LoaderManager.LoaderCallbacks<ArrayList<AppInfo>> {
    /**
     * Created lazily inside the upload task, which also reads supportUrl from it on first use.
     * Both stay unset until the first upload.
     */
    PropertiesReader pr;
    /**
     * Kept so the system-apps toggle can flip the loader's flag and force a reload. It is null
     * until onCreateLoader runs.
     */
    AppListLoader appListLoader;

    protected RecyclerView recyclerView;
    protected AppListAdapter adapter;

    private final String propertiesFile = "launcher.properties";
    private final String supportUrlKey = "url_support_log";

    /**
     * Base URL for the upload. The zip's file name is appended to it directly, so any separator
     * between the two must already be in the stored value.
     */
    private String supportUrl = "";

    Logger logger = Logger.getInstance();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this activity be started from a context that is not an activity,
     * such as a service or the application context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ApplicationsScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP); // If it is already running...bring it to front.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.applications_screen);

        setupViews();

        // Uses loader id 0 with this activity as the callbacks. onResume reuses the same id, so it
        // picks up this loader again instead of creating a second one.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.action_settings), true, true);

        setProgressVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recyclerview);
        adapter = new AppListAdapter(this, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public Loader<ArrayList<AppInfo>> onCreateLoader(int id, Bundle args) {
        // The loader receives the lock monitor's current white list. It is kept in a field so
        // toggleSystemApps can reach it.
        appListLoader = new AppListLoader(this, LockMonitor.whiteList, true);
        return appListLoader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AppInfo>> loader, final ArrayList<AppInfo> apps) {
        // Runs on the UI thread because it touches views and the adapter. The progress view is
        // hidden before the apps are added.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressVisibility(View.GONE);
                adapter.addApps(apps);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AppInfo>> loader) {
        // Clears the items when the loader's data is released, so the adapter stops showing data
        // from a loader that has been reset.
        adapter.clearItems();
    }

    @Override
    public void onBackPressed() {
        // The white list is saved before super.onBackPressed, while the adapter still holds its
        // items. Any failure is logged and the screen still closes.
        try {
            logger.logInfoWithTag("APPLICATIONS_SCREEN", "Clicked on tool to Save White List");
            LockMonitor.getInstance().updateWhiteList(this.adapter.getItems());
            AndroidHelper.showShortToast(this, "" + getResources().getString(R.string.action_write_list_done));
        }catch (Exception e){
            logger.logErrorWithTag("APPLICATIONS_SCREEN", "Fail during save data onbackpressed: " + e.getMessage());
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_applications_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so it saves the white list
                // too.
                onBackPressed();
                break;

            case R.id.menu_pref:
                logger.logInfoWithTag("APPLICATIONS_SCREEN", "Clicked on tool to enter in Permissions Lists");
                Intent intent = new Intent(this, ApplicationSettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.menu_write_changes:
                logger.logInfoWithTag("APPLICATIONS_SCREEN", "Clicked on tool to Save White List");
                LockMonitor.getInstance().updateWhiteList(this.adapter.getItems());
                AndroidHelper.showShortToast(this, "" + getResources().getString(R.string.action_write_list_done));
                break;

            case R.id.system_apps:
                toggleSystemApps();
                logger.logInfoWithTag("APPLICATIONS_SCREEN", "Click on tool to show System Apps");
                break;

            case R.id.menu_log_backup:
                showLogPasswordDialog();
                logger.logInfoWithTag("APPLICATIONS_SCREEN", "Clicked on tool to send log");
                break;

            default:
                break;
        }

        // Every branch, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void toggleSystemApps() {
        // Nothing happens until the loader exists. Once it does, the list is emptied and the
        // progress view shown first. Then the flag is flipped and onContentChanged makes a started
        // loader load again, so onLoadFinished refills the list with the new set.
        if (appListLoader != null){
            setProgressVisibility(View.VISIBLE);
            this.adapter.clearItems();
            appListLoader.showAllApps = !appListLoader.showAllApps;
            appListLoader.onContentChanged();
        }
    }

    private void showLogPasswordDialog(){
        final View layout = View.inflate(this, R.layout.dialog_confirm_password, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(layout);

        final EditText passwordField = layout.findViewById(R.id.edtPassword);

        // show keyboard
        passwordField.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordField, 0);
            }
        },50);

        // confirm password action
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of Enter is handled, so one press gives a single confirm
                // click instead of two.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                    layout.findViewById(R.id.btnContinuar).performClick();
                    return true;
                }
                return false;
            }
        });

        // cancel button on click
        layout.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // confirm button on click
        layout.findViewById(R.id.btnContinuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int inserted = 0;

                try{
                    // Input that is empty or not a whole number, such as "12a", throws an
                    // exception. The exception is logged, inserted stays at 0, and that 0 is still
                    // compared with the stored password.
                    inserted = Integer.parseInt(passwordField.getText().toString());
                }catch(Exception e){
                    logger.logErrorWithTag("APPLICATIONS_SCREEN", "Fail to parse password: " + e.getMessage());
                }

                if (inserted == PasswordBroadcastReceiver.getStoredPassword()) {
                    dialog.cancel();
                    // The dialog is closed before the network check, so if the check fails its
                    // alert does not appear over the password dialog.
                    if (AndroidHelper.isNetworkConnected()) {
                        sendSupportLog();
                    } else {
                        String message = getString(R.string.connection_fail);
                        AndroidHelper.showAlertDialog(ApplicationsScreen.this, message);
                    }
                } else {
                    logger.logInfoWithTag("APPLICATIONS_SCREEN", "Inserted a wrong password");
                    AndroidHelper.showShortToast(ApplicationsScreen.this, getResources().getString(R.string.error_password));
                }
            }
        });

        // Posted to the UI thread so the dialog is shown there, whatever thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void sendSupportLog() {
        // Progress values are percentages for the progress dialog. The result is the HTTP status
        // code, or -1 if anything fails before a response is read.
        new AsyncTask<Void, Integer, Integer>() {

            private ProgressDialog progressDialog;
            private File zipFile;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog cannot be cancelled, so the user cannot dismiss it during the upload.
                // Each task creates it once.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ApplicationsScreen.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setProgress(0);
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage(getResources().getString(R.string.support_log_title));
                    progressDialog.show();
                }

                logger.logErrorWithTag("APPLICATIONS_SCREEN", "Starting zip log");
            }

            // Turns bytes sent into a whole percent, rounding down: 1024 of 4096 bytes gives 0.25
            // * 100 = 25, and 4095 of 4096 gives 99.
            public int calculatePercent(float size, float status){
                return (int) ((status / size) * 100);
            }

            @Override
            protected Integer doInBackground(Void... voids) {

                InputStream zipInput = null;
                OutputStream outputStream = null;
                HttpURLConnection httpCon = null;
                int responseCode = -1;


                try {


                    String dir = Logger.getLogDirectory().getPath();
                    String currentDateFormat = "yyyyMMdd";
                    SimpleDateFormat sdf = new SimpleDateFormat(currentDateFormat);
                    String datePostFix = sdf.format(new Date());
                    // The name combines the device UUID and the current yyyyMMdd date, so a device
                    // gets one file name per day and repeat uploads on the same day reuse it. The
                    // zip is written inside the same log directory it is built from.
                    String fileName = String.format(Locale.getDefault(), "launcherlog_%s_%s.zip", AndroidHelper.getDeviceUuid(), datePostFix);

                    //********** ZIP DIRECTORY
                    zipFile = new File(dir, fileName);

                    AndroidHelper.zipDirectory(dir, zipFile.getPath());

                    // Measured after zipping and used as the divisor for the progress percentages.
                    float totalSize = zipFile.length();
                    float chunkSend = 0f;

                    //********** SEND ZIP

                    if (pr == null) {
                        pr = new PropertiesReader(LauncherQuavedexApplication.getInstance().getApplicationContext());
                        supportUrl = pr.readProperty(propertiesFile, supportUrlKey);
                    }

                    URL target = new URL(supportUrl + zipFile.getName());

                    httpCon = (HttpURLConnection) target.openConnection();
                    httpCon.setUseCaches(false);

                    // Connect and read timeouts are 120000 ms, two minutes each.
                    httpCon.setConnectTimeout(120000);
                    httpCon.setReadTimeout(120000);

                    httpCon.setDoInput(true);
                    httpCon.setDoOutput(true);

                    httpCon.setRequestMethod("POST");

                    httpCon.addRequestProperty("Content-Type", "application/octet-stream");
                    httpCon.addRequestProperty("Transfer-Encoding", "chunked");
                    httpCon.addRequestProperty("Connection", "close");

                    // Chunked streaming sends the body in 4096-byte chunks without knowing the
                    // total length in advance, so the connection does not need to buffer the whole
                    // zip in memory.
                    httpCon.setChunkedStreamingMode(4096);

                    outputStream = httpCon.getOutputStream();

                    byte[] b = new byte[1024];
                    int read;

                    zipInput = new FileInputStream(zipFile);
                    // The zip is copied in reads of up to 1024 bytes until read returns -1, with a
                    // progress update after each write.
                    while ((read = zipInput.read(b)) > -1) {
                        outputStream.write(b, 0, read);
                        chunkSend += read;
                        publishProgress(calculatePercent(totalSize, chunkSend));

                    }

                    // Reading the response code finishes the request and waits for the server's
                    // reply. Only at this point does responseCode change from -1.
                    responseCode = httpCon.getResponseCode();

                } catch (Exception e) {
                    // Any failure, from zipping through reading the response, is logged and leaves
                    // responseCode at -1.
                    logger.logErrorWithTag("APPLICATIONS_SCREEN", "Fail during send async log: " + e.getMessage());
                } finally {
                    try {
                        if (zipInput != null) {
                            zipInput.close();
                        }

                        if (outputStream != null) {
                            outputStream.close();
                        }

                        if (httpCon != null) {
                            httpCon.disconnect();
                        }

                    } catch (Exception e) {
                        logger.logErrorWithTag("APPLICATIONS_SCREEN", "Fail during send async log on closing finally sentence: " + e.getMessage());
                    }
                }

                return responseCode;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                // Moves the bar to the percent published after the latest write.
                progressDialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(Integer response) {
                super.onPostExecute(response);
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The screen was destroyed meanwhile, and the dialog's window with it
                    logger.logErrorWithTag("APPLICATIONS_SCREEN", "Progress dialog already gone: " + e.getMessage());
                }


                // Only status 200 counts as success. Any other code, including -1 from a failed
                // task, shows the failure toast.
                if (response == 200) {
                    logger.logInfoWithTag("APPLICATIONS_SCREEN", "Http Answer is OK");
                    AndroidHelper.showShortToast(ApplicationsScreen.this, getResources().getString(R.string.support_log_sended));
                } else {
                    logger.logErrorWithTag("APPLICATIONS_SCREEN", "Error sending zip file, HTTP Response: " + response);
                    AndroidHelper.showShortToast(ApplicationsScreen.this, getResources().getString(R.string.support_log_fail));
                }

                // Deletion runs on its own thread so the file work stays off the UI thread. The
                // zip is removed whether or not the upload succeeded.
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // the zip file is not set when zipping failed
                            if (zipFile != null && zipFile.exists()) {
                                Logger.getInstance().logInfoWithTag("APPLICATIONS_SCREEN", "Deleting zip file");
                                zipFile.delete();
                            }
                        } catch (Exception e) {
                            Logger.getInstance().logErrorWithTag("APPLICATIONS_SCREEN", "Fail to delete file: " + zipFile.getAbsolutePath());
                        }
                    }
                });
                th.start();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setupViews sets recyclerView in onCreate, so this block runs on every resume. The list
        // is cleared, and initLoader with id 0 returns the existing loader, whose already loaded
        // data goes to onLoadFinished again to refill it.
        if (recyclerView != null){
            setProgressVisibility(View.VISIBLE);
            this.adapter.clearItems();
            getSupportLoaderManager().initLoader(0, null, this);
        }
    }

}
