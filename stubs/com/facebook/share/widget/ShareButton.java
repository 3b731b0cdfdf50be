// Stand-in for the Facebook SDK (not rebuilt): a Button that, after the app's click listener,
// shares the link content it holds as an ACTION_SEND.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {

    private ShareLinkContent shareContent;

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareContent(ShareLinkContent shareContent) {
        this.shareContent = shareContent;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ShareDialog.register(callbackManager, callback);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (shareContent != null) {
            String text = shareContent.contentUrl != null ? shareContent.contentUrl.toString()
                    : shareContent.description;
            // Sends a plain ACTION_SEND under SHARE_REQUEST_CODE instead of the SDK's share
            // dialog, so its result reaches the callback that ShareDialog.register stored for that
            // code.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, shareContent.title).putExtra(Intent.EXTRA_TEXT, text);
            ((Activity) getContext()).startActivityForResult(intent, Sharer.SHARE_REQUEST_CODE);
        }
        return handled;
    }
}
