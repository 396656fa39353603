/*
 * Checks the path from a tap to the emulator. A subtitle row starts nothing, while a game row
 * starts NesEmulatorActivity with the ROM path, the name, slot 0 and the fromGallery flag, and the
 * emulator then opens that ROM. The other tests check that a loaded interstitial is shown before
 * the game starts and is then loaded again, and that AdHelper's banner moves from one container to
 * another.
 */
package com.melsavio.nes;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melsavio.nes.common.AdHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import nostalgia.appnes.NesEmulatorActivity;
import nostalgia.framework.ui.gamegallery.GameDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameStartTest extends AppTestBase {

    @Test
    public void tappingGameRowStartsEmulatorWithItsRom() throws Exception {
        launchWithGames();
        RecyclerView list = list(1);
        row(list, 0).performClick();
        // Row 0 is the "1" subtitle, which starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(list, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NesEmulatorActivity.class.getName(), intent.getComponent().getClassName());
        GameDescription game = (GameDescription) intent.getSerializableExtra("game");
        // The ROM path points into the unpacked package: files/pkg/bin/1942.nes.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pkg/bin/1942.nes").getPath(), game.path);
        assertEquals("1942", game.name);
        assertEquals(0, intent.getIntExtra("slot", -1));
        assertTrue(intent.getBooleanExtra("fromGallery", false));

        NesEmulatorActivity emulator = Robolectric.buildActivity(NesEmulatorActivity.class, intent).setup().get();
        String screen = ((TextView) ((FrameLayout) emulator.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // The emulator screen's first text line is the game name, and the next begins with the ROM
        // size.
        assertTrue(screen, screen.startsWith("1942\nROM 1040 bytes"));
    }

    @Test
    public void loadedInterstitialIsShownBeforeTheGameAndReloaded() throws Exception {
        // Before initAds there is no interstitial to show or load.
        AdHelper.getInstance().showInterstitial(new AdListener() {
        });
        // Fill is turned on before launch so that the interstitial loaded during launch succeeds.
        MobileAds.setFill(true);
        launchWithGames();
        assertTrue(AdHelper.getInstance().isInterstitialLoaded());

        row(list(1), 1).performClick();
        // While the interstitial is up, the game has not started; it starts only after the ad's
        // events have run on the looper.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // The interstitial is loaded again after being shown, ready for the next tap.
        assertTrue(AdHelper.getInstance().isInterstitialLoaded());
    }

    @Test
    public void bannerMovesIntoTheGivenContainer() throws Exception {
        launch();
        FrameLayout first = new FrameLayout(activity);
        FrameLayout second = new FrameLayout(activity);
        AdHelper.getInstance().showBanner(first);
        AdView banner = (AdView) first.getChildAt(0);
        AdHelper.getInstance().showBanner(second);
        // A view can have only one parent, so showBanner detaches the banner from the first
        // container before adding the same instance to the second.
        assertEquals(0, first.getChildCount());
        assertSame(banner, second.getChildAt(0));
    }
}
