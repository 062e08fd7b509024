/*
 * Runs one HTTP request off the main thread and reports it back on the main thread through
 * HttpRequestListener. onPreExecute may show a loading dialog. doInBackground picks GET, PUT or
 * POST from the first execute argument, and picks the body kind from whichever constructor filled
 * the fields, then calls the matching HttpUtil method. onPostExecute dismisses the dialog and
 * shows a toast when the response is missing or empty. It then hands the response, possibly null,
 * to the listener. setShowLoading only has an effect when it is called before the task is
 * executed.
 */
package com.vallaria.support.utils.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.vallaria.support.dialog.LoadingDialog;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.utils.ToastUtils;

import java.util.Map;

class HttpRequestAsyncTask extends AsyncTask<String, Integer, HttpResponse> {
    protected static final String REQUEST_GET = "GET";
    protected static final String REQUEST_POST = "POST";
    protected static final String REQUEST_PUT = "PUT";
    private LoadingDialog mLoadingDialog;

    private String mRequestUrl;
    private String mJsonParam;
    private Map<String, Object> mParamMap;
    private Map<String, String> mHeaderDatas;
    private HttpRequestListener mRequestListener;
    private Context mContext;
    /**
     * Read only in onPreExecute, so a change after execution starts has no effect on the dialog.
     */
    private boolean mShowLoading = true;

    protected HttpRequestAsyncTask(Context context, String requestUrl, String jsonParam, HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mRequestListener = requestListener;
        this.mContext = context;
    }

    protected HttpRequestAsyncTask(Context context, String requestUrl, String jsonParam, Map<String, String> headerDatas, HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mHeaderDatas = headerDatas;
        this.mRequestListener = requestListener;
        this.mContext = context;
    }

    protected HttpRequestAsyncTask(Context context, String requestUrl, Map<String, Object> paramMap, HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mParamMap = paramMap;
        this.mRequestListener = requestListener;
        this.mContext = context;
    }

    protected HttpRequestAsyncTask(Context context, String requestUrl, Map<String, Object> paramMap, Map<String, String> headerDatas, HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mParamMap = paramMap;
        this.mHeaderDatas = headerDatas;
        this.mRequestListener = requestListener;
        this.mContext = context;
    }

    protected boolean isShowLoading() {
        return mShowLoading;
    }

    protected void setShowLoading(boolean showLoading) {
        this.mShowLoading = showLoading;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created only for an Activity context; otherwise mLoadingDialog stays null
        // and onPostExecute skips the dismiss.
        if (this.mShowLoading && mContext != null && mContext instanceof Activity) {
            mLoadingDialog = new LoadingDialog.Builder(mContext).create();
            mLoadingDialog.show();
        }
    }

    @Override
    protected HttpResponse doInBackground(String... data) {
        HttpResponse httpResponse = null;
        // POST is the default when no argument or an empty one is passed; a non-empty value is
        // matched case-insensitively, so "get" selects GET and any unknown method such as "DELETE"
        // falls through to POST.
        String requestMethod = REQUEST_POST;
        if (data != null) {
            String requestParam = data[0];
            if (!TextUtils.isEmpty(requestParam)) {
                requestMethod = requestParam;
            }
        }
        // A map takes precedence over the JSON string; the map overloads form-encode the
        // parameters through HttpUtil, and the string overloads send them as given.
        if (this.mParamMap != null) {
            if (REQUEST_GET.equalsIgnoreCase(requestMethod)) {
                httpResponse = HttpUtil.doGet(this.mRequestUrl, this.mParamMap, this.mHeaderDatas);
            } else if (REQUEST_PUT.equalsIgnoreCase(requestMethod)) {
                httpResponse = HttpUtil.doPut(this.mRequestUrl, this.mParamMap, this.mHeaderDatas);
            } else {
                httpResponse = HttpUtil.doPost(this.mRequestUrl, this.mParamMap, this.mHeaderDatas);
            }
        } else {
            if (REQUEST_GET.equalsIgnoreCase(requestMethod)) {
                httpResponse = HttpUtil.doGet(this.mRequestUrl, this.mJsonParam, this.mHeaderDatas);
            } else if (REQUEST_PUT.equalsIgnoreCase(requestMethod)) {
                httpResponse = HttpUtil.doPut(this.mRequestUrl, this.mJsonParam, this.mHeaderDatas);
            } else {
                httpResponse = HttpUtil.doPost(this.mRequestUrl, this.mJsonParam, this.mHeaderDatas);
            }
        }
        return httpResponse;
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
        // Dismissed first, so the dialog closes whatever the outcome.
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
        // A null response and one with an empty result both produce the same toast; null comes
        // from HttpUtil when the URL is empty or when no attempt got a status code.
        if (httpResponse == null) {
            Log.e("support", "response == null");
            ToastUtils.show(mContext, "Connection failed,please check your network settings");
        } else {
            if (TextUtils.isEmpty(httpResponse.getResult())) {
                ToastUtils.show(mContext, "Connection failed,please check your network settings");
            }
        }
        // Called on every outcome, including a null response, so the listener must handle null
        // itself.
        mRequestListener.onResponse(httpResponse);
    }

}
