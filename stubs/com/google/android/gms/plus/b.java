// Stand-in for the Google+ share builder (not rebuilt), under the names the app calls: a(String)
// sets the type, a(CharSequence) the text, a(Uri) the link, and a() returns the ACTION_SEND intent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class b {

    public static class a {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text = "";
        private Uri url;

        public a(Activity activity) {
        }

        public a a(String type) {
            intent.setType(type);
            return this;
        }

        public a a(CharSequence text) {
            this.text = text;
            return this;
        }

        public a a(Uri url) {
            this.url = url;
            return this;
        }

        public Intent a() {
            return intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        }
    }
}
