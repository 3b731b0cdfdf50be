/*
 * Builds and parses the payment server's binary messages, with every number as two-byte
 * big-endian. writeHeader starts a message in a caller's buffer. Each addAttribute appends one
 * attribute, rewrites the length in the header and returns that length, which is how many bytes to
 * send. readMessage reverses this on an input stream.
 */
package com.elvalio.itelmobiledialer.recharge;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Messages to and from the payment server: a header of type and whole length (two bytes each),
 * then attributes of type, value length (two bytes each) and UTF-8 value.
 */
public class MessageEncoder {

    public static final int AUTH_REQUEST = 3082;
    public static final int AUTH_CHALLENGE = 3083;
    public static final int PAYMENT_REQUEST = 3084;
    public static final int PAYMENT_RESULT = 3085;

    public static final int USER = 1536;
    public static final int DIGEST = 1543;
    public static final int NONCE = 1544;
    public static final int RESULT = 1545;
    /** Payment fields, in the order of ResponseMessageParser.setPaymentInfo: amount, card number,
     *  CVC, expiry, first name, last name, street, city, state, zip code, country, e-mail. */
    public static final int PAYMENT_FIELDS = 1546;

    private static final int HEADER_LENGTH = 4;

    /**
     * Must come before any addAttribute, which reads the current end of the message from bytes 2
     * and 3.
     */
    public static int writeHeader(byte[] buffer, int type) {
        putShort(buffer, 0, type);
        putShort(buffer, 2, HEADER_LENGTH);
        return HEADER_LENGTH;
    }

    public static int addAttribute(int type, String value, byte[] buffer) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int length = getShort(buffer, 2);
        // Example: after a 4-byte header, the value "1001" puts its type at 4, the length 4 at 6
        // and its bytes at 8 to 11, and the header length becomes 12.
        putShort(buffer, length, type);
        putShort(buffer, length + 2, bytes.length);
        System.arraycopy(bytes, 0, buffer, length + 4, bytes.length);
        length += 4 + bytes.length;
        putShort(buffer, 2, length);
        return length;
    }

    /** Reads one message into attributes and returns its type. */
    public static int readMessage(DataInputStream in, Map<Integer, String> attributes) throws IOException {
        int type = in.readUnsignedShort();
        // The length field counts the header, so 4 is subtracted to get the attribute bytes alone.
        byte[] body = new byte[in.readUnsignedShort() - HEADER_LENGTH];
        in.readFully(body);
        // Clearing makes the map hold only this message; a type repeated within it keeps its last
        // value.
        attributes.clear();
        for (int i = 0; i < body.length; ) {
            int length = getShort(body, i + 2);
            attributes.put(getShort(body, i), new String(body, i + 4, length, StandardCharsets.UTF_8));
            i += 4 + length;
        }
        return type;
    }

    private static void putShort(byte[] buffer, int offset, int value) {
        // Only the low 16 bits of value are kept, so lengths and types range from 0 to 65535.
        buffer[offset] = (byte) (value >> 8);
        buffer[offset + 1] = (byte) value;
    }

    private static int getShort(byte[] buffer, int offset) {
        // Masking with 0xff stops sign extension, so the result stays in 0 to 65535.
        return ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
    }
}
