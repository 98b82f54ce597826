package app.text.clipboard.professionalcopy.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the purchases the user owns, in-app products first and subscriptions second, and hands
 * the combined list to the manager's listener. Billing answers arrive on the main thread, so the
 * listener is called there. When both queries fail the listener is not called.
 */
public class PurchaseQueryRunnable implements Runnable {

  public final BillingManager billingManager;

  public PurchaseQueryRunnable(BillingManager billingManager) {
    this.billingManager = billingManager;
  }

  @Override
  public void run() {
    billingManager.billingClient.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
        new InAppPurchasesListener());
  }

  /** Keeps the in-app purchases, then asks for the subscriptions. */
  class InAppPurchasesListener implements PurchasesResponseListener {

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
      final List<Purchase> combined = new ArrayList<>();
      final boolean inAppOk = billingResult.getResponseCode() == BillingResponseCode.OK;
      if (inAppOk) {
        combined.addAll(purchases);
      } else {
        Log.w("BillingManager", "Querying in-app purchases failed: " + billingResult);
      }
      billingManager.billingClient.queryPurchasesAsync(
          QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
          new SubscriptionsListener(combined, inAppOk));
    }
  }

  /** Adds the subscriptions and delivers the combined list. */
  class SubscriptionsListener implements PurchasesResponseListener {

    final List<Purchase> combined;
    final boolean inAppOk;

    SubscriptionsListener(List<Purchase> combined, boolean inAppOk) {
      this.combined = combined;
      this.inAppOk = inAppOk;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
      boolean subsOk = billingResult.getResponseCode() == BillingResponseCode.OK;
      if (subsOk) {
        combined.addAll(purchases);
      } else {
        Log.w("BillingManager", "Querying subscriptions failed: " + billingResult);
      }
      if (!inAppOk && !subsOk) {
        return;
      }
      billingManager.acknowledgePurchases(combined);
      billingManager.purchaseUpdateListener.onPurchasesUpdated(combined);
    }
  }
}
