package app.scan.service;

/**
 * Groups the scan callback interfaces. ScanListener and ActionTarget declare methods; the others
 * declare none.
 */
public class ScanCallbacks {
    public interface ActionTarget {
        void retry(boolean arg);
    }

    public interface ResultTarget {
    }

    public interface ScanListener {
        void onFinished();

        void onResult(String version, boolean updated, boolean signaturesChanged);
    }

    public interface ScanTarget {
    }

    public interface ServiceTarget {
    }

    public interface StateTarget {
    }
}
