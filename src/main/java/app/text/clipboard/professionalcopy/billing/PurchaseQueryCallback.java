package app.text.clipboard.professionalcopy.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import copy.text.clipboard.professionalcopy.billing.PurchaseActivity;

import java.util.List;

/**
 * Forwards a product details answer to the purchase screen's listener, unless the screen is
 * finishing or already destroyed by the time the answer arrives.
 */
public class PurchaseQueryCallback implements ProductDetailsResponseListener {

  public final PurchaseActivity activity;
  public final ProductDetailsResponseListener listener;

  public PurchaseQueryCallback(PurchaseActivity activity, ProductDetailsResponseListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public void onProductDetailsResponse(BillingResult billingResult,
      List<ProductDetails> productDetailsList) {
    if (activity.isFinishing() || activity.isDestroyed()) {
      return;
    }
    listener.onProductDetailsResponse(billingResult, productDetailsList);
  }
}
