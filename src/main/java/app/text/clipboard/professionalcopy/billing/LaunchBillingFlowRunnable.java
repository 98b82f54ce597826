/*
 * Builds and starts a purchase flow for one product as a Runnable, so the caller can run it at
 * once or pass it to startConnection. run wraps the product details, plus the first offer token
 * for subscriptions, into BillingFlowParams. It then launches them on the manager's activity
 * through its billing client.
 */
package app.text.clipboard.professionalcopy.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.google.common.collect.ImmutableList;

public class LaunchBillingFlowRunnable implements Runnable {

  public final ProductDetails productDetails;
  public final BillingManager billingManager;

  public LaunchBillingFlowRunnable(BillingManager billingManager, ProductDetails productDetails) {

    this.billingManager = billingManager;
    this.productDetails = productDetails;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public void run() {
    Log.d("BillingManager",
        "Launching in-app purchase flow. Replace old SKU? " + (productDetails
            != null));
    // For products that are not subscriptions, the token keeps this initial value.
    String offerToken = "";
    if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
        // Only the first offer is used, so a subscription with several offers always buys the one
        // at index 0.
        offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
    }
    // A single-element list, so each flow buys exactly one product.
    ImmutableList productDetailsParamsList =
            ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                    // for a list of offers that are available to the user
                                    .setOfferToken(offerToken)
                                    .build());

    // Launch the billing flow
    BillingFlowParams billingFlowParams =
     BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

    billingManager.billingClient.launchBillingFlow(billingManager.activity,
        billingFlowParams);

  }
}
