// Stand-in for the Play Billing client (com.android.billingclient.api), which no registry here serves.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
