// Stand-in for Play Billing's client (the served library only reaches the Play Store's billing service, which is
// not here): it works on PlayStore and answers every listener at once, on the calling thread. It is not ready
// until startConnection, and every call on a client that is not ready answers SERVICE_DISCONNECTED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    /** newBuilder() hands out the client itself to set up; build() returns it. */
    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
        return this;
    }

    /**
     * Does nothing here; no pending purchases arise, since every stub purchase is PURCHASED.
     */
    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK at once, and onBillingServiceDisconnected is never called here, while the real
     * client calls it when the service connection drops.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /**
     * Buys the product of the first ProductDetailsParams: ITEM_ALREADY_OWNED while the store owns it unconsumed,
     * USER_CANCELED when unpaid, else OK with a new purchase that the store now owns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        List<Purchase> purchases = null;
        if (ready) {
            String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
            if (PlayStore.owned.stream().anyMatch(purchase -> purchase.getProducts().contains(productId))) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (!PlayStore.paid) {
                code = BillingResponseCode.USER_CANCELED;
            } else {
                Purchase purchase = new Purchase(productId, params.obfuscatedAccountId);
                PlayStore.owned.add(purchase);
                PlayStore.made.add(purchase);
                purchases = Collections.singletonList(purchase);
                code = BillingResponseCode.OK;
            }
        }
        // The code returned here is the purchase outcome; the real launchBillingFlow returns only
        // whether the flow could start.
        BillingResult result = new BillingResult(code);
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        return result;
    }

    /** The catalog's details of each asked id, in the asked order; unknown ids are left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails found = PlayStore.catalog().get(product.productId);
                if (found != null) {
                    details.add(found);
                }
            }
        }
        listener.onProductDetailsResponse(result(), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(), inApp(params.productType, PlayStore.owned));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(result(), inApp(params.productType, PlayStore.made));
    }

    /** Removes the owned purchase of the token; an unknown token answers ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready) {
            code = PlayStore.owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken))
                    ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        listener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }

    private BillingResult result() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /** A copy of the purchases when the client is ready and the type is in-app, the only type the store sells. */
    private List<Purchase> inApp(String productType, List<Purchase> purchases) {
        return ready && ProductType.INAPP.equals(productType) ? new ArrayList<>(purchases) : new ArrayList<>();
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
