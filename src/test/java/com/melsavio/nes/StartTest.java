/*
 * Launches the app once and checks the launcher screen: the two tab titles, the gamepad tip, and
 * that the ad-free entry is visible and opens NoAdActivity.
 */
package com.melsavio.nes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nostalgia.appnes.NesApplication;
import nostalgia.appnes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTabsDeviceTipAndAdFreeEntry() throws Exception {
        launch();
        // The app object Robolectric created must be the one that NesApplication.getInstance
        // returns.
        assertSame(RuntimeEnvironment.getApplication(), NesApplication.getInstance());

        ViewGroup tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Featured", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("All games", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("No gamepad connected", ((TextView) activity.findViewById(R.id.text_device_tip)).getText().toString());

        View adEntry = activity.findViewById(R.id.ad_entry);
        assertEquals(View.VISIBLE, adEntry.getVisibility());
        adEntry.performClick();
        // The tap only records an intent, so the check reads the class name of that intent's
        // component.
        assertEquals(NoAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
