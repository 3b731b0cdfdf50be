/*
 * Robolectric tests of the rate screen. Each test starts a test billing server on port 8089 and
 * opens the screen for one country. It then runs the paused background work and the main looper,
 * and checks the rows, the empty text or the effect of local broadcasts.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RateDetailsActivity;
import com.talkworldchat.dialer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class CallRatesTest {

    /**
     * Holds AsyncTask work until runAll, so each test decides when the fetch runs.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        BillingServer.start(8089);
        // Sends every AsyncTask's background step to the paused executor above.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    private RateDetailsActivity open(String country) {
        // "countryName" is the key RootActivity uses when it opens this screen after a pick.
        RateDetailsActivity activity = Robolectric.buildActivity(RateDetailsActivity.class,
                new Intent().putExtra("countryName", country)).setup().get();
        // runAll does the fetch, then idle delivers its result on the main thread; without both
        // steps the list would still be empty.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRateRowShowsItsNameCodeAndRate() {
        RateDetailsActivity activity = open("United Kingdom");
        ListView list = (ListView) activity.findViewById(R.id.rates_list);
        // Position 1 is the second row; getView builds it from the adapter without it being on
        // screen.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("United Kingdom Mobile", text(row, R.id.country_name));
        assertEquals("447", text(row, R.id.country_code));
        assertEquals("0.04", text(row, R.id.call_rate));
        // The empty text stays hidden when rates arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.emptyListText).getVisibility());
    }

    @Test
    public void aCountryWithoutRatesShowsTheEmptyListText() {
        RateDetailsActivity activity = open("Canada");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListText).getVisibility());
    }

    @Test
    public void broadcastsUpdateTheBalanceAndTheRegistrationImage() {
        RateDetailsActivity activity = open("India");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        // Both broadcasts use the dialpad filter; one carries a balance text, the other a true
        // registration flag.
        manager.sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter")
                .putExtra("com.elvalio.itelmobiledialer.message.update_balance", "Balance: 4.20"));
        manager.sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter")
                .putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", true));
        // Local broadcasts reach receivers through the main looper, so it must run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Balance: 4.20", text(activity.getWindow().getDecorView(), R.id.info));
        ImageView image = (ImageView) activity.findViewById(R.id.registration_status);
        // A true flag must set the "active" drawable as the image's background.
        assertEquals(R.drawable.active, shadowOf(image.getBackground()).getCreatedFromResId());
    }
}
