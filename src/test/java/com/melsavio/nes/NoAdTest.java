/*
 * Tests the ad-free purchase page against an in-process billing store and a local HTTP config
 * server that supplies the discount and deadline. Each test sets up the store through
 * BillingClient's static test controls, launches the app, and opens the page by tapping the
 * launcher's ad-free entry. It then checks the prices shown, the toasts, whether the page
 * finishes, and AdHelper's paid flag. The config server starts the first time price info is
 * served. It stays up for the rest of the test and is stopped after it, so each test begins
 * without one.
 */
package com.melsavio.nes;

import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.melsavio.nes.common.AdHelper;
import com.melsavio.nes.common.BillingManager;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import nostalgia.appnes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoAdTest extends AppTestBase {
    /**
     * Seconds in a day, in the same unit as now() and the deadline sent to the page.
     */
    private static final long DAYS = 86400;
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The wall clock in seconds, as the page reads it. */
    private static long now() {
        // Date.getTime is in milliseconds, so dividing by 1000 gives seconds, the unit of the
        // served deadline.
        return new Date().getTime() / 1000;
    }

    /** Serves this price_info from the config server stand-in at the app's configured address. */
    private void servePriceInfo(double discount, long deadline) throws Exception {
        File data = new File(activity.getFilesDir(), "config-data.json");
        // The file is rewritten on each call, and ConfigServer reads it on every request, so a
        // second call changes what the next opened page gets without restarting the server.
        Files.write(data.toPath(), ("{\"price_info\": {\"discount\": " + discount + ", \"deadline\": " + deadline + "}}")
                .getBytes(StandardCharsets.UTF_8));
        if (server == null) {
            // Only one server is started per test; its port comes from the app's own config URL,
            // so the page's request reaches it.
            server = ConfigServer.start(Uri.parse(activity.getString(R.string.config_server_url)).getPort(), data);
        }
    }

    /** Taps the ad-free entry and waits until the page has its prices and closed its dialog. */
    private NoAdActivity openNoAd() throws Exception {
        activity.findViewById(R.id.ad_entry).performClick();
        // Robolectric only records the intent the launcher started, so the page is built and set
        // up from that intent by hand.
        NoAdActivity page = Robolectric.buildActivity(NoAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    private static String text(NoAdActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void assertOfferHidden(NoAdActivity page) {
        assertEquals(View.GONE, page.findViewById(R.id.text_discount).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.text_orig_price).getVisibility());
    }

    @Test
    public void adFreePageShowsOfferAndApprovedPurchaseClosesIt() throws Exception {
        BillingClient.addProduct(BillingManager.SKU_AD_FREE, "$1.99", 1990000);
        launch();
        // Half an hour past three days, so that the minute the page reads the clock in can't matter.
        servePriceInfo(2.0, now() + 3 * DAYS + 1800);
        NoAdActivity page = openNoAd();
        assertEquals("$1.99", text(page, R.id.text_curr_price));
        // Whole days to the deadline, plus one.
        assertEquals("50% off, 4 days left", text(page, R.id.text_discount));
        TextView original = page.findViewById(R.id.text_orig_price);
        assertEquals(View.VISIBLE, original.getVisibility());
        // The original price is the store price times the discount: 1.99 × 2.0 = 3.98.
        assertEquals("3.98", original.getText().toString());
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        BillingClient.approveNextPurchase();
        page.findViewById(R.id.text_get).performClick();
        // The stub store posts the purchase answer to the main looper, so the page can only finish
        // after the looper runs it in idle().
        assertFalse(page.isFinishing());
        idle();
        assertTrue(page.isFinishing());
        assertTrue(AdHelper.getInstance().isUserPaid());
    }

    @Test
    public void getToastsWhileStoreNotReadyOrWhenAlreadyBought() throws Exception {
        BillingClient.setServiceAvailable(false);
        launch();
        activity.findViewById(R.id.ad_entry).performClick();
        // No price info is served here, and the page is built straight from the started intent
        // rather than through openNoAd's dialog wait.
        NoAdActivity page = Robolectric.buildActivity(NoAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.text_get).performClick();
        // With the billing service unavailable at setup, tapping the get button gives the
        // purchase_init toast.
        assertEquals(page.getString(R.string.purchase_init), ShadowToast.getTextOfLatestToast());

        // Bought before: the entry still shows on the start that restores the purchase.
        freshInstall();
        // The store already holds the product, so this launch finds the purchase while the entry
        // is still shown; the tap then gives the already-removed toast.
        BillingClient.addPurchase(BillingManager.SKU_AD_FREE);
        launch();
        page = openNoAd();
        page.findViewById(R.id.text_get).performClick();
        assertEquals(page.getString(R.string.has_removed_ad_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseFoundAtStartSetsPaidFlagUntilNoneIsFound() throws Exception {
        BillingClient.addPurchase(BillingManager.SKU_AD_FREE);
        launch();
        assertTrue(AdHelper.getInstance().isUserPaid());

        restartProcess();
        launch();
        // After a start that found the purchase, the next launch hides the ad-free entry.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_entry).getVisibility());

        BillingClient.resetStore();
        restartProcess();
        launch();
        // With the store emptied, a start that finds no purchase clears the paid flag again.
        assertFalse(AdHelper.getInstance().isUserPaid());
    }

    @Test
    public void offerHiddenWithoutDiscountOrAfterDeadlineAndPriceStaysWithoutServer() throws Exception {
        BillingClient.addProduct(BillingManager.SKU_AD_FREE, "$1.99", 1990000);
        launch();
        // A discount of 1.0 means no reduction, so the offer stays hidden even before the
        // deadline.
        servePriceInfo(1.0, now() + 3 * DAYS);
        assertOfferHidden(openNoAd());
        // A deadline three days in the past hides the offer despite a discount of 2.0.
        servePriceInfo(2.0, now() - 3 * DAYS);
        assertOfferHidden(openNoAd());

        server.stop(0);
        server = null;
        // With the server gone, the page still shows the price from the billing store, but no
        // discount or original price.
        NoAdActivity page = openNoAd();
        assertEquals("$1.99", text(page, R.id.text_curr_price));
        assertOfferHidden(page);
    }
}
