package licensing.api;

import k7.b_2;

/**
 * Both fields are private final with no accessors, so only this constructor sets them.
 */
public class ChangePasswordRequest {
    @b_2(value="currentPassword")
    private final String currentPassword;
    @b_2(value="newPassword")
    private final String newPassword;

    public ChangePasswordRequest(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
