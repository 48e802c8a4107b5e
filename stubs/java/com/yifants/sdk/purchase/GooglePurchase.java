// Stand-in for the yifants SDK's GooglePurchase (com.yifants.sdk.purchase), which is not served:
// the record of one Google Play purchase that the purchase tracker verifies and reports.
package com.yifants.sdk.purchase;

public class GooglePurchase {
    private final String itemType;
    private final String productId;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;

    public GooglePurchase(String itemType, String productId, String price, long priceAmountMicros,
                          String priceCurrencyCode, String orderId, String purchaseToken, long purchaseTime) {
        this.itemType = itemType;
        this.productId = productId;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "GooglePurchase{itemType=" + itemType + ", productId=" + productId + ", price=" + price
                + ", priceAmountMicros=" + priceAmountMicros + ", priceCurrencyCode=" + priceCurrencyCode
                + ", orderId=" + orderId + ", purchaseToken=" + purchaseToken + ", purchaseTime=" + purchaseTime + "}";
    }
}
