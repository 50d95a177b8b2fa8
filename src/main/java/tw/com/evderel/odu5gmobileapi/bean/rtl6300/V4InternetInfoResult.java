package tw.com.evderel.odu5gmobileapi.bean.rtl6300;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of /restful/CMGR/v4_internet_info. connect_status may come as a number; Gson reads
 * it into the string all the same.
 */
public class V4InternetInfoResult {

    @SerializedName("ModuleCommand")
    public String moduleCommand;
    @SerializedName("Status")
    public String status;
    @SerializedName("Result")
    public InternetInfo result;

    public V4InternetInfoResult(String moduleCommand, String status, InternetInfo result) {
        this.moduleCommand = moduleCommand;
        this.status = status;
        this.result = result;
    }

    public static class InternetInfo {

        @SerializedName("connect_status")
        public String connectStatus;

        public InternetInfo(String connectStatus) {
            this.connectStatus = connectStatus;
        }
    }
}
