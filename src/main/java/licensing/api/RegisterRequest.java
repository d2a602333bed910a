package licensing.api;

import k7.b_2;

public class RegisterRequest {
    @b_2(value="name")
    public String name;
    @b_2(value="surname")
    public String surname;
    @b_2(value="userName")
    public String userName;
    @b_2(value="emailAddress")
    public String emailAddress;
    @b_2(value="password")
    public String password;
    /**
     * No constructor argument sets captchaResponse, so it keeps its initial empty value unless it
     * is assigned.
     */
    @b_2(value="captchaResponse")
    public String captchaResponse = "";

    public RegisterRequest(String name, String surname, String userName, String emailAddress, String password) {
        this.name = name;
        this.surname = surname;
        this.userName = userName;
        this.emailAddress = emailAddress;
        this.password = password;
    }
}
