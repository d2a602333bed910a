package app.velvera.signatures;

import java.util.Map;

import x1.q_2;

import y1.l_2;

/**
 * k() returns the map given at construction, unchanged and raw-typed. fetchCloudToken passes its
 * user and pass map here.
 */
public class MapHeaderRequest extends l_2 {
    public final Map headers;

    public MapHeaderRequest(int requestMethod, String url, q_2.b_2 listener, q_2.a_2 errorListener, Map headers) {
        super(requestMethod, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> k() {
        return headers;
    }
}
