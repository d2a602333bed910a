package app.velvera.signatures;

import java.util.Map;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

/**
 * getParams() returns the map given at construction, unchanged and raw-typed. fetchCloudToken passes its
 * user and pass map here.
 */
public class MapHeaderRequest extends StringRequest {
    public final Map params;

    public MapHeaderRequest(int requestMethod, String url, Response.Listener listener, Response.ErrorListener errorListener, Map params) {
        super(requestMethod, url, listener, errorListener);
        this.params = params;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
