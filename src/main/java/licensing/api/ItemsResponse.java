/*
 * Reply whose result holds a list of License objects, read through getItems.
 */
package licensing.api;

import app.license.License;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class ItemsResponse extends BaseResponse {
    @SerializedName(value="result")
    public Result result;

    public static class Result {
        @SerializedName(value="items")
        private ArrayList<License> items;

        public Result() {
        }

        public ArrayList<License> getItems() {
            return this.items;
        }

        @Override
        public String toString() {
            // If the JSON carried no items, items stays null and this call throws
            // NullPointerException.
            return "Result{items=" + Arrays.toString(this.items.toArray()) + '}';
        }
    }

}
