/*
 * Stand-in for Google Play Billing (com.android.billingclient): the Play store cannot be reached
 * here, so this project ships its own small version of the classes the app calls. This listener
 * receives the answer to BillingClient.queryPurchasesAsync; the list is never null.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
