/*
 * Gson-mapped base for server replies: a success flag plus an optional error object with code,
 * message and details. Each subclass adds its own typed result field.
 */
package licensing.api;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName(value="error")
    public ErrorDetail error;
    @SerializedName(value="success")
    public boolean success;

    public static class ErrorDetail {
        @SerializedName(value="code")
        public int code;
        @SerializedName(value="message")
        public String message;
        @SerializedName(value="details")
        public String details;

        public ErrorDetail() {
        }

        /**
         * Used for logging; the text fields are quoted, so a null message prints as 'null'.
         */
        @Override
        public String toString() {
            return "{code=" + this.code + ", message='" + this.message + '\'' + ", details='" + this.details + '\'' + '}';
        }
    }
}
