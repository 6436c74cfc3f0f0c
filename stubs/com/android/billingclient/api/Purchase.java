// Stand-in for Play Billing's Purchase: a product bought in the in-memory store.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productType;
    private final List<String> products;
    private final String purchaseToken;
    /**
     * These two fields change in place here; a Play Billing Purchase is read from fixed JSON.
     */
    int purchaseState;
    boolean acknowledged;

    Purchase(String productId, String productType, int purchaseState, String purchaseToken) {
        this.products = List.of(productId);
        this.productType = productType;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
