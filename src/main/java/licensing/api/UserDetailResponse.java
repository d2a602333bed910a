/*
 * Reply whose result wraps a UserDetail under the user key, exposed only through getUser.
 */
package licensing.api;

import app.license.UserDetail;

import com.google.gson.annotations.SerializedName;

public class UserDetailResponse extends BaseResponse {
    @SerializedName(value="result")
    public Result result;

    public static class Result {
        @SerializedName(value="user")
        private UserDetail user;

        public Result() {
        }

        public UserDetail getUser() {
            return this.user;
        }

        @Override
        public String toString() {
            // Printing relies on UserDetail's own toString for the user's contents.
            return "{UserDetail=" + this.user + '}';
        }
    }

}
