package tw.com.evderel.odu5gmobileapi.bean.rtl6300;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of /auth.fcgi to a logout: the message is in Result[0].logout.
 */
public class LogoutResult {

    @SerializedName("Result")
    public List<Logout> result;

    public LogoutResult(List<Logout> result) {
        this.result = result;
    }

    public static class Logout {

        public String logout;

        public Logout(String logout) {
            this.logout = logout;
        }
    }
}
