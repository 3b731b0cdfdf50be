/*
 * Builds an invitation text and passes it through ACTION_SENDTO to an SMS or mail app, then
 * finishes in onCreate itself, so the activity never stays on screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.talkworldchat.dialer.R;

/**
 * Hands the invitation text to the SMS app ("sms") or the mail app ("email"), then closes.
 */
public class InviteFriendsActivity extends Activity {

    public static String inviteType = "sms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replaceAll reads "name" as a pattern and replaces every occurrence, so the app's name
        // fills each placeholder in the text.
        String text = getString(R.string.sms_content).replaceAll("name", getString(R.string.app_name));
        // Only the exact extra "email" picks mail; a missing or any other value picks SMS.
        boolean email = "email".equals(getIntent().getStringExtra("type"));
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email ? "mailto:" : "smsto:"));
        // The text goes under both the SMS body key and EXTRA_TEXT, so either kind of app can find
        // it.
        intent.putExtra("sms_body", text);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Application not installed.", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
