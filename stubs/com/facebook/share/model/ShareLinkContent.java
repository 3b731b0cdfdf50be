// Stand-in for the Facebook SDK (not rebuilt): a link to share. The builder's a(Uri) is the
// link, b(Uri) the image, b(String) the title and a(String) the description.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    public final Uri contentUrl;
    public final Uri imageUrl;
    public final String title;
    public final String description;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
        title = builder.title;
        description = builder.description;
    }

    public static class Builder {
        private Uri contentUrl;
        private Uri imageUrl;
        private String title;
        private String description;

        public Builder a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder b(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder b(String title) {
            this.title = title;
            return this;
        }

        public Builder a(String description) {
            this.description = description;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
