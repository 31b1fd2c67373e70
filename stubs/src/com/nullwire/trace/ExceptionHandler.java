/*
 * Stand-in for the outside crash-report library's ExceptionHandler, which no registry serves: a
 * small working replacement with only the member the app calls.
 */
package com.nullwire.trace;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ExceptionHandler {
    private static final String TAG = ExceptionHandler.class.getName();

    /**
     * Installs a default uncaught-exception handler that POSTs the stack trace to url, then hands
     * the exception on to the handler that was installed before.
     */
    public static void register(Context context, final String url) {
        final String packageName = context.getPackageName();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter stackTrace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stackTrace));
                try {
                    send(url, "package_name=" + URLEncoder.encode(packageName, "utf-8") + "&stacktrace="
                            + URLEncoder.encode(stackTrace.toString(), "utf-8"));
                } catch (Exception e) {
                    Log.w(TAG, "Could not send the crash report", e);
                }
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }

    private static void send(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(body.getBytes("utf-8"));
        outputStream.close();
        Log.d(TAG, "Crash report sent: HTTP " + connection.getResponseCode());
        connection.disconnect();
    }
}
