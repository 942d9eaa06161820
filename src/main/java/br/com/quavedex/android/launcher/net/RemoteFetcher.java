/*
 * Fetches remote content for the launcher in two ways: httpGet returns a whole response body as
 * text through the Apache HttpClient, and downloadFile copies a file through HttpURLConnection
 * into the download folder of external storage. Both first ask AndroidHelper.isNetworkConnected
 * and throw AppException with a localized message when there is no network, and both log each step
 * through the Logger singleton. Host and socket errors become AppException carrying the cause's
 * message. Other failures leave the result unset, and a final check turns that into the generic
 * data error. readStream is the helper that drains a response stream into a string for httpGet.
 */
package br.com.quavedex.android.launcher.net;

import android.os.Environment;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.model.AppException;
import br.com.quavedex.android.launcher.util.AndroidHelper;
import br.com.quavedex.android.launcher.util.Logger;
import br.com.quavedex.android.launcher.manager.LauncherQuavedexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * This class is responsible for communication with the Internet.
 * All the communication points are going to be here
 */
public class RemoteFetcher {

    /**
     * This method is responsible for transform the InputStream object in a String object
     *
     * @param inputStream object with http response stream
     * @return an string with the entire html page
     * @throws IOException when the stream breaks off before its end
     */
    private static String readStream(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset. readLine drops each line terminator and the
        // loop adds back a single newline, so "a\r\nb" becomes "a\nb\n"; the result ends with a
        // newline unless the stream is empty, which gives "".
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The error is rethrown after logging, so partly read text is never returned, and the
            // finally block still closes the stream.
            throw e;
        } finally {
            try {
                // The stream passed in is closed here, so callers must not read it again. A
                // failure while closing is only printed and does not hide the text already read.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * This method is responsible for doing an HTTP GET method to the server informed in the method
     * parameter.
     *
     * @param url path to the resource
     * @return an string with the trimmed resource content; an AppException is thrown if no data is received
     */
    public static String httpGet(String url) throws AppException {
        Logger logger = Logger.getInstance();

        logger.logInfoWithTag("CALLER", "Start GET request on url: " + url);

        HttpGet request;

        try {
            // The connectivity check comes before parsing, so with no active network the method
            // throws the connection-fail AppException without touching the URL.
            if (AndroidHelper.isNetworkConnected()) {
                URI uri = new URI(url);
                request = new HttpGet(uri);
            } else {
                logger.logInfoWithTag("CALLER", "Device is not connected to the internet");
                throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.connection_fail));
            }
        } catch (URISyntaxException e) {
            String newUrl = url.replace(' ', '+');
            request = new HttpGet(newUrl);
            e.printStackTrace();
        }

        BasicHttpParams httpParameters = new BasicHttpParams();

        /* Set the timeout in milliseconds until a connection is established.
         * The default value is zero, that means the timeout is not used.
         */
        int timeoutConnection = 60000;
        // The same 60000 ms (60 s) value bounds both establishing the connection and each wait for
        // data on the socket.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);

        // A new client is built on every call, and its connection manager is shut down in the
        // finally block below, so no connection is shared between requests.
        HttpClient client = new DefaultHttpClient(httpParameters);

        HttpResponse response;
        String responseString = null;

        try {
            try {
                response = client.execute(request);
            } catch (UnknownHostException e) {
                // Host and socket errors are turned into AppException straight away, keeping the
                // cause's message for the user.
                throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.host_error) + e
                    .getLocalizedMessage());
            } catch (SocketException e) {
                throw new AppException(e.getLocalizedMessage());
            }

            // A 404 gets its own invalid-URL message. Any other status besides 200 leaves
            // responseString null and ends in the generic data error below.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.inval_inex_url));
            }

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                // An OK response with no entity also leaves responseString null.
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    responseString = readStream(instream);
                }
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException and ConnectTimeoutException are subclasses of IOException,
            // so they must be caught before it. All three only log, leaving responseString null.
            logger.logErrorWithTag("CALLER", "GET Calling exception: " + e.getMessage());
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            logger.logErrorWithTag("CALLER", "GET Calling timeout on checking version");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        // Every silent failure above ends at this single check, so the method never returns null.
        if (responseString == null) {
            logger.logErrorWithTag("CALLER", "Data received is null");
            throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.data_error_tryagain));
        }


        logger.logDebug("CALLER", "Data received, length: " + responseString.length());

        // Trimming removes the newline that readStream adds after the last line, along with any
        // leading or trailing whitespace of the body.
        return responseString.trim();
    }

    /**
     * Download file from server
     *
     * @param url path of the file
     * @return true if success on downloading file
     */
    public static boolean downloadFile(String url) throws AppException {
        Logger logger = Logger.getInstance();
        logger.logInfoWithTag("CALLER", "Starting doGetFile on app URL:" + url);

        boolean result = false;

        try {
            if (AndroidHelper.isNetworkConnected()) {
                URL address = new URL(url);

                // The request is a plain GET with no body, and a 60 s read timeout is set on the
                // connection.
                HttpURLConnection urlConnection = (HttpURLConnection) address.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.setReadTimeout(60 * 1000);

                // connect
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                // Files always land in the download folder at the root of external storage,
                // whatever the server path.
                String root = Environment.getExternalStorageDirectory() + "/download/";
                logger.logInfoWithTag("CALLER", "File Path: " + root);

                String fileName = url.substring(url.lastIndexOf('/') + 1);
                logger.logInfoWithTag("CALLER", "File Name: " + fileName);

                // The result of mkdirs is ignored. If the folder cannot be made, the
                // FileOutputStream below fails and is reported as an IOException.
                File file = new File(root);
                //noinspection ResultOfMethodCallIgnored
                file.mkdirs();
                File outputFile = new File(file, fileName);
                FileOutputStream fileOutput = new FileOutputStream(outputFile);

                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int bufferLength = 0; //used to store a temporary size of the buffer
                try {
                    // Copies in 1024-byte chunks, writing only the count actually read each time,
                    // until read returns -1 at end of stream.
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                } finally {
                    // Both streams are closed even when the copy fails, and result becomes true
                    // only after a full copy.
                    fileOutput.close();
                    inputStream.close();
                }

                result = true;
            } else {
                logger.logInfoWithTag("CALLER", "Device is not connected to the internet");
                throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.connection_fail));
            }
        } catch (SocketTimeoutException e) {
            // A read timeout is only logged, leaving result false so the check below reports the
            // generic data error.
            e.printStackTrace();
            logger.logErrorWithTag("CALLER", "GET Calling timeout on checking version");
        } catch (UnknownHostException e) {
            // The host and socket exceptions are subclasses of IOException and must come before
            // it. Each branch logs and rethrows as AppException with the cause's message.
            logger.logErrorWithTag("CALLER", "Unknown Host");
            throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.host_error) + e
                .getLocalizedMessage());
        } catch (SocketException e) {
            logger.logErrorWithTag("CALLER", "Fail exception: " + e.getMessage());
            throw new AppException(e.getLocalizedMessage());
        } catch (ClientProtocolException e) {
            logger.logErrorWithTag("CALLER", "Fail exception: " + e.getMessage());
            throw new AppException(e.getLocalizedMessage());
        } catch (IOException e) {
            logger.logErrorWithTag("CALLER", "Fail exception: " + e.getMessage());
            throw new AppException(e.getLocalizedMessage());
        }

        // result is false here only after a read timeout, because the other caught exceptions have
        // already been rethrown. A normal completion always returns true.
        if (!result) {
            logger.logErrorWithTag("CALLER", "Fail on getting result: " + result);
            throw new AppException(LauncherQuavedexApplication.getContext().getString(R.string.data_error_tryagain));
        }

        return result;
    }
}
