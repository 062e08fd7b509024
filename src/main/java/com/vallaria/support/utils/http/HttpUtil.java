/*
 * Sends HTTP requests with HttpURLConnection and returns an HttpResponse, making up to three
 * attempts. The public doGet, doPost and doPut methods prepare either a query string or a body,
 * and all of them go through doRequest. doRequest appends the shared lang query parameter, sets
 * headers and Content-Type, writes the body for non-GET methods, and reads the body only on status
 * 200. Map parameters are converted by StringUtil.map2strData and sent form-encoded. String
 * parameters are sent as application/json for POST and PUT. GET always uses the form type and
 * never sends a body.
 */
package com.vallaria.support.utils.http;

import android.text.TextUtils;

import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

public class HttpUtil {

    private static final String REQUEST_METHOD_GET = "GET";
    private static final String REQUEST_METHOD_POST = "POST";
    private static final String REQUEST_METHOD_PUT = "PUT";

    /**
     * Total attempts, not extra retries: the loop stops once tryTimes reaches 3.
     */
    private static final int RETRY_TIMES = 3;

    /**
     * Selects the Content-Type header: DEFAULT_TYPE sends the form-encoded type, JSON_TYPE sends
     * application/json.
     */
    private static final int DEFAULT_TYPE = 0;
    private static final int JSON_TYPE = 1;

    /**
     * Only exactly 200 counts as success; 201 or 204, for example, are retried and their body is
     * never read.
     */
    private static final int SUCCESS = 200;

    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";

    /**
     * 30000 ms, applied to both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30 * 1000;

    private static final String JSON_CONTENT_TYPE = "application/json";

    /**
     * Mutable static appended as the lang query parameter to every request URL, so changing it
     * affects all later requests from any thread.
     */
    public static String lang = "en-US";

    /**
     * For example, "/list" with params encoding to "a=1" becomes "/list?a=1", and doRequest then
     * makes it "/list?a=1&lang=en-US"; an empty map or empty encoded string leaves the URL
     * unchanged.
     */
    public static HttpResponse doGet(String requestUrl, Map<String, Object> params, Map<String, String> headerDatas) {
        if (TextUtils.isEmpty(requestUrl)) return null;
        String realRequestUrl;
        if (params == null || params.isEmpty()) {
            realRequestUrl = requestUrl;
        } else {
            String realParams = StringUtil.map2strData(params);
            if (TextUtils.isEmpty(realParams)) {
                realRequestUrl = requestUrl;
            } else {
                // The trailing-"?" case is checked first because such a URL also contains "?" and
                // would otherwise get "?&".
                if (requestUrl.endsWith("?")) {
                    realRequestUrl = requestUrl + realParams;
                } else if (requestUrl.contains("?")) {
                    realRequestUrl = requestUrl + "&" + realParams;
                } else {
                    realRequestUrl = requestUrl + "?" + realParams;
                }
            }
        }
        return doRequest(realRequestUrl, REQUEST_METHOD_GET, null, headerDatas, DEFAULT_TYPE);
    }

    /**
     * Unlike the map overload, the string is appended as given, with no empty check and no
     * encoding here.
     */
    public static HttpResponse doGet(String requestUrl, String params, Map<String, String> headerDatas) {
        if (TextUtils.isEmpty(requestUrl)) return null;
        String realRequestUrl;
        if (requestUrl.endsWith("?")) {
            realRequestUrl = requestUrl + params;
        } else if (requestUrl.contains("?")) {
            realRequestUrl = requestUrl + "&" + params;
        } else {
            realRequestUrl = requestUrl + "?" + params;
        }
        return doRequest(realRequestUrl, REQUEST_METHOD_GET, null, headerDatas, DEFAULT_TYPE);
    }

    public static HttpResponse doPost(String requestUrl, Map<String, Object> params, Map<String, String> headerDatas) {
        // The map is form-encoded into the body; the string overload below sends its text with the
        // JSON Content-Type.
        return doRequest(requestUrl, REQUEST_METHOD_POST, StringUtil.map2strData(params), headerDatas, DEFAULT_TYPE);
    }

    public static HttpResponse doPost(String requestUrl, String params, Map<String, String> headerDatas) {
        return doRequest(requestUrl, REQUEST_METHOD_POST, params, headerDatas, JSON_TYPE);
    }

    public static HttpResponse doPut(String requestUrl, Map<String, Object> params, Map<String, String> headerDatas) {
        return doRequest(requestUrl, REQUEST_METHOD_PUT, StringUtil.map2strData(params), headerDatas, DEFAULT_TYPE);
    }

    public static HttpResponse doPut(String requestUrl, String params, Map<String, String> headerDatas) {
        return doRequest(requestUrl, REQUEST_METHOD_PUT, params, headerDatas, JSON_TYPE);
    }


    private static HttpResponse doRequest(String requestUrl, String requestMethod, String params, Map<String, String> header,
                                          int type) {
        if (TextUtils.isEmpty(requestUrl)) return null;
        String realRequestUrl = requestUrl;
        if (!TextUtils.isEmpty(requestUrl)) {
            // lang always goes after any caller parameters, so after doGet has added "?" this
            // branch picks "&".
            if (requestUrl.contains("?")) {
                realRequestUrl += "&lang=" + lang;
            } else {
                realRequestUrl += "?lang=" + lang;
            }
        }
        HttpURLConnection urlConnection = null;
        boolean hasException = false;
        HttpResponse response = null;
        int tryTimes = 0;
        do {
            // each attempt opens a new connection, since a spent one can't send the request again
            String contentType = JSON_CONTENT_TYPE;
            try {
                // Headers and method can only be set before connecting, so they are configured
                // on each new connection.
                URL url = new URL(realRequestUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Output is enabled only when there is a body to send and the method is not GET;
                // GET parameters travel in the URL.
                if (!TextUtils.isEmpty(params) && !REQUEST_METHOD_GET.equals(requestMethod)) {
                    urlConnection.setDoOutput(true);
                }
                urlConnection.setUseCaches(false);
                urlConnection.setConnectTimeout(TIMEOUT);
                urlConnection.setReadTimeout(TIMEOUT);
                urlConnection.setRequestMethod(requestMethod);
                // These defaults come before the caller's headers, so a caller header with the
                // same key replaces them.
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("accept", "*/*");
                if (header != null) {
                    Iterator<String> keys = header.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        LogUtil.i("\n--> header: " + key + "=" + header.get(key));
                        urlConnection.setRequestProperty(key, header.get(key));
                    }
                }
                // Content-Type is set after the caller's headers, so a caller-supplied
                // Content-Type is always overridden here.
                if (type == DEFAULT_TYPE) {
                    contentType = CONTENT_TYPE;
                } else {
                    contentType = JSON_CONTENT_TYPE;
                }
                urlConnection.setRequestProperty("Content-Type", contentType);
                LogUtil.i("request url:" + realRequestUrl + "\n--> requestMethod=" + requestMethod + "\n--> contentType: " + contentType + "\n--> sendData = " + params + "\n--> retry time =" + tryTimes);
                urlConnection.connect();
                // The body is written after connect() and before getResponseCode(), which sends
                // the request and waits for the status.
                if (!TextUtils.isEmpty(params) && !REQUEST_METHOD_GET.equals(requestMethod)) {
                    writeStream(urlConnection.getOutputStream(), params);
                }
                int responseCode = urlConnection.getResponseCode();
                response = new HttpResponse();
                response.setHttpResponseCode(responseCode);
                LogUtil.i("\n--> response code:" + responseCode + ",response message:" + urlConnection.getResponseMessage());
                // On 200, the body is read fully and returned at once; the finally block still
                // disconnects and counts the attempt, but it does not sleep because hasException
                // is false.
                if (responseCode == SUCCESS) {
                    hasException = false;
                    byte[] bytes = readStream(urlConnection.getInputStream());
                    response.setRawData(bytes);
                    response.setResult(new String(bytes, Charset.forName("UTF-8")));
                    response.setServerTime(urlConnection.getHeaderField("Date"));
                    response.setHeads(urlConnection.getHeaderFields());
                    LogUtil.i("\n--> response result:" + response.getResult());
                    return response;
                }
                // A non-200 attempt is retried, and response keeps its status code. After three
                // failures, the method returns the last response that got a status, or null if no
                // attempt got one.
                hasException = true;
            } catch (Exception e) {
                hasException = true;
                LogUtil.e("http request error:" + e.getMessage());
                e.printStackTrace();
            } finally {
                // The connection is closed after every attempt; a retry opens a new one.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    LogUtil.i("urlConnection.disconnect()");
                    urlConnection = null;
                }
                tryTimes++;
                // Backoff grows per attempt: after the first failure tryTimes is 1 and the thread
                // sleeps 2 s, after the second it sleeps 3 s, and after the third it does not
                // sleep.
                if (hasException && tryTimes < RETRY_TIMES) {
                    try {
                        Thread.sleep((tryTimes + 1) * 1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        // keep the interrupt and stop retrying
                        Thread.currentThread().interrupt();
                        // Leaves the do-while at once, so the method returns whatever response it
                        // has so far.
                        break;
                    }
                }
            }
        } while (tryTimes < RETRY_TIMES);
        return response;
    }

    //向流写入string
    private static void writeStream(OutputStream outputStream, String param) throws UnsupportedEncodingException, IOException {
        // An empty string writes nothing, leaving the request without a body.
        if (outputStream == null || TextUtils.isEmpty(param)) return;
        byte[] bytes = param.getBytes(Charset.forName("UTF-8"));
        writeStream(outputStream, bytes);
    }

    //向流写入byte数组
    private static void writeStream(OutputStream outputStream, byte[] bytes) throws UnsupportedEncodingException, IOException {
        if (outputStream == null || bytes == null) return;
        BufferedOutputStream bos = new BufferedOutputStream(outputStream);
        bos.write(bytes);
        bos.flush();
        // Closing the buffer also closes the connection's output stream, which ends the request
        // body before the response is read.
        bos.close();
    }

    //读取InputStream
    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int length;
        // Reads the whole body into memory until read returns -1; there is no size limit.
        while ((length = in.read(buffer)) > 0) {
            bout.write(buffer, 0, length);
        }
        return bout.toByteArray();
    }

}
