/*
 * Robolectric tests of the credit-card screen against a local payment server. setUp saves user
 * "1001" and a password in the "MobileDialer" preferences, opens the screen for amount "10.00" and
 * collects broadcasts on the dialer GUI filter. pay clicks the button and waits for the exchange
 * to end. tearDown sets the server back to declining.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.recharge.AmountSelectActivity;
import com.elvalio.itelmobiledialer.recharge.CreditCardActivity;
import com.elvalio.itelmobiledialer.recharge.MessageEncoder;
import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;
import com.talkworldchat.dialer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class CreditCardTest {

    /**
     * Keeps AsyncTask work until runAll, so pay controls when the request starts.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private ActivityController<CreditCardActivity> controller;
    private CreditCardActivity activity;
    /**
     * Broadcasts seen on the dialer GUI filter, kept so tests can count them.
     */
    private final List<Intent> registrations = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        PaymentServer.start();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", "1001").putString("password", "secret").commit();
        controller = Robolectric.buildActivity(CreditCardActivity.class,
                new Intent().putExtra("amount", "10.00")).setup();
        activity = controller.get();
        LocalBroadcastManager.getInstance(activity).registerReceiver(registrationReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    /**
     * Field initializers run before setUp, so the receiver already exists when setUp registers it.
     */
    private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            registrations.add(intent);
        }
    };

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives a test: its receivers go with it.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(registrationReceiver);
        controller.destroy();
        // Approval is set on the server class, not per test, so it is reset here.
        PaymentServer.setApprove(false);
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void fillForm(String expiry) {
        // ids and values pair up by position; the expiry is set apart so each test can choose it.
        int[] ids = {R.id.etCardNumber, R.id.etCvc, R.id.etFirstName, R.id.etLastName, R.id.etStreet,
                R.id.etCity, R.id.etState, R.id.etZipCode, R.id.etCountry, R.id.etEmail};
        String[] values = {"4111111111111111", "123", "Ann", "Lee", "1 Main St", "Leeds", "Yorks",
                "LS1", "United Kingdom", "ann@example.com"};
        for (int i = 0; i < ids.length; i++)
            field(ids[i]).setText(values[i]);
        field(R.id.etExpireDate).setText(expiry);
    }

    private String nextYear() {
        // December of the next calendar year, always in the future.
        return "12/" + (Calendar.getInstance().get(Calendar.YEAR) + 1);
    }

    /** Sends the filled form and waits for the result to hide the progress. */
    private void pay() throws InterruptedException {
        // Cleared so the checks below see only this payment.
        PaymentServer.lastPayment = null;
        activity.findViewById(R.id.btnRechargeAccount).performClick();
        executor.runAll();
        // Up to 100 rounds of 50 ms, about 5 s, for work that finishes outside the executor; each
        // round idles the main looper so the result can be delivered and hide the dialog.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when no result hid the dialog in time.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCompleteFormPaysAndIsDeclinedUnlessTheServerApproves() throws Exception {
        fillForm(nextYear());
        pay();
        // The server declines by default, so no broadcast follows.
        assertEquals(0, registrations.size());
        // Offsets follow the payment field order: +1 is the card number and +3 the expiry.
        assertEquals("4111111111111111", PaymentServer.lastPayment.get(MessageEncoder.PAYMENT_FIELDS + 1));
        assertEquals(nextYear(), PaymentServer.lastPayment.get(MessageEncoder.PAYMENT_FIELDS + 3));
        // The digest is recomputed from the nonce the server sent, in the argument order
        // AuthDigest uses.
        assertEquals(AmountSelectActivity.md5(PaymentServer.lastNonce, "1001", "secret"),
                PaymentServer.lastPayment.get(MessageEncoder.DIGEST));
        assertEquals("", field(R.id.etCardNumber).getText().toString());

        // The form was cleared after the first payment, so it is filled again; this time exactly
        // one broadcast must arrive.
        PaymentServer.setApprove(true);
        fillForm(nextYear());
        pay();
        assertEquals(1, registrations.size());
    }

    @Test
    public void anIncompleteOrExpiredFormIsRefused() {
        // With the other fields empty and "/" as the expiry, the card number field carries the
        // error.
        field(R.id.etExpireDate).setText("/");
        activity.findViewById(R.id.btnRechargeAccount).performClick();
        assertEquals("Enter Card Number", field(R.id.etCardNumber).getError().toString());

        // A complete form with a past year fails on the expiry alone.
        fillForm("12/2000");
        activity.findViewById(R.id.btnRechargeAccount).performClick();
        assertEquals("Expire Year should be equal or greater than current year",
                field(R.id.etExpireDate).getError().toString());
        // No progress dialog was ever shown by either click.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCountryComesFromThePicker() {
        field(R.id.etCountry).performClick();
        // Tapping the country field must start the picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountrySelectionActivity.class.getName(), pick.getComponent().getClassName());
        // The fake answer uses the picker's own extra key "CountryName".
        shadowOf(activity).receiveResult(pick, CreditCardActivity.RESULT_OK,
                new Intent().putExtra("CountryName", "Spain"));
        assertEquals("Spain", field(R.id.etCountry).getText().toString());
    }
}
