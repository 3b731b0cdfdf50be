/*
 * Sends the trimmed PIN and the saved username to the billing server as a GET query off the UI
 * thread. A progress dialog shows meanwhile, and whatever body comes back is printed.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.NetworkUtil;
import com.talkworldchat.dialer.R;

/**
 * Recharges the account with a voucher PIN and shows the billing server's answer.
 */
public class RechargeVoucherActivity extends Activity implements View.OnClickListener {

    private EditText pinField;
    private TextView resultText;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_voucher);
        pinField = (EditText) findViewById(R.id.etVoucherPin);
        resultText = (TextView) findViewById(R.id.voucherResult);
        findViewById(R.id.btnRechargeVoucher).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming drops spaces typed around the PIN; an empty PIN is still sent.
        String pin = pinField.getText().toString().trim();
        // Reads the same "MobileDialer" preferences as the history screen, and gets an empty
        // string when no username is saved.
        String username = getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", "");
        new VoucherTask().execute(SIPProvider.getInfoProvider().billingUrl
                + "api/rechargeVoucher.jsp?username=" + username + "&pin=" + pin);
    }

    class VoucherTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // This show overload makes the dialog indeterminate and not cancelable, so it stays
            // until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(RechargeVoucherActivity.this, "",
                    getString(R.string.please_wait), true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return NetworkUtil.fetch(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // The server's body is shown as it is; only a failed fetch, which yields null, shows
            // the fixed error text.
            resultText.setText(result != null ? result : "Unexpected Error Occured. Please Try Later");
        }
    }
}
