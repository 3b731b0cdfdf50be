/*
 * Home screen that routes three buttons. Recharge opens the recharge screen and invite opens the
 * referral screen. Call rates first asks for a country and opens the rate screen for it once the
 * picker returns.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;
import com.talkworldchat.dialer.R;

/**
 * Home screen: recharge, call rates of a chosen country, and inviting friends.
 */
public class RootActivity extends Activity {

    public static boolean useTestAccount = false;
    /**
     * Request code that ties the picker's answer back to onActivityResult.
     */
    private static final int SELECT_COUNTRY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
    }

    public void onClick(View v) {
        // A view whose id matches none of the three buttons does nothing.
        int id = v.getId();
        if (id == R.id.recharge) {
            startActivity(new Intent(this, BonacoRechargeActivity.class));
        } else if (id == R.id.call_rates) {
            startActivityForResult(new Intent(this, CountrySelectionActivity.class), SELECT_COUNTRY);
        } else if (id == R.id.invite) {
            startActivity(new Intent(this, ReferralActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick arrives as RESULT_CANCELED and opens nothing; the picker's
        // "CountryName" is passed on under the lower-case key "countryName".
        if (requestCode == SELECT_COUNTRY && resultCode == RESULT_OK && data != null) {
            startActivity(new Intent(this, RateDetailsActivity.class)
                    .putExtra("countryName", data.getStringExtra("CountryName")));
        }
    }
}
