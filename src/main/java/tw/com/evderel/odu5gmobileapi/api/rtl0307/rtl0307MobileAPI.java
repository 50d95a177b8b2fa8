package tw.com.evderel.odu5gmobileapi.api.rtl0307;

import crop.computer.askey.androidlib.http.request.RequestCallback;

/**
 * The ODU's web API. Each call sends one request and answers through its callback, with the
 * request's key: "GET-SIM_PIN_LEFT", "PUT-SIM_PIN_LOCK", "PUT-SIM_UNLOCK_PIN" and
 * "PUT-SIM_UNLOCK_PUK" for the PIN calls.
 */
public interface rtl0307MobileAPI {

    void enableApiDebugMode(boolean enable);

    /**
     * While enabled, login sends the password as a BCrypt hash instead of plain text.
     */
    void setEncrytionEnabledLogin(boolean enabled, String key);

    /**
     * While enabled, every request carries key (the AuthID from login) in an AuthID header.
     */
    void setEncrytionEnabledAPI(boolean enabled, String key);

    /**
     * The AuthID that logout ends.
     */
    void setAuthID(String authID);

    void getMyLanguage(RequestCallback callback);

    void login(String username, String password, RequestCallback callback);

    void logout(RequestCallback callback);

    void getPinCodeTimes(RequestCallback callback);

    /**
     * status is "1" to turn the PIN lock on and "0" to turn it off.
     */
    void putSimPinLock(String status, String pinCode, RequestCallback callback);

    void putSimUnlockPin(String pinCode, RequestCallback callback);

    void putSimUnlockPuk(String pinCode, String pukCode, RequestCallback callback);

    void getStatusInfo(RequestCallback callback);

    void getThroughput(RequestCallback callback);

    void getDeviceInfo(RequestCallback callback);

    void getV4InternetInfo(RequestCallback callback);

    void getV6InternetInfo(RequestCallback callback);

    void getApn(RequestCallback callback);

    void putApn(String isAuto, String name, String user, String password, String type, String pdn, RequestCallback callback);
}
