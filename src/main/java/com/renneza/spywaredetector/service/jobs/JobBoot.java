/*
 * For job id 400, starts BackgroundService: as a foreground service on Android 8.0 and later, and
 * as a plain service before that. Other job ids do nothing.
 */
package com.renneza.spywaredetector.service.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.renneza.spywaredetector.service.BackgroundService;

public class JobBoot extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params.getJobId() == 400) {
            Intent intent = new Intent(this, BackgroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        // Returning false marks the job finished right away, because starting the service is all
        // its work.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
