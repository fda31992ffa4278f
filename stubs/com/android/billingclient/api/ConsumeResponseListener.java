// Stand-in for Play Billing's listener of the same name (the served library only reaches the Play Store).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
