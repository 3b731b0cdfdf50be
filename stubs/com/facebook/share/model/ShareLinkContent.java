// Stand-in for the Facebook SDK (not rebuilt): a link to share, with its image, title and
// description.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    /**
     * These public fields stand in for the getters of the SDK class, such as getContentUrl(),
     * getContentTitle() and getContentDescription().
     */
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

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
