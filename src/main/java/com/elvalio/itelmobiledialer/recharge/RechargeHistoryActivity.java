/*
 * Fetches the user's recharge history off the UI thread and fills a list with it. The URL joins
 * the shared billing base with the username saved under "MobileDialer". When the answer is missing
 * or yields no rows, the hidden empty text is shown instead.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.NetworkUtil;
import com.talkworldchat.dialer.R;

import java.util.ArrayList;

/**
 * Lists the user's recharges from the billing server, one "date  amount  method" row each.
 */
public class RechargeHistoryActivity extends Activity {

    private TextView emptyListText;
    private ListView historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        emptyListText = (TextView) findViewById(R.id.emptyListText);
        // Hidden until the fetch is known to yield no rows.
        emptyListText.setVisibility(View.GONE);
        historyList = (ListView) findViewById(R.id.history_list);
        // An unset username gives an empty string, and the request is still sent.
        String username = getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", "");
        new FetchHistoryTask().execute(SIPProvider.getInfoProvider().billingUrl
                + "api/rechargeHistory.jsp?username=" + username);
    }

    class FetchHistoryTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return NetworkUtil.fetch(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // rows are separated by "</br>", each row holds date,amount,method
            ArrayList<String> rows = new ArrayList<String>();
            // null, which means the fetch failed, and an empty body both lead to the empty text.
            if (result != null && result.length() != 0) {
                // String.split drops trailing empty pieces, so a closing "</br>" adds no row.
                for (String row : result.split("</br>")) {
                    // Example: "x,5.00,voucher" shows as "x  5.00  voucher".
                    rows.add(row.replace(",", "  "));
                }
            }
            if (rows.size() == 0)
                emptyListText.setVisibility(View.VISIBLE);
            else
                historyList.setAdapter(new ArrayAdapter<String>(RechargeHistoryActivity.this,
                        android.R.layout.simple_list_item_1, rows));
        }
    }
}
