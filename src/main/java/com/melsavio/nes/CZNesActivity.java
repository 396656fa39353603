/*
 * Hosts the home screen: a tab bar over a two-page pager for featured and all games, a line
 * reporting connected input devices, and an entry to the ad-removal screen. onCreate sets up
 * billing on the Google Play channel, builds the views, registers a local receiver, starts ads and
 * the package task, then may show a rating prompt. Billing results end in updateRemoveAdState,
 * which marks the user as paid and broadcasts ACTION_REMOVED_AD. The receiver turns game-list and
 * device broadcasts into fragment refreshes or tip updates until onDestroy unregisters it.
 */
package com.melsavio.nes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.LogUtils;
import com.melsavio.nes.all.CZAllFragment;
import com.melsavio.nes.common.AdHelper;
import com.melsavio.nes.common.BillingManager;
import com.melsavio.nes.common.ChannelUtils;
import com.melsavio.nes.common.DialogFactory;
import com.melsavio.nes.common.GameListManager;
import com.melsavio.nes.common.InputDeviceMonitor;
import com.melsavio.nes.common.NesPkgTask;
import com.melsavio.nes.common.PraiseUtils;
import com.melsavio.nes.featured.CZFeaturedFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import nostalgia.appnes.R;

/**
 * 组成：
 * 1. 提示用户连接设备页面
 * 2. 主界面
 */
public class CZNesActivity extends FragmentActivity {
    private static final String TAG = "CZNesActivity";

    private TextView deviceTipView;
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private CZHomePageAdaper pageAdapter;
    /**
     * These are created once as fields so the receiver below can call refreshGames on the same
     * instances handed to the pager adapter.
     */
    private CZFeaturedFragment featuredFragment = new CZFeaturedFragment();
    private CZAllFragment allFragment = new CZAllFragment();
    private DataChangeReceiver dataChangeReceiver = new DataChangeReceiver();
    private ImageView adEntryView;

    /**
     * These are keys in the "cz_nes" preferences read by showPraiseGuideIfNeeded: the accepted
     * flag, the creation counter and the cancel counter.
     */
    public static final String PRAISE_GUIDE_OK_KEY = "KEY_PRAISE_GUIDE_OK";
    public static final String PRAISE_CREATE_COUNT_KEY = "KEY_PRAISE_CREATE_COUNT";
    public static final String PRAISE_GUIDE_CANCEL_COUNT_KEY = "KEY_PRAISE_GUIDE_CANCEL_COUNT";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChannelUtils.isGooglePlayChannel()) {
            initBilling();
        }
        initViews();
        registerDataReceiver();
        AdHelper.getInstance().initAds();
        // onCreate runs on the UI thread, so runOnUiThread runs this runnable at once rather than
        // queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new NesPkgTask(getApplicationContext()).execute();

            }
        });

        showPraiseGuideIfNeeded();
    }

    /**
     * Shows the rating dialog on every fifth creation of this activity until the user accepts once
     * or cancels twice. Example: a stored count of 4 becomes 5, is saved as 0 and the dialog
     * opens; stored counts 0 to 3 are only incremented and saved.
     */
    private void showPraiseGuideIfNeeded() {
        SharedPreferences sp = getSharedPreferences("cz_nes", Context.MODE_PRIVATE);
        if (sp.getBoolean(PRAISE_GUIDE_OK_KEY, false)) {
            return;
        }
        int currCancelCount = sp.getInt(PRAISE_GUIDE_CANCEL_COUNT_KEY, 0);
        if (currCancelCount >= 2) {
            return;
        }
        int currCreateCount = sp.getInt(PRAISE_CREATE_COUNT_KEY, 0);
        currCreateCount = currCreateCount + 1;

        if (currCreateCount < 5) {
            sp.edit().putInt(PRAISE_CREATE_COUNT_KEY, currCreateCount).commit();
        } else {
            currCreateCount %= 5;
            sp.edit().putInt(PRAISE_CREATE_COUNT_KEY, currCreateCount).commit();
            // The count read at launch is captured, so cancelling adds one to what was stored when
            // the dialog opened.
            DialogFactory.showPraiseDialog(this, view -> {
                // Once two cancels are stored, the early return above stops any further prompts.
                sp.edit().putInt(PRAISE_GUIDE_CANCEL_COUNT_KEY, currCancelCount + 1).commit();
            }, view -> {
                // Accepting sets the flag checked first, so the prompt never shows again.
                sp.edit().putBoolean(PRAISE_GUIDE_OK_KEY, true).commit();
                PraiseUtils.openPraisePage(this);
            });
        }

    }

    /**
     * A successful setup triggers a purchase query. The query result and any finished purchase
     * flow both go through updateRemoveAdState, while finding no purchases marks the user unpaid.
     */
    private void initBilling() {
        BillingManager.getInstance().initialize(this, new BillingManager.BillingStateListener() {
            @Override
            public void onSetupFinished() {
                LogUtils.d("GoogleBillingUtils", "Setup Success:");
                BillingManager.getInstance().queryInAppPurchases();
            }

            @Override
            public void onDisconnected() {
                LogUtils.d("GoogleBillingUtils", "Setup Cancel:");

            }

            @Override
            public void onSetupFailed(int responseCode) {
                LogUtils.d("GoogleBillingUtils", "Setup Fail:" + responseCode);

            }
        });

        BillingManager.getInstance().setPurchaseFlowListener(new BillingManager.PurchaseFlowListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                LogUtils.d("GoogleBillingUtils", "purchase success:");
                updateRemoveAdState();
            }

            @Override
            public void onPurchaseError(int err) {
                LogUtils.d("GoogleBillingUtils", "purchase fail:" + err);

            }

            @Override
            public void onNotReady() {
                LogUtils.d("GoogleBillingUtils", "purchase error:");
            }
        });
        BillingManager.getInstance().setPurchasesListener(new BillingManager.QueryPurchasesCallback() {
            @Override
            public void onPurchasesLoaded(List<Purchase> purchase) {
                LogUtils.d("GoogleBillingUtils", "purchase History:");
                updateRemoveAdState();
            }

            @Override
            public void onNoPurchases() {
                LogUtils.d("GoogleBillingUtils", "UnPurchase:");
                AdHelper.getInstance().setUserPaid(false);
            }
        });
    }

    /**
     * This acts only when the ad-free purchase is owned and the activity is not finishing;
     * otherwise it leaves the paid flag unchanged. NoAdActivity listens for the ACTION_REMOVED_AD
     * broadcast sent here and closes itself.
     */
    private void updateRemoveAdState() {
        boolean hasAdPurchase = BillingManager.getInstance().hasAdFreePurchase();
        if (hasAdPurchase) {
            if (!this.isFinishing()) {
                Log.d("GoogleBillingUtils", "updateRemoveAdState");

                AdHelper.getInstance().setUserPaid(hasAdPurchase);
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
                Intent refreshGame = new Intent();
                refreshGame.setAction(BillingManager.ACTION_REMOVED_AD);
                mLocalBroadcastManager.sendBroadcast(refreshGame);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面统计：要在运行页面各自的onResume函数中调用 MobclickAgent.onResume(mContext)
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面统计：要在运行页面各自的onPause函数中调用 MobclickAgent.onPause(mContext)。
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerDataReceiver in onCreate, so the receiver stops touching the
        // fragments and the tip view after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataChangeReceiver);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    private void initViews() {
        // The translucent status bar flag is only available from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_cz_nes);
        deviceTipView = findViewById(R.id.text_device_tip);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        adEntryView = findViewById(R.id.ad_entry);
        // The ad entry stays visible only for unpaid users on the Google Play channel, and this is
        // decided once, when the views are built.
        if (!ChannelUtils.isGooglePlayChannel() || AdHelper.getInstance().isUserPaid()) {
            adEntryView.setVisibility(View.GONE);
        }
        adEntryView.setOnClickListener(v -> {
            startActivity(new Intent(CZNesActivity.this, NoAdActivity.class));
        });
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(featuredFragment);
        fragments.add(allFragment);
        pageAdapter = new CZHomePageAdaper(getSupportFragmentManager(),fragments);

        viewPager.setAdapter(pageAdapter);
        // setupWithViewPager takes the tab titles from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // The tip is filled once here, then refreshed by ACTION_INPUT_DEVICE_CHANGED broadcasts
        // through the receiver.
        updateDeviceTip();
    }

    @Override
    public void onBackPressed() {
        // If the superclass back handling throws IllegalStateException, the activity is finished
        // directly, so back still closes the screen.
        try {
            super.onBackPressed();
        } catch (IllegalStateException ex) {
            finish();
        }
    }

    private void registerDataReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(GameListManager.ACTION_ALL_DATA_CHANGED);
        mIntentFilter.addAction(GameListManager.ACTION_FEATURED_DATA_CHANGED);
        mIntentFilter.addAction(InputDeviceMonitor.ACTION_INPUT_DEVICE_CHANGED);
        LocalBroadcastManager.getInstance(this).registerReceiver(dataChangeReceiver, mIntentFilter);
    }

    /**
     * The three checks are independent ifs, each routing its action to one update: the featured
     * refresh, the all-games refresh or the device tip.
     */
    class DataChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (GameListManager.ACTION_FEATURED_DATA_CHANGED.equals(intent.getAction())) {
                featuredFragment.refreshGames();
            }
            if (GameListManager.ACTION_ALL_DATA_CHANGED.equals(intent.getAction())) {
                allFragment.refreshGames();
            }

            if (InputDeviceMonitor.ACTION_INPUT_DEVICE_CHANGED.equals(intent.getAction())) {
                updateDeviceTip();
            }
        }
    }

    /**
     * With no devices, the fixed no_connect text is shown; otherwise has_connect is formatted with
     * the device names.
     */
    private void updateDeviceTip() {
        if (InputDeviceMonitor.getInstance().getDeviceCount() == 0) {
            deviceTipView.setText(R.string.no_connect);
        } else {
            deviceTipView.setText(getString(R.string.has_connect,
                    InputDeviceMonitor.getInstance().getDeviceNames()));
        }
    }
}
