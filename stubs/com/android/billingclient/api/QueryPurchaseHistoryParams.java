// Stand-in for Play Billing's parameters of the same name; newBuilder() hands out the parameters themselves to fill in.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    String productType;

    public static QueryPurchaseHistoryParams newBuilder() {
        return new QueryPurchaseHistoryParams();
    }

    public QueryPurchaseHistoryParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchaseHistoryParams build() {
        return this;
    }
}
