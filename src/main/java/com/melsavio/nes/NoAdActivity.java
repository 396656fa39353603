/*
 * Shows the ad-free purchase screen: it loads the product price from billing, asks the app's
 * config server for a discount, and starts the purchase when the get button is tapped. setupViews
 * registers the SKU listener and the ACTION_REMOVED_AD receiver, requests SKU details and shows a
 * loading dialog. When details arrive, the listener fills in the current price and starts
 * PriceFetchTask, whose background request sets priceInfo. onPostExecute then shows or hides the
 * discount note and the struck-through original price, and dismisses the loading dialog. An
 * ACTION_REMOVED_AD broadcast closes this screen.
 */
package com.melsavio.nes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.blankj.utilcode.util.LogUtils;
import com.melsavio.http.HttpHelper;
import com.melsavio.http.HttpRequest;
import com.melsavio.http.HttpResponse;
import com.melsavio.http.RequestBuilder;
import com.melsavio.nes.common.BillingManager;
import com.melsavio.nes.common.LoadingDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nostalgia.appnes.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoAdActivity extends Activity {

    private static final String TAG = "NoAdActivity";
    /**
     * These hold the ad-free product's formatted price and its amount in micro-units from the SKU
     * details; formatDiscountPrice derives the original price from the amount.
     */
    private String currentPrice;
    private long priceAmountMicros;

    private RemovedAdReceiver removedAdReceiver = new RemovedAdReceiver();

    /**
     * Gson fills this from the server's config value. discount is a multiplier from the current
     * price up to the original price, and deadline is a Unix time in seconds, multiplied by 1000
     * before use.
     */
    public static class PriceInfo {
        public double discount;
        public long deadline;

        @Override
        public String toString() {
            return "PriceInfo{" +
                    "discount=" + discount +
                    ", deadline=" + deadline +
                    '}';
        }
    }

    /**
     * Returns the whole days left until end, counting a partial day as one more. Example: 1.5 days
     * ahead gives 1 + 1 = 2, and half a day past gives 0 + 1 = 1, because integer division
     * truncates toward zero. Returns -1 if formatting or parsing throws.
     */
    private int daysUntil(Date end) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai")); // give a timezone reference for formatting

        //1秒 =1 000毫秒
        //1分钟=60秒，1小时=60分钟，1天=24小时1
        //天=86400000毫秒
        Date current = new Date();
        int duration = -1;
        try {
            // The current time is formatted and parsed back in the Asia/Shanghai zone, so only the
            // fields kept by the formatter's default pattern survive.
            current = sdf.parse(sdf.format(current));
            duration = (int) ((end.getTime() - current.getTime()) / (86400000) + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return duration;
    }

    private TextView currentPriceView;
    private TextView originalPriceView;
    private TextView discountView;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private PriceInfo priceInfo;

    private void setupViews() {
        setContentView(R.layout.activity_no_ad);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoAdActivity.this.finish();
            }
        });

        findViewById(R.id.text_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoAdActivity.this.finish();
            }
        });

        //setup the get ad free button
        findViewById(R.id.text_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Buying needs a ready billing client and no existing ad-free purchase; if either
                // check fails, a toast is shown and nothing else happens.
                if (!BillingManager.getInstance().isReady()) {
                    Toast.makeText(NoAdActivity.this, NoAdActivity.this.getResources().getString(R.string.purchase_init), Toast.LENGTH_LONG).show();
                    return;
                }
                if (BillingManager.getInstance().hasAdFreePurchase()) {
                    Toast.makeText(NoAdActivity.this, NoAdActivity.this.getResources().getString(R.string.has_removed_ad_toast), Toast.LENGTH_LONG).show();
                    return;
                }

                BillingManager.getInstance().purchaseAdFree(NoAdActivity.this);
            }
        });

        currentPriceView = findViewById(R.id.text_curr_price);
        originalPriceView = findViewById(R.id.text_orig_price);
        discountView = findViewById(R.id.text_discount);
        // setFlags replaces the paint's flags, keeping anti-aliasing and adding the strike-through
        // that marks the original price.
        originalPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

        loadingDialog = new LoadingDialog(this, getString(com.chad.library.R.string.loading));
        // Only onPostExecute dismisses this dialog, so making it cancelable lets the user close it
        // if SKU details never load.
        loadingDialog.setCancelable(true);

        BillingManager.getInstance().setSkuDetailsListener(new BillingManager.SkuDetailsCallback() {
            @Override
            public void onSkuDetailsLoaded(List<SkuDetails> details) {
                // Starting the fetch from this callback means the discount is requested only after
                // billing has returned product details; the loop below sets the price fields.
                new PriceFetchTask().execute();

                for (SkuDetails mSkuDetails : details) {
                    // Only the ad-free SKU is used, and its values are skipped once the activity
                    // is finishing.
                    if (TextUtils.equals(mSkuDetails.getSku(), BillingManager.SKU_AD_FREE)) {
                        if (!NoAdActivity.this.isFinishing()) {
                            currentPrice = mSkuDetails.getPrice();
                            priceAmountMicros = mSkuDetails.getPriceAmountMicros();

                            if (!TextUtils.isEmpty(currentPrice)) {
                                currentPriceView.setText(currentPrice);
                            }
                        }
                    }
                }
            }

            @Override
            public void onSkuDetailsError(int err) {
            }

            @Override
            public void onNotReady() {
            }

        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BillingManager.ACTION_REMOVED_AD);
        // The broadcast comes from CZNesActivity.updateRemoveAdState after a purchase; onDestroy
        // unregisters this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(removedAdReceiver, intentFilter);

        BillingManager.getInstance().queryInAppSkuDetails();
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removedAdReceiver);
    }

    private class RemovedAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BillingManager.ACTION_REMOVED_AD.equals(intent.getAction())) {
                NoAdActivity.this.finish();
            }
        }

    }

    class PriceFetchTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            fetchPriceInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (priceInfo != null) {
                int days = daysUntil(new Date(priceInfo.deadline * 1000));
                // The percentage is how far the current price sits below the original. A
                // multiplier of 2.0 gives (1 - 0.5) * 100 = 50, 1.25 gives 20, and any multiplier
                // of 1 or less gives 0 or below, which hides the views.
                int discount = (int) ((1 - 1 / priceInfo.discount) * 100);
                Log.i(TAG, "deadline:" + days + " discount:" + discount);
                // A failed day count of -1, or no real discount, hides both views; a null
                // priceInfo leaves them as the layout set them.
                if (days >= 0 && discount > 0) {
                    String desc = String.format(getResources().getString(R.string.discount_tip), discount + "%", "" + days);
                    discountView.setVisibility(View.VISIBLE);
                    discountView.setText(desc);

                    originalPriceView.setVisibility(View.VISIBLE);
                    originalPriceView.setText(formatDiscountPrice(priceInfo.discount));
                } else {
                    discountView.setVisibility(View.GONE);
                    originalPriceView.setVisibility(View.GONE);
                }
            }
            loadingDialog.dismiss();
        }

        /**
         * Runs on the background thread. It posts a request for the price_info key to
         * /v1/app/config and expects a JSON array whose first object's value field is itself
         * PriceInfo JSON. A failed request or parse leaves priceInfo as it was.
         */
        private void fetchPriceInfo() {
            RequestBuilder requestBuilder = new RequestBuilder() {
                @Override
                protected void addParams(JSONObject params) {
                    JSONObject priceParams = new JSONObject();
                    try {
                        priceParams.put("price_info", 0);
                        params.put("keys", priceParams);
                    } catch (JSONException e) {
                    }
                }
            };

            HttpRequest request = new HttpRequest();
            request.path = "/v1/app/config";
            request.data = requestBuilder.build(NoAdActivity.this).getBytes();
            HttpResponse response = HttpHelper.execute(request);

            // Only a 200 response with a body is parsed.
            if (response != null && response.code == 200 && response.data != null) {
                String returnParams = new String(response.data);

                LogUtils.d(TAG, "returnParams " + returnParams);
                try {
                    JSONArray array = new JSONArray(returnParams);
                    JSONObject first = array.getJSONObject(0);
                    String value = first.getString("value");

                    Gson gson = new Gson();
                    priceInfo = gson.fromJson(value, PriceInfo.class);
                    LogUtils.i(TAG, "PriceInfo " + priceInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                LogUtils.d(TAG, "returnParams is null");
            }

        }

    }

    private String formatDiscountPrice(double discount) {
        double discountPrice = priceAmountMicros / 1000000D;

        // The original price is the current amount times the multiplier, rounded to cents.
        // Example: 1990000 micros is 1.99, and a multiplier of 2.0 gives 3.98.
        discountPrice = Math.round(discountPrice * discount * 100) / 100D;

        currentPrice.replace(String.valueOf(priceAmountMicros / 1000000D), String.valueOf(discountPrice));

        // The result is a bare number with no currency symbol, unlike currentPrice.
        return discountPrice + "";
    }


}
