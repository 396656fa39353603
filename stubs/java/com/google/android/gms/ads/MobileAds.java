// Stand-in for AdMob (com.google.android.gms.ads), which no registry here serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * There is no ad network here: a load reports no fill on the main looper, unless a test's own
 * call to setFill(true) makes the next loads fill.
 */
public class MobileAds {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean fill;

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }

    /** Test control: whether the next loads fill. */
    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }

    /** Answers a load on the main looper; onFilled runs before the listener hears of a fill. */
    static void answerLoad(final AdListener listener, final Runnable onFilled) {
        final boolean filled = fill;
        mainHandler.post(() -> {
            if (filled) {
                onFilled.run();
            }
            if (listener != null) {
                if (filled) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
