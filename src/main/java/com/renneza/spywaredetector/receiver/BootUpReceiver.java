/*
 * Acts only on BOOT_COMPLETED and ignores every other action. It schedules JobBoot with a zero
 * override deadline, so the scheduler may run the job at once without waiting on any constraints.
 * Scheduling again with the same job id replaces a pending job with that id.
 */
package com.renneza.spywaredetector.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renneza.spywaredetector.service.jobs.JobBoot;

/**
 * After boot, schedules job 400 (JobBoot), which starts the protection service. Settings turns
 * this component on and off.
 */
public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            JobInfo job = new JobInfo.Builder(400, new ComponentName(context, JobBoot.class))
                    .setOverrideDeadline(0)
                    .build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        }
    }
}
