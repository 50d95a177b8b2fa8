/*
 * Holds the parsed reply of a current-status query as a tree of public fields that Gson fills by
 * matching JSON keys to field names. The top level splits into Wi-Fi, system, mobile WAN, wired
 * WAN and LAN sections, plus the network_status string and the rc code handed to BasicResult. The
 * nested classes only carry data: none checks or converts a value, so strings stay exactly as
 * received. Their constructors let code build the same tree directly.
 */
package tw.com.evderel.odu5gmobileapi.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCurrentDataResult extends BasicResult{

    public Wifi wifi;
    /**
     * The type here is the nested System class below, not java.lang.System. Inside this file the
     * bare name System always means the nested class, so a call such as System.out must be written
     * as java.lang.System.out.
     */
    public System system;
    public String network_status;
    public MobilWan mobile_wan;
    public Wan wan;
    public Lan lan;

    public GetCurrentDataResult(String rc, Wifi wifi, System system, String network_status, MobilWan mobile_wan, Wan wan, Lan lan) {
        super(rc);
        this.wifi = wifi;
        this.system = system;
        this.network_status = network_status;
        this.mobile_wan = mobile_wan;
        this.wan = wan;
        this.lan = lan;
    }

    public static class Wifi {

        /**
         * "interface" is a Java keyword, so this annotation maps that JSON key onto _interface.
         * The field can be renamed only if the annotation stays.
         */
        @SerializedName("interface")
        public List<Interface> _interface;

        /**
         * These two flags are kept as strings, unlike the boolean is_auto_channel, so callers
         * compare them as text.
         */
        public String band_steering_enabled;
        public String guest_wifi_enabled;


        public Wifi(List<Interface> _interface, String band_steering_enabled, String guest_wifi_enabled) {
            this._interface = _interface;
            this.band_steering_enabled = band_steering_enabled;
            this.guest_wifi_enabled = guest_wifi_enabled;
        }

        public static class Interface {
            public int inter_value;
            public int bandwidth;
            public boolean is_auto_channel;
            public int current_channel;
            /**
             * Each radio interface carries its own SSID list, so one band can expose several
             * networks, each told apart by its index.
             */
            public List<Ssid> ssid;

            public Interface(int inter_value, int bandwidth, boolean is_auto_channel, int current_channel, List<Ssid> ssid) {
                this.inter_value = inter_value;
                this.bandwidth = bandwidth;
                this.is_auto_channel = is_auto_channel;
                this.current_channel = current_channel;
                this.ssid = ssid;
            }

            public static class Ssid {

                public int index;
                public String name;

                /**
                 * The security mode arrives as a numeric code, with no mapping here. The password
                 * is kept as the raw string from the reply.
                 */
                public int security;
                public String password;

                public Ssid(int index, String name, int security, String password) {
                    this.index = index;
                    this.name = name;
                    this.security = security;
                    this.password = password;
                }
            }
        }
    }

    public static class System {

        public String lan_ip;
        public String wan_ip;
        public String mac;
        public String dns;
        public String alias;
        public String account;
        public String password;
        public String current_mode;

        public System(String lan_ip, String wan_ip, String mac, String dns, String alias, String account, String password, String current_mode) {
            this.lan_ip = lan_ip;
            this.wan_ip = wan_ip;
            this.mac = mac;
            this.dns = dns;
            this.alias = alias;
            this.account = account;
            this.password = password;
            this.current_mode = current_mode;
        }
    }

    public static class MobilWan {

        public String operator_name;
        public String connection_status;
        public PinStatus pin_status;
        public Apn apn;
        public SignalLevel signal_level;
        public String pin_protect;

        public MobilWan(String operator_name, String connection_status, PinStatus pin_status, Apn apn, SignalLevel signal_level, String pin_protect) {
            this.operator_name = operator_name;
            this.connection_status = connection_status;
            this.pin_status = pin_status;
            this.apn = apn;
            this.signal_level = signal_level;
            this.pin_protect = pin_protect;
        }

        public static class PinStatus {

            public String sim_status;
            public String message;

            public PinStatus(String sim_status, String message) {
                this.sim_status = sim_status;
                this.message = message;
            }
        }

        public static class Apn {

            /**
             * These names keep the JSON keys' exact capitalisation because Gson matches on field
             * names. Renaming a field silently leaves it unfilled unless a SerializedName
             * annotation is added.
             */
            public String APN_Name;
            public String UserName;
            public String Password;
            public String AuthType;

            public Apn(String APN_Name, String UserName, String Password, String AuthType) {
                this.APN_Name = APN_Name;
                this.UserName = UserName;
                this.Password = Password;
                this.AuthType = AuthType;
            }
        }

        public static class SignalLevel {
            public String signal_level;
            public String rsrp;

            public SignalLevel(String signal_level, String rsrp) {
                this.signal_level = signal_level;
                this.rsrp = rsrp;
            }
        }
    }

    public static class Wan {

        public String ip;
        public String submask;
        public String dns1;
        public String dns2;
        public String connectype;
        public String gateway;
        /**
         * This maps the same "interface" key as in Wifi, but here the value is a single string
         * rather than a list. The two keys differ in shape.
         */
        @SerializedName("interface")
        public String _interface_;

        /**
         * The parameter _interface fills the field _interface_, whose trailing underscore sets it
         * apart from Wifi's list field.
         */
        public Wan(String ip, String submask, String dns1, String dns2, String connectype, String gateway, String _interface) {
            this.ip = ip;
            this.submask = submask;
            this.dns1 = dns1;
            this.dns2 = dns2;
            this.connectype = connectype;
            this.gateway = gateway;
            this._interface_ = _interface;
        }
    }

    public static class Lan {

        public String ip;
        public String submask;

        public Dhcp dhcp;

        public Lan(String ip, String submask, Dhcp dhcp) {
            this.ip = ip;
            this.submask = submask;
            this.dhcp = dhcp;
        }

        public static class Dhcp {

            public String status;
            public String start_ip;
            public String end_ip;
            /**
             * The capitalised name is required to match its JSON key, as in Apn.
             */
            public String Default_Gateway;
            /**
             * The DHCP DNS servers come as a list, whereas System.dns is one string and Wan splits
             * its servers into dns1 and dns2.
             */
            public List<String> dns;

            public Dhcp(String status, String start_ip, String end_ip, String Default_Gateway, List<String> dns) {
                this.status = status;
                this.start_ip = start_ip;
                this.end_ip = end_ip;
                this.Default_Gateway = Default_Gateway;
                this.dns = dns;
            }
        }
    }
}
