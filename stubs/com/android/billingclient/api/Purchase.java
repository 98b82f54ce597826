/*
 * Stand-in for Google Play Billing (com.android.billingclient): the Play store cannot be reached
 * here, so nothing is ever bought. A Purchase only exists when a test made one through
 * BillingClient.TestStore; the app never sees one otherwise.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    private final List<String> products;
    private final String productType;
    private final int purchaseState;
    private final boolean acknowledged;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;

    Purchase(List<String> products, String productType, int purchaseState, boolean acknowledged,
            String purchaseToken, String orderId, long purchaseTime) {
        this.products = Collections.unmodifiableList(products);
        this.productType = productType;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    /** The same purchase with the acknowledged flag set. */
    Purchase acknowledge() {
        return new Purchase(products, productType, purchaseState, true, purchaseToken, orderId,
                purchaseTime);
    }

    /** Type of the bought product; kept for filtering, not part of the app-facing API. */
    String productType() {
        return productType;
    }

    public List<String> getProducts() {
        return products;
    }

    /** One of the {@link PurchaseState} values. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase{products=" + products + ", purchaseState=" + purchaseState
                + ", acknowledged=" + acknowledged + ", orderId=" + orderId + "}";
    }

    public static final class PurchaseState {

        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
