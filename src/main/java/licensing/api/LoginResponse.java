/*
 * Login reply whose result holds the access token, an encrypted variant, the lifetime and the
 * numeric user id.
 */
package licensing.api;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {
    @SerializedName(value="result")
    public Result result;

    public static class Result {
        @SerializedName(value="accessToken")
        public String accessToken;
        @SerializedName(value="encryptedAccessToken")
        public String encryptedAccessToken;
        /**
         * The lifetime is held as a String, so callers must parse it before doing arithmetic.
         */
        @SerializedName(value="expireInSeconds")
        public String expireInSeconds;
        @SerializedName(value="userId")
        public long userId;

        public Result() {
        }

        @Override
        public String toString() {
            return "{accessToken='" + this.accessToken + '\'' + ", encryptedAccessToken='" + this.encryptedAccessToken + '\'' + ", expireInSeconds='" + this.expireInSeconds + '\'' + ", userId=" + this.userId + '}';
        }
    }

}
