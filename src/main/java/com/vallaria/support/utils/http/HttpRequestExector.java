/*
 * Collects the data for one HTTP request, then starts it as an HttpRequestAsyncTask on a static
 * thread pool shared by every instance. A constructor stores the URL, listener, and either a
 * parameter map or a JSON string, plus optional headers. The chainable setRequestMethod and
 * showLoading calls must come before execute, because execute copies their values into the task.
 * Before building the task, execute swaps a fixed URL prefix for the "base_url" string resource
 * when that resource is non-empty.
 */
package com.vallaria.support.utils.http;

import android.content.Context;

import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpRequestExector {

    public static final String REQUEST_GET = "GET";
    public static final String REQUEST_POST = "POST";
    public static final String REQUEST_PUT = "PUT";

    private Map<String, Object> mParamMap;//请求参数
    private Map<String, String> mHeaderDatas;//请求头
    private String mJsonParam;//请求参数
    private String mRequestUrl;//请求链接
    /**
     * Held weakly so a pending request does not keep the context alive; get() can return null
     * after collection, and that null is passed on to the task.
     */
    private WeakReference<Context> mContext;
    private HttpRequestListener mRequestListener;//请求回调
    private boolean mLoading = true;//是否显示加载框
    private String mRequestMethod;//请求方式

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core threads are clamped to 2..4: with 8 CPUs, max(2, min(7, 4)) = 4; with 2 CPUs, max(2,
     * min(1, 4)) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs this gives 17 threads.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Threads above the core count are stopped after 30 seconds idle.
     */
    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * The work queue of the one pool; once 128 tasks are waiting and the pool is at its maximum
     * size, further submissions are rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Names count up across all instances, for example "HttpRequestAsyncTask #1", "#2",
            // and so on.
            return new Thread(r, "HttpRequestAsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * A ThreadPoolExecutor only grows past the core size once the bounded queue is full, so
     * normally at most CORE_POOL_SIZE requests run at the same time and the rest wait in order.
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * With neither a map nor a JSON string, both stay null and execute takes the JSON-string path
     * with a null string.
     */
    public HttpRequestExector(Context context, String requestUrl, HttpRequestListener requestListener) {
        this.mContext = new WeakReference<>(context);
        this.mRequestUrl = requestUrl;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context context, String requestUrl, String jsonParam, HttpRequestListener requestListener) {
        this.mContext = new WeakReference<>(context);
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context context, String requestUrl, String jsonParam, Map<String, String> headerDatas, HttpRequestListener requestListener) {
        this.mContext = new WeakReference<>(context);
        this.mHeaderDatas = headerDatas;
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context context, String requestUrl, Map<String, Object> paramDatas, HttpRequestListener requestListener) {
        this.mContext = new WeakReference<>(context);
        this.mRequestUrl = requestUrl;
        this.mParamMap = paramDatas;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context context, String requestUrl, Map<String, Object> paramDatas, Map<String, String> headerDatas, HttpRequestListener requestListener) {
        this.mContext = new WeakReference<>(context);
        this.mRequestUrl = requestUrl;
        this.mHeaderDatas = headerDatas;
        this.mParamMap = paramDatas;
        this.mRequestListener = requestListener;
    }


    public void execute() {
        try {
            // Any Throwable from the lookup or the replace, for example from a collected context
            // or a null URL, is swallowed and the URL is left unchanged.
            String resourceBaseUrl = ResourceUtil.findStringByName(mContext.get(), "base_url");
            if (!StringUtil.isEmpty(resourceBaseUrl)) {
                // String.replace swaps every occurrence of the prefix, keeping the path that
                // follows it.
                mRequestUrl = mRequestUrl.replace("https://api.example/", resourceBaseUrl);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        HttpRequestAsyncTask task;
        // Same precedence as the task: a non-null map wins over the JSON string.
        if (mParamMap != null) {
            task = new HttpRequestAsyncTask(mContext.get(), mRequestUrl, mParamMap, mHeaderDatas, mRequestListener);
        } else {
            task = new HttpRequestAsyncTask(mContext.get(), mRequestUrl, mJsonParam, mHeaderDatas, mRequestListener);
        }
        // Must be set before executeOnExecutor, since onPreExecute reads it as the task starts.
        task.setShowLoading(mLoading);
        // Every request runs on the one pool; a null method makes the task default to POST.
        task.executeOnExecutor(sExecutor, mRequestMethod);
    }

    /**
     * Returns this for chaining; the value is matched case-insensitively in the task, and anything
     * other than GET or PUT sends POST.
     */
    public HttpRequestExector setRequestMethod(String requestMethod) {
        this.mRequestMethod = requestMethod;
        return this;
    }

    /**
     * Returns this for chaining; it only takes effect when called before execute.
     */
    public HttpRequestExector showLoading(boolean loading) {
        this.mLoading = loading;
        return this;
    }

}
