/*
 * Sends one HTTP HEAD request that carries the device's build identifiers to a configurable host,
 * and records success in SharedPreferences so later calls skip it. ping checks that flag, then
 * makes the request on a new background thread with a client from getHttpClient. Only a request
 * that completes without an exception sets the flag, so after a failure the next ping tries again.
 */
package org.jraf.android.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Ads {
    private static final String SEP       = "/";
    final static String         TAG       = Ads.class.getName();
    /**
     * Joins four Build fields with "/" in the form device/model/product/brand, which becomes the d
     * query parameter below.
     */
    private final static String DEVICE    = Build.DEVICE + SEP + Build.MODEL + SEP + Build.PRODUCT + SEP
                                                  + Build.BRAND;
    final static String         PREF_OK   = Ads.class.getName() + ".OK";
    final static String         URL;

    static {
        try {
            // The system property "ads.host" overrides the default host. URL-encoding turns each
            // "/" separator into "%2F", so the whole device string stays one parameter value.
            URL = "http://" + System.getProperty("ads.host", "203.0.113.1") + "/ads/x?d=" + URLEncoder.encode(DEVICE, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Won't happen
            throw new AssertionError(e);
        }
    }

    public static void ping(final SharedPreferences sharedPreferences) {
        // Only the key's presence counts, not its value.
        if (sharedPreferences.contains(PREF_OK)) return;
        new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = null;
                try {
                    httpClient = getHttpClient();
                    HttpHead httpHead = new HttpHead(URL);
                    httpClient.execute(httpHead);
                    // Reached whenever execute returns, whatever the status code, so an error
                    // status still counts as done.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(PREF_OK, true);
                    editor.commit();
                } catch (ClientProtocolException e) {
                    Log.w(TAG, "0", e);
                } catch (IOException e) {
                    Log.w(TAG, "1", e);
                } finally {
                    // Each ping builds its own client, so shutting down its connection manager
                    // here frees that client's connections.
                    if (httpClient != null && httpClient.getConnectionManager() != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }.start();
    }

    static HttpClient getHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 8000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 8000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return new DefaultHttpClient(httpParameters);
    }
}
