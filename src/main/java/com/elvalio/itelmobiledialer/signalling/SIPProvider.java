/*
 * Holds the registration flag and one shared set of server settings for the whole process.
 */
package com.elvalio.itelmobiledialer.signalling;

/**
 * Registration state and the server settings of the dialer.
 */
public class SIPProvider {

    public static boolean registrationStatus = false;
    private static final InfoProvider infoProvider = new InfoProvider();

    public static InfoProvider getInfoProvider() {
        return infoProvider;
    }

    /**
     * One instance is created when SIPProvider loads, so billingUrl is read from the "billing.url"
     * property then, and a later change to it is seen by every caller.
     */
    public static class InfoProvider {
        /** Base URL of the billing server, ending in "/". */
        public String billingUrl = System.getProperty("billing.url", "http://203.0.113.10/");
    }
}
