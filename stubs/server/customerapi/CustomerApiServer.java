// Stand-in for the card issuer's customer API server, which can't be had here. Built on okhttp's MockWebServer,
// it listens on this machine only and serves every CardApi endpoint from its own data held in memory: users,
// accounts with their transactions and wallet references, gift cards, registered devices, application keys and
// the private key of the PIN certificate in res/raw. The codes that it "texts" are kept in sms, by phone number.
package customerapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class CustomerApiServer extends Dispatcher {
    public static final String SUBSCRIPTION_KEY = "stand-in-subscription-key";
    public static final String APPLICATION_KEY_ID = "stand-in-app";
    public static final String APPLICATION_KEY = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static class User {
        public String password;
        public final String phoneNumber;
        public final List<String> cards = new ArrayList<>();

        User(String password, String phoneNumber, String... cards) {
            this.password = password;
            this.phoneNumber = phoneNumber;
            this.cards.addAll(List.of(cards));
        }
    }

    public static class Account {
        public final String companyId, externalAccountId, processor, cardNumber, expiry, securityCode;
        public double balance;
        public int status;
        public boolean plasticEnabled;
        public String pin;
        public JsonObject client, freeText;
        public final List<JsonObject> transactions = new ArrayList<>();
        public final List<JsonObject> walletReferences = new ArrayList<>();

        Account(String companyId, String externalAccountId, String processor, String cardNumber, String expiry,
                String securityCode, double balance, int status) {
            this.companyId = companyId;
            this.externalAccountId = externalAccountId;
            this.processor = processor;
            this.cardNumber = cardNumber;
            this.expiry = expiry;
            this.securityCode = securityCode;
            this.balance = balance;
            this.status = status;
        }
    }

    private static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String description) {
            super(description);
            this.status = status;
            this.code = code;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, String> giftCards = new ConcurrentHashMap<>();
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    public final Map<String, String> applicationKeys = new ConcurrentHashMap<>();
    public final JsonObject config;

    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> resetCodes = new ConcurrentHashMap<>();
    private final Map<String, String[]> pinOperations = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    private final SecureRandom random = new SecureRandom();
    private final RSAPrivateCrtKey pinKey;
    private final MockWebServer server = new MockWebServer();

    public CustomerApiServer() throws IOException, GeneralSecurityException {
        pinKey = loadPinKey();
        applicationKeys.put(APPLICATION_KEY_ID, APPLICATION_KEY);
        config = json("{minApiVersion: 1, termsVersion: 3, supportTitle: 'Card support', isSmsEnabled: true,"
                + " playStoreUrl: 'https://play.google.com/store/apps/details?id=com.evvemex.app',"
                + " terms: [{title: 'Terms of use', description: 'Use the card as agreed.'}],"
                + " faqs: [{title: 'Lost card?', description: 'Deactivate it in the app.'}],"
                + " supportLinks: [{label: 'Call us', type: 'phone', value: '1800000000'}]}");

        Account au = new Account("C1", "EA100", "au", "5123450000001234", "082028", "321", 125.5, 2);
        au.client = json("{title: 'Ms', firstName: 'Alice', lastName: 'Smith', mobileNumber: '+61400000001',"
                + " emailAddress: 'alice@example.com', address: {line1: '1 George St', suburb: 'Sydney',"
                + " state: 'NSW', postCode: '2000', country: 'AU'}}");
        au.freeText = json("{text1: 'Gold', int1: 7, dec1: 1.5}");
        String[][] history = {{"2026-01-05T10:00:00", "Coffee", "-4.5"}, {"2026-02-11T12:30:00", "Groceries", "-62.2"},
                {"2026-03-02T09:15:00", "Top up", "200"}, {"2026-03-20T18:45:00", "Cinema", "-18"},
                {"2026-04-08T08:05:00", "Train", "-3.8"}};
        for (int i = 0; i < history.length; i++) {
            au.transactions.add(json("{id: 'T" + (i + 1) + "', typeId: 'purchase', category: 'retail', mccCode: 5411,"
                    + " date: '" + history[i][0] + "', description: '" + history[i][1] + "',"
                    + " baseAmount: {amount: " + history[i][2] + ", currencyCode: 'AUD'}}"));
        }
        Account us = new Account("C2", "EA200", "us", "4111110000005678", "112027", "654", 40, 1);
        us.client = json("{firstName: 'Alice', lastName: 'Smith', phoneNumber: '+15550000001'}");
        Account gift = new Account("C1", "EA300", "au", "6000111122223333", "012030", "987", 50, 2);
        gift.client = json("{firstName: 'Gift', lastName: 'Card'}");
        for (Account account : List.of(au, us, gift)) {
            accounts.put(account.externalAccountId, account);
        }
        users.put("alice", new User("password1", "+61400000001", "EA100", "EA200"));
        giftCards.put(gift.cardNumber, "4321");
    }

    /** Starts listening on this machine and gives the base URL. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json")
                    .setBody(gson.toJson(route(request)));
        } catch (ApiError e) {
            return errorResponse(e.status, e.code, e.getMessage());
        } catch (GeneralSecurityException e) {
            return errorResponse(400, "decryption", e.toString());
        }
    }

    private MockResponse errorResponse(int status, String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("description", description);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
                .setBody(gson.toJson(body));
    }

    private JsonElement route(RecordedRequest request) throws GeneralSecurityException {
        if (!SUBSCRIPTION_KEY.equals(request.getHeader("EML-API-Key"))) {
            throw new ApiError(401, "subscription", "Missing or wrong subscription key");
        }
        HttpUrl url = request.getRequestUrl();
        String route = request.getMethod() + " " + url.encodedPath().substring(1);
        JsonObject body = request.getBodySize() > 0
                ? gson.fromJson(request.getBody().readUtf8(), JsonObject.class) : new JsonObject();
        switch (route) {
            case "POST login":
                User user = users.get(text(body, "username"));
                if (user == null || !user.password.equals(text(body, "password"))) {
                    throw new ApiError(401, "invalid_credentials", "Wrong username or password");
                }
                return signIn(text(body, "username"), new JsonObject());
            case "GET config":
                return config;
            case "POST account/claim":
                return claim(body);
            case "POST account/reset":
                return reset(body);
            default:
                break;
        }
        String token = request.getHeader("Authorization");
        String username = token == null ? null : tokens.get(token);
        if (username == null) {
            throw new ApiError(401, "unauthorized", "Sign in first");
        }
        if (route.equals("POST account/device")) {
            devices.put(token, text(body, "deviceId"));
            return new JsonObject();
        }
        if (route.equals("DELETE account/device")) {
            devices.remove(token);
            return new JsonObject();
        }
        Account account = accounts.get(String.valueOf(url.queryParameter("eaid")));
        if (account == null || !users.get(username).cards.contains(account.externalAccountId)) {
            throw new ApiError(404, "account_not_found", "No such account");
        }
        switch (route) {
            case "GET account/status":
                return summary(account);
            case "GET account/details":
                return details(account, url);
            case "GET transaction/history":
                return history(account, url);
            case "POST account/activate":
                checkActivationCode(account, body);
                account.status = 2;
                return new JsonObject();
            case "POST account/plastic/activate":
                checkActivationCode(account, body);
                account.status = 2;
                account.plasticEnabled = true;
                return new JsonObject();
            case "POST account/deactivate":
                account.status = body.get("reasonCode").getAsInt();
                return new JsonObject();
            case "POST account/dip":
                return dip(account, body);
            case "POST account/pin/check":
                return json("{phoneNumber: '" + users.get(username).phoneNumber + "'}");
            case "POST account/pin/initiate":
                String operationId = UUID.randomUUID().toString();
                pinOperations.put(operationId, new String[]{account.externalAccountId,
                        textCode(users.get(username).phoneNumber)});
                return json("{operationId: '" + operationId + "'}");
            case "POST account/pin/validate":
                checkPinCode(account, body, decryptPinBlock(body));
                return new JsonObject();
            case "POST account/pin/execute":
                JsonObject block = decryptPinBlock(body);
                checkPinCode(account, body, block);
                account.pin = text(block, "pin");
                pinOperations.remove(text(body, "operationId"));
                return new JsonObject();
            case "GET account/token":
                return walletToken(account, url.queryParameter("wallet"));
            case "GET account/tokens":
                JsonObject references = new JsonObject();
                references.add("tokens", gson.toJsonTree(account.walletReferences));
                return references;
            default:
                throw new ApiError(404, "not_found", "No such endpoint: " + route);
        }
    }

    private JsonObject signIn(String username, JsonObject response) {
        String token = "token-" + UUID.randomUUID();
        tokens.put(token, username);
        JsonArray cards = new JsonArray();
        for (String eaid : users.get(username).cards) {
            cards.add(card(accounts.get(eaid)));
        }
        response.addProperty("accessToken", token);
        response.add("cards", cards);
        return response;
    }

    private JsonObject card(Account account) {
        JsonObject card = new JsonObject();
        card.addProperty("companyId", account.companyId);
        card.addProperty("externalAccountId", account.externalAccountId);
        card.addProperty("processor", account.processor);
        return card;
    }

    private JsonObject claim(JsonObject body) {
        String cardNumber = text(body, "phoneNumber");
        String claimCode = giftCards.get(String.valueOf(cardNumber));
        if (claimCode == null || !claimCode.equals(text(body, "activationCode"))) {
            throw new ApiError(400, "invalid_claim", "Wrong gift card number or PIN");
        }
        Account account = accounts.values().stream()
                .filter(candidate -> candidate.cardNumber.equals(cardNumber)).findFirst().get();
        JsonObject response = new JsonObject();
        response.add("current", card(account));
        String password = text(body, "password");
        if (password == null) {
            response.addProperty("passwordRequired", true);
            return response;
        }
        users.computeIfAbsent(cardNumber, number -> new User(password, null, account.externalAccountId));
        if (!users.get(cardNumber).password.equals(password)) {
            throw new ApiError(401, "invalid_credentials", "Wrong password");
        }
        return signIn(cardNumber, response);
    }

    private JsonObject reset(JsonObject body) {
        String username = text(body, "phoneNumber");
        User user = users.get(String.valueOf(username));
        if (user == null) {
            throw new ApiError(404, "user_not_found", "No such user");
        }
        String code = text(body, "verificationCode");
        String password = text(body, "password");
        if (code == null) {
            resetCodes.put(username, textCode(user.phoneNumber));
            return json("{codeRequired: true}");
        }
        if (!code.equals(resetCodes.get(username))) {
            throw new ApiError(400, "invalid_code", "Wrong verification code");
        }
        if (password == null) {
            return json("{passwordRequired: true}");
        }
        resetCodes.remove(username);
        user.password = password;
        return signIn(username, new JsonObject());
    }

    private JsonObject summary(Account account) {
        JsonObject summary = new JsonObject();
        summary.addProperty("externalAccountId", account.externalAccountId);
        summary.add("balance", json("{amount: " + account.balance + ", currencyCode: 'AUD'}"));
        summary.addProperty("status", account.status);
        summary.addProperty("isPlasticEnabled", account.plasticEnabled);
        summary.addProperty("cardNumber", "************" + account.cardNumber.substring(12));
        return summary;
    }

    private JsonObject details(Account account, HttpUrl url) {
        JsonObject summary = summary(account);
        summary.addProperty("nameOnCard", account.client.get("firstName").getAsString() + " "
                + account.client.get("lastName").getAsString());
        summary.addProperty("accountExpirationDate", account.expiry);
        if ("true".equals(url.queryParameter("withFreeText"))) {
            summary.add("freeText", account.freeText);
        }
        JsonObject details = new JsonObject();
        details.add("account", summary);
        if ("true".equals(url.queryParameter("withClient"))) {
            details.add("client", account.client);
        }
        return details;
    }

    private JsonObject history(Account account, HttpUrl url) {
        Date start = date(url.queryParameter("startDate"));
        Date end = date(url.queryParameter("endDate"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject transaction : account.transactions) {
            Date date = date(transaction.get("date").getAsString());
            if ((start == null || !date.before(start)) && (end == null || !date.after(end))) {
                found.add(0, transaction);
            }
        }
        int offset = Integer.parseInt(url.queryParameter("offset"));
        int limit = Integer.parseInt(url.queryParameter("limit"));
        List<JsonObject> page = found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
        JsonObject response = new JsonObject();
        response.addProperty("externalAccountId", account.externalAccountId);
        response.addProperty("totalCount", found.size());
        response.addProperty("resultCount", page.size());
        response.addProperty("resultOffset", offset);
        response.add("transactions", gson.toJsonTree(page));
        return response;
    }

    private void checkActivationCode(Account account, JsonObject body) {
        if (!account.cardNumber.substring(12).equals(text(body, "activationCode"))) {
            throw new ApiError(400, "invalid_activation_code", "Wrong activation code");
        }
    }

    private JsonObject dip(Account account, JsonObject body) throws GeneralSecurityException {
        if (!"au".equals(account.processor)) {
            return json("{cardUrl: 'https://cards.evvemex.com/card/" + account.externalAccountId + "',"
                    + " termsUrl: 'https://cards.evvemex.com/terms', cardBackText: 'Call 1800 000 000 if lost'}");
        }
        String hmacKey = applicationKeys.get(String.valueOf(text(body, "keyId")));
        if (hmacKey == null) {
            throw new ApiError(401, "invalid_application_key", "Unknown application key");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(HexFormat.of().parseHex(hmacKey), "HmacSHA256"));
        byte[] key = mac.doFinal(Base64.getDecoder().decode(text(body, "ephemeralKey")));
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = aes.doFinal((account.cardNumber + ";" + account.expiry + ";" + account.securityCode)
                .getBytes(StandardCharsets.UTF_8));
        byte[] payload = new byte[1 + iv.length + encrypted.length];
        payload[0] = 1;
        System.arraycopy(iv, 0, payload, 1, iv.length);
        System.arraycopy(encrypted, 0, payload, 1 + iv.length, encrypted.length);
        return json("{dip: '" + Base64.getEncoder().encodeToString(payload) + "'}");
    }

    private JsonObject decryptPinBlock(JsonObject body) throws GeneralSecurityException {
        byte[] publicKey = KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(pinKey.getModulus(), pinKey.getPublicExponent())).getEncoded();
        String fingerprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(publicKey));
        if (!fingerprint.equalsIgnoreCase(text(body, "publicKeyFingerprint"))) {
            throw new ApiError(400, "unknown_certificate", "Encrypted to another certificate");
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pinKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                PSource.PSpecified.DEFAULT));
        byte[] aesKey = rsa.doFinal(HexFormat.of().parseHex(text(body, "encryptedKey")));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec(HexFormat.of().parseHex(text(body, "iv"))));
        return json(new String(aes.doFinal(HexFormat.of().parseHex(text(body, "encryptedData"))),
                StandardCharsets.UTF_8));
    }

    private void checkPinCode(Account account, JsonObject body, JsonObject block) {
        String[] operation = pinOperations.get(String.valueOf(text(body, "operationId")));
        if (operation == null || !operation[0].equals(account.externalAccountId)
                || !operation[1].equals(text(block, "otp"))) {
            throw new ApiError(400, "invalid_code", "Wrong code");
        }
    }

    private JsonObject walletToken(Account account, String wallet) {
        byte[] opaque = new byte[32];
        random.nextBytes(opaque);
        JsonObject token = new JsonObject();
        token.addProperty("externalAccountId", account.externalAccountId);
        token.addProperty("token", Base64.getEncoder().encodeToString(opaque));
        token.addProperty("panLastFour", account.cardNumber.substring(12));
        token.addProperty("productType", "debit");
        token.addProperty("provider", wallet);
        token.add("client", account.client);
        return token;
    }

    private String textCode(String phoneNumber) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phoneNumber, code);
        return code;
    }

    private Date date(String value) {
        try {
            return value == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(value);
        } catch (ParseException e) {
            throw new ApiError(400, "invalid_date", "Dates are " + DATE_FORMAT);
        }
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private JsonObject json(String text) {
        return gson.fromJson(text, JsonObject.class);
    }

    private static RSAPrivateCrtKey loadPinKey() throws IOException, GeneralSecurityException {
        try (InputStream in = CustomerApiServer.class.getResourceAsStream("/pin_management_private.pem")) {
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[^-]+-----", "");
            return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
        }
    }
}
