/*
 * Drives the recharge screens under Robolectric against the local BillingServer on port 8089, with
 * the stored credentials 1001 and secret. setUp starts the server, sends AsyncTasks to a paused
 * executor and writes the credentials; runTasks then runs the queued work, followed by the main
 * looper. The tests check that the recharge menu starts each screen, that a voucher credits once
 * and then shows in the history, and that card and PayPal payments end in a WebView loading a
 * payment URL built from the chosen amount.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.BonacoRechargeActivity;
import com.elvalio.itelmobiledialer.dialer.RechargeWEBActivity;
import com.elvalio.itelmobiledialer.recharge.AmountSelectActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeHistoryActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeVoucherActivity;
import com.talkworldchat.dialer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * AsyncTasks wait here instead of running at once, so a test decides when background work
     * happens by calling runTasks.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        // start returns at once after its first call, so every test in the JVM shares one server
        // with its voucher and history maps.
        BillingServer.start(8089);
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The stored username and password reappear in the payment URL and its digest below;
        // commit writes them before any activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", "1001").putString("password", "secret").commit();
    }

    /**
     * Background work runs first and the main looper is idled second, so results that tasks post
     * back to the UI thread are applied before a test reads the views.
     */
    private void runTasks() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the next intent the click started, or null if it started none, in which case the
     * callers' getComponent or getStringExtra calls throw.
     */
    private static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        BonacoRechargeActivity menu = Robolectric.setupActivity(BonacoRechargeActivity.class);
        assertEquals(RechargeVoucherActivity.class.getName(),
                clickAndGetStarted(menu, R.id.rechargeByVoucher).getComponent().getClassName());
        // Only the PAGE_TYPE extra is checked for the card button; the PayPal button below is also
        // checked for its target class.
        assertEquals("card", clickAndGetStarted(menu, R.id.rechargeByCard).getStringExtra("PAGE_TYPE"));
        Intent payPal = clickAndGetStarted(menu, R.id.rechargeByPayPal);
        assertEquals(AmountSelectActivity.class.getName(), payPal.getComponent().getClassName());
        assertEquals("paypal", payPal.getStringExtra("PAGE_TYPE"));
        assertEquals(RechargeHistoryActivity.class.getName(),
                clickAndGetStarted(menu, R.id.rlRechargeHistory).getComponent().getClassName());
        menu.findViewById(R.id.back).performClick();
        assertTrue(menu.isFinishing());
    }

    /**
     * Each call builds a fresh activity, so two redemptions share only the server's state, and
     * returns the result text shown after the server's reply.
     */
    private String redeem(String pin) {
        RechargeVoucherActivity activity = Robolectric.setupActivity(RechargeVoucherActivity.class);
        ((EditText) activity.findViewById(R.id.etVoucherPin)).setText(pin);
        activity.findViewById(R.id.btnRechargeVoucher).performClick();
        runTasks();
        return ((TextView) activity.findViewById(R.id.voucherResult)).getText().toString();
    }

    @Test
    public void anAddedVoucherRechargesOnceAndShowsInTheHistory() {
        BillingServer.addVoucher("55501", "10.00");
        assertEquals("Recharge successful: 10.00 added", redeem("55501"));
        // The server removes a voucher when it is used, so the same pin fails the second time.
        assertEquals("Invalid voucher", redeem("55501"));

        RechargeHistoryActivity history = Robolectric.setupActivity(RechargeHistoryActivity.class);
        runTasks();
        ListView list = (ListView) history.findViewById(R.id.history_list);
        // Exactly one row, because the failed second redemption adds nothing to the history.
        assertEquals(1, list.getAdapter().getCount());
        // Only the end is compared, because the server writes the current date at the start of
        // each history row.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("10.00  voucher"));
    }

    /**
     * Opens the amount screen for the given page type, picks spinner position 2 (10.00 in the URLs
     * expected below), submits, checks that the started intent asks for rechargeType authorize for
     * card and paypal otherwise, then opens the web screen with that intent and returns the URL
     * its WebView loaded.
     */
    private String payOnTheWeb(String pageType) {
        AmountSelectActivity activity = Robolectric.buildActivity(AmountSelectActivity.class,
                new Intent().putExtra("PAGE_TYPE", pageType)).setup().get();
        ((Spinner) activity.findViewById(R.id.spinnerAmount)).setSelection(2);
        // Lets work posted by the selection run before submit is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.submit).performClick();
        runTasks();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(pageType.equals("card") ? "authorize" : "paypal", page.getStringExtra("rechargeType"));
        RechargeWEBActivity web = Robolectric.buildActivity(RechargeWEBActivity.class, page).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void cardFetchesANonceAndLoadsThePaymentPageWithItsDigest() {
        String url = payOnTheWeb("card");
        // Pulls the nonce out of the URL: "...&nonce=ab12&type=..." gives "ab12".
        String nonce = url.replaceAll(".*&nonce=([^&]*)&.*", "$1");
        assertTrue(nonce.length() > 0);
        // The server hands out a random nonce, so the expected URL is rebuilt from the nonce the
        // page actually carries, with the digest recomputed by the app's md5 from that nonce and
        // the stored credentials.
        assertEquals("http://127.0.0.1:8089/api/v2/paymentAPI.jsp?user=1001&password="
                + AmountSelectActivity.md5(nonce, "1001", "secret") + "&nonce=" + nonce
                + "&type=authorize&amount=10.00", url);
    }

    @Test
    public void payPalLoadsThePaymentPageWithTheChosenAmount() {
        // For PayPal the URL carries an empty password and nonce, so no digest is involved, and
        // the amount is again 10.00 from spinner position 2.
        assertEquals("http://127.0.0.1:8089/api/v2/paymentAPI.jsp?user=1001&password=&nonce=&type=paypal&amount=10.00",
                payOnTheWeb("paypal"));
    }
}
