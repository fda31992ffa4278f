// Stand-in for Play Billing's result of a call: its response code (BillingClient.BillingResponseCode).
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Always empty here; the real result carries a debug message.
     */
    public String getDebugMessage() {
        return "";
    }
}
