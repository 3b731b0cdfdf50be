// Stand-in for the Facebook SDK (not rebuilt): share results reach the registered callback;
// RESULT_OK is a success, anything else a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareDialog {

    /**
     * The activity is ignored, unlike the SDK, whose dialog shows over it.
     */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        register(callbackManager, callback);
    }

    static void register(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(Sharer.SHARE_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK)
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                else
                    callback.onCancel();
            }
        });
    }
}
