// Stand-in for the Galvaria server (and the Braintree gateway it hands out): a loopback HTTP server for tests and local runs.
package com.galvaria.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    static final String FINGERPRINT = "galvaria-stub-fingerprint";
    public static final Path DATA = Paths.get("stubs/server/com/galvaria/stubserver/catalogue.json");

    private final HttpServer http;
    private final Api api;
    private String lastCoords;

    public StubServer(int port) throws IOException {
        this(port, DATA);
    }

    public StubServer(int port, Path data) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api = new Api("http://127.0.0.1:" + http.getAddress().getPort(), data);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String baseUrl() {
        return api.base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Card and Android Pay charges are declined until a test calls this with true. */
    public synchronized void setAcceptPayments(boolean accept) {
        api.acceptPayments = accept;
    }

    /** Lets a FACEBOOK session with this access token (the one the test gives the Facebook SDK) sign in as the user with this email. */
    public synchronized void addFacebookToken(String token, String email) {
        api.socialTokens.put("facebook:" + token, email);
    }

    /** A new api key for a stored user, for tests that start logged in. */
    public synchronized String createSession(String email) {
        return api.newSession(api.user(email));
    }

    /** Sets a remote config key: `GET config/` then answers {key: {"value": value}}. */
    public synchronized void setConfig(String key, Object value) {
        api.data.getAsJsonObject("config").add(key, Api.o("value", value));
    }

    /** The X-YPLAN-LOCATION-COORDS header of the latest API request that sent one. */
    public synchronized String lastLocationCoords() {
        return lastCoords;
    }

    public synchronized int seatsLeft(int performanceId) {
        return api.availableSeats(performanceId).size();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), q = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
        byte[] in = buf.toByteArray();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            synchronized (this) {
                if (path.startsWith("/media/")) {
                    type = "image/png";
                    out = solidPng(Integer.parseInt(path.split("/")[2], 16));
                } else if (path.startsWith("/barcode/")) {
                    type = "image/png";
                    out = barcodePng(path.substring(9).replace(".png", ""));
                } else if (path.startsWith("/seatmap/")) {
                    type = "image/svg+xml; charset=utf-8";
                    out = seatMap(api.groups.get(Api.idOf(path.replace(".svg", "")))).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/pages/") || path.startsWith("/event/")) {
                    type = "text/html; charset=utf-8";
                    out = ("<html><body><h1>Galvaria</h1><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/braintree/")) {
                    out = braintree(path.substring(10), q, in).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/api/app/")) {
                    String method = ex.getRequestMethod();
                    if ("PATCH".equalsIgnoreCase(ex.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) method = "PATCH";
                    if (ex.getRequestHeaders().containsKey("X-YPLAN-LOCATION-COORDS")) lastCoords = ex.getRequestHeaders().getFirst("X-YPLAN-LOCATION-COORDS");
                    String body = new String(in, StandardCharsets.UTF_8).trim();
                    JsonElement json = body.isEmpty() ? null : JsonParser.parseString(body);
                    JsonElement res = api.handle(method, path.substring(9).replaceAll("/+$", ""), q, ex.getRequestHeaders().getFirst("AUTHORIZATION"),
                            ex.getRequestHeaders().getFirst("X-YPLAN-UUID"), ex.getRequestHeaders().getFirst("X-YPLAN-LOCATION-COORDS"), json);
                    out = Api.GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
                } else {
                    throw new Api.Error(404, "Not found");
                }
            }
        } catch (Api.Error e) {
            status = e.status;
            out = e.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = Api.o("message", "Bad request: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- Braintree gateway stand-in: the client API braintree-api 1.6.2 calls (configuration and card tokenisation)

    private JsonObject braintree(String path, String query, byte[] in) {
        String body = new String(in, StandardCharsets.UTF_8);
        // Any request whose query or body merely contains the fixed fingerprint text is accepted
        // here, unlike the Braintree gateway, which checks that the client authorization was
        // signed for the merchant.
        if (!(String.valueOf(query) + body).contains(FINGERPRINT)) throw new Api.Error(401, "Invalid authorization fingerprint");
        if (path.equals("/config")) {
            // The configuration is always the same fixed object, with PayPal, 3-D Secure and Venmo
            // off and Android Pay on, whereas the Braintree gateway builds it from the merchant
            // account's own settings.
            return Api.o("clientApiUrl", api.base + "/braintree", "challenges", Arrays.asList("cvv"), "paypalEnabled", false, "threeDSecureEnabled", false,
                    "venmo", "off", "merchantId", "galvaria", "merchantAccountId", "galvaria_gbp", "analytics", new JsonObject(),
                    "androidPay", Api.o("enabled", true, "googleAuthorizationFingerprint", FINGERPRINT, "environment", "sandbox", "displayName", "Galvaria"));
        }
        if (!path.equals("/v1/payment_methods/credit_cards")) throw new Api.Error(404, "Not found");
        JsonObject card = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("creditCard");
        String number = String.valueOf(Api.s(card, "number")).replaceAll("[ -]", "");
        String cvv = String.valueOf(Api.s(card, "cvv"));
        String month = Api.s(card, "expirationMonth"), year = Api.s(card, "expirationYear");
        if (Api.s(card, "expirationDate") != null && Api.s(card, "expirationDate").contains("/")) {
            month = Api.s(card, "expirationDate").split("/")[0];
            year = Api.s(card, "expirationDate").split("/")[1];
        }
        YearMonth expiry = null;
        try {
            int y = Integer.parseInt(year.trim());
            expiry = YearMonth.of(y < 100 ? 2000 + y : y, Integer.parseInt(month.trim()));
        } catch (RuntimeException ignored) {
            // reported below as an invalid expiry
        }
        String field = !number.matches("\\d{12,19}") || !luhn(number) ? "number" : !cvv.matches("\\d{3,4}") ? "cvv"
                : expiry == null || expiry.isBefore(YearMonth.now()) ? "expirationDate" : null;
        if (field != null) {
            throw new Api.Error(422, Api.o("error", Api.o("message", "Credit card is invalid"), "fieldErrors", Arrays.asList(Api.o("field", "creditCard",
                    "fieldErrors", Arrays.asList(Api.o("field", field, "message", "Credit card " + field + " is invalid"))))));
        }
        String type = number.startsWith("4") ? "Visa" : number.matches("5[1-5].*") ? "MasterCard" : number.matches("3[47].*") ? "American Express" : "Discover";
        String nonce = "nonce-" + java.util.UUID.randomUUID();
        api.nonces.put(nonce, Api.o("card_type", type, "suffix", number.substring(number.length() - 4),
                "expires_soon", !expiry.isAfter(YearMonth.now().plusMonths(1))));
        String lastTwo = number.substring(number.length() - 2);
        return Api.o("creditCards", Arrays.asList(Api.o("nonce", nonce, "type", "CreditCard", "description", "ending in " + lastTwo,
                "details", Api.o("cardType", type, "lastTwo", lastTwo))));
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int dgt = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (dgt * 2 > 9 ? dgt * 2 - 9 : dgt * 2) : dgt;
        }
        return sum % 10 == 0;
    }

    // ---- generated files: seat-map SVG, placeholder images and barcodes

    static String seatMap(JsonObject g) {
        if (g == null || !g.has("seating")) throw new Api.Error(404, "No seat map");
        StringBuilder sb = new StringBuilder();
        int y = 130, width = 80;
        for (JsonElement e : g.getAsJsonObject("seating").getAsJsonArray("sections")) {
            JsonObject sec = e.getAsJsonObject();
            String id = Api.s(sec, "id");
            width = Math.max(width, 80 + sec.get("seats").getAsInt() * 30);
            StringBuilder seats = new StringBuilder(), rows = new StringBuilder();
            for (JsonElement r : sec.getAsJsonArray("rows")) {
                y += 30;
                for (int n = 1; n <= sec.get("seats").getAsInt(); n++) {
                    seats.append(String.format("<circle id=\"%s-%s-%d\" cx=\"%d\" cy=\"%d\" r=\"10\"/>", id, r.getAsString(), n, 30 + n * 30, y));
                }
                rows.append(String.format("<text transform=\"matrix(1 0 0 1 20 %d)\">%s</text>", y + 5, r.getAsString()));
            }
            sb.append(String.format("<g id=\"%s\" class=\"seatmap__section\"><g class=\"seatmap__seats\">%s</g><g class=\"seatmap__labels\">"
                    + "<text transform=\"matrix(1 0 0 1 60 %d)\">%s</text><g class=\"seatmap__row-labels\">%s</g></g></g>\n",
                    id, seats, y - 30 * sec.getAsJsonArray("rows").size() - 5, Api.s(sec, "label"), rows));
            y += 40;
        }
        return String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\" viewBox=\"0 0 %d %d\">\n"
                + "<g id=\"stage\"><rect x=\"%d\" y=\"20\" width=\"%d\" height=\"60\"/><text transform=\"matrix(1 0 0 1 %d 58)\">STAGE</text></g>\n%s</svg>\n",
                width, y, width, y, width / 4, width / 2, width / 2 - 25, sb);
    }

    static byte[] solidPng(int rgb) {
        return png(64, 64, new boolean[0], rgb);
    }

    static byte[] barcodePng(String ref) {
        byte[] b = ref.getBytes(StandardCharsets.UTF_8);
        boolean[] bars = new boolean[b.length * 10 + 6];
        bars[0] = bars[2] = bars[bars.length - 1] = bars[bars.length - 3] = true;
        for (int i = 0; i < b.length; i++) {
            bars[3 + i * 10] = true;
            for (int k = 0; k < 8; k++) bars[4 + i * 10 + k] = (b[i] >> (7 - k) & 1) == 1;
        }
        return png(bars.length * 3, 120, bars, 0xFFFFFF);
    }

    /** A PNG that is either one colour (no bars) or black vertical bars, 3 px per module, on white. */
    private static byte[] png(int w, int h, boolean[] bars, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = bars.length > 0 && bars[x / 3] ? 0 : rgb;
                        z.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Galvaria stand-in server (not the real one) at " + s.baseUrl());
    }
}
