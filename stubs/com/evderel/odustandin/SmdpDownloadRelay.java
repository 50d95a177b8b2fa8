// Stand-in for the ODU, the outdoor unit the app sets up over Bluetooth LE (a simulated device).
// This file: the ODU's side of an eSIM download (GSMA SGP.22 ES9+, plain JSON bodies). From the
// activation code it pushes the SM-DP+ requests one at a time (initiateAuthentication,
// authenticateClient, getBoundProfilePackage), checks each answer the app relays, installs the
// profile of the bound profile package, and then has its notifications (install, and enable,
// disable or delete after profile_op) relayed as handleNotification requests. A Failed answer or a broken step ends the
// download with {"HttpProxyCmd":"fail"}.
package com.evderel.odustandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class SmdpDownloadRelay implements DownloadRelay {

    @Override
    public List<String> start(String activationCode, OduDevice device) {
        String[] parts = activationCode == null ? new String[0] : activationCode.split("\\$", -1);
        if (parts.length < 2 || !"1".equals(parts[0]) || parts[1].isEmpty()) {
            return fail(device);
        }
        JsonObject session = new JsonObject();
        session.addProperty("smdpAddress", parts[1]);
        session.addProperty("matchingId", parts.length > 2 ? parts[2] : "");
        session.addProperty("euiccChallenge", Base64.getEncoder().encodeToString(device.randomBytes(16)));
        device.setDownloadSession(session);
        JsonObject body = new JsonObject();
        body.addProperty("euiccChallenge", text(session, "euiccChallenge"));
        body.addProperty("euiccInfo1", StandInSettings.get("odu.esim.euiccinfo1"));
        body.addProperty("smdpAddress", parts[1]);
        return one(httpProxyRequest("initiateAuthentication", parts[1], body));
    }

    @Override
    public List<String> onHttpResp(String step, JsonElement httpResp, OduDevice device) {
        if ("handleNotification".equals(step)) {
            // the app has posted the notification pushed last
            if (!device.notifications().isEmpty()) {
                device.notifications().remove(0);
            }
            return one(nextNotification(device));
        }
        JsonObject session = device.getDownloadSession();
        JsonObject resp = httpResp != null && httpResp.isJsonObject() ? httpResp.getAsJsonObject() : null;
        if (session == null || resp == null
                || !"Executed-Success".equals(text(object(object(resp, "header"), "functionExecutionStatus"), "status"))) {
            return fail(device);
        }
        String smdp = text(session, "smdpAddress");
        String transactionId = text(session, "transactionId");
        JsonObject body = new JsonObject();
        switch (step) {
            case "initiateAuthentication": {
                JsonObject signed = object(resp, "serverSigned1");
                // Only the echoed challenge and server address are compared, and no server
                // signature or certificate is checked here, unlike an eUICC under SGP.22, which
                // verifies serverSignature1 and the SM-DP+ certificate before it answers.
                if (!text(session, "euiccChallenge").equals(text(signed, "euiccChallenge"))
                        || !smdp.equals(text(signed, "serverAddress"))) {
                    return fail(device);
                }
                session.addProperty("transactionId", text(resp, "transactionId"));
                JsonObject response = new JsonObject();
                response.addProperty("transactionId", text(resp, "transactionId"));
                response.addProperty("serverChallenge", text(signed, "serverChallenge"));
                response.addProperty("matchingId", text(session, "matchingId"));
                body.addProperty("transactionId", text(resp, "transactionId"));
                body.add("authenticateServerResponse", response);
                return one(httpProxyRequest("authenticateClient", smdp, body));
            }
            case "authenticateClient": {
                if (!transactionId.equals(text(resp, "transactionId"))) {
                    return fail(device);
                }
                // The prepareDownloadResponse here holds only the transaction id, with no eUICC
                // signature or one-time key, unlike SGP.22, where the eUICC signs that response.
                JsonObject response = new JsonObject();
                response.addProperty("transactionId", transactionId);
                body.addProperty("transactionId", transactionId);
                body.add("prepareDownloadResponse", response);
                return one(httpProxyRequest("getBoundProfilePackage", smdp, body));
            }
            case "getBoundProfilePackage": {
                JsonObject bpp = object(resp, "boundProfilePackage");
                if (!transactionId.equals(text(resp, "transactionId")) || text(bpp, "iccid").isEmpty()) {
                    return fail(device);
                }
                device.setDownloadSession(null);
                // The profile is installed from plain fields of the answer, with nothing decrypted
                // or verified, unlike SGP.22, where the eUICC checks the protected bound profile
                // package before it installs it.
                device.installProfile(text(bpp, "iccid"), text(bpp, "profileClass"), text(bpp, "notificationAddress"));
                addNotification(device, "install", text(bpp, "iccid"), text(bpp, "notificationAddress"));
                return one(nextNotification(device));
            }
            default:
                return fail(device);
        }
    }

    @Override
    public String onProfileOp(String operation, String iccid, String notificationAddress, OduDevice device) {
        addNotification(device, operation, iccid, notificationAddress);
        return nextNotification(device);
    }

    private static void addNotification(OduDevice device, String operation, String iccid, String address) {
        if (address == null || address.isEmpty()) {
            return;
        }
        JsonObject notification = new JsonObject();
        notification.addProperty("profileManagementOperation", operation);
        notification.addProperty("iccid", iccid);
        notification.addProperty("notificationAddress", address);
        device.notifications().add(notification);
    }

    /** The oldest pending notification as a handleNotification request, or done. */
    private static String nextNotification(OduDevice device) {
        if (device.notifications().isEmpty()) {
            return OduDevice.proxyCmd("done");
        }
        JsonObject notification = device.notifications().get(0);
        JsonObject body = new JsonObject();
        body.add("pendingNotification", notification);
        return httpProxyRequest("handleNotification", text(notification, "notificationAddress"), body);
    }

    private static List<String> fail(OduDevice device) {
        device.setDownloadSession(null);
        return one(OduDevice.proxyCmd("fail"));
    }

    /** {"HttpProxyCmd":step,"HttpReq":{"Request-Line":{...},"Header":{...},"Body":body}} */
    private static String httpProxyRequest(String step, String host, JsonObject body) {
        JsonObject requestLine = new JsonObject();
        requestLine.addProperty("Method", "POST");
        requestLine.addProperty("Request-URI", "/gsma/rsp2/es9plus/" + step);
        requestLine.addProperty("HTTP-Version", "HTTP/1.1");
        JsonObject header = new JsonObject();
        header.addProperty("Host", host);
        header.addProperty("Content-Type", "application/json");
        header.addProperty("X-Admin-Protocol", "gsma/rsp/v2.2.0");
        JsonObject httpReq = new JsonObject();
        httpReq.add("Request-Line", requestLine);
        httpReq.add("Header", header);
        httpReq.add("Body", body);
        JsonObject json = new JsonObject();
        json.addProperty("HttpProxyCmd", step);
        json.add("HttpReq", httpReq);
        return OduDevice.GSON.toJson(json);
    }

    private static List<String> one(String message) {
        return Collections.singletonList(message);
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }
}
