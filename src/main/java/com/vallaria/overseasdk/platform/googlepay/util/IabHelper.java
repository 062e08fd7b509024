/*
 * Wraps the Play In-app Billing v3 service for setup, purchase, inventory query and consume.
 * startSetup binds the service, and the other operations use mService, so they need setup to have
 * connected first. mAsyncOperation lets one operation run at a time: startAsync claims it, and the
 * operation releases it when it ends. A purchase starts the Play screen under request code 10001
 * and finishes in handleActivityResult, which releases the guard and calls the stored listener.
 * Query and consume call the service on a new thread and use finishAsync to release the guard and
 * call back on the main thread. dispose unbinds the service.
 */
package com.vallaria.overseasdk.platform.googlepay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 应用内支付(版本3)服务的封装: 绑定服务, 购买, 查询和消耗。
 * 同一时间只能有一个异步操作(购买, 查询, 消耗), 否则抛出 IabException。
 */
public class IabHelper {
    /**
     * 0 and 3 are codes returned by the Play billing service, while the negative codes are set by
     * this helper for its own errors.
     */
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int ERROR_REMOTE = -1001;
    public static final int ERROR_BAD_RESPONSE = -1002;
    public static final int ERROR_USER_CANCELLED = -1005;

    /**
     * handleActivityResult ignores every other request code.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;
    private static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    /**
     * Lets finishAsync deliver the callbacks of the background threads on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until onServiceConnected runs, and goes back to null on disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mConnection;
    /**
     * Holds the name of the running operation, or null when none is running; it is read and
     * written only through the synchronized startAsync and endAsync.
     */
    private String mAsyncOperation;
    /**
     * Set only between a launched purchase screen and its activity result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabException extends Exception {
        IabException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context) {
        mContext = context;
    }

    /**
     * The listener may be called right away, when no billing service is found or the bind fails,
     * or later from onServiceConnected.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "billing unavailable"));
            return;
        }
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Checks that in-app items are supported at API version 3; a binder failure
                    // becomes -1001.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = ERROR_REMOTE;
                }
                // Any non-zero code is passed on unchanged, so a 3 from the service reads as
                // "billing unavailable".
                listener.onIabSetupFinished(response == RESPONSE_OK
                        ? new IabResult(RESPONSE_OK, "setup successful")
                        : new IabResult(response, "billing unavailable"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // When bindService returns false, no connection will ever arrive, so the reference is
        // dropped and code 3 is reported at once.
        if (!mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)) {
            mConnection = null;
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "billing unavailable"));
        }
    }

    /**
     * 开始购买, extraData 作为 developer payload; 结果经 handleActivityResult 回来
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabException {
        // Throws IabException if another operation holds the guard. The guard is released here on
        // a failed buy intent or an exception, or later when handleActivityResult runs for 10001.
        startAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            // Bundle.getInt returns 0 for a missing key, so a bundle without RESPONSE_CODE counts
            // as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != RESPONSE_OK) {
                endAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The listener is stored before the screen starts, so handleActivityResult can find it
            // when the result arrives.
            mPurchaseListener = listener;
            // The request code 10001 marks the result; an empty fill-in Intent and zero flags
            // leave the Play intent unchanged.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            endAsync();
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(ERROR_REMOTE, "failed to start purchase: " + e.getMessage()), null);
        }
    }

    /**
     * 购买界面的结果; 不是购买的请求码时返回 false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller offer the result to other handlers.
        if (requestCode != PURCHASE_REQUEST_CODE) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The listener is taken and the guard released before the callback, so the listener may
        // start a new operation, such as consume, without an exception.
        endAsync();
        // With no pending listener, for example after dispose, the result is still claimed but
        // nothing is reported.
        if (listener == null) return true;

        IabResult result;
        Purchase purchase = null;
        // A cancel maps to -1005 whatever the data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(ERROR_USER_CANCELLED, "User canceled");
        } else if (data == null) {
            result = new IabResult(ERROR_BAD_RESPONSE, "no data in purchase result");
        } else {
            // A missing RESPONSE_CODE extra defaults to 0.
            int response = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
            // A Purchase is built only for RESULT_OK with response 0; otherwise the service's
            // response code is passed on as the failure.
            if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
                try {
                    purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                    result = new IabResult(RESPONSE_OK, "success");
                } catch (JSONException | NullPointerException e) {
                    // Missing or unparsable purchase data becomes -1002 with no Purchase.
                    result = new IabResult(ERROR_BAD_RESPONSE, "bad purchase data");
                }
            } else {
                result = new IabResult(response, "purchase failed");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * 在后台线程查询已拥有的商品, 在主线程回调
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabException {
        // The service call blocks, so it runs on a new thread, and the guard stays held until the
        // posted callback runs.
        startAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    if (response == RESPONSE_OK) {
                        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The data and signature lists are paired by index; a missing list throws
                        // NullPointerException, which is caught and reported as -1001.
                        for (int i = 0; i < dataList.size(); i++) {
                            inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                        }
                        result = new IabResult(RESPONSE_OK, "inventory refresh successful");
                    } else {
                        result = new IabResult(response, "error refreshing inventory");
                    }
                } catch (RemoteException | JSONException | NullPointerException e) {
                    result = new IabResult(ERROR_REMOTE, "error refreshing inventory: " + e.getMessage());
                }
                // A final copy is needed because the anonymous Runnable below must capture the
                // result.
                final IabResult queryResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(queryResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * 在后台线程消耗一笔购买, 在主线程回调
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabException {
        // Consumes by the purchase's token, on a new thread, with the result posted to the main
        // thread.
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = response == RESPONSE_OK
                            ? new IabResult(RESPONSE_OK, "successful consume of sku " + purchase.getSku())
                            : new IabResult(response, "error consuming sku " + purchase.getSku());
                } catch (RemoteException | NullPointerException e) {
                    result = new IabResult(ERROR_REMOTE, "error consuming sku " + purchase.getSku());
                }
                final IabResult consumeResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Synchronized because background threads and the main thread both reach the guard; a clash
     * throws a message such as "Can't start consume because queryInventory is in progress."
     */
    private synchronized void startAsync(String operation) throws IabException {
        if (mAsyncOperation != null) {
            throw new IabException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void endAsync() {
        mAsyncOperation = null;
    }

    /**
     * The guard is cleared on the main thread just before the callback, so an operation started
     * inside the callback is accepted.
     */
    private void finishAsync(final Runnable callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                callback.run();
            }
        });
    }
}
