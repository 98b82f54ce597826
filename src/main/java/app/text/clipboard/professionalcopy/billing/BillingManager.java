package app.text.clipboard.professionalcopy.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Owns the BillingClient of one activity. The constructor connects right away and, once the
 * connection is set up, queries the user's purchases, so the listener learns the purchase state
 * at start. Purchases made through a billing flow reach the listener as well.
 */
public class BillingManager {

  /** Response code until the first setup has finished; it is not OK. */
  private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

  public final Activity activity;
  public final PurchaseUpdateListener purchaseUpdateListener;
  public final BillingClient billingClient;
  public boolean isBillingSetupComplete = false;
  public int billingSetupResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

  public BillingManager(Activity activity, PurchaseUpdateListener listener) {
    this.activity = activity;
    this.purchaseUpdateListener = listener;
    billingClient = BillingClient.newBuilder(activity)
        .setListener(new PurchasesUpdatedHandler())
        .enablePendingPurchases()
        .build();
    startConnection(new PurchaseQueryRunnable(this));
  }

  /**
   * Runs onSuccess at once when the client is connected; otherwise connects and runs it once the
   * setup has finished with OK. A failed setup only records its response code.
   */
  public void startConnection(final Runnable onSuccess) {
    if (isBillingSetupComplete && billingClient.isReady()) {
      if (onSuccess != null) {
        onSuccess.run();
      }
      return;
    }
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        billingSetupResponseCode = billingResult.getResponseCode();
        isBillingSetupComplete = billingSetupResponseCode == BillingResponseCode.OK;
        if (isBillingSetupComplete) {
          if (onSuccess != null) {
            onSuccess.run();
          }
        } else {
          Log.w("BillingManager", "Billing setup failed: " + billingResult);
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        isBillingSetupComplete = false;
      }
    });
  }

  /**
   * Acknowledges every purchased, not yet acknowledged purchase; Play refunds purchases that stay
   * unacknowledged for three days.
   */
  void acknowledgePurchases(List<Purchase> purchases) {
    for (Purchase purchase : purchases) {
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
          && !purchase.isAcknowledged()) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();
        billingClient.acknowledgePurchase(params, new AcknowledgeLogger());
      }
    }
  }

  /**
   * Receives the purchases the user made through the app's activity.
   */
  public interface PurchaseUpdateListener {

    /** Returns true when the list holds a purchase made just now. */
    boolean onPurchasesUpdated(List<Purchase> purchases);
  }

  /** Outcome of a billing flow: an OK result hands the purchases on to the listener. */
  class PurchasesUpdatedHandler implements PurchasesUpdatedListener {

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
      int responseCode = billingResult.getResponseCode();
      if (responseCode == BillingResponseCode.OK && purchases != null) {
        acknowledgePurchases(purchases);
        purchaseUpdateListener.onPurchasesUpdated(purchases);
      } else if (responseCode == BillingResponseCode.USER_CANCELED) {
        Log.i("BillingManager", "Purchase flow canceled by the user");
      } else {
        Log.w("BillingManager", "Purchase flow ended with " + billingResult);
      }
    }
  }

  static class AcknowledgeLogger implements AcknowledgePurchaseResponseListener {

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
      if (billingResult.getResponseCode() != BillingResponseCode.OK) {
        Log.w("BillingManager", "Acknowledging a purchase failed: " + billingResult);
      }
    }
  }
}
