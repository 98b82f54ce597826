/*
 * Stand-in for Google Play Billing (com.android.billingclient): the Play store cannot be reached
 * here, so this project ships its own small version of the classes the app calls. This listener
 * hears how BillingClient.startConnection went.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
