// Build setting, not the vendor's: the port and base URL of the stand-in server on this machine
// (MyPsStandIn). The pom's surefire argLine points MyPsHelper at BASE_URL with -Dmyps.base_url.
package myps;

public final class MyPsSettings {
    public static final int PORT = 18731;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";

    private MyPsSettings() {
    }
}
