package licensing.api;

import k7.b_2;

/**
 * This is the envelope shared by every response. success defaults to false, and error stays null
 * unless it is set.
 */
public class BaseResponse {
    @b_2(value="error")
    public ErrorDetail error;
    @b_2(value="success")
    public boolean success;

    public static class ErrorDetail {
        @b_2(value="code")
        public int code;
        @b_2(value="message")
        public String message;
        @b_2(value="details")
        public String details;

        public ErrorDetail() {
        }

        @Override
        public String toString() {
            return "{code=" + this.code + ", message='" + this.message + '\'' + ", details='" + this.details + '\'' + '}';
        }
    }
}
