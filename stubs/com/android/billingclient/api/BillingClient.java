/*
 * Stand-in for Google Play Billing (com.android.billingclient): the Play store cannot be reached
 * here, so this client talks to a small in-memory store instead. By default that store is
 * reachable but empty and answers UNPAID: startConnection succeeds, product and purchase queries
 * find nothing, and launchBillingFlow answers ITEM_UNAVAILABLE. Only a test can fill the store or
 * complete a purchase, through the static BillingClient.TestStore hook; app code never calls it.
 *
 * Callbacks: every listener is called asynchronously on the main Looper (posted with
 * new Handler(Looper.getMainLooper()).post), never from inside the call that asked for it.
 * Under Robolectric a test idles the main Looper to receive them. launchBillingFlow returns its
 * BillingResult directly; errors it returns are not also sent to the PurchasesUpdatedListener.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class BillingClient {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** True once a connection was set up and until endConnection. */
    public boolean isReady() {
        return state == CONNECTED;
    }

    /**
     * Connects to the store and reports the outcome on the main Looper: OK unless a test set
     * another setup response code. A client that was ended reports SERVICE_DISCONNECTED.
     */
    public void startConnection(final BillingClientStateListener listener) {
        if (state == CLOSED) {
            final BillingResult closed = result(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Client was already closed and can't be reused.");
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(closed);
                }
            });
            return;
        }
        if (state != CONNECTED) {
            state = CONNECTING;
        }
        final int setupCode = TestStore.setupResponseCode();
        post(new Runnable() {
            @Override
            public void run() {
                if (state == CLOSED) {
                    // endConnection came first: the connection is gone, nobody is told.
                    return;
                }
                state = setupCode == BillingResponseCode.OK ? CONNECTED : DISCONNECTED;
                listener.onBillingSetupFinished(result(setupCode,
                        setupCode == BillingResponseCode.OK ? "" : "Billing setup failed."));
            }
        });
    }

    /** Closes the connection for good; this client cannot be connected again. */
    public void endConnection() {
        state = CLOSED;
    }

    /**
     * Answers with the store's products whose id and type match an entry of the query, in the
     * query's order. The list is empty when nothing matches; it is never null.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            final ProductDetailsResponseListener listener) {
        final BillingResult billingResult;
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        if (!isReady()) {
            billingResult = disconnected();
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            for (QueryProductDetailsParams.Product wanted : params.productList()) {
                ProductDetails product = TestStore.findProduct(wanted.productId(),
                        wanted.productType());
                if (product != null && !found.contains(product)) {
                    found.add(product);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(billingResult, Collections.unmodifiableList(found));
            }
        });
    }

    /**
     * Answers with the purchases the user owns (purchased or pending) of the asked product type.
     * The list is empty when there are none; it is never null.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params,
            final PurchasesResponseListener listener) {
        final BillingResult billingResult;
        final List<Purchase> found = new ArrayList<Purchase>();
        if (!isReady()) {
            billingResult = disconnected();
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            for (Purchase purchase : TestStore.getOwnedPurchases()) {
                if (purchase.productType().equals(params.productType())) {
                    found.add(purchase);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(billingResult, Collections.unmodifiableList(found));
            }
        });
    }

    /**
     * Opens the purchase screen for the first product of the params. Returns OK when the flow
     * started; its outcome reaches the PurchasesUpdatedListener only when a test completes or
     * cancels it through TestStore. Otherwise returns, without starting anything:
     * SERVICE_DISCONNECTED when not connected, DEVELOPER_ERROR for no product or an unknown
     * subscription offer token, ITEM_UNAVAILABLE for a product the store does not sell, and
     * ITEM_ALREADY_OWNED for a product the user already owns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        if (params.productDetailsParamsList().isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product to buy.");
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList().get(0);
        ProductDetails product = TestStore.findProduct(item.productDetails().getProductId(),
                item.productDetails().getProductType());
        if (product == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE,
                    "The item you requested is not available for purchase.");
        }
        if (ProductType.SUBS.equals(product.getProductType())
                && !hasOffer(product, item.offerToken())) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Invalid offer token.");
        }
        if (TestStore.findOwned(product.getProductId()) != null) {
            return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        }
        TestStore.startFlow(this, product);
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Marks an owned, purchased item as acknowledged. Answers ITEM_NOT_OWNED for an unknown token
     * and DEVELOPER_ERROR for a purchase that is still pending.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        final BillingResult billingResult;
        if (!isReady()) {
            billingResult = disconnected();
        } else {
            billingResult = TestStore.acknowledge(params.getPurchaseToken());
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    private static boolean hasOffer(ProductDetails product, String offerToken) {
        for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(offerToken)) {
                return true;
            }
        }
        return false;
    }

    private void deliverPurchases(final BillingResult billingResult, final List<Purchase> purchases) {
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
            }
        });
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(debugMessage)
                .build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        /**
         * Throws IllegalArgumentException without a context or a PurchasesUpdatedListener, or when
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException(
                        "Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {

        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {

        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /**
     * Test hook: the in-memory store behind every BillingClient. It starts empty (no products,
     * no purchases, setup answers OK). Only tests call these methods; call reset() between tests.
     */
    public static final class TestStore {

        private static final List<ProductDetails> products = new ArrayList<ProductDetails>();
        private static final List<Purchase> owned = new ArrayList<Purchase>();
        private static int setupResponseCode = BillingResponseCode.OK;
        private static int purchaseCounter;
        private static BillingClient flowClient;
        private static ProductDetails flowProduct;
        private static long flowStartTime;

        private TestStore() {
        }

        /** Empties the store again: no products, no purchases, no open flow, setup answers OK. */
        public static synchronized void reset() {
            products.clear();
            owned.clear();
            setupResponseCode = BillingResponseCode.OK;
            purchaseCounter = 0;
            clearFlow();
        }

        /** The response code later startConnection calls report, e.g. BILLING_UNAVAILABLE. */
        public static synchronized void setSetupResponseCode(int responseCode) {
            setupResponseCode = responseCode;
        }

        /** Puts an in-app product on sale; one with the same id and type is replaced. */
        public static synchronized ProductDetails addInAppProduct(String productId, String name,
                String formattedPrice) {
            ProductDetails product = new ProductDetails(productId, ProductType.INAPP, name,
                    new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice), null);
            putProduct(product);
            return product;
        }

        /**
         * Puts a subscription on sale with one offer of one pricing phase; one with the same id
         * and type is replaced.
         */
        public static synchronized ProductDetails addSubscriptionProduct(String productId,
                String name, String offerToken, String formattedPrice) {
            List<ProductDetails.PricingPhase> phases = new ArrayList<ProductDetails.PricingPhase>();
            phases.add(new ProductDetails.PricingPhase(formattedPrice));
            List<ProductDetails.SubscriptionOfferDetails> offers =
                    new ArrayList<ProductDetails.SubscriptionOfferDetails>();
            offers.add(new ProductDetails.SubscriptionOfferDetails(offerToken,
                    new ProductDetails.PricingPhases(phases)));
            ProductDetails product = new ProductDetails(productId, ProductType.SUBS, name, null,
                    offers);
            putProduct(product);
            return product;
        }

        /**
         * Records a purchase the user already owns, as if bought earlier; queryPurchasesAsync
         * reports it. purchaseState is a Purchase.PurchaseState value.
         */
        public static synchronized Purchase addOwnedPurchase(String productId, String productType,
                int purchaseState, boolean acknowledged) {
            Purchase purchase = newPurchase(productId, productType, purchaseState, acknowledged,
                    System.currentTimeMillis());
            owned.add(purchase);
            return purchase;
        }

        /** True while a launchBillingFlow that answered OK waits for completion or cancellation. */
        public static synchronized boolean hasOpenFlow() {
            return flowClient != null;
        }

        /**
         * Finishes the open billing flow with a purchase: the product becomes owned (PURCHASED,
         * not acknowledged, purchase time after the flow's launch) and the launching client's
         * PurchasesUpdatedListener gets OK with that purchase on the main Looper.
         * Throws IllegalStateException when no flow is open.
         */
        public static synchronized Purchase completeTestPurchase() {
            if (flowClient == null) {
                throw new IllegalStateException("No billing flow was launched.");
            }
            long time = Math.max(System.currentTimeMillis(), flowStartTime + 1);
            Purchase purchase = newPurchase(flowProduct.getProductId(),
                    flowProduct.getProductType(), Purchase.PurchaseState.PURCHASED, false, time);
            owned.add(purchase);
            BillingClient client = flowClient;
            clearFlow();
            List<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
            client.deliverPurchases(result(BillingResponseCode.OK, ""),
                    Collections.unmodifiableList(purchases));
            return purchase;
        }

        /**
         * Ends the open billing flow as if the user backed out: the launching client's
         * PurchasesUpdatedListener gets USER_CANCELED and a null list on the main Looper.
         * Throws IllegalStateException when no flow is open.
         */
        public static synchronized void cancelTestPurchase() {
            if (flowClient == null) {
                throw new IllegalStateException("No billing flow was launched.");
            }
            BillingClient client = flowClient;
            clearFlow();
            client.deliverPurchases(result(BillingResponseCode.USER_CANCELED, "User canceled."),
                    null);
        }

        /** Everything the user owns now, in the order it was bought. */
        public static synchronized List<Purchase> getOwnedPurchases() {
            return Collections.unmodifiableList(new ArrayList<Purchase>(owned));
        }

        static synchronized int setupResponseCode() {
            return setupResponseCode;
        }

        static synchronized ProductDetails findProduct(String productId, String productType) {
            for (ProductDetails product : products) {
                if (product.getProductId().equals(productId)
                        && product.getProductType().equals(productType)) {
                    return product;
                }
            }
            return null;
        }

        static synchronized Purchase findOwned(String productId) {
            for (Purchase purchase : owned) {
                if (purchase.getProducts().contains(productId)) {
                    return purchase;
                }
            }
            return null;
        }

        static synchronized void startFlow(BillingClient client, ProductDetails product) {
            flowClient = client;
            flowProduct = product;
            flowStartTime = System.currentTimeMillis();
        }

        static synchronized BillingResult acknowledge(String purchaseToken) {
            for (int i = 0; i < owned.size(); i++) {
                Purchase purchase = owned.get(i);
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        return result(BillingResponseCode.DEVELOPER_ERROR,
                                "Only purchased items can be acknowledged.");
                    }
                    owned.set(i, purchase.acknowledge());
                    return result(BillingResponseCode.OK, "");
                }
            }
            return result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }

        private static void putProduct(ProductDetails product) {
            ProductDetails old = findProduct(product.getProductId(), product.getProductType());
            if (old != null) {
                products.remove(old);
            }
            products.add(product);
        }

        private static Purchase newPurchase(String productId, String productType,
                int purchaseState, boolean acknowledged, long purchaseTime) {
            purchaseCounter++;
            List<String> ids = new ArrayList<String>();
            ids.add(productId);
            return new Purchase(ids, productType, purchaseState, acknowledged,
                    "test-token-" + purchaseCounter + "-" + productId,
                    String.format(Locale.ROOT, "GPA.0000-0000-0000-%05d", purchaseCounter),
                    purchaseTime);
        }

        private static void clearFlow() {
            flowClient = null;
            flowProduct = null;
            flowStartTime = 0L;
        }
    }
}
