// Part of the stand-in server: plain payment stand-ins for Alby, Strike, lightning addresses and the boost service, plus the OAuth sign-in they (and Podchaser) use.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Imitates wallet, lightning-address and boost endpoints in memory. handle routes each path. A
 * code from oauthCode or the authorize path is redeemed at the token path for that wallet's
 * tokens. Paying an invoice made by the lnurlp callback moves sats from a wallet balance into
 * received.
 */
public final class Payments {
    private final StubServer server;
    private final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> invoices = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> quotes = new ConcurrentHashMap<>();
    /** Sats received by each lightning address or node key. */
    public final Map<String, Long> received = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> boosts = new CopyOnWriteArrayList<>();
    /** Boost metadata (message, podcast, episode, amount) saved before paying. */
    public final List<Map<String, Object>> boostMetadata = new CopyOnWriteArrayList<>();
    private final Set<String> usedNonces = ConcurrentHashMap.newKeySet();
    private String boostClientId;
    private String boostSecret;
    /** The account the authorize page signs in; null for none. */
    public String signedInAccount = "listener";

    Payments(StubServer server) {
        this.server = server;
    }

    public static final class Wallet {
        public final String account;
        public long balanceSats;
        public volatile String accessToken = UUID.randomUUID().toString();
        public volatile String refreshToken = UUID.randomUUID().toString();
        public final List<String> payments = new CopyOnWriteArrayList<>();

        Wallet(String account, long balanceSats) {
            this.account = account;
            this.balanceSats = balanceSats;
        }
    }

    /** The wallet of an account, made with the given balance the first time. */
    public Wallet wallet(String account, long balanceSats) {
        return wallets.computeIfAbsent(account, name -> new Wallet(name, balanceSats));
    }

    /** An authorization code that the token endpoints (and Podchaser's requestAccessToken) exchange for the account's tokens. */
    public String oauthCode(String account) {
        String code = UUID.randomUUID().toString();
        codes.put(code, account);
        return code;
    }

    String redeemCode(String code) {
        return code == null ? null : codes.remove(code);
    }

    Wallet byAccessToken(String token) {
        for (Wallet wallet : wallets.values()) {
            if (wallet.accessToken.equals(token)) {
                return wallet;
            }
        }
        return null;
    }

    /** With a client set, boost metadata must be signed (HMAC-SHA256) with its secret. */
    public void boostClient(String clientId, String secret) {
        boostClientId = clientId;
        boostSecret = secret;
    }

    boolean handle(HttpExchange exchange, String path) throws Exception {
        Map<String, String> query = StubServer.query(exchange);
        // Unlike a real OAuth provider, this authorize path shows no sign-in or consent page; it
        // redirects at once with a code for signedInAccount.
        if (path.equals("/oauth") || path.endsWith("/authorize")) {
            String redirect = query.get("redirect_uri");
            if (redirect == null || signedInAccount == null) {
                StubServer.json(exchange, 400, StubServer.map("error", signedInAccount == null ? "access_denied" : "missing redirect_uri"));
                return true;
            }
            wallet(signedInAccount, 0);
            String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + oauthCode(signedInAccount)
                    + (query.containsKey("state") ? "&state=" + query.get("state") : "");
            exchange.getResponseHeaders().set("Location", location);
            StubServer.send(exchange, 302, null, null);
        } else if (path.endsWith("/token")) {
            Map<String, String> form = formFields(exchange);
            Wallet wallet = null;
            if ("authorization_code".equals(form.get("grant_type"))) {
                String account = redeemCode(form.get("code"));
                wallet = account == null ? null : wallet(account, 0);
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                for (Wallet candidate : wallets.values()) {
                    if (candidate.refreshToken.equals(form.get("refresh_token"))) {
                        wallet = candidate;
                    }
                }
            }
            if (wallet == null) {
                StubServer.json(exchange, 400, StubServer.map("error", "invalid_grant"));
                return true;
            }
            wallet.accessToken = UUID.randomUUID().toString();
            wallet.refreshToken = UUID.randomUUID().toString();
            // expires_in reports 7200 seconds, but byAccessToken never checks age, so tokens here
            // do not expire the way real OAuth access tokens do.
            StubServer.json(exchange, 200, StubServer.map("access_token", wallet.accessToken, "refresh_token", wallet.refreshToken,
                    "expires_in", 7200, "token_type", "Bearer", "scope", form.getOrDefault("scope", "")));
        } else if (path.startsWith("/.well-known/keysend/")) {
            String user = path.substring(path.lastIndexOf('/') + 1);
            StubServer.json(exchange, 200, StubServer.map("status", "OK", "tag", "keysend", "pubkey", nodeKey(user),
                    "customData", List.of(StubServer.map("customKey", "696969", "customValue", user))));
        } else if (path.startsWith("/.well-known/lnurlp/")) {
            String user = path.substring(path.lastIndexOf('/') + 1);
            StubServer.json(exchange, 200, StubServer.map("tag", "payRequest", "callback", server.url() + "/lnurlp/callback/" + user,
                    "minSendable", 1000, "maxSendable", 100_000_000_000L, "commentAllowed", 200,
                    "metadata", "[[\"text/plain\",\"Payment to " + user + "\"]]"));
        } else if (path.startsWith("/lnurlp/callback/")) {
            long millis = Long.parseLong(query.getOrDefault("amount", "0"));
            // The pr returned is not a decodable BOLT11 invoice, unlike what a real LNURL-pay
            // callback gives. It is only a key into invoices, so only the payment paths of this
            // server accept it.
            String invoice = "lnbcstub" + UUID.randomUUID().toString().replace("-", "");
            invoices.put(invoice, StubServer.map("amount", millis / 1000, "recipient", path.substring(path.lastIndexOf('/') + 1),
                    "comment", query.get("comment"), "paid", false));
            StubServer.json(exchange, 200, StubServer.map("pr", invoice, "routes", new ArrayList<>()));
        } else if (path.equals("/user/me") || path.equals("/balance") || path.equals("/connect/userinfo")) {
            Wallet wallet = byAccessToken(StubServer.bearer(exchange));
            if (wallet == null) {
                StubServer.json(exchange, 401, StubServer.map("error", true, "message", "invalid token"));
            } else if (path.equals("/balance")) {
                StubServer.json(exchange, 200, StubServer.map("balance", wallet.balanceSats, "currency", "BTC", "unit", "sat"));
            } else {
                StubServer.json(exchange, 200, StubServer.map("lightning_address", wallet.account + "@getalby.com", "username", wallet.account,
                        "email", wallet.account + "@example.com", "avatar", null, "picture", null));
            }
        } else if (path.startsWith("/payments/")) {
            alby(exchange, path);
        } else if (path.startsWith("/v1/")) {
            strike(exchange, path);
        } else if (path.startsWith("/transaction")) {
            boost(exchange);
        } else if (path.equals("/boost/")) {
            if (!signed(exchange)) {
                return true;
            }
            JsonElement body = StubServer.jsonBody(exchange);
            Map<String, Object> saved = new LinkedHashMap<>(body != null && body.isJsonObject() ? StubServer.GSON.fromJson(body, Map.class) : Map.of());
            String id = UUID.randomUUID().toString();
            saved.put("id", id);
            boostMetadata.add(saved);
            StubServer.json(exchange, 201, StubServer.map("id", id, "url", server.url() + "/boost/" + id, "label", "boost " + boostMetadata.size()));
        } else {
            return false;
        }
        return true;
    }

    private void alby(HttpExchange exchange, String path) throws Exception {
        Wallet wallet = byAccessToken(StubServer.bearer(exchange));
        JsonElement body = StubServer.jsonBody(exchange);
        if (wallet == null) {
            StubServer.json(exchange, 401, StubServer.map("error", true, "message", "invalid token"));
            return;
        }
        if (path.equals("/payments/keysend/multi") && body != null && body.isJsonObject()) {
            long total = 0;
            for (JsonElement keysend : body.getAsJsonObject().getAsJsonArray("keysends")) {
                total += keysend.getAsJsonObject().get("amount").getAsLong();
            }
            synchronized (wallet) {
                if (wallet.balanceSats < total) {
                    StubServer.json(exchange, 400, StubServer.map("error", true, "code", 8, "message", "not enough balance"));
                    return;
                }
                wallet.balanceSats -= total;
            }
            List<Object> results = new ArrayList<>();
            for (JsonElement element : body.getAsJsonObject().getAsJsonArray("keysends")) {
                JsonObject keysend = element.getAsJsonObject();
                long amount = keysend.get("amount").getAsLong();
                String destination = keysend.get("destination").getAsString();
                received.merge(destination, amount, Long::sum);
                wallet.payments.add("keysend " + amount + " " + destination);
                results.add(StubServer.map("keysend", StubServer.map("amount", amount, "destination", destination,
                        "custom_records", StubServer.GSON.fromJson(keysend.get("custom_records"), Map.class),
                        "payment_hash", paymentHash(), "fee", 0)));
            }
            StubServer.json(exchange, 200, StubServer.map("keysends", results));
        } else if (path.equals("/payments/bolt11") && body != null && body.isJsonObject() && body.getAsJsonObject().has("invoice")) {
            String invoice = body.getAsJsonObject().get("invoice").getAsString();
            String error = pay(wallet, invoice);
            if (error != null) {
                StubServer.json(exchange, 400, StubServer.map("error", true, "message", error));
                return;
            }
            // payment_hash and payment_preimage are independent random values here, whereas on
            // Lightning the hash is the SHA-256 of the preimage.
            StubServer.json(exchange, 200, StubServer.map("amount", invoices.get(invoice).get("amount"), "payment_hash", paymentHash(),
                    "payment_preimage", paymentHash(), "destination", invoices.get(invoice).get("recipient"), "fee", 0));
        } else {
            StubServer.json(exchange, 404, StubServer.map("error", true, "message", "unknown payment call " + path));
        }
    }

    private void strike(HttpExchange exchange, String path) throws Exception {
        Wallet wallet = byAccessToken(StubServer.bearer(exchange));
        if (wallet == null) {
            StubServer.json(exchange, 401, StubServer.map("code", "UNAUTHORIZED"));
            return;
        }
        if (path.equals("/v1/payment-quotes/lightning")) {
            JsonElement body = StubServer.jsonBody(exchange);
            String invoice = body != null && body.isJsonObject() && body.getAsJsonObject().has("lnInvoice")
                    ? body.getAsJsonObject().get("lnInvoice").getAsString() : null;
            if (invoice == null || !invoices.containsKey(invoice)) {
                StubServer.json(exchange, 422, StubServer.map("code", "INVALID_LN_INVOICE"));
                return;
            }
            String id = UUID.randomUUID().toString();
            quotes.put(id, StubServer.map("invoice", invoice, "account", wallet.account));
            long sats = ((Number) invoices.get(invoice).get("amount")).longValue();
            StubServer.json(exchange, 201, StubServer.map("paymentQuoteId", id, "lnInvoice", invoice,
                    "amount", StubServer.map("amount", String.format(java.util.Locale.US, "%.8f", sats / 1e8), "currency", "BTC")));
        } else if (path.matches("/v1/payment-quotes/[^/]+/execute")) {
            Map<String, Object> quote = quotes.remove(path.split("/")[3]);
            if (quote == null || !wallet.account.equals(quote.get("account"))) {
                StubServer.json(exchange, 404, StubServer.map("code", "NOT_FOUND"));
                return;
            }
            String error = pay(wallet, (String) quote.get("invoice"));
            if (error != null) {
                StubServer.json(exchange, 422, StubServer.map("code", "BALANCE_TOO_LOW", "message", error));
                return;
            }
            long sats = ((Number) invoices.get(quote.get("invoice")).get("amount")).longValue();
            StubServer.json(exchange, 200, StubServer.map("paymentId", UUID.randomUUID().toString(), "state", "COMPLETED",
                    "amount", StubServer.map("amount", String.format(java.util.Locale.US, "%.8f", sats / 1e8), "currency", "BTC")));
        } else if (path.equals("/v1/balances")) {
            String btc = String.format(java.util.Locale.US, "%.8f", wallet.balanceSats / 1e8);
            StubServer.json(exchange, 200, List.of(StubServer.map("currency", "BTC", "current", btc, "pending", "0", "reserved", "0", "available", btc)));
        } else if (path.startsWith("/v1/accounts/profile") || path.endsWith("/me") || path.endsWith("/profile")) {
            StubServer.json(exchange, 200, StubServer.map("handle", wallet.account, "id", wallet.account,
                    "balances", List.of(StubServer.map("currency", "BTC", "current", String.valueOf(wallet.balanceSats / 1e8)))));
        } else {
            StubServer.json(exchange, 404, StubServer.map("code", "NOT_FOUND"));
        }
    }

    /** The fields of an application/x-www-form-urlencoded or multipart/form-data body. */
    private static Map<String, String> formFields(HttpExchange exchange) throws java.io.IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = StubServer.body(exchange);
        if (!type.startsWith("multipart/form-data")) {
            return StubServer.form(body);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start >= 0) {
                fields.put(name.group(1), part.substring(start + 4).replaceAll("\r\n$", ""));
            }
        }
        return fields;
    }

    private String pay(Wallet wallet, String invoice) {
        Map<String, Object> held = invoices.get(invoice);
        if (held == null) {
            return "unknown invoice";
        }
        synchronized (held) {
            if (Boolean.TRUE.equals(held.get("paid"))) {
                return "invoice already paid";
            }
            long amount = ((Number) held.get("amount")).longValue();
            synchronized (wallet) {
                if (wallet.balanceSats < amount) {
                    return "not enough balance";
                }
                wallet.balanceSats -= amount;
            }
            held.put("paid", true);
            received.merge((String) held.get("recipient"), amount, Long::sum);
            wallet.payments.add("invoice " + amount + " " + held.get("recipient"));
        }
        return null;
    }

    private void boost(HttpExchange exchange) throws Exception {
        if (!signed(exchange)) {
            return;
        }
        JsonElement body = StubServer.jsonBody(exchange);
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("transaction_id")) {
            StubServer.json(exchange, 400, StubServer.map("error", "transaction_id is required"));
            return;
        }
        boosts.add(StubServer.GSON.fromJson(body, Map.class));
        StubServer.json(exchange, 201, StubServer.map("status", "ok", "id", boosts.size()));
    }

    /** With a boost client set, checks the HMAC header (answering 401 when it fails). */
    private boolean signed(HttpExchange exchange) throws Exception {
        if (boostSecret != null) {
            Map<String, String> fields = new LinkedHashMap<>();
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            if (header != null && header.startsWith("HMAC ")) {
                for (String part : header.substring(5).split(",")) {
                    String[] pair = part.trim().split("=", 2);
                    fields.put(pair[0], pair.length > 1 ? pair[1].replace("\"", "") : "");
                }
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(boostSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = HexFormat.of().formatHex(mac.doFinal((exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getPath()
                    + "\n" + fields.get("timestamp") + "\n" + fields.get("nonce") + "\n").getBytes(StandardCharsets.UTF_8)));
            if (!boostClientId.equals(fields.get("client_id")) || !expected.equals(fields.get("signature")) || !usedNonces.add(String.valueOf(fields.get("nonce")))) {
                StubServer.json(exchange, 401, StubServer.map("error", "bad signature"));
                return false;
            }
        }
        return true;
    }

    /**
     * Builds 66 hex digits from the user's bytes rather than a real compressed secp256k1 public
     * key. A name longer than 32 bytes is cut, so two names sharing their first 32 bytes get the
     * same key.
     */
    private static String nodeKey(String user) {
        StringBuilder key = new StringBuilder("02");
        for (byte b : user.getBytes(StandardCharsets.UTF_8)) {
            key.append(String.format("%02x", b));
        }
        while (key.length() < 66) {
            key.append('0');
        }
        return key.substring(0, 66);
    }

    private static String paymentHash() {
        return (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "");
    }
}
