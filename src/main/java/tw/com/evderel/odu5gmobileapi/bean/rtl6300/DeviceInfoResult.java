/*
 * Gson fills this from the reply's JSON: the key "Result" becomes result, and that object's imei
 * and iccid keys fill the nested fields by their own names, with no annotation.
 */
package tw.com.evderel.odu5gmobileapi.bean.rtl6300;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of /restful/lte/device_info.
 */
public class DeviceInfoResult {

    @SerializedName("Result")
    public DeviceInfo result;

    public DeviceInfoResult(DeviceInfo result) {
        this.result = result;
    }

    public static class DeviceInfo {

        public String imei;
        public String iccid;

        public DeviceInfo(String imei, String iccid) {
            this.imei = imei;
            this.iccid = iccid;
        }
    }
}
