/*
 * Each constant pairs a NotificationCompat priority with a NotificationManager channel importance;
 * MAX pairs PRIORITY_MAX with IMPORTANCE_HIGH.
 */
package notification;

import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;

/**
 * A notification's importance: the builder's priority before Android O, the channel's importance
 * from O on.
 */
public enum Importance {
    LOW(NotificationCompat.PRIORITY_LOW, NotificationManager.IMPORTANCE_LOW),
    DEFAULT(NotificationCompat.PRIORITY_DEFAULT, NotificationManager.IMPORTANCE_DEFAULT),
    MAX(NotificationCompat.PRIORITY_MAX, NotificationManager.IMPORTANCE_HIGH);

    /**
     * Value for NotificationCompat.Builder.setPriority, the first constructor argument.
     */
    private final int below24;
    /**
     * Value for a NotificationChannel's importance, the second constructor argument.
     */
    private final int aboveAnd24;

    Importance(int below24, int aboveAnd24) {
        this.below24 = below24;
        this.aboveAnd24 = aboveAnd24;
    }

    public int getBelow24() {
        return below24;
    }

    public int getAboveAnd24() {
        return aboveAnd24;
    }
}
