/*
 * Checks a server for a newer build of this launcher and, if one exists, downloads it and offers
 * to install it. checkUpdate runs in the background: it reads a version number, compares it with
 * the installed code and downloads the package. It returns 1 for no update, 2 for a failed update,
 * 3 for a completed download, or 0 when an error occurs before the comparison. Errors reach the UI
 * thread through publishProgress and are shown by showError. In silent mode no dialogs appear, but
 * a successful download is still recorded.
 */
package br.com.quavedex.android.launcher.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.model.AppException;
import br.com.quavedex.android.launcher.net.RemoteFetcher;
import br.com.quavedex.android.launcher.preferences.VersionPreferences;
import br.com.quavedex.android.launcher.util.AndroidHelper;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.views.activities.HomeScreenActivity;

import java.io.File;

public class AppUpdateTask extends AsyncTask<String, AppException, Byte> {

	private Context context;
	private ProgressDialog progressDialog;
	private boolean silent = false;
	/**
	 * Set by checkUpdate in the background and read by saveVersion on the UI thread.
	 */
	private int newVersionCode = 0;
	private String apkName = "";
	private Logger logger = Logger.getInstance();

	public AppUpdateTask(Context context, boolean silent) {
		this.context = context;
		this.silent = silent;
	}

	/**
	 * Builds an install intent for the file in the external "download" folder named by the stored
	 * version name. On API 24 and above, a FileProvider content URI with granted read permission
	 * is used, and its authority must match a provider the app declares. Below that, a file URI is
	 * passed directly and the record is cleared at once.
	 */
	private void openApk() {
		VersionPreferences prefs = new VersionPreferences(true);

		Intent intent;

		if (Build.VERSION.SDK_INT >= 24) {

			intent = new Intent(Intent.ACTION_VIEW);

			Uri apkURI = FileProvider.getUriForFile( LauncherQuavedexApplication.getInstance().getApplicationContext(), "br.com.quavedex.android.launcher.fileprovider", new File(Environment.getExternalStorageDirectory() + "/download/" + prefs.getVersionName()));

			intent.setDataAndType(apkURI, "application/vnd.android.package-archive");

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

		} else {

			intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + prefs.getVersionName())), "application/vnd.android.package-archive");

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

			prefs.clear();

		}

		LauncherQuavedexApplication.getContext().startActivity(intent);
	}

	/**
	 * Replaces any earlier record with the name and code of the package just downloaded, so
	 * openApk can find the file.
	 */
	private void saveVersion() {
		VersionPreferences prefs = new VersionPreferences(true);
		prefs.clear();

		prefs.setExistVersion(true);
		prefs.setVersionName(apkName);
		prefs.setVersionCode(newVersionCode);
	}

	protected Byte checkUpdate(String... params) {
		String url = params[0];
		String versionTxt = params[1];
		String apkPrefix = params[2];

		logger.logInfoWithTag("UPDATE_APPLICATION_TASK", "Starting update application on url: "+url+", application name: "+apkPrefix+", version properties: "+versionTxt);
		byte result = 0;

		try {
			String newVersion = RemoteFetcher.httpGet(url.concat(versionTxt));
			// The body must be a plain integer. Anything else throws NumberFormatException, which
			// is caught below and leaves result at 0.
			newVersionCode = Integer.parseInt(newVersion);

			// Equal codes count as up to date. For example, remote 12 against installed 12 gives
			// 1.
			if(newVersionCode <= AndroidHelper.getAppVersionCode()){
				logger.logInfoWithTag("UPDATE_APPLICATION_TASK", "There's not version to update");
				result = 1;
			}else{
				logger.logInfoWithTag("UPDATE_APPLICATION_TASK", "New Vesion Available");
				// From here on, an error is reported as a failed update
				result = 2;

				// With prefix "launcher-" and version "13" the name is launcher-13.apk, and the
				// download URL is url followed by the same name.
				apkName = apkPrefix.concat(newVersion).concat(".apk");

				// Download
				String urlDownload = url + apkPrefix + newVersion + ".apk";
				boolean isDownloaded = RemoteFetcher.downloadFile(urlDownload);
				if (isDownloaded) {
					logger.logInfoWithTag("UPDATE_APPLICATION_TASK", "Download of new version done");
					result = 3;
				} else {
					result = 2;
				}

			}

		} catch (AppException e) {
			logger.logErrorWithTag("UPDATE_APPLICATION_TASK", "Error on update application: "+e.getMessage());
			// Sends the error to showError on the UI thread. When not silent, showError cancels
			// the task before the result is delivered, so showResult is skipped. In silent mode
			// the result still arrives.
			publishProgress(e);
		} catch (Exception e) {
			logger.logErrorWithTag("UPDATE_APPLICATION_TASK", "Error on update application: "+e.getMessage());
			publishProgress(new AppException(e.getLocalizedMessage()));
		}

		return result;
	}

	@SuppressLint("NewApi")
	protected void showResult(Byte result)
	{
		try
		{
			Resources res;
			String message;

			// Resources come from the static HomeScreenActivity.instance. Any exception here is
			// logged by the catch below.
			res = HomeScreenActivity.instance.getResources();
			switch (result)
			{
				case 1:
					message = res.getString(R.string.update_havent_new_version);
					break;
				case 2:
					message = res.getString(R.string.update_failed);
					break;
				case 3:
					message = res.getString(R.string.update_download_completed);
					// Saved before any dialog appears, so silent runs also record the downloaded
					// version.
					saveVersion();
					break;

				default:
					message = res.getString(R.string.update_no_return);
					break;
			}

			logger.logInfoWithTag("UPDATE_APPLICATION_TASK", "Status translated message: "+message);

			// In silent mode progressDialog was never created, so it must not be touched.
			if (!silent) {
				progressDialog.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(R.string.app_name);
				builder.setMessage(message);


				AlertDialog dialog = builder.create();

				// Installation starts when the success alert closes, however it is dismissed.
				if (result == 3)
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							openApk();
						}
					});

				dialog.show();
			}
		}
		catch (Exception ex)
		{
			logger.logErrorWithTag("UPDATE_APPLICATION_TASK", "Fail after background update application: "+ex.getMessage());
		}
	}

	/**
	 * Shows the first error only, then cancels the task so no second result dialog follows. In
	 * silent mode the error is only passed on.
	 */
	protected void showError(AppException... result)
	{
		if (!silent) {
			progressDialog.dismiss();

			AndroidHelper.showAlertDialog(context, result[0].getMessage());
			this.cancel(true);
		}

		super.onProgressUpdate(result);
	}

	@Override
	protected void onPreExecute() {
		if (!silent) {
			String message = LauncherQuavedexApplication.getContext().getString(R.string.wait_version);

			progressDialog = ProgressDialog.show(context, "", message, true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Backing out of the progress dialog cancels the task. checkUpdate
							// itself never checks isCancelled.
							AppUpdateTask.this.cancel(true);
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
		}
		super.onPreExecute();
	}

	@Override
	protected Byte doInBackground(String... params) {
		return checkUpdate(params);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPostExecute(Byte result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(AppException... result) {
		this.showError(result);
	}
}
