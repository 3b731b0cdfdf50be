/*
 * Shows the call rates for one country, named in an intent extra, by querying the billing server's
 * rate endpoint with the stored username and that country. FetchRatesTask shows a progress dialog,
 * reads the response body on a background thread, then on the main thread splits it into name,
 * code and rate rows held in three parallel lists, which RateAdapter copies into arrays for the
 * list view. Balance and registration broadcasts meanwhile update the header through a Handler
 * created in onCreate; the receiver is registered in onCreate and removed in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.talkworldchat.dialer.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class RateDetailsActivity extends Activity {

    /**
     * Static, so the billing URL is read once, when the class is first loaded, and every later
     * request reuses that value.
     */
    static final String ratesUrlBase = SIPProvider.getInfoProvider().billingUrl.toString()
            +"api/checkRate.jsp?username=";
    public String requestUrl = "";
    private Handler handler;
    private SharedPreferences preferences;
    private String username = "";
    private ProgressDialog progressDialog;
    private TextView emptyListText = null;
    private ListView ratesList;
    ArrayList<String> countryCodes = new ArrayList<String>();
    ArrayList<String> countryNames = new ArrayList<String>();
    ArrayList<String> callRates= new ArrayList<String>();
    TextView countryNameView;

    //listeners
    BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle message = intent.getExtras();
            if (message != null) {
                if (message.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
                    setInfoText(message
                            .getString("com.elvalio.itelmobiledialer.message.update_balance"));
                }
                else if(message.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image"))
                {
                    setRegistrationStatus(message.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_details_activity_new_update);



        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        username = preferences.getString("username", "");

        // Must be created before setInfoText and setRegistrationStatus run below, since both post
        // through it; being created on the main thread, it runs their view updates there.
        handler = new Handler();

        setInfoText(ITelMobileDialerGUI.balanceText);

        setRegistrationStatus(SIPProvider.registrationStatus);

        // The receiver stays registered until onDestroy removes it, so updates keep arriving while
        // the screen exists.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(balanceReceiver,
                        new IntentFilter(
                                "com.elvalio.dialer.dialpad_intent_filter"));
        emptyListText = (TextView) findViewById(R.id.emptyListText);
        emptyListText.setVisibility(View.GONE);
        ratesList = (ListView) findViewById(R.id.rates_list);
        String countryName = getIntent().getStringExtra("countryName");
        countryNameView = (TextView) findViewById(R.id.country_name);
        countryNameView.setText(countryName);
        // Names longer than 24 characters get an 18sp font so they fit the header; setTextSize
        // with a bare number uses scaled pixels.
        if (countryName.length() > 24) {
            countryNameView.setTextSize(18);
        }
        // Encoded for the query string: "United Kingdom" becomes "United%20Kingdom", "&" becomes "%26".
        String countryNameForConnection = Uri.encode(countryName);
        requestUrl = ratesUrlBase + username + "&country=" + countryNameForConnection;
        System.out.println(requestUrl);
        // Runs once per onCreate, so the three lists start empty for each fetch.
        new FetchRatesTask().execute();


    }




    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(balanceReceiver);
        // Unregisters before the superclass teardown so the receiver cannot be called on a
        // destroyed activity.
        super.onDestroy();
    }

    /**
     * Posts to the main-thread handler so callers on any thread can update the balance text.
     */
    public void setInfoText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView infoText = (TextView) findViewById(R.id.info);
                infoText.setText(text);
            }
        });
    }
    public void setRegistrationStatus(boolean value) {
        final int imageId = value ? R.drawable.active
                : R.drawable.inactive;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageView registration = (ImageView) findViewById(R.id.registration_status);
                registration.setBackgroundResource(imageId);
            }
        });
    }
    /**
     * Does nothing when no dialog is showing, and clears the field so a second call is a no-op.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    private static class RateRowHolder {
        public TextView countryNameView;
        public TextView countryCodeView;
        public TextView callRateView;
    }
    private void showProgress() {
        progressDialog = ProgressDialog.show(this, "",
                getString(R.string.waiting_for_rate), true);
        // Cancelling only closes the dialog; the fetch continues, and handleRates still fills the
        // list when it finishes.
        progressDialog.setCancelable(true);
    }
    /**
     * Copies the three lists into arrays when it is built, so later changes to the lists do not
     * reach an adapter that already exists; row i shows the code, name and rate at index i.
     */
    private class RateAdapter extends BaseAdapter {

        private String[] codes;
        private String[] countryNames;
        private String[] callRates;
        public RateAdapter(ArrayList<String> countryCodes, ArrayList<String> countryNames, ArrayList<String> callRates) {

            codes     = new String[countryCodes.size()];
            this.countryNames   = new String[countryNames.size()];
            this.callRates          = new String[callRates.size()];

            // The loop is bounded by the code list's size and reads the same index from the other
            // two lists.
            for(int index=0; index<countryCodes.size();index++)
            {
                codes[index] = countryCodes.get(index);
                this.countryNames[index] = countryNames.get(index);
                this.callRates[index] = callRates.get(index);
            }

        }

        @Override
        public int getCount() {
            return codes.length;
        }

        @Override
        public Object getItem(int position) {
            // A row's item is its country code string.
            return getCodeAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getCodeAt(int index) {
            return codes[index];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            RateRowHolder holder = null;

            // Inflates a row only when none is handed back for reuse, and caches its three text
            // views in the row's tag so reused rows skip the lookups.
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.rate_country_row_smart,  null);
                holder = new RateRowHolder();

                holder.countryNameView = (TextView)row.findViewById(R.id.country_name);
                holder.countryCodeView = (TextView)row.findViewById(R.id.country_code);
                holder.callRateView = (TextView)row.findViewById(R.id.call_rate);

                row.setTag(holder);
            } else {
                holder = (RateRowHolder)row.getTag();
            }

            String code = codes[position];
            holder.countryCodeView.setText(code);

            String name = countryNames[position];
            holder.countryNameView.setText(name);

            String rate = callRates[position];
            holder.callRateView.setText(rate);

            return row;
        }
    }
    public void onClick(View v)
    {
        int id=v.getId();
        if(id==R.id.imageIconBack)
        {
            finish();
        }
    }
    class FetchRatesTask extends AsyncTask<Void, Void, String> {



        @Override
        protected void onPreExecute() {
            showProgress();
        }



        @Override
        protected String doInBackground(Void... params) {
            return fetchRates(params);

        }



        @Override
        protected void onPostExecute(String result) {
            handleRates(result);
        }

        /**
         * Runs on the background thread; a null URL or any exception during connect or read yields
         * null, which handleRates shows as an empty list.
         */
        protected String fetchRates(Void... nothing) {
            try {
                if (requestUrl != null) {
                    URL url = new URL(requestUrl);

                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    try {

                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(httpConn.getInputStream()));
                        StringBuilder builder = new StringBuilder();

                        String line = null;
                        // readLine strips line breaks and the lines are joined with nothing
                        // between them, so "a,b,c" and "d,e,f" on two lines become "a,b,cd,e,f";
                        // rows must be split by the marker, not by newlines.
                        while ((line = reader.readLine()) != null) {
                            Log.i("RateDetailsActivity", "line ="+ line);
                            builder.append(line);
                        }
                        reader.close();


                        return builder.toString();
                    } finally {
                        // Disconnects whether the read returned or threw.
                        httpConn.disconnect();
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                Log.v("ERROR at doInBackground", e.getMessage(), e);
                return null;
            }
        }

        /**
         * Runs on the main thread after the fetch; it closes the progress dialog first on every
         * path, including empty or failed responses.
         */
        protected void handleRates(String result) {
            dismissProgress();

            if (result != null && result.length() != 0) {
                Log.i("RateDetailsActivity", "response = " + result);
                // rows are separated by "</br>", each row holds name,code,rate
                String[] responseArray = result.split("</br>");
                try{
                    for (String str : responseArray) {
                        Log.i("RateDetailsActivity", "str = " + str);
                        // For "Spain,34,0.02" the name is "Spain", the code "34" and the rate
                        // "0.02"; indexes 0, 1 and 2 hold name, code and rate.
                        String[] rowString = str
                                .split(",");
                        countryCodes.add( rowString[1]);
                        countryNames.add( rowString[0]);
                        callRates.add( rowString[2]);
                    }
                }
                catch(Exception e)
                {
                    System.out.println("xcption At response processing "+e.toString());
                    // An exception on any row ends the loop, and whatever was already added stays
                    // in the lists.
                    emptyListText.setVisibility(View.VISIBLE);
                }
                // Emptiness is judged by the rate list alone; any rate at all builds the adapter.
                if(callRates.size() == 0)
                    emptyListText.setVisibility(View.VISIBLE);
                else {
                    ratesList.setAdapter(new RateAdapter(countryCodes,countryNames,callRates));
                }
            } else {
                emptyListText.setVisibility(View.VISIBLE);
            }
        }

    }




}
