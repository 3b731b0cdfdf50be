// Stand-in for the billing server (HTTP, JDK's com.sun.net.httpserver), started by the tests or by
// hand: java -cp target/classes server.BillingServer [port]. Call rates come from
// stubs/server/rates.csv (country,name,code,rate); it holds no voucher until a test's own call
// adds one, and takes no payment.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingServer {

    private static final Map<String, String> vouchers = new HashMap<String, String>();
    private static final Map<String, List<String>> history = new HashMap<String, List<String>>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    /** Starts the server on 127.0.0.1:port, once. */
    public static synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/checkRate.jsp", exchange -> reply(exchange, rates(query(exchange).get("country"))));
        server.createContext("/api/v2/paymentAPI.jsp", exchange -> reply(exchange, payment(query(exchange))));
        server.createContext("/api/rechargeVoucher.jsp", exchange -> reply(exchange, voucher(query(exchange))));
        server.createContext("/api/rechargeHistory.jsp", exchange -> reply(exchange, history(query(exchange).get("username"))));
        server.start();
    }

    /** Adds a voucher that credits amount once. */
    public static synchronized void addVoucher(String pin, String amount) {
        vouchers.put(pin, amount);
    }

    private static String rates(String country) throws IOException {
        List<String> rows = new ArrayList<String>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/rates.csv"))) {
            if (line.startsWith(country + ","))
                rows.add(line.substring(country.length() + 1));
        }
        return String.join("</br>", rows);
    }

    private static String payment(Map<String, String> query) {
        String password = query.getOrDefault("password", "");
        if (password.isEmpty() && !"paypal".equals(query.get("type")))
            return "{\"nonce\":\"" + Long.toHexString(random.nextLong()) + "\"}";
        return "<html><body><h1>Payment</h1><p>Type: " + query.get("type") + "</p><p>Amount: "
                + query.get("amount") + "</p></body></html>";
    }

    private static synchronized String voucher(Map<String, String> query) {
        String amount = vouchers.remove(query.get("pin"));
        if (amount == null)
            return "Invalid voucher";
        history.computeIfAbsent(query.get("username"), user -> new ArrayList<String>())
                .add(LocalDate.now() + "," + amount + ",voucher");
        return "Recharge successful: " + amount + " added";
    }

    private static synchronized String history(String username) {
        return String.join("</br>", history.getOrDefault(username, new ArrayList<String>()));
    }

    /** The parameters of the query string and, for a POST, of the body. */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        try (InputStream body = exchange.getRequestBody()) {
            query = query + "&" + new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
