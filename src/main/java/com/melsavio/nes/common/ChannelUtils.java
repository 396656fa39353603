/*
 * Tells whether the build's umeng_channel string resource equals the Google Play channel name in
 * CHANNEL_GOOGLE_PLAY.
 */
package com.melsavio.nes.common;

import nostalgia.appnes.NesApplication;
import nostalgia.appnes.R;

public class ChannelUtils {

    public static final String CHANNEL_GOOGLE_PLAY = "googleps";

    public static boolean isGooglePlayChannel() {
        return CHANNEL_GOOGLE_PLAY.equals(NesApplication.getInstance().getString(R.string.umeng_channel));
    }
}
