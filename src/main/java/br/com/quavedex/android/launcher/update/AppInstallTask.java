/*
 * Downloads an app package picked by a user-entered code. It first asks a service for the real
 * download URL, then streams the file into a folder on external storage while a progress dialog
 * and a partial wake lock stay active. The AsyncTask callbacks hand off to downloadApp,
 * updateProgress and showResult. The byte result is 0 for failure and 2 for success, and
 * showResult turns it into a message dialog. The wake lock taken in onPreExecute is released
 * either in showResult or in onCancelled.
 */
package br.com.quavedex.android.launcher.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.model.AppException;
import br.com.quavedex.android.launcher.net.RemoteFetcher;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;
import br.com.quavedex.android.launcher.tasks.FileUtils;
import br.com.quavedex.android.launcher.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppInstallTask extends AsyncTask<String, Integer, Byte>
{
	/**
	 * Tied to whatever home screen activity is current when the task is constructed.
	 */
	private ProgressDialog progressDialog = new ProgressDialog(LauncherQuavedexApplication.getHomeScreenActivity());
	private PowerManager.WakeLock wakeLock;
	Logger logger = Logger.getInstance();
	private AppException error = null;
	private File downloadedFile;
	
	public AppInstallTask()
	{
		this.progressDialog.setTitle("AcmeApps");
		this.progressDialog.setMessage(LauncherQuavedexApplication.getContext().getString(R.string.wait_validate_app));
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setCancelable(true);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}
	
	/**
	 * param[0] is the base URL and param[1] the code appended to it.
	 */
	protected Byte downloadApp(String... param)
	{
		this.logger.logInfoWithTag("INSTALL_ACME_APPS_TASK", "Starting download in background");
		
		byte result = 0;
		
		String urlBase = param[0];
		String code = param[1];
		
		String urlToDownload = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		HttpURLConnection connection = null;
		URL url = null;
		
		try
		{
			// The response body of base plus code is taken as the file's own URL. For example,
			// base "X/" and code "42" fetch "X/42", and its text is then opened as the download
			// address.
			urlToDownload = RemoteFetcher.httpGet(urlBase.concat(code));
			url = new URL(urlToDownload);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(60000);
			connection.connect();
			// A non-200 reply is treated as an unknown code. Its AppException carries a
			// user-facing message that showResult displays.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.wrong_code));
			}
			
			String disposition = connection.getHeaderField("Content-Disposition");
			if (disposition == null || !disposition.contains("filename="))
			{
				throw new IOException("No file name in Content-Disposition: " + disposition);
			}
			// Keeps everything after the first "filename=", then strips quotes and spaces. For
			// example, attachment; filename="a.apk" yields a.apk.
			String apkName = disposition.split("filename=")[1];
			apkName = apkName.replace("filename=", "").replace("\"", "").trim();
			
			// This is -1 when the server sends no length, which turns off the percentage updates
			// below.
			int fileLength = connection.getContentLength();

			String baseDir = Environment.getExternalStorageDirectory()+"/xmova/";
	        File dir = new File(baseDir);
	        dir.mkdirs();

	        downloadedFile = new File(dir, apkName);
			// Rejects names that resolve outside the target folder, such as ones containing "../",
			// so the write stays inside it.
			if (!downloadedFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
			{
				throw new IOException("Invalid file name: " + apkName);
			}
			inputStream = connection.getInputStream();
			outputStream = new FileOutputStream(downloadedFile);
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			
			while ((count = inputStream.read(data)) != -1)
			{
				// Returning null here still runs the finally block. AsyncTask then calls
				// onCancelled instead of onPostExecute.
				if (isCancelled())
				{
					inputStream.close();
					return null;
				}
				total += count;
				if (fileLength > 0)
				{
					// total is a long, so total * 100 does not overflow on large files. For
					// example, 2048 of 8192 bytes gives 25.
					publishProgress((int) (total * 100 / fileLength));
				}
				outputStream.write(data, 0, count);
			}
			
			// Reached only after the whole body was written. This method never produces status 1.
			result = 2;
		}
		catch (MalformedURLException e)
		{
			this.logger.logErrorWithTag("INSTALL_ACME_APPS_TASK", "Url Malformed: "+urlToDownload+", message: "+e.getMessage());
		}
		catch (IOException e)
		{
			this.logger.logErrorWithTag("INSTALL_ACME_APPS_TASK", "Fail: "+e.getMessage());
		}
		catch (AppException e)
		{
			this.logger.logErrorWithTag("INSTALL_ACME_APPS_TASK", "Fail: "+e.getMessage());
			// Only this path keeps the exception, so its message reaches the user. URL and IO
			// failures fall back to a generic text.
			this.error = e;
		}
		finally
		{
			// Close errors are swallowed so that disconnect still runs.
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (IOException e)
			{
			}
			if (connection != null){
				connection.disconnect();
			}
		}
		
		return result;
	}

	protected void showResult(Byte status)
	{
		String message;

		Resources res = LauncherQuavedexApplication.getInstance().getResources();
		// A null status would fail on unboxing here, but null is returned only when the task is
		// cancelled, and then onPostExecute does not run.
		switch (status)
		{
			case 0:
			// default shares the failure branch, so any unexpected status shows the error text.
			default:
			{
				if(error != null){
					message = error.getMessage();
				}else{
					message = res.getString(R.string.validate_fail_app);
				}

				this.logger.logInfoWithTag("INSTALL_ACME_APPS_TASK", "Problem on download: "+message);
				break;
			}

			case 1:
			{
				this.logger.logInfoWithTag("INSTALL_ACME_APPS_TASK", "No application to this code");
				message = res.getString(R.string.no_app_code);
				break;
			}
			
			case 2:
			{
				this.logger.logInfoWithTag("INSTALL_ACME_APPS_TASK", "Download completed");
				message = res.getString(R.string.download_done);
				break;
			}
		}

		// Releases the lock acquired in onPreExecute. showResult and onCancelled never both run
		// for one task, so it is released once.
		this.wakeLock.release();
		try
		{
			progressDialog.dismiss();
		}
		catch (IllegalArgumentException e)
		{
			// The home screen was destroyed meanwhile, and the dialog's window with it
			this.logger.logErrorWithTag("INSTALL_ACME_APPS_TASK", "Progress dialog already gone: " + e.getMessage());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(LauncherQuavedexApplication.getHomeScreenActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);

		// After a successful download, cancelling the alert (for example with the back button)
		// deletes the downloaded file.
		if(status == 2){
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					FileUtils.deleteFile(downloadedFile);
				}
			});
		}

		builder.create();
		builder.show();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		PowerManager powerManager = (PowerManager) LauncherQuavedexApplication.getHomeScreenActivity().getSystemService(Context.POWER_SERVICE);
		this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		this.wakeLock.acquire();
		
		this.progressDialog.show();
	}
	
	/**
	 * Receives percentages from downloadApp on the UI thread. The first call switches the dialog
	 * from indeterminate to a 0–100 bar.
	 */
	protected void updateProgress(Integer... progress)
	{
		super.onProgressUpdate(progress);
		this.progressDialog.setMessage(LauncherQuavedexApplication.getContext().getString(R.string.wait_download_app));
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setMax(100);
		this.progressDialog.setProgress(progress[0]);
	}
	
	@Override
	protected Byte doInBackground(String... params)
	{
		return downloadApp(params);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		this.updateProgress(progress);
	}
	
	@Override
	protected void onPostExecute(Byte result)
	{
		this.showResult(result);
	}

	@Override
	protected void onCancelled()
	{
		this.wakeLock.release();
		progressDialog.dismiss();
	}

}
