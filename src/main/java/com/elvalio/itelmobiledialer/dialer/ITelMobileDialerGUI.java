/*
 * Keeps the last balance text in one static field, shared across the whole process; it starts
 * empty.
 */
package com.elvalio.itelmobiledialer.dialer;

public class ITelMobileDialerGUI {

    /** The balance text last shown. */
    public static String balanceText = "";
}
