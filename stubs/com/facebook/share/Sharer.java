// Stand-in for the Facebook SDK (not rebuilt): the result of a share.
package com.facebook.share;

public interface Sharer {

    int SHARE_REQUEST_CODE = 64207;

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
