/*
 * Drives one payment exchange on its own thread. run reads messages until a result arrives and
 * answers each challenge with a payment request. That request carries the user, a digest over the
 * challenge's nonce and the payment fields in order. Every setter must be called before run, since
 * it reads their values. Both streams close when run ends, however it ends.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the payment server's messages: answers its challenge with the payment request, and
 * sends its result as the local broadcast "payment_result" on "credit_card_intent_filter".
 */
public class ResponseMessageParser implements Runnable {

    private final DataInputStream in;
    private final DataOutputStream out;
    private String serverAddress;
    private String user;
    private String password;
    private Context context;
    /**
     * Empty by default, so a request sent without setPaymentInfo carries no payment fields.
     */
    private String[] paymentInfo = new String[0];

    public ResponseMessageParser(DataInputStream in, DataOutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPaymentInfo(String... paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    @Override
    public void run() {
        Map<Integer, String> attributes = new HashMap<Integer, String>();
        try {
            // Message types other than the two below are read and skipped.
            while (true) {
                int type = MessageEncoder.readMessage(in, attributes);
                if (type == MessageEncoder.AUTH_CHALLENGE) {
                    byte[] buffer = new byte[4096];
                    int length = MessageEncoder.writeHeader(buffer, MessageEncoder.PAYMENT_REQUEST);
                    // The returned length isn't kept, since the next call reads it back from the
                    // buffer.
                    MessageEncoder.addAttribute(MessageEncoder.USER, user, buffer);
                    length = MessageEncoder.addAttribute(MessageEncoder.DIGEST, AuthDigest.create(user,
                            password, attributes.get(MessageEncoder.NONCE)), buffer);
                    for (int i = 0; i < paymentInfo.length; i++) {
                        // Field i gets type PAYMENT_FIELDS + i: the amount is 1546, the card
                        // number 1547 and the expiry 1549.
                        length = MessageEncoder.addAttribute(MessageEncoder.PAYMENT_FIELDS + i,
                                paymentInfo[i], buffer);
                    }
                    // length is the total returned by the last addAttribute, header included.
                    out.write(buffer, 0, length);
                    out.flush();
                } else if (type == MessageEncoder.PAYMENT_RESULT) {
                    Intent intent = new Intent("credit_card_intent_filter");
                    // A non-numeric result throws NumberFormatException, which the IOException
                    // catch doesn't take; the streams still close in finally.
                    intent.putExtra("payment_result", Integer.parseInt(attributes.get(MessageEncoder.RESULT)));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // One result ends the exchange, so the loop stops here.
                    break;
                }
            }
        } catch (IOException e) {
            // A connection the server closes surfaces here as an EOFException, and the loop ends
            // without any broadcast.
            Log.e("ResponseMessageParser", "payment server " + serverAddress + ": " + e);
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                Log.e("ResponseMessageParser", e.toString());
            }
        }
    }
}
