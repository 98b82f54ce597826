package app.text.clipboard.professionalcopy.billing;

import android.util.Log;

import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the details of the given products, all of one product type, and passes the answer to
 * the callback. Empty ids are left out; with no id left nothing is queried.
 */
public class ProductQueryTask implements Runnable {

  public final BillingManager billingManager;
  public final List<String> productIds;
  public final String productType;
  public final PurchaseQueryCallback callback;

  public ProductQueryTask(BillingManager billingManager, List<String> productIds,
      String productType, PurchaseQueryCallback callback) {
    this.billingManager = billingManager;
    this.productIds = new ArrayList<>(productIds);
    this.productType = productType;
    this.callback = callback;
  }

  @Override
  public void run() {
    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
    for (String productId : productIds) {
      if (productId != null && !productId.isEmpty()) {
        productList.add(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(productType)
            .build());
      }
    }
    if (productList.isEmpty()) {
      Log.d("BillingManager", "No products to query");
      return;
    }
    billingManager.billingClient.queryProductDetailsAsync(
        QueryProductDetailsParams.newBuilder().setProductList(productList).build(), callback);
  }
}
