/*
 * Checks the main screen's gamepad tip as input devices are added and removed through
 * Robolectric's InputManager shadow. It also checks the rating prompt over repeated launches
 * within one test: the prompt appears on the fifth launch and never again after OK, which opens
 * the store page, and it appears on launches 5 and 10 and then stops when cancelled twice. The
 * last test checks PraiseUtils' web fallback when nothing resolves the market intent.
 */
package com.melsavio.nes;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.view.InputDevice;
import android.widget.TextView;

import com.melsavio.nes.common.InputDeviceMonitor;
import com.melsavio.nes.common.PraiseUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import nostalgia.appnes.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTipAndPraiseTest extends AppTestBase {

    private String tip() {
        return ((TextView) activity.findViewById(R.id.text_device_tip)).getText().toString();
    }

    @Test
    public void deviceTipNamesExternalDevicesAndFollowsChanges() throws Exception {
        launch();
        assertEquals("No gamepad connected", tip());

        InputManager inputManager = activity.getSystemService(InputManager.class);
        // Devices 7 and 9 are external and 8 is not; the expected tip lists only the external
        // ones, in the order they were added.
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(7).setName("Pad One").setExternal(true).build());
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(8).setName("Built-in keys").build());
        shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(9).setName("Pad Two").setExternal(true).build());
        // Only device 9's arrival is signalled to the monitor, yet the tip also names device 7, so
        // the tip is rebuilt from the whole device list on a change.
        InputDeviceMonitor.getInstance().onInputDeviceAdded(9);
        idle();
        assertEquals("Connected: Pad One, Pad Two", tip());

        shadowOf(inputManager).removeInputDevice(7);
        shadowOf(inputManager).removeInputDevice(9);
        // One callback is again enough, because the tip is recomputed from what remains: only
        // device 8, which is not external.
        InputDeviceMonitor.getInstance().onInputDeviceRemoved(9);
        idle();
        assertEquals("No gamepad connected", tip());
    }

    /** The rating prompt that the last launch shows, or null. */
    private static Dialog praisePrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt is told apart from other dialogs by its button_ok view.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.button_ok) != null ? dialog : null;
    }

    @Test
    public void promptOnFifthLaunchOpensStorePageOnOkAndNeverShowsAgain() throws Exception {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nostalgia.appnes"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "store.app";
        storeApp.activityInfo.name = "store.app.Details";
        // launch() is called ten times without restartProcess, so what the app stores between
        // launches carries over, as it would between real starts.
        for (int launch = 1; launch <= 10; launch++) {
            launch();
            assertEquals(launch == 5, praisePrompt() != null);
            if (launch == 5) {
                // A resolver for the market intent is registered just before OK, so openPraisePage
                // keeps the market URI instead of switching to the web listing.
                shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, storeApp);
                praisePrompt().findViewById(R.id.button_ok).performClick();
                assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
            }
        }
    }

    @Test
    public void promptCancelledTwiceNeverShowsAgain() throws Exception {
        for (int launch = 1; launch <= 15; launch++) {
            launch();
            // A cancel on launch 5 brings the prompt back on launch 10, and the second cancel
            // keeps it away through launch 15.
            assertEquals(launch == 5 || launch == 10, praisePrompt() != null);
            if (praisePrompt() != null) {
                praisePrompt().findViewById(R.id.button_cancel).performClick();
            }
        }
    }

    @Test
    public void storePageFallsBackToTheWebListingWithoutAStoreApp() throws Exception {
        // No resolver is registered for the market intent here, so resolveActivity returns null
        // and the intent's data becomes the web URL.
        launch();
        PraiseUtils.openPraisePage(activity);
        assertEquals("https://play.google.com/store/apps/details?id=nostalgia.appnes",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
