/*
 * Account registration body. captchaResponse is not a constructor argument and keeps its
 * initializer value unless a caller assigns it directly.
 */
package licensing.api;

import com.google.gson.annotations.SerializedName;

public class RegisterRequest {
    @SerializedName(value="name")
    public String name;
    @SerializedName(value="surname")
    public String surname;
    @SerializedName(value="userName")
    public String userName;
    @SerializedName(value="emailAddress")
    public String emailAddress;
    @SerializedName(value="password")
    public String password;
    @SerializedName(value="captchaResponse")
    public String captchaResponse = "";

    public RegisterRequest(String name, String surname, String userName, String emailAddress, String password) {
        this.name = name;
        this.surname = surname;
        this.userName = userName;
        this.emailAddress = emailAddress;
        this.password = password;
    }
}
