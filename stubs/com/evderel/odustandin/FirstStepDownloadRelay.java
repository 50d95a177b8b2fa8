// Stand-in for the ODU, the outdoor unit the app sets up over Bluetooth LE (a simulated device).
// This file: the download relay until the SM-DP+ relay is in place. It checks the activation
// code and pushes the first step (initiateAuthentication, as GSMA SGP.22 ES9+ names it) with a
// fresh eUICC challenge; the later steps are not carried yet and end the download with "fail".
// A handleNotification acknowledgement with nothing left to relay ends with "done".
package com.evderel.odustandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class FirstStepDownloadRelay implements DownloadRelay {

    @Override
    public List<String> start(String activationCode, OduDevice device) {
        String[] parts = activationCode == null ? new String[0] : activationCode.split("\\$", -1);
        if (parts.length < 2 || !"1".equals(parts[0]) || parts[1].isEmpty()) {
            return Collections.singletonList(OduDevice.proxyCmd("fail"));
        }
        String smdp = parts[1];
        String challenge = Base64.getEncoder().encodeToString(device.randomBytes(16));
        device.setEuiccChallenge(challenge);
        JsonObject body = new JsonObject();
        body.addProperty("euiccChallenge", challenge);
        body.addProperty("euiccInfo1", StandInSettings.get("odu.esim.euiccinfo1"));
        body.addProperty("smdpAddress", smdp);
        return Collections.singletonList(httpProxyRequest("initiateAuthentication", smdp, body));
    }

    @Override
    public List<String> onHttpResp(String step, JsonElement httpResp, OduDevice device) {
        if ("handleNotification".equals(step) && device.getPendingProxy() == null) {
            return Collections.singletonList(OduDevice.proxyCmd("done"));
        }
        return Collections.singletonList(OduDevice.proxyCmd("fail"));
    }

    /** {"HttpProxyCmd":step,"HttpReq":{"Request-Line":{...},"Header":{...},"Body":body}} */
    public static String httpProxyRequest(String step, String host, JsonObject body) {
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
}
