// Stand-in for the Facebook SDK (not rebuilt): the SDK initialiser under the name the app calls.
package com.facebook;

import android.content.Context;

public class f {

    public static void a(Context context) {
        FacebookSdk.sdkInitialize(context);
    }
}
