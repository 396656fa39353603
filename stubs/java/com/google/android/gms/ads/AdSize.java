// Stand-in for AdMob (com.google.android.gms.ads), which no registry here serves.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
