// Stand-in for the Play Billing client (com.android.billingclient.api), which no registry here serves.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases);
}
