/*
 * Reply whose result holds one flag, filled by Gson from the canLogin key, telling whether login
 * is allowed; success and error come from BaseResponse.
 */
package licensing.api;

import com.google.gson.annotations.SerializedName;

public class CanLoginResponse extends BaseResponse {
    @SerializedName(value="result")
    public Result result;

    public static class Result {
        @SerializedName(value="canLogin")
        public boolean canLogin;

        public Result() {
        }

        @Override
        public String toString() {
            return "Result{canLogin=" + this.canLogin + '}';
        }
    }
}
