/*
 * Wraps a wall-clock time in milliseconds; because now() reads System.currentTimeMillis, values
 * follow changes to the device clock.
 */
package scan;

/** When a match was found, in milliseconds since the epoch. */
public class TimeStamp {
    public long time;

    public TimeStamp(long time) {
        this.time = time;
    }

    public static TimeStamp now() {
        return new TimeStamp(System.currentTimeMillis());
    }
}
