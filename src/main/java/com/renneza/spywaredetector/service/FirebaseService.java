/*
 * Handles incoming push messages by the keys in their data payload. A "type" key either starts a
 * delayed signature check or sets the stored "trial" flag. A "version_code" key, used only when
 * "type" is absent, can show a notification. The static helpers subscribe the app to topics and
 * ignore any failure. All signature-update messages share the one handler field.
 */
package com.renneza.spywaredetector.service;

import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.velvera.signatures.SignatureUpdater;

import app.service.receiver.UpdateResultListener;

public class FirebaseService extends FirebaseMessagingService {
    public final Handler handler = new Handler();
    public final Random random = new Random();

    /**
     * Subscribes when subscribe is true and unsubscribes otherwise. Any Throwable is swallowed, so
     * the caller never learns of a failure.
     */
    public static void setTopicSubscription(String topic, boolean subscribe) {
        try {
            if (subscribe) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Subscribe user to all necessary topics.
     */
    public static void subscribeDefaultTopics() {
        // The three calls share one try, so an exception on one skips the topics after it.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("android_all");
            FirebaseMessaging.getInstance().subscribeToTopic("android_spyware_detector");
            FirebaseMessaging.getInstance().subscribeToTopic("dd_live_signature_update");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map holds the message's String values without the reserved keys.
        final Map<String, String> data = remoteMessage.getData();
        if (data.containsKey("type")) {
            final String type = data.get("type");
            if (type != null) {
                switch (type) {
                    case "signature_update":
                        // Every pending callback is dropped first, so several update messages in a
                        // row end in one check, timed from the last message.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SignatureUpdater.checkSignatures(FirebaseService.this, false, new UpdateResultListener(FirebaseService.this, false));
                            }
                        }, TimeUnit.SECONDS.toMillis(random.nextInt(15 * 60)));
                        break;
                    case "enable_trial_sp":
                        // The enable and disable cases differ only in the stored boolean; any
                        // other type value does nothing.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("trial", true).apply();
                        break;
                    case "disable_trial_sp":
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("trial", false).apply();
                        break;
                }
            }
        } else if (data.containsKey("version_code")) {
            try {
                final String version = data.get("version_code");
                if (version != null) {
                    // Only an exact "1214" string shows the notification. Title and content are
                    // null when those keys are absent.
                    if (version.equals(String.valueOf(1214))) {
                        BackgroundService.showNotification(this, data.get("title"), data.get("content"));
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onNewToken(String token) {
    }
}
