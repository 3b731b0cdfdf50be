package com.elvalio.itelmobiledialer.recharge;

/**
 * Produces the answer to the payment server's challenge, passing the nonce first, then user and
 * password.
 */
public class AuthDigest {

    /** The MD5 hex digest of nonce, user and password, as the billing server checks it. */
    public static String create(String user, String password, String nonce) {
        return AmountSelectActivity.md5(nonce, user, password);
    }
}
