/*
 * Sets up billing for the activities that extend it and reports whether the user holds a purchase
 * through the abstract updatePurchaseStatus hook. onCreate seeds that status from the stored
 * adRemoved flag, and onResume queries purchases once setup has reported OK.
 * launchBillingFlowForProduct records the launch time before it starts the flow, connecting first
 * if needed. onPurchasesUpdated counts completed purchases, collects their product ids, and uses
 * that launch time to tell new purchases from old ones. onDestroy ends the billing connection.
 */
package app.text.clipboard.professionalcopy.billing;

import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.util.ArrayUtils;

import copy.text.clipboard.professionalcopy.billing.PurchaseActivity;
import copy.text.clipboard.staticads.general.AdConfig2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.text.clipboard.professionalcopy.RemoteConfigActivity;
import app.text.clipboard.professionalcopy.Utils;

/**
 * Base activity which will automatically set up in-app billing. Subclasses should call {@link
 * #startPurchaseActivity()} to start up the buy pro flow.
 *
 * <p>Subclasses must implement {@link #updatePurchaseStatus(boolean)}.
 */
public abstract class InAppPurchaseActivity
    extends RemoteConfigActivity
    implements BillingManager.PurchaseUpdateListener {

  /**
   * Set only to true in onPurchasesUpdated and never back to false there, so once any completed
   * purchase is seen the hook keeps receiving true.
   */
  public boolean purchaseUpdateStatus = false;
  /**
   * Epoch milliseconds of the last billing flow launch; zero means no launch is pending, which
   * turns off the new-purchase check.
   */
  public long time = (long)DEFAULT_VALUE;
  public static final int DEFAULT_VALUE = 0;
  public BillingManager billingManager;
  /**
   * Product ids of completed purchases; never cleared here, so repeated updates append the same
   * ids again.
   */
  public List<String> list;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    list = new ArrayList<>(DEFAULT_VALUE);
    billingManager = new BillingManager(this, this);
    purchaseUpdateStatus = AdConfig2.adRemoved("adRemoved",false);
    // Subclasses get the stored state before any billing reply arrives.
    updatePurchaseStatus(AdConfig2.adRemoved("adRemoved",false));
  }

  @Override
  public void onResume() {
    super.onResume();
    BillingManager billingManager = this.billingManager;
    // Queries run only after setup reported OK; if the connection is not complete, the runnable is
    // handed to startConnection instead of being run at once.
    if (billingManager != null
            && billingManager.billingSetupResponseCode == BillingResponseCode.OK) {
      PurchaseQueryRunnable runnable = new PurchaseQueryRunnable(billingManager);
      if (billingManager.isBillingSetupComplete) {
        runnable.run();
      } else {
        billingManager.startConnection(runnable);
      }
    }
  }

  public void startPurchaseActivity() {
    // The purchase screen opens only when getBoolean returns true for the IN_APP_BILLING key;
    // otherwise the call does nothing.
    if(getBoolean("IN_APP_BILLING")) {
      Intent in = new Intent(this, PurchaseActivity.class);
      startActivity(in);
    }
  }

  /**
   * Hook for subclasses to update purchase status.
   *
   * @param purchaseStatus Current purchase status.
   */
  public abstract void updatePurchaseStatus(boolean purchaseStatus);

  @Override
  public void onDestroy() {
    BillingManager billingManager = this.billingManager;
    if (billingManager != null) {
      // Runs before super.onDestroy, while the manager is still in use.
      billingManager.billingClient.endConnection();
    }
    super.onDestroy();
  }

  public void launchBillingFlowForProduct(ProductDetails skuDetails) {
    // Compared with each purchase time on the next update: with time 1000, a purchase at 1500
    // counts as new, while one at 900 only sets the status.
    time = new Date().getTime();
    LaunchBillingFlowRunnable runnable = new LaunchBillingFlowRunnable(billingManager, skuDetails);
    // Unlike onResume, there is no null check here, so callers must wait until onCreate has run.
    if (billingManager.isBillingSetupComplete) {
      runnable.run();
    } else {
      billingManager.startConnection(runnable);
    }
  }

  @Override
  public boolean onPurchasesUpdated(List<Purchase> purchases) {
    // subscription names
    String[] products = new String[]{
            "lifetime_subscription",
    "monthly_subscription",
    "yearly_subscription"};

    boolean isNewPurchase = false;

    // An empty list leaves the status unchanged and returns false, but still resets time and calls
    // the hook.
    for (Purchase purchase : purchases) {

      // only completed purchases grant access; pending ones arrive again once they complete
      if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
        continue;
      }

      // check lifetime in apps; the result is not used
      if (!ArrayUtils.contains(products, purchase.getProducts().get(0))) {
        String productId = purchase.getProducts().get(0);
        if (productId != null) {
          productId.startsWith("lifetime_");
        }
      }

      purchaseUpdateStatus = true;
      list.add(purchase.getProducts().get(0));

      // purchase made after the billing flow was launched
      if(time>0 && purchase.getPurchaseTime()>time){
        Utils.logEvent(getApplication(), "SUBSCRIBE", purchase.getProducts().get(0));
        isNewPurchase = true;
      }
    }
    // Reset after every update, so only the first update after a launch can report a new purchase.
    time = (long)DEFAULT_VALUE;
    updatePurchaseStatus(purchaseUpdateStatus);
    return isNewPurchase;
  }

  public interface OnBooleanChange {
    void onChange(boolean result);
  }

    public interface OnBooleanResult {

        void onResult(boolean result);
    }

}
