/*
 * Connects a fetched token back to the rejected log: retry ignores its argument and resends the
 * stored fields through logMalware with retry false, so the resent log is never replayed again.
 */
package app.velvera.signatures;

import app.scan.service.ScanCallbacks;

public class TokenRetryCallback implements ScanCallbacks.ActionTarget {
    public final LogRetryListener retryArgs;

    public TokenRetryCallback(LogRetryListener retryArgs) {
        this.retryArgs = retryArgs;
    }

    public void retry(boolean arg) {
        final LogRetryListener args = retryArgs;
        SignatureUpdater.logMalware(args.context, args.packageName, args.installer, args.device, args.androidVersion, args.detected, args.sha256, args.type, false);
    }
}
