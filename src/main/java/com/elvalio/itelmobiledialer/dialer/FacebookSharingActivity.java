/*
 * Lets the user share the app through Facebook in three ways: a share button carrying a link
 * passed in the starting intent, a text message sent through Messenger, or an app invite.
 * setupFacebook wires one CallbackManager to the share dialog, the login manager and the share
 * button, and onActivityResult must forward results to it for any of those callbacks to fire.
 * Inviting needs a valid access token; without one, login runs first and the static pendingAction
 * tells the login callback which action to resume. Most paths finish the activity once their
 * action has started, and a tapped share closes it in onResume when the user comes back.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.talkworldchat.dialer.R;

import java.util.Arrays;

public class FacebookSharingActivity extends Activity {
    ShareButton shareButton;
    String branchLink = "";
    /**
     * Set when the share view is tapped; onResume then finishes the activity on the next return to
     * it and clears the flag first, so the close happens once.
     */
    public boolean shareRequested = false;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private TextView facebookShareView;
    private TextView privateMessageButton, inviteNotificationButton;

    /**
     * Static, so the value is shared by every instance and outlives the activity; the login
     * callback reads it to pick the action to resume, and it is not cleared after use.
     */
    private static int pendingAction;
    private static AccessToken accessToken;
    private AppInviteContent appInviteContent;
    private ShareLinkContent shareLinkContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before setContentView because the layout holds a Facebook ShareButton, which needs
        // the SDK ready when it is created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_facebook);
        branchLink = getIntent().getStringExtra("branchLink");
        System.out.println("facebookBranchLink = " + branchLink);
        Log.i("jdoe-exampledialer", "facebookBranchLink = " + branchLink);
        shareRequested = false;

        shareButton = (ShareButton) findViewById(R.id.imageButtonFBShare);
        shareButton.setBackgroundResource(R.drawable.btn_facebook_items_back);

        // Removes the button's built-in icon on all four sides so only the background drawable set
        // above shows.
        shareButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        setupFacebook();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (shareRequested) {
            shareRequested = false;
            finish();
        }
    }
    /**
     * Posts nothing itself: it only attaches the link content (branch link, app name as title,
     * description string) to shareButton, which uses that content when its share runs.
     */
    public void shareLink() {

        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(branchLink))
                .setContentTitle(getString(R.string.app_name))
                .setContentDescription(getString(R.string.facebook_content))
                .build();

        shareButton.setShareContent(linkContent);
    }
    /**
     * Opens Messenger with the invite text if it is installed, otherwise its store page; either
     * way this screen finishes right after starting that activity.
     */
    private void shareToMessenger(){
        if (isPackageInstalled("com.facebook.orca")) {
            sendViaMessengerIntent();
        }
        else {
            openAppStore("com.facebook.orca");
        }
        finish();
    }
    private void inviteFriends() {
        // When there is no current access token or it has expired, login runs first. pendingAction 2
        // makes the login callback call this method again.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            pendingAction = 2;
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","user_friends","email"));

            return;
        }

        // When the SDK reports that the invite dialog cannot be shown, the user only gets a toast.
        if(AppInviteDialog.canShow()){
            AppInviteDialog.show(this,appInviteContent);
        } else {
            showToast("Invitation cannot be sent.");
        }
        // Reached after either the dialog or the toast, so the screen closes in both cases once a
        // valid token exists.
        finish();


    }
    private void setupFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        // A single CallbackManager collects the share dialog, login and share button callbacks;
        // onActivityResult hands every result to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                result.getPostId();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                showToast("Post Error: " + e.getMessage());
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult result) {
                // Keeps the token in the static field, then resumes the action recorded before
                // login: 1 attaches the SMS-style link content to the share button, 2 runs
                // inviteFriends again, which now finds a valid token.
                accessToken = result.getAccessToken();
                if (pendingAction == 1) {
                    shareSmsContent();
                } else if (pendingAction == 2) {
                    inviteFriends();
                }
                // The screen closes after every successful login, whichever action ran.
                finish();
            }

            @Override
            public void onCancel() {
                showToast("Cancelled.");
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                showToast("Login Error: " + error.getMessage());
                finish();
            }
        });

        // Looked up by the same id as shareButton, so both fields refer to one view, and the click
        // listener set below is on the share button itself.
        facebookShareView = (TextView) findViewById(R.id.imageButtonFBShare);
        privateMessageButton = (TextView) findViewById(R.id.send_private_message_button);
        inviteNotificationButton = (TextView) findViewById(R.id.send_invite_notification_button);
        appInviteContent = new AppInviteContent.Builder()
                .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                .setPreviewImageUrl("http://203.0.113.10/512X512.png")
                .build();
        shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.app_name))
                .setContentDescription(getString(R.string.sms_content).replaceAll("name",getString(R.string.app_name)))
                .setImageUrl(Uri.parse("http://203.0.113.10/512X512.png"))
                .build();

        facebookShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the content is attached so that, when the share flow
                // returns to this screen, onResume closes it.
                shareRequested = true;
                shareLink();
            }
        });

        privateMessageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToMessenger();
            }
        });

        inviteNotificationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteFriends();
            }
        });
        // Outcomes of the button's own share arrive here through callbackManager; only errors
        // reach the user, as a toast.
        shareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                result.getPostId();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                showToast("Post Error: " + e.getMessage());
            }
        });



    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void shareSmsContent() {

        shareButton.setShareContent(shareLinkContent);
    }


    private void sendViaMessengerIntent() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.orca");
        intent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.sms_content));
        // If an instance of the target activity is already in the task, the activities above it
        // are cleared and that instance receives the intent instead of a new copy starting.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login and share callbacks registered on callbackManager
        // would never receive their results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when no package has this name, which is
            // how the not-installed case is detected.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }
    public void openAppStore(String packageName) {
        try {
            // A market: URI needs a store app; if none can handle it, startActivity throws
            // ActivityNotFoundException and the web store page opens instead.
            openUrl("market://details?id=" + packageName);
        } catch (ActivityNotFoundException anfe) {
            openUrl("http://play.google.com/store/apps/details?id=" + packageName);
        }
    }
    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


}
