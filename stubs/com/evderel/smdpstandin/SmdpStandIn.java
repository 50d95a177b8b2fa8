// Stand-in for an SM-DP+ server (GSMA SGP.22 ES9+), the eSIM profile server that an activation code
// names: an HTTPS server on the loopback address (okhttp mockwebserver with an okhttp-tls
// certificate) that answers the four steps the app relays for the ODU (initiateAuthentication,
// authenticateClient, getBoundProfilePackage, handleNotification) with plain JSON. Each matching id
// reserves one profile, whose ICCID comes from the matching id (iccidFor); it is handed out once.
// Its address is smdp.host (the hosts file of jdk.net.hosts.file points it at this machine) and the
// port; start() writes its certificate into the trust store that javax.net.ssl.trustStore names.
package com.evderel.smdpstandin;

import com.evderel.odustandin.StandInSettings;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class SmdpStandIn {

    private static final String PATH = "/gsma/rsp2/es9plus/";
    private static final Gson GSON = new Gson();

    /** One certificate a run: the app's HTTP client reads the trust store once. */
    private static HeldCertificate certificate;
    private static SmdpStandIn running;

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Transaction> transactions = new HashMap<>();
    private final Set<String> handedOut = new HashSet<>();
    private final List<String> notifications = new ArrayList<>();

    private SmdpStandIn() {
    }

    /** Starts a fresh server (no transactions, nothing handed out), stopping the one before. */
    public static synchronized SmdpStandIn start() throws Exception {
        stop();
        String host = StandInSettings.get("smdp.host");
        if (certificate == null) {
            certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName(host)
                    .duration(1, TimeUnit.DAYS)
                    .build();
            writeTrustStore(System.getProperty("javax.net.ssl.trustStore"));
        }
        SmdpStandIn smdp = new SmdpStandIn();
        smdp.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        smdp.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return smdp.answer(request);
            }
        });
        smdp.server.start(InetAddress.getLoopbackAddress(), StandInSettings.getInt("smdp.port"));
        running = smdp;
        return smdp;
    }

    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.server.shutdown();
            running = null;
        }
    }

    /** The SM-DP+ address an activation code gives: smdp.host and the port. */
    public String address() {
        return StandInSettings.get("smdp.host") + ":" + server.getPort();
    }

    /** ICCID of the profile reserved for a matching id: 89 and its digits, padded to 20. */
    public static String iccidFor(String matchingId) {
        String digits = matchingId.replaceAll("\\D", "");
        if (digits.length() > 18) {
            digits = digits.substring(digits.length() - 18);
        }
        return "89" + String.format("%18s", digits).replace(' ', '0');
    }

    /** Notifications received, as "operation:ICCID". */
    public synchronized List<String> notifications() {
        return new ArrayList<>(notifications);
    }

    private static void writeTrustStore(String path) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setCertificateEntry("smdp", certificate.certificate());
        try (OutputStream out = new FileOutputStream(path)) {
            store.store(out, new char[0]);
        }
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        if (!"POST".equals(request.getMethod()) || !path.startsWith(PATH)) {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        } catch (RuntimeException e) {
            return failed("8.1", "2.1", "Invalid JSON");
        }
        switch (path.substring(PATH.length())) {
            case "initiateAuthentication":
                return initiateAuthentication(body);
            case "authenticateClient":
                return authenticateClient(body);
            case "getBoundProfilePackage":
                return getBoundProfilePackage(body);
            case "handleNotification":
                return handleNotification(body);
            // Any other operation gets a 404 here, cancelSession included, although a real ES9+
            // server also serves that one.
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse initiateAuthentication(JsonObject body) {
        if (!address().equals(text(body, "smdpAddress"))) {
            return failed("8.8.1", "3.8", "Invalid SM-DP+ Address");
        }
        if (text(body, "euiccChallenge").isEmpty()) {
            return failed("8.1", "2.2", "Missing euiccChallenge");
        }
        Transaction transaction = new Transaction();
        transaction.id = hex(16);
        transaction.serverChallenge = Base64.getEncoder().encodeToString(bytes(16));
        transactions.put(transaction.id, transaction);
        // serverSigned1 goes back as a plain JSON object with no serverSignature1 or
        // serverCertificate beside it, whereas a real SM-DP+ sends it as base64-encoded ASN.1
        // signed with its own certificate.
        JsonObject signed = new JsonObject();
        signed.addProperty("transactionId", transaction.id);
        signed.addProperty("euiccChallenge", text(body, "euiccChallenge"));
        signed.addProperty("serverAddress", address());
        signed.addProperty("serverChallenge", transaction.serverChallenge);
        JsonObject out = success();
        out.addProperty("transactionId", transaction.id);
        out.add("serverSigned1", signed);
        return json(out);
    }

    private MockResponse authenticateClient(JsonObject body) {
        Transaction transaction = transactions.get(text(body, "transactionId"));
        // authenticateServerResponse is read as a JSON object with plain serverChallenge and
        // matchingId fields, whereas a real SM-DP+ receives it from the eUICC as base64-encoded
        // ASN.1.
        JsonObject response = object(body, "authenticateServerResponse");
        if (transaction == null || transaction.matchingId != null) {
            return failed("8.10.1", "3.9", "Unknown transactionId");
        }
        // Only the echoed serverChallenge is compared here, whereas a real SM-DP+ also verifies
        // euiccSignature1 and the eUICC certificate chain.
        if (!transaction.serverChallenge.equals(text(response, "serverChallenge"))) {
            return failed("8.1", "6.1", "euiccSignature1 does not match the serverChallenge");
        }
        String matchingId = text(response, "matchingId");
        // Any non-empty matching id not yet handed out is accepted here, whereas a real SM-DP+
        // refuses ids for which no profile was prepared.
        if (matchingId.isEmpty() || handedOut.contains(matchingId)) {
            return failed("8.2.6", "3.8", "Matching ID refused");
        }
        transaction.matchingId = matchingId;
        JsonObject out = success();
        out.addProperty("transactionId", transaction.id);
        out.add("profileMetadata", profile(matchingId));
        return json(out);
    }

    private MockResponse getBoundProfilePackage(JsonObject body) {
        Transaction transaction = transactions.get(text(body, "transactionId"));
        if (transaction == null || transaction.matchingId == null
                || !transaction.id.equals(text(object(body, "prepareDownloadResponse"), "transactionId"))) {
            return failed("8.10.1", "3.9", "Unknown transactionId");
        }
        transactions.remove(transaction.id);
        handedOut.add(transaction.matchingId);
        JsonObject out = success();
        out.addProperty("transactionId", transaction.id);
        // The package is the same plain metadata object as profileMetadata, whereas a real SM-DP+
        // returns an encrypted profile package bound to the eUICC, in base64-encoded ASN.1.
        out.add("boundProfilePackage", profile(transaction.matchingId));
        return json(out);
    }

    private MockResponse handleNotification(JsonObject body) {
        JsonObject notification = object(body, "pendingNotification");
        notifications.add(text(notification, "profileManagementOperation") + ":" + text(notification, "iccid"));
        return new MockResponse().setResponseCode(204);
    }

    private JsonObject profile(String matchingId) {
        JsonObject profile = new JsonObject();
        profile.addProperty("iccid", iccidFor(matchingId));
        profile.addProperty("serviceProviderName", "SM-DP+ stand-in");
        profile.addProperty("profileName", matchingId);
        profile.addProperty("profileClass", "2");
        profile.addProperty("notificationAddress", address());
        return profile;
    }

    private static JsonObject success() {
        return header("Executed-Success", null);
    }

    private static MockResponse failed(String subjectCode, String reasonCode, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("subjectCode", subjectCode);
        data.addProperty("reasonCode", reasonCode);
        data.addProperty("message", message);
        return json(header("Failed", data));
    }

    private static JsonObject header(String status, JsonObject statusCodeData) {
        JsonObject execution = new JsonObject();
        execution.addProperty("status", status);
        if (statusCodeData != null) {
            execution.add("statusCodeData", statusCodeData);
        }
        JsonObject header = new JsonObject();
        header.add("functionExecutionStatus", execution);
        JsonObject out = new JsonObject();
        out.add("header", header);
        return out;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json")
                .setHeader("X-Admin-Protocol", "gsma/rsp/v2.2.0")
                .setBody(GSON.toJson(body));
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private byte[] bytes(int count) {
        byte[] value = new byte[count];
        random.nextBytes(value);
        return value;
    }

    private String hex(int count) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes(count)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static final class Transaction {
        String id;
        String serverChallenge;
        String matchingId;
    }
}
