/*
 * Stand-in for Google Play Billing (com.android.billingclient): the Play store cannot be reached
 * here, so this project ships its own small version of the classes the app calls. This one lists
 * the product ids and types a product-details query asks for.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueryProductDetailsParams {

    private final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> productList() {
        return productList;
    }

    public static final class Builder {

        private List<Product> productList = Collections.emptyList();

        private Builder() {
        }

        /** The list is copied, so the caller may reuse or clear its own list afterwards. */
        public Builder setProductList(List<Product> productList) {
            this.productList = Collections.unmodifiableList(new ArrayList<Product>(productList));
            return this;
        }

        /** An empty list is accepted; such a query simply finds nothing. */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static final class Product {

        private final String productId;
        private final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String productId() {
            return productId;
        }

        String productType() {
            return productType;
        }

        public static final class Builder {

            private String productId;
            private String productType;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            /** Throws IllegalArgumentException when the id or the type is missing. */
            public Product build() {
                if (productId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (productType == null) {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                return new Product(productId, productType);
            }
        }
    }
}
