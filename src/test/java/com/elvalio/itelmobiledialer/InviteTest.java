/*
 * Robolectric tests of the invite flows. Each test opens the referral screen, clicks one of its
 * buttons and checks the intent started, the toast shown or whether a screen finishes. An app
 * counts as present once its package is added to the shadow package manager. The SMS and mail
 * cases also run InviteFriendsActivity with the intent the referral screen started.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.elvalio.itelmobiledialer.dialer.FacebookSharingActivity;
import com.elvalio.itelmobiledialer.dialer.InviteFriendsActivity;
import com.elvalio.itelmobiledialer.dialer.ReferralActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.facebook.AccessToken;
import com.talkworldchat.dialer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    private ReferralActivity referral;

    @Before
    public void setUp() {
        // Every device signs the app; Robolectric's PackageInfo has no signatures.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a1b2c")};
        // No current access token, so no login is already in place when a test starts.
        AccessToken.setCurrentAccessToken(null);
        referral = Robolectric.setupActivity(ReferralActivity.class);
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Takes the started intent off the shadow's queue, or null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeOpensTheHomeScreenAndCloses() {
        assertEquals(RootActivity.class.getName(), click(referral, R.id.home).getComponent().getClassName());
        // The referral screen must also be finishing after starting the home screen.
        assertTrue(referral.isFinishing());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Makes the package visible to later package manager lookups, as if it were installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Intent sendInvite(Intent invite) {
        // setup runs onCreate, which sends the invite and finishes at once.
        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class, invite).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void smsAndMailReachTheirAppsWithTheInvitation() {
        Intent sms = sendInvite(click(referral, R.id.share_by_sms));
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        // The "name" placeholder must be gone, replaced by text containing "Dialer".
        assertTrue(text.contains("Dialer") && !text.contains("name"));
        // "mailto:" shows that the mail button's intent carries type "email".
        assertEquals("mailto:", sendInvite(click(referral, R.id.share_by_mail)).getDataString());
    }

    @Test
    public void whatsAppGetsTheTextOnlyWhenInstalled() {
        click(referral, R.id.share_by_whatsapp);
        assertEquals("WhatsApp not Installed in this device", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        Intent send = click(referral, R.id.share_by_whatsapp);
        assertEquals("com.whatsapp", send.getPackage());
        // Unlike the SMS path, this text is sms_content as it stands, with no placeholder
        // replaced.
        assertEquals(referral.getString(R.string.sms_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private FacebookSharingActivity openFacebook() {
        Intent intent = click(referral, R.id.share_by_facebook);
        // The referral screen passes its referral URL under "branchLink", and the sharing screen
        // is built from that same intent.
        assertEquals(ReferralActivity.referralUrl, intent.getStringExtra("branchLink"));
        return Robolectric.buildActivity(FacebookSharingActivity.class, intent).setup().get();
    }

    @Test
    public void facebookSharesTheBranchLink() {
        Intent share = click(openFacebook(), R.id.imageButtonFBShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ReferralActivity.referralUrl, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messengerGetsTheTextOrItsStorePageOpens() {
        // Without the messenger package, the button opens its store page instead.
        assertEquals("market://details?id=com.facebook.orca",
                click(openFacebook(), R.id.send_private_message_button).getDataString());
        install("com.facebook.orca");
        Intent send = click(openFacebook(), R.id.send_private_message_button);
        assertEquals("com.facebook.orca", send.getPackage());
        assertEquals(referral.getString(R.string.sms_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anInviteLogsInFirstAndIsSentOnSuccess() {
        FacebookSharingActivity facebook = openFacebook();
        Intent login = click(facebook, R.id.send_invite_notification_button);
        // A successful login result hands back a token; the invite is then started and the sharing
        // screen closes.
        shadowOf(facebook).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "t"));
        Intent invite = shadowOf(facebook).getNextStartedActivity();
        assertEquals("https://fb.me/YOUR_APP_LINK_ID", invite.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(facebook.isFinishing());
    }

    @Test
    public void aCancelledLoginSaysSo() {
        FacebookSharingActivity facebook = openFacebook();
        Intent login = click(facebook, R.id.send_invite_notification_button);
        // RESULT_CANCELED with no data must end in a toast rather than an invite.
        shadowOf(facebook).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled.", ShadowToast.getTextOfLatestToast());
    }
}
