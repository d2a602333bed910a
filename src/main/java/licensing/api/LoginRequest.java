/*
 * Login body with a user name or email and a password; the constructor sets rememberClient to
 * false.
 */
package licensing.api;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName(value="userNameOrEmailAddress")
    public String userNameOrEmailAddress;
    @SerializedName(value="password")
    public String password;
    @SerializedName(value="rememberClient")
    public boolean rememberClient;

    public LoginRequest(String userNameOrEmailAddress, String password) {
        this.userNameOrEmailAddress = userNameOrEmailAddress;
        this.password = password;
        this.rememberClient = false;
    }
}
