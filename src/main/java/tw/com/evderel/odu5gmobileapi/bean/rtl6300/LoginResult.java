package tw.com.evderel.odu5gmobileapi.bean.rtl6300;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of /auth.fcgi to a login: Status "OK" and the AuthID in Result[].login.
 */
public class LoginResult {

    @SerializedName("Status")
    public String status;
    @SerializedName("Result")
    public List<Login> result;

    public LoginResult(String status, List<Login> result) {
        this.status = status;
        this.result = result;
    }

    public static class Login {

        public String login;

        public Login(String login) {
            this.login = login;
        }
    }
}
