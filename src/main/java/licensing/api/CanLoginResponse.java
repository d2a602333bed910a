package licensing.api;

import k7.b_2;

public class CanLoginResponse extends BaseResponse {
    @b_2(value="result")
    public Result result;

    /**
     * canLogin falls back to false when result exists but the field was never set.
     */
    public static class Result {
        @b_2(value="canLogin")
        public boolean canLogin;

        public Result() {
        }

        @Override
        public String toString() {
            return "Result{canLogin=" + this.canLogin + '}';
        }
    }
}
