package licensing.api;

import k7.b_2;

public class LoginRequest {
    @b_2(value="userNameOrEmailAddress")
    public String userNameOrEmailAddress;
    @b_2(value="password")
    public String password;
    @b_2(value="rememberClient")
    public boolean rememberClient;

    /**
     * rememberClient is always false from this constructor. Assign the field directly to change
     * it.
     */
    public LoginRequest(String userNameOrEmailAddress, String password) {
        this.userNameOrEmailAddress = userNameOrEmailAddress;
        this.password = password;
        this.rememberClient = false;
    }
}
