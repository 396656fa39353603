// Stand-in for the Play Billing client (com.android.billingclient.api), which no registry here serves.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Talks to a store kept in this process instead of Google Play. Like the real client it answers
 * on the main looper after the call returns. The store starts with no products and no purchases,
 * so the user is unpaid; only a test's own call adds a product, a purchase, or approves the next
 * purchase flow. A flow that nobody approved answers USER_CANCELED.
 */
public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The real library's response codes. */
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
    }

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean approveNextPurchase;
    private static boolean serviceAvailable = true;

    /** Test control: the store sells this in-app product. */
    public static void addProduct(String sku, String price, long priceAmountMicros) {
        products.add(new SkuDetails(sku, price, priceAmountMicros));
    }

    /** Test control: the user already owns this product. */
    public static void addPurchase(String sku) {
        purchases.add(new Purchase(sku, UUID.randomUUID().toString()));
    }

    /** Test control: the user completes the next purchase flow. */
    public static void approveNextPurchase() {
        approveNextPurchase = true;
    }

    /** Test control: whether setup finds the billing service (no store app or account if not). */
    public static void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    /** Test control: an empty, available store again. */
    public static void resetStore() {
        products.clear();
        purchases.clear();
        approveNextPurchase = false;
        serviceAvailable = true;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = serviceAvailable;
        final int code = serviceAvailable ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE;
        mainHandler.post(() -> listener.onBillingSetupFinished(code));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (SkuType.INAPP.equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = BillingResponse.USER_CANCELED;
        List<Purchase> bought = null;
        boolean sold = false;
        for (SkuDetails details : products) {
            sold |= details.getSku().equals(params.getSku());
        }
        if (!sold) {
            code = BillingResponse.ITEM_UNAVAILABLE;
        } else if (approveNextPurchase) {
            approveNextPurchase = false;
            Purchase purchase = new Purchase(params.getSku(), UUID.randomUUID().toString());
            purchases.add(purchase);
            code = BillingResponse.OK;
            bought = Collections.singletonList(purchase);
        }
        final int responseCode = code;
        final List<Purchase> list = bought;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(responseCode, list));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        for (int i = purchases.size() - 1; i >= 0; i--) {
            if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                purchases.remove(i);
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(BillingResponse.OK, purchaseToken));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<Purchase> list = new ArrayList<>(purchases);
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(BillingResponse.OK, list));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(purchases));
    }
}
