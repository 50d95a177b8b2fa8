// Stand-in for the ODU, the outdoor unit the app sets up over Bluetooth LE (a simulated device).
// This file: the simulated ODU's state and its answers to the app's RestfulCmd requests. Its
// start state comes from the settings (StandInSettings); what the app writes changes what it
// answers next. Replies are compact JSON {"ModuleCommand":path,"Result":...,"Status":...}.
package com.evderel.odustandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.mindrot.jbcrypt.BCrypt;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class OduDevice {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final String[] APN_FIELDS = {"auto", "name", "user", "pwd", "auth", "pdn"};
    private static final String[] PROFILE_FIELDS =
            {"profile_name", "dial_num", "apn_name", "apn_user", "apn_password", "apn_auth_method", "type"};
    private static final String[] ASKEY_FIELDS =
            {"profile_name", "apn_name", "apn_user", "apn_password", "apn_auth_method", "type"};
    private static final String[] APN0_FIELDS =
            {"is_enable", "modem_index", "mtu", "profile_index", "reserved", "vlan_id_list"};
    private static final String[] SIGNAL_FIELDS = {"5g_band", "5g_bandw", "5g_cqi", "5g_pci", "5g_rsrp",
            "5g_rsrq", "5g_rxch", "5g_sinr", "5g_txch", "5g_txpwr", "lte_rsrp", "lte_rsrq", "lte_rssi",
            "lte_sinr", "lte_txpwr", "nr5g_rxfreq", "nr5g_txfreq"};

    private final SecureRandom random = new SecureRandom();

    private String authId;

    private boolean simPresent;
    private String simError;
    private String pin;
    private String puk;
    private int maxPinTries;
    private int maxPukTries;
    private int pinTries;
    private int pukTries;
    private boolean pinLock;
    private boolean pinVerified;
    private String rememberPin;

    private final Map<String, String> apn = new LinkedHashMap<>();
    private String lteAuto;
    private String lteAutoType;
    private String profileIndex;
    private final List<Map<String, String>> profiles = new ArrayList<>();
    private int maxProfiles;
    private final Map<String, String> apn0 = new LinkedHashMap<>();
    private final List<Map<String, String>> askeyProfiles = new ArrayList<>();
    private String askeyActive;

    private final List<EsimProfile> esimProfiles = new ArrayList<>();
    private String pendingProxy;
    private JsonObject downloadSession;
    private final List<JsonObject> notifications = new ArrayList<>();

    private DownloadRelay relay;
    private boolean factoryResetRequested;

    OduDevice(DownloadRelay relay) {
        this.relay = relay;
        loadStartState();
    }

    /** Takes the start state from the settings (power-on after reset, or factory defaults). */
    void loadStartState() {
        authId = null;

        simPresent = StandInSettings.getBool("odu.sim.present");
        simError = StandInSettings.get("odu.sim.error").trim();
        pin = StandInSettings.get("odu.sim.pin");
        puk = StandInSettings.get("odu.sim.puk");
        // a SIM allows 3 PIN and 10 PUK tries; the settings give the tries left at start
        maxPinTries = 3;
        maxPukTries = 10;
        pinTries = StandInSettings.getInt("odu.sim.pin.tries");
        pukTries = StandInSettings.getInt("odu.sim.puk.tries");
        pinLock = StandInSettings.getBool("odu.sim.pin.lock");
        rememberPin = StandInSettings.get("odu.sim.pin.remember");
        pinVerified = "1".equals(rememberPin);

        apn.clear();
        for (String field : APN_FIELDS) {
            apn.put(field, StandInSettings.get("odu.apn." + field));
        }
        apn.put("pwd", encryptPassword(apn.get("pwd")));
        lteAuto = StandInSettings.get("odu.lte.auto");
        lteAutoType = StandInSettings.get("odu.lte.auto.type");
        profileIndex = StandInSettings.get("odu.lte.profile_index");

        profiles.clear();
        int count = StandInSettings.getInt("odu.profile.count");
        for (int i = 0; i < count; i++) {
            Map<String, String> profile = new LinkedHashMap<>();
            for (String field : PROFILE_FIELDS) {
                profile.put(field, StandInSettings.get("odu.profile." + i + "." + field));
            }
            profile.put("apn_password", encryptPassword(profile.get("apn_password")));
            profiles.add(profile);
        }
        maxProfiles = StandInSettings.getInt("odu.profile.max");
        apn0.clear();
        for (String field : APN0_FIELDS) {
            apn0.put(field, StandInSettings.get("odu.apn0." + field));
        }

        askeyProfiles.clear();
        int askeyCount = StandInSettings.getInt("odu.askey.count");
        for (int i = 1; i <= askeyCount; i++) {
            Map<String, String> profile = new LinkedHashMap<>();
            for (String field : ASKEY_FIELDS) {
                profile.put(field, StandInSettings.get("odu.askey." + i + "." + field));
            }
            profile.put("apn_password", encryptPassword(profile.get("apn_password")));
            askeyProfiles.add(profile);
        }
        askeyActive = "0";

        esimProfiles.clear();
        for (String entry : StandInSettings.get("odu.esim.profiles").split(";")) {
            String[] parts = entry.trim().split(":", 4);
            if (parts.length >= 3) {
                EsimProfile profile = new EsimProfile(parts[0], parts[1], parts[2]);
                profile.notificationAddress = parts.length == 4 ? parts[3] : null;
                esimProfiles.add(profile);
            }
        }
        pendingProxy = null;
        downloadSession = null;
        notifications.clear();
    }

    boolean takeFactoryResetRequest() {
        boolean requested = factoryResetRequested;
        factoryResetRequested = false;
        return requested;
    }

    /** Answers one complete request; returns the messages the ODU sends back, in order. */
    List<String> handle(String text) {
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return Collections.singletonList(reply("", new JsonPrimitive("invalid request"), "fail"));
        }
        List<String> out;
        if (request.has("RestfulCmd")) {
            String path = request.get("RestfulCmd").getAsString();
            String method = request.has("HttpMethod") ? request.get("HttpMethod").getAsString().toUpperCase() : "GET";
            JsonObject data = request.has("Data") && request.get("Data").isJsonObject()
                    ? request.getAsJsonObject("Data") : new JsonObject();
            if (StandInSettings.getBool("odu.browser.session")) {
                out = Collections.singletonList(reply(path, new JsonPrimitive("sessionid_error"), "fail"));
            } else {
                out = restful(path, method, data);
            }
        } else if (request.has("HttpProxyCmd")) {
            out = relay.onHttpResp(request.get("HttpProxyCmd").getAsString(), request.get("HttpResp"), this);
            trackProxy(out);
        } else {
            out = Collections.singletonList(reply("", new JsonPrimitive("invalid request"), "fail"));
        }
        return out;
    }

    private List<String> restful(String path, String method, JsonObject data) {
        switch (path) {
            case "/auth.fcgi":
                return one(method.equals("POST") ? auth(data) : unsupported(path));
            case "/restful/lte/status_info_ex":
                return one(get(method, path, this::lteStatus));
            case "/restful/lte/signal_info":
                return one(get(method, path, this::signalInfo));
            case "/restful/lte/cellular_info_ex":
                return one(get(method, path, this::cellularInfo));
            case "/restful/lte/device_info":
                return one(get(method, path, this::deviceInfo));
            case "/restful/lte/throughput":
                return one(get(method, path, this::throughput));
            case "/restful/CMGR/v4_internet_info":
            case "/restful/qcmap/v4_internet_info":
                return one(method.equals("GET") ? internetInfo(path, "ipv4",
                        "connectivity_type", "protocol", "connect_status", "ifname", "ip", "netmask", "gateway",
                        "primary_dns", "secondary_dns") : unsupported(path));
            case "/restful/CMGR/v6_internet_info":
            case "/restful/qcmap/v6_internet_info":
                return one(method.equals("GET") ? internetInfo(path, "ipv6",
                        "connectivity_type", "protocol", "connect_status", "ifname", "ip", "plen", "pd_addr",
                        "pd_len", "gateway", "primary_dns", "secondary_dns") : unsupported(path));
            case "/restful/lte/sim_unlock_pin":
                return one(method.equals("PUT") ? unlockPin(path, data) : unsupported(path));
            case "/restful/lte/sim_unlock_puk":
                return one(method.equals("PUT") ? unlockPuk(path, data) : unsupported(path));
            case "/restful/lte/sim_pin_lock":
                return one(method.equals("PUT") ? pinLock(path, data) : unsupported(path));
            case "/restful/lte/remember_sim_pin_status":
                return one(rememberPin(path, method, data));
            case "/restful/lte/apn":
                return one(lteApn(path, method, data));
            case "/restful/lte/apn/0":
                return one(apn0(path, method, data));
            case "/restful/lte/auto":
                return one(lteAuto(path, method, data));
            case "/restful/lte/profile_index":
                return one(profileIndex(path, method, data));
            case "/restful/lte/profile":
                return one(profileList(path, method, data));
            case "/restful/apn/askey_apn_info":
                return one(askeyList(path, method, data));
            case "/restful/apn/askey_apn_info_active":
                return one(askeyActive(path, method, data));
            case "/restful/euicc/profile_info":
                return method.equals("GET") ? esimProfileInfo(path) : one(unsupported(path));
            case "/restful/euicc/profile_op":
                return method.equals("PUT") ? esimProfileOp(path, data) : one(unsupported(path));
            case "/restful/euicc/ex_dl_profile":
                return method.equals("PUT") ? esimDownload(path, data) : one(unsupported(path));
            case "/restful/CoreM/reset_default":
                return one(method.equals("PUT") ? factoryReset(path) : unsupported(path));
            default:
                if (path.startsWith("/restful/lte/profile/")) {
                    return one(profile(path, method, data, path.substring("/restful/lte/profile/".length())));
                }
                if (path.startsWith("/restful/apn/askey_apn_info/")) {
                    return one(askeyProfile(path, method, data, path.substring("/restful/apn/askey_apn_info/".length())));
                }
                return one(unsupported(path));
        }
    }

    // --- login ---

    private String auth(JsonObject data) {
        String path = "/auth.fcgi";
        String cmd = str(data, "AuthCmd");
        JsonArray result = new JsonArray();
        JsonObject entry = new JsonObject();
        result.add(entry);
        if ("Login".equals(cmd)) {
            String user = str(data, "UserName");
            String hash = str(data, "UserPW");
            if (!StandInSettings.get("odu.admin.user").equals(user)) {
                entry.addProperty("login", "Invalid user name");
                return reply(path, result, "FAIL");
            }
            if (!passwordMatches(hash)) {
                entry.addProperty("login", "Invalid password");
                return reply(path, result, "FAIL");
            }
            authId = hex(16);
            entry.addProperty("login", authId);
            return reply(path, result, "OK");
        }
        if ("Logout".equals(cmd)) {
            if (authId != null && authId.equals(str(data, "AuthID"))) {
                authId = null;
                entry.addProperty("logout", "Logout success");
                return reply(path, result, "OK");
            }
            entry.addProperty("logout", "Invalid AuthID");
            return reply(path, result, "FAIL");
        }
        entry.addProperty("login", "Unknown AuthCmd");
        return reply(path, result, "FAIL");
    }

    private boolean passwordMatches(String hash) {
        if (hash == null) {
            return false;
        }
        try {
            return BCrypt.checkpw(StandInSettings.get("odu.admin.password"), hash);
        } catch (RuntimeException e) {
            return false;
        }
    }

    // --- status and readings ---

    private boolean registered() {
        String status = simStatus();
        return ("1".equals(status) || "2".equals(status))
                && !"No Service".equalsIgnoreCase(StandInSettings.get("odu.tech_status"));
    }

    private boolean simInserted() {
        if (simPresent) {
            return true;
        }
        for (EsimProfile profile : esimProfiles) {
            if ("1".equals(profile.state) && !"0".equals(profile.profileClass)) {
                return true;
            }
        }
        return false;
    }

    String simStatus() {
        if (!simInserted()) {
            return "5";
        }
        if (!simError.isEmpty()) {
            return simError;
        }
        if (pinTries <= 0 || pukTries <= 0) {
            return "4";
        }
        if (pinLock && !pinVerified) {
            return "3";
        }
        return pinLock ? "2" : "1";
    }

    private JsonElement lteStatus() {
        boolean on = registered();
        JsonObject result = new JsonObject();
        result.addProperty("sim_status", simStatus());
        result.addProperty("pin", String.valueOf(pinTries));
        result.addProperty("puk", String.valueOf(pukTries));
        result.addProperty("tech_status", on ? StandInSettings.get("odu.tech_status") : "No Service");
        result.addProperty("signal_level", on ? StandInSettings.get("odu.signal_level") : "0");
        result.addProperty("plmn_name", on ? StandInSettings.get("odu.plmn_name") : "NULL");
        return result;
    }

    private JsonElement signalInfo() {
        boolean on = registered();
        boolean nr = on && StandInSettings.get("odu.tech_status").contains("5");
        JsonObject result = new JsonObject();
        for (String field : SIGNAL_FIELDS) {
            boolean available = field.startsWith("lte_") ? on : nr;
            result.addProperty(field, available ? StandInSettings.get("odu.signal." + field) : "N/A");
        }
        result.addProperty("tech_status", on ? StandInSettings.get("odu.tech_status") : "No Service");
        return result;
    }

    private JsonElement cellularInfo() {
        boolean on = registered();
        JsonObject result = new JsonObject();
        for (String field : new String[]{"rsrp", "rsrq", "rssi", "sinr", "pci"}) {
            result.addProperty(field, on ? StandInSettings.get("odu.signal.lte_" + field) : "N/A");
        }
        return result;
    }

    private JsonElement deviceInfo() {
        JsonObject result = new JsonObject();
        result.addProperty("imei", StandInSettings.get("odu.imei"));
        String iccid = simPresent ? StandInSettings.get("odu.iccid") : "";
        for (EsimProfile profile : esimProfiles) {
            if ("1".equals(profile.state) && !"0".equals(profile.profileClass)) {
                iccid = profile.iccid;
            }
        }
        result.addProperty("iccid", iccid);
        result.addProperty("imsi", simInserted() ? StandInSettings.get("odu.imsi") : "");
        result.addProperty("msisdn", simInserted() ? StandInSettings.get("odu.msisdn") : "");
        return result;
    }

    private JsonElement throughput() {
        boolean on = registered();
        JsonObject result = new JsonObject();
        result.addProperty("down", on ? StandInSettings.get("odu.throughput.down") : "0");
        result.addProperty("up", on ? StandInSettings.get("odu.throughput.up") : "0");
        return result;
    }

    private String internetInfo(String path, String family, String... fields) {
        if (!registered() || !StandInSettings.getBool("odu." + family + ".available")) {
            return reply(path, new JsonPrimitive("no connection"), "fail");
        }
        JsonObject result = new JsonObject();
        for (String field : fields) {
            String value = StandInSettings.get("odu." + family + "." + field);
            if (field.equals("connectivity_type") || field.equals("protocol") || field.equals("connect_status")) {
                result.addProperty(field, Integer.parseInt(value.trim()));
            } else {
                result.addProperty(field, value);
            }
        }
        return reply(path, result, "ok");
    }

    // --- SIM PIN / PUK ---

    private String unlockPin(String path, JsonObject data) {
        if (!simInserted() || pinTries <= 0 || pukTries <= 0) {
            return reply(path, new JsonPrimitive("PUK required"), "fail");
        }
        if (pin.equals(str(data, "pin_code"))) {
            pinTries = maxPinTries;
            pinVerified = true;
            return reply(path, new JsonPrimitive(""), "ok");
        }
        pinTries--;
        return reply(path, new JsonPrimitive("Incorrect PIN code"), "fail");
    }

    private String unlockPuk(String path, JsonObject data) {
        if (!simInserted() || pukTries <= 0) {
            return reply(path, new JsonPrimitive("SIM blocked"), "fail");
        }
        String newPin = str(data, "new_pin_code");
        if (newPin == null || !newPin.matches("[0-9]{4,8}")) {
            return reply(path, new JsonPrimitive("Invalid new PIN code"), "fail");
        }
        if (puk.equals(str(data, "puk_code"))) {
            pin = newPin;
            pinTries = maxPinTries;
            pukTries = maxPukTries;
            pinVerified = true;
            return reply(path, new JsonPrimitive(""), "ok");
        }
        pukTries--;
        return reply(path, new JsonPrimitive("Incorrect PUK code"), "fail");
    }

    private String pinLock(String path, JsonObject data) {
        if (!simInserted() || pinTries <= 0 || pukTries <= 0) {
            return reply(path, new JsonPrimitive("PUK required"), "fail");
        }
        if (pin.equals(str(data, "pin_code"))) {
            pinLock = "1".equals(str(data, "enable"));
            pinTries = maxPinTries;
            pinVerified = true;
            return reply(path, new JsonPrimitive(""), "ok");
        }
        pinTries--;
        return reply(path, new JsonPrimitive("Incorrect PIN code"), "fail");
    }

    private String rememberPin(String path, String method, JsonObject data) {
        if (method.equals("GET")) {
            JsonObject result = new JsonObject();
            result.addProperty("enable", rememberPin);
            return reply(path, result, "ok");
        }
        if (method.equals("PUT") && str(data, "enable") != null) {
            rememberPin = str(data, "enable");
            return reply(path, new JsonPrimitive(""), "ok");
        }
        return unsupported(path);
    }

    // --- APN: lte/apn, lte/apn/0, lte/auto, lte/profile_index ---

    private String lteApn(String path, String method, JsonObject data) {
        if (method.equals("GET")) {
            return reply(path, object(apn), "ok");
        }
        if (method.equals("PUT")) {
            copy(data, apn, APN_FIELDS);
            return reply(path, new JsonPrimitive(""), "ok");
        }
        return unsupported(path);
    }

    private String apn0(String path, String method, JsonObject data) {
        if (method.equals("GET")) {
            JsonObject result = object(apn0);
            int index = parseIndex(apn0.get("profile_index"));
            result.addProperty("profile_name",
                    index >= 0 && index < profiles.size() ? profiles.get(index).get("profile_name") : "");
            return reply(path, result, "ok");
        }
        if (method.equals("POST")) {
            int index = parseIndex(str(data, "profile_index"));
            if (index < 0 || index >= profiles.size()) {
                return reply(path, new JsonPrimitive("Invalid profile index"), "fail");
            }
            copy(data, apn0, APN0_FIELDS);
            apn0.put("profile_index", String.valueOf(index));
            return reply(path, new JsonPrimitive(""), "ok");
        }
        return unsupported(path);
    }

    private String lteAuto(String path, String method, JsonObject data) {
        if (method.equals("GET")) {
            JsonObject result = new JsonObject();
            result.addProperty("auto", lteAuto);
            result.addProperty("type", lteAutoType);
            return reply(path, result, "ok");
        }
        if (method.equals("PUT")) {
            if (str(data, "auto") != null) {
                lteAuto = str(data, "auto");
            }
            if (str(data, "type") != null) {
                lteAutoType = str(data, "type");
            }
            return reply(path, new JsonPrimitive(""), "ok");
        }
        return unsupported(path);
    }

    private String profileIndex(String path, String method, JsonObject data) {
        if (method.equals("GET")) {
            JsonObject result = new JsonObject();
            result.addProperty("idx", profileIndex);
            return reply(path, result, "ok");
        }
        if (method.equals("PUT")) {
            int index = parseIndex(str(data, "idx"));
            if (index < 0 || index >= profiles.size()) {
                return reply(path, new JsonPrimitive("Invalid profile index"), "fail");
            }
            profileIndex = String.valueOf(index);
            return reply(path, new JsonPrimitive(""), "ok");
        }
        return unsupported(path);
    }

    // --- APN: lte/profile (list; GET and POST /N address entry N, PUT /N the N-th from 1) ---

    private JsonObject profileJson(int index) {
        JsonObject item = object(profiles.get(index));
        item.addProperty("is_used", String.valueOf(index).equals(apn0.get("profile_index")) ? "1" : "0");
        return item;
    }

    private String profileList(String path, String method, JsonObject data) {
        if (method.equals("GET")) {
            if (profiles.isEmpty()) {
                return reply(path, new JsonPrimitive("No profile"), "fail");
            }
            if (profiles.size() == 1) {
                return reply(path, profileJson(0), "ok");
            }
            JsonArray list = new JsonArray();
            for (int i = 0; i < profiles.size(); i++) {
                list.add(profileJson(i));
            }
            JsonObject result = new JsonObject();
            result.add("data", list);
            return reply(path, result, "ok");
        }
        if (method.equals("PUT")) {
            if (profiles.size() >= maxProfiles) {
                return reply(path, new JsonPrimitive("Profile list is full"), "fail");
            }
            Map<String, String> profile = new LinkedHashMap<>();
            for (String field : PROFILE_FIELDS) {
                profile.put(field, "");
            }
            profile.put("dial_num", "*99#");
            copy(data, profile, PROFILE_FIELDS);
            profiles.add(profile);
            return reply(path, new JsonPrimitive(""), "ok");
        }
        return unsupported(path);
    }

    private String profile(String path, String method, JsonObject data, String number) {
        int index = parseIndex(number);
        if (method.equals("PUT")) {
            index--;
        } else if (!method.equals("GET") && !method.equals("POST")) {
            return unsupported(path);
        }
        if (index < 0 || index >= profiles.size()) {
            return reply(path, new JsonPrimitive("Invalid profile index"), "fail");
        }
        if (method.equals("GET")) {
            return reply(path, profileJson(index), "ok");
        }
        copy(data, profiles.get(index), PROFILE_FIELDS);
        return reply(path, new JsonPrimitive(""), "ok");
    }

    // --- APN: apn/askey_apn_info (profiles from 1), its /N and _active paths ---

    private JsonObject askeyJson(int number) {
        JsonObject item = new JsonObject();
        item.addProperty("idx", String.valueOf(number));
        for (Map.Entry<String, String> field : askeyProfiles.get(number - 1).entrySet()) {
            item.addProperty(field.getKey(), field.getValue());
        }
        return item;
    }

    private String askeyList(String path, String method, JsonObject data) {
        if (method.equals("GET")) {
            JsonObject result = new JsonObject();
            if (!askeyProfiles.isEmpty()) {
                JsonArray list = new JsonArray();
                for (int i = 1; i <= askeyProfiles.size(); i++) {
                    list.add(askeyJson(i));
                }
                result.add("data", list);
            }
            return reply(path, result, "ok");
        }
        if (method.equals("POST")) {
            Map<String, String> profile = new LinkedHashMap<>();
            for (String field : ASKEY_FIELDS) {
                profile.put(field, "");
            }
            copy(data, profile, ASKEY_FIELDS);
            askeyProfiles.add(profile);
            return reply(path, new JsonPrimitive(""), "ok");
        }
        return unsupported(path);
    }

    private String askeyProfile(String path, String method, JsonObject data, String number) {
        int index = parseIndex(number);
        if (index < 1 || index > askeyProfiles.size()) {
            return reply(path, new JsonPrimitive("Invalid profile index"), "fail");
        }
        if (method.equals("GET")) {
            return reply(path, askeyJson(index), "ok");
        }
        if (method.equals("PUT")) {
            copy(data, askeyProfiles.get(index - 1), ASKEY_FIELDS);
            if (String.valueOf(index).equals(askeyActive)) {
                activateAskey(index);
            }
            return reply(path, new JsonPrimitive(""), "ok");
        }
        return unsupported(path);
    }

    private String askeyActive(String path, String method, JsonObject data) {
        if (method.equals("GET")) {
            JsonObject result = new JsonObject();
            result.addProperty("idx", askeyActive);
            return reply(path, result, "ok");
        }
        if (method.equals("PUT")) {
            int index = parseIndex(str(data, "idx"));
            if (index < 1 || index > askeyProfiles.size()) {
                return reply(path, new JsonPrimitive("Invalid profile index"), "fail");
            }
            activateAskey(index);
            return reply(path, new JsonPrimitive(""), "ok");
        }
        return unsupported(path);
    }

    /** The active askey profile is the APN lte/apn reports, set by hand (auto "0"). */
    private void activateAskey(int number) {
        Map<String, String> profile = askeyProfiles.get(number - 1);
        askeyActive = String.valueOf(number);
        apn.put("auto", "0");
        apn.put("name", profile.get("apn_name"));
        apn.put("user", profile.get("apn_user"));
        apn.put("pwd", profile.get("apn_password"));
        apn.put("auth", profile.get("apn_auth_method"));
        apn.put("pdn", profile.get("type"));
    }

    // --- eSIM ---

    private List<String> esimProfileInfo(String path) {
        List<String> out = new ArrayList<>();
        if (esimProfiles.isEmpty()) {
            out.add(reply(path, new JsonPrimitive("No profile info"), "fail"));
        } else if (esimProfiles.size() == 1) {
            out.add(reply(path, esimProfiles.get(0).json(), "ok"));
        } else {
            JsonArray list = new JsonArray();
            for (EsimProfile profile : esimProfiles) {
                list.add(profile.json());
            }
            JsonObject result = new JsonObject();
            result.add("data", list);
            out.add(reply(path, result, "ok"));
        }
        // the second message tells whether a download step is still waiting for the app's relay
        out.add(pendingProxy != null ? pendingProxy : proxyCmd("done"));
        return out;
    }

    /** op "1" disables, "2" enables (the others are disabled), "3" deletes the profile op_arg. */
    private List<String> esimProfileOp(String path, JsonObject data) {
        String op = str(data, "op");
        EsimProfile target = null;
        for (EsimProfile profile : esimProfiles) {
            if (profile.iccid.equals(str(data, "op_arg"))) {
                target = profile;
            }
        }
        if (target == null || !("1".equals(op) || "2".equals(op) || "3".equals(op))) {
            return list(reply(path, new JsonPrimitive(target == null ? "Profile not found" : "Invalid op"), "fail"),
                    proxyCmd("fail"));
        }
        if ("1".equals(op)) {
            target.state = "0";
        } else if ("2".equals(op)) {
            for (EsimProfile profile : esimProfiles) {
                profile.state = profile == target ? "1" : "0";
            }
        } else {
            esimProfiles.remove(target);
        }
        List<String> out = list(reply(path, new JsonPrimitive(""), "ok"), relay.onProfileOp(
                "1".equals(op) ? "disable" : "2".equals(op) ? "enable" : "delete",
                target.iccid, target.notificationAddress, this));
        trackProxy(out);
        return out;
    }

    private List<String> esimDownload(String path, JsonObject data) {
        List<String> out = new ArrayList<>();
        out.add(reply(path, new JsonPrimitive(""), "ok"));
        List<String> pushed = relay.start(str(data, "op_arg"), this);
        trackProxy(pushed);
        out.addAll(pushed);
        return out;
    }

    /** Remembers the last HttpProxy request the app has not yet relayed (cleared by done or fail). */
    private void trackProxy(List<String> messages) {
        for (String message : messages) {
            if (!message.contains("HttpProxyCmd")) {
                continue;
            }
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            pendingProxy = json.has("HttpReq") ? message : null;
        }
    }

    // --- factory reset ---

    private String factoryReset(String path) {
        factoryResetRequested = true;
        return reply(path, new JsonPrimitive(""), "ok");
    }

    // --- members for the download relay and for tests ---

    public String getAuthId() {
        return authId;
    }

    public int getPinTries() {
        return pinTries;
    }

    public int getPukTries() {
        return pukTries;
    }

    public String getPin() {
        return pin;
    }

    public boolean isPinLock() {
        return pinLock;
    }

    /** The download in progress (SM-DP+ address, matching id, challenge, transaction), or null. */
    JsonObject getDownloadSession() {
        return downloadSession;
    }

    void setDownloadSession(JsonObject session) {
        downloadSession = session;
    }

    /** Notifications for the SM-DP+ not yet relayed (SGP.22 pending notifications), oldest first. */
    List<JsonObject> notifications() {
        return notifications;
    }

    /** Installs a downloaded profile (disabled, as after a download). */
    void installProfile(String iccid, String profileClass, String notificationAddress) {
        EsimProfile profile = new EsimProfile(iccid, "0", profileClass);
        profile.notificationAddress = notificationAddress;
        esimProfiles.add(profile);
    }

    /** Installed eSIM profiles as "ICCID:state:class". */
    public List<String> getEsimProfiles() {
        List<String> out = new ArrayList<>();
        for (EsimProfile profile : esimProfiles) {
            out.add(profile.iccid + ":" + profile.state + ":" + profile.profileClass);
        }
        return out;
    }

    /** The lte/apn settings, with the password decrypted. */
    public Map<String, String> getApn() {
        Map<String, String> out = new LinkedHashMap<>(apn);
        out.put("pwd", decryptPassword(apn.get("pwd")));
        return out;
    }

    /** The lte/profile list, with the passwords decrypted. */
    public List<Map<String, String>> getProfiles() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> profile : profiles) {
            Map<String, String> copy = new LinkedHashMap<>(profile);
            copy.put("apn_password", decryptPassword(profile.get("apn_password")));
            out.add(copy);
        }
        return out;
    }

    /** The apn/askey_apn_info profiles, with the passwords decrypted. */
    public List<Map<String, String>> getAskeyProfiles() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> profile : askeyProfiles) {
            Map<String, String> copy = new LinkedHashMap<>(profile);
            copy.put("apn_password", decryptPassword(profile.get("apn_password")));
            out.add(copy);
        }
        return out;
    }

    public Map<String, String> getApn0() {
        return new LinkedHashMap<>(apn0);
    }

    public String getLteAuto() {
        return lteAuto;
    }

    public String getLteAutoType() {
        return lteAutoType;
    }

    public String getProfileIndex() {
        return profileIndex;
    }

    public String getRememberPin() {
        return rememberPin;
    }

    // --- helpers ---

    static String reply(String path, JsonElement result, String status) {
        JsonObject json = new JsonObject();
        json.addProperty("ModuleCommand", path);
        json.add("Result", result);
        json.addProperty("Status", status);
        return GSON.toJson(json);
    }

    static String proxyCmd(String cmd) {
        JsonObject json = new JsonObject();
        json.addProperty("HttpProxyCmd", cmd);
        return GSON.toJson(json);
    }

    private interface Reading {
        JsonElement read();
    }

    private static String get(String method, String path, Reading reading) {
        return method.equals("GET") ? reply(path, reading.read(), "ok") : unsupported(path);
    }

    private static String unsupported(String path) {
        return reply(path, new JsonPrimitive("Unsupported command"), "fail");
    }

    private static List<String> one(String message) {
        return Collections.singletonList(message);
    }

    private static List<String> list(String... messages) {
        List<String> out = new ArrayList<>();
        Collections.addAll(out, messages);
        return out;
    }

    private static String str(JsonObject data, String key) {
        if (data == null || !data.has(key) || data.get(key).isJsonNull()) {
            return null;
        }
        JsonElement value = data.get(key);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static void copy(JsonObject data, Map<String, String> target, String[] fields) {
        for (String field : fields) {
            String value = str(data, field);
            if (value != null) {
                target.put(field, value);
            }
        }
    }

    private static JsonObject object(Map<String, String> fields) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.addProperty(field.getKey(), field.getValue());
        }
        return json;
    }

    private static int parseIndex(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    byte[] randomBytes(int count) {
        byte[] value = new byte[count];
        random.nextBytes(value);
        return value;
    }

    // The APN password is kept as the app writes it: TDES (DESede/ECB/PKCS5Padding) with the key
    // of odu.tdes.key, as upper-case hex.
    private static Cipher cipher(int mode) throws Exception {
        DESedeKeySpec keySpec = new DESedeKeySpec(StandInSettings.get("odu.tdes.key").getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(keySpec));
        return cipher;
    }

    static String encryptPassword(String plain) {
        if (plain == null || plain.isEmpty()) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("odu.tdes.key must be a 24-character key", e);
        }
    }

    static String decryptPassword(String hex) {
        if (hex == null || hex.isEmpty()) {
            return "";
        }
        try {
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return hex;
        }
    }

    private static final class EsimProfile {
        final String iccid;
        String state;
        final String profileClass;
        String notificationAddress;

        EsimProfile(String iccid, String state, String profileClass) {
            this.iccid = iccid;
            this.state = state;
            this.profileClass = profileClass;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("ICCID", iccid);
            json.addProperty("state", state);
            json.addProperty("class", profileClass);
            return json;
        }
    }
}
