/*
 * Shows the invite screen and sends each share option to its target. A row click goes through one
 * shared listener that switches on the view id. It either starts another screen of the app (social
 * sharing, SMS or email invite lists) or sends text/plain content to one specific installed
 * messaging app. onCreate loads the account credentials into public static fields, logs the app's
 * signing-key hash, wires the back and home controls, and then binds the listener to every row.
 * The link that is shared comes from the public static referralUrl, which any class can read or
 * replace.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.plus.PlusShare;
import com.talkworldchat.dialer.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ReferralActivity extends Activity {

    /**
     * Public, static and non-final, so it holds whatever was last assigned anywhere in the
     * process; the Google and Facebook share paths read it at click time.
     */
    public static String referralUrl = "https://play.google.com/store/apps/details?id=com.example.app";
    /**
     * Static credential holders that onCreate overwrites each time this screen is created, either
     * with fixed test values or with the saved preferences, which give empty strings when nothing
     * is stored.
     */
    public static String username = "", password = "";
    /**
     * Reset to false at the start of every onCreate, before the heading is chosen.
     */
    public static boolean isReferralMode = false;
    String manufacturerName = "OnePlus";
    LinearLayout smsShareLayout, facebookShareLayout,
            mailShareLayout, googleShareLayout,
            twitterShareLayout, linkedinShareLayout,whatsappShareLayout,viberShareLayout;
    Button earningsButton;
    /**
     * Reused by both the SMS and the email launch; each click replaces it with a fresh intent.
     */
    Intent inviteIntent = null;
    TextView headingView;
    private SharedPreferences prefs;

    /**
     * Starts the root screen with the switch_to_home extra, then finishes this activity so that
     * Back from home does not return here.
     */
    private void goToHome() {
        Intent i = new Intent(this, RootActivity.class);
        i.putExtra("switch_to_home", "switch_to_home");
        startActivity(i);
        finish();
    }

    @Override
    public void onNewIntent(Intent i) {
        // Replaces the stored intent so that a later getIntent() sees the newest one, not the one
        // that first created the activity.
        setIntent(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(this.getApplicationContext());

        setContentView(R.layout.activity_referral);

        isReferralMode = false;

        // Same preferences file the recharge screen reads, so both see the same stored username
        // and password.
        prefs = this.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        // The RootActivity test-account flag takes precedence over the saved credentials.
        if (RootActivity.useTestAccount) {
            username = "000000";
            password = "YOUR_TEST_PASSWORD";
        } else {
            username = prefs.getString("username", "");
            password = prefs.getString("password", "");
        }
        // Logs a Base64 SHA-1 digest of each signing certificate under the KeyHash tag, one line
        // per signature; a missing package or digest algorithm is only logged, and onCreate
        // carries on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("KeyHash", e.getMessage());

        } catch (NoSuchAlgorithmException e) {
            Log.d("KeyHash", e.getMessage());
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

        facebookShareLayout = (LinearLayout) findViewById(R.id.share_by_facebook);
        smsShareLayout = (LinearLayout) findViewById(R.id.share_by_sms);
        mailShareLayout = (LinearLayout) findViewById(R.id.share_by_mail);
        googleShareLayout = (LinearLayout) findViewById(R.id.share_by_google);
        twitterShareLayout = (LinearLayout) findViewById(R.id.share_by_twitter);
        linkedinShareLayout = (LinearLayout) findViewById(R.id.share_by_linkedin);
        whatsappShareLayout = (LinearLayout) findViewById(R.id.share_by_whatsapp);
        viberShareLayout = (LinearLayout) findViewById(R.id.share_by_viber);

        earningsButton = (Button) findViewById(R.id.button_earnings);
        headingView = (TextView) findViewById(R.id.textViewHeading);
        // Both branches hide the Google row; the branch only chooses the heading text.
        if(isReferralMode)
        {
            googleShareLayout.setVisibility(View.GONE);
            headingView.setText("Referral");
        }
        else
        {
            googleShareLayout.setVisibility(View.GONE);
            headingView.setText("INVITE");
        }

        // One listener serves every share row and the earnings button, dispatching on the clicked
        // view's id; ids without a matching case, and cases that only break, do nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.button_earnings:
                        break;

                    case R.id.share_by_google:
                        // The referral link goes in as the content URL, and in sms_content every
                        // regex match of name is replaced with the app name; the result is
                        // delivered to onActivityResult with request code 1000.
                        Uri imageUri = Uri.parse(referralUrl);
                        Intent shareIntent = (new PlusShare.Builder(ReferralActivity.this)).setType("text/plain")
                                .setText(getString(R.string.sms_content).replaceAll("name", getString(R.string.app_name)))
                                .setContentUrl(imageUri)
                                .getIntent();
                        startActivityForResult(shareIntent, 1000);
                        break;

                    case R.id.share_by_facebook:
                        Intent facebookSharingIntent = new Intent(ReferralActivity.this, FacebookSharingActivity.class);
                        // The sharing screen receives the link under the branchLink extra.
                        facebookSharingIntent.putExtra("branchLink", referralUrl);
                        startActivity(facebookSharingIntent);
                        break;

                    case R.id.share_by_twitter:
                        break;

                    case R.id.share_by_linkedin:
                        if (Build.VERSION.SDK_INT < 19) {
                            Toast.makeText(getApplicationContext(), R.string.linkedin_share_not_supported, Toast.LENGTH_SHORT).show();
                        } else {


                            if (Build.VERSION.SDK_INT < 9) {

                                Toast.makeText(ReferralActivity.this, "Your OS Version Does not support this feature. Please upgrade to latest version.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    case R.id.share_by_sms:
                        // The invite type is given both as the type extra and through
                        // InviteFriendsActivity's static field, always with the same value: sms
                        // here and email below.
                        inviteIntent = new Intent(ReferralActivity.this, InviteFriendsActivity.class);
                        inviteIntent.putExtra("type", "sms");
                        InviteFriendsActivity.inviteType = "sms";
                        startActivity(inviteIntent);

                        break;
                    case R.id.share_by_mail:
                        inviteIntent = new Intent(ReferralActivity.this, InviteFriendsActivity.class);
                        inviteIntent.putExtra("type", "email");
                        InviteFriendsActivity.inviteType = "email";
                        startActivity(inviteIntent);

                        break;
                    case R.id.share_by_viber:
                        // getPackageInfo throws NameNotFoundException when the target package is
                        // absent, which shows the not-installed toast without trying to send.
                        PackageManager pm1 = getPackageManager();
                        try {
                            pm1.getPackageInfo("com.viber.voip", PackageManager.GET_META_DATA);
                            Intent viberIntent = new Intent();
                            viberIntent.setAction(Intent.ACTION_SEND);

                            viberIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_content));

                            viberIntent.setType("text/plain");
                            // Pinning the package means only that app may handle the send; if it
                            // has no matching activity, startActivity throws
                            // ActivityNotFoundException, which is caught below.
                            viberIntent.setPackage("com.viber.voip");
                            startActivity(viberIntent);
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Viber not Installed in this device", Toast.LENGTH_SHORT).show();
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(getApplicationContext(), "Application not installed.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.share_by_whatsapp:
                        PackageManager pm = getPackageManager();
                        try {
                            // Same check-then-send sequence as the case above, for a different
                            // package.
                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            Intent waIntent = new Intent();
                            waIntent.setAction(Intent.ACTION_SEND);

                            waIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_content));

                            waIntent.setType("text/plain");
                            waIntent.setPackage("com.whatsapp");
                            startActivity(waIntent);
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "WhatsApp not Installed in this device", Toast.LENGTH_SHORT).show();
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(getApplicationContext(), "Application not installed.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };

        // The back and home controls were wired separately above; everything else shares the one
        // listener.
        facebookShareLayout.setOnClickListener(onClickListener);
        mailShareLayout.setOnClickListener(onClickListener);
        smsShareLayout.setOnClickListener(onClickListener);
        googleShareLayout.setOnClickListener(onClickListener);
        twitterShareLayout.setOnClickListener(onClickListener);
        linkedinShareLayout.setOnClickListener(onClickListener);
        earningsButton.setOnClickListener(onClickListener);
        whatsappShareLayout.setOnClickListener(onClickListener);
        viberShareLayout.setOnClickListener(onClickListener);
    }

    /**
     * Results of the share started with request code 1000 arrive here and are not acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
