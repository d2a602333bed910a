/*
 * Gson-mapped account details of a user, with getters for the email address, name and user name.
 */
package app.license;

import com.google.gson.annotations.SerializedName;

public class UserDetail {

    @SerializedName("name")
    private String name;
    @SerializedName("surname")
    private String surname;
    @SerializedName("userName")
    private String userName;
    @SerializedName("emailAddress")
    private String emailAddress;
    /**
     * The numeric id is kept as a long, unlike the string ids of the license classes.
     */
    @SerializedName("id")
    private long id;

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Prints all five fields, including surname and id, which have no getters.
     */
    @Override
    public String toString() {
        return "UserDetail{" +
                "name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", userName='" + userName + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", id=" + id +
                '}';
    }
}
