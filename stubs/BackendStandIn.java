/*
 * Stand-in for the app's back end, which can't be had here: a small JDK-only HTTP server that
 * serves the six POST endpoints of com.cynelix.customer.API.ApiInterface. It keeps its state in
 * memory, seeded at start from backend-seed.properties beside this file, and answers with the JSON
 * that the app's response models read.
 *
 * Run: java stubs/BackendStandIn.java [port]   (port 8080 by default, ApiClient's default base URL)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    static class Customer {
        String id, firstName, lastName, email, phone, signature = "";
        int rewardPoint;
    }

    /** Thrown with the message of a status false answer. */
    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    private final Properties merchant = new Properties();
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final List<Map<String, String>> giftCards = new ArrayList<>();
    private final List<String> referrals = new ArrayList<>();
    private int nextCustomerId = 1;

    BackendStandIn(Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed)) {
            merchant.load(reader);
        }
        for (String key : new TreeSet<>(merchant.stringPropertyNames())) {
            if (key.startsWith("customer.")) {
                String[] v = merchant.getProperty(key).split(",");
                addCustomer(v[0], v[1], v[2], v[3], Integer.parseInt(v[4].trim()));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Path.of(System.getProperty("seed", "stubs/backend-seed.properties"));
        BackendStandIn backEnd = new BackendStandIn(seed);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", backEnd::handle);
        server.start();
        System.out.println("Back-end stand-in on http://localhost:" + port + "/ (seed " + seed + ")");
    }

    private Customer addCustomer(String first, String last, String email, String phone, int points) {
        Customer c = new Customer();
        c.id = String.valueOf(nextCustomerId++);
        c.firstName = first.trim();
        c.lastName = last.trim();
        c.email = email.trim();
        c.phone = phone.trim();
        c.rewardPoint = points;
        customers.put(c.id, c);
        return c;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String json;
        try {
            Map<String, String> fields = fields(exchange);
            System.out.println(exchange.getRequestMethod() + " " + path + " " + fields);
            json = answer(path, fields);
        } catch (Refusal refusal) {
            json = status(false, refusal.getMessage()) + "}";
        } catch (IllegalArgumentException unknown) {
            code = 404;
            json = status(false, unknown.getMessage()) + "}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> f) throws Refusal {
        switch (path) {
            case "/api/signin":
                return signIn(f.getOrDefault("email", ""), f.getOrDefault("password", ""));
            case "/api/add_clover_customer":
                return addCustomer(f);
            case "/api/get_customer_using_email_or_phone":
                return findCustomer(f);
            case "/api/add/gift_card":
                return giftCard(f);
            case "/api/friend_referr":
                return referFriend(f);
            case "/api/check_customer_app_update":
                return checkUpdate(f.getOrDefault("version", "0"));
            default:
                throw new IllegalArgumentException("No such endpoint: " + path);
        }
    }

    private String signIn(String email, String password) throws Refusal {
        if (!email.equalsIgnoreCase(merchant.getProperty("merchant.email"))) {
            throw new Refusal("No merchant is registered with " + email + ".");
        }
        if (!password.equals(merchant.getProperty("merchant.password"))) {
            throw new Refusal("The password is wrong.");
        }
        StringBuilder data = new StringBuilder("{");
        for (String field : new String[]{"merchant_id:id", "id:id", "name:name", "business_name:business_name",
                "email:email", "phone:phone"}) {
            String[] names = field.split(":");
            data.append(data.length() > 1 ? "," : "").append(quote(names[0])).append(':')
                    .append(quote(merchant.getProperty("merchant." + names[1])));
        }
        return status(true, "Welcome, " + merchant.getProperty("merchant.business_name") + ".")
                + ",\"data\":" + data + "}}";
    }

    private void checkMerchant(Map<String, String> f) throws Refusal {
        if (!merchant.getProperty("merchant.id").equals(f.get("merchant_id"))) {
            throw new Refusal("Unknown merchant.");
        }
    }

    private String addCustomer(Map<String, String> f) throws Refusal {
        checkMerchant(f);
        String email = f.getOrDefault("email", "").trim();
        for (Customer c : customers.values()) {
            if (c.email.equalsIgnoreCase(email)) {
                throw new Refusal("A customer with the email " + email + " already exists.");
            }
        }
        Customer c = addCustomer(f.getOrDefault("first_name", ""), f.getOrDefault("last_name", ""), email,
                f.getOrDefault("phone", ""), 0);
        c.signature = f.getOrDefault("signature", "");
        return status(true, "Customer " + c.firstName + " " + c.lastName + " added"
                + (c.signature.isEmpty() ? "." : " with the signature " + c.signature + ".")) + "}";
    }

    private String findCustomer(Map<String, String> f) throws Refusal {
        checkMerchant(f);
        String email = f.getOrDefault("email", "").trim();
        String phone = f.getOrDefault("phone", "").trim();
        for (Customer c : customers.values()) {
            if (email.isEmpty() ? c.phone.equals(phone) : c.email.equalsIgnoreCase(email)) {
                return status(true, "Customer found.") + ",\"data\":[{\"customer_id\":" + quote(c.id)
                        + ",\"first_name\":" + quote(c.firstName) + ",\"last_name\":" + quote(c.lastName)
                        + ",\"reward_point\":" + quote(String.valueOf(c.rewardPoint)) + "}],\"reward_settings\":[{"
                        + "\"min_redeem_point\":" + quote(merchant.getProperty("merchant.min_redeem_point"))
                        + ",\"redeem_amount\":" + quote(merchant.getProperty("merchant.redeem_amount")) + "}]}";
            }
        }
        throw new Refusal("No customer found with " + (email.isEmpty() ? "the phone " + phone : email) + ".");
    }

    private String giftCard(Map<String, String> f) throws Refusal {
        checkMerchant(f);
        double amount;
        try {
            amount = Double.parseDouble(f.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            throw new Refusal("The amount must be a positive number.");
        }
        giftCards.add(f);
        String action = "2".equals(f.get("amount_type")) ? "loaded" : "issued";
        String kind = "2".equals(f.get("gift_card_type")) ? "digital" : "physical";
        return status(true, String.format("A %s gift card of $%.2f was %s.", kind, amount, action)) + "}";
    }

    private String referFriend(Map<String, String> f) throws Refusal {
        checkMerchant(f);
        Customer c = customers.get(f.getOrDefault("customer_id", ""));
        if (c == null) {
            throw new Refusal("Unknown customer.");
        }
        String email = f.getOrDefault("email", "").trim();
        if (email.isEmpty()) {
            throw new Refusal("Please enter your friend's email.");
        }
        referrals.add(c.id + " -> " + email);
        return status(true, c.firstName + " referred " + email + ".") + "}";
    }

    private String checkUpdate(String version) throws Refusal {
        String latest = merchant.getProperty("app.latest_version");
        String[] a = latest.split("\\."), b = version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                if (x > y) {
                    return status(true, "Version " + latest + " is available.") + "}";
                }
                break;
            }
        }
        throw new Refusal("The app is up to date (version " + version + ").");
    }

    /** The form-encoded fields, or a multipart request's text parts and its file part's name and size. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                String value = part.substring(split + 4, part.length() - 2);
                fields.put(name.group(1), name.group(3) == null
                        ? new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
                        : name.group(3) + " (" + value.length() + " bytes)");
            }
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    /** The start of an answer: its status and message list, without the closing brace. */
    private static String status(boolean status, String message) {
        return "{\"status\":" + status + ",\"message\":[" + quote(message) + "]";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : String.valueOf(text).toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }
}
