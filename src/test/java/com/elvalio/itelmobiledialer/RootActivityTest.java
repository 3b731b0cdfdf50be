/*
 * Starts RootActivity under Robolectric with the local BillingServer and checks where its buttons
 * lead. The rates button is followed through the whole round trip: the country picker is opened
 * from the started intent, Spain is clicked, the picker's result is handed back to RootActivity,
 * and the rate screen it then starts is run through its background fetch before its views are
 * read.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.BonacoRechargeActivity;
import com.elvalio.itelmobiledialer.dialer.RateDetailsActivity;
import com.elvalio.itelmobiledialer.dialer.ReferralActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.CountryList;
import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;
import com.talkworldchat.dialer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.BillingServer;

/** The start: RootActivity opens, and each button opens its screen. Also the README's start. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        // A no-op after the first start in the JVM, so this test shares the server with the
        // recharge tests.
        BillingServer.start(8089);
        // Background tasks stay queued until the executor is run, as happens after the rate screen
        // opens.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @Test
    public void buttonsOpenRechargeInviteAndTheRatesOfAPickedCountry() {
        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        ShadowActivity shadow = shadowOf(root);
        root.findViewById(R.id.recharge).performClick();
        assertEquals(BonacoRechargeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.invite).performClick();
        assertEquals(ReferralActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        root.findViewById(R.id.call_rates).performClick();
        // Kept because receiveResult below matches the picker's result to this started intent.
        Intent pick = shadow.getNextStartedActivity();
        CountrySelectionActivity picker = Robolectric.buildActivity(CountrySelectionActivity.class, pick).setup().get();
        ListView list = picker.getListView();
        // The position is looked up in CountryList, so the click follows the list's order instead
        // of a fixed index.
        int spain = CountryList.indexOfCountry("Spain");
        list.performItemClick(null, spain, spain);
        assertEquals("Spain", shadowOf(picker).getResultIntent().getStringExtra("CountryName"));
        // Delivers the picker's result to RootActivity as Android would when the picker finishes,
        // which makes it start the rate screen read next.
        shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent rates = shadow.getNextStartedActivity();
        RateDetailsActivity details = Robolectric.buildActivity(RateDetailsActivity.class, rates).setup().get();
        // Runs the queued fetch, then idles the main looper so its result reaches the views.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Spain", ((TextView) details.findViewById(R.id.country_name)).getText().toString());
        // The count follows the rows the server's rates file holds for the requested country,
        // which the server joins with "</br>".
        assertEquals(2, ((ListView) details.findViewById(R.id.rates_list)).getAdapter().getCount());
    }
}
