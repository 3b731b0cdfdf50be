/*
 * Opens a recharge or payment page inside a WebView with JavaScript and zoom enabled, under a
 * header titled from the static pageTitle. When the starting intent carries rechargeType, the
 * payment URL is built from the billing server address, the stored username and the intent's
 * password hash, nonce, type and amount; otherwise the static rechargeUrl set beforehand is used.
 * A loading dialog is shown while the first page loads and is closed when a page finishes or the
 * activity is destroyed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.talkworldchat.dialer.R;

public class RechargeWEBActivity extends Activity {

    private WebView webView;
    private ProgressDialog loadingDialog = null;
    TextView pageTitleView;

    /**
     * These must be set before the activity starts. onCreate reads them once; an intent with
     * rechargeType builds rechargeUrl from its extras.
     */
    static String rechargeTitle="";
    static String rechargeUrl = "";
    public static String pageTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recharge_web_activity);

        {
            webView = (WebView) findViewById(R.id.webView1);
            webView.setWebViewClient(new RechargeWebClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            // With a wide viewport and overview mode, the page is laid out at its own viewport
            // width and first shown zoomed out to fit the screen.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }

        pageTitleView = (TextView) findViewById(R.id.page_title);
        if(pageTitle.length()>0)
            pageTitleView.setText(pageTitle);
        else
            pageTitleView.setText("Recharge on Web");

        Bundle extras = getIntent().getExtras();
        // Writes the static field, so this URL stays for later launches without rechargeType; a
        // missing amount extra becomes the text "null" in the query.
        if (extras != null && extras.containsKey("rechargeType"))
            rechargeUrl = SIPProvider.getInfoProvider().billingUrl + "api/v2/paymentAPI.jsp?user="
                    + getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("username", "")
                    + "&password=" + extras.getString("md5", "") + "&nonce=" + extras.getString("nonce", "")
                    + "&type=" + extras.getString("rechargeType") + "&amount=" + extras.getString("amount");

        try{
            // With an empty URL nothing loads and no loading dialog appears.
            if(rechargeUrl.length()>0)
            {
                System.out.println("inside if url = "+rechargeUrl);

                showLoading();
                webView.loadUrl(rechargeUrl);
            }
            else
                System.out.println("errorrrrr");

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if no page finished loading, so it is not left attached to a destroyed
        // activity.
        hideLoading();
        super.onDestroy();
    }

    private void showLoading() {
        loadingDialog = ProgressDialog.show(this, "", "Loading..", true);
        loadingDialog.setCancelable(true);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }







    private class RechargeWebClient extends WebViewClient{

        /**
         * Loading the URL here and returning true keeps every followed link inside this WebView
         * rather than handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("onPageFinished");
            // The first finished page closes the dialog; later pages find the field null and do
            // nothing.
            hideLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
            System.out.println("onReceivedSslError");
        }

    }

}
