/*
 * Recharge menu screen that inflates its layout and, in onClick, routes the user by the tapped
 * view's id to the voucher screen, the amount-selection screen, the recharge history, or back.
 * Card and PayPal both open the same amount-selection activity and differ only in the PAGE_TYPE
 * extra they attach.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.elvalio.itelmobiledialer.recharge.AmountSelectActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeHistoryActivity;
import com.elvalio.itelmobiledialer.recharge.RechargeVoucherActivity;
import com.talkworldchat.dialer.R;

public class BonacoRechargeActivity extends Activity {

    private SharedPreferences preferences;
    private int requestCode = 1010;
    private String rechargeNumber = "";
    private String rechargeAmount = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonaco_recharge_activity);
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("inside onActivityResult");
    }



    /**
     * Takes the clicked View so one method can serve several views; an id that matches none of the
     * branches is ignored.
     */
    public void onClick(View v)
    {
        int id = v.getId();
        if(id==R.id.rechargeByVoucher)

        {

            startActivity(new Intent(getApplicationContext(), RechargeVoucherActivity.class));



        }
        else if(id== R.id.rechargeByCard){

            Intent myIntent = new Intent(getApplicationContext(), AmountSelectActivity.class);
            // PAGE_TYPE tells AmountSelectActivity which payment method was picked: "card" here
            // and "paypal" in the next branch, so the two values must match what that screen
            // expects.
            myIntent.putExtra("PAGE_TYPE","card");
            startActivity(myIntent);

        }
        else if(id==R.id.rechargeByPayPal){

            Intent myIntent = new Intent(getApplicationContext(), AmountSelectActivity.class);
            myIntent.putExtra("PAGE_TYPE","paypal");
            startActivity(myIntent);

        }
        else if(id == R.id.rlRechargeHistory)
        {
            startActivity(new Intent(getApplicationContext(), RechargeHistoryActivity.class));
        }
        else if(id == R.id.back)
        {
            // Acts like the system back key, which by default finishes this screen.
            onBackPressed();
        }


    }



}
