// Build setting, not the vendor's: the base URL MyPsHelper sends account and licence calls to,
// pointed at the stand-in server on this machine (MyPsStandIn). -Dmyps.port=N picks another port.
package myps;

public final class MyPsSettings {
    public static final int PORT = Integer.getInteger("myps.port", 18731);
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";

    private MyPsSettings() {
    }
}
