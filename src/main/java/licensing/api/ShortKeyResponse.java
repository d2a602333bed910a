package licensing.api;

import k7.b_2;

/**
 * The only payload is result.shortKey. result stays null unless it is set.
 */
public class ShortKeyResponse extends BaseResponse {
    @b_2(value="result")
    public Result result;

    public static class Result {
        @b_2(value="shortKey")
        public String shortKey;

        public Result() {
        }
    }
}
