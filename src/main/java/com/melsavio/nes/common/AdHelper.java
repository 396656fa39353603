/*
 * Holds one process-wide AdMob setup in a lazily created singleton. After initAds it owns one
 * interstitial and one smart banner and reloads each of them when it closes. initAds must run
 * before the show methods do anything, since both act only on ads it created. showInterstitial
 * stores the caller's AdListener, and the interstitial's own listener forwards load, failure, open
 * and close events to whichever listener was stored last. The paid flag is read from the cz_nes
 * preferences once, in the constructor, and written back by setUserPaid.
 */
package com.melsavio.nes.common;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import nostalgia.appnes.NesApplication;

public class AdHelper {

    public static final String PREF_KEY_USER_PAID = "key_user_paid";
    public static final String APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String BANNER_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private static final String TAG = "AdHelper";

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to any
     * thread.
     */
    private static volatile AdHelper instance;

    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    private boolean userPaid;

    /**
     * Replaced on each showInterstitial call and null until the first one.
     */
    private AdListener adListener;

    private AdHelper() {
        // Runs from the first getInstance call, so NesApplication must already exist by then.
        this.userPaid = NesApplication.getInstance().getSharedPreferences("cz_nes", Context.MODE_PRIVATE).getBoolean(PREF_KEY_USER_PAID, false);
    }

    public static AdHelper getInstance() {
        if (instance == null) {
            synchronized (AdHelper.class) {
                if (instance == null) {
                    instance = new AdHelper();
                }
            }
        }
        return instance;
    }

    private boolean isPhoenixOne() {
        return ChannelUtils.CHANNEL_GOOGLE_PLAY.toLowerCase().equals("phoenixone");
    }

    private boolean shouldShowAds() {
        return !isPhoenixOne();
    }

    public void initAds() {
        if (!shouldShowAds()) {
            Log.i(TAG, "AdShouldLoadShow is false");
            return;
        }
        // Mobile Ads is initialised with the application context before any ad object is created.
        MobileAds.initialize(Utils.getApp(), APP_ID);

        interstitialAd = new InterstitialAd(Utils.getApp());
        interstitialAd.setAdUnitId(INTERSTITIAL_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "InterstitialAd onAdLoaded");

                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i(TAG, "InterstitialAd onAdFailedToLoad " + i);

                if (adListener != null) {
                    adListener.onAdFailedToLoad(i);
                }
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "InterstitialAd onAdOpened");

                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                // Loading of the next interstitial starts as soon as this one closes, so a later
                // showInterstitial can show at once. The forwarded onAdClosed runs after the
                // request is issued.
                interstitialAd.loadAd(new AdRequest.Builder().build());

                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());

        bannerAd = new AdView(Utils.getApp());
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdUnitId(BANNER_UNIT_ID);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "BannerAd onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i(TAG, "BannerAd onAdFailedToLoad " + i);
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "BannerAd onAdOpened");
            }

            @Override
            public void onAdClosed() {
                // The banner also requests a fresh ad when it is closed.
                bannerAd.loadAd(new AdRequest.Builder().build());
            }
        });
        bannerAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isInterstitialLoaded() {
        // Returns false before initAds, and also while no ad has finished loading.
        return interstitialAd != null ? interstitialAd.isLoaded() : false;
    }

    /**
     * Replaces any previous listener. If no ad is loaded, this only requests a load, and before
     * initAds it does nothing more.
     */
    public void showInterstitial(AdListener listener) {
        if (!shouldShowAds()) {
            Log.i(TAG, "AdShouldLoadShow is false");
            return;
        }
        this.adListener = listener;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showBanner(ViewGroup parent) {
        if (!shouldShowAds()) {
            Log.i(TAG, "AdShouldLoadShow is false");
            return;
        }

        if (this.bannerAd != null) {
            // A view can have only one parent, so the banner's current parent is cleared before it
            // is added to the new one. This also removes any other children of the old parent.
            if (bannerAd.getParent() != null) {
                ((ViewGroup) bannerAd.getParent()).removeAllViews();
            }

            parent.addView(bannerAd);
            bannerAd.loadAd(new AdRequest.Builder().build());
        } else {
            if (bannerAd != null) {
                bannerAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    public void setUserPaid(boolean paid) {
        this.userPaid = paid;
        // commit writes synchronously, so the flag is stored when this method returns.
        NesApplication.getInstance().getSharedPreferences("cz_nes", Context.MODE_PRIVATE).edit().putBoolean(PREF_KEY_USER_PAID, paid).commit();
    }

    public boolean isUserPaid() {
        return this.userPaid;
    }
}
