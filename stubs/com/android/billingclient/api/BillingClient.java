// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing, not served here): a store
// service with no store behind it. It connects, but holds no product and no purchase unless a test's own call puts one
// there, and it cannot show a purchase flow, so no purchase is ever completed. Only the members the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    // What the store holds: empty unless a test's own call fills it.
    private static final List<ProductDetails> storeProducts = new ArrayList<>();
    private static final List<Purchase> storePurchases = new ArrayList<>();
    private static final List<String> storePurchaseTypes = new ArrayList<>();

    /** Test hook: puts a product listing in the store. */
    public static synchronized void addStoreProduct(ProductDetails product) {
        storeProducts.add(product);
    }

    /** Test hook: puts a purchase of the given product type in the store. */
    public static synchronized void addStorePurchase(String productType, Purchase purchase) {
        storePurchaseTypes.add(productType);
        storePurchases.add(purchase);
    }

    /** Test hook: empties the store. */
    public static synchronized void clearStore() {
        storeProducts.clear();
        storePurchases.clear();
        storePurchaseTypes.clear();
    }

    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product wanted : params.getProductList()) {
                for (ProductDetails product : storeProducts) {
                    if (product.getProductId().equals(wanted.getProductId())
                            && product.getProductType().equals(wanted.getProductType())) {
                        found.add(product);
                    }
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (int i = 0; i < storePurchases.size(); i++) {
                if (storePurchaseTypes.get(i).equals(params.getProductType())) {
                    found.add(storePurchases.get(i));
                }
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /** The store has no purchase screen to show: the flow does not start, nothing is bought and no update follows. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing unavailable");
    }
}
