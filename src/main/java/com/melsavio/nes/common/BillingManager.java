/*
 * Wraps the Play Billing client in a process-wide singleton that connects to the billing service,
 * launches in-app or subscription purchases, queries product details and purchases, and optionally
 * consumes in-app items. initialize must run first: it builds the client and starts the
 * connection, and the asynchronous setup callback sets the connected flag that the purchase and
 * query paths check before using the client. When not connected, those paths start a new
 * connection instead and drop the request. Results come back through the four callback interfaces
 * registered with the setters. Purchases received from updates or queries are cached in one shared
 * list, which hasAdFreePurchase reads.
 */
package com.melsavio.nes.common;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingManager {
    /**
     * Compile-time flag that gates every Log.d call in this class; since it is true, all of those
     * logs run.
     */
    public static final boolean DEBUG = true;
    public static final String TAG = "GoogleBillingUtils";
    public static final String TYPE_INAPP = BillingClient.SkuType.INAPP;
    public static final String TYPE_SUBS = BillingClient.SkuType.SUBS;
    /**
     * The one catalogued in-app product id; purchaseAdFree buys it and hasAdFreePurchase looks for
     * it in the cache.
     */
    public static final String SKU_AD_FREE = "octopus_nes_ad_free";
    /**
     * These two arrays are the product catalogue: querySkuDetails sends their ids, indexOfSku and
     * getInAppSku/getSubsSku map ids to positions, and getSkuType classifies a purchase by which
     * array holds its id. subsSkus is empty, so a subscription details query sends an empty id
     * list.
     */
    private String[] inAppSkus = { SKU_AD_FREE };
    private String[] subsSkus = new String[]{};
    private PurchaseFlowListener purchaseFlowListener;
    private BillingStateListener stateListener;
    private SkuDetailsCallback skuDetailsListener;
    private static BillingManager instance;
    private BillingClient billingClient;
    /**
     * Becomes true only when setup finishes with OK, and becomes false on setup failure, service
     * disconnect or disconnect(); purchase flow and all queries test it before touching the
     * client.
     */
    private boolean connected = false;
    private boolean subsSupported = true;
    /**
     * When true, in-app purchases received through purchase updates, the cache query or the
     * history query are consumed as soon as they arrive.
     */
    private boolean autoConsume = false;
    /**
     * Last purchase list received; each successful update or query replaces it rather than
     * merging, and it is null until the first one and after release.
     */
    private List<Purchase> purchases;
    private QueryPurchasesCallback purchasesListener;
    public final static String   ACTION_SHOW_AD_BUTTON = "ACTION_SHOW_AD_BUTTON"; // 显示广告按钮
    public final static String   ACTION_REMOVED_AD     = "action_removed_ad"; // 移除广告


    public interface SkuDetailsCallback {
        void onSkuDetailsLoaded(List<SkuDetails> list);
        void onSkuDetailsError(int responseCode);
        void onNotReady();
    }

    public interface QueryPurchasesCallback {
        void onPurchasesLoaded(List<Purchase> purchases);
        void onNoPurchases();
    }

    public interface BillingStateListener {
        void onSetupFinished();
        void onSetupFailed(int responseCode);
        void onDisconnected();
    }

    public interface PurchaseFlowListener {
        void onPurchasesUpdated(List<Purchase> purchases);
        void onPurchaseError(int errorCode);
        void onNotReady();
    }

    /**
     * 全局单例
     * @return 计费管理器
     */
    public static BillingManager getInstance() {
        // The inner null check under the lock stops two threads that both passed the outer check
        // from each creating a manager.
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    public void release() {
        // Drops listeners, client and cache and clears the static, so the next getInstance returns
        // a fresh manager with no client and connected false, and initialize must run again.
        clearListeners();
        billingClient = null;
        purchases = null;
        instance = null;
    }

    public void initialize(Activity activity, BillingStateListener listener) {
        stateListener = listener;
        // The client is built only once per manager, so later initialize calls just swap the state
        // listener and reconnect if needed; the update listener is created through the static
        // instance, which is this object.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).setListener(instance.new PurchasesUpdateListener()).build();
        }
        // A connection attempt still pending leaves connected false, so a repeat initialize before
        // setup completes issues another startConnection.
        if (!connected) {
            instance.connectBilling();
        }
    }

    public boolean isReady() {
        return connected;
    }

    public boolean hasAdFreePurchase() {
        // Reads only the cache, so this returns false until a purchase update or a history or
        // cache query has filled it, for example right after initialize.
        if (purchases != null && purchases.size() > 0) {
            for (Purchase p : purchases) {
                if (TextUtils.equals(p.getSku(), SKU_AD_FREE)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void purchaseAdFree(Activity activity) {
        launchPurchaseFlow(activity, SKU_AD_FREE, TYPE_INAPP);
    }


    private class PurchasesUpdateListener implements PurchasesUpdatedListener {
        public PurchasesUpdateListener() {
        }

        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> list) {
            if (DEBUG)
                Log.d(TAG, "onPurchasesUpdated = " + responseCode + ";  list = " + list);
            if (responseCode ==  BillingClient.BillingResponse.OK && list != null) {
                if (autoConsume) {
                    for (Purchase p : list) {
                        if (getSkuType(p.getSku()).equals(TYPE_INAPP)) {
                            consumePurchase(p.getPurchaseToken());
                        }
                    }
                }
                purchases = list;
                if (purchaseFlowListener != null) {
                    purchaseFlowListener.onPurchasesUpdated(list);
                }
            } else if (purchaseFlowListener != null) {
                purchaseFlowListener.onPurchaseError(responseCode);
            }
        }
    }

    public void connectBilling() {
        // startConnection is asynchronous, so connected stays false until onBillingSetupFinished
        // reports OK; code running right after this call still sees not-ready.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (DEBUG) Log.d(TAG, "onBillingSetupFinished billingResponseCode = " + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    connected = true;
                    if (stateListener != null) {
                        stateListener.onSetupFinished();
                    }
                } else {
                    if (billingResponseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
                        subsSupported = false;
                    }
                    connected = false;
                    if (stateListener != null) {
                        stateListener.onSetupFailed(billingResponseCode);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (DEBUG) Log.d(TAG, "onBillingServiceDisconnected");
                // Clearing the flag makes the next purchase or query start a fresh connection
                // rather than use the dropped one.
                connected = false;
                if (stateListener != null) {
                    stateListener.onDisconnected();
                }
            }
        });
    }

    public void disconnect() {
        // endConnection runs only when the client reports ready, but the client and listeners are
        // dropped either way, so initialize must run before the next use.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        connected = false;
        billingClient = null;
        clearListeners();
    }

    public void queryInAppSkuDetails() {
        querySkuDetails(TYPE_INAPP);
    }

    public void querySubsSkuDetails() {
        querySkuDetails(TYPE_SUBS);
    }

    private void querySkuDetails(final String skuType) {
        // If not connected, runWhenConnected only starts a connection and this query is lost;
        // skuDetailsListener gets no reply, so callers should query again after onSetupFinished.
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    if (skuDetailsListener != null) {
                        skuDetailsListener.onNotReady();
                    }
                    return;
                }
                // An unrecognised type leaves the id list empty.
                List<String> skuList = new ArrayList<>();
                if (skuType.equals(TYPE_INAPP)) {
                    for (String sku : inAppSkus) {
                        skuList.add(sku);
                    }
                } else if (skuType.equals(TYPE_SUBS)) {
                    for (String sku : subsSkus) {
                        skuList.add(sku);
                    }
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                // The wrapper captures the listener registered at send time, so replacing
                // skuDetailsListener afterwards does not redirect this reply.
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener(skuDetailsListener));
            }
        });
    }

    public void purchaseInApp(Activity activity, String sku) {
        launchPurchaseFlow(activity, sku, TYPE_INAPP);
    }

    public void purchaseSubscription(Activity activity, String sku) {
        launchPurchaseFlow(activity, sku, TYPE_SUBS);
    }

    private void launchPurchaseFlow(Activity activity, String sku, String type) {
        // When connected, the outcome arrives later through PurchasesUpdateListener; when not, the
        // caller gets onNotReady at once, a reconnect starts, and the purchase is not retried.
        if (connected) {
            if (billingClient == null) {
                if (purchaseFlowListener != null) {
                    purchaseFlowListener.onNotReady();
                }
            }
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(sku).setType(type).build();
            billingClient.launchBillingFlow(activity, purchaseParams);
            // purchasesUpdated listener will catch result
        } else {
            if (purchaseFlowListener != null) {
                purchaseFlowListener.onNotReady();
            }
            connectBilling();
        }
    }

    public void consumePurchase(String token) {
        // With no client the consume is skipped silently; otherwise its result is only logged by
        // ConsumeListener.
        if (billingClient != null) {
            billingClient.consumeAsync(token, new ConsumeListener());
        }
    }

    public void queryInAppPurchases() {
        queryPurchaseHistory(TYPE_INAPP);
    }

    public void querySubsPurchases() {
        queryPurchaseHistory(TYPE_SUBS);
    }

    /**
     * Does nothing without a client, and while disconnected only starts a connection. The history
     * request is always issued for the in-app type; skuType only tells PurchaseHistoryListener
     * whether to consume the results.
     */
    private void queryPurchaseHistory(final String skuType) {
        if (billingClient != null) {
            if (!connected) {
                connectBilling();
            } else {
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryListener(purchasesListener, skuType));
            }
        }
    }

    private void queryPurchases(String skuType) {
        if (billingClient != null) {
            if (!connected) {
                connectBilling();
            } else {
                // get purchases from cache
                Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
                if (DEBUG)
                    Log.d(TAG, "queryPurchasesCache responseCode = " + result.getResponseCode() + ";  purchasesList = " + result.getPurchasesList());
                // Any non-OK response produces no callback at all.
                if (result != null && result.getResponseCode() == BillingClient.BillingResponse.OK) {
                    List<Purchase> list = result.getPurchasesList();
                    if (DEBUG) Log.d(TAG, "queryPurchases list = " + list);
                    // Only a non-null empty list counts as "no purchases"; a null list with OK
                    // goes to the else branch, so the cache becomes null and onPurchasesLoaded
                    // receives null.
                    if (list != null && list.size() == 0) {
                        if (purchasesListener != null) purchasesListener.onNoPurchases();
                    } else {
                        if (autoConsume && list != null) {
                            for (Purchase p : list) {
                                // The check uses the query's type rather than each purchase's id,
                                // so with autoConsume every purchase returned by an in-app query
                                // is consumed.
                                if (skuType.equals(TYPE_INAPP)) {
                                    consumePurchase(p.getPurchaseToken());
                                }
                            }
                        }
                        // valid purchases
                        purchases = list;
                        if (purchasesListener != null) {
                            purchasesListener.onPurchasesLoaded(purchases);
                        }
                    }
                } // ignore other cases
            }
        }
    }

    public int getSubsSkuIndex(String sku) {
        return indexOfSku(sku, TYPE_SUBS);
    }

    public int getInAppSkuIndex(String sku) {
        return indexOfSku(sku, TYPE_INAPP);
    }

    /**
     * Returns the id's position in the array for the given type, or -1 when absent or the type is
     * unknown; for example SKU_AD_FREE with TYPE_INAPP gives 0, and any id with TYPE_SUBS gives -1
     * since subsSkus is empty.
     */
    private int indexOfSku(String sku, String type) {
        int pos = 0;
        if (type.equals(TYPE_INAPP)) {
            for (String s : inAppSkus) {
                if (s.equals(sku)) {
                    return pos;
                }
                pos++;
            }
        } else if (type.equals(TYPE_SUBS)) {
            for (String s : subsSkus) {
                if (s.equals(sku)) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    

    private class ConsumeListener implements ConsumeResponseListener {
        public ConsumeListener() {
        }

        @Override
        public void onConsumeResponse(int i, String s) {
            if (DEBUG) Log.d(TAG, "onConsumeResponse = " + i + ";  s = " + s);
        }
    }

    /**
     * Captures the callback and type at request time, so later listener changes do not affect a
     * reply already in flight.
     */
    private class PurchaseHistoryListener implements PurchaseHistoryResponseListener {
        private QueryPurchasesCallback listener;
        private String skuType;

        public PurchaseHistoryListener(QueryPurchasesCallback listener, String type) {
            this.listener = listener;
            this.skuType = type;
        }

        @Override
        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> list) {
            if (DEBUG)
                Log.d(TAG, "onPurchaseHistoryResponse responseCode = " + responseCode + ";  purchasesList = " + list);
            // With no captured callback the response is ignored completely, and the cache is not
            // updated either.
            if (listener != null) {
                // Only OK with a non-empty list updates the cache; an error code, a null list or
                // an empty list all map to onNoPurchases and leave the previous cache in place.
                if (responseCode == BillingClient.BillingResponse.OK && list != null && list.size() > 0) {
                    purchases = list;
                    if (autoConsume) {
                        for (Purchase p : list) {
                            if (skuType.equals(TYPE_INAPP)) {
                                consumePurchase(p.getPurchaseToken());
                            }
                        }
                    }
                    listener.onPurchasesLoaded(list);
                } else {
                    listener.onNoPurchases();
                }
            }
        }
    }

    private void runWhenConnected(Runnable run) {
        if (connected) {
            run.run();
        } else {
            connectBilling();
        }
    }

    /**
     * Out-of-range positions return null; for example getSubsSku(0) is null because subsSkus is
     * empty.
     */
    public String getSubsSku(int pos) {
        if (pos >= 0 && pos < subsSkus.length) {
            return subsSkus[pos];
        }
        return null;
    }

    public String getInAppSku(int pos) {
        if (pos >= 0 && pos < inAppSkus.length) {
            return inAppSkus[pos];
        }
        return null;
    }

    /**
     * Returns null when the id is in neither catalogue array.
     */
    private String getSkuType(String sku) {
        String type = null;
        if (Arrays.asList(inAppSkus).contains(sku)) {
            type = TYPE_INAPP;
        } else if (Arrays.asList(subsSkus).contains(sku)) {
            type = TYPE_SUBS;
        }
        return type;
    }

    /**
     * Returns the static instance so setters can be chained after getInstance.
     */
    public BillingManager setSkuDetailsListener(SkuDetailsCallback listener) {
        skuDetailsListener = listener;
        return instance;
    }

    public BillingManager setPurchaseFlowListener(PurchaseFlowListener listener) {
        purchaseFlowListener = listener;
        return instance;
    }

    public BillingManager setPurchasesListener(QueryPurchasesCallback listener) {
        purchasesListener = listener;
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAutoConsume() {
        return autoConsume;
    }

    public void setAutoConsume(boolean autoConsume) {
        this.autoConsume = autoConsume;
    }

    /**
     * Leaves the connection, client and purchase cache untouched; only callbacks are dropped.
     */
    public void clearListeners() {
        purchaseFlowListener = null;
        skuDetailsListener = null;
        stateListener = null;
        purchasesListener = null;
    }

    private class SkuDetailsListener implements SkuDetailsResponseListener {
        private SkuDetailsCallback listener;

        public SkuDetailsListener(SkuDetailsCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
            if (DEBUG) Log.d(TAG, "onSkuDetailsResponse = " + responseCode + ";  list = " + list);
            if (listener != null) {
                // OK with a null list is reported as onSkuDetailsError with the OK code, so
                // receivers cannot treat that code as success.
                if (responseCode == BillingClient.BillingResponse.OK && list != null) {
                    listener.onSkuDetailsLoaded(list);
                } else {
                    listener.onSkuDetailsError(responseCode);
                }
            }
        }
    }
}
