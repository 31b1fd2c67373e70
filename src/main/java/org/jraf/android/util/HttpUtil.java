/*
 * Makes HTTP GET requests through one lazily built, pooled Apache HttpClient and
 * multipart/form-data POST requests through HttpURLConnection. The GET helpers share the client
 * from getThreadSafeHttpClient. It registers only the http scheme on port 80, does not follow
 * redirects and uses 25-second timeouts. post writes the multipart body by hand from the boundary
 * bytes and returns the response decoded as UTF-8.
 */
package org.jraf.android.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    /**
     * Each part opens with "--" plus this boundary plus CRLF, and the body closes with "--" plus
     * the boundary plus "--". The header value set in post must match this string.
     */
    private static final String POST_BOUNDARY    = "--------------------------------boundary";
    private static final byte[] POST_SEPARATOR;
    private static final byte[] POST_CR_LF;
    private final static String TAG              = HttpUtil.class.getName();
    private static final int    HTTP_TIME_OUT    = 25000;
    /**
     * Built on the first GET and then shared by every later GET.
     */
    private static DefaultHttpClient sThreadSafehttpClient;

    static {
        try {
            POST_SEPARATOR = ("--" + POST_BOUNDARY + "\r\n").getBytes("utf-8");
            POST_CR_LF = "\r\n".getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // Won't happen
            throw new AssertionError(e);
        }

    }

    private static HttpClient getThreadSafeHttpClient() {
        if (sThreadSafehttpClient == null) {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIME_OUT);
            // With redirects off, a 3xx response comes back as is, and both GET helpers then throw
            // HttpResponseException.
            HttpClientParams.setRedirecting(httpParameters, false);

            // Pooled connections let the one shared client serve requests from several threads.
            ClientConnectionManager threadSafeClientConnManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
            sThreadSafehttpClient = new DefaultHttpClient(threadSafeClientConnManager, httpParameters);
        }
        return sThreadSafehttpClient;
    }

    public static String getAsString(String url) throws IOException {
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = getThreadSafeHttpClient();
        // BasicResponseHandler reads the whole body into a String and throws HttpResponseException
        // for any status of 300 or above.
        return httpClient.execute(httpGet, new BasicResponseHandler());
    }

    public static InputStream getAsInputStream(String url) throws IOException {
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = getThreadSafeHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpGet);
        StatusLine statusLine = httpResponse.getStatusLine();
        // A 404, for example, throws with code 404 and its reason phrase, while 200 to 299 fall
        // through to return the body.
        if (statusLine.getStatusCode() >= 300) {
            // The body is consumed so that the pooled connection is released.
            EntityUtils.consume(httpResponse.getEntity());
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        }
        HttpEntity httpEntity = httpResponse.getEntity();
        // The caller must read or close this stream, since the pooled connection is released only
        // once the content is consumed or closed.
        return httpEntity.getContent();
    }

    public static String post(String urlBase, Map<String, String> params, InputStream fileData, String fileContentType, String userAgent)
            throws IOException {
        Log.i(TAG, "POST " + urlBase + ", params=" + params + (userAgent == null ? "" : " (with userAgent=" + userAgent + ")"));
        URL url = new URL(urlBase);
        // The cast holds for http and https URLs, which HttpURLConnection covers.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(HTTP_TIME_OUT);
        connection.setConnectTimeout(HTTP_TIME_OUT);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + POST_BOUNDARY);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }

        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.connect();

        OutputStream outputStream = connection.getOutputStream();
        // Add params
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                outputStream.write(POST_SEPARATOR);
                // One part per entry. For example, {"a":"1"} writes the separator, then
                // Content-Disposition: form-data; name="a", a blank line, then 1 and CRLF. A null
                // value throws NullPointerException.
                outputStream.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n").getBytes("utf-8"));
                outputStream.write(param.getValue().getBytes("utf-8"));
                outputStream.write(POST_CR_LF);
            }
        }

        if (fileData != null) {
            // Add file bytes
            outputStream.write(POST_SEPARATOR);
            // The file part always uses "data" as both field name and filename. Its Content-Type
            // line is left out when fileContentType is null.
            outputStream.write("Content-Disposition: form-data; name=\"data\"; filename=\"data\"\r\n".getBytes("utf-8"));
            if (fileContentType != null) {
                outputStream.write(("Content-Type: " + fileContentType + "\r\n").getBytes("utf-8"));
            }
            outputStream.write(POST_CR_LF);
            // fileData is copied but not closed here, so the caller still owns it.
            IoUtil.copy(fileData, outputStream);
            outputStream.write(POST_CR_LF);
        }
        // The closing "--boundary--" delimiter ends the body, with or without a file.
        outputStream.write(("--" + POST_BOUNDARY + "--\r\n").getBytes("utf-8"));
        outputStream.flush();
        // 1500 bytes is only the starting capacity, and the buffer grows for larger responses.
        ByteArrayOutputStream result = new ByteArrayOutputStream(1500);

        // Throws IOException on an HTTP error status; the streams and connection are closed anyway.
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();

            IoUtil.copy(inputStream, result);
        } finally {
            IoUtil.close(inputStream);
            IoUtil.close(outputStream);
            connection.disconnect();
        }

        // Decoded as UTF-8 whatever charset the response headers name.
        String res = result.toString("utf-8");
        Log.i(TAG, "POST result: " + res);
        return res;
    }
}
