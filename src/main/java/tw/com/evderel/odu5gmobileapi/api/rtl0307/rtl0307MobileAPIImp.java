/*
 * Sends each API call as one HTTP request to a base address from a system property plus a fixed
 * path, with the call's fields as a JSON body. A shared singleton holds the encryption switches
 * and the AuthID: login reads the login switch, send reads the API switch and key, and logout
 * reads the AuthID. Every call ends in send, which either fails at once or passes the key, method,
 * URL, body and headers to request.
 */
package tw.com.evderel.odu5gmobileapi.api.rtl0307;

import android.content.Context;

import com.google.gson.Gson;

import org.mindrot.jbcrypt.BCrypt;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import crop.computer.askey.androidlib.http.remoteservice.BaseRemoteService;
import crop.computer.askey.androidlib.http.request.RequestCallback;
import crop.computer.askey.androidlib.http.response.Response;

/**
 * Client of the ODU's web API. The base address (scheme, host and port) comes from the system
 * property "odu.http.base"; while it is unset every call fails. The paths and JSON data are those
 * of the Bluetooth requests in BluetoothApiUtils.
 */
public class rtl0307MobileAPIImp extends BaseRemoteService implements rtl0307MobileAPI {

    /**
     * Read on every send, so a change to the property counts from the next call.
     */
    public static final String BASE_PROPERTY = "odu.http.base";

    private static rtl0307MobileAPIImp instance;

    private final Gson gson = new Gson();
    private boolean encryptionLogin;
    private boolean encryptionApi;
    private String apiKey;
    private String authID;

    /**
     * Synchronized so concurrent first calls build only one instance, which every caller then
     * shares along with its flags and AuthID.
     */
    public static synchronized rtl0307MobileAPI getInstance(Context context) {
        if (instance == null) {
            instance = new rtl0307MobileAPIImp();
        }
        return instance;
    }

    private rtl0307MobileAPIImp() {
    }

    @Override
    public void enableApiDebugMode(boolean enable) {
        setDebug(enable);
    }

    @Override
    public void setEncrytionEnabledLogin(boolean enabled, String key) {
        encryptionLogin = enabled;
    }

    @Override
    public void setEncrytionEnabledAPI(boolean enabled, String key) {
        // send checks both values: the header goes out only while this is enabled and key is
        // non-null.
        encryptionApi = enabled;
        apiKey = key;
    }

    @Override
    public void setAuthID(String authID) {
        this.authID = authID;
    }

    @Override
    public void getMyLanguage(RequestCallback callback) {
        send("POST-MY_LANGUAGE", "POST", "/auth.fcgi", data("AuthCmd", "GetMyLanguage"), callback);
    }

    @Override
    public void login(String username, String password, RequestCallback callback) {
        // A fresh salt at cost 11 (2^11 rounds) is made for each call, so the same password hashes
        // differently on each login; a null password is sent unchanged.
        String pw = encryptionLogin && password != null ? BCrypt.hashpw(password, BCrypt.gensalt(11, new SecureRandom())) : password;
        send("POST-LOGIN", "POST", "/auth.fcgi", data("AuthCmd", "Login", "UserName", username, "UserPW", pw), callback);
    }

    @Override
    public void logout(RequestCallback callback) {
        // The AuthID goes in the body here, not as a header; it is null until setAuthID is called.
        send("POST-LOGOUT", "POST", "/auth.fcgi", data("AuthCmd", "Logout", "AuthID", authID), callback);
    }

    @Override
    public void getPinCodeTimes(RequestCallback callback) {
        // Same path as getStatusInfo; only the key differs, so the callback can tell the two
        // replies apart.
        send("GET-SIM_PIN_LEFT", "GET", "/restful/lte/status_info_ex", null, callback);
    }

    @Override
    public void putSimPinLock(String status, String pinCode, RequestCallback callback) {
        send("PUT-SIM_PIN_LOCK", "PUT", "/restful/lte/sim_pin_lock", data("enable", status, "pin_code", pinCode), callback);
    }

    @Override
    public void putSimUnlockPin(String pinCode, RequestCallback callback) {
        send("PUT-SIM_UNLOCK_PIN", "PUT", "/restful/lte/sim_unlock_pin", data("pin_code", pinCode), callback);
    }

    @Override
    public void putSimUnlockPuk(String pinCode, String pukCode, RequestCallback callback) {
        send("PUT-SIM_UNLOCK_PUK", "PUT", "/restful/lte/sim_unlock_puk", data("new_pin_code", pinCode, "puk_code", pukCode), callback);
    }

    @Override
    public void getStatusInfo(RequestCallback callback) {
        send("GET-LTE_STATUS_INFO", "GET", "/restful/lte/status_info_ex", null, callback);
    }

    @Override
    public void getThroughput(RequestCallback callback) {
        send("GET-LTE_THROUGHPUT", "GET", "/restful/lte/throughput", null, callback);
    }

    @Override
    public void getDeviceInfo(RequestCallback callback) {
        send("GET-DEVICE_INFO", "GET", "/restful/lte/device_info", null, callback);
    }

    @Override
    public void getV4InternetInfo(RequestCallback callback) {
        send("GET-V4_INTERNET_INFO", "GET", "/restful/CMGR/v4_internet_info", null, callback);
    }

    @Override
    public void getV6InternetInfo(RequestCallback callback) {
        send("GET-V6_INTERNET_INFO", "GET", "/restful/CMGR/v6_internet_info", null, callback);
    }

    @Override
    public void getApn(RequestCallback callback) {
        send("GET-LTE_APN", "GET", "/restful/lte/apn", null, callback);
    }

    @Override
    public void putApn(String isAuto, String name, String user, String password, String type, String pdn, RequestCallback callback) {
        send("PUT-LTE_APN", "PUT", "/restful/lte/apn",
                data("auto", isAuto, "name", name, "user", user, "pwd", password, "auth", type, "pdn", pdn), callback);
    }

    /**
     * Reads the arguments as key, value, key, value, so their count must be even. LinkedHashMap
     * keeps call order: data("pin_code", "1234") serializes to {"pin_code":"1234"}.
     */
    private static Map<String, String> data(String... keyValues) {
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    private void send(String key, String method, String path, Map<String, String> data, RequestCallback callback) {
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.isEmpty()) {
            // A missing or empty base hands fail the callback and request key with
            // ERROR_CONNECTION, then returns before any request is made.
            fail(callback, key, new Response(null), ERROR_CONNECTION, BASE_PROPERTY + " is not set");
            return;
        }
        // Always a map, empty unless the API encryption is on with a key.
        Map<String, String> headers = new HashMap<>();
        if (encryptionApi && apiKey != null) {
            headers.put("AuthID", apiKey);
        }
        // GET calls pass null data and so send no body; the others send the map as a JSON object.
        request(key, method, base + path, data == null ? null : gson.toJson(data), headers, callback);
    }
}
