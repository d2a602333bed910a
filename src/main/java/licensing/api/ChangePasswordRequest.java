/*
 * Request body holding the current and new password; the fields are private and final, so only the
 * constructor sets them and Gson reads them by reflection.
 */
package licensing.api;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {
    @SerializedName(value="currentPassword")
    private final String currentPassword;
    @SerializedName(value="newPassword")
    private final String newPassword;

    public ChangePasswordRequest(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
