/*
 * Holds one store product listing as plain values, next to the ProductDetails they were read from.
 * Every field is set once by the constructor and never changes. Only the sku, the price and the
 * details have getters here.
 */
package com.android.billing.data;

import com.android.billingclient.api.ProductDetails;

/** One product listing as BillingStorage caches it: the store's details and the values read from them. */
public class SkuDetail {

    private final String sku;
    private final String type;
    private final String price;
    /**
     * The price in millionths of the currency unit, so a price of 2.99 is 2990000.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;
    private final ProductDetails productDetails;

    public SkuDetail(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode,
                     String title, String description, ProductDetails productDetails) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
        this.productDetails = productDetails;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }
}
