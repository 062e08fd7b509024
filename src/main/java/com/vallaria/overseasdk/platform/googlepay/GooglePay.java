/*
 * Runs Google Play in-app purchases of consumable items through an IabHelper and reports outcomes
 * to the global pay listener in ListenerContainer. init starts the helper asynchronously. Once
 * setup succeeds, pay becomes usable, purchases still owned from earlier sessions are consumed,
 * and stored deliveries are retried. After a purchase, or such a leftover, is consumed,
 * handleConsumeResult packs the receipt, saves it with OrderUtil and asks the server to credit
 * coins. The host activity must forward onActivityResult and call onDestroy; onDestroy nulls
 * mHelper, which the asynchronous callbacks check before going on.
 */
package com.vallaria.overseasdk.platform.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.vallaria.overseasdk.platform.googlepay.util.IabHelper;
import com.vallaria.overseasdk.platform.googlepay.util.IabResult;
import com.vallaria.overseasdk.platform.googlepay.util.Inventory;
import com.vallaria.overseasdk.platform.googlepay.util.Purchase;
import com.vallaria.support.commoninterface.IPayment;
import com.vallaria.support.listener.ListenerContainer;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.OrderUtil;
import com.vallaria.support.utils.PayUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

import java.util.List;

/**
 * @className: GooglePay
 * @description: Google Pay
 */

public class GooglePay implements IPayment {

    private final String TAG = getClass().getSimpleName();

    /**
     * Single shared instance, created under a class lock with a second null check so that
     * concurrent first calls build only one.
     */
    private static GooglePay sGooglePay;

    /**
     * Set by the setup callback; until setup succeeds, pay refuses and shows the unsupported
     * message, while mErrorMsg keeps the setup failure text.
     */
    private boolean mGooglePayOk;
    private String mErrorMsg;

    private String mSku;

    // The helper object
    private IabHelper mHelper;

    static final int PAY_REQUEST_CODE = 10001;

    // Google Play 支付类型, 创建订单和发货时带给服务器
    public static final int PAY_TYPE_GOOGLE = 10;

    private GooglePay(){}

    public static GooglePay getInstance(){
        if (sGooglePay == null){
            synchronized (GooglePay.class){
                if (sGooglePay == null){
                    sGooglePay = new GooglePay();
                }
            }
        }
        return sGooglePay;
    }

    @Override
    public void init(final Activity context) {
        // Setup completes asynchronously, so a pay call made right after init still sees
        // mGooglePayOk as false and fails.
        mHelper = new IabHelper(context);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    mGooglePayOk = false;
                    mErrorMsg = result.getMessage();
                    LogUtil.e(TAG, "google in-app billing init fail.reason = " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    return;
                }
                mGooglePayOk = true;
                LogUtil.i(TAG, "google in-app billing init successful...");
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                queryInventory(context);
                // Retries pending coin deliveries saved by OrderUtil.
                PayUtil.compensation(context, PAY_TYPE_GOOGLE);
            }
        });
    }

    /**
     * Every path reaches the pay listener: failures call notifyFail, while a successful purchase
     * calls notifySuccess before consumption and coin delivery have run, so later delivery errors
     * are not reported to it.
     */
    @Override
    public void pay(final Activity context, String sku, String params) {
        try {
            if (mGooglePayOk){
                LogUtil.i("start google in-app billing..");
                // launch the purchase UI flow; completion is reported to the listener below.
                mHelper.launchPurchaseFlow(context, sku
                        , IabHelper.ITEM_TYPE_INAPP
                        , new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                LogUtil.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                                // if we were disposed of in the meantime, quit.
                                if (mHelper == null){
                                    // The purchase finished after onDestroy, so the caller is told
                                    // it failed and nothing is consumed.
                                    notifyFail();
                                    return;
                                }

                                if (result.isFailure()) {
                                    notifyFail();
                                    // A user cancel is shown as such rather than as an error;
                                    // the pay listener gets onFail either way.
                                    if(result.getResponse() == IabHelper.ERROR_USER_CANCELLED){
                                        showToast(context, ResourceUtil.findStringByName(context, "pay_cancel"));
                                    }else{
                                        showToast(context, ResourceUtil.findStringByName(context, "pay_fail") + result.getMessage());
                                    }
                                    return;
                                }

                                // Success is reported as soon as Google returns the purchase;
                                // consumption and delivery follow asynchronously afterwards.
                                showToast(context, ResourceUtil.findStringByName(context, "pay_success"));
                                notifySuccess();

                                try {
                                    // Consuming lets the same item be bought again. If the helper
                                    // is busy with another async operation, the purchase stays
                                    // owned and queryInventory consumes it after the next
                                    // successful init.
                                    mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                           handleConsumeResult(context, purchase, result);
                                        }
                                    });
                                } catch (IabHelper.IabException e) {
                                    LogUtil.e(TAG, "Error consuming " + purchase.getSku() + ". Another async operation in progress.");
                                }


                            }
                        }
                        , params);
            }else {
                notifyFail();
                showToast(context, ResourceUtil.findStringByName(context, "not_support_google_pay"));
            }
        } catch (IabHelper.IabException e) {
            // launchPurchaseFlow itself threw, so no purchase flow was started and the caller gets
            // onFail.
            notifyFail();
            e.printStackTrace();
        }
    }

    /**
     * QueryInventory
     */
    private void queryInventory(final Context context){
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Is it a failure?
                    if (result.isFailure()) {
                        LogUtil.e(TAG, "Failed to query inventory: " + result );
                        return;
                    }

                  LogUtil.i(TAG, "Query inventory was successful.");
                    // Each purchase still owned at setup time was never consumed, so each one is
                    // consumed here and then delivered through handleConsumeResult, just like a
                    // fresh purchase.
                    List<Purchase> purchaseList = inventory.getAllPurchases();
                    if (purchaseList.size() == 0){
                        LogUtil.i(TAG, "no inventory need to consume..");
                    }

                    try {
                        // An IabException from consumeAsync ends the loop, and the remaining
                        // purchases stay owned until the next inventory query.
                        if (purchaseList.size()>0){
                            for (int i = 0; i < purchaseList.size(); i++) {
                                mHelper.consumeAsync(purchaseList.get(i), new IabHelper.OnConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        handleConsumeResult(context, purchase,result);
                                    }
                                });
                            }
                        }
                    } catch (IabHelper.IabException e) {
                        e.printStackTrace();
                    }

                }});
        } catch (IabHelper.IabException e) {
            LogUtil.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Runs once for each consumed purchase, whether it came from the purchase flow or from the
     * startup inventory sweep.
     */
    private void handleConsumeResult(Context context, Purchase purchase, IabResult result){
        // if we were disposed of in the meantime, quit.
        if (mHelper == null) return;

        if (result.isSuccess()) {
           LogUtil.i(TAG, purchase.getSku() + " Consumption successful.");
            try {
                String orderId = purchase.getOrderId();
                String resData = purchase.getOriginalJson();
                // The delivery payload is the Base64 text of the purchase's original JSON encoded
                // as UTF-8, then a dot, then the purchase signature, so the server receives
                // receipt and signature in one string.
                resData = Base64.encodeToString(resData.getBytes("UTF-8"), Base64.DEFAULT);
                resData = resData + "." + purchase.getSignature();
                // The order is saved before the server request, so a delivery that does not
                // complete remains stored for PayUtil.compensation on a later init.
                OrderUtil.save(context, orderId, resData);
                PayUtil.requestSendCoin(context, orderId, resData, PAY_TYPE_GOOGLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            LogUtil.e(TAG, "Error while consuming: " + purchase.getSku() + " ,result =" + result);
        }
    }


    /**
     * Called from the host activity's onActivityResult; the helper's return value only decides
     * whether the handled message is logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (mHelper == null)return;

        if (mHelper.handleActivityResult(requestCode, resultCode, data)){
            LogUtil.i(TAG, "onActivityResult handled by Google in-app billing");
        }
    }

    /**
     * After this, pending billing callbacks see mHelper as null and stop without consuming or
     * delivering.
     */
    public void onDestroy(){
        LogUtil.i(TAG, "Destroying helper.");
        if (mHelper != null){
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * showToast
     * @param activity
     * @param message
     */
    private void showToast(final Activity activity, final String message){
        // Posts to the UI thread so the billing callbacks can show toasts from whatever thread
        // they run on; every message, success included, is also logged at error level.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(activity, message);
                LogUtil.e(message);
            }
        });
    }

    /**
     * Both notify methods report through the static pay listener held in ListenerContainer; when
     * it is null, the outcome is only logged.
     */
    private void notifySuccess(){
        if (ListenerContainer.sOnPayListenter != null){
            ListenerContainer.sOnPayListenter.onSuccess();
        }else{
           Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
        }
    }

    private void notifyFail(){
        if (ListenerContainer.sOnPayListenter != null){
            ListenerContainer.sOnPayListenter.onFail();
        }else{
            Log.e("yoyo", "ListenerContainer.sOnPayListenter == null");
        }
    }
}
