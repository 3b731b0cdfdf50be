// Stand-in for the payment server (socket on 127.0.0.1:572), started by the tests or by hand:
// java -cp target/classes server.PaymentServer (as root: port 572). It answers the auth request
// 3082 with a challenge carrying a fresh nonce, keeps the payment request it gets and answers it
// declined (0) unless a test's own call set approve. It takes no payment.
package server;

import com.elvalio.itelmobiledialer.recharge.MessageEncoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class PaymentServer {

    /** The nonce of the last challenge and the attributes of the last payment request. */
    public static volatile String lastNonce;
    public static volatile Map<Integer, String> lastPayment;
    private static volatile boolean approve = false;
    private static final SecureRandom random = new SecureRandom();
    private static ServerSocket serverSocket;

    public static void main(String[] args) throws IOException, InterruptedException {
        start();
        Thread.currentThread().join();
    }

    public static void setApprove(boolean value) {
        approve = value;
    }

    /** Starts the server on 127.0.0.1:572, once. */
    public static synchronized void start() throws IOException {
        if (serverSocket != null)
            return;
        serverSocket = new ServerSocket(572, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = serverSocket.accept()) {
                    serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
                } catch (IOException e) {
                    System.err.println("PaymentServer: " + e);
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(DataInputStream in, OutputStream out) throws IOException {
        Map<Integer, String> attributes = new HashMap<Integer, String>();
        byte[] buffer = new byte[4096];
        while (true) {
            int type = MessageEncoder.readMessage(in, attributes);
            int length;
            if (type == MessageEncoder.AUTH_REQUEST) {
                lastNonce = Long.toHexString(random.nextLong());
                MessageEncoder.writeHeader(buffer, MessageEncoder.AUTH_CHALLENGE);
                length = MessageEncoder.addAttribute(MessageEncoder.NONCE, lastNonce, buffer);
            } else if (type == MessageEncoder.PAYMENT_REQUEST) {
                lastPayment = new HashMap<Integer, String>(attributes);
                MessageEncoder.writeHeader(buffer, MessageEncoder.PAYMENT_RESULT);
                length = MessageEncoder.addAttribute(MessageEncoder.RESULT, approve ? "1" : "0", buffer);
            } else {
                return;
            }
            out.write(buffer, 0, length);
            out.flush();
            if (type == MessageEncoder.PAYMENT_REQUEST)
                return;
        }
    }
}
