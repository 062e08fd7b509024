/*
 * Contract for a payment channel: set up with init, buy a SKU with pay.
 */
package com.vallaria.support.commoninterface;

import android.app.Activity;

public interface IPayment {
    void init(Activity context);

    void pay(Activity context, String sku, String params);
}
