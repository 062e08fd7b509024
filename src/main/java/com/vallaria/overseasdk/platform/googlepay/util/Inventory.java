/*
 * Collects the purchases an inventory query adds, in the service's order; getAllPurchases returns
 * a new list each time.
 */
package com.vallaria.overseasdk.platform.googlepay.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询到的已拥有(未消耗)的商品
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
