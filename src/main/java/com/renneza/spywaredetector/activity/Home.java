/*
 * Runs the app's main screen: it starts and binds BackgroundService, shows scan progress, and
 * lists the threats held in DeviceStatus.instance so the user can uninstall them. On bind, the
 * service gets a weak reference back to this activity. A scan starts with the "live_time"
 * broadcast, and updateProgress and stopScan then drive the display. The scanning and detailsShown
 * flags gate most UI methods, so they must stay in step with the animations. pendingPackage and
 * pendingPosition carry one uninstall through the system uninstaller, the app-details screen and
 * onActivityResult, keyed by request codes 320, 330, 340 and 350.
 */
package com.renneza.spywaredetector.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.DeviceStatus;
import com.renneza.spywaredetector.R;
import com.renneza.spywaredetector.SubscriptionActivity;
import com.renneza.spywaredetector.velvera.database.SignatureDatabase;
import com.renneza.spywaredetector.service.BackgroundService;
import com.renneza.spywaredetector.utility.view.CircularProgressBar;
import com.renneza.spywaredetector.utility.view.MainButton;

import app.ui.DetailsAdapter;
import app.ui.RatingDialog;
import app.brivotra.ui.BaseActivity;
import app.listeners.GetItClickListener;
import app.listeners.HomeSwipeListener;
import app.listeners.HomeMainButtonListener;
import app.listeners.HomeDetailsListener;
import app.listeners.HomeBackListener;
import app.listeners.HomeStartListener;
import app.listeners.HomeTouchListener;
import app.listeners.SettingsClickListener;
import receivers.LiveScanReceiver;
import scan.ScanManager;
import app.velvera.signatures.SignatureUpdater;
import app.scan.service.ScanCallbacks;
import app.scan.service.ScanDialogBuilder;
import app.scan.service.ActivityUtils.ScreenUtils;
import app.scan.service.ActivityUtils;
import app.scan.service.ActivityUtils.ViewAnimations;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Home extends BaseActivity implements DetailsAdapter.DetailsListener {
    /**
     * Set only once the binding connects and reset to null on disconnect; startScan treats null as
     * a reason to start and bind the service again.
     */
    public BackgroundService service;
    /**
     * Bound in startBackgroundService and unbound in onDestroy.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            service = ((BackgroundService.LocalBinder) serviceBinder).getService();
            // A weak reference lets the service call back into this screen without keeping a
            // destroyed activity from being garbage-collected.
            service.homeActivity = new WeakReference<>(Home.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            service = null;
        }
    };

    public GestureDetector gestureDetector;

    public AppCompatImageView backButton, settingsButton;

    public RelativeLayout contentView;
    public NestedScrollView bannerView;
    public RecyclerView detailsList;
    public LinearLayout detailsView;
    public DetailsAdapter threatAdapter;

    public LinearLayout statusLayout;
    public TextView infoText, percentText, problemsText;
    public CircularProgressBar progressBar;
    public MainButton scanButton;
    public RelativeLayout shieldLayout;
    public ImageView shieldFront, shieldBack;

    public AppCompatImageView logoView;

    /**
     * True from showScanProgress until stopScan; it picks the back-press action, blocks the status
     * tap and makes a second showScanProgress call return at once.
     */
    public boolean scanning = false;
    /**
     * True between showDetails and hideDetails; while it is set, updateProgress and stopScan
     * return without doing anything.
     */
    public boolean detailsShown = false;

    /**
     * Set only when the user opens the app-details screen after an ask-mode (330) uninstall fails,
     * so that the 340 result goes on with the batch instead of being ignored.
     */
    public boolean awaitingUninstallReturn = false;
    /**
     * The empty string and -1 mean no uninstall is in flight; uninstallPackage sets both and every
     * result path clears them.
     */
    public String pendingPackage = "";
    public int pendingPosition = -1;

    /**
     * Chooses which header button slideHeaderButtons moves into place; the other one is pushed up
     * by 200.
     */
    public enum PageState {
        Back, Settings
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Clears all notifications of the app on entry; any failure is ignored so the screen still
        // opens.
        try {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception ignore) {
        }

        // Runs before the views are found; startScan calls it again later if the binding has
        // dropped.
        startBackgroundService();

        try {
            // Billing errors are swallowed so they cannot abort onCreate; the listener checks
            // activation again only when MyPsHelper reports it as valid.
            SubscriptionActivity.connectBilling(this, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (MyPsHelper.isActivationValid(Home.this)) {
                            MyPsHelper.checkActivation(Home.this, null);
                        }
                    } catch (Throwable ignore) {
                    }
                }
            });
        } catch (Throwable ignore) {
        }

        backButton = findViewById(R.id.mBack);
        // The back button starts 200 up and comes down to 0 only when showDetails calls
        // slideHeaderButtons(PageState.Back).
        backButton.setTranslationY(-200);
        backButton.setOnClickListener(new HomeBackListener(this));

        settingsButton = findViewById(R.id.mSettings);
        settingsButton.setOnClickListener(new SettingsClickListener(this));

        gestureDetector = new GestureDetector(this, new HomeSwipeListener(this));
        findViewById(R.id.swipe).setOnTouchListener(new HomeTouchListener(this));

        logoView = findViewById(R.id.mLogo);
        bannerView = findViewById(R.id.mBanner);
        contentView = findViewById(R.id.mContent);
        detailsList = findViewById(R.id.mDetails);
        detailsView = findViewById(R.id.mDetailsView);

        // A vertical, non-reversed list with up to 20 off-screen rows kept for reuse.
        detailsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        detailsList.setItemViewCacheSize(20);
        detailsList.setHasFixedSize(true);

        findViewById(R.id.get_it).setOnClickListener(new GetItClickListener(this));

        // Must follow the lookup of detailsList, because the adapter is set on that view.
        initDetailsAdapter();

        infoText = findViewById(R.id.mInfo);
        statusLayout = findViewById(R.id.mStatus);
        percentText = findViewById(R.id.mPercent);
        progressBar = findViewById(R.id.mProgress);
        problemsText = findViewById(R.id.mProblems);
        shieldBack = findViewById(R.id.shield_back);
        shieldFront = findViewById(R.id.shield_front);

        // A zero-length fade hides these views from the start; showScanProgress brings them back.
        ViewAnimations.fade(infoText, 0, true);
        ViewAnimations.fade(progressBar, 0, true);

        shieldLayout = findViewById(R.id.mShield);
        // Tapping the front shield starts a scan, and tapping the status block opens the details,
        // which updateStatus allows only while idle and unsafe.
        shieldFront.setOnClickListener(new HomeStartListener(this));
        statusLayout.setOnClickListener(new HomeDetailsListener(this));

        scanButton = findViewById(R.id.mScan);
        scanButton.setText(getString(R.string.scan));
        scanButton.setMode(DeviceStatus.instance.getButtonColor());
        scanButton.clickView.setOnClickListener(new HomeMainButtonListener(this));

        // Called last, since it writes to the text, progress, shield and button views found above.
        updateStatus();

        ActivityUtils.setup(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Throws IllegalArgumentException if the connection was never bound, which is ignored
            // here.
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            // If the service is not registered.
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the details panel first, then asks about stopping a running scan, and only
        // then leaves the screen.
        if (detailsShown) {
            hideDetails();
        } else if (scanning) confirmStopScan();
        else super.onBackPressed();
    }

    /**
     * If the signature database is still being built and has a progress listener, that task is
     * cancelled and detached with no dialog; otherwise the user must confirm. A listener that is
     * not a LiveScanReceiver.ScanCallback throws, the exception is caught, and the dialog is shown
     * instead.
     */
    public final void confirmStopScan() {
        try {
            SignatureDatabase signatureDatabase = DeviceStatus.instance.getDatabase();
            if (signatureDatabase.creating && signatureDatabase.progressListener != null) {
                ((LiveScanReceiver.ScanCallback) signatureDatabase.progressListener).cancel(true);
                signatureDatabase.progressListener = null;
                return;
            }
        } catch (Exception e) {
            // Ignore
        }

        try {
            ScanDialogBuilder dialog = new ScanDialogBuilder(Home.this);
            dialog.showTitle(getString(R.string.dialog_title_scan));
            dialog.showMessage(getString(R.string.dialog_message_scan));
            dialog.addNegativeButton(getString(android.R.string.cancel), null);
            dialog.addPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean canceled = false;

                    // When a ScanManager task exists, only that task is cancelled here; the UI
                    // reset and the removal of notification 1003 happen only when no task was
                    // found.
                    if (ScanManager.currentTask != null) {
                        canceled = true;
                        ScanManager.currentTask.cancel(true);
                        ScanManager.currentTask = null;
                    }

                    if (!canceled) {
                        // Passing true returns the screen to the Scan label and refreshes the
                        // status instead of opening the details.
                        stopScan(true);
                        try {
                            NotificationManager notificationManager = (NotificationManager)
                                    Home.this.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(1003);
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }
            });
            dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    public void initDetailsAdapter() {
        DeviceStatus deviceStatus = DeviceStatus.instance;

        // A fresh copy of the current threat results, in the map's iteration order; stopScan
        // rebuilds it after each scan.
        ArrayList items = new ArrayList<>(deviceStatus.threatResults.values());
        threatAdapter = new DetailsAdapter(Home.this, items, this);
        detailsList.setAdapter(threatAdapter);
    }

    public final void slideHeaderButtons(PageState pageState) {
        // For example, Back gives the back button translationY 0 and the settings button -200;
        // Settings does the opposite.
        backButton.animate().translationY(pageState == PageState.Back ? 0 : -200);
        settingsButton.animate().translationY(pageState == PageState.Settings ? 0 : -200);
    }

    public final void handleUninstallResult(int requestCode, int resultCode) {
        // The pending package is cleared first, so every later dialog in this method works without
        // it.
        pendingPackage = "";
        pendingPosition = -1;

        // Only ask-mode results continue the batch; a 320 result only clears the pending values.
        if (requestCode == 330) { // UNINSTALL_ASK
            if (resultCode == RESULT_OK) {
                // The rating step runs only when showNext returns false, and only while the
                // "ask_rating" preference is true, which is its default.
                if (!threatAdapter.showNext()) {
                    if (storage.preferences.getBoolean("ask_rating", true)) {
                        RatingDialog ratingDialog = new RatingDialog(Home.this);

                        Context applicationContext = getApplicationContext();
                        // Uses the activity itself when there is no application context.
                        Context context = applicationContext == null ? Home.this : applicationContext;
                        ReviewManager reviewManager = ReviewManagerFactory.create(context);
                        // Without the Play Store the request fails, and the app's own rating
                        // dialog is shown instead.
                        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                reviewManager.launchReviewFlow(Home.this, task.getResult());
                            } else ratingDialog.show();
                        });
                    }
                }
            } else {
                // A failed or cancelled ask-mode uninstall lets the user continue with the next
                // threat or stop. Cancel, back and a dialog that cannot be shown all call reset on
                // the adapter.
                try {
                    ScanDialogBuilder dialog = new ScanDialogBuilder(Home.this);
                    dialog.showTitle(getString(R.string.multiple_uninstall_title));
                    dialog.showMessage(getString(R.string.multiple_uninstall_msg));
                    dialog.addNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            threatAdapter.reset();
                        }
                    });
                    dialog.addPositiveButton(getString(R.string.s_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            threatAdapter.showNext();
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            threatAdapter.reset();
                        }
                    });
                    dialog.show();
                } catch (WindowManager.BadTokenException ignored) {
                    threatAdapter.reset();
                }
            }
        }
    }

    /**
     * If the package is still installed, it is remembered and the system uninstaller is launched
     * with EXTRA_RETURN_RESULT so that resultCode reports the outcome. Direct removal uses 320 and
     * ask mode uses 330. If no activity handles the intent, a cancelled result goes into
     * onActivityResult, which takes the failure path. A package that is already gone is removed
     * from the status and the list at once.
     */
    public void uninstallPackage(String packageName, int position, boolean directUninstall) {
        if (ScreenUtils.isPackageInstalled(packageName, getPackageManager())) {
            pendingPackage = packageName;
            pendingPosition = position;
            try {
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                uninstallIntent.setData(Uri.parse("package:" + packageName));
                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(uninstallIntent, directUninstall ? 320 : 330);
            } catch (ActivityNotFoundException ignored) {
                onActivityResult(directUninstall ? 320 : 330, Activity.RESULT_CANCELED, null);
            }
        } else {
            DeviceStatus.instance.removeThreat(packageName);
            threatAdapter.removeAt(position);
            updateStatus();
        }
    }

    public final void showDetails() {
        // The guard makes a second call do nothing until hideDetails has run.
        if (!detailsShown) {
            detailsShown = true;

            // A safe device shows the banner, and otherwise the threat list, never both.
            bannerView.setVisibility(DeviceStatus.instance.isSafe() ? View.VISIBLE : View.GONE);
            detailsList.setVisibility(DeviceStatus.instance.isSafe() ? View.GONE : View.VISIBLE);

            slideHeaderButtons(PageState.Back);

            ViewAnimations.fade(logoView, 150, true);

            ViewAnimations.show(detailsView, 400);
            // hideDetails calls slide with the same values reversed (0 to 75 and 100 to 25), so
            // the two panels return to their starting places.
            ViewAnimations.slide(contentView, 75, 0, 400, null);

            ViewAnimations.slide(detailsView, 25, 100, 400, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // With nothing to fix the scan button is faded out; otherwise its label becomes Fix.
            if (DeviceStatus.instance.isSafe()) {
                ViewAnimations.fade(scanButton, 200, true);
            } else scanButton.setText(getString(R.string.fix));
        }
    }

    public final void hideDetails() {
        if (detailsShown) {
            // Brings back the settings button and raises the back button by 200.
            slideHeaderButtons(PageState.Settings);

            ViewAnimations.fade(detailsView, 400, true);
            ViewAnimations.slide(contentView, 0, 75, 400, null);

            // The listener passed here scrolls the list back to the first item, so the next
            // opening starts at the top.
            ViewAnimations.slide(detailsView, 100, 25, 400, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailsList.scrollToPosition(0);
                }
            });

            scanButton.setMode(DeviceStatus.instance.getButtonColor());
            scanButton.setText(getString(R.string.scan));
            // Brings back the button if showDetails faded it on a safe device.
            if (scanButton.getVisibility() != View.VISIBLE) {
                ViewAnimations.show(scanButton, 200);
            }

            // The logo is dimmed to half opacity 200 after the other animations begin; the Handler
            // uses the looper of the thread that runs hideDetails.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewAnimations.dim(logoView, 300, 0.50f);
                }
            }, 200);

            // Cleared before updateStatus, because that method makes the status block clickable
            // only while details are hidden.
            detailsShown = false;
            updateStatus();
        }
    }

    /**
     * A static entry point that only forwards to startScan on the given instance.
     */
    public static void startScanOn(Home home, boolean isNewScan) {
        home.startScan(isNewScan);
    }

    public final void startScan(boolean isNewScan) {
        // Without the accepted disclosure the terms screen opens with code 350, and an OK result
        // there calls startScan(true) again.
        if (Settings.isDisclosureAccepted(this)) {
            showScanProgress();
            // Only a new scan checks the signature version. Both callbacks call back in with
            // false, so the signature load happens at most once per scan request and cannot loop.
            if (isNewScan && SignatureDatabase.getSignatureVersion(this).equals("dd-0")) {
                infoText.setText(getString(R.string.loading_signatures) + "...");

                SignatureUpdater.updateSignatures(Home.this, false,
                        true, true, false, new ScanCallbacks.ScanListener() {
                            @Override
                            public void onFinished() {
                                // The load finished without a result: the user is told to try
                                // later, but the scan still goes ahead without a reload.
                                Toast.makeText(Home.this, getString(R.string.try_again_later),
                                        Toast.LENGTH_SHORT).show();
                                Home.this.startScan(false);
                            }

                            @Override
                            public void onResult(String version, boolean changedBackend, boolean changedEngine) {
                                Home.startScanOn(Home.this, false);
                            }
                        });
            } else {
                // A null service means the binding has not connected yet or has dropped, so it is
                // started and bound again before the broadcast.
                if (service == null) startBackgroundService();
                // The "manual-scan" extra marks the broadcast as a scan the user asked for.
                sendBroadcast(new Intent("com.renneza.spywaredetector.live_time")
                        .putExtra("manual-scan", true));
            }
        } else {
            startActivityForResult(new Intent(this, ActivityTerms.class), 350);
        }
    }

    public final void startBackgroundService() {
        // Looks for BackgroundService among the running services and starts it only if it is not
        // found. Any error during the lookup leaves running false, so the service is started
        // anyway.
        boolean running = false;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    if (BackgroundService.class.getName().equals(info.service.getClassName())) {
                        running = true;
                        break;
                    }
                }
            }
        } catch (Throwable ignore) {
        }

        if (!running) {
            Intent startServiceIntent = new Intent(Home.this, BackgroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, a background start must go through startForegroundService.
                Home.this.startForegroundService(startServiceIntent);
            } else Home.this.startService(startServiceIntent);
        }
        // Binding runs every time, even when the service was already running, so the connection
        // sets service and the weak reference again.
        bindService(new Intent(this, BackgroundService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public final void showScanProgress() {
        // Repeated calls during one scan do nothing, so the progress is not reset to 0%.
        if (scanning) return;
        scanning = true;

        scanButton.setText(getString(R.string.stop));

        ViewAnimations.fade(shieldLayout, 300, true);
        percentText.setText("0%");
        ViewAnimations.dim(infoText, 300, 0.60f);
        ViewAnimations.show(percentText, 300);
        ViewAnimations.show(progressBar, 300);
        progressBar.setProgress(0);
        // With a maximum of 100, the whole-number percent strings sent to updateProgress map
        // straight onto the bar.
        progressBar.setMaxProgress(100);
    }

    @SuppressLint("SetTextI18n")
    public void updateProgress(String detail) {
        if (detailsShown) return;
        percentText.setText(detail + "%");
        if (progressBar.getVisibility() != View.VISIBLE) {
            ViewAnimations.show(progressBar, 0);
        }
        progressBar.setProgress(Integer.parseInt(detail));
    }

    public void stopScan(boolean rescan) {
        // Ignored while the details are open or when no scan is running, so a second call does
        // nothing.
        if (detailsShown) return;
        if (scanning) {
            ViewAnimations.show(shieldLayout, 300);
            ViewAnimations.fade(infoText, 300, true);
            ViewAnimations.fade(percentText, 300, true);
            ViewAnimations.fade(progressBar, 300, true);

            // Rebuilds the list from the latest results before the details can be shown.
            initDetailsAdapter();
            // Cleared before updateStatus and showDetails so the status block becomes clickable
            // again once the details close.
            scanning = false;
            if (rescan) {
                scanButton.setText(getString(R.string.scan));

                updateStatus();
            } else {
                // Without a rescan the results open at once with the Fix label.
                scanButton.setText(getString(R.string.fix));
                showDetails();
            }
        }
    }

    public void updateStatus() {
        DeviceStatus deviceStatus = DeviceStatus.instance;
        // Shows the number of threats; for example, 3 threats while idle with details hidden shows
        // "3" and makes the status block clickable.
        problemsText.setText(String.valueOf(deviceStatus.threats.size()));
        // The status block can be tapped only when no scan is running, the details are closed and
        // threats remain.
        statusLayout.setClickable(!scanning && !detailsShown && !deviceStatus.isSafe());
        scanButton.setMode(deviceStatus.getButtonColor());
        progressBar.setProgressColor(deviceStatus.getStatusColor());
        shieldFront.setImageResource(deviceStatus.isSafe() ? R.mipmap.shield_safe : R.mipmap.shield_threat);
        shieldBack.setImageResource(R.mipmap.shield_inner);

        // When the last threat is removed while the details are open, the list is swapped for the
        // banner and the scan button fades out.
        if (detailsShown && deviceStatus.isSafe()) {
            bannerView.setVisibility(deviceStatus.isSafe() ? View.VISIBLE : View.GONE);
            detailsList.setVisibility(deviceStatus.isSafe() ? View.GONE : View.VISIBLE);
            ViewAnimations.fade(scanButton, 200, true);
        }
    }

    /*
     * Activity Result Handling
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code: 340 goes back to the ask-mode batch, 320 and 330 are
        // uninstall results, and 350 is the terms screen. Other codes are left to the base class.
        super.onActivityResult(requestCode, resultCode, data);

        // A 340 result counts only when awaitingUninstallReturn was set, and it is treated as a
        // cancelled ask-mode uninstall that offers to continue or stop.
        if (requestCode == 340 && awaitingUninstallReturn) { // DETAILS_SETTINGS
            awaitingUninstallReturn = false;
            handleUninstallResult(330, RESULT_CANCELED);
        } else if (requestCode == 320 || requestCode == 330) { // UNINSTALL ITEM / UNINSTALL ASK
            if (resultCode == RESULT_OK) {
                // On success, the remembered package and row are removed and the status is
                // refreshed.
                DeviceStatus.instance.removeThreat(pendingPackage);
                threatAdapter.removeAt(pendingPosition);
                updateStatus();
            } else {
                // After a failure the user can cancel or open the app's system details page to
                // deactivate it there. For code 330, cancel continues the batch through
                // handleUninstallResult; for code 320 it only clears the pending values.
                try {
                    ScanDialogBuilder dialog = new ScanDialogBuilder(this);
                    dialog.showTitle(getString(R.string.uninstall_failed));
                    dialog.showMessage(String.format(getString(R.string.uninstall_failed_msg),
                            ScreenUtils.getAppName(this, pendingPackage)));
                    dialog.addNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (requestCode == 330) {
                                handleUninstallResult(requestCode, resultCode);
                            } else {
                                pendingPackage = "";
                                pendingPosition = -1;
                            }
                        }
                    });
                    dialog.addPositiveButton(getString(R.string.deactivate), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only ask mode waits for the 340 return; for 320 the later 340 result
                            // is ignored.
                            awaitingUninstallReturn = requestCode == 330;
                            try {
                                Intent detailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                detailsIntent.setData(Uri.parse("package:" + pendingPackage));
                                detailsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                // The pending package must still be set here, because it builds
                                // the settings URI; the dialog buttons run before anything clears
                                // it.
                                startActivityForResult(detailsIntent, 340);
                            } catch (Exception e) {
                                Toast.makeText(Home.this, getString(R.string.error_occurred),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog ends the batch: the pending values are cleared
                            // and the adapter is reset.
                            pendingPackage = "";
                            pendingPosition = -1;
                            threatAdapter.reset();
                        }
                    });
                    dialog.show();
                } catch (WindowManager.BadTokenException ignored) {
                    // If the dialog cannot be shown, this goes straight on as if cancel was
                    // pressed, although for 320 only the pending values are cleared.
                    handleUninstallResult(requestCode, resultCode);
                }
                // Returns so the call below does not run as well; the dialog buttons decide the
                // next step.
                return;
            }

            // Reached only after success: for 330 it moves to the next threat or the rating
            // prompt, and for 320 it only clears the pending values.
            handleUninstallResult(requestCode, resultCode);
        } else if (requestCode == 350) {
            // Accepting the terms starts a new scan, which also triggers the signature check.
            if (resultCode == RESULT_OK) {
               startScan(true);
            }
        }
    }

}
