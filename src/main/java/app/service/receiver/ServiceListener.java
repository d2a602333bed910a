/*
 * Holds the service so the class can act as a ScanCallbacks.ServiceTarget, and it adds no
 * behaviour of its own.
 */
package app.service.receiver;

import com.renneza.spywaredetector.service.BackgroundService;

import app.scan.service.ScanCallbacks;

public class ServiceListener implements ScanCallbacks.ServiceTarget {

    public final BackgroundService service;

    public ServiceListener(BackgroundService service) {
        this.service = service;
    }
}
