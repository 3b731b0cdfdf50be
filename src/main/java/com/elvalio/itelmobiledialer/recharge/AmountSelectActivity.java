/*
 * Lets the user pick a recharge amount and hands it to the web recharge screen by one of two
 * paths, chosen by the PAGE_TYPE extra. The spinner listener stores the chosen amount in
 * selectedAmount, which the submit click then uses. For paypal, submit opens RechargeWEBActivity
 * at once. For card, it runs PaymentNonceTask, which fetches a nonce from the billing server off
 * the main thread, hashes it with the stored credentials, and opens RechargeWEBActivity only when
 * both values are non-empty. Static helpers install the platform trust managers, wrap the platform
 * hostname verifier and build the MD5 hex digest.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RechargeWEBActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.NetworkUtil;
import com.talkworldchat.dialer.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AmountSelectActivity extends Activity implements View.OnClickListener{

    Spinner amountSpinner;
    ArrayList<String> amounts;
    ArrayAdapter amountAdapter;
    private String username;
    private SharedPreferences prefs;
    private String password;
    /**
     * Stays null until the spinner reports a selection; it is passed unchanged as the amount extra
     * and into the nonce URL.
     */
    private String selectedAmount = null;
    /**
     * Set in onCreate from the PAGE_TYPE extra; only card and paypal lead anywhere on submit.
     */
    String pageType = "";
    TextView pageTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_select);

        // Missing keys give empty strings; these values feed the md5 hash in the card path.
        prefs = getApplicationContext().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");

        pageTitleView = (TextView) findViewById(R.id.pageTitle);

        Intent intent = getIntent();
        pageType = intent.getStringExtra("PAGE_TYPE");

        // Any other page type leaves the title as the layout set it.
        if(pageType.equals("card")){
            pageTitleView.setText(getString(R.string.credit_or_debit));
        }else if (pageType.equals("paypal")){
            pageTitleView.setText(getString(R.string.recharge_by_paypal));
        }

        amountSpinner =(Spinner)findViewById(R.id.spinnerAmount);

        amounts = new ArrayList<String>();

        // Fixed choices stored as two-decimal strings; the chosen string itself, such as 10.00, is
        // what is sent on.
        amounts.add("2.00");
        amounts.add("5.00");
        amounts.add("10.00");
        amounts.add("15.00");
        amounts.add("20.00");
        amounts.add("25.00");
        amounts.add("30.00");
        amounts.add("35.00");
        amounts.add("40.00");
        amounts.add("45.00");
        amounts.add("50.00");


        // The adapter receives the same list object as amounts, so the inner class reads the same
        // data through either field.
        amountAdapter = new AmountAdapter(this,R.layout.recharge_spinner_dropdown_item,amounts);
        amountSpinner.setAdapter(amountAdapter);
        //registriere Listener als Callback
        amountSpinner.setOnItemSelectedListener(new AmountSelectedListener());
    }

    @Override
    public void onClick(View v) {
        // Handles clicks for views whose listener is this activity; unknown ids fall through to
        // default.
        switch (v.getId()){
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.submit:
                // Card payments need a server nonce first, so they go through the background task,
                // while paypal only needs the amount.
                if(pageType.equals("card")){

                    new PaymentNonceTask().execute();
                }else if(pageType.equals("paypal")){
                    startActivity(new Intent(AmountSelectActivity.this,RechargeWEBActivity.class).putExtra("rechargeType","paypal").putExtra("amount",selectedAmount));
                }

                break;
            default:
                break;
        }
    }

    class AmountAdapter extends ArrayAdapter<String>
    {
        /**
         * Same list as the outer amounts field, passed in by onCreate.
         */
        ArrayList<String> amountList;
        public AmountAdapter(Activity activity,int layout,ArrayList<String> amountList) {

            super(activity,layout, amountList);
            this.amountList= amountList;

        }
        /**
         * Inflates a fresh row for every drop-down entry, ignoring convertView, and labels it from
         * amountList at the given position.
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            LayoutInflater inflater=getLayoutInflater();
            View row=inflater.inflate(R.layout.recharge_spinner_dropdown_item, parent, false);
            TextView label=(TextView)row.findViewById(R.id.spinnerText);
            label.setText(amountList.get(position));
            return row;
        }

        /**
         * The closed spinner uses the recharge_spinner layout, which differs from the drop-down
         * rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getSpinnerView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call and labels it from the outer amounts list.
         */
        public View getSpinnerView(int position,View recycledView, ViewGroup parent)
        {
            LayoutInflater inflater=getLayoutInflater();
            View row=inflater.inflate(R.layout.recharge_spinner, parent, false);
            TextView label=(TextView)row.findViewById(R.id.spinnerDisplayText);
            label.setText(amounts.get(position));

            return row;
        }
    }

    public class AmountSelectedListener implements AdapterView.OnItemSelectedListener {

        //Wird aufgerufen wenn ein Element ausgewählt wurde
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {

            // The adapter holds Strings, so toString yields the amount string itself.
            selectedAmount =  parent.getItemAtPosition(pos).toString();

        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }


    /**
     * Runs onPreExecute on the main thread, then requestNonce in the background, then
     * openRechargePage back on the main thread. The nonce and md5Password fields are written in
     * the background, and AsyncTask makes those writes visible to onPostExecute.
     */
    private class PaymentNonceTask extends AsyncTask<Void,Void,String> {

        private ProgressDialog progressDialog;

        /**
         * Both start empty and stay empty unless a nonce is parsed and hashed, and
         * openRechargePage checks exactly that.
         */
        private String nonce = "";
        private String md5Password = "";

        @Override
        protected String doInBackground(Void... params) {
            return fetchNonce(params);
        }

        protected void onPostExecute(String result) {

            openRechargePage(result);

        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AmountSelectActivity.this,"",getString(R.string.please_wait),true);
            // Cancelling only dismisses the dialog; the task keeps running and may still open the
            // recharge page.
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        protected String fetchNonce(Void... params) {

            return  requestNonce();

        }
        protected void openRechargePage(String result) {

            // The result string is not used; navigation depends only on the fields set by
            // requestNonce.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // md5 returns 32 hex characters whenever it succeeds, so in practice this turns on
            // whether a nonce came back; an empty or unparsable response leaves nonce empty, and
            // no screen opens.
            if (nonce.length() > 0 && md5Password.length() > 0) {
                startActivity(new Intent(AmountSelectActivity.this, RechargeWEBActivity.class).putExtra("rechargeType", "authorize").putExtra("amount", selectedAmount)
                        .putExtra("nonce", nonce).putExtra("md5", md5Password));
            }

        }

        private String requestNonce() {
            String strResponseBody = "";
            NetworkUtil.prepareNetwork();
            URL url;
            HttpURLConnection conn = null;
            try {
                // The password and nonce query parameters are sent empty; only the saved username
                // and the selected amount are filled in.
                url = new URL(SIPProvider.getInfoProvider().billingUrl.toString().trim() + "api/v2/paymentAPI.jsp?user=" + prefs.getString("username", "")+"&password=&nonce=&type=authorized&amount="+ selectedAmount);

                Log.e("PaymentAPITask", url.toString());

                // Connect and read timeouts of 20 seconds each are set only for HTTPS; plain HTTP
                // keeps the connection defaults.
                if (url.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    https.setConnectTimeout(20000);
                    https.setReadTimeout(20000);
                    conn = https;

                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
                conn.setDoOutput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(conn.getOutputStream());

                out.close();
                int httpResponseStatusCode = conn.getResponseCode();
                Log.d("PaymentAPITask", "HTTP status code " + httpResponseStatusCode);

                // On any status other than 200 the body stays empty, so the JSON parse below
                // throws and nonce stays empty.
                if (httpResponseStatusCode == HttpURLConnection.HTTP_OK) {
                    // Let's read the HTTP response from the billing server.
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String decodedString;
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined with no separator, and the dropped newlines are only
                    // whitespace in JSON.
                    while ((decodedString = in.readLine()) != null) {
                        builder.append(decodedString);
                    }

                    in.close();

                    strResponseBody = builder.toString().trim();
                    Log.d("PaymentAPITask", "Response before parsing " + strResponseBody);


                } else {
                    Log.e("PaymentAPITask", "HTTP status code is not http ok!!!. status code : " + httpResponseStatusCode);
                }

                Log.i("PaymentAPITask", "nonce response " + strResponseBody);

                try {
                    // getString throws JSONException when the key is missing, so a response
                    // without a nonce is handled like unparsable text.
                    JSONObject jsonObject = new JSONObject(strResponseBody);
                    nonce = jsonObject.getString("nonce");
                } catch (JSONException e) {
                    Log.i("PaymentAPITask", "JSONException getCustomerProfileRequest " + e.toString());
                }

                Log.e("PaymentAPITask", "******Nonce Received="+nonce);
                // Runs even when nonce is empty, but openRechargePage still declines to navigate
                // in that case.
                md5Password = md5(nonce,username,password);

                Log.i("PaymentAPITask", "md5password " + md5Password);

            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                strResponseBody = "";
            } catch (Exception e) {
                e.printStackTrace();
                strResponseBody = "";
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return strResponseBody;
        }
    }

    /**
     * Builds a TLS context from the platform's default trust store (a null KeyStore selects it)
     * and makes its socket factory the default for every HttpsURLConnection created afterwards in
     * the process; on failure the exception is printed and the previous default stays.
     */
    public static void installDefaultTrustManagers() {
        // Install the platform's default trust managers
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captured once at class initialisation, so the wrapper below always delegates to the default
     * in place at that moment, even if the default changes later.
     */
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    static final HostnameVerifier defaultHostnameVerifier = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return platformHostnameVerifier.verify(hostname, session);
        }
    };

    /**
     * Hashes the plain concatenation of nonce, user and pass, encoded as UTF-8, and returns 32
     * lowercase hex characters.
     */
    public static String md5(String nonce, String user, String pass) {
        String text = nonce + user + pass;

        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            m.update(text.getBytes("UTF-8"));
        } catch (Exception e) {

            e.printStackTrace();
        }


        byte[] digest = m.digest();
        StringBuffer hexString = new StringBuffer();
        for (byte aDigest : digest) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two: byte 0x0A
            // gives 10 + 256 = 266, hex 10a, kept as 0a, and byte -1 gives 255 + 256 = 511, hex
            // 1ff, kept as ff.
            hexString.append( Integer.toString( (aDigest & 0xff) + 0x100, 16).substring( 1 ) );
        }

        return hexString.toString();
    }

}
