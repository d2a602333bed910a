package licensing.api;

import app.license.UserDetail;

import k7.b_2;

public class UserDetailResponse extends BaseResponse {
    @b_2(value="result")
    public Result result;

    /**
     * user is private, so read it through getUser. Both getUser and toString cope with a null
     * user.
     */
    public static class Result {
        @b_2(value="user")
        private UserDetail user;

        public Result() {
        }

        public UserDetail getUser() {
            return this.user;
        }

        @Override
        public String toString() {
            return "{UserDetail=" + this.user + '}';
        }
    }

}
