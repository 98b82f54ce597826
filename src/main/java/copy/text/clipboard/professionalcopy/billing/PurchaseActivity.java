/*
 * Runs the premium upgrade screen, which offers a lifetime one-time product and monthly and yearly
 * subscriptions. onCreate inflates the layout, and setUpUi disables the three buttons, connects
 * the billing manager and, once connected, queries product details. ProductDetailsResponseHandler
 * writes each price into a button label and stores the ProductDetails in that button's tag; the
 * click handlers read the tag to start a purchase. A progress dialog is shown through the shared
 * handler while the query runs and is cancelled by the response. onPurchasesUpdated leaves the
 * screen when the base class reports an upgrade and otherwise queries in-app details for the owned
 * products.
 */
package copy.text.clipboard.professionalcopy.billing;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import copy.text.clipboard.professionalcopy.R;

import java.util.ArrayList;
import java.util.List;

import app.text.clipboard.professionalcopy.Utils;
import app.text.clipboard.professionalcopy.billing.ProductQueryTask;
import app.text.clipboard.professionalcopy.billing.PurchaseQueryCallback;
import app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity;
import app.text.clipboard.professionalcopy.preference.ExpandableCardView;

public class PurchaseActivity
        extends InAppPurchaseActivity
        implements ExpandableCardView.OnExpandListener
{
    public static final int DEFAULT_VALUE2 = 0;
    public class FinishClickListener
            implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            PurchaseActivity.this.finish();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so posted work such as the
     * loading dialog runs on the UI thread.
     */
    public Handler
            handler =
            new Handler();

    /**
     * Assigned by the ProgressDialog runnable and cancelled by the product details response. It
     * stays null until that runnable has run.
     */
    public android.app.ProgressDialog
            progressDialog;

    /**
     * The card that was expanded last; onExpandChanged collapses it when another card opens.
     */
    public ExpandableCardView
            expandableCardView;
    public Button
            premiumUpgradeLifetimeBtn;
    public Button
            premiumUpgradeMonthlyBtn;
    public Button
            premiumUpgradeAnnuallyBtn;
    public LinearLayout
            purchaseCard;
    public View
            view;
    /**
     * Read by the billing connection callback in setUpUi. While it is null, connecting triggers a
     * product query.
     */
    public ProductDetails
        productDetails =
        null;


    @Override
    public boolean onPurchasesUpdated(List<Purchase> purchases)
    {
        // A true result from the base class means the purchases upgraded the app, so the screen
        // closes. Any other result refreshes the in-app product data instead.
        if(super.onPurchasesUpdated(purchases))
        {
            // purchase has completed successfully and app was upgraded, activity should be exited now
            Log.d("universal_copy", "App was upgraded - finish activity");
            Toast.makeText(getApplicationContext(), R.string.purchase_confirmation_toast, Toast.LENGTH_SHORT).show();
            // no further action required, so exit the activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // finishAfterTransition exists only from API 21, hence the version check with a
                // plain finish() below it.
                finishAfterTransition();
            }
            else
            {
                finish();
            }
            return true;
        }
        else
        {
            // set up product details response
            final PurchaseActivity.ProductDetailsResponseHandler
                responseListener =
                new PurchaseActivity.ProductDetailsResponseHandler();

            // Only the first product of each purchase is considered. Example: purchases A (inapp)
            // and B (subscription) give [A]. The UC_PLUS_SKU value is then appended if it is
            // missing and purchaseUpdateStatus is false, giving [A, that sku].
            final List<String>
                    skuList =
                    new ArrayList<String>();

            // collect the products of in-app purchases
            for (final Purchase purchase: purchases)
            {
                if("inapp".equals(Utils.getProductType(purchase.getProducts().get(0))))
                {
                    skuList.add(purchase.getProducts().get(0));
                }
            }

            final String
                    ucPlusSku =
                    getFirebaseRemoteConfig().getString("UC_PLUS_SKU");
            if ((!skuList.contains(getFirebaseRemoteConfig().getString("UC_PLUS_SKU")) && !this.purchaseUpdateStatus))
            {
                skuList.add(ucPlusSku);
            }

            final ProductQueryTask
                    productQueryTask =
                    new ProductQueryTask(this.billingManager, skuList, "inapp", new PurchaseQueryCallback(this, responseListener));
            // Runs the query at once when billing is connected. Otherwise the task goes to
            // startConnection, the same pattern setUpUi uses to run work after connecting.
            if (this.billingManager.isBillingSetupComplete)
            {
                productQueryTask.run();
            }
            else
            {
                Log.e("BillingManager", "done6");
                this.billingManager.startConnection(productQueryTask);
            }
            return false;
        }
    }
    
    @Override
    public void updatePurchaseStatus(final boolean enableFreeTrial)
    {
        
    }

    @Override
    public void onExpandChanged(ExpandableCardView expandedCardView)
    {
        // Collapses the previously remembered card if it is still expanded, then remembers the new
        // one, so only the newest card stays open.
        if (
                this.expandableCardView != null &&
                        this.expandableCardView.expanded)
        {
            this.expandableCardView.setExpanded(false, true);
        }
        this.expandableCardView = expandedCardView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.preminum_upgrade_main);
        // setUpUi must follow setContentView because it looks up the buttons in the inflated
        // layout.
        setUpUi();
    }

    private void setUpUi() {
        // Each click reads the ProductDetails that the response handler stored in the button's
        // tag. Before details arrive the tag is null and a tap does nothing.
        premiumUpgradeLifetimeBtn = (Button)findViewById(R.id.premium_upgrade_lifetime_btn);
        premiumUpgradeLifetimeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ProductDetails productDetails = (ProductDetails) premiumUpgradeLifetimeBtn.getTag();
                if (productDetails != null) {
                    launchBillingFlowForProduct(productDetails);
                }
            }});

        premiumUpgradeMonthlyBtn = (Button)findViewById(R.id.premium_upgrade_monthly_btn);
        premiumUpgradeMonthlyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ProductDetails productDetails = (ProductDetails) premiumUpgradeMonthlyBtn.getTag();
                if (productDetails != null) {
                    launchBillingFlowForProduct(productDetails);
                }
            }});

        premiumUpgradeAnnuallyBtn = (Button)findViewById(R.id.premium_upgrade_annually_btn);
        premiumUpgradeAnnuallyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ProductDetails productDetails = (ProductDetails) premiumUpgradeAnnuallyBtn.getTag();
                if (productDetails != null) {
                    launchBillingFlowForProduct(productDetails);
                }
            }});

        // The buttons stay disabled until the response handler enables the ones whose details came
        // back.
        premiumUpgradeButtonEnable(false);

        // Product details are queried only after the billing client connects, and only while
        // productDetails is null.
        billingManager.startConnection(new Runnable() {
            @Override
            public void run() {
                if (productDetails == null) {
                    getProductDetail();
                }
            }
        });
    }
    /**
     * A subscription is bought through its first offer's token, while a one-time product takes an
     * empty token. The flow covers a single product and is launched on the given activity.
     */
    public void launchBillingFlow(final Activity activity, final ProductDetails product) {
        String offerToken = product.getProductType().equals(BillingClient.ProductType.SUBS) ?
                product.getSubscriptionOfferDetails().get(0).getOfferToken()  : "";
        final ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product)
                        .setOfferToken(offerToken).build());
        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParams).build();
        billingManager.billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * We fetch product details from billing library
     */
    public void getProductDetail() {
        // Posted rather than shown directly, so the loading dialog appears on a later pass of the
        // main loop.
        handler.post(new PurchaseActivity.ProgressDialog());
        if (billingManager.billingClient == null && billingManager.isBillingSetupComplete) {
            Log.e("Billing_Library", "getProductDetail_null");
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder lifetimeBuilder = QueryProductDetailsParams.Product.newBuilder();
        // Two separate async queries are issued, each with its own handler: the lifetime product
        // as INAPP, then the monthly and yearly products together as SUBS. The response handler
        // therefore runs once per query.
        lifetimeBuilder.setProductId("lifetime_subscription").setProductType(BillingClient.ProductType.INAPP);
        productList.add(lifetimeBuilder.build());
        billingManager.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(
                productList).build(), new ProductDetailsResponseHandler());

        // get subscription details
        productList.clear();
        QueryProductDetailsParams.Product.Builder monthlyBuilder = QueryProductDetailsParams.Product.newBuilder();
        monthlyBuilder.setProductId("monthly_subscription").setProductType(BillingClient.ProductType.SUBS);
        productList.add(monthlyBuilder.build());
        QueryProductDetailsParams.Product.Builder yearlyBuilder = QueryProductDetailsParams.Product.newBuilder();
        yearlyBuilder.setProductId("yearly_subscription").setProductType(BillingClient.ProductType.SUBS);
        productList.add(yearlyBuilder.build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
                productList).build();
        billingManager.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseHandler());
    }

    class ProductDetailsResponseHandler implements ProductDetailsResponseListener
    {
        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
            // runOnUiThread keeps all view changes on the main thread, whichever thread delivers
            // the callback.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK) {
                        for (ProductDetails productDetails : list) {
                            String productId = productDetails.getProductId().toString();
                            String productPrice;
                            // A subscription takes its price from the first pricing phase of its
                            // first offer, a one-time product from its one-time offer. Example: a
                            // monthly product whose first phase formats as P gets the label "P per
                            // Month".
                            if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                                // use 1st pricing phase for subscription
                                ProductDetails.PricingPhase pricingPhase =
                                        productDetails.getSubscriptionOfferDetails().get(0)
                                                .getPricingPhases().getPricingPhaseList().get(0);
                                productPrice = pricingPhase.getFormattedPrice();
                            } else {
                                ProductDetails.OneTimePurchaseOfferDetails offerDetail =
                                        productDetails.getOneTimePurchaseOfferDetails();
                                productPrice = offerDetail.getFormattedPrice();
                            }

                            if ("lifetime_subscription".equals(productId)) {
                                Log.e("morganpurches", "morgan"+productDetails);
                                // Only the lifetime button is made visible. The monthly and yearly
                                // buttons receive label, tag and enabled state but are set GONE.
                                premiumUpgradeLifetimeBtn.setVisibility(View.VISIBLE);
                                premiumUpgradeLifetimeBtn.setEnabled(true);
                                premiumUpgradeLifetimeBtn.setText(productPrice+" for LifeTime");
                                premiumUpgradeLifetimeBtn.setTag(productDetails);
                            } else if ("monthly_subscription".equals(productId)) {

                                Log.e("morganpurches", "morganmorgan");
                                premiumUpgradeMonthlyBtn.setVisibility(View.GONE);
                                premiumUpgradeMonthlyBtn.setEnabled(true);
                                premiumUpgradeMonthlyBtn.setText(productPrice+" per Month");
                                premiumUpgradeMonthlyBtn.setTag(productDetails);
                            } else if ("yearly_subscription".equals(productId)) {
                                Log.e("morganpurches", "calllx");
                                premiumUpgradeAnnuallyBtn.setVisibility(View.GONE);
                                premiumUpgradeAnnuallyBtn.setEnabled(true);
                                premiumUpgradeAnnuallyBtn.setText(productPrice+" per Year");
                                premiumUpgradeAnnuallyBtn.setTag(productDetails);
                            }
                        }

                        // An OK response with no products shows an error toast and leaves the
                        // screen after 500 ms.
                        if (list.isEmpty()) {
                            Runnable showErrorAndLeave = new Runnable() {
                                public void run() {
                                    Toast.makeText(PurchaseActivity.this, R.string.premium_upgrade_error_msg, Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            };
                            new Handler().postDelayed(showErrorAndLeave, 500);
                        }
                    }
                    // Runs for every response, OK or not, so a failed query also removes the
                    // loading dialog while the buttons stay disabled.
                    try {
                        Log.e("Billing_Library :", String.valueOf(list.size()));
                        progressDialog.cancel();
                    } catch (Exception e) {}
                }
            });
        }
    }

    /**
     * Runnable posted by getProductDetail. It shows an indeterminate loading dialog that the user
     * cannot cancel and stores it in progressDialog so the response handler can close it.
     */
    class ProgressDialog implements Runnable
    {
        ProgressDialog()
        {

        }
        @Override
        public void run()
        {
            progressDialog =
                    android.app.ProgressDialog.show(
                            PurchaseActivity.this,
                            null,
                            getString(R.string.premium_upgrade_loading_info),
                            true,
                            false);
        }
    }

    /**
     * Switches all three purchase buttons at once. setUpUi calls it with false before any price is
     * known.
     */
    public void premiumUpgradeButtonEnable(boolean status) {
        findViewById(R.id.premium_upgrade_lifetime_btn).setEnabled(status);
        findViewById(R.id.premium_upgrade_monthly_btn).setEnabled(status);
        findViewById(R.id.premium_upgrade_annually_btn).setEnabled(status);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Applies the fade animations to the transition that follows the pause.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
