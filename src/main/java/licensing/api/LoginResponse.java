package licensing.api;

import k7.b_2;

public class LoginResponse extends BaseResponse {
    @b_2(value="result")
    public Result result;

    /**
     * expireInSeconds is held as a String, not a number, so parse it before doing any arithmetic
     * with it. userId is a long.
     */
    public static class Result {
        @b_2(value="accessToken")
        public String accessToken;
        @b_2(value="encryptedAccessToken")
        public String encryptedAccessToken;
        @b_2(value="expireInSeconds")
        public String expireInSeconds;
        @b_2(value="userId")
        public long userId;

        public Result() {
        }

        @Override
        public String toString() {
            return "{accessToken='" + this.accessToken + '\'' + ", encryptedAccessToken='" + this.encryptedAccessToken + '\'' + ", expireInSeconds='" + this.expireInSeconds + '\'' + ", userId=" + this.userId + '}';
        }
    }

}
