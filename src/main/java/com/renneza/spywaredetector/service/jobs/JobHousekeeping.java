/*
 * A daily job: if a MyPs account is logged in, it checks that account's activation, then schedules
 * itself for the next midnight. scheduleHousekeeping must be called once to start the chain, and
 * each run re-arms it.
 */
package com.renneza.spywaredetector.service.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.renneza.module.myps.MyPsHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class JobHousekeeping extends JobService {

    private static final int JOB_ID = 401;

    public static void scheduleHousekeeping(Context context) {
        ComponentName serviceName = new ComponentName(context, JobHousekeeping.class);
        /** Midnight */
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The target is the start of tomorrow, with seconds zeroed and milliseconds kept from now.
        // At 22:15 the delay is about 1 h 45 min.
        long startTime = calendar.getTimeInMillis() - new Date().getTime();
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);
        builder.setMinimumLatency(startTime);
        // The run may fall anywhere in the ten hours after midnight, and it needs some network
        // connection.
        builder.setOverrideDeadline(startTime + TimeUnit.HOURS.toMillis(10));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Scheduling happens only on API 23 and later. Reusing JOB_ID replaces any pending
        // housekeeping job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            //noinspection DataFlowIssue
            jobScheduler.schedule(builder.build());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params.getJobId() == JOB_ID) {
            if (MyPsHelper.isLoggedIn(this)) {
                MyPsHelper.checkActivation(this, null);
            }
            // The job is re-armed after every run, whether or not anyone is logged in.
            scheduleHousekeeping(this);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
