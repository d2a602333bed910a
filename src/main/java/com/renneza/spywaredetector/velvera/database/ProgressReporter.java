/*
 * Posted to the main thread by DatabaseCreationTask, it sends the current progress as text to the
 * database's listener, which is read once into a local so that a cleared listener is skipped.
 */
package com.renneza.spywaredetector.velvera.database;

import app.scan.service.ScanCallbacks;

import receivers.LiveScanReceiver;

public class ProgressReporter implements Runnable {

    public final DatabaseCreationTask task;

    // basic constructor
    public ProgressReporter(DatabaseCreationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ScanCallbacks.StateTarget tempProgressListener = task.signatureDatabase.progressListener;
        if (tempProgressListener != null) {
            String progressText = String.valueOf(task.signatureDatabase.progress);
            ((LiveScanReceiver.ScanCallback) tempProgressListener).setProgress(progressText);
        }
    }
}
